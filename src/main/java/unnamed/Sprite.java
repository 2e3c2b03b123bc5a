package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animated actor anchored at its foot centre (posX, posY). Boxes are offsets from the anchor,
 * numbered from slot 1 in addBox order. Frames are numbered in addFrame order; each holds an x/y
 * offset, a part (a layer number, or a clip number when the sprite has no layers) and a flag
 * byte. A layer is a list of (clip, x, y) triples. actions[1] is the current action and
 * frames[1] its current frame, which advances by one on every step.
 */
public final class Sprite
{
  public int      posX, posY, dx, dy, offsetX, offsetY, facing, targetY, groundY;
  public int[]    boxX, boxY, boxW, boxH;
  public int[]    actions, frames, attributes, stateValues, extraValues, pairValues;
  public boolean  active = true, enabled = true, canHit = true;
  public boolean  landed, dead, idle, locked, turning, showStatus, hitEffect, hitFlag;
  public int      eventId, team, kind, phase, status, frame, ageTicks, waitTicks, stateTimer;
  public int      pendingHit, hitEffectFrame, attackerIndex, damage, lastDamage;
  public int      hp, maxHp, rage, maxRage, exp, maxExp, level, money, diamonds, skillPoints;
  public int      attack, baseAttack, defense, critRate, agility, luck, expReward, attackDelay, skillRange;

  private Globals    clips;
  private short[][]  layers;
  private int        layerCount;
  private int[]      frameData;
  private int        frameTotal;
  /**
   * Empty until setAction adds actions. It grows to fit the highest action set.
   */
  private short[][]  actionFrames = new short[0][];
  /**
   * addBox never fills slot 0, so boxSlots must be one more than the number of boxes: three boxes
   * need 4.
   */
  private int        boxCount = 1;
  /**
   * The facing the boxes and the picture currently use. It is passed to drawRegion as the
   * transform.
   */
  private int        transform;
  private boolean    done;

  public Sprite( Globals clips,int layerSlots,int frameSlots,int boxSlots )
  {
    this.clips = clips;
    layers = new short[layerSlots][];
    // Four ints per frame: x, y, part and flags.
    frameData = new int[frameSlots*4];
    boxX = new int[boxSlots];
    boxY = new int[boxSlots];
    boxW = new int[boxSlots];
    boxH = new int[boxSlots];
    actions = new int[2];
    frames = new int[2];
  }

  public void addFrame( int x,int y,int part,int flags )
  {
    int i = frameTotal++ * 4;
    frameData[i] = x;
    frameData[i + 1] = y;
    frameData[i + 2] = part;
    frameData[i + 3] = flags;
  }

  public void setAction( int action,short[] frameList )
  {
    // Actions skipped while growing stay null and must be set before they are played.
    if( action >= actionFrames.length )
    {
      short[][] grown = new short[action + 1][];
      System.arraycopy(actionFrames, 0, grown, 0, actionFrames.length);
      actionFrames = grown;
    }
    actionFrames[action] = frameList;
  }

  public void setAction( int action,int frame )
  {
    actions[1] = action;
    frames[1] = frame;
    // done is cleared so that isAnimationDone waits for this action's last frame.
    done = false;
  }

  public void setLayer( int index,short[] parts )
  {
    layers[index] = parts;
    // layerCount is one past the highest index set, so a later addLayer appends after that index.
    if( index >= layerCount )
      layerCount = index + 1;
  }

  public void addLayer( short[] parts )
  {
    layers[layerCount++] = parts;
  }

  public void addBox( int type,int x,int y,int w,int h )
  {
    // A box added while the sprite faces left is stored mirrored, matching the boxes updateFacing
    // has already flipped.
    boxX[boxCount] = transform == 0 ? x : -x - w;
    boxY[boxCount] = y;
    boxW[boxCount] = w;
    boxH[boxCount] = h;
    boxCount++;
  }

  public void setPosition( int x,int y )
  {
    posX = x;
    posY = y;
  }

  // Boxes are read against posX/posY when tested, so there is nothing to refresh.
  public void updateBounds()
  {
  }

  public Sprite toSprite()
  {
    return this;
  }

  /**
   * Shows the next frame, going back to the first after the last; the action counts as done from
   * the moment its last frame is shown until the next setAction.
   */
  public void step()
  {
    int count = getFrameCount();
    // Example with six frames: the step from 4 to 5 sets done, and the step from 5 to 0 keeps it
    // set. A one-frame action is done on its first step.
    frames[1] = frames[1] + 1 < count ? frames[1] + 1 : 0;
    if( frames[1] == count - 1 )
      done = true;
  }

  // Plays the action once and then holds its last frame.
  public void updateFrozen()
  {
    // Past the last frame nothing advances, so the last frame is held.
    if( frames[1] + 1 < getFrameCount() )
      frames[1]++;
    if( frames[1] == getFrameCount() - 1 )
      done = true;
  }

  public boolean isAnimationDone()
  {
    return done;
  }

  public int getFrame()
  {
    return frames[1];
  }

  public int getFrameCount()
  {
    return actionFrames[actions[1]].length;
  }

  private int flags()
  {
    // An action's list holds frame numbers, each pointing at four ints in frameData.
    return frameData[actionFrames[actions[1]][frames[1]]*4 + 3];
  }

  // Frame flag 1: the blow that put this sprite in its hurt or down action lands now.
  public boolean isHit()
  {
    return (flags() & 1) != 0;
  }

  // Frame flag 2: this attack frame strikes.
  public boolean isBusy()
  {
    return (flags() & 2) != 0;
  }

  // Frame flag 4: this frame shakes the screen.
  public boolean isCriticalHit()
  {
    return (flags() & 4) != 0;
  }

  // Frame flag 8: the sprite lies still and slides no further.
  public boolean isBlocked()
  {
    return (flags() & 8) != 0;
  }

  // Frame flag 16: the sprite is in the air.
  public boolean onGround()
  {
    // The flag is clear for a frame on the ground.
    return (flags() & 16) == 0;
  }

  /**
   * Applies facing (0 right, 2 left): the picture is mirrored and every box is flipped about
   * posX.
   */
  public void updateFacing()
  {
    // Each change of facing flips every box once, so two changes restore them. A box at x 0 with
    // width 40 becomes -40, then 0 again.
    if( facing != transform )
    {
      for( int i = 1; i < boxCount; i++ )
      {
        boxX[i] = -boxX[i] - boxW[i];
      }
      transform = facing;
    }
  }

  public int centerX()
  {
    return posX + boxX[1] + boxW[1]/2;
  }

  public int centerY()
  {
    return posY + boxY[1] + boxH[1]/2;
  }

  // The copy shares the clips, frames, actions and layers and has its own state and boxes.
  public Sprite copy()
  {
    // Zero slots, because the arrays are replaced below. Editing the shared tables through one
    // sprite changes them for the other.
    Sprite s = new Sprite(clips, 0, 0, 0);
    s.layers = layers;
    s.layerCount = layerCount;
    s.frameData = frameData;
    s.frameTotal = frameTotal;
    s.actionFrames = actionFrames;
    s.boxCount = boxCount;
    s.transform = transform;
    s.done = done;
    // The copy gets its own boxes, so flipping the copy leaves the original's boxes where they
    // are.
    s.boxX = copyOf(boxX);
    s.boxY = copyOf(boxY);
    s.boxW = copyOf(boxW);
    s.boxH = copyOf(boxH);
    s.actions = copyOf(actions);
    s.frames = copyOf(frames);
    // attributes, stateValues, extraValues and pairValues must all be set before copying.
    s.attributes = copyOf(attributes);
    s.stateValues = copyOf(stateValues);
    s.extraValues = copyOf(extraValues);
    s.pairValues = copyOf(pairValues);
    s.posX = posX; s.posY = posY; s.dx = dx; s.dy = dy; s.offsetX = offsetX; s.offsetY = offsetY;
    s.facing = facing; s.targetY = targetY; s.groundY = groundY;
    s.active = active; s.enabled = enabled; s.canHit = canHit; s.landed = landed; s.dead = dead;
    s.idle = idle; s.locked = locked; s.turning = turning; s.showStatus = showStatus;
    s.hitEffect = hitEffect; s.hitFlag = hitFlag;
    s.eventId = eventId; s.team = team; s.kind = kind; s.phase = phase; s.status = status;
    s.frame = frame; s.ageTicks = ageTicks; s.waitTicks = waitTicks; s.stateTimer = stateTimer;
    s.pendingHit = pendingHit; s.hitEffectFrame = hitEffectFrame; s.attackerIndex = attackerIndex;
    s.damage = damage; s.lastDamage = lastDamage;
    s.hp = hp; s.maxHp = maxHp; s.rage = rage; s.maxRage = maxRage; s.exp = exp; s.maxExp = maxExp;
    s.level = level; s.money = money; s.diamonds = diamonds; s.skillPoints = skillPoints;
    s.attack = attack; s.baseAttack = baseAttack; s.defense = defense; s.critRate = critRate;
    s.agility = agility; s.luck = luck; s.expReward = expReward; s.attackDelay = attackDelay;
    s.skillRange = skillRange;
    return s;
  }

  private static int[] copyOf( int[] a )
  {
    int[] b = new int[a.length];
    System.arraycopy(a, 0, b, 0, a.length);
    return b;
  }

  // Box ka of a and box kb of b overlap in the world.
  public static boolean collides( Sprite a,int ka,Sprite b,int kb )
  {
    return ImageLoader.overlaps(a.posX + a.boxX[ka], a.posY + a.boxY[ka], a.boxW[ka], a.boxH[ka],
                                b.posX + b.boxX[kb], b.posY + b.boxY[kb], b.boxW[kb], b.boxH[kb]);
  }

  public static boolean hits( Sprite a,int ka,Sprite b,int kb )
  {
    return collides(a, ka, b, kb);
  }

  // The boxes share a column; the caller judges the depth.
  public static boolean collidesNear( Sprite a,int ka,Sprite b,int kb )
  {
    // Only the x ranges are compared, half-open as in ImageLoader.overlaps.
    return a.posX + a.boxX[ka] < b.posX + b.boxX[kb] + b.boxW[kb]
        && b.posX + b.boxX[kb] < a.posX + a.boxX[ka] + a.boxW[ka];
  }

  // The boxes share a row: the same lane whatever the distance.
  public static boolean overlaps( Sprite a,int ka,Sprite b,int kb )
  {
    // Only the y ranges are compared.
    return a.posY + a.boxY[ka] < b.posY + b.boxY[kb] + b.boxH[kb]
        && b.posY + b.boxY[kb] < a.posY + a.boxY[ka] + a.boxH[ka];
  }

  void draw( Graphics g,int x,int y )
  {
    // Without layers the frame's part is a single clip. With layers it names a list of pieces.
    int f = actionFrames[actions[1]][frames[1]]*4;
    if( layerCount == 0 )
    {
      drawClip(g, frameData[f + 2], x, y, frameData[f], frameData[f + 1]);
      return;
    }
    short[] parts = layers[frameData[f + 2]];
    for( int i = 0; i < parts.length; i += 3 )
    {
      drawClip(g, parts[i], x, y, frameData[f] + parts[i + 1], frameData[f + 1] + parts[i + 2]);
    }
  }

  private void drawClip( Graphics g,int clip,int x,int y,int partX,int partY )
  {
    // Facing left mirrors the piece about x. With partX 5 and width 10 at x 100, the piece covers
    // 105..115 facing right and 85..95 facing left.
    clips.draw(g, clip, transform, transform == 0 ? x + partX : x - partX - clips.rect[clip][2], y + partY);
  }
}
