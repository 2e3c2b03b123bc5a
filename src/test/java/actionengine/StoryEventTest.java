/*
 * Plays a new story game from map0's opening dialog. The hero dashes right until the trigger tile
 * sets loadPhase to 1 on cg1, whose scrolling text is ended with fire. A second dialog follows,
 * then map1 loads in mode 1 with a third portrait.
 */
package actionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Dialogs with portraits, a trigger tile into the CG with scrolling text, then the next map. */
public class StoryEventTest
{
  @Test
  public void storyGoesFromMap0ThroughTheCgToMap1()
  {
    Game.newStoryGame();
    assertTrue( Game.waitFor( () -> GameCanvas2.paused2, 10000 ) );
    assertEquals( 0, GameCanvas2.portrait );
    assertEquals( "敌军来袭，", GameCanvas2.messages[0] );
    Scenes.closeDialog();
    // The hero must still be alive when the trigger tile is reached.
    assertTrue( Scenes.dashUntil( () -> GameCanvas2.loadPhase == 1 ) );
    assertTrue( Scenes.hero().hp > 0 );
    assertEquals( "cg1", GameCanvas2.currentMap );
    assertTrue( Game.waitFor( () -> GameCanvas2.keyLocked, 10000 ) );
    assertNotNull( Scenes.field( "titleImage" ) );
    assertEquals( "那一战我们败了。", GameCanvas2.messages[0] );
    // Fire is pressed only once the offset has passed 5, so the press lands while the text is
    // scrolling.
    assertTrue( Game.waitFor( () -> (Integer) Scenes.field( "scrollOffset" ) > 5, 3000 ) );
    Game.press( -5 );
    assertTrue( Game.waitFor( () -> GameCanvas2.paused2, 5000 ) );
    assertEquals( 1, GameCanvas2.portrait );
    assertEquals( 1, GameCanvas2.loadPhase );
    Scenes.closeDialog();
    assertTrue( Game.waitFor( () -> Scenes.loaded( "map1" ), 20000 ) );
    assertEquals( 1, GameCanvas2.gameMode );
    assertTrue( Game.waitFor( () -> GameCanvas2.paused2, 10000 ) );
    assertEquals( 2, GameCanvas2.portrait );
  }
}
