/*
 * Runs two tests in name order, each continuing a saved game from a twelve-value array and acting
 * through the key codes. The first walks the system menu, the stats panel and the shop while a
 * background thread tracks the game clock for backward steps. The second checks that the shop
 * charges the chosen row's price.
 */
package actionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The system menu (left soft) and the stats panel and shop (right soft), and the shop's price rule. */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class InGameMenuTest
{
  @BeforeClass
  public static void start()
  {
    Game.toMenu();
  }

  static int state()
  {
    return (Integer) Game.get( GameCanvas2.class, null, "state" );
  }

  /**
   * Both fields are shared with the watcher thread, so they are volatile; stepBack keeps the
   * largest drop in GameCanvas2.timeMillis seen.
   */
  static volatile boolean watching;
  static volatile long stepBack;

  /** Watches the game clock in the background for its largest step back. */
  static void watchClock()
  {
    watching = true;
    new Thread( () ->
    {
      // Samples every 5 ms and compares each reading with the one before, so a positive last minus
      // now is a step back; the loop ends once watching goes false.
      for( long last = GameCanvas2.timeMillis; watching; Game.sleep( 5 ) )
      {
        long now = GameCanvas2.timeMillis;
        stepBack = Math.max( stepBack, last - now );
        last = now;
      }
    } ).start();
  }

  static void toShop()
  {
    // Cancel (-7), down (-2), then fire (-5); the tests expect state 3 afterward.
    Game.press( -7 );
    Game.press( -2 );
    Game.press( -5 );
  }

  @Test
  public void a_menusAndShop()
  {
    Scenes.continueGame( new int[] { 1, 300, 200, 0, 100, 150, 0, 30, 10, 0, 0, 3 } );
    Scenes.closeDialog();
    watchClock();
    Scenes.systemMenu( 1 );
    assertTrue( GameCanvas2.dirty );
    assertTrue( Game.waitFor( () -> Scenes.field( "scrollPanel" ) != null, 2000 ) );
    Game.hold( -2, 500 );
    assertTrue( ((ScrollText) Scenes.field( "scrollPanel" )).scrollLine > 0 );
    Game.press( -6 );
    assertEquals( false, Scenes.field( "bossActive" ) );
    Game.press( -1 );
    Game.press( -5 );
    assertFalse( GameCanvas2.dirty );

    Game.press( -7 );
    assertTrue( GameCanvas2.keyLocked );
    Game.press( -5 );
    assertEquals( 6, state() );
    Game.press( -5 );
    assertEquals( 1, state() );

    toShop();
    assertEquals( 3, state() );
    Game.press( -5 );
    Game.press( -5 );
    // Money 150 pays for one heal: it drops to 50 while hp rises from 200 to 250, so the next buy
    // is refused.
    assertEquals( 50, Scenes.hero().money );
    assertEquals( 250, Scenes.hero().hp );
    assertEquals( "恢复50点生命", Scenes.field( "message" ) );
    Game.press( -5 );
    assertEquals( 50, Scenes.hero().money );
    assertEquals( 250, Scenes.hero().hp );
    assertEquals( "金钱不足", Scenes.field( "message" ) );
    Game.press( -7 );
    Game.press( -7 );
    assertEquals( 1, state() );
    // Each menu above paused the game clock; no resume sets it back by a frame (1000/15 ms).
    watching = false;
    assertTrue( stepBack < 1000 / 15 );

    // System menu item 2 leaves the game for the main menu, which the second test needs as its
    // start.
    Scenes.systemMenu( 2 );
    assertTrue( Game.waitFor( () -> Game.scene() instanceof MainMenu, 5000 ) );
  }

  @Test
  public void b_priceIsTheChosenRowsAndTheLowerOptionBuysNothing()
  {
    Scenes.continueGame( new int[] { 1, 300, 300, 0, 100, 1800, 0, 30, 10, 0, 0, 3 } );
    Scenes.closeDialog();
    toShop();
    // Eight downs reach the lower rows; fire, up and fire again leave state 3 with the 1800 gold
    // untouched.
    for( int i = 0; i < 8; i++ )
      Game.press( -2 );
    Game.press( -5 );
    Game.press( -1 );
    Game.press( -5 );
    assertEquals( 3, state() );
    assertEquals( 1800, Scenes.hero().money );
    Game.press( -5 );
    Game.press( -5 );
    // Two fires buy the chosen row for 1000, so 1800 drops to 800 and expBoost becomes 2.
    assertEquals( 800, Scenes.hero().money );
    assertEquals( 2, GameCanvas2.expBoost );
  }
}
