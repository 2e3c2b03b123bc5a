package actionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 14: the tutorial (mode 2 on map2) and its wait rule for the script's ops. */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class TutorialTest
{
  static final int[] SAVE = { 1, 300, 300, 0, 100, 0, 0, 30, 10, 0, 0, 2 };

  @BeforeClass
  public static void start()
  {
    Game.toMenu();
    Scenes.continueGame( SAVE );
  }

  static Object hint()
  {
    return Game.get( GameCanvas2.class, null, "levelCounter" );
  }

  @Test
  public void a_hintsFollowTheTaughtActionsAndRightSoftSkips()
  {
    assertTrue( Game.waitFor( () -> GameCanvas2.paused2, 5000 ) );
    assertEquals( "欢迎来到训练场。", GameCanvas2.messages[0] );
    assertEquals( 3, GameCanvas2.frame );
    assertEquals( 0, hint() );
    Scenes.closeDialog();
    Game.sleep( 1000 );
    assertFalse( GameCanvas2.paused2 );
    Scenes.act( -5 );
    assertTrue( Game.waitFor( () -> GameCanvas2.paused2, 5000 ) );
    assertEquals( "很好！连续按5键，", GameCanvas2.messages[0] );
    assertEquals( 1, hint() );
    Scenes.closeDialog();

    // a level-select run shows none of the hints left
    Scenes.systemMenu( 2 );
    Game.waitFor( () -> Game.scene() instanceof MainMenu, 5000 );
    Game.press( -5 );
    Game.press( -4 );
    Game.press( -5 );
    Game.waitFor( () -> Game.scene() instanceof LevelSelect && !GameCanvas.introActive, 10000 );
    Game.press( -5 );
    assertTrue( Game.waitFor( () -> Scenes.loaded( "jjmap/jj1" ), 20000 ) );
    Game.sleep( 1000 );
    assertFalse( GameCanvas2.paused2 );
    assertFalse( Transition.isReady() );

    // back in the tutorial, right soft skips to map3
    Scenes.systemMenu( 2 );
    Game.waitFor( () -> Game.scene() instanceof MainMenu, 5000 );
    Scenes.continueGame( SAVE );
    Scenes.closeDialog();
    Game.press( -7 );
    assertTrue( Game.waitFor( () -> Scenes.loaded( "map3" ), 20000 ) );
    assertEquals( 3, GameCanvas2.gameMode );
  }

  @Test
  public void b_inMode2OnlyDialogsWaitForTheNextTaughtAction()
  {
    Scenes.closeDialog();
    GameCanvas2.gameMode = 2;
    Transition.loadScript( "/res/event/event_map3.bin" );
    Transition.play( 40 );
    Game.sleep( 1000 );
    assertFalse( GameCanvas2.paused2 );
    assertTrue( Transition.isReady() );
    Transition.play( 45 );
    assertTrue( Game.waitFor( () -> !Transition.isReady(), 2000 ) );
    assertEquals( 200, GameCanvas2.cameraLimit );
    Transition.play( 50 );
    assertTrue( Game.waitFor( () -> GameCanvas2.loadPhase == 2, 2000 ) );
    assertEquals( "end", GameCanvas2.currentMap );
  }
}
