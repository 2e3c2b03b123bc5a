package actionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import unnamed.Sprite;

/** A new story game runs the loading bar through its seven steps, draws map0 and places the hero. */
public class StoryGameTest
{
  /** Whether the host's screen shows this colour (the placeholder art is one colour per image). */
  static boolean shows( int colour )
  {
    Image screen = ( (J2SEDeviceDisplay)DeviceFactory.getDevice().getDeviceDisplay() ).getDisplayImage();
    int[] rgb = new int[screen.getWidth() * screen.getHeight()];
    screen.getRGB( rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight() );
    // The mask drops the alpha byte, so colour is given as 0xRRGGBB.
    for( int i = 0; i < rgb.length; i++ )
      if( ( rgb[i] & 0xffffff ) == colour )
        return true;
    return false;
  }

  @Test
  public void newStoryGameLoadsMap0AndPlacesTheHero()
  {
    Game.newStoryGame();
    // The loading bar has seven steps; each assert below checks what one step leaves behind.
    assertEquals( new Integer( 7 ), Game.get( GameCanvas.class, null, "introLength" ) );
    assertTrue( "step 3: images", GameCanvas2.imageCache[77] != null && GameCanvas2.imageCache[11] != null );
    assertTrue( "step 4: save", RecordStorage.hasRecord( "data", 1 ) );
    // Event 999 either opens a dialog or readies a transition, so either counts.
    assertTrue( "step 5: event 999", GameCanvas2.paused2 || Transition.isReady() );
    assertTrue( "step 6: music", MusicPlayer.players[0] != null );
    assertEquals( "map0", GameCanvas2.currentMap );
    assertEquals( 0, GameCanvas2.gameMode );
    Sprite hero = GameCanvas2.actors[0];
    assertEquals( 40, hero.posX );
    assertEquals( 240, hero.posY );
    assertEquals( 500, hero.hp );
    // The hero plus five more actors.
    assertEquals( 6, GameCanvas2.actors.length );
    // dituqietu.png (the tiles) and player.png
    assertTrue( "map drawn", Game.waitFor( () -> shows( 0x406030 ), 3000 ) );
    assertTrue( "hero drawn", Game.waitFor( () -> shows( 0x3060ff ), 3000 ) );
  }
}
