/*
 * Checks the engine's building blocks on the shipped sprite files: the big-endian reader, action
 * lengths and frame flags, and box flipping on facing and on copies. It also covers the three
 * overlap tests, the camera's refused moves and scroll clamping, and the push from
 * Config.resolveCollision.
 */
package actionengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
    return LevelLoader.loadSprite( file, x, y, 0, "0", "0" );
  }

  @Test
  public void spriteFilesParse()
  {
    // 0xff sign-extends to -1, so -256 | 0xfe gives -2 once cast to short.
    assertEquals( -2, ImageLoader.combine( (byte) 0xff, (byte) 0xfe ) );
    // The low byte is masked with 0xff, so 0x80 adds 128 rather than -128: 256 + 128 = 384.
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
    // Six steps run frames 0 to 5 and wrap back to 0; done is set on reaching frame 5, and the
    // wrap does not clear it.
    for( int f = 0; f < 6; f++, s.step() )
      assertEquals( f == 3, s.isBusy() );
    assertTrue( s.isAnimationDone() );
    s.setAction( 4, 0 );
    assertFalse( s.onGround() );
    s.setAction( 5, 0 );
    assertTrue( s.isBlocked() );
    Sprite item = LevelLoader.loadSprite( "item0.npc", 0, 0, 0, "2", "0" );
    assertEquals( 1, item.boxW[1] * item.boxH[1] );
  }

  @Test
  public void boxesFollowFacing()
  {
    Sprite a = load( "enemy1.dat", 100, 240 );
    Sprite b = load( "enemy1.dat", 130, 240 );
    // a's box 3 runs from x 100 to 140, so it reaches the body of b standing at 130.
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
    // b is 140 pixels higher: the columns still meet, but neither the bodies nor the lane rows do.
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
    // A negative tile byte blocks; 8 rows by 6 columns of 16 pixels make the map 96 wide and 128
    // tall.
    map[3][3] = (byte) 0x80;
    Sprite s = load( "enemy1.dat", 40, 52 );
    Camera c = new Camera();
    c.setLayers( new Layer[] { new Layer( 0, 0, 32, 32, 16, 16, 0, false ) } );
    c.setTileData( new TileLayer[] { new TileLayer( new Globals( 0 ), map, 16, 16, 0, 0, 0, 0, 0 ) } );
    // s is at index 1, so only the map and the tiles limit its moves, not view 0.
    c.setSprites( new Sprite[] { s.copy(), s } );
    // x 56 would put the foot on blocked tile [3][3] and is refused; y 60 stays in row 3, column
    // 2, and is taken.
    c.moveActor( 1, 0, 16, 8 );
    assertEquals( 40, s.posX );
    assertEquals( 60, s.posY );
    c.moveActor( 1, 0, -30, 80 );
    assertEquals( 40, s.posX );
    assertEquals( 60, s.posY );
    c.moveActor( 1, 0, 40, -8 );
    assertEquals( 80, s.posX );
    assertEquals( 52, s.posY );
    // x 88 keeps the foot in open column 5, so the refusal comes from box 1 passing the 96-pixel
    // right edge.
    c.moveActor( 1, 0, 8, 0 );
    assertEquals( 80, s.posX );
    assertTrue( c.isOffscreen( s ) );
    c.scroll( 0, 0, 1000, 30 );
    // scrollX clamps to 96 - 32 = 64; scrollY 30 lies within 0 to 96.
    assertEquals( 64, c.getX() );
    assertFalse( c.isOffscreen( s ) );
    c.scroll( 0, 0, -1000, 1000 );
    assertEquals( 0, c.getX() );
    assertEquals( 96, c.getY() );
  }

  @Test
  public void unitIsPushedOutOfTheHerosBody()
  {
    Sprite hero = load( "player.dat", 100, 240 );
    Sprite unit = load( "enemy1.dat", 110, 240 );
    Config.resolveCollision( unit, hero );
    // 124 - 76 = 48 is the sum of the two body widths, the gap between the right-side and
    // left-side placements.
    assertEquals( 124, unit.posX );
    unit.posX = 95;
    Config.resolveCollision( unit, hero );
    assertEquals( 76, unit.posX );
    unit.setPosition( 105, 260 );
    Config.resolveCollision( unit, hero );
    assertEquals( 105, unit.posX );
  }
}
