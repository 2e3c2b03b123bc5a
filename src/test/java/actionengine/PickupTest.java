package actionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import unnamed.Sprite;

/**
 * In map1 (mode 1): a killed unit drops an item where it fell; the hero walks onto it and it
 * doubles his attack or halves the damage he takes for 20 s, gives gold or heals.
 */
public class PickupTest
{
  static Sprite hero;

  /** A seeded random whose next five ints each make killUnit drop the item of this kind. */
  static Random dropping( int kind )
  {
    // Tries seeds from 0 up. Math.abs of the remainder gives 0..9 even for a negative int. A fresh
    // Random with the found seed is returned so that its first five ints are the matching ones.
    for( long seed = 0; ; seed++ )
    {
      Random r = new Random( seed );
      int n = 0;
      while( n < 5 && Math.abs( r.nextInt() % 10 ) == kind )
        n++;
      if( n == 5 )
        return new Random( seed );
    }
  }

  /** Walks right until a unit (not a boss) wakes; returns the first one in play. */
  static Sprite nextUnit()
  {
    Sprite[] unit = new Sprite[1];
    assertTrue( Game.waitFor( () ->
    {
      // Units start at index 1; attributes[0] below 3 leaves out the kinds the level select test
      // takes as bosses.
      for( int i = 1; i < GameCanvas2.actors.length; i++ )
        if( unit[0] == null && GameCanvas2.actors[i].phase == 1 && GameCanvas2.actors[i].hp > 0
          && GameCanvas2.actors[i].attributes[0] < 3 )
          unit[0] = GameCanvas2.actors[i];
      // Steps right 100 ms per poll until a unit wakes.
      if( unit[0] == null )
        Game.hold( -4, 100 );
      return unit[0] != null;
    }, 20000 ) );
    return unit[0];
  }

  /** Lets the unit come near, then strikes it with fire until it takes a blow; returns the damage. */
  static int hit( Sprite unit )
  {
    int hp = unit.hp;
    // 48 px counts as within reach.
    Game.waitFor( () -> Math.abs( unit.posX - hero.posX ) < 48, 5000 );
    for( int i = 0; i < 60 && unit.hp == hp; i++ )
    {
      // Steps toward the unit when it is out of reach or behind him; the check takes facing 2 as
      // facing left.
      if( Math.abs( unit.posX - hero.posX ) >= 48 || ( unit.posX < hero.posX ) != ( hero.facing == 2 ) )
        Game.hold( unit.posX < hero.posX ? -3 : -4, 100 );
      else
      {
        Scenes.act( GameCanvas.KEY_NUM5 );
        // Stops waiting once the blow lands or the attack ends.
        Game.waitFor( () -> unit.hp != hp || hero.actions[1] == 0, 2000 );
      }
    }
    return hp - unit.hp;
  }

  static volatile boolean picked;
  static volatile int rise;

  /**
   * Strikes down the next unit. As the blow lands, before the next frame draws the drop, a watcher
   * seeds the random and sets the hero's hp (if hp > 0), then keeps the last rise of his hp. The
   * drop moves the item from its pool's place to where the unit fell; the hero walks onto it, unless
   * he already stands on it. Returns the rise.
   */
  static int killFor( int kind, int hp )
  {
    Random seeded = dropping( kind );
    // Pool order by kind: 0 big heal, 1 heal, 2 attack, 3 defense, 4 gold.
    Sprite item = new Sprite[][] { GameCanvas2.bigHealItems, GameCanvas2.healItems, GameCanvas2.attackItems,
      GameCanvas2.defenseItems, GameCanvas2.goldItems }[kind][0];
    int x = item.posX, y = item.posY;
    Sprite unit = nextUnit();
    // At 1 hp the first blow kills it.
    unit.hp = 1;
    picked = false;
    rise = 0;
    Thread watch = new Thread( () ->
    {
      // Waits for the kill, then swaps in the seeded random before the drop is rolled.
      while( unit.hp > 0 )
        Game.sleep( 1 );
      GameCanvas2.random = seeded;
      if( hp > 0 )
        hero.hp = hp;
      // Keeps the latest rise until the test sets picked after the item is gone.
      for( int last = hero.hp; !picked; Game.sleep( 1 ) )
      {
        int now = hero.hp;
        if( now > last )
          rise = now - last;
        last = now;
      }
    } );
    // A daemon thread doesn't keep the JVM alive if it never sees picked.
    watch.setDaemon( true );
    watch.start();
    assertTrue( hit( unit ) > 0 );
    // The item leaving its pool position shows that it dropped.
    assertTrue( Game.waitFor( () -> item.posX != x || item.posY != y, 2000 ) );
    assertTrue( Game.waitFor( () ->
    {
      if( item.active )
        Game.hold( Math.abs( item.posX - hero.posX ) >= 4 ? ( item.posX < hero.posX ? -3 : -4 ) : ( item.posY < hero.posY ? -1 : -2 ), 100 );
      return !item.active;
    }, 10000 ) );
    // Gives the watcher time to see the heal before it stops.
    Game.sleep( 100 );
    picked = true;
    return rise;
  }

  static int[] buffs()
  {
    return (int[]) Scenes.field( "buffStartTime" );
  }

  @Test
  public void killsDropItemsThatGiveGoldHealAndBuffs()
  {
    Game.toMenu();
    Scenes.continueGame( new int[] { 1, 300, 300, 0, 100, 0, 0, 30, 10, 0, 0, 1 } );
    Scenes.closeDialog();
    hero = Scenes.hero();
    // he fights all of map1's units in turn
    hero.hp = hero.maxHp = 100000;

    killFor( 2, 0 );
    assertTrue( buffs()[3] != 0 );
    Sprite unit = nextUnit();
    // Doubled damage allows the same ±4 spread as the hero's damage rule.
    int doubled = 2 * hero.attack - unit.defense;
    int damage = hit( unit );
    assertTrue( "doubled " + damage, damage >= doubled - 4 && damage <= doubled + 4 );
    killFor( 3, 0 );
    assertTrue( buffs()[4] != 0 );

    // the next unit strikes: attack minus 0..defense-1, halved
    unit = nextUnit();
    int hp = hero.hp;
    assertTrue( Game.waitFor( () -> hero.hp < hp, 15000 ) );
    int attack = GameCanvas2.actors[hero.attackerIndex].attack;
    // Halved damage lies between (attack - defense + 1)/2 and attack/2, e.g. attack 40, defense 10
    // gives 15..20.
    assertTrue( "halved " + ( hp - hero.hp ), hp - hero.hp <= attack / 2 && hp - hero.hp >= ( attack - hero.defense + 1 ) / 2 );
    // 20 s later both buffs are over
    buffs()[3] -= 21;
    buffs()[4] -= 21;
    assertTrue( Game.waitFor( () -> buffs()[3] == 0 && buffs()[4] == 0, 3000 ) );
    int normal = hero.attack - unit.defense;
    damage = hit( unit );
    assertTrue( "normal " + damage, damage >= normal - 4 && damage <= normal + 4 );

    int money = hero.money;
    killFor( 4, 0 );
    // Gold gives 200..219, and the message shows the exact amount.
    assertTrue( "gold " + hero.money, hero.money >= money + 200 && hero.money <= money + 219 );
    assertEquals( "获得" + ( hero.money - money ) + "金币", Scenes.field( "message" ) );
    // hp set 100 below max, so the 30 heal fits without hitting the cap.
    assertEquals( 30, killFor( 1, hero.maxHp - 100 ) );
    assertEquals( "生命恢复30点", Scenes.field( "message" ) );
  }
}
