/*
 * Starts a story game and checks the twelve ints in record 1 of "data" against a new hero's stats
 * and mode. It writes other values there, returns to the main menu through the system menu and
 * continues, then expects map3 and the written values on actors[0].
 */
package actionengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Sprite;

/** Each load saves the hero's stats in the record store "data"; "continue" brings them back. */
public class ContinueTest
{
  static int[] stats( Sprite h, int mode )
  {
    return new int[] {h.level, h.maxHp, h.hp, h.exp, h.maxExp, h.money, h.diamonds, h.attack, h.defense, h.critRate, h.skillPoints, mode};
  }

  @Test
  public void continueBringsTheSavedStatsBack()
  {
    Game.newStoryGame();
    assertArrayEquals( new int[] {1, 500, 500, 0, 100, 0, 0, 30, 10, 0, 0, 0}, RecordStorage.loadInts( new int[12], "data", 1 ) );
    int[] saved = {4, 420, 333, 77, 1200, 999, 5, 88, 21, 6, 2, 3};
    RecordStorage.saveInts( saved, "data", 1 );
    // Presses 5 at most twenty times, until neither paused2 nor Transition.isReady() holds, before
    // the system menu is opened.
    for( int i = 0; i < 20 && ( GameCanvas2.paused2 || Transition.isReady() ); i++ )
      Game.press( GameCanvas.KEY_NUM5 );
    Scenes.systemMenu( 2 );
    assertTrue( Game.waitFor( () -> Game.scene() instanceof MainMenu, 5000 ) );
    Game.press( -4 );
    Game.press( GameCanvas.KEY_NUM5 );
    assertTrue( Game.waitFor( () -> Game.scene() instanceof GameCanvas2 && !GameCanvas.introActive, 30000 ) );
    assertEquals( "map3", GameCanvas2.currentMap );
    assertArrayEquals( saved, stats( GameCanvas2.actors[0], GameCanvas2.gameMode ) );
  }
}
