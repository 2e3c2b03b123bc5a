/*
 * Drives the main menu into the level select and checks its images, paging, the refusal of a
 * locked level and cancel. It then enters the first level and forces the win by setting the boss's
 * hp to 1 and firing until its phase leaves 1.
 */
package actionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.Sprite;

/**
 * The level select loads its images, pages through five levels, refuses a locked one,
 * returns to the menu on cancel and enters jjmap/jj1; killing its boss unlocks level 2.
 */
public class LevelSelectTest
{
  static LevelSelect open()
  {
    Object menu = Game.scene();
    // Fire opens the submenu (state 1), right moves to its item 1 and fire enters LevelSelect;
    // each key waits for its result before the next.
    assertTrue( Game.holdUntil( -5, () -> Game.get( MainMenu.class, menu, "state" ).equals( new Integer( 1 ) ), 10000 ) );
    assertTrue( Game.holdUntil( -4, () -> Game.get( MainMenu.class, menu, "selected" ).equals( new Integer( 1 ) ), 10000 ) );
    assertTrue( Game.holdUntil( -5, () -> Game.scene() instanceof LevelSelect, 10000 ) );
    assertTrue( Game.waitFor( () -> !GameCanvas.introActive, 10000 ) );
    return (LevelSelect) Game.scene();
  }

  @Test
  public void pagesRefusesLockedEntersAndAWinUnlocksTheNext()
  {
    Game.toMenu();
    LevelSelect select = open();
    Image[] images = (Image[]) Game.get( LevelSelect.class, select, "levelImages" );
    for( int i = 0; i < images.length; i++ )
      assertTrue( images[i] != null );
    assertTrue( Game.holdUntil( -4, () -> LevelSelect.levelIndex == 1, 10000 ) );
    // Level 2 is locked: fire is taken, yet the scene stays and no level name is set.
    assertTrue( Game.holdUntil( -5, () -> GameCanvas.lastKey != -5, 10000 ) );
    assertSame( select, Game.scene() );
    assertNull( LevelSelect.selectedLevelName );
    // Four more rights reach the last of the five levels, leaving pageOffset at 3.
    for( int i = 1; i < 5; i++ )
      Game.holdUntil( -4, () -> GameCanvas.lastKey != -4, 10000 );
    assertEquals( 3, LevelSelect.pageOffset );
    assertTrue( Game.holdUntil( -7, () -> Game.scene() instanceof MainMenu, 10000 ) );
    assertEquals( 0, LevelSelect.pageOffset + LevelSelect.levelIndex );

    open();
    assertTrue( Game.holdUntil( -5, () -> Game.scene() instanceof GameCanvas2, 10000 ) );
    assertTrue( Game.waitFor( () -> !GameCanvas.introActive && !Transition.active, 30000 ) );
    assertEquals( "jjmap/jj1", GameCanvas2.currentMap );
    Sprite boss = null;
    for( int i = 1; i < GameCanvas2.actors.length; i++ )
    {
      int kind = GameCanvas2.actors[i].attributes[0];
      // The last actor of kind 3, 4, 6 or 8 is taken as the boss.
      if( kind == 3 || kind == 4 || kind == 6 || kind == 8 )
        boss = GameCanvas2.actors[i];
    }
    Sprite b = boss;
    assertTrue( Game.holdUntil( -4, () -> b.phase == 1, 10000 ) );
    boss.hp = 1;
    // With hp 1, a landed blow ends phase 1; at most 40 fires are tried.
    for( int i = 0; i < 40 && boss.phase == 1; i++ )
      Game.press( -5 );
    assertTrue( Game.waitFor( () -> Game.scene() instanceof LevelSelect && !GameCanvas.introActive, 15000 ) );
    assertTrue( LevelSelect.unlocked[1] );
    // Only level 2 unlocks, and levelEntered is false again once back in the select.
    assertFalse( LevelSelect.unlocked[2] || LevelSelect.levelEntered );
  }
}
