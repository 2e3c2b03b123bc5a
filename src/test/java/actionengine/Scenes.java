package actionengine;

import unnamed.Sprite;

/** Drives the game scenes for the event, menu, tutorial and pause tests. */
class Scenes
{
  /**
   * Slot 0 of actors holds the hero in every test; it stays null until a map has placed him.
   */
  static Sprite hero()
  {
    return GameCanvas2.actors[0];
  }

  static Object field( String name )
  {
    return Game.get( GameCanvas2.class, GameCanvas2.instance, name );
  }

  static boolean loaded( String map )
  {
    // Checks that play can begin, not just the map name: intro over, no transition, and the hero
    // placed.
    return Game.scene() instanceof GameCanvas2 && !GameCanvas.introActive && !Transition.active
      && map.equals( GameCanvas2.currentMap ) && GameCanvas2.actors[0] != null;
  }

  /** From the main menu into the first level of the level select. */
  static void enterFirstLevel()
  {
    Game.hold( GameCanvas.KEY_NUM5, 2000 );
    Game.hold( -4, 2000 );
    Game.hold( GameCanvas.KEY_NUM5, 2000 );
    Game.waitFor( () -> Game.scene() instanceof LevelSelect && !GameCanvas.introActive, 10000 );
    Game.hold( GameCanvas.KEY_NUM5, 2000 );
    Game.waitFor( () -> loaded( "jjmap/jj1" ), 30000 );
  }

  /** From the main menu: stores the hero's 12 saved ints and picks "continue". */
  static void continueGame( int[] save )
  {
    RecordStorage.saveInts( save, "data", 1 );
    Game.press( -4 );
    Game.press( -5 );
    // The last saved int names the map, so a save ending in 2 continues on map2.
    Game.waitFor( () -> loaded( "map" + save[11] ), 30000 );
  }

  /** Waits for a dialog and pages through it with fire. */
  static void closeDialog()
  {
    Game.waitFor( () -> GameCanvas2.paused2, 10000 );
    // At most 20 presses, so a dialog that never closes ends the loop and the caller's next
    // assertion fails.
    for( int i = 0; i < 20 && GameCanvas2.paused2; i++ )
      Game.press( -5 );
  }

  /** From a standing hero: presses the key until he leaves the stand, then lets it go. */
  static void act( int key )
  {
    // actions[1] is 0 while standing; waiting for it first keeps each call one separate press,
    // which the double tap relies on.
    Game.waitFor( () -> hero().actions[1] == 0, 5000 );
    Game.holdUntil( key, () -> hero().actions[1] != 0, 2000 );
  }

  /** Dashes right (a double tap) whenever the hero stands, until c holds. */
  static boolean dashUntil( Game.Condition c )
  {
    return Game.waitFor( () ->
    {
      if( hero().actions[1] == 0 )
      {
        // Two taps of right make the dash.
        act( -4 );
        act( -4 );
      }
      return c.holds();
    }, 25000 );
  }

  /** In play (state 1): the system menu's n-th item (0 continue, 1 help, 2 main menu). */
  static void systemMenu( int n )
  {
    Game.press( -6 );
    for( int i = 0; i < n; i++ )
      Game.press( -2 );
    Game.press( -5 );
  }
}
