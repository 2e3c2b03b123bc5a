/*
 * Declares the calls a scene answers and the values the scenes share: a medium system font and its
 * height, layout margins, a slide step and per-type action tables. Config.resolveHit reads
 * walkFrames, attackFrames, strikeFrames, recoverFrames, guardFrames and defDelays at index
 * attributes[0], so a unit's type must lie in 0 to 19.
 */
package actionengine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scene of GameCanvas, and the constants the scenes share. The action tables are indexed by a
 * unit's type (attributes[0]); every unit sprite numbers its actions 0 stand, 1 walk, 2 attack,
 * 3 hurt, 4 knock-back, 5 down, 6 guard.
 */
public interface EngineListener
{
  Font  font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
  int   fontHeight = font.getHeight();
  int   margin = 20;
  int   sideMargin = 10;
  int   slideStep = 8;

  int[] initialStates = { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };
  int[] altStates     = { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };
  int[] bonusStates   = { 1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1 };
  int[] effectFrames  = { 2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2 };
  int[] hitFrames     = { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };
  int[] attackFrameA  = { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };
  /**
   * Action 1, walk: resolveHit switches a fighter that is closing in on the hero to it.
   */
  int[] attackFrames  = { 1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1 };
  int[] attackFrameB  = { 1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1 };
  int[] walkFrames    = { 1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1 };
  /**
   * 3 is hurt; with recoverFrames at 4 and guardFrames at 6, resolveHit lets a fighter finish
   * these actions before it stands or lies down.
   */
  int[] strikeFrames  = { 3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3 };
  int[] spawnFrame    = { 3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3 };
  int[] hurtActions   = { 3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3 };
  int[] recoverFrames = { 4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4 };
  int[] hitFrame      = { 4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4 };
  int[] downActions   = { 4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4 };
  /**
   * 5 is down: a fighter at 0 hp enters it, and leaves play once it ends.
   */
  int[] defDelays     = { 5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5 };
  int[] guardFrames   = { 6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6 };
  int[] guardFrame    = { 6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6 };

  void update();

  void render( Graphics g );

  void tick();

  void dispose();

  void onShow();

  void onHide();
}
