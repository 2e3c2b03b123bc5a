/*
 * Starts a story game and, at two points, calls hideNotify and showNotify on the canvas as the
 * host does when the screen is hidden and shown. It checks the music player's state, that a held
 * key moves nothing while paused, and that cancel (-7) resumes. It then dashes into the next map's
 * loading and checks that map1 gets a new, started player and mapStyle 1.
 */
package actionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Hiding pauses the game and its music, showing brings the music back; music per map. */
public class PauseTest
{
  static boolean paused()
  {
    return (Boolean) Scenes.field( "pauseShown" );
  }

  static int scroll()
  {
    return (Integer) Scenes.field( "scrollOffset" );
  }

  @Test
  public void hidingPausesTheGameAndItsMusic()
  {
    Game.newStoryGame();
    Scenes.closeDialog();
    Player music = MusicPlayer.players[0];
    assertEquals( Player.STARTED, music.getState() );
    GameCanvas.instance.hideNotify();
    assertTrue( paused() );
    assertTrue( music.getState() != Player.STARTED );
    int x = Scenes.hero().posX;
    Game.hold( -4, 600 );
    assertEquals( x, Scenes.hero().posX );
    GameCanvas.instance.showNotify();
    assertEquals( Player.STARTED, music.getState() );
    // Showing restarts the music, but the pause screen stays until cancel.
    assertTrue( paused() );
    Game.press( -7 );
    assertFalse( paused() );
    Game.hold( -4, 600 );
    assertTrue( Scenes.hero().posX > x );

    assertTrue( Scenes.dashUntil( () -> GameCanvas2.keyLocked && GameCanvas2.loadPhase == 1 ) );
    // During loadPhase 1 the old map's player slot is empty.
    assertNull( MusicPlayer.players[0] );
    GameCanvas.instance.hideNotify();
    assertTrue( paused() );
    int offset = scroll();
    Game.sleep( 600 );
    // scrollOffset standing still for 600 ms shows the loading screen's scroll pauses too.
    assertEquals( offset, scroll() );
    GameCanvas.instance.showNotify();
    Game.press( -7 );
    assertFalse( paused() );
    assertTrue( Game.waitFor( () -> scroll() > offset, 2000 ) );

    Game.press( -5 );
    Scenes.closeDialog();
    assertTrue( Game.waitFor( () -> Scenes.loaded( "map1" ), 20000 ) );
    assertNotNull( MusicPlayer.players[0] );
    assertNotSame( music, MusicPlayer.players[0] );
    assertEquals( Player.STARTED, MusicPlayer.players[0].getState() );
    assertEquals( 1, Scenes.field( "mapStyle" ) );
  }
}
