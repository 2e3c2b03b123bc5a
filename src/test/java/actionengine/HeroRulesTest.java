/*
 * Starts one story game for the whole class and makes the hero and the units hard to kill. It then
 * calls GameCanvas2's private damage and kill routines by reflection on the live instance. Each
 * damage setting is sampled 2000 times to find the range of results and whether any hit set
 * hitFlag.
 */
package actionengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Sprite;

/** The rules the hero's fighting rests on: his damage and the rage cap. */
public class HeroRulesTest
{
  static Sprite hero;

  @BeforeClass
  public static void storyGame()
  {
    Game.newStoryGame();
    // Presses confirm up to 20 times while GameCanvas2.paused2 or Transition.isReady() holds, so
    // the fight can start.
    for( int i = 0; i < 20 && ( GameCanvas2.paused2 || Transition.isReady() ); i++ )
      Game.press( GameCanvas.KEY_NUM5 );
    hero = GameCanvas2.actors[0];
    hero.hp = hero.maxHp = 100000;
    for( int i = 2; i < GameCanvas2.actors.length; i++ )
      GameCanvas2.actors[i].hp = GameCanvas2.actors[i].maxHp = 1000;
  }

  static Object call( String name, Class[] types, Object[] args ) throws Exception
  {
    Method m = GameCanvas2.class.getDeclaredMethod( name, types );
    m.setAccessible( true );
    return m.invoke( GameCanvas2.instance, args );
  }

  /** min and max of many hits of attack 30 on defense d, and whether any was marked critical. */
  static int[] hits( int defense ) throws Exception
  {
    // Min starts at MAX_VALUE and max at MIN_VALUE, so the first hit sets both; slot 2 stays 0
    // unless some hit sets hitFlag.
    int[] r = {Integer.MAX_VALUE, Integer.MIN_VALUE, 0};
    for( int i = 0; i < 2000; i++ )
    {
      int d = ( (Integer)call( "computeDamage", new Class[] {int.class, int.class}, new Object[] {30, defense} ) ).intValue();
      r[0] = Math.min( r[0], d );
      r[1] = Math.max( r[1], d );
      r[2] |= hero.hitFlag ? 1 : 0;
    }
    return r;
  }

  @Test
  public void damageIsAttackMinusDefenseDoubledByBuffAndCritical() throws Exception
  {
    assertArrayEquals( new int[] {16, 24, 0}, hits( 10 ) );
    assertArrayEquals( new int[] {1, 1, 0}, hits( 60 ) );
    int[] buffs = (int[])Game.get( GameCanvas2.class, GameCanvas2.instance, "buffStartTime" );
    // Stamping buff slot 3 with the current game second turns that buff on, so attack 30 against
    // defense 10 gives 46..54 instead of 16..24.
    buffs[3] = (int)GameCanvas2.timeMillis / 1000;
    assertArrayEquals( new int[] {46, 54, 0}, hits( 10 ) );
    buffs[3] = 0;
    hero.critRate = 200;
    assertArrayEquals( new int[] {32, 48, 1}, hits( 10 ) );
    hero.critRate = 0;
  }

  @Test
  public void aKillGivesRageUpToTheCap() throws Exception
  {
    hero.rage = 95;
    // A copy is killed, so the live unit keeps its state; rage 95 plus the kill would pass 100 but
    // stops at the cap.
    call( "killUnit", new Class[] {Sprite.class}, new Object[] {GameCanvas2.actors[2].copy()} );
    assertEquals( 100, hero.rage );
  }
}
