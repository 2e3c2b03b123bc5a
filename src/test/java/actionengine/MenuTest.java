package actionengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** One started game (the splash, the main menu, its submenu and text panels) and their rules. */
public class MenuTest
{
  static SplashScreen splash;
  static MainMenu menu;
  static final String[] KEYS = { "keyUpCode", "keyDownCode", "keyLeftCode", "keyRightCode", "keyFireCode",
    "keyConfirmCode", "keyCancelCode" };

  /** The key fields hold other codes than /key before the host starts the MIDlet. */
  @BeforeClass
  public static void start()
  {
    // Zeroes the key fields before start, so the later check proves that start-up read them from
    // /key.
    for( int i = 0; i < KEYS.length; i++ )
      Game.set( GameCanvas.class, null, KEYS[i], 0 );
    Game.start( "actionengine.Game" );
    // Catches the splash while it is still the scene.
    Game.waitFor( () -> ( splash = (SplashScreen) Game.scene() ) != null, 5000 );
    Game.waitFor( () -> Game.scene() instanceof MainMenu, 20000 );
    menu = (MainMenu) Game.scene();
  }

  static int menu( String field )
  {
    return ( (Integer) Game.get( MainMenu.class, menu, field ) ).intValue();
  }

  /** The codes come from /key, the four splash pages run 15 frames each, then the menu. */
  @Test
  public void keyCodesAndSplashLeadToTheMenu()
  {
    for( int i = 0; i < KEYS.length; i++ )
      assertEquals( -1 - i, Game.get( GameCanvas.class, null, KEYS[i] ) );
    // Four pages of 15 frames each leave index at 60.
    assertEquals( new Integer( 60 ), Game.get( SplashScreen.class, splash, "index" ) );
    assertTrue( menu != null );
  }

  /** The reader of /key (and of the event scripts) takes a resource longer than its 32 first blocks. */
  @Test
  public void textFileReadsPast32Kilobytes() throws Exception
  {
    // 40000 bytes go past 32 × 1024 = 32768. The byte pattern repeats every 256, so a dropped or
    // repeated block shows as a mismatch.
    byte[] big = new byte[40000];
    for( int i = 0; i < big.length; i++ )
      big[i] = (byte) i;
    // Written beside MenuTest.class in the compiled test classes.
    File file = new File( new File( MenuTest.class.getResource( "MenuTest.class" ).toURI() ).getParentFile(), "big.bin" );
    FileOutputStream out = new FileOutputStream( file );
    out.write( big );
    out.close();
    assertArrayEquals( big, new TextFile( "big.bin" ).data );
  }

  /** Holds a key until the menu's field shows the value (true) or 10 s pass (false). */
  static boolean hold( int key, String field, int value )
  {
    return Game.holdUntil( key, () -> menu( field ) == value, 10000 );
  }

  /**
   * Left/right (and 4/6) wrap over five items; fire opens the submenu, whose three items
   * wrap; back and cancel leave it.
   */
  @Test
  public void menuWrapsAndOpensTheSubmenu()
  {
    // Left from 0 wraps to 4, right from 4 back to 0; 6 and 4 act as right and left.
    assertTrue( hold( -3, "selected", 4 ) );
    assertTrue( hold( -4, "selected", 0 ) );
    assertTrue( hold( GameCanvas.KEY_NUM6, "selected", 1 ) );
    assertTrue( hold( GameCanvas.KEY_NUM4, "selected", 0 ) );
    // Fire opens the submenu, where left from 0 wraps to 2 of its three items.
    assertTrue( hold( -5, "state", 1 ) );
    assertTrue( hold( -3, "selected", 2 ) );
    assertTrue( hold( -4, "selected", 0 ) );
    assertTrue( hold( -3, "selected", 2 ) );
    // Fire on item 2 leaves the submenu; fire reopens it, and cancel leaves it too.
    assertTrue( hold( -5, "state", 0 ) );
    assertTrue( hold( -5, "state", 1 ) );
    assertTrue( hold( -7, "state", 0 ) );
    assertTrue( Game.scene() == menu );
  }

  /** Help and about scroll down to their ends and back up; cancel leaves them. */
  @Test
  public void helpAndAboutScrollAndCancel()
  {
    String[] items = { "modePanel", "aboutPanel" };
    for( int k = 0; k < 2; k++ )
    {
      // Right to item 2 for help or item 3 for about; fire then shows state 3 or 4.
      for( int i = 0; i < 2 + k; i++ )
        assertTrue( hold( -4, "selected", i + 1 ) );
      assertTrue( hold( -5, "state", 3 + k ) );
      String item = items[k];
      assertTrue( Game.waitFor( () -> Game.get( MainMenu.class, menu, item ) != null, 5000 ) );
      ScrollText panel = (ScrollText) Game.get( MainMenu.class, menu, item );
      // end is the last top line that still fills the panel.
      int end = panel.lines.length - panel.visibleLines;
      assertTrue( end > 0 && panel.scrollLine == 0 );
      assertTrue( Game.holdUntil( -2, () -> panel.scrollLine == end, 10000 ) );
      // Holding down past the end doesn't move the panel further.
      Game.hold( -2, 300 );
      assertEquals( end, panel.scrollLine );
      assertTrue( Game.holdUntil( -1, () -> panel.scrollLine < end, 10000 ) );
      assertTrue( hold( -7, "state", 0 ) );
      // Leaving resets the scroll.
      assertEquals( 0, panel.scrollLine );
    }
  }

  /** ScrollText: lines break at '\n' and before the box width; visibleLines fits both the box and the text. */
  @Test
  public void wrapTextRules()
  {
    Font f = EngineListener.font;
    // An empty line between two '\n' stays, a trailing '\n' adds none, and empty text gives null.
    assertArrayEquals( new String[] { "ab", "", "cd" }, ScrollText.wrapText( "ab\n\ncd\n", f, 200 ) );
    assertNull( ScrollText.wrapText( "", f, 200 ) );
    // A 100 px box holds 5 lines of the long text; two lines of text give 2.
    assertEquals( 5, new ScrollText( 0, 0, 100, 100, 0, 0, f, MainMenu.modeIntro, true, 0 ).visibleLines );
    assertEquals( 2, new ScrollText( 0, 0, 100, 100, 0, 0, f, "a\nb", true, 0 ).visibleLines );
  }
}
