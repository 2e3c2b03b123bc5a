package actionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Sprite;

/**
 * In a level-select run: the units beat the hero, he dies, the screen fades to the game
 * over screen, which waits for the confirm key and then returns to the main menu; the lost level
 * unlocks nothing.
 */
public class GameOverTest
{
  @Test
  public void heroDiesFadesToGameOverAndConfirmLeadsToMenu()
  {
    Game.toMenu();
    Scenes.enterFirstLevel();
    Sprite hero = GameCanvas2.actors[0];
    // Right (-4) walks into the units, at most 300 times 100 ms, until hp reaches 0.
    for( int i = 0; i < 300 && hero.hp > 0; i++ )
      Game.hold( -4, 100 );
    // Death shows as action 8, then paintMode 1, then a fade up to at least 0xf8.
    assertTrue( Game.waitFor( () -> hero.actions[1] == 8, 5000 ) );
    assertTrue( Game.waitFor( () -> GameCanvas.paintMode == 1, 5000 ) );
    assertTrue( Game.waitFor( () -> (Integer) Game.get( GameCanvas.class, GameCanvas.instance, "fadeAlpha" ) >= 0xf8, 8000 ) );
    // Key 5 is not the confirm key, so the game over screen stays.
    Game.press( GameCanvas.KEY_NUM5 );
    Game.sleep( 300 );
    assertTrue( Game.scene() instanceof GameCanvas2 && GameCanvas.paintMode == 1 );
    // -6, the confirm code, leaves for the menu and sets paintMode back to 0.
    Game.hold( -6, 1000 );
    assertTrue( Game.waitFor( () -> Game.scene() instanceof MainMenu, 5000 ) );
    assertEquals( 0, GameCanvas.paintMode );
    assertFalse( LevelSelect.unlocked[1] );
  }
}
