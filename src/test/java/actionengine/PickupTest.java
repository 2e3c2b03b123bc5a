package actionengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Sprite;

/**
 * Job 11, in a level-select run (mode 3): a drop at the hero's feet gives gold, heals 60 or 30 up
 * to maxHp, doubles his attack or halves the damage he takes, for 20 s.
 */
public class PickupTest
{
  static Sprite hero;

  /** Puts the item of kind k from the game's pools at the hero's feet as killUnit does; he takes it. */
  static void pickUp( int kind )
  {
    Sprite[] pool = new Sprite[][] {GameCanvas2.battleUnits, GameCanvas2.hpBarSprites, GameCanvas2.manaBarSprites,
      GameCanvas2.coinSprites, GameCanvas2.gemSprites}[kind];
    pool[0].kind = kind;
    pool[0].setPosition( hero.posX, hero.posY );
    pool[0].active = true;
    GameCanvas2.bonusItems.addElement( pool );
    assertTrue( Game.waitFor( () -> !pool[0].active, 3000 ) );
  }

  static int[] buffs()
  {
    return (int[])Game.get( GameCanvas2.class, GameCanvas2.instance, "buffStartTime" );
  }

  /** Hits the unit until it takes a blow; returns the damage. */
  static int hit( Sprite unit )
  {
    int hp = unit.hp;
    for( int i = 0; i < 10 && unit.hp == hp; i++ )
    {
      Game.waitFor( () -> hero.actions[1] == 0, 2000 );
      Game.press( GameCanvas.KEY_NUM5 );
    }
    return hp - unit.hp;
  }

  @Test
  public void pickUpsGiveGoldHealAndBuffs()
  {
    Game.toMenu();
    Game.press( GameCanvas.KEY_NUM5 );
    Game.press( -4 );
    Game.press( GameCanvas.KEY_NUM5 );
    Game.waitFor( () -> Game.scene() instanceof LevelSelect && !GameCanvas.introActive, 10000 );
    Game.press( GameCanvas.KEY_NUM5 );
    assertTrue( Game.waitFor( () -> Game.scene() instanceof GameCanvas2 && !GameCanvas.introActive && !Transition.active, 30000 ) );
    hero = GameCanvas2.actors[0];
    pickUp( 4 );
    assertTrue( "gold " + hero.money, hero.money >= 600 && hero.money <= 657 );
    assertEquals( "获得" + hero.money + "金币", Game.get( GameCanvas2.class, GameCanvas2.instance, "message" ) );
    hero.hp = hero.maxHp - 100;
    pickUp( 0 );
    assertEquals( hero.maxHp - 40, hero.hp );
    pickUp( 1 );
    assertEquals( hero.maxHp - 10, hero.hp );
    pickUp( 0 );
    assertEquals( hero.maxHp, hero.hp );
    pickUp( 2 );
    pickUp( 3 );
    assertTrue( buffs()[3] != 0 && buffs()[4] != 0 );

    // the first unit wakes and strikes: the damage (attack 20 - 0..9) is halved
    Game.hold( -4, 600 );
    int hp = hero.hp;
    assertTrue( Game.waitFor( () -> hero.hp < hp, 15000 ) );
    assertTrue( "halved " + ( hp - hero.hp ), hp - hero.hp >= 5 && hp - hero.hp <= 10 );
    Sprite unit = GameCanvas2.actors[hero.attackerIndex];
    int doubled = 2 * hero.attack - unit.defense;
    int damage = hit( unit );
    assertTrue( "doubled " + damage, damage >= doubled - 4 && damage <= doubled + 4 );

    // 20 s later both buffs are over
    buffs()[3] -= 21;
    buffs()[4] -= 21;
    assertTrue( Game.waitFor( () -> buffs()[3] == 0 && buffs()[4] == 0, 3000 ) );
    int normal = hero.attack - unit.defense;
    damage = hit( unit );
    assertTrue( "normal " + damage, damage >= normal - 4 && damage <= normal + 4 );
  }
}
