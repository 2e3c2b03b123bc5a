/*
 * Checks the tutorial's hints and its ways out. The tests run in name order and share one game.
 * The class setup stores SAVE and continues onto map2. Test a plays every hint through to map3.
 * Test b goes back to the main menu, checks that a run of the first level-select level shows no
 * hint, then continues again and skips with the right soft key.
 */
package actionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tutorial (mode 2 on map2) shows each hint only after the taught action, then leads to
 * map3; a level-select run shows none of its hints; the right soft key skips it.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class TutorialTest
{
  /**
   * Twelve ints in the form Scenes.continueGame stores; it waits for "map" plus the last one, so 2
   * selects map2.
   */
  static final int[] SAVE = { 1, 300, 300, 0, 100, 0, 0, 30, 10, 0, 0, 2 };

  @BeforeClass
  public static void start()
  {
    Game.toMenu();
    Scenes.continueGame( SAVE );
  }

  static Object hint()
  {
    // Test a expects levelCounter to equal the number of taught actions done so far.
    return Game.get( GameCanvas2.class, null, "levelCounter" );
  }

  /** Fires until the combo's last blow (action 11) starts. */
  static void combo()
  {
    // Capped at 20 presses, so a combo that never reaches action 11 fails at the hint wait instead
    // of hanging.
    for( int i = 0; i < 20 && Scenes.hero().actions[1] != 11; i++ )
      Scenes.act( GameCanvas.KEY_NUM5 );
  }

  static void dash()
  {
    Scenes.act( -4 );
    Scenes.act( -4 );
    assertEquals( 2, Scenes.hero().actions[1] );
  }

  @Test
  public void a_hintsFollowTheTaughtActionsThenMap3()
  {
    assertTrue( Game.waitFor( () -> GameCanvas2.paused2, 5000 ) );
    assertEquals( "欢迎来到训练场。", GameCanvas2.messages[0] );
    assertEquals( 3, GameCanvas2.portrait );
    Runnable[] taught = {
      () -> Scenes.act( GameCanvas.KEY_NUM5 ),
      () -> combo(),
      () ->
      {
        dash();
        Game.holdUntil( -3, () -> Scenes.hero().actions[1] != 2, 2000 );
      },
      () ->
      {
        dash();
        Game.holdUntil( GameCanvas.KEY_NUM5, () -> Scenes.hero().actions[1] == 13, 2000 );
      },
      () -> Scenes.act( GameCanvas.KEY_NUM3 ),
      () -> Scenes.act( GameCanvas.KEY_POUND ),
      () -> Scenes.act( GameCanvas.KEY_STAR ),
      () -> Scenes.act( GameCanvas.KEY_NUM0 ) };
    String[] hints = { "很好！连续按5键，", "连按两次方向键，", "跑动中按5键，", "按3键消耗怒气，", "按#键，", "按*键，", "按0键，", "训练完成！" };
    // Each round closes the previous dialog and waits a second to show that no hint comes before
    // the action. It then performs the action and expects the matching hint and counter.
    for( int i = 0; i < taught.length; i++ )
    {
      Scenes.closeDialog();
      Game.sleep( 1000 );
      assertFalse( GameCanvas2.paused2 );
      taught[i].run();
      assertTrue( "hint " + i, Game.waitFor( () -> GameCanvas2.paused2, 10000 ) );
      assertEquals( hints[i], GameCanvas2.messages[0] );
      assertEquals( i + 1, hint() );
    }
    Scenes.closeDialog();
    assertTrue( Game.waitFor( () -> Scenes.loaded( "map3" ), 20000 ) );
    assertEquals( 3, GameCanvas2.gameMode );
  }

  @Test
  public void b_levelSelectRunShowsNoHintsAndRightSoftSkips()
  {
    for( int i = 0; i < 2; i++ )
    {
      Scenes.closeDialog();
      Scenes.systemMenu( 2 );
      Game.waitFor( () -> Game.scene() instanceof MainMenu, 5000 );
      if( i == 0 )
        Scenes.continueGame( SAVE );
    }
    // the tutorial's event was still running
    Scenes.enterFirstLevel();
    assertTrue( Scenes.loaded( "jjmap/jj1" ) );
    Game.sleep( 1000 );
    assertFalse( GameCanvas2.paused2 );
    // One second into jj1 there is neither a dialog nor a ready transition, so the tutorial's
    // hints stay off there.
    assertFalse( Transition.isReady() );

    Scenes.systemMenu( 2 );
    Game.waitFor( () -> Game.scene() instanceof MainMenu, 5000 );
    Scenes.continueGame( SAVE );
    Scenes.closeDialog();
    // The right soft key skips the tutorial from its opening dialog straight to map3 in mode 3.
    Game.press( -7 );
    assertTrue( Game.waitFor( () -> Scenes.loaded( "map3" ), 20000 ) );
    assertEquals( 3, GameCanvas2.gameMode );
  }
}
