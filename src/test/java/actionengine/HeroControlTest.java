package actionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.Sprite;

/**
 * In map0: walk, dash by double tap, the fire combo, key 3, the skills * and # (rage, cut-scene,
 * damage to every unit in play, cooldown) and the key 0 throw; a skill without rage or in its
 * cooldown does nothing, and the end of a cooldown doesn't stop the game.
 */
public class HeroControlTest
{
  static Sprite hero;

  /**
   * Reads a field of the running GameCanvas2 instance.
   */
  static Object get( String field )
  {
    return Game.get( GameCanvas2.class, GameCanvas2.instance, field );
  }

  /** Presses a key the game refuses with this message. */
  static void refused( int code, String message ) throws Exception
  {
    // Clears message first, so that an earlier copy of the same text can't satisfy the wait.
    Field f = GameCanvas2.class.getDeclaredField( "message" );
    f.setAccessible( true );
    f.set( GameCanvas2.instance, null );
    assertTrue( Game.holdUntil( code, () -> message.equals( get( "message" ) ), 5000 ) );
  }

  /**
   * hp of each unit the skills hit (in play, not in hurt or knock-back), 0 for the others, once two
   * are in play and no shockwave is under way.
   */
  static int[] inPlay()
  {
    Sprite[] units = GameCanvas2.actors;
    int[] hp = new int[units.length];
    int n = 0;
    // Units start at index 2; status 1 with actions[1] below 3 marks one the skills can hit.
    for( int i = 2; i < units.length; i++ )
      if( units[i].status == 1 && units[i].actions[1] < 3 )
      {
        hp[i] = units[i].hp;
        n++;
      }
    // Returns null while fewer than two units are in play or bossActive2 is set, so the caller
    // keeps waiting.
    return n >= 2 && get( "bossActive2" ).equals( Boolean.FALSE ) ? hp : null;
  }

  /** Uses a skill while two units are in play: each loses damage hp. */
  static void skill( int code, Game.Condition running, int damage )
  {
    // The one-slot array lets the lambda hand out the snapshot that met the condition.
    int[][] play = new int[1][];
    assertTrue( Game.waitFor( () -> ( play[0] = inPlay() ) != null, 10000 ) );
    int[] hp = play[0];
    assertTrue( Game.holdUntil( code, running, 5000 ) );
    // Both callers start at 100 rage, and the skill takes half of it.
    assertEquals( 50, hero.rage );
    assertTrue( Game.waitFor( () -> !running.holds() && hero.actions[1] == 0, 10000 ) );
    // Only units caught in the snapshot (hp above 0) are checked; each must have lost exactly
    // damage.
    for( int i = 2; i < hp.length; i++ )
      if( hp[i] > 0 )
        assertEquals( hp[i] - damage, GameCanvas2.actors[i].hp );
  }

  static int unitsHp()
  {
    int hp = 0;
    for( int i = 2; i < GameCanvas2.actors.length; i++ )
      hp += GameCanvas2.actors[i].hp;
    return hp;
  }

  /** From a standing hero: fire; returns the action it started (0 if none). */
  static int attack()
  {
    Scenes.act( GameCanvas.KEY_NUM5 );
    return hero.actions[1];
  }

  @Test
  public void heroControls() throws Exception
  {
    HeroRulesTest.storyGame();
    hero = HeroRulesTest.hero;

    // no rage: * and # do nothing
    refused( GameCanvas.KEY_STAR, "怒气不足" );
    refused( GameCanvas.KEY_POUND, "怒气不足" );
    assertFalse( GameCanvas2.blockSkillActive || GameCanvas2.arrowSkillActive );
    assertEquals( 0, hero.actions[1] );

    // Holding right for 500 ms walks at least 12 px.
    int x = hero.posX;
    Game.hold( -4, 500 );
    assertTrue( hero.posX >= x + 12 );
    Game.waitFor( () -> hero.actions[1] == 0, 1000 );
    // A fresh right press starts action 1. Pressed again soon after, it starts action 2, the dash,
    // which keeps going for 300 ms and covers at least 20 px.
    assertTrue( Game.holdUntil( -4, () -> hero.actions[1] == 1, 5000 ) );
    Game.waitFor( () -> hero.actions[1] == 0, 1000 );
    assertTrue( Game.holdUntil( -4, () -> hero.actions[1] == 2, 5000 ) );
    x = hero.posX;
    Game.sleep( 300 );
    assertEquals( 2, hero.actions[1] );
    assertTrue( hero.posX >= x + 20 );
    // Left ends the dash.
    assertTrue( Game.holdUntil( -3, () -> hero.actions[1] != 2, 5000 ) );

    // the combo: each blow within a second of the last hit goes a step further, after the last
    // step round again; a blow more than a second later starts it from the first
    Game.hold( -4, 700 );
    StringBuffer combo = new StringBuffer();
    // Up to 30 blows until the five-step pattern appears; the assert message lists every action
    // seen.
    for( int i = 0; i < 30 && combo.toString().indexOf( "26 10 10 11 26" ) < 0; i++ )
      combo.append( attack() ).append( ' ' );
    assertTrue( combo.toString(), combo.toString().indexOf( "26 10 10 11 26" ) >= 0 );
    // After more than a second without a hit the combo restarts at action 9, which must still hurt
    // a unit.
    Game.sleep( 1100 );
    int hp = unitsHp();
    assertEquals( 9, attack() );
    assertTrue( Game.waitFor( () -> unitsHp() < hp, 3000 ) );

    Game.waitFor( () -> hero.actions[1] == 0, 3000 );
    // Key 3 costs 20 rage: 30 leaves 10.
    hero.rage = 30;
    assertTrue( Game.holdUntil( '3', () -> hero.actions[1] == 12, 5000 ) );
    assertEquals( 10, hero.rage );

    Game.waitFor( () -> hero.actions[1] == 0, 3000 );
    Sprite blade = ( (Sprite[])Game.get( GameCanvas2.class, null, "bladeSprites" ) )[0];
    // Key 0 throws the first blade sprite at dx 15 with the hero in action 4; the blade must end
    // before the cooldown check.
    assertTrue( Game.holdUntil( '0', () -> blade.active, 5000 ) );
    assertTrue( hero.actions[1] == 4 && blade.dx == 15 );
    assertTrue( Game.waitFor( () -> !blade.active && hero.actions[1] == 0, 5000 ) );
    refused( '0', "技能冷却中" );
    assertFalse( blade.active );
    // the last tenth of a cooldown: the frame still runs and takes the key
    int[] cooldown = (int[])get( "buffStartTime" );
    assertTrue( Game.holdUntil( -4, () ->
    {
      // Rewrites slot 2 on every poll so it always started 9 s ago, e.g. 91 at clock second 100:
      // the last tenth of a 10 s cooldown.
      cooldown[2] = (int)GameCanvas2.timeMillis / 1000 - 9;
      return hero.actions[1] == 1;
    }, 3000 ) );

    // The star skill costs 50 of 100 rage, deals 230 to each unit in play, then sets cooldown slot
    // 0.
    hero.rage = 100;
    skill( GameCanvas.KEY_STAR, () -> GameCanvas2.blockSkillActive, 230 );
    assertTrue( cooldown[0] != 0 );
    hero.rage = 100;
    // A second star during the cooldown spends no rage.
    refused( GameCanvas.KEY_STAR, "技能冷却中" );
    assertFalse( GameCanvas2.blockSkillActive );
    assertEquals( 100, hero.rage );

    // The pound skill deals 200 and sets slot 1.
    skill( GameCanvas.KEY_POUND, () -> GameCanvas2.arrowSkillActive, 200 );
    assertTrue( cooldown[1] != 0 );
    assertTrue( Game.waitFor( () -> ( (int[])get( "buffElapsed" ) )[0] > 0, 3000 ) );
  }
}
