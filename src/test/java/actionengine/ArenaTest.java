package actionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Layer;
import unnamed.Sprite;

/**
 * A trigger tile locks the camera and holds the hero on its screen until the wave is cleared, then GO;
 * the last tile runs the credits.
 */
public class ArenaTest
{
  static boolean go()
  {
    return (Boolean) Scenes.field( "attacking" );
  }

  @Test
  public void lockedArenaThenGoThenCredits()
  {
    Game.toMenu();
    // The saved stats, in ContinueTest.stats order: level, maxHp, hp, exp, maxExp, money,
    // diamonds, attack, defense, critRate, skillPoints, game mode.
    Scenes.continueGame( new int[] { 1, 9999, 9999, 0, 100, 0, 0, 2000, 10, 0, 0, 3 } );
    assertTrue( Game.waitFor( () -> GameCanvas2.paused2, 10000 ) );
    assertEquals( 4, GameCanvas2.portrait );
    Scenes.closeDialog();
    assertTrue( Game.holdUntil( -4, () -> GameCanvas2.cameraLocked, 10000 ) );
    assertEquals( 200, GameCanvas2.cameraLimit );
    assertTrue( Game.waitFor( () -> !go(), 8000 ) );
    Layer view = ((Layer[]) Scenes.field( "anchors" ))[0];
    Sprite hero = Scenes.hero();
    // holdUntil returning false means the hero's body never passes the locked view's right edge.
    assertFalse( Game.holdUntil( -4, () -> hero.posX + hero.boxX[1] + hero.boxW[1] > view.scrollX + view.width, 8000 ) );
    int[] turn = { -4 };
    assertTrue( Game.waitFor( () ->
    {
      // Alternates keys -3 and -4 each round, holding the key only while the hero stands, then
      // presses -5.
      turn[0] = turn[0] == -4 ? -3 : -4;
      if( Game.waitFor( () -> hero.actions[1] == 0, 2000 ) )
        Game.hold( turn[0], 100 );
      Scenes.act( -5 );
      // read before the lock: once the wave is down the camera may move on
      int x = view.scrollX;
      // While the camera is locked, the scroll stays less than a quarter of the view width past
      // cameraLimit.
      if( GameCanvas2.cameraLocked )
        assertTrue( x - GameCanvas2.cameraLimit < view.width / 4 );
      return !GameCanvas2.cameraLocked;
    }, 30000 ) );
    assertTrue( Game.waitFor( () -> go(), 2000 ) );

    assertTrue( Scenes.dashUntil( () -> GameCanvas2.loadPhase == 2 ) );
    assertTrue( Game.waitFor( () -> GameCanvas2.showingCredits, 10000 ) );
    assertEquals( "故事完", GameCanvas2.messages[0] );
    Game.press( -5 );
    assertFalse( GameCanvas2.showingCredits );
    assertTrue( Game.waitFor( () -> GameCanvas.paintMode == 1, 3000 ) );
    assertTrue( Game.waitFor( () ->
    {
      Game.press( -6 );
      return Game.scene() instanceof MainMenu;
    }, 10000 ) );
  }
}
