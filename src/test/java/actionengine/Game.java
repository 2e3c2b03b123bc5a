package actionengine;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test MIDlet and driver. It begins behind the start gate: only this test code raises authState,
 * then it calls what the gate would call. The host paints the frames, as for a user; the test
 * presses keys on the canvas and waits for what the game computes.
 */
public class Game extends MIDlet1
{
  /**
   * authState is raised before startGame so that startGame and resumeGame run as if the gate had
   * been passed.
   */
  public void startApp()
  {
    set( GameCanvas2.class, null, "authState", 1 );
    startGame();
    resumeGame();
  }

  static void start( String midlet )
  {
    // Runs the emulator on the system class loader, so the test's static reads and writes reach
    // the MIDlet's own fields.
    Headless.main( new String[] { "--usesystemclassloader", midlet } );
  }

  interface Condition
  {
    boolean holds();
  }

  /**
   * Polls every 20 ms. A RuntimeException from c counts as not yet, e.g. a field read before the
   * scene exists. After the deadline c is tried once more, and then its exception propagates.
   */
  static boolean waitFor( Condition c, long ms )
  {
    long end = System.currentTimeMillis() + ms;
    while( System.currentTimeMillis() < end )
    {
      try
      {
        if( c.holds() )
          return true;
      }
      catch( RuntimeException e )
      {
      }
      sleep( 20 );
    }
    return c.holds();
  }

  static Object scene()
  {
    return get( GameCanvas.class, null, "currentScene" );
  }

  /** Starts the game behind the gate and waits through the splash pages for the main menu. */
  static void toMenu()
  {
    start( "actionengine.Game" );
    waitFor( () -> scene() instanceof MainMenu, 20000 );
  }

  /** From the main menu: the first item's submenu, its first item (new story game). */
  static void newStoryGame()
  {
    toMenu();
    press( GameCanvas.KEY_NUM5 );
    press( GameCanvas.KEY_NUM5 );
    waitFor( () -> scene() instanceof GameCanvas2 && !GameCanvas.introActive && !Transition.active, 30000 );
  }

  /** Holds a key until the game shows c (at most ms), then lets it go; tells whether c came. */
  static boolean holdUntil( int keyCode, Condition c, long ms )
  {
    // Calls the canvas handlers directly from the test thread; the host's frames pick up the key.
    GameCanvas.instance.keyPressed( keyCode );
    boolean held = waitFor( c, ms );
    GameCanvas.instance.keyReleased( keyCode );
    return held;
  }

  /** Presses a key and holds it for ms (at least until a frame took it). */
  static void hold( int keyCode, long ms )
  {
    holdUntil( keyCode, () -> GameCanvas.lastKey != keyCode, ms );
  }

  static void press( int keyCode )
  {
    // The 150 ms after release lets a frame see the key go up before the next press.
    hold( keyCode, 200 );
    sleep( 150 );
  }

  static void sleep( long ms )
  {
    try
    {
      Thread.sleep( ms );
    }
    catch( InterruptedException e )
    {
    }
  }

  /**
   * o is null for a static field. Any failure becomes a RuntimeException, which waitFor treats as
   * not yet.
   */
  static Object get( Class c, Object o, String name )
  {
    try
    {
      Field f = c.getDeclaredField( name );
      f.setAccessible( true );
      return f.get( o );
    }
    catch( Exception e )
    {
      throw new RuntimeException( e.toString() );
    }
  }

  /**
   * Uses setInt, so the field must take an int.
   */
  static void set( Class c, Object o, String name, int value )
  {
    try
    {
      Field f = c.getDeclaredField( name );
      f.setAccessible( true );
      f.setInt( o, value );
    }
    catch( Exception e )
    {
      throw new RuntimeException( e.toString() );
    }
  }
}
