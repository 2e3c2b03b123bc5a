/*
 * Starts the game to its main menu, wraps the selection left to the last item and fires it,
 * expecting the host to drop the MIDlet.
 */
package actionengine;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu's last item, reached by wrapping left, ends the MIDlet. */
public class ExitTest
{
  @Test
  public void exitItemEndsTheMidlet()
  {
    Game.toMenu();
    assertTrue( MIDletBridge.getCurrentMIDlet() instanceof Game );
    // Left (-3) from item 0 wraps to item 4.
    assertTrue( Game.holdUntil( -3, () -> Game.get( MainMenu.class, Game.scene(), "selected" ).equals( new Integer( 4 ) ), 10000 ) );
    assertTrue( Game.holdUntil( -5, () -> !( MIDletBridge.getCurrentMIDlet() instanceof Game ) && Game.get( MIDlet1.class, null, "app" ) == null, 10000 ) );
  }
}
