package actionengine;

import unnamed.Sprite;

/**
 * The units' behaviour towards the hero, and the shared combat values. Box 1 is a body, box 2 the
 * lane row at the feet and box 3 a unit's reach.
 */
public final class Config
{
  static int      comboIndex;
  /**
   * Units walk at baseSpeed / 2 per axis each frame, which is 2 pixels at 4. A baseSpeed of 1
   * gives 0.
   */
  static int      baseSpeed = 4;
  static boolean  suppressed;

  /**
   * A unit on the hero's lane whose body overlaps his is put beside him, on the side it came from.
   */
  static void resolveCollision( Sprite unit, Sprite hero )
  {
    // The box 1 bodies must touch and the box 2 lane rows must overlap. Bodies that touch on
    // different lanes are left alone.
    if( Sprite.collides(unit, 1, hero, 1) && Sprite.overlaps(unit, 2, hero, 2) )
    {
      // The unit's body ends up edge to edge with the hero's. With the hero at 100 and both bodies
      // spanning -12..12, a unit at 110 goes to 124 and a unit at 95 goes to 76.
      if( unit.posX < hero.posX )
        unit.posX = hero.posX + hero.boxX[1] - unit.boxX[1] - unit.boxW[1];
      else
        unit.posX = hero.posX + hero.boxX[1] + hero.boxW[1] - unit.boxX[1];
    }
  }

  /**
   * One frame of unit actors[index]. A passive unit (attributes[1] 1) rests after each strike,
   * which GameCanvas2 starts. A fighter (attributes[1] 0, not type 5) waits out a hit, lies down
   * at 0 hp and then leaves play; otherwise, after a full stand, it walks to the hero's lane and
   * attacks once he is in reach. Its striking frame (isBusy) puts the hero in the hurt action,
   * where updateMovement takes the damage from actors[attackerIndex].
   */
  static void resolveHit( Sprite hero, Sprite unit, int index )
  {
    int type = unit.attributes[0];
    int action = unit.actions[1];
    // Cleared every frame. Only the walking branch below sets it again.
    unit.turning = false;
    if( unit.attributes[1] == 1 )
    {
      if( action == EngineListener.walkFrames[type] && Sprite.collides(hero, 1, unit, 1) )
        hero.attackerIndex = index;
      if( action != 0 && unit.isAnimationDone() )
        GameCanvas2.initActor( unit, 0 );
      return;
    }
    if( unit.attributes[1] != 0 || type == 5 )
      return;
    if( action == EngineListener.defDelays[type] )
    {
      if( unit.isAnimationDone() )
        unit.active = false;
      return;
    }
    if( action == EngineListener.strikeFrames[type] || action == EngineListener.recoverFrames[type]
        || action == EngineListener.guardFrames[type] )
    {
      if( !unit.isAnimationDone() )
        return;
      if( unit.hp > 0 )
        GameCanvas2.initActor( unit, 0 );
      else
      {
        // On later frames the down action takes the branch above, so the reward is paid once per
        // unit.
        GameCanvas2.initActor( unit, EngineListener.defDelays[type] );
        hero.exp += unit.expReward;
      }
      return;
    }
    boolean inReach = Sprite.collidesNear(unit, 3, hero, 1) && Sprite.overlaps(unit, 2, hero, 2);
    // 2 is every unit's attack action.
    if( action == 2 )
    {
      // A strike lands only on a striking frame, within reach, and while GameCanvas2.isHurt(hero)
      // is false.
      if( unit.isBusy() && inReach && !GameCanvas2.isHurt(hero) )
      {
        // The hero turns towards the unit that strikes him.
        face( hero, unit.posX > hero.posX ? 0 : 2 );
        hero.attackerIndex = index;
        GameCanvas2.changeState( hero, 3 );
      }
      if( unit.isAnimationDone() )
        GameCanvas2.initActor( unit, 0 );
      return;
    }
    // A stand is played to its end before the unit decides again.
    if( action == 0 && !unit.isAnimationDone() )
      return;
    if( inReach )
    {
      face( unit, hero.posX > unit.posX ? 0 : 2 );
      GameCanvas2.initActor( unit, 2 );
      return;
    }
    if( action != EngineListener.attackFrames[type] )
      GameCanvas2.initActor( unit, EngineListener.attackFrames[type] );
    unit.turning = true;
    // Each axis stops closing in once box 3 shares the hero's column or box 2 shares his row. The
    // axis that has stopped is not set here.
    if( !Sprite.collidesNear(unit, 3, hero, 1) )
      unit.dx = hero.posX < unit.posX ? -baseSpeed / 2 : baseSpeed / 2;
    if( !Sprite.overlaps(unit, 2, hero, 2) )
      unit.dy = hero.posY < unit.posY ? -baseSpeed / 2 : baseSpeed / 2;
  }

  /**
   * Facing 0 is right and 2 is left. The boxes are flipped only when the facing changes.
   */
  private static void face( Sprite sprite, int facing )
  {
    if( sprite.facing != facing )
    {
      sprite.facing = facing;
      sprite.updateFacing();
    }
  }
}
