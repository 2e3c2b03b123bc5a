package actionengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Camera;
import unnamed.Globals;
import unnamed.ImageLoader;
import unnamed.Layer;
import unnamed.Sprite;
import unnamed.TileLayer;

/** The engine rules the units' fight rests on, on the shipped files, in one started host. */
public class EngineRulesTest
{
  /** Starts the host only (Canvas and Image need it); the test passes the start gate itself. */
  public static class Host extends MIDlet
  {
    protected void startApp()
    {
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp( boolean unconditional )
    {
    }
  }

  @BeforeClass
  public static void startHost()
  {
    Game.start( "actionengine.EngineRulesTest$Host" );
    Game.set( GameCanvas2.class, null, "authState", 1 );
  }

  static Sprite load( String file, int x, int y )
  {
    return LevelLoader.loadLevel( file, x, y, 0, "0", "0" );
  }

  /** A level-select scene of jjmap/jj1 through its load steps 0 to 4 (no save, no script). */
  static GameCanvas2 scene()
  {
    LevelSelect.levelEntered = true;
    LevelSelect.selectedLevelName = "jjmap/jj1";
    GameCanvas2 scene = new GameCanvas2();
    for( int i = 0; i < 5; i++ )
    {
      GameCanvas.introOffset = i;
      scene.tick();
    }
    return scene;
  }

  @Test
  public void spriteFilesParse()
  {
    assertEquals( -2, ImageLoader.combine( (byte) 0xff, (byte) 0xfe ) );
    assertEquals( 384, ImageLoader.combine( (byte) 1, (byte) 0x80 ) );
    ImageLoader.loadNpc( "/res/villager.npc" );
    assertEquals( 1, ImageLoader.actions.length );
    assertEquals( 14, ImageLoader.actions[0].length );
    assertArrayEquals( new int[] { -12, -52, 24, 52 }, ImageLoader.boxes[0] );
    ImageLoader.loadDat( "/res/enemy1.dat" );
    assertEquals( 7, ImageLoader.actions.length );
    assertEquals( 3, ImageLoader.boxes.length );
    assertEquals( 4, ImageLoader.layers.length );
    assertEquals( 0, ImageLoader.offsetX + ImageLoader.offsetY );
    Sprite s = load( "enemy1.dat", 100, 240 );
    assertEquals( 100, s.posX );
    assertEquals( 240, s.posY );
    assertEquals( -39, s.boxY[3] );
    assertEquals( 40, s.boxW[3] );
    s.setAction( 2, 0 );
    assertEquals( 6, s.getFrameCount() );
    for( int f = 0; f < 6; f++, s.step() )
      assertEquals( f == 3, s.isBusy() );
    assertTrue( s.isAnimationDone() );
    s.setAction( 4, 0 );
    assertFalse( s.onGround() );
    s.setAction( 5, 0 );
    assertTrue( s.isBlocked() );
    Sprite item = LevelLoader.loadLevel( "item0.npc", 0, 0, 0, "2", "0" );
    assertEquals( 1, item.boxW[1] * item.boxH[1] );
  }

  @Test
  public void boxesFollowFacing()
  {
    Sprite a = load( "enemy1.dat", 100, 240 );
    Sprite b = load( "enemy1.dat", 130, 240 );
    assertTrue( Sprite.collides( a, 3, b, 1 ) );
    a.facing = 2;
    a.updateFacing();
    assertEquals( -40, a.boxX[3] );
    assertEquals( -12, a.boxX[1] );
    assertFalse( Sprite.collides( a, 3, b, 1 ) );
    b.posX = 70;
    assertTrue( Sprite.collides( a, 3, b, 1 ) );
    Sprite c = a.copy();
    c.facing = 0;
    c.updateFacing();
    assertEquals( 0, c.boxX[3] );
    assertEquals( -40, a.boxX[3] );
    b.posY = 100;
    assertFalse( Sprite.collides( a, 3, b, 1 ) );
    assertTrue( Sprite.collidesNear( a, 3, b, 1 ) );
    assertFalse( Sprite.overlaps( a, 2, b, 2 ) );
    b.setPosition( 1000, 245 );
    assertTrue( Sprite.overlaps( a, 2, b, 2 ) );
    assertFalse( Sprite.collidesNear( a, 3, b, 1 ) );
  }

  @Test
  public void cameraRefusesBlockedMovesAndKeepsTheViewInTheMap()
  {
    byte[][] map = new byte[8][6];
    map[3][3] = (byte) 0x80;
    Sprite s = load( "enemy1.dat", 40, 52 );
    Camera c = new Camera();
    c.setLayers( new Layer[] { new Layer( 0, 0, 32, 32, 16, 16, 0, false ) } );
    c.setTileData( new TileLayer[] { new TileLayer( new Globals( 0 ), map, 16, 16, 0, 0, 0, 0, 0 ) } );
    c.setSprites( new Sprite[] { s } );
    c.moveActor( 0, 0, 16, 8 );
    assertEquals( 40, s.posX );
    assertEquals( 60, s.posY );
    c.moveActor( 0, 0, -30, 80 );
    assertEquals( 40, s.posX );
    assertEquals( 60, s.posY );
    c.moveActor( 0, 0, 40, -8 );
    assertEquals( 80, s.posX );
    assertEquals( 52, s.posY );
    c.moveActor( 0, 0, 8, 0 );
    assertEquals( 80, s.posX );
    assertTrue( c.isOffscreen( s ) );
    c.scroll( 0, 0, 1000, 30 );
    assertEquals( 64, c.getX() );
    assertFalse( c.isOffscreen( s ) );
    c.scroll( 0, 0, -1000, 1000 );
    assertEquals( 0, c.getX() );
    assertEquals( 96, c.getY() );
  }

  @Test
  public void mapParsePlacesTheUnitsHidden()
  {
    scene();
    assertEquals( 50, TileLayer.cols );
    assertEquals( 20, TileLayer.rows );
    Sprite[] a = GameCanvas2.actors;
    assertEquals( 5, a.length );
    assertEquals( 40, a[0].posX );
    int[] x = { 200, 260, 320, 420 }, y = { 240, 258, 222, 249 }, kind = { 0, 0, 0, 3 };
    for( int i = 1; i < 5; i++ )
    {
      assertEquals( x[i - 1], a[i].posX );
      assertEquals( y[i - 1], a[i].posY );
      assertEquals( kind[i - 1], a[i].attributes[0] );
      assertTrue( a[i].team == 2 && !a[i].active && a[i].phase == 0 && a[i].facing == 2 );
    }
  }

  @Test
  public void unitIsPushedOutOfTheHerosBody()
  {
    Sprite hero = load( "player.dat", 100, 240 );
    Sprite unit = load( "enemy1.dat", 110, 240 );
    Config.resolveCollision( unit, hero );
    assertEquals( 124, unit.posX );
    unit.posX = 95;
    Config.resolveCollision( unit, hero );
    assertEquals( 76, unit.posX );
    unit.setPosition( 105, 260 );
    Config.resolveCollision( unit, hero );
    assertEquals( 105, unit.posX );
  }

  @Test
  public void theUnitThatStruckHurtsTheHero() throws Exception
  {
    GameCanvas2 scene = scene();
    Method move = GameCanvas2.class.getDeclaredMethod( "updateMovement", int.class );
    move.setAccessible( true );
    Sprite hero = GameCanvas2.actors[0];
    int[] attacker = { 1, 4 };
    for( int i = 0; i < 20; i++ )
    {
      hero.hp = 300;
      hero.attackerIndex = attacker[i % 2];
      GameCanvas2.changeState( hero, 3 );
      move.invoke( scene, 0 );
      int attack = GameCanvas2.actors[attacker[i % 2]].attack, damage = 300 - hero.hp;
      assertTrue( damage <= attack && damage > attack - hero.defense );
    }
    int hp = hero.hp;
    hero.frames[1] = 1;
    move.invoke( scene, 0 );
    assertEquals( hp, hero.hp );
    hero.hp = 5;
    GameCanvas2.changeState( hero, 3 );
    move.invoke( scene, 0 );
    assertTrue( hero.hp <= 0 );
    assertEquals( 6, hero.actions[1] );
  }
}
