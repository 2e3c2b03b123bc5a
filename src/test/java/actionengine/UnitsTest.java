package actionengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Sprite;

/**
 * In a level-select run (no script): a hidden unit wakes on screen, walks to the hero and
 * hurts him; his attacks (5, and 3 with rage) hurt it, knock it back and show damage numbers; it
 * dies, gives its experience (here enough for a level up, which raises his stats) and respawns once the hero
 * is far away.
 */
public class UnitsTest
{
  /**
   * Set only by the watch thread and never cleared.
   */
  static boolean hurt, knocked, number;

  @Test
  public void unitsWakeFightDieAndRespawn()
  {
    Game.toMenu();
    Scenes.enterFirstLevel();
    Sprite hero = GameCanvas2.actors[0];
    Sprite unit = GameCanvas2.actors[1];
    int x = unit.posX;
    // The unit starts hidden (inactive, phase 0) in mode 3.
    assertEquals( "false 0 3", unit.active + " " + unit.phase + " " + GameCanvas2.gameMode );
    // Walks right in 60 ms steps until the unit wakes or he reaches its start.
    while( unit.phase == 0 && hero.posX < x )
      Game.hold( -4, 60 );
    assertTrue( unit.active );
    int hp = hero.hp;
    assertTrue( Game.waitFor( () -> hero.hp < hp, 15000 ) );
    assertTrue( unit.posX < x );

    // Hurt, knockback and damage numbers last only a few frames, so a thread samples them every 5
    // ms during the fight.
    Thread watch = new Thread( () -> {
      int[][] numbers = (int[][]) Game.get( GameCanvas2.class, null, "particles" );
      while( true )
      {
        for( int i = 0; i < 10; i++ )
        {
          // Cycles actors 1 to 3 and the first ten particles; a particle whose [2] is 1 counts as
          // a damage number.
          int action = GameCanvas2.actors[1 + i % 3].actions[1];
          hurt |= action == 3;
          knocked |= action == 4;
          number |= numbers[i][2] == 1;
        }
        Game.sleep( 5 );
      }
    } );
    watch.setDaemon( true );
    watch.start();
    // One point short of level 8 with full rage, so the kill levels him up and every third blow
    // can use 3.
    hero.level = 7;
    hero.exp = hero.maxExp - 1;
    hero.rage = hero.maxRage;
    // Up to 60 blows of 400 ms: every third is 3, the rest 5.
    for( int i = 0; i < 60 && ( unit.hp > 0 || !knocked ); i++ )
      Game.hold( i % 3 == 2 ? GameCanvas.KEY_NUM3 : GameCanvas.KEY_NUM5, 400 );
    assertTrue( Game.waitFor( () -> !unit.active, 5000 ) );
    assertEquals( "hurt knocked number", ( hurt ? "hurt" : "" ) + ( knocked ? " knocked" : "" ) + ( number ? " number" : "" ) );
    assertEquals( 5, unit.actions[1] );
    assertEquals( 8, hero.level );
    assertTrue( Game.waitFor( () -> hero.actions[1] == 25, 3000 ) );
    // Level 8 stats: exp restarts at 0 and hp is refilled to the new maxHp.
    assertArrayEquals( new int[] {0, 4350, 182, 475, 475, 17},
      new int[] {hero.exp, hero.maxExp, hero.attack, hero.maxHp, hero.hp, hero.defense} );

    // Walks away 100 ms at a time, up to 10 s, until the unit respawns.
    for( int i = 0; i < 100 && unit.hp <= 0; i++ )
      Game.hold( -4, 100 );
    // Respawn restores full hp, its start position and the hidden state.
    assertTrue( unit.hp == unit.maxHp && unit.phase == 0 && unit.posX == x && !unit.active );
  }
}
