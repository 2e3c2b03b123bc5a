/*
 * Runs the scene of a side-scrolling action game on MIDP. tick loads a level one step per call,
 * update advances one frame of play, and render draws that frame and reads the keys for its shop,
 * stats and pause menus. All three share static state: actors holds the hero at slot 0, then one
 * slot per map NPC, then one per linked map unit, while Vector pools hold the falling things,
 * runners, carts, stones and item drops that units spawn. update calls updateHeroState before
 * updateAll, so the hero's new action is already set when his attacks are resolved against units.
 * The MIDlet constructor takes a separate path: it decrypts a resource blob with SHA-1 and RC4,
 * shows its image for about two seconds from run, then raises authState, and until then
 * getTimeMillis returns 0 and openResource returns null.
 */
package actionengine;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

import unnamed.Camera;
import unnamed.Globals;
import unnamed.ImageLoader;
import unnamed.Layer;
import unnamed.Sprite;
import unnamed.TileLayer;

/**
 * The game scene. All per-frame drawing, and the small menus and dialogs it shows, run from
 * render, and most of the game state is static so the rest of the engine can read it.
 *
 * It builds a level in steps chosen by GameCanvas.introOffset. The actor pools and tables are
 * static, so they are shared by every instance and stay across levels until loadLevel clears
 * them. It holds the per-frame hero logic; actor 0 is always the player-controlled hero.
 *
 * Built with a MIDlet, it is the splash canvas that gates the engine. It decrypts a resource blob,
 * shows its image for a fixed number of frames, then raises authState and starts the game.
 */
public final class GameCanvas2 extends Canvas implements EngineListener, Runnable
{
  /**
   * Play mode. Mode 2 zeroes every damage value and runs the tutorial steps in changeState and
   * update, a level-select run sets 3, and tick step 4 skips saving when it is 100. The map name
   * uses Math.min(gameMode, 3), so any mode above 3 loads map3.
   */
  public static byte gameMode;
  /**
   * Sized in loadLevel as playerCount + extraCount + linkCount. Slot 0 is the hero, the next
   * extraCount slots are map NPCs and the rest are map units, which is why every unit loop starts
   * at playerCount + extraCount.
   */
  static Sprite[] actors;
  /**
   * One-element template built in tick step 2 only when stageData row 4 was loaded. spawnHazard
   * copies it for type 3 units, and update processes effectSpriteList only while this is non-null.
   */
  static Sprite[] fallingSprites;
  /**
   * Template for the runners of type 7 units. spawnHazard copies it into enemies, and update and
   * render skip the enemies list while this is null.
   */
  static Sprite[] runnerSprites;
  /**
   * Single wave sprite that updateAttack launches when a heavy attack ends; it flies while
   * bossActive2 is set.
   */
  private static Sprite[] waveSprites;
  /**
   * Single thrown blade, fired by key 0 from idle or dash; it is live while its active flag is
   * set.
   */
  private static Sprite[] bladeSprites;
  /**
   * Two cart sprites. spawnHazard takes index 1 when the spawning unit stands right of the hero
   * and index 0 otherwise, then adds it to movingSprites.
   */
  static Sprite[] cartSprites;
  /**
   * Five copies of the effect template; update moves each active one by its dx and hurts the hero
   * on contact.
   */
  static Sprite[] effects;
  /**
   * Drop pool for kind 0, which restores 60 hp. killUnit lists the five pools in the order big
   * heal, heal, attack, defence, gold, and that list index becomes the drop's kind.
   */
  public static Sprite[] bigHealItems;
  /**
   * Single stone reused by every type 4 unit; while it falls it sits in projectiles.
   */
  static Sprite[] stoneSprites;
  static Sprite[] chestSprites;
  /**
   * Ten hit-marker slots of {x, y, live}. A hit claims the first slot whose live flag is 0, and
   * render draws the damage number there until the slot's age runs out. While all ten are live,
   * further hits draw no number.
   */
  private static int particles[][];
  /**
   * Number of hero slots at the front of actors. It is set to 1 and marks where the NPC block
   * starts.
   */
  static int playerCount;
  /**
   * Count of NPC rows read by loadLevel. NPCs fill the slots from playerCount to playerCount +
   * extraCount - 1.
   */
  static int extraCount;
  /**
   * Set while a typewriter dialog is open. update then only steps animations and clears hit
   * markers, and render draws the dialog panel and stops. drawTypewriter clears it when fire is
   * pressed after the last line is shown.
   */
  public static boolean paused2;
  /**
   * Checked in update only while loadPhase is not 0; while it is set, no script step is started.
   */
  static boolean showingDialog;
  /**
   * In loadPhase 2, render shows messages centred on black while this is set; drawCenteredLines
   * clears it on fire.
   */
  static boolean showingCredits;
  static String stageData[][];
  final static String actorTable[][];

  /**
   * Camera built in tick step 4 over anchors, tileLayers and actors. update scrolls it and moves
   * actors through it, and render draws every layer and sprite through it.
   */
  static Camera renderer;
  /**
   * Screen state: 1 play, 3 shop list, 5 shop buy box, 6 stats panel, and 4 draws only the hero.
   * update simulates only in state 1, so the shop and stats screens freeze play. tick sets it back
   * to 1 on every step.
   */
  private static int state;
  /**
   * Set by OK during play. It opens the three-choice menu in render and stops update until the
   * menu closes.
   */
  static boolean dirty;
  /**
   * In loadPhase 0, cancel sets it to open the stats/shop menu, and update stops. In loadPhase 1,
   * while it is set, render runs the scrolling text until drawScrollingLines clears it.
   */
  static boolean keyLocked;
  /**
   * Trigger tiles copied from the map file as {tile x, tile y, event id}, where one tile is 16
   * pixels.
   */
  private byte[][] mapTiles;

  /**
   * Single viewport layer. The camera follow in update measures the hero against this layer's
   * centre.
   */
  private Layer[] anchors;

  /**
   * Portrait index for the dialog panel: 0 is drawn at the left and pushes the text right, 1 to 5
   * are drawn at the right, and other values draw none.
   */
  static int portrait;
  /**
   * Text lines shared by the dialog panel, the centred credits and the scrolling text. charsShown
   * needs one entry per line.
   */
  static String messages[];
  static Random random;
  /**
   * Last scene built with the no-argument constructor.
   */
  static GameCanvas2 instance;

  Image gameOverImage;
  /**
   * Start second per timer slot, where 0 means idle. A non-zero slot blocks reuse of that skill,
   * so slots 0 to 2 act as cooldowns. The HUD shades the slot's icon until elapsed time reaches
   * buffDuration, and then render sets the slot back to 0.
   */
  private int[] buffStartTime;
  /**
   * Seconds since each slot started, refreshed by render every frame.
   */
  private int[] buffElapsed;
  /**
   * Set by killUnit when a unit of type 3, 4, 6 or 8 dies. render draws the kill banner and shakes
   * the screen until updateAll sees that unit inactive.
   */
  static boolean killBannerShown;
  /**
   * In tutorial mode, the first ready script starts once while this is still set.
   */
  private static boolean firstRun;
  /**
   * Frame clock in milliseconds. Buff, message, go-sign and idle timers divide it by 1000.
   */
  static long timeMillis;
  static long lastTick;
  /**
   * Set by onHide. render then draws only the paused screen, and update returns early, until
   * cancel is pressed.
   */
  private boolean pauseShown;
  /**
   * While set, render blinks the go sign; it is cleared six seconds after the second stored in
   * comboCount.
   */
  private boolean attacking;
  /**
   * Armed by reset and on every frame the camera is locked. The next frame with the wave cleared
   * turns it into attacking, so the go sign shows once per lock.
   */
  private boolean goPending;
  /**
   * Second at which the go sign started, or 0 when none is running. update stamps it when a wave
   * is cleared, and render zeroes it after six seconds.
   */
  private int comboCount;
  /**
   * Actor whose damage value feeds the hit numbers and whose hp bar and portrait the HUD shows.
   */
  private int activeIndex;
  public static int score;
  /**
   * Starts a short camera shake in update. It is set by critical hits, the arrow skill, the kill
   * banner and isCriticalHit.
   */
  private boolean critical;
  /**
   * Frames elapsed in the current shake, counted from 0 up to 4.
   */
  private int shakeTimer;
  /**
   * Raw 7-byte block records from the map file, kept after loadLevel builds mapData from them.
   */
  public static byte[] blockData;
  /**
   * Background image chosen from the map's image list (bgType 1 or 2). It is loaded once and
   * cleared by reset.
   */
  private static Image backgroundImage;
  /**
   * CG picture for loadPhase 1; while it is null a black screen is drawn instead.
   */
  private static Image titleImage;
  /**
   * Shared image slots. Map files name the slot of each image they use, and tick step 3 fills
   * slots 11 and 77 to 79 when empty. imageCache[77] holds the level-up label.
   */
  public static Image[] imageCache;
  /** 地图下一个要加载的 ID **/
  public static String currentMap;
  /**
   * 0 plays the level, 1 shows a CG with dialog or scrolling text, and 2 shows credits on black.
   * tick, loadLevel, update and render all branch on it.
   */
  static int loadPhase;
  /**
   * Tutorial steps already announced. update raises it toward levelCounter and starts the next
   * script.
   */
  private static int comboCount2;
  /**
   * Frames since the last tutorial step change.
   */
  private static int tutorialTicks;
  /**
   * Live runner copies made by spawnHazard.
   */
  static Vector enemies;
  /**
   * Carts in motion; spawnHazard adds them and update removes them once they are inactive.
   */
  public static Vector movingSprites;
  /**
   * Item drops on the ground. Each element is a one-element Sprite[] pool, and the kind of its
   * sprite selects the pickup effect.
   */
  static Vector bonusItems;
  /**
   * Falling stones, advanced by updateProjectiles.
   */
  public static Vector projectiles;
  /**
   * Falling things from type 3 units, kept in spawn order.
   */
  static Vector effectSpriteList;
  /**
   * True while the wave from a heavy attack is in flight; update hits units with it until it
   * leaves the view.
   */
  private boolean bossActive2;
  /**
   * Hits in the current combo. render shows the counter from 2 hits, and updateAll zeroes it one
   * second after lastHitTime.
   */
  public static int comboHits;
  /**
   * Slide-in offset of the combo label, from 0 to 42 in steps of 14.
   */
  public static int comboSlide;
  /**
   * Millisecond stamp of the last blade hit; the combo resets one second after it.
   */
  public static long lastHitTime;
  /**
   * While set, the camera does not scroll right once its x passes cameraLimit. updateAll clears it
   * when the wave is cleared.
   */
  public static boolean cameraLocked;

  public static int cameraLimit;
  /**
   * Recomputed by updateAll every frame: true when no active, not-dead unit of type 0 to 4 or 6 to
   * 8 remains. It gates respawns, the camera lock and the go sign.
   */
  private static boolean waveCleared;
  /**
   * Latch for trigger tiles, so a tile's event plays once per entry instead of every frame.
   */
  private boolean onTriggerTile;

  /**
   * Set when the * skill starts. update then runs only the hero, and render plays the
   * rider-and-blocks cutscene until it ends.
   */
  public static boolean blockSkillActive;

  /**
   * Set when the # skill starts; render plays the falling-arrow cutscene until it ends.
   */
  public static boolean arrowSkillActive;

  /**
   * Millisecond stamp while the # skill's boost lasts, else 0; updateHeroState clears it after 30
   * seconds. While set, computeDamage adds computeCost(level) and changeState turns actions 9 and
   * 14 into 17.
   */
  private static long arrowBoostTime;

  /**
   * Millisecond stamp while the * skill's boost lasts, else 0; it is also cleared after 30
   * seconds. While set, computeDamage adds level * 2 and changeState turns actions 9 and 17 into
   * 14.
   */
  private static long blockBoostTime;
  /**
   * Tutorial step from 0 to 8; changeState advances it when the hero leaves the expected action.
   */
  private static int levelCounter;
  private int tickCounter;

  // stageData columns: sprite file, -, triggerId, imgId (0-3 respawn), -, loaded slot, file offset x, y.
  // A unit's row is its type + 1; row 10 is the falling thing (fallingRow), row 11 the runner (runnerRow).
  static
  {
    stageData = new String[][] {
      {"enemy1.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"enemy1.dat", "0", "0", "0", "0", "-1", "0", "0"},
      {"enemy2.dat", "0", "0", "1", "0", "-1", "0", "0"},
      {"enemy3.dat", "0", "0", "2", "0", "-1", "0", "0"},
      {"enemy4.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"enemy5.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"box.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"enemy7.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"enemy8.dat", "0", "0", "3", "0", "-1", "0", "0"},
      {"enemy9.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"rock.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"horse.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"trap.dat", "0", "1", "9", "0", "-1", "0", "0"},
      {"enemy1.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"enemy1.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"enemy1.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"enemy1.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"enemy1.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"enemy1.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"enemy1.dat", "0", "0", "9", "0", "-1", "0", "0"},
      {"enemy1.dat", "0", "0", "9", "0", "-1", "0", "0"}};
    // NPC columns: sprite file, -, triggerId, loaded slot, file offset x, y.
    actorTable = new String[][] {
      {"villager.npc", "0", "1", "-1", "0", "0"},
      {"elder.npc", "0", "1", "-1", "0", "0"}};
    // hp, exp, attack, defense, level; row 0 is the hero, then one row per stageData row.
    npcDefaults = new int[][] {
      {300, 100, 30, 10, 1},
      {80, 10, 15, 5, 1}, {100, 12, 18, 6, 1}, {120, 15, 20, 8, 1}, {300, 100, 30, 8, 3}, {400, 150, 85, 10, 4},
      {10, 0, 0, 0, 1}, {500, 200, 40, 10, 5}, {150, 20, 20, 8, 2}, {600, 300, 50, 12, 6}, {100, 10, 15, 5, 1},
      {100, 10, 15, 5, 1}, {100, 10, 15, 5, 1}, {100, 10, 15, 5, 1}, {100, 10, 15, 5, 1}, {100, 10, 15, 5, 1},
      {100, 10, 15, 5, 1}, {100, 10, 15, 5, 1}, {100, 10, 15, 5, 1}, {100, 10, 15, 5, 1}, {100, 10, 15, 5, 1}};
    // Sprite files for the fixed pools; tick step 2 reads them by row number.
    npcFiles = new String[][] {
      {"wave.npc"}, {"arrow.npc"}, {"cannon.npc"}, {"blade.npc"}, {"rider.npc"}, {"block.npc"}, {"wave.npc"},
      {"cart.npc"}, {"effect.npc"}, {"item0.npc"}, {"item1.npc"}, {"item2.npc"}, {"item3.npc"}, {"item4.npc"},
      {"stone.npc"}, {"chest.npc"}};
    // stageData row used for the falling-thing template.
    fallingRow = 10;
    playerCount = 1;
    // Milliseconds within which a second press of the same direction dashes instead of walking.
    doubleTapTime = 300;
    // Hero spawn point in pixels, used for every level.
    spawnX = 40;
    spawnY = 240;
    random = new Random();
    // Each row is {x, y, live flag}.
    particles = new int[10][3];
    damageNumberAge = new int[10];
    damageNumberOffset = new int[10];
    // Last press time per key: 0 up, 1 down, 2 left, 3 right, and 4 the Down press used for the
    // Down-then-Up check.
    actionTimes = new long[5];
    // Key-sequence flags that the idle input code sets, and that fire and key 3 clear.
    comboKeys = new byte[3];
    // 80 slots, enough for slot 79, the highest fixed slot that tick step 3 fills.
    imageCache = new Image[80];
  }

  /**
   * The game scene: a level-select run plays LevelSelect's map in mode 3, a continued game the
   * first map of its saved mode, a new story game map0 in mode 0.
   */
  public GameCanvas2()
  {
    // Static reference so other classes can reach this scene.
    instance = this;
    // The Vector pools are created new for each scene, so spawns from an earlier scene do not
    // carry over.
    enemies = new Vector();
    movingSprites = new Vector();
    bonusItems = new Vector();
    projectiles = new Vector();
    effectSpriteList = new Vector();
    // Clears the cart flag so the first cart may spawn.
    Config.suppressed = false;
    // Timer slots: 0 the * skill, 1 the # skill, 2 the blade, 3 the attack buff, 4 the defence
    // buff.
    buffStartTime = new int[5];
    buffElapsed = new int[5];
    // seconds: skill *, skill #, blade, attack buff, defence buff
    buffDuration = new int[] {30, 30, 10, 20, 20};
    frameImages = new Image[10];
    hudImages = new Image[11];
    shopIcons = new Image[9];
    portraitImages = new Image[6];
    menuImages = new Image[2];
    cloudSprites = new Image[2];
    controlIcons = new Image[2];
    // Shop prices, one per item. shopIcons, menuLabels and the name strip in frameImages[6] are
    // read at the same index, so all four must stay the same length and order.
    itemPrices = new int[] {100, 180, 300, 300, 500, 800, 800, 600, 1000};
    menuLabels = new String[] {"恢复50点生命", "恢复100点生命", "攻击提高100%,持续20秒", "防御提高100%,持续20秒", "怒气上限增加5点",
      "攻击增加5点", "防御增加5点", "暴击提高4点", "经验加成提高100%"};
    // Source rectangles {x, y, w, h} in imageCache[77] for the three frames of the level-up label.
    levelUpRects = new int[][] {{0, 0, 60, 16}, {0, 16, 60, 16}, {0, 32, 60, 16}};
    // Per arrow of the # skill: {x, start y, ground y}.
    arrowSpawn = new int[][] {{50, 0, 180}, {120, -40, 200}, {190, -80, 220}};
    // Unit level per mode, read by initUnitStats. Mode 2 gives 1, and modes at or above the array
    // length use the last entry.
    unitLevels = new int[] {1, 2, 1, 3};
    runnerRow = 11;
    // Top and height of the text panel opened from the pause menu.
    introPanelTop = GameCanvas.screenHeight / 8;
    introPanelHeight = GameCanvas.screenHeight / 2;
    barY = 60;
    // Twelve saved ints in the order tick step 4 writes them: level, maxHp, hp, exp, maxExp,
    // money, diamonds, attack, defense, critRate, skillPoints, gameMode. The value is checked for
    // null before use.
    savedStats = RecordStorage.loadInts(new int[12], "data", 1);
    firstRun = true;
    levelCounter = comboCount2 = tutorialTicks = 0;
    loadPhase = 0;
    gameMode = 0;
    // A continued game resumes the saved mode; a new game stays in mode 0.
    if(MainMenu.continueChosen && savedStats != null) {
      gameMode = (byte)savedStats[11];
    }
    // For example, mode 1 loads map1 and mode 5 loads map3.
    currentMap = "map" + Math.min(gameMode, 3);
    // A level-select run overrides both values and plays the chosen map in mode 3.
    if(LevelSelect.levelEntered) {
      gameMode = 3;
      currentMap = LevelSelect.selectedLevelName;
      new Transition();
    }
    GameCanvas.setIntroLength(7);
  }

  /**
   * Prepares the statics for a new level. It clears the loader caches, drops the large images and
   * spawn lists, turns off skills and menus, and closes the music players. It runs on tick step 0
   * and from dispose.
   */
  private void reset()
  {
    int i;
    // Setting each cache cell back to "-1" makes tick step 2 load the first sprite of each type
    // from file again, instead of copying a slot of the old actors array.
    for(i = 0; i < actorTable.length; i++) {
      actorTable[i][3] = "-1";
    }
    // Row 0 keeps its cache value; only rows 1 and up are cleared.
    for(i = 1; i < stageData.length; i++) {
      stageData[i][5] = "-1";
    }
    if(titleImage != null) {
      titleImage = null;
    }
    if(backgroundImage != null) {
      backgroundImage = null;
    }

    // Drops, stones and falling things from the last level are removed.
    bonusItems.removeAllElements();
    projectiles.removeAllElements();
    effectSpriteList.removeAllElements();

    // Flags that gate the go sign, skills, menus and combos return to their idle values.
    waveCleared = true;
    activeIndex = 0;
    arrowSkillActive = false;
    blockSkillActive = false;
    critical = false;
    bossActive2 = false;
    keyLocked = false;
    dirty = false;
    comboHits = 0;
    lastHitTime = 0L;
    blockBoostTime = 0L;
    arrowBoostTime = 0L;
    GameCanvas.paintMode = 0;
    // Each player is closed and its slot nulled, so tick step 6 loads fresh music for the new map.
    for(i = 0; i < MusicPlayer.players.length; i++) {
      if(MusicPlayer.players[i] != null) {
        MusicPlayer.players[i].close();
      }
      MusicPlayer.players[i] = null;
    }
    attacking = false;
    // Armed so that the first cleared wave of the level shows the go sign.
    goPending = true;
    // renderer is null until the first level builds it in tick step 4.
    if(renderer != null) {
      renderer.reset();
    }
  }

  /**
   * Simulates one frame of play in state 1. It returns at once during the loading intro, the
   * paused screen and the OK or cancel menus. Within a frame it pushes units out of the hero,
   * checks trigger tiles, moves hazards and weapons and applies pickups. It then either steps a
   * dialog, or runs the hero and units, reads the menu keys, levels up, runs scripts and moves the
   * camera. Any exception is printed and ends the frame there.
   */
  public final void update()
  {
    if(GameCanvas.introActive) {
      return;
    }
    try {
      switch (state) {
      case 1:

        if(pauseShown) {
          return;
        }

        if(dirty || keyLocked) {
          return;
        }

        if(loadPhase == 0) {
          int i;
          if(actors != null) {
            // Each enabled unit after the NPC block is passed together with the hero to
            // Config.resolveCollision.
            for(i = playerCount + extraCount; i < actors.length; i++) {
              if(actors[i].enabled) {
                Config.resolveCollision(actors[i], actors[0]);
              }
            }

          }

          // The onTriggerTile flag latches when the hero's box touches a trigger tile, so standing on
          // a tile fires its transition once, not on every frame.
          tileCheck: if(!LevelSelect.levelEntered) {
            // The hero's box 1 is the box tested against trigger tiles.
            Sprite hero = actors[0];
            for(i = 0; i < mapTiles.length; i++) {
              // Tile coordinates are shifted left by 4 to get pixels: tile (3, 5) covers x 48 to
              // 63 and y 80 to 95.
              if(!onTriggerTile && ImageLoader.overlaps(hero.posX + hero.boxX[1], hero.posY + hero.boxY[1], hero.boxW[1], hero.boxH[1], mapTiles[i][0] << 4, mapTiles[i][1] << 4, 16, 16)) {
                onTriggerTile = true;
                Transition.play(mapTiles[i][2]);
                break tileCheck;
              }
              // Once latched, the flag is released when the hero's box no longer overlaps a
              // trigger tile.
              if(onTriggerTile && !ImageLoader.overlaps(hero.posX + hero.boxX[1], hero.posY + hero.boxY[1], hero.boxW[1], hero.boxH[1], mapTiles[i][0] << 4, mapTiles[i][1] << 4, 16, 16)) {
                onTriggerTile = false;
              }
            }
          }

          // Falling things drop toward the hero's lane, hurt him on contact and are removed after
          // their landing animation.
          if((fallingSprites != null) &&(effectSpriteList.size() > 0)) {
            for(i = 0; i < effectSpriteList.size(); i++) {
              Sprite s = (Sprite)effectSpriteList.elementAt(i);
              s.ageTicks++;
              // A copy waits until its age reaches index * 3, which staggers a trio: the third
              // copy (index 2) starts after 6 ticks. The break leaves the rest of the list
              // untouched this frame.
              if(s.ageTicks < i * 3) {
                break;
              }
              // While above its landing line it keeps falling by dy. Contact with the hero within
              // 8 pixels of that line lands it early.
              if(s.posY < s.targetY) {
                s.active = true;
                if(!s.landed) {
                  s.posY += s.dy;
                  s.posX += s.dx;
                  if(Sprite.collides(actors[0], 1, s, 1) &&(Math.abs(actors[0].posY - s.targetY) < 8)) {
                    // effectFrames[0] is the landing animation. The hero turns to face 0 when the
                    // thing came with a negative dx, then enters hurt state 3.
                    initActor(s, EngineListener.effectFrames[0]);
                    s.landed = true;
                    if((s.dx < 0) &&(actors[0].facing != 0)) {
                      actors[0].facing = 0;
                      actors[0].updateFacing();
                    }
                    initActor(actors[0], 3);
                    actors[0].lastDamage = s.lastDamage;
                  }
                }
                else {
                  if(s.isAnimationDone()) {
                    s.active = false;
                  }
                }
              }
              else if(!s.landed) {
                initActor(s, EngineListener.effectFrames[0]);
                s.landed = true;
              }
              else {
                // A landed thing still hurts the hero through his box 2 until its animation ends.
                if(Sprite.collides(actors[0], 2, s, 1)) {
                  if((s.dx < 0) &&(actors[0].facing != 0)) {
                    actors[0].facing = 0;
                    actors[0].updateFacing();
                  }
                  initActor(actors[0], 3);
                  actors[0].lastDamage = s.lastDamage;
                }
                if(s.isAnimationDone()) {
                  s.active = false;
                }
              }
              s.step();
              // The stepped sprite is written back, and then dropped from the list once inactive.
              if(effectSpriteList.size() > 0) {
                effectSpriteList.setElementAt(s, i);
              }
              if(!s.active) {
                effectSpriteList.removeElementAt(i);
              }
            }
          }

          // Runners move along the hero's lane. Contact within 8 pixels of that lane hurts the
          // hero and removes the runner, and leaving the view removes it too.
          if(runnerSprites != null) {
            for(i = 0; i < enemies.size(); i++) {
              Sprite enemy = (Sprite)enemies.elementAt(i);
              // The hit needs box overlap and a vertical gap under 8 pixels from the enemy's lane;
              // while blockSkillActive, arrowSkillActive or a hurt state is set, the hero still takes the damage
              // value but does not flinch.
              if(Sprite.collides(actors[0], 1, enemy, 1) &&(Math.abs(actors[0].posY - enemy.targetY) < 8)) {
                if((!blockSkillActive) &&(!arrowSkillActive) &&(!isHurt(actors[0]))) {
                  // Before the hit, the runner is turned by the sign of its dx: moving left it
                  // ends facing 0, moving right facing 2.
                  if(enemy.dx < 0) {
                    if(enemy.facing == 2) {
                      enemy.facing = 0;
                      enemy.updateFacing();
                    }
                  }
                  else if(enemy.facing == 0) {
                    enemy.facing = 2;
                    enemy.updateFacing();
                  }
                  changeState(actors[0], 3);
                }
                actors[0].lastDamage = enemy.attributes[3];
                enemy.active = false;
                // The enemy is removed at i; the offscreen check below removes it only if it is
                // still in the list.
                enemies.removeElementAt(i);
              }
              // Off-screen test by direction: a left-mover is gone once posX plus half its width
              // is left of the camera, and a right-mover once posX minus half its width is past
              // the right edge.
              if(((enemy.dx < 0) &&(enemy.posX + enemy.boxW[1] / 2 < renderer.getX())) ||((enemy.dx > 0) &&(enemy.posX - enemy.boxW[1] / 2 > renderer.getX() + GameCanvas.screenWidth))) {
                enemy.active = false;
                if(enemies.size() > 0) {
                  enemies.removeElement(enemy);
                }
                enemy.ageTicks = 0;
              }
              // The move comes after the checks, so a runner removed this frame still advances
              // once.
              enemy.posX += enemy.dx;
            }
          }

          // Carts roll by dx, turn their art to match, and knock the hero into state 6 on contact
          // unless a skill is active.
          if((cartSprites != null) &&(movingSprites.size() > 0)) {
            for(i = 0; i < movingSprites.size(); i++) {
              Sprite cart = (Sprite)movingSprites.elementAt(i);
              cart.active = true;
              cart.posX += cart.dx;

              // Carts face 2 when moving left and 0 when moving right, the opposite of the runner
              // rule above.
              if(cart.dx < 0) {
                if(cart.facing == 0) {
                  cart.facing = 2;
                  cart.updateFacing();
                }
              }
              else if(cart.facing == 2) {
                cart.facing = 0;
                cart.updateFacing();
              }

              // Carts use a 16-pixel vertical tolerance and box type 2 on the cart, which is
              // looser than the 8-pixel rule used for enemies.
              if((Sprite.collides(actors[0], 1, cart, 2) &&(Math.abs(actors[0].posY - cart.posY) < 16) &&(!blockSkillActive) &&(!arrowSkillActive))) {
                if((!blockSkillActive) &&(!arrowSkillActive)) {
                  // On contact the hero is turned toward the cart before entering state 6.
                  if(actors[0].facing == 0) {
                    if(cart.facing == 0) {
                      actors[0].facing = 2;
                      actors[0].updateFacing();
                    }
                  }
                  else if(cart.facing == 2) {
                    actors[0].facing = 0;
                    actors[0].updateFacing();
                  }
                }
                // The cart's attack value is stored as the hero's lastDamage.
                changeState(actors[0], 6);
                actors[0].lastDamage = cart.attributes[3];
              }
              if(renderer.isOffscreen(cart)) {
                cart.active = false;
                // When a cart scrolls off screen, Config.suppressed is reset so another one can
                // be spawned.
                Config.suppressed = false;
              }
              cart.step();
              // An inactive cart leaves movingSprites; spawnHazard can put it back later.
              if(!cart.active) {
                movingSprites.removeElementAt(i);
              }
            }
          }

          // Effects use the 16-pixel lane rule and skip the hit while the hero is already hurt.
          // The first hit puts him in state 3, so a single pass lands at most one hit per frame.
          if(effects != null) {
            for(i = 0; i < effects.length; i++) {
              if(effects[i].active) {
                effects[i].posX += effects[i].dx;
                if(effects[i].dx < 0) {
                  if(effects[i].facing == 0) {
                    effects[i].facing = 2;
                    effects[i].updateFacing();
                  }
                }
                else if(effects[i].facing == 2) {
                  effects[i].facing = 0;
                  effects[i].updateFacing();
                }
                if((Sprite.collidesNear(actors[0], 1, effects[i], 1) &&(Math.abs(actors[0].posY - effects[i].targetY) < 16) &&(!blockSkillActive) &&(!arrowSkillActive) &&(!isHurt(actors[0])))) {
                  actors[0].lastDamage = effects[i].attributes[3];
                  changeState(actors[0], 3);
                }
                // An effect that leaves the view turns inactive and is skipped from then on.
                if(renderer.isOffscreen(effects, i)) {
                  effects[i].active = false;
                }
                effects[i].step();
              }
            }
          }

          // Wave pass: units the wave sweeps over, while in an attack frame, take damage from the
          // hero's attack and get a hit marker.
          if(bossActive2) {
            for(i = playerCount + extraCount; i < actors.length; i++) {
              // Only actors on screen, whose attributes[1] is 0 and who overlap the boss sprite are
              // affected; an actor of type 5 ends the loop at once, starts music 1 and plays its
              // sound if it has one.
              if((!renderer.isOffscreen(actors[i])) && actors[i].attributes[1] == 0 && Sprite.collides(actors[i], 2, waveSprites[0], 2)) {
                if(actors[i].attributes[0] == 5) {
                  startMusic(1);
                  actors[i].active = false;
                  if(actors[i].eventId != 0) {
                    Transition.play(actors[i].eventId);
                  }
                  break;
                }

                // Damage only lands while the actor shows one of its two attack frames, which are
                // looked up by its type in attributes[0].
                if(actors[i].actions[1] == EngineListener.attackFrameA[actors[i].attributes[0]] || actors[i].actions[1] == EngineListener.attackFrameB[actors[i].attributes[0]]) {
                  initActor(actors[i], EngineListener.hitFrame[actors[i].attributes[0]]);

                  // The hit unit turns toward the hero, facing 0 when the hero stands to its
                  // right.
                  if(actors[0].posX > actors[i].posX) {
                    if(actors[i].facing != 0) {
                      actors[i].facing = 0;
                      actors[i].updateFacing();
                    }
                  }
                  else if(actors[i].facing != 2) {
                    actors[i].facing = 2;
                    actors[i].updateFacing();
                  }

                  activeIndex = i;
                  // computeDamage also sets critical and the hero's hitFlag on a critical roll.
                  actors[i].damage = computeDamage(actors[0].attack, actors[i].defense);
                  actors[i].hp -= actors[i].damage;

                  for(int j = 0; j < particles.length; j++) {
                    if (particles[j][2] == 0) {
                      // Java's % keeps the sign of the dividend, so offsetX ranges from -(w - 1)
                      // to w - 1 around posX; for example, boxW 30 gives -29 to 29. offsetY uses
                      // Math.abs, so it stays between 0 and h - 1 above the foot line.
                      int offsetX = random.nextInt() % actors[i].boxW[1];
                      int offsetY = Math.abs(random.nextInt()) % actors[i].boxH[1];
                      particles[j][2] = 1;
                      particles[j][0] = actors[i].offsetX + actors[i].posX + offsetX;
                      particles[j][1] = actors[i].offsetY + actors[i].posY - actors[i].boxH[1] + offsetY;
                      break;
                    }
                  }
                }
              }
            }

            // The wave moves 15 pixels a frame in its facing direction.
            waveSprites[0].step();
            if (waveSprites[0].facing == 0) {
              waveSprites[0].posX += 15;
            } else {
              waveSprites[0].posX -= 15;
            }

            // Once off screen the wave stops and its pending hit is cleared.
            if (renderer.isOffscreen(waveSprites, 0)) {
              bossActive2 = false;
              waveSprites[0].pendingHit = 0;
            }
          }

          // Blade pass: it hits living units within 5 pixels of the hero's line that are not
          // already in their hit or guard frame. Each hit deals half the hero's attack (attack 30
          // deals 15, mode 2 deals 0) and adds to the combo.
          if(bladeSprites != null) {
            if (bladeSprites[0].active) {
              for(i = playerCount + extraCount; i < actors.length; i++) {
                if(Sprite.collides(actors[i], 1, bladeSprites[0], 2) && actors[i].attributes[1] == 0 &&(actors[i].active) && Math.abs(actors[i].posY - actors[0].posY) < 5 && Sprite.collides(actors[i], 1, bladeSprites[0], 2) && actors[i].actions[1] != EngineListener.hitFrame[actors[i].attributes[0]] &&(actors[i].actions[1] != EngineListener.guardFrame[actors[i].attributes[0]]) &&(actors[i].hp > 0)) {
                  if (GameCanvas2.gameMode != 2) {
                    actors[i].damage = actors[0].attack / 2;
                  } else {
                    actors[i].damage = 0;
                  }
                  activeIndex = i;
                  actors[i].hp -= actors[i].damage;
                  actors[0].hitFlag = true;

                  GameCanvas2.lastHitTime = GameCanvas2.getTimeMillis();
                  comboHits++;
                  // spawnFrame is the unit's reaction animation for a blade hit.
                  initActor(actors[i], EngineListener.spawnFrame[actors[i].attributes[0]]);

                  for (int j = 0; j < particles.length; j++) {
                    if (particles[j][2] == 0) {
                      int offsetX = random.nextInt() % actors[i].boxW[1];
                      int offsetY = Math.abs(random.nextInt()) % actors[i].boxH[1];

                      particles[j][2] = 1;
                      particles[j][0] = actors[i].offsetX + actors[i].posX + offsetX;
                      particles[j][1] = actors[i].offsetY + actors[i].posY - actors[i].boxH[1] + offsetY;
                      break;
                    }
                  }
                }
              }

              // The blade flies by dx and ends when it is off screen, or when it is no longer in
              // front of the hero on his facing side.
              bladeSprites[0].posX += bladeSprites[0].dx;
              if (renderer.isOffscreen(bladeSprites, 0)) {
                bladeSprites[0].active = false;
              }

              if (actors[0].facing == 0) {
                if (bladeSprites[0].posX <= actors[0].posX) {
                  bladeSprites[0].active = false;
                }
              } else if(bladeSprites[0].posX >= actors[0].posX) {
                bladeSprites[0].active = false;
              }
            }

            // The blade is stepped every frame, active or not.
            bladeSprites[0].step();
          }

          // Pickups: when the hero's box 2 touches an active drop, the drop is removed and its
          // effect applied according to its kind.
          if (bonusItems.size() > 0) {
            for(i = 0; i < bonusItems.size(); i++) {
              Sprite[] items = (Sprite[])bonusItems.elementAt(i);

              switch (items[0].kind) {
              case 4:
                if (items[0].active) {
                  items[0].step();
                  if (Sprite.collides(actors[0], 2, items[0], 2)) {
                    items[0].active = false;
                    bonusItems.removeElementAt(i);
                    // Gold is 200 per mode number plus a random 0 to 19 per mode number. For
                    // example, mode 1 with a roll of 7 gives 207, and mode 0 gives 0.
                    int goldAmount = 200 * gameMode + Math.abs(random.nextInt() % 20) * gameMode;
                    actors[0].money += goldAmount;
                    showMessage("获得" + goldAmount + "金币");
                  }
                }
                break;
              case 0:
                if (items[0].active) {
                  items[0].step();
                  if (Sprite.collides(actors[0], 2, items[0], 2)) {
                    items[0].active = false;
                    bonusItems.removeElementAt(i);
                    // Heals are capped at maxHp.
                    actors[0].hp += 60;
                    if (actors[0].hp > actors[0].maxHp) {
                      actors[0].hp = actors[0].maxHp;
                    }
                    showMessage("生命恢复60点");
                  }
                }
                break;
              case 1:
                if (items[0].active) {
                  items[0].step();
                  if (Sprite.collides(actors[0], 2, items[0], 2)) {
                    items[0].active = false;
                    bonusItems.removeElementAt(i);
                    actors[0].hp += 30;
                    if (actors[0].hp > actors[0].maxHp) {
                      actors[0].hp = actors[0].maxHp;
                    }
                    showMessage("生命恢复30点");
                  }
                }
                break;
              case 2:
                if (items[0].active) {
                  items[0].step();
                  if (Sprite.collides(actors[0], 2, items[0], 2)) {
                    items[0].active = false;
                    bonusItems.removeElementAt(i);
                    // Stamping slot 3 starts the attack buff, which makes computeDamage double
                    // attack and shows in the HUD for buffDuration[3] seconds.
                    buffStartTime[3] = (int)GameCanvas2.timeMillis / 1000;
                    buffElapsed[3] = 0;
                    showMessage("攻击提高100%,持续20秒");
                  }
                }
                break;
              case 3:
                if (items[0].active) {
                  items[0].step();
                  if (Sprite.collides(actors[0], 2, items[0], 2)) {
                    items[0].active = false;
                    bonusItems.removeElementAt(i);
                    // Slot 4 is the defence buff, which halves incoming damage in updateMovement.
                    buffStartTime[4] = (int)GameCanvas2.timeMillis / 1000;
                    buffElapsed[4] = 0;
                    showMessage("防御提高100%,持续20秒");
                  }
                }
                break;
              }
            }
          }

          // While a dialog is open, actors only animate. A finished non-idle animation returns to
          // action 0, and while the hero is in action 24 every non-idle actor is frozen through
          // updateFrozen. Hit markers are cleared and the rest of the frame is skipped.
          if (paused2) {
            if(actors != null && loadPhase == 0) {
              for(i = 0; i < actors.length; i++) {
                if(actors[i].active) {
                  if((actors[i].actions[1] != 0) ) {
                    if((actors[i].isAnimationDone()) &&(actors[0].actions[1] != 24)) {
                      initActor(actors[i], 0);
                    }
                    if(actors[0].actions[1] == 24) {
                      actors[i].updateFrozen();
                      continue;
                    }
                  }
                  actors[i].step();
                }
              }
            }
            for(i = 0; i < particles.length; i++) {
              if(particles[i][2] != 0) {
                particles[i][2] = 0;
              }
            }
            return;
          }

          // During blockSkillActive or arrowSkillActive only the hero is updated, so input, camera and pickups are not
          // processed.
          if(blockSkillActive || arrowSkillActive) {
            updateHeroState(0);
            return;
          }

          // Stones advance before the hero moves.
          if(stoneSprites != null) {
            updateProjectiles();
          }

          // The hero moves first, so his attack and state for this frame are in place when
          // updateAll resolves hits and units.
          updateHeroState(0);
          updateAll();

          // Cancel opens the stats/shop menu, except in the tutorial, and OK opens the pause menu.
          // Either one stops update from the next frame on.
          if(GameCanvas.isCancelPressed() &&(GameCanvas2.gameMode != 2)) {
            keyLocked = true;
            GameCanvas.clearKey();
          }
          else if(GameCanvas.isOkPressed()) {
            dirty = true;
            GameCanvas.clearKey();
          }

          // A full charge resets the meter, increases level, rebuilds the hero's stats and
          // enters state 25.
          if(actors[0].exp >= actors[0].maxExp) {
            actors[0].exp = 0;
            actors[0].level++;
            // initHeroStats rebuilds maxExp, attack, maxHp, defense and maxRage from the new level
            // and refills hp.
            initHeroStats();
            changeState(actors[0], 25);
          }

          // Tutorial flow: scripts start only at the listed stages or after a new step, and cancel
          // skips the tutorial to map3 in mode 3.
          if(GameCanvas2.gameMode == 2) {
            if(firstRun && Transition.isReady()) {
              Transition.start();
              firstRun = false;
              return;
            }
            if(GameCanvas.isCancelPressed()) {
              // Resetting loadPhase and the intro length restarts the loading steps for the new
              // map.
              loadPhase = 0;
              gameMode = 3;
              currentMap = "map3";
              GameCanvas.setIntroLength(7);
              return;
            }
            // These script stages start as soon as their script is ready, without waiting for a
            // step.
            if((Transition.stage == 8 || Transition.stage == 9 || Transition.stage == 11 || Transition.stage == 12 || Transition.stage == 13 || Transition.stage == 14) && Transition.isReady()) {
              Transition.start();
              return;
            }
            tutorialTicks++;
            // A new step is announced when levelCounter is one past comboCount2 and more than 5
            // frames have passed. For example, with levelCounter 3 and comboCount2 2, the sixth
            // frame raises comboCount2 to 3 and starts the script.
            if(levelCounter == comboCount2 + 1 &&(tutorialTicks > 5)) {
              comboCount2++;
              tutorialTicks = 0;
              if(Transition.isReady()) {
                Transition.start();
                return;
              }
            }
          }
          else if(Transition.isReady()) {
            Transition.start();
            return;
          }
          // screen shake: alternate the camera offset for a few frames
          if(critical) {
            // The shake alternates sign while shakeTimer counts up: timer 1 scrolls by (8, -8) and
            // timer 2 by (-8, 8). When the timer passes 3 it resets to 0, and one last step with
            // sign +1 is still applied.
            shakeTimer++;
            if(shakeTimer > 3) {
              critical = false;
              shakeTimer = 0;
            }
            i = shakeTimer % 2 == 0 ? 1 : -1;
            renderer.scroll(0, 0, i * -8, i * 8);
          }

          // camera follows the hero, leading 40 pixels in the facing direction
          int scrollDeltaX;
          if(actors[0].facing == 0) {
            scrollDeltaX = actors[0].centerX() + 40 - (anchors[0].scrollX + (anchors[0].width >> 1));
          } else {
            scrollDeltaX = actors[0].centerX() - 40 - (anchors[0].scrollX + (anchors[0].width >> 1));
          }

          // Vertical gap between the layer centre and the hero's centre.
          int scrollDeltaY = actors[0].centerY() - (anchors[0].scrollY + (anchors[0].height >> 1));

          // While locked, once the view's left edge is past cameraLimit the camera can still
          // scroll left but not right. goPending is re-armed for the next cleared wave.
          if(cameraLocked) {
            if((anchors[0].scrollX > cameraLimit) && (scrollDeltaX > 0)) {
              scrollDeltaX = 0;
            }
            goPending = true;
          }
          else if(comboCount == 0 &&(!paused2) &&(waveCleared)) {
            comboCount = (int)timeMillis / 1000;
            if(goPending) {
              attacking = true;
              goPending = false;
            }
          }
          // The camera closes a sixth of the horizontal gap and half of the vertical gap each
          // frame, so a 60-pixel gap moves 10 pixels now.
          renderer.scroll(0, 0, scrollDeltaX / 6, scrollDeltaY / 2);
        }

        // In the CG and credits phases, the next script step starts only when no dialog, credits
        // or text panel is waiting.
        if(loadPhase != 0) {
            if(showingDialog) {
                    return;
                }
            if(showingCredits) {
                    return;
                }
            if(paused2) {
                    return;
                }
            if(Transition.isReady()) {
              Transition.start();
            }
        }
          return;

      // Menu and other states do no simulation.
      case 3:
      case 0:
      case 2:
      default:
          return;
      }
    }catch(Exception e){e.printStackTrace();}
  }

    /**
     * Three arrow sprites for the # skill cutscene, placed by resetPositions.
     */
    private static Sprite[] arrowSprites;
    /**
     * Single cannon sprite, drawn at a fixed spot during the # skill.
     */
    private static Sprite[] cannonShots;
    /**
     * Single rider that crosses the screen in the * skill cutscene.
     */
    private static Sprite[] riderSprites;
    /**
     * Five blocks that cross the screen after the rider in the * skill.
     */
    private static Sprite[] blocks;
    /**
     * Frames each hit marker has been shown, one entry per particle slot.
     */
    private static int[] damageNumberAge;
    /**
     * Current rise per frame of age for each hit marker.
     */
    private static int[] damageNumberOffset;
    private Image[] frameImages;
    private Image[] hudImages;
    private Image[] shopIcons;
    private Image[] effectImages;
    Image[] portraitImages;
    private Image[] menuImages;
    private Image buyImage;
    private Image numberImage;
    private Image bigNumberImage;
    private Image comboLabelImage;
    private Image teachImage;
    private Image critNumberImage;
    private Image markerImage;
    private Image goImage;
    private Image[] cloudSprites;
    private Image[] controlIcons;
    /**
     * Row of Integer.MIN_VALUE pixels, which is ARGB 0x80000000, half-transparent black. It is
     * used with drawRGB for panels, the message bar and buff shading.
     */
    private int[] gaugeRGB;
    /**
     * Length in seconds of each timer slot.
     */
    private int[] buffDuration;
    private Image killImage;
    /**
     * Steps through the four flash colours before a skill cutscene.
     */
    private int flashStep;
    /**
     * Steps through the four fade colours at a cutscene's end.
     */
    private int fadeStep;
    /**
     * Two drifting clouds. Each has an active flag, a distance travelled, a random height and the
     * camera x at the moment it spawned.
     */
    private boolean cloudActive;
    private int cloudOffset;
    private int cloudY;
    private int cloudBase;
    private boolean cloudTwoActive;
    private int cloudTwoOffset;
    private int cloudTwoY;
    private int cloudTwoBase;
    /**
     * Pause-menu cursor, from 0 to 2.
     */
    private int dialogCursor;
    /**
     * Stats/shop menu cursor, from 0 to 1.
     */
    private int panelCursor;
    private int introPanelTop;
    private int introPanelHeight;
    /**
     * Text box for the pause menu's text panel, created the first time the panel is shown.
     */
    private ScrollText scrollPanel;
    /**
     * While set, render shows the scrolling text panel chosen from the pause menu.
     */
    private boolean bossActive;
    /**
     * Cursor row among the six visible shop rows.
     */
    private int itemSelected;
    /**
     * Index of the first shop item shown; the item under the cursor is itemSelected + itemPage.
     */
    private int itemPage;
    private String[] menuLabels;
    /**
     * Scroll position of the selected item's label, in pixels.
     */
    private int labelScroll;
    private int[] itemPrices;
    /**
     * Buy-box cursor; an even value selects buy and an odd value returns to the list.
     */
    private int buyCursor;
    public static int cgNumber;
    /**
     * Set by loadLevel when the map uses the cloud background image.
     */
    private boolean cloudsEnabled;
    /**
     * Vertical bob of the tutorial hint, +1 or -1.
     */
    private int hintBob;
    private int hintTicks;
    private int[][] levelUpRects;
    /**
     * Row of levelUpRects being shown, from 0 to 2.
     */
    private int levelUpRow;
    /**
     * Pixels the level-up label has risen so far.
     */
    private int levelUpRise;
    /**
     * Frames spent in skill state 16 or 19; the cutscenes begin once it reaches 10.
     */
    private static int skillTicks;
    /**
     * Set to 2 by the shop's experience item.
     */
    public static int expBoost;
    /**
     * Attack and defence gained in the shop; initHeroStats adds them back after a level-up.
     */
    private int attackBonus;
    private int defenseBonus;
    /**
     * Fifth word of the SHA-1 state.
     */
    private int clockBase;

    /**
     * Draws the frame for the current state and also reads the keys of any menu it shows, so menu
     * input advances once per drawn frame. In states 1, 3, 5 and 6 it draws, in order, the
     * background and skill cutscenes, then sprites, hints, hit effects, numbers, clouds and the
     * HUD. After those come the dialog, controls and combo, then the shop or stats panel, the text
     * panel and the pause or stats/shop menu, and last the message bar and go sign.
     */
    public final void render(Graphics graphics) {
        switch (state) {
            // State 4 draws only the hero.
            case 4: {
                renderer.drawSprite(graphics, 0, actors[0]);
                return;
            }
            case 1:
            case 3:
            case 5:
            case 6: {
                // The paused screen replaces everything else until cancel is pressed.
                if (pauseShown) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    graphics.setColor(16777215);
                    graphics.drawString("游戏已暂停", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17);
                    graphics.drawString("继续游戏", GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5, 40);
                    if (GameCanvas.isCancelPressed()) {
                        pauseShown = false;
                        GameCanvas.clearKey();
                    }
                    return;
                }
                GameCanvas.clearScreen(graphics, 0);
                if (loadPhase == 0) {
                    // Skill cutscenes replace the map background with their own drawing.
                    if (!blockSkillActive && !arrowSkillActive) {
                        renderer.drawBackground(graphics, 0);
                        if (backgroundImage != null) {
                            renderer.drawImageLayer(graphics, 0, backgroundImage);
                        }
                    }
                    if (!paused2) {
                        if (blockSkillActive) {
                            // Four alternating black and white fills, one per frame, make a screen
                            // flash. flashStep steps through them, and the scene only starts
                            // once all four have been drawn.
                            int[] blinkState = {0, 16777215, 0, 16777215};
                            // The cutscene waits for 10 frames of skill animation, then shows four
                            // full-screen flashes, one per frame.
                            if (skillTicks >= 10) {
                                if (flashStep >= blinkState.length) {
                                    // The rider moves 15 pixels right, and up by screenHeight /
                                    // (screenHeight / 15), each frame; for a 320-pixel screen that
                                    // is 320 / 21 = 15.
                                    Sprite[] sprites = riderSprites;
                                    int idx = 0;
                                    while (true) {
                                        if (idx >= sprites.length) break;
                                        Sprite sprite = sprites[idx];
                                        sprite.posX += 15;
                                        sprite.posY -= GameCanvas.screenHeight / (GameCanvas.screenHeight / 15);
                                        sprite.updateBounds();
                                        idx = idx + 1;
                                    }
                                    int bi = 0;
                                    while (true) {
                                        if (bi >= blocks.length) break;
                                        // Blocks move 18 pixels a frame. When the last one is 70
                                        // pixels past the right edge the fade starts, and after
                                        // four fade frames the damage lands.
                                        blocks[bi].posX += 18;
                                        blocks[bi].updateBounds();
                                        if (bi == blocks.length - 1 && blocks[bi].posX > GameCanvas.screenWidth + 70) {
                                            int[] overlayColors = {0, 16777215, 0, 16777215};
                                            if (fadeStep >= overlayColors.length) {
                                                int level = actors[0].level;
                                                // Damage is computeCost * 3 + computeLimit: level 1
                                                // gives 10 * 3 + 200 = 230, and level 2 gives 15 * 3
                                                // + 240 = 285.
                                                int damage = computeCost(level) * 3 + computeLimit(level);
                                                // blockBoostTime and arrowBoostTime hold opposite
                                                // timestamps. Starting this skill sets
                                                // blockBoostTime and zeroes arrowBoostTime, and the
                                                // other skill does the reverse. Buff slot 0 is timed
                                                // in seconds from here.
                                                blockBoostTime = getTimeMillis();
                                                arrowBoostTime = 0L;
                                                buffStartTime[0] = (int) timeMillis / 1000;
                                                buffElapsed[0] = 0;
                                                changeState(actors[0], 0);
                                                // Targets are live units that are not type 5, have
                                                // attributes[1] 0, are not on team 1, have status 1,
                                                // and are not already hurt or down. Each one gets a
                                                // hit marker.
                                                for (int a = playerCount + extraCount; a < actors.length; a++) {
                                                    if (actors[a].attributes[0] != 5 && actors[a].attributes[1] == 0 && actors[a].team != 1
                                                            && actors[a].status == 1 && actors[a].hp > 0
                                                            && actors[a].actions[1] != EngineListener.hurtActions[actors[a].attributes[0]]
                                                            && actors[a].actions[1] != EngineListener.downActions[actors[a].attributes[0]]) {
                                                        initActor(actors[a], EngineListener.hurtActions[actors[a].attributes[0]]);
                                                        actors[a].damage = damage;
                                                        activeIndex = a;
                                                        actors[a].hp -= actors[a].damage;
                                                        actors[a].hitFlag = true;
                                                        for (int p = 0; p < particles.length; p++) {
                                                            if (particles[p][2] == 0) {
                                                                int rx = random.nextInt() % actors[a].boxW[1];
                                                                int ry = Math.abs(random.nextInt()) % actors[a].boxH[1];
                                                                particles[p][2] = 1;
                                                                particles[p][0] = actors[a].offsetX + actors[a].posX + rx;
                                                                particles[p][1] = actors[a].offsetY + actors[a].posY - actors[a].boxH[1] + ry;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                // Clearing blockSkillActive before resetPositions() ends the cutscene.
                                                // If blockSkillActive stayed set, the whole damage pass would
                                                // run again on the next frame.
                                                blockSkillActive = false;
                                                resetPositions();
                                            } else {
                                                graphics.setColor(overlayColors[fadeStep]);
                                                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                                fadeStep++;
                                            }
                                        }
                                        bi = bi + 1;
                                    }
                                    // Blocks and rider are drawn over the scene.
                                    renderer.drawSpritesOnTop(graphics, 0, blocks);
                                    renderer.drawSpritesOnTop(graphics, 0, riderSprites);
                                } else {
                                    graphics.setColor(blinkState[flashStep]);
                                    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    flashStep++;
                                }
                            }
                        } else if (arrowSkillActive) {
                            // # skill cutscene, with the same 10-frame wait and four flashes.
                            int[] blinkState = {0, 16777215, 0, 16777215};
                            if (skillTicks >= 10) {
                                if (flashStep >= blinkState.length) {
                                    // The second skill drops arrow sprites under gravity.
                                    // dy grows by 4 each frame until a sprite reaches
                                    // groundY, where it is pinned and its animation runs.
                                    Sprite[] sprites = arrowSprites;
                                    int pi = 0;
                                    while (true) {
                                        if (pi >= sprites.length) break;
                                        critical = true;
                                        // Arrow 0 starts at y 0 with dy 10. It passes 10, 24, 42,
                                        // 64, 90, 120, 154 and 192, and on the next frame it is
                                        // pinned to its groundY of 180.
                                        if (sprites[pi].posY >= sprites[pi].groundY) {
                                            sprites[pi].posY = sprites[pi].groundY;
                                            sprites[pi].step();
                                            // Only the last arrow's finished animation starts the
                                            // fade, so that arrow sets the cutscene's length.
                                            if (pi == sprites.length - 1 && sprites[pi].isAnimationDone()) {
                                                int[] fadeColors = {0, 16777215, 0, 16777215};
                                                if (fadeStep >= fadeColors.length) {
                                                    // This is the reverse of the block skill:
                                                    // arrowBoostTime is stamped, blockBoostTime is
                                                    // cleared, and buff slot 1 starts.
                                                    arrowBoostTime = getTimeMillis();
                                                    blockBoostTime = 0L;
                                                    buffStartTime[1] = (int) timeMillis / 1000;
                                                    buffElapsed[1] = 0;
                                                    changeState(actors[0], 0);
                                                    arrowSkillActive = false;
                                                    resetPositions();
                                                    // Each target takes computeLimit(level) damage,
                                                    // which is 200 at level 1.
                                                    int damage = computeLimit(actors[0].level);
                                                    int ei = playerCount + extraCount;
                                                    while (ei < actors.length) {
                                                        if (actors[ei].attributes[0] != 5 && actors[ei].attributes[1] == 0 && actors[ei].team != 1
                                                                && actors[ei].status == 1 && actors[ei].hp > 0
                                                                && actors[ei].actions[1] != EngineListener.hurtActions[actors[ei].attributes[0]]
                                                                && actors[ei].actions[1] != EngineListener.downActions[actors[ei].attributes[0]]) {
                                                            initActor(actors[ei], EngineListener.hurtActions[actors[ei].attributes[0]]);
                                                            activeIndex = ei;
                                                            actors[ei].damage = damage;
                                                            actors[ei].hp -= actors[ei].damage;
                                                            actors[ei].hitFlag = true;
                                                            for (int ppos = 0; ppos < particles.length; ppos++) {
                                                                if (particles[ppos][2] == 0) {
                                                                    int offX = random.nextInt() % actors[ei].boxW[1];
                                                                    int offY = Math.abs(random.nextInt()) % actors[ei].boxH[1];
                                                                    particles[ppos][2] = 1;
                                                                    particles[ppos][0] = actors[ei].offsetX + actors[ei].posX + offX;
                                                                    particles[ppos][1] = actors[ei].offsetY + actors[ei].posY - actors[ei].boxH[1] + offY;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        ei = ei + 1;
                                                    }
                                                } else {
                                                    graphics.setColor(fadeColors[fadeStep]);
                                                    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                                    fadeStep = fadeStep + 1;
                                                }
                                            }
                                        } else {
                                            sprites[pi].posY += sprites[pi].dy;
                                            sprites[pi].dy += 4;
                                        }
                                        pi = pi + 1;
                                    }
                                    // The cannon is pinned at (60, 116) every frame.
                                    cannonShots[0].posX = 60;
                                    cannonShots[0].posY = 116;
                                    cannonShots[0].updateBounds();
                                    renderer.drawSpritesOnTop(graphics, 0, arrowSprites);
                                    renderer.drawSpritesOnTop(graphics, 0, cannonShots);
                                } else {
                                    graphics.setColor(blinkState[flashStep]);
                                    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    flashStep++;
                                }
                            }
                        }
                    }
                    // Runners are drawn first, behind the actors.
                    if (runnerSprites != null && enemies.size() > 0) {
                        Sprite[] enemyArr = new Sprite[enemies.size()];
                        int ei = 0;
                        while (ei < enemies.size()) {
                            enemyArr[ei] = (Sprite) enemies.elementAt(ei);
                            ei = ei + 1;
                        }
                        renderer.drawSprites(graphics, 0, enemyArr);
                    }
                    // With no drops, stones or carts, the actors are drawn alone. Otherwise one
                    // array is drawn: actors, then the first sprite of each drop pool, then
                    // stones, then carts. For example, 7 actors, 2 drops, 1 stone and no carts
                    // make 10 entries.
                    if (bonusItems.size() <= 0 && projectiles.size() <= 0 && movingSprites.size() <= 0) {
                        renderer.drawSprites(graphics, 0, actors);
                    } else {
                        Sprite[] combined = new Sprite[actors.length + bonusItems.size() + projectiles.size() + movingSprites.size()];
                        System.arraycopy(actors, 0, combined, 0, actors.length);
                        if (bonusItems.size() > 0) {
                            for (int bi = 0; bi < bonusItems.size(); bi++) {
                                Sprite[] arr = (Sprite[]) bonusItems.elementAt(bi);
                                System.arraycopy(arr, 0, combined, actors.length + bi, 1);
                            }
                        }
                        if (projectiles.size() > 0) {
                            for (int pi = 0; pi < projectiles.size(); pi++) {
                                Sprite s = (Sprite) projectiles.elementAt(pi);
                                combined[actors.length + bonusItems.size() + pi] = s.toSprite();
                            }
                        }
                        if (movingSprites.size() > 0) {
                            for (int ei = 0; ei < movingSprites.size(); ei++) {
                                Sprite s = (Sprite) movingSprites.elementAt(ei);
                                combined[actors.length + bonusItems.size() + projectiles.size() + ei] = s.toSprite();
                            }
                        }
                        renderer.drawSprites(graphics, 0, combined);
                    }
                    // Action 25 floats a label up above the player. levelUpRow picks one of
                    // levelUpRects's rows 0 to 2 and stops at 2. levelUpRise grows by 2 each frame to
                    // lift the label higher.
                    if (actors[0].actions[1] == 25) {
                        if (levelUpRow < 2) {
                            levelUpRow++;
                        }
                        levelUpRise += 2;
                        ImageLoader.drawImageRegion(imageCache[77], levelUpRects[levelUpRow][0], levelUpRects[levelUpRow][1],
                            levelUpRects[levelUpRow][2], levelUpRects[levelUpRow][3], 0,
                            actors[0].posX - renderer.getX(),
                            actors[0].posY - renderer.getY() - imageCache[77].getHeight() - levelUpRise, 33, graphics);
                    }
                    // During a skill nothing else is drawn over the cutscene.
                    if (blockSkillActive || arrowSkillActive) {
                        return;
                    }
                    // The wave is drawn only while it is in flight.
                    if (waveSprites != null && bossActive2) {
                        renderer.drawSprite(graphics, 0, waveSprites[0]);
                    }
                    if (fallingSprites != null && effectSpriteList.size() > 0) {
                        Sprite[] ea = new Sprite[effectSpriteList.size()];
                        int ei = 0;
                        while (ei < ea.length) {
                            ea[ei] = (Sprite) effectSpriteList.elementAt(ei);
                            ei++;
                        }
                        renderer.drawSprites(graphics, 0, ea);
                    }
                    if (runnerSprites != null && enemies.size() > 0) {
                        Sprite[] ea = new Sprite[enemies.size()];
                        int ei = 0;
                        while (ei < enemies.size()) {
                            ea[ei] = (Sprite) enemies.elementAt(ei);
                            // enemies below the player are drawn again on top of it
                            if (ea[ei].targetY > actors[0].posY) {
                                renderer.drawSprite(graphics, 0, ea[ei]);
                            }
                            ei = ei + 1;
                        }
                    }
                    if (effects != null) {
                        int effIdx = 0;
                        while (effIdx < effects.length) {
                            renderer.drawSprite(graphics, 0, effects[effIdx]);
                            effIdx = effIdx + 1;
                        }
                    }
                    if (bladeSprites != null) {
                        renderer.drawSprite(graphics, 0, bladeSprites[0]);
                    }
                    if (gameMode == 2 && levelCounter != 8 && GameCanvas.paintMode == 0) {
                        // Each row lists cell indexes in teachImage, which is cut into 16
                        // equal-width cells. levelCounter selects the row shown above the player.
                        // The guard excludes levelCounter 8, so this indexing only ever reaches
                        // rows 0 to 7.
                        int[][] hintCells = {{5}, {5, 5, 5, 5, 5}, {15, 15}, {15, 15, 5}, {3}, {11}, {10}, new int[1]};
                        int cellW = teachImage.getWidth() / 16;
                        int cellH = teachImage.getHeight();
                        // hintBob switches between +1 and -1 each frame, which makes the hint
                        // bob by one pixel.
                        hintTicks++;
                        if (hintTicks % 2 == 0) {
                            hintBob = 1;
                        } else {
                            hintBob = -1;
                        }
                        // The hint row is centred on the hero, 78 pixels above his feet; five
                        // cells of width w start 5w / 2 pixels left of him.
                        for (int qi = 0; qi < hintCells[levelCounter].length; qi++) {
                            ImageLoader.drawImageClip(graphics, teachImage,
                                actors[0].offsetX + actors[0].posX - hintCells[levelCounter].length * cellW / 2 + qi * cellW,
                                actors[0].offsetY + actors[0].posY - 78 - cellH + hintBob,
                                hintCells[levelCounter][qi] * cellW, 0, cellW, cellH);
                        }
                        graphics.setColor(16777215);
                        // Skip label for the tutorial, drawn at the bottom-right corner.
                        ImageLoader.drawText(graphics, "跳过", GameCanvas.screenWidth, GameCanvas.screenHeight, 16777215, 0, 40);
                    }
                    // These are the hit-flash frame indexes into effectImages. The first frame
                    // changes to image 3 while the hero's hitFlag is set. Each flagged enemy steps one
                    // frame per call and clears its flag after the third.
                    int[] flashFrames = {0, 1, 2};
                    if (actors[0].hitFlag) {
                        flashFrames[0] = 3;
                    }
                    int aii = playerCount + extraCount;
                    while (aii < actors.length) {
                        if (actors[aii].hitEffect) {
                            if (actors[aii].hitEffectFrame < flashFrames.length) {
                                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                // Each effect frame is drawn 36 pixels above the unit's offset
                                // position, centred (anchor 3).
                                graphics.drawImage(effectImages[flashFrames[actors[aii].hitEffectFrame]], actors[aii].posX + actors[aii].offsetX, actors[aii].posY + actors[aii].offsetY - 36, 3);
                                actors[aii].hitEffectFrame++;
                            } else {
                                actors[aii].hitEffectFrame = 0;
                                actors[aii].hitEffect = false;
                            }
                        }
                        aii++;
                    }
                    Image numbers = numberImage;
                    int shift = 0;
                    if (actors[0].hitFlag) {
                        // While the hero's hitFlag is set, damage numbers use critNumberImage instead of
                        // numberImage and are shifted up by that image's height.
                        shift = -(numbers = critNumberImage).getHeight();
                    }
                    // The block is labelled so that a failed read of actors[activeIndex] skips
                    // every hit number for this frame.
                    damageNumbers: {
                        if (!paused2 && actors != null && actors.length >= activeIndex) {
                            int damage;
                            try {
                                damage = actors[activeIndex].damage;
                            } catch (Exception ex) {
                                break damageNumbers;
                            }
                            // Digit count used for centring. Damage 57 gives 2, which shifts the
                            // first two frames 14 pixels left; values below 0 or from 1000 up give
                            // 0.
                            int nd = damage >= 100 && damage < 1000 ? 3 : (damage >= 10 && damage < 100 ? 2 : (damage >= 0 && damage < 10 ? 1 : 0));
                            for (int di = 0; di < particles.length; di++) {
                                if (particles[di][2] == 1) {
                                    // Ages 0 and 1 draw centred and 7 pixels higher, ages 2 to 4
                                    // draw plainly, and ages 5 and 6 fade.
                                    if (damageNumberAge[di] < 2) {
                                        ImageLoader.drawNumber(graphics, numbers, damage, particles[di][0] - nd * 7, particles[di][1] - damageNumberAge[di] * damageNumberOffset[di] - 7 + shift);
                                    } else if (damageNumberAge[di] >= 2 && damageNumberAge[di] < 5) {
                                        ImageLoader.drawNumber(graphics, numbers, damage, particles[di][0], particles[di][1] - damageNumberAge[di] * damageNumberOffset[di] + shift);
                                    } else {
                                        ImageLoader.drawNumberFading(graphics, numbers, damage, particles[di][0], particles[di][1] - damageNumberAge[di] * damageNumberOffset[di] + shift);
                                    }
                                    // The lift is age * offset, and offset grows by 2 from age 3.
                                    // That gives lifts of 0, 0, 0, 6, 16, 30 and 48 over seven
                                    // frames, after which the slot is freed.
                                    if (damageNumberAge[di] < 6) {
                                        damageNumberAge[di]++;
                                        if (damageNumberAge[di] >= 3) {
                                            damageNumberOffset[di] += 2;
                                        } else {
                                            damageNumberOffset[di] = 0;
                                        }
                                    } else {
                                        particles[di][2] = 0;
                                        damageNumberAge[di] = 0;
                                        damageNumberOffset[di] = 0;
                                    }
                                }
                            }
                            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        }
                    }
                    // A cloud starts on frames where random.nextInt() % 100 is above 10, about 45%
                    // of frames, since the value spans -99 to 99. Its x is fixed in the world by
                    // the camera x stored at spawn. It drifts left 4 pixels a frame (cloud two: 2)
                    // until its right edge leaves the screen.
                    if (cloudsEnabled) {
                        if (!cloudActive) {
                            if (random.nextInt() % 100 > 10) {
                                cloudOffset = 0;
                                cloudBase = renderer.getX();
                                cloudY = Math.abs(random.nextInt() % GameCanvas.screenHeight);
                                cloudActive = true;
                            }
                        } else {
                            if (-renderer.getX() + GameCanvas.screenWidth - cloudOffset + cloudBase > -cloudSprites[0].getWidth()) {
                                cloudOffset += 4;
                            } else {
                                cloudActive = false;
                            }
                            graphics.drawImage(cloudSprites[0], -renderer.getX() + GameCanvas.screenWidth - cloudOffset + cloudBase, cloudY - renderer.getY(), 0);
                        }
                        if (!cloudTwoActive) {
                            if (random.nextInt() % 100 > 10) {
                                cloudTwoOffset = 0;
                                cloudTwoBase = renderer.getX();
                                cloudTwoY = Math.abs(random.nextInt() % GameCanvas.screenHeight);
                                cloudTwoActive = true;
                            }
                        } else {
                            if (-renderer.getX() + GameCanvas.screenWidth - cloudTwoOffset + cloudTwoBase > -cloudSprites[1].getWidth()) {
                                cloudTwoOffset += 2;
                            } else {
                                cloudTwoActive = false;
                            }
                            graphics.drawImage(cloudSprites[1], -renderer.getX() + GameCanvas.screenWidth - cloudTwoOffset + cloudTwoBase, cloudTwoY - renderer.getY(), 0);
                        }
                    }
                    // The banner also keeps critical set, so the screen shakes while it shows.
                    if (killBannerShown) {
                        critical = true;
                        graphics.drawImage(killImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
                    }
                    if (!blockSkillActive && !arrowSkillActive) {
                        // The rows are hp, rage and exp. Each gauge uses hudImages[si + 1] and
                        // is drawn 14 pixels below the previous one, at x 25.
                        int[][] slotPositions = {{25, 6}, {25, 20}, {25, 34}};
                        int[][] slotData = {{actors[0].hp, actors[0].maxHp}, {actors[0].rage, actors[0].maxRage}, {actors[0].exp, actors[0].maxExp}};
                        int[] levelPos = {26, 46};
                        graphics.drawImage(hudImages[0], 0, 0, 0);
                        for (int si = 0; si < slotPositions.length; si++) {
                            drawGauge(graphics, hudImages[si + 1], slotData[si][0], slotData[si][1], slotPositions[si][0], slotPositions[si][1]);
                        }
                        ImageLoader.drawDigits(graphics, hudImages[8], actors[0].level, levelPos[0], levelPos[1]);
                        // Status box for the last unit hit, drawn above the bottom text line when
                        // that unit has showStatus set.
                        if (actors != null && actors.length >= activeIndex && actors[activeIndex].showStatus) {
                            int opSubY = GameCanvas.screenHeight - EngineListener.fontHeight - hudImages[5].getHeight();
                            int opSubX = 8 + hudImages[6].getWidth() / 8;
                            int[] opBase = {7, 14};
                            // Maps a unit type to its portrait cell in an 8-cell strip; types not
                            // listed use cell 0.
                            int[] opIdSet = {0, 1, 2, 3, 4, 6, 7, 8};
                            int opIdx = 0;
                            int oi = 0;
                            while (oi < opIdSet.length) {
                                if (actors[activeIndex].attributes[0] == opIdSet[oi]) {
                                    opIdx = oi;
                                }
                                oi++;
                            }
                            // The portrait cell is drawn at the bottom-left, 3 pixels from the
                            // edge.
                            ImageLoader.drawImageRegion(hudImages[6], opIdx * (hudImages[6].getWidth() / 8), 0,
                                hudImages[6].getWidth() / 8, hudImages[6].getHeight(), 0, 3, opSubY, 0, graphics);
                            int btnCat = 5;
                            int tmIdx = 4;
                            // Types 3, 4, 6 and 8 use frame 9 and bar 10 instead of frame 5 and
                            // bar 4.
                            if (actors[activeIndex].attributes[0] == 3 || actors[activeIndex].attributes[0] == 4 || actors[activeIndex].attributes[0] == 6 || actors[activeIndex].attributes[0] == 8) {
                                btnCat = 9;
                                tmIdx = 10;
                            }
                            graphics.drawImage(hudImages[btnCat], opSubX, opSubY, 0);
                            drawGauge(graphics, hudImages[tmIdx], actors[activeIndex].hp, actors[activeIndex].maxHp, opSubX + opBase[0], opSubY + opBase[1]);
                        }
                        // Five buff icons, placed leftward from the right edge, each one fifth of
                        // hudImages[7] wide.
                        for (int mi = 0; mi < 5; mi++) {
                            ImageLoader.drawImageRegion(hudImages[7], hudImages[7].getWidth() / 5 * mi, 0,
                                hudImages[7].getWidth() / 5, hudImages[7].getHeight(), 0,
                                GameCanvas.screenWidth - (3 + hudImages[7].getWidth() / 5) * mi - 3, 3,
                                24, graphics);
                            if (buffStartTime[mi] != 0) {
                                // Elapsed time is refreshed until it reaches the duration; then
                                // the slot is cleared, which also ends that skill's cooldown.
                                if (buffElapsed[mi] < buffDuration[mi]) {
                                    buffElapsed[mi] = (int) timeMillis / 1000 - buffStartTime[mi];
                                } else {
                                    buffStartTime[mi] = 0;
                                }
                                // The shade covers the part of the icon's height that has run out,
                                // scaled by elapsed / duration. For example, a 23-pixel icon after
                                // 10 of 20 seconds gives 20 * 10000 / 20 / 1000 = 10 pixels. This
                                // divides by zero if a slot's duration is 0. Near the end of the
                                // duration the height left falls to 0 or below: no shade is drawn.
                                int gaugeBot = (hudImages[7].getHeight() - 3) * (buffElapsed[mi] * 1000) / buffDuration[mi] / 1000;
                                graphics.drawRGB(gaugeRGB, 0, hudImages[7].getWidth() / 5,
                                    GameCanvas.screenWidth - (3 + hudImages[7].getWidth() / 5) * mi - 3 - (hudImages[7].getWidth() / 5 - 3),
                                    gaugeBot + 6, hudImages[7].getWidth() / 5 - 6, Math.max(0, hudImages[7].getHeight() - 6 - gaugeBot), true);
                            }
                        }
                    }
                    // With a dialog open, nothing more is drawn and no menu reads keys.
                    if (paused2) {
                        drawTypewriter(graphics);
                        return;
                    }
                    if (gameMode != 2) {
                        // The right-hand control icon bobs by up to 1 pixel over six loop counts;
                        // it is hidden in the tutorial.
                        graphics.drawImage(controlIcons[1], GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 3 + (int) (MIDlet1.loopCount % 6L) / 3, 40);
                    }
                    graphics.drawImage(controlIcons[0], 5, GameCanvas.screenHeight - 5, 36);
                    // The combo counter shows from the second hit.
                    if (comboHits > 1) {
                        graphics.setColor(16711680);
                        // The digit count is used to place the combo number left of the combo label.
                        // comboSlide slides in by 14 per frame until it reaches 42.
                        int digits = comboHits < 100 && comboHits >= 10 ? 2 : (comboHits > 99 ? 3 : 1);
                        if (comboSlide < 42) {
                            comboSlide += 14;
                        }
                        // x places the number left of the label, and both slide in from the right
                        // as comboSlide grows.
                        ImageLoader.drawDigits(graphics, bigNumberImage, comboHits, GameCanvas.screenWidth - comboSlide + 42 - comboLabelImage.getWidth() - bigNumberImage.getWidth() / 10 * digits, GameCanvas.screenHeight / 4);
                        // The top or bottom half of the label is chosen by comboSlide / 22: 14
                        // shows the top half, 28 and 42 the bottom.
                        ImageLoader.drawImageRegion(comboLabelImage, 0, comboLabelImage.getHeight() / 2 * (comboSlide / 22), comboLabelImage.getWidth(), comboLabelImage.getHeight() / 2, 0, GameCanvas.screenWidth, GameCanvas.screenHeight / 4, 24, graphics);
                    }
                    // Shop panel, shared by the list (state 3) and its buy box (state 5). It is
                    // twice frameImages[0] wide and two thirds of the screen tall.
                    if (state == 3 || state == 5) {
                        int menuY = GameCanvas.screenHeight / 12;
                        int menuW = frameImages[0].getWidth() << 1;
                        int menuH = (GameCanvas.screenHeight << 1) / 3;
                        int menuX = (GameCanvas.screenWidth - menuW) / 2;
                        int hdrH = frameImages[0].getHeight();
                        int sepH = frameImages[5].getHeight();
                        int itemH = frameImages[2].getHeight();
                        int colH = frameImages[3].getHeight();
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        drawPanel(graphics, frameImages[4], menuY, menuH);
                        graphics.drawImage(frameImages[5], GameCanvas.screenWidth / 2, menuY + hdrH, 17);
                        graphics.setColor(7301439);
                        graphics.drawLine(menuX + 3, menuY + hdrH + sepH, menuX + menuW - 4, menuY + hdrH + sepH);
                        graphics.setColor(16249799);
                        graphics.drawLine(menuX + 3, menuY + hdrH + sepH + 1, menuX + menuW - 4, menuY + hdrH + sepH + 1);
                        graphics.setColor(7301439);
                        graphics.drawLine(menuX + 3, menuY + hdrH + sepH + 2, menuX + menuW - 4, menuY + hdrH + sepH + 2);
                        ImageLoader.drawTransformed(graphics, frameImages[3], GameCanvas.screenWidth / 2, menuY + hdrH + sepH + 3, 3, 17);
                        graphics.setColor(10053222);
                        // Dark backing behind the six item rows.
                        graphics.fillRect(menuX + 9, menuY + hdrH + sepH + 3 + colH - 1 + 4, menuW - 18, 7 + itemH * 6);
                        if (state == 3) {
                            // Up moves the cursor, or scrolls the page once the cursor is at the
                            // top. Any move restarts the label scroll.
                            if (GameCanvas.isUpPressed()) {
                                if (itemSelected > 0) {
                                    itemSelected--;
                                } else if (itemPage > 0) {
                                    itemPage--;
                                }
                                labelScroll = 0;
                                GameCanvas.clearKey();
                            } else if (GameCanvas.isDownPressed()) {
                                // Six rows are visible. itemPage scrolls so that itemPage + 5
                                // stays within shopIcons, while menuLabels, itemPrices and the
                                // 9-row name strip are read at the same index.
                                if (itemSelected < 5) {
                                    itemSelected++;
                                } else if (itemPage < shopIcons.length - 6) {
                                    itemPage++;
                                }
                                labelScroll = 0;
                                GameCanvas.clearKey();
                            } else if (GameCanvas.isFirePressed()) {
                                setState(5);
                                labelScroll = 0;
                                buyCursor = 0;
                                GameCanvas.clearKey();
                            } else if (GameCanvas.isCancelPressed()) {
                                setState(1);
                                labelScroll = 0;
                                GameCanvas.clearKey();
                            }
                        }
                        // Six rows, each with a highlight for the selected row, an icon, a name
                        // row and a price.
                        for (int mi = 0; mi < 6; mi++) {
                            int rowY = menuY + hdrH + sepH + 3 + colH + mi * (itemH + 1) + 4;
                            if (mi == itemSelected) {
                                graphics.setColor(6371641);
                            } else {
                                graphics.setColor(8672083);
                            }
                            graphics.fillRect(menuX + 10, rowY, menuW - 20, itemH);
                            graphics.drawImage(frameImages[2], menuX + menuW - 10, rowY, 24);
                            graphics.drawImage(shopIcons[mi + itemPage], menuX + 20, rowY + 2, 0);
                            // frameImages[6] holds nine name rows stacked vertically, and row mi +
                            // itemPage is drawn.
                            ImageLoader.drawImageRegion(frameImages[6], 0, frameImages[6].getHeight() / 9 * (mi + itemPage), frameImages[6].getWidth(), frameImages[6].getHeight() / 9, 0, GameCanvas.screenWidth / 2, rowY + 2, 17, graphics);
                            // Prices are right-aligned in a space of six cells, each one
                            // fourteenth of frameImages[7]'s width.
                            ImageLoader.drawDigits(graphics, frameImages[7], itemPrices[mi + itemPage], menuX + menuW - 20 - frameImages[7].getWidth() / 14 * 6, rowY + 3);
                        }
                        ImageLoader.drawTransformed(graphics, frameImages[3], GameCanvas.screenWidth / 2, menuY + hdrH + sepH + 3 + colH + 6 * (itemH + 1) + 4 + 4, 0, 17);
                        int footerY = menuY + hdrH + sepH + 3 + colH + 6 * (itemH + 1) + 4 + 4 + colH;
                        graphics.setColor(7301439);
                        graphics.drawLine(menuX + 3, footerY, menuX + menuW - 4, footerY);
                        graphics.setColor(16249799);
                        graphics.drawLine(menuX + 3, footerY + 1, menuX + menuW - 4, footerY + 1);
                        graphics.setColor(7301439);
                        graphics.drawLine(menuX + 3, footerY + 2, menuX + menuW - 4, footerY + 2);
                        // labelScroll scrolls the selected label 4 pixels left per frame inside the
                        // clip. It wraps once the label has passed the panel width plus its own
                        // width.
                        if (labelScroll < menuW + EngineListener.font.stringWidth(menuLabels[itemSelected + itemPage])) {
                            labelScroll += 4;
                        } else {
                            labelScroll = 0;
                        }
                        graphics.setColor(16777215);
                        // The label is clipped to the panel's bottom line while it scrolls.
                        graphics.setClip(menuX + 3, menuY + menuH - EngineListener.fontHeight, menuW - 6, EngineListener.fontHeight);
                        graphics.drawString(menuLabels[itemSelected + itemPage], menuX + menuW - labelScroll, menuY + menuH - EngineListener.fontHeight, 0);
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        // Remaining money, shown at the panel's foot.
                        graphics.drawString(new StringBuffer("剩余金钱:").append(actors[0].money).toString(), menuX + 4, menuY + menuH, 0);
                        if (state == 5) {
                            int cy = GameCanvas.screenHeight / 3;
                            int ch = buyImage.getHeight() / 2;
                            int cw = buyImage.getWidth();
                            if (GameCanvas.isUpPressed()) {
                                buyCursor--;
                                GameCanvas.clearKey();
                            } else if (GameCanvas.isDownPressed()) {
                                buyCursor++;
                                GameCanvas.clearKey();
                            } else if (GameCanvas.isFirePressed()) {
                                // Even values of buyCursor select the upper option, which is
                                // buy. Odd values select the lower one, which returns to the list.
                                // buyCursor can go negative, and Java's % then gives -1 for odd
                                // values, so the same rule still holds.
                                if (buyCursor % 2 == 0) {
                                    // A purchase applies the item's effect and then takes its
                                    // price; with too little money only a message shows.
                                    if (actors[0].money >= itemPrices[itemSelected + itemPage]) {
                                        switch (itemSelected + itemPage) {
                                            case 0: {
                                                actors[0].hp += 50;
                                                if (actors[0].hp > actors[0].maxHp) {
                                                    actors[0].hp = actors[0].maxHp;
                                                }
                                                showMessage("恢复50点生命");
                                                break;
                                            }
                                            case 1: {
                                                actors[0].hp += 100;
                                                if (actors[0].hp > actors[0].maxHp) {
                                                    actors[0].hp = actors[0].maxHp;
                                                }
                                                showMessage("恢复100点生命");
                                                break;
                                            }
                                            case 2: {
                                                buffStartTime[3] = (int) timeMillis / 1000;
                                                buffElapsed[3] = 0;
                                                showMessage("攻击提高100%,持续20秒");
                                                break;
                                            }
                                            case 3: {
                                                buffStartTime[4] = (int) timeMillis / 1000;
                                                buffElapsed[4] = 0;
                                                showMessage("防御提高100%,持续20秒");
                                                break;
                                            }
                                            case 4: {
                                                actors[0].maxRage += 5;
                                                showMessage("怒气上限增加5点");
                                                break;
                                            }
                                            case 5: {
                                                // Stat items also raise attackBonus or defenseBonus,
                                                // so initHeroStats keeps them after a level-up.
                                                attackBonus += 5;
                                                actors[0].attack += 5;
                                                showMessage("攻击增加5点");
                                                break;
                                            }
                                            case 6: {
                                                defenseBonus += 5;
                                                actors[0].defense += 5;
                                                showMessage("防御增加5点");
                                                break;
                                            }
                                            case 7: {
                                                actors[0].critRate += 4;
                                                showMessage("暴击提高4点");
                                                break;
                                            }
                                            case 8: {
                                                expBoost = 2;
                                                showMessage("经验加成提高100%");
                                                break;
                                            }
                                        }
                                        // The price is deducted after the effect is applied.
                                        actors[0].money -= itemPrices[itemSelected + itemPage];
                                    } else {
                                        showMessage("金钱不足");
                                    }
                                } else {
                                    // An odd cursor goes back to the list.
                                    setState(3);
                                }
                                GameCanvas.clearKey();
                            } else if (GameCanvas.isCancelPressed()) {
                                setState(3);
                                GameCanvas.clearKey();
                            }
                            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            graphics.setColor(0);
                            // Double border around the buy box.
                            graphics.drawRect(GameCanvas.screenWidth / 2 - cw / 2 - 4, cy - ch - 6, cw + 8, buyImage.getHeight() + 12);
                            graphics.setColor(16249799);
                            graphics.drawRect(GameCanvas.screenWidth / 2 - cw / 2 - 3, cy - ch - 5, cw + 6, buyImage.getHeight() + 10);
                            graphics.setColor(0);
                            // Highlights the upper or lower half of buyImage according to the
                            // cursor's parity.
                            if (buyCursor % 2 == 0) {
                                graphics.fillRect(GameCanvas.screenWidth / 2 - cw / 2 - 2, cy - ch - 4, cw + 5, ch + 4);
                            } else {
                                graphics.fillRect(GameCanvas.screenWidth / 2 - cw / 2 - 2, cy + 1, cw + 5, ch + 4);
                            }
                            ImageLoader.drawImageRegion(buyImage, 0, 0, cw, ch, 0, GameCanvas.screenWidth / 2, cy - 2, 33, graphics);
                            ImageLoader.drawImageRegion(buyImage, 0, ch, cw, ch, 0, GameCanvas.screenWidth / 2, cy + 2, 17, graphics);
                        }
                    } else if (state == 6) {
                        // State 6 draws the stats panel, which returns to play on fire or cancel.
                        drawStatsPanel(graphics);
                    }
                    // Text panel. The first frame only builds the ScrollText and returns. Later
                    // frames draw it, scroll one line on up or down within the line count, and
                    // close it on OK.
                    if (bossActive) {
                        if (scrollPanel == null) {
                            scrollPanel = new ScrollText(GameCanvas.screenWidth / 2 - frameImages[1].getWidth() + EngineListener.margin,
                                introPanelTop + frameImages[0].getHeight() + frameImages[3].getHeight(),
                                (frameImages[1].getWidth() << 1) - (EngineListener.margin << 1), introPanelHeight,
                                16777215, 16777215, EngineListener.font, MainMenu.modeIntro, true, 0);
                            return;
                        }
                        drawPanel(graphics, frameImages[9], introPanelTop, introPanelHeight);
                        ImageLoader.drawTransformed(graphics, frameImages[3], GameCanvas.screenWidth / 2, introPanelTop + frameImages[0].getHeight(), 3, 17);
                        graphics.drawImage(frameImages[3], GameCanvas.screenWidth / 2, introPanelTop + introPanelHeight + frameImages[0].getHeight(), 33);
                        scrollPanel.draw(graphics);
                        if (GameCanvas.isDownPressed()) {
                            if (scrollPanel.scrollLine < scrollPanel.lines.length - scrollPanel.visibleLines) {
                                scrollPanel.scrollLine++;
                                return;
                            }
                        } else if (GameCanvas.isUpPressed()) {
                            if (scrollPanel.scrollLine > 0) {
                                scrollPanel.scrollLine--;
                                return;
                            }
                        } else if (GameCanvas.isOkPressed()) {
                            bossActive = false;
                            GameCanvas.clearKey();
                            scrollPanel.scrollLine = 0;
                        }
                        return;
                    }
                    // Pause menu with three choices: 0 resumes, 1 opens the text panel, and 2
                    // leaves the level for screen 2 and clears levelEntered. OK also resumes. The
                    // markers move by a third of the menu image per cursor step and bob with
                    // loopCount % 5.
                    if (dirty) {
                        drawPanel(graphics, null, GameCanvas.screenHeight / 2 - menuImages[0].getHeight() / 2 - frameImages[1].getHeight() - 6, menuImages[0].getHeight() + 12);
                        graphics.drawImage(markerImage, GameCanvas.screenWidth / 2 - menuImages[0].getWidth() / 2 - 6, GameCanvas.screenHeight / 2 - menuImages[0].getHeight() / 2 + (int) MIDlet1.loopCount % 5 + dialogCursor * menuImages[0].getHeight() / 3, 24);
                        graphics.drawImage(markerImage, GameCanvas.screenWidth / 2 + menuImages[0].getWidth() / 2 + 6, GameCanvas.screenHeight / 2 - menuImages[0].getHeight() / 2 + (int) MIDlet1.loopCount % 5 + dialogCursor * menuImages[0].getHeight() / 3, 20);
                        graphics.drawImage(menuImages[0], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
                        if (GameCanvas.isOkPressed()) {
                            dirty = false;
                            GameCanvas.clearKey();
                        } else if (GameCanvas.isFirePressed()) {
                            switch (dialogCursor) {
                                case 1: {
                                    bossActive = true;
                                    break;
                                }
                                case 0: {
                                    dirty = false;
                                    break;
                                }
                                default: {
                                    dirty = false;
                                    LevelSelect.levelEntered = false;
                                    GameCanvas.setScreen(2);
                                    break;
                                }
                            }
                            GameCanvas.clearKey();
                        } else if (GameCanvas.isUpPressed()) {
                            if (dialogCursor > 0) {
                                dialogCursor--;
                            }
                            GameCanvas.clearKey();
                        } else if (GameCanvas.isDownPressed()) {
                            if (dialogCursor < 2) {
                                dialogCursor++;
                            }
                            GameCanvas.clearKey();
                        }
                    } else if (keyLocked) {
                        drawPanel(graphics, null, GameCanvas.screenHeight / 2 - menuImages[1].getHeight() / 2 - frameImages[1].getHeight() - 6, menuImages[1].getHeight() + 12);
                        graphics.drawImage(markerImage, GameCanvas.screenWidth / 2 - menuImages[1].getWidth() / 2 - 6, GameCanvas.screenHeight / 2 - menuImages[1].getHeight() / 2 + (int) MIDlet1.loopCount % 5 + panelCursor * menuImages[1].getHeight() / 2, 24);
                        graphics.drawImage(markerImage, GameCanvas.screenWidth / 2 + menuImages[1].getWidth() / 2 + 6, GameCanvas.screenHeight / 2 - menuImages[1].getHeight() / 2 + (int) MIDlet1.loopCount % 5 + panelCursor * menuImages[1].getHeight() / 2, 20);
                        graphics.drawImage(menuImages[1], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
                        if (GameCanvas.isOkPressed()) {
                            keyLocked = false;
                            GameCanvas.clearKey();
                        } else if (GameCanvas.isFirePressed()) {
                            switch (panelCursor) {
                                case 0: {
                                    setState(6);
                                    break;
                                }
                                case 1: {
                                    setState(3);
                                    break;
                                }
                            }
                            keyLocked = false;
                            GameCanvas.clearKey();
                        } else if (GameCanvas.isUpPressed()) {
                            if (panelCursor > 0) {
                                panelCursor--;
                            }
                            GameCanvas.clearKey();
                        } else if (GameCanvas.isDownPressed()) {
                            if (panelCursor < 1) {
                                panelCursor++;
                            }
                            GameCanvas.clearKey();
                        }
                    }
                } else if (loadPhase == 1) {
                    if (titleImage != null) {
                        graphics.drawImage(titleImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 5, 17);
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                    if (paused2) {
                        drawTypewriter(graphics);
                    }
                    if (keyLocked) {
                        drawScrollingLines(graphics);
                    }
                    return;
                } else if (loadPhase == 2) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    if (showingCredits) {
                        drawCenteredLines(graphics);
                    }
                    return;
                }
                // The message bar and go sign are drawn last, over the HUD.
                drawMessage(graphics);
                if (attacking) {
                    // The go sign blinks on even seconds and stops six seconds after comboCount,
                    // so a start at second 100 ends at second 106.
                    if (timeMillis / 1000L % 2L == 0L) {
                        graphics.drawImage(goImage, GameCanvas.screenWidth, GameCanvas.screenHeight / 2, 10);
                    }
                    if (timeMillis / 1000L - comboCount >= 6L) {
                        comboCount = 0;
                        attacking = false;
                    }
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    private Image[] statsImages;
    private Image slashImage;
    private Image blackImage;
    private static int scrollOffset;

    /**
     * Draws the hero's stats panel and returns to play on fire or cancel. Bars scale hp, rage and
     * exp to the bar image width, and each current/maximum pair is drawn as digits, a slash, then
     * more digits.
     */
    private void drawStatsPanel(Graphics graphics) {
        // 整体位移
        int[] offset = {5, 5};
        // 属性文字坐标
        int[][] attributeText = {{61, 3}, {61, 34}, {61, 65}, {5, 99}, {5, 125}, {5, 142}, {5, 159}, {5, 176}};
        // 三个状态条坐标，每31个像素一个状态条
        int[][] statusBar = {{61, 27}, {61, 58}, {61, 89}};
        // 数值坐标
        int[][] statNumbers = {{61, 18}, {61, 49}, {61, 80}, {49, 105}, {49, 131}, {49, 148}, {49, 165}, {49, 182}};
        // 背景面板大小
        int[] panelSize = {141, 195};
        // panelY centres the two images plus 14 pixels vertically on the screen.
        int panelY = GameCanvas.screenHeight / 2 - (statsImages[0].getHeight() + statsImages[1].getHeight() + 14) / 2;
        int panelX = GameCanvas.screenWidth / 2 - frameImages[1].getWidth() + 12;
        drawPanel(graphics, frameImages[8], panelY - 6 - frameImages[0].getHeight(), panelSize[1] + 12);
        graphics.setColor(8672083);
        graphics.fillRect(panelX, panelY - 3, panelSize[0], panelSize[1]);
        graphics.setColor(10053222);
        graphics.drawRect(panelX, panelY - 3, panelSize[0], panelSize[1]);
        graphics.drawImage(statsImages[0], panelX + offset[0], panelY + offset[1], 0);
        // statsImages[1] holds eight equal-height label strips, one per entry in attributeText.
        int glyphHeight = statsImages[1].getHeight() / 8;
        for (int i = 0; i < 8; i++) {
            ImageLoader.drawImageRegion(statsImages[1], 0, i * glyphHeight, statsImages[1].getWidth(), glyphHeight, 0, panelX + attributeText[i][0], panelY + attributeText[i][1], 0, graphics);
        }

        // Bar lengths scale with the bar width: hp 150 of 300 on an 80-pixel bar gives 40.
        int[] statLengths = {actors[0].hp * statsImages[2].getWidth() / actors[0].maxHp, actors[0].rage * statsImages[2].getWidth() / actors[0].maxRage, actors[0].exp * statsImages[2].getWidth() / actors[0].maxExp};
        for (int i = 0; i < 3; i++) {
            graphics.setColor(3342336);
            // Dark frame, one pixel larger than the bar on each side.
            graphics.fillRect(panelX + statusBar[i][0] - 1, panelY + statusBar[i][1] - 1, statsImages[2].getWidth() + 2, statsImages[2].getHeight() / 3 + 2);
            // statsImages[2] holds three bars stacked vertically, and row i is the i-th third of
            // its height.
            ImageLoader.drawImageRegion(statsImages[2], 0, statsImages[2].getHeight() * i / 3, statLengths[i], statsImages[2].getHeight() / 3, 0, panelX + statusBar[i][0], panelY + statusBar[i][1], 0, graphics);
        }
        // 状态数值
        ImageLoader.drawNumber(graphics, hudImages[8], actors[0].hp,
                panelX + statNumbers[0][0],
                panelY + statNumbers[0][1]);
        // The slash goes right after the digits of the current value: hp 150 with 6-pixel digits
        // puts it 18 pixels to the right.
        int gx = panelX + statNumbers[0][0] + String.valueOf(actors[0].hp).length() * (hudImages[8].getWidth() / 10);
        graphics.drawImage(slashImage, gx, panelY + statNumbers[0][1], 0);
        ImageLoader.drawNumber(graphics, hudImages[8], actors[0].maxHp, gx + slashImage.getWidth(), panelY + statNumbers[0][1]);

        gx = panelX + statNumbers[1][0] + String.valueOf(actors[0].rage).length() * (hudImages[8].getWidth() / 10);
        ImageLoader.drawNumber(graphics, hudImages[8], actors[0].rage,
                panelX + statNumbers[1][0],
                panelY + statNumbers[1][1]);
        graphics.drawImage(slashImage, gx, panelY + statNumbers[1][1], 0);
        ImageLoader.drawNumber(graphics, hudImages[8], actors[0].maxRage, gx + slashImage.getWidth(), panelY + statNumbers[1][1]);

        gx = panelX + statNumbers[2][0] + String.valueOf(actors[0].exp).length() * (hudImages[8].getWidth() / 10);
        ImageLoader.drawNumber(graphics, hudImages[8], actors[0].exp,
                panelX + statNumbers[2][0],
                panelY + statNumbers[2][1]);
        graphics.drawImage(slashImage, gx, panelY + statNumbers[2][1], 0);
        ImageLoader.drawNumber(graphics, hudImages[8], actors[0].maxExp, gx + slashImage.getWidth(), panelY + statNumbers[2][1]);

        // Level, attack, defense, agility and luck fill rows 3 to 7 of statNumbers.
        int[] stats = {actors[0].level, actors[0].attack, actors[0].defense, actors[0].agility, actors[0].luck};
        for (int i = 0; i < stats.length; i++) {
            ImageLoader.drawNumber(graphics, hudImages[8], stats[i], panelX + statNumbers[i + 3][0], panelY + statNumbers[i + 3][1]);
        }

        if (GameCanvas.isFirePressed() || GameCanvas.isCancelPressed()) {
            GameCanvas.clearKey();
            setState(1);
        }
    }


    private String message;
    private int barWidth;
    private int barY;

    /**
     * Replaces any current message, restarts its slide-in, and stamps the second it appeared.
     */
    private void showMessage(String msg) {
        message = msg;
        barWidth = 0;
        startSecond = (int) timeMillis / 1000;
    }

    /**
     * Draws the message bar at the right edge at height barY, sliding it left by
     * EngineListener.slideStep each frame until it fits the text. The message is dropped once more
     * than 3 whole seconds have passed since showMessage.
     */
    private void drawMessage(Graphics graphics) {
        if (message == null) return;
        // Compute bar width
        int messageWidth = EngineListener.font.stringWidth(message) + 6;
        // Slide the bar in
        if (barWidth < messageWidth) barWidth += EngineListener.slideStep;
        // Clamp, so the last slide step does not overshoot the text width.
        if (barWidth > messageWidth) barWidth = messageWidth;
        // Background bar
        graphics.drawRGB(gaugeRGB, 0,
                messageWidth, GameCanvas.screenWidth - barWidth, barY,
                barWidth, EngineListener.fontHeight + 6, true);
        // Message
        graphics.setColor(0xffffff);
        graphics.drawString(message, GameCanvas.screenWidth + 3 - barWidth, barY + 3, 0);

        // For example, a message shown at second 10 clears at second 14.
        if ((timeMillis / 1000 - startSecond) > 3) {
            message = null;
        }
    }

    /**
     * Draws a bar image clipped to current / max of its width, then restores the full-screen clip.
     * For example, a 60-pixel bar at hp 150 of 300 clips to 30. A negative current counts as 0,
     * and a max of 0 or less is replaced by the current value, so the bar draws full.
     */
    private static void drawGauge(Graphics graphics, Image image, int currentStep, int maxSteps, int x, int y) {
        // Unit decimal
        int ud = 10;
        if (currentStep < 0) currentStep = 0;
        if (maxSteps <= 0) maxSteps = currentStep;
        // Fill bar
        graphics.setClip(x, y,
                image.getWidth() * currentStep * ud / (maxSteps * ud),
                image.getHeight());
        graphics.drawImage(image, x, y, 0);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Changes the screen state; the menus in render use it.
     */
    private void setState(int newState) {
        state = newState;
    }

    /**
     * Draws messages as a block around mid-screen, one line every fontHeight + 2 pixels, and
     * closes the credits on fire. For example, 4 lines with a 12-pixel font start 28 pixels above
     * the centre.
     */
    private static void drawCenteredLines(Graphics graphics) {
        for (int i = 0; i < messages.length; i++) {
            ImageLoader.drawText(
                    graphics, messages[i],
                    GameCanvas.screenWidth / 2,
                    GameCanvas.screenHeight / 2 - (messages.length / 2) * (EngineListener.fontHeight + 2) + i * (EngineListener.fontHeight + 2),
                    0xffffff, 0xffffff,
                    0x11
            );
        }

        if (GameCanvas.isFirePressed()) {
            showingCredits = false;
            GameCanvas.clearKey();
        }
    }

    /**
     * Scrolls messages up one pixel a frame inside the area below the CG image, covering the
     * area's ends with black.png. It ends after the last line has passed, or on fire.
     */
    private void drawScrollingLines(Graphics graphics) {
        int lineSpacing = EngineListener.fontHeight + 4;
        // Height of the clip area: four fifths of the screen minus the CG image's height.
        int h = ((GameCanvas.screenHeight << 2) / 5 - titleImage.getHeight());
        graphics.setColor(0xffffff);
        graphics.drawString("按中键跳过", GameCanvas.screenWidth / 2, EngineListener.fontHeight, 0x11);
        graphics.setClip(0, GameCanvas.screenHeight / 5 + titleImage.getHeight(), GameCanvas.screenWidth, h);

        for (int i = 0; i < messages.length; i++) {
            ImageLoader.drawText(
                    graphics, messages[i],
                    0, GameCanvas.screenHeight - EngineListener.fontHeight + i * lineSpacing - scrollOffset,
                    0xffffff, 0xffffff,
                    0
            );
        }
        // black.png is drawn at the bottom, and drawn again with transform 1 at the clip's top
        // edge.
        graphics.drawImage(blackImage, 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        ImageLoader.drawImageRegion(blackImage, 0, 0, blackImage.getWidth(), blackImage.getHeight(), 1, 0, GameCanvas.screenHeight / 5 + titleImage.getHeight(), 0, graphics);
        scrollOffset++;
        // The scroll ends once scrollOffset exceeds lineSpacing * lines + h; 5 lines at 16 pixels
        // with h 200 take about 280 frames. Setting lastKey to -99 consumes the key.
        if (scrollOffset > lineSpacing * messages.length + h || GameCanvas.isFirePressed()) {
            keyLocked = false;
            scrollOffset = 0;
            GameCanvas.lastKey = -99;
        }
    }

    /**
     * Characters revealed so far in each message line; needs one entry per line.
     */
    static int[] charsShown;
    /**
     * Last line that revealed a character; fire completes this line.
     */
    static int currentLine;
    /**
     * Index of the first line on the current two-line page.
     */
    public static int dialogPage;

    /**
     * Draws the dialog panel at the bottom with a portrait and reveals text one character per
     * frame. Fire first completes the line being typed, and turns the page after the second line
     * of a pair. Once the last line is complete, fire closes the dialog by clearing paused2.
     */
    private void drawTypewriter(Graphics graphics) {
        int left = 0;
        int panelBottom = GameCanvas.screenHeight;
        // 面板高度为两行文字加指示图标的高度
        int panelHeight = (EngineListener.fontHeight << 1) + markerImage.getHeight() + 10;
        int panelTop = GameCanvas.screenHeight - panelHeight;
        // Half-transparent background across the panel's full width.
        graphics.drawRGB(gaugeRGB, 0, GameCanvas.screenWidth, 0, panelTop, GameCanvas.screenWidth, panelHeight, true);
        graphics.setColor(0xffffff);
        // Portrait 0 stands on the left and pushes the text right of it; portraits 1 to 5 stand
        // on the right; other numbers draw no portrait.
        if (portrait == 0) {
            left = portraitImages[portrait].getWidth();
            graphics.drawImage(portraitImages[portrait], 0, panelBottom, Graphics.BOTTOM | Graphics.LEFT);
        } else if (portrait < 6) {
            graphics.drawImage(portraitImages[portrait], GameCanvas.screenWidth, panelBottom, Graphics.BOTTOM | Graphics.RIGHT);
        }
        // Draws at most two lines per page, starting at dialogPage: two when a following line
        // exists, otherwise one if the count is odd. Example: with 5 lines and dialogPage 4, only
        // line 4 is drawn.
        for (int i = dialogPage; i < (dialogPage + ((messages.length > 1) ? (dialogPage + 1 < messages.length ? 2 : messages.length % 2) : messages.length % 2)) && i <= messages.length; i++) {
            // The first line types from the start; each later line waits until the line before it
            // is complete.
            if (i == 0) {
                if (charsShown[i] < messages[i].length()) {
                    charsShown[i]++;
                    currentLine = i;
                }
            } else {
                if (charsShown[i - 1] >= messages[i - 1].length() && charsShown[i] < messages[i].length()) {
                    charsShown[i]++;
                    currentLine = i;
                }
            }
            // 只有当字符数大于0时才绘制字符
            if (charsShown[i] != 0) {
                ImageLoader.drawText(
                        graphics, messages[i].substring(0, charsShown[i]),
                        left + 5,
                        GameCanvas.screenHeight - panelHeight + 5 + EngineListener.fontHeight * (i % 2),
                        0, 0xffffff, 0
                );
            }
            // The next-page marker bobs with loopCount % 5 on the side opposite the portrait.
            graphics.drawImage(markerImage, portrait == 0 ? GameCanvas.screenWidth - 5 : 5, GameCanvas.screenHeight - 5 + (int) MIDlet1.loopCount % 5, portrait == 0 ? Graphics.BOTTOM | Graphics.RIGHT : Graphics.BOTTOM | Graphics.LEFT);
        }

        // Until the last line is complete, fire finishes the current line. When that line has an
        // odd index (the second of a pair), fire also moves the page on by two, capped at the line
        // count; for example, currentLine 1 takes dialogPage from 0 to 2.
        if (charsShown[messages.length - 1] <= messages[messages.length - 1].length() - 1) {
            if(GameCanvas.isFirePressed()) {
                charsShown[currentLine] = messages[currentLine].length();
                if (currentLine < messages.length && (currentLine + 1) % 2 == 0) {
                    if ((dialogPage += 2) > messages.length) {
                        dialogPage = messages.length;
                    }
                }
                if (charsShown[messages.length - 1] >= messages[messages.length - 1].length()) {
                    GameCanvas.lastKey = -99;
                }
                GameCanvas.lastKey = -99;
                return;
            }
        } else {
            // With all text shown, fire closes the dialog.
            if (GameCanvas.isFirePressed()) {
                paused2 = false;
            }
            GameCanvas.lastKey = -99;
        }
    }

    /**
     * Second at which the current message appeared.
     */
    private int startSecond;

    /**
     * Drop pools for kinds 1 to 4: heal 30, attack buff, defence buff and gold.
     */
    public static Sprite[] healItems;
    public static Sprite[] attackItems;
    public static Sprite[] defenseItems;
    public static Sprite[] goldItems;
    private static String[][] npcFiles;
    private static int[][] npcDefaults;
    private int heroX;
    private int heroY;
    /**
     * Tile data built by loadLevel and handed to the camera in tick step 4.
     */
    private TileLayer[] tileLayers;
    private int screenW;
    private int screenH;
    private static Image shadowImage;
    /**
     * Stats read by the constructor from record "data" 1; null when none were read.
     */
    private int[] savedStats;
    /**
     * Copy of the hero taken when a level's load starts, and restored into actors[0] in tick step
     * 2.
     */
    private Sprite savedHero;
    /**
     * 0 to 4, set from the map's image list; it names the MIDI file in tick step 6.
     */
    private int mapStyle;
    /**
     * Map NPCs as {x, y, actorTable row}, with the row already lowered by one.
     */
    private static short[][] mapNpcs;
    /**
     * Map units as {x, y, stageData row, event id}, with the row lowered by one. Rows of 0 take no
     * actor slot.
     */
    private static short[][] mapEvents;

    /**
     * {file name, cache slot} for each image named in the map file.
     */
    private String[][] levelEntries;
    private static int fallingRow;
    private int[][] arrowSpawn;

    /**
     * Passed as the last argument of the viewport Layer.
     */
    public static boolean paused;
    private int runnerRow;

    /**
     * Spawn point shared by every level.
     */
    private static int spawnX;
    private static int spawnY;

    /**
     * Each call runs one load step. Steps 2 to 6 and unknown steps return straight away. Only
     * steps 0 and 1 reach the code after the switch, which keeps a copy of the hero and then
     * releases the level. The copy must come first, because loadLevel may drop actors[0].
     */
    public final void tick() {
        // Every step sets play state and records the screen size used to build the layer.
        state = 1;
        screenW = GameCanvas.screenWidth;
        screenH = GameCanvas.screenHeight;

        switch (GameCanvas.introOffset) {
            // Step 0 clears the statics; it then falls through to keep the hero and parse the map
            // after the switch.
            case 0:
                reset();
                break;
            // Step 1 also reaches loadLevel. In loadPhase 0 the map is parsed again, and because
            // the new array's hero slot is still null, the hero copy from step 0 is kept.
            case 1:
                break;
            case 2:
                // Step 2 builds the hero, NPCs, units and fixed pools, then restores saved stats.
                if (loadPhase == 0) {
                    this.heroX = spawnX;
                    this.heroY = spawnY;
                    // carry the hero over from the previous level
                    if (this.savedHero != null) {
                        actors[0] = this.savedHero.copy();
                        this.savedHero = null;
                        // The tutorial places the hero 20 pixels further right.
                        actors[0].setPosition(gameMode == 2 ? this.heroX + 20 : this.heroX, this.heroY);
                        
                        if (actors[0].facing != 0) {
                            actors[0].facing = 0;
                            actors[0].updateFacing();
                        }
                        actors[0].stateTimer = 0;
                        // Mode 0 sets maxHp to 500 without touching hp, mode 1 gives 1000 with
                        // full hp, and modes above 2 recompute stats from the level.
                        if (gameMode == 0) {
                            actors[0].maxHp = 500;
                        }
                        if (gameMode == 1) {
                            actors[0].hp = 1000;
                            actors[0].maxHp = 1000;
                        }
                        if (gameMode > 2) {
                            initHeroStats();
                        }
                        changeState(actors[0], 0);
                    } else {
                    //First Hero
                        actors[0] = LevelLoader.loadSprite("player.dat", this.heroX, this.heroY, 0, "0", "0");
                        // The hero's team is 0, NPCs are team 1, and units are team 2 unless their
                        // trigger makes them team 1.
                        actors[0].team = 0;
                        actors[0].maxHp = npcDefaults[0][0];
                        actors[0].hp = npcDefaults[0][0];
                        actors[0].attack = npcDefaults[0][2];
                        actors[0].baseAttack = npcDefaults[0][2];
                        actors[0].attackDelay = 650;
                        actors[0].defense = npcDefaults[0][3];
                        actors[0].exp = 0;
                        actors[0].maxExp = npcDefaults[0][1];
                        actors[0].level = npcDefaults[0][4];
                        actors[0].skillRange = 50;
                        actors[0].stateTimer = 0;

                        // initHeroStats replaces the maxHp, hp, attack, defense and maxExp set
                        // above with level-based values; in mode 0 the hero then gets 500 hp.
                        initHeroStats();

                        if (gameMode == 0) {
                            actors[0].maxHp = 500;
                            actors[0].hp = 500;
                        }
                    }
                }
                if (loadPhase == 0) {// spawn the map's NPCs
                    // actorTable column 3 caches the actors index of the first NPC loaded for a
                    // type, and "-1" means none yet. Only that first one is read from file. Later
                    // ones copy it and shift by columns 4 and 5 of the row named by attributes[0].
                    // Example: with playerCount 1, entry 2 goes in actors[3].
                    for (int index = 0; index < mapNpcs.length; index++) {
                        // For example, the first NPC of actorTable row 0 is read from file, and
                        // every later NPC of row 0 copies it.
                        if (actorTable[mapNpcs[index][2]][3].equals("-1")) {
                            actorTable[mapNpcs[index][2]][3] = String.valueOf(playerCount + index);
                            actors[playerCount + index] = LevelLoader.loadSprite(actorTable[mapNpcs[index][2]][0], mapNpcs[index][0], mapNpcs[index][1],
                                    mapNpcs[index][2], actorTable[mapNpcs[index][2]][2], "-1");
                            // NPCs read from file are put on team 1.
                            actors[playerCount + index].team = 1;
                        } else {
                            actors[playerCount + index] = actors[Integer.parseInt(actorTable[mapNpcs[index][2]][3])].copy();

                            if (actors[playerCount + index].attributes[0] >= 0) {
                                actors[playerCount + index].setPosition(mapNpcs[index][0] + Integer.parseInt(actorTable[actors[playerCount + index].attributes[0]][4]),
                                        mapNpcs[index][1] + Integer.parseInt(actorTable[actors[playerCount + index].attributes[0]][5]));
                            }
                        }
                    }
                }

                // spawn the map's units
                if (loadPhase == 0) {
                    int extra = 0;
                    for (int index = 0; index < mapEvents.length; index++) {
                        // Unit rows of 0 after the shift are skipped, matching the slots counted
                        // into linkCount.
                        if (mapEvents[index][2] != 0) {
                            // stageData column 5 is the same kind of cache as actorTable column 3.
                            // Here the loader gets type minus 1, while the copy offsets read row
                            // attributes[0] + 1 (columns 6 and 7), so table rows are one higher than
                            // the loader index.
                            if (stageData[mapEvents[index][2]][5].equals("-1")) {
                                stageData[mapEvents[index][2]][5] = String.valueOf(playerCount + extraCount + extra);
                                actors[playerCount + extraCount + extra] = LevelLoader.loadSprite(stageData[mapEvents[index][2]][0], mapEvents[index][0], mapEvents[index][1],
                                        mapEvents[index][2] - 1, stageData[mapEvents[index][2]][2], stageData[mapEvents[index][2]][3]);
                                // A unit read from file is turned to face 2.
                                if (actors[playerCount + extraCount + extra].facing == 0) {
                                    actors[playerCount + extraCount + extra].facing = 2;
                                    actors[playerCount + extraCount + extra].updateFacing();
                                }
                            } else {
                                actors[playerCount + extraCount + extra] = actors[Integer.parseInt(stageData[mapEvents[index][2]][5])].copy();
                                actors[playerCount + extraCount + extra].setPosition(mapEvents[index][0] + Integer.parseInt(stageData[actors[playerCount + extraCount + extra].attributes[0] + 1][6]),
                                        mapEvents[index][1] + Integer.parseInt(stageData[actors[playerCount + extraCount + extra].attributes[0] + 1][7]));
                            }
                            // Script to play when this unit triggers; updateAll and the attack
                            // code read eventId.
                            actors[playerCount + extraCount + extra].eventId = mapEvents[index][3];
                            actors[playerCount + extraCount + extra].team = 2;
                            // Base stats come from npcDefaults at the unit's stageData row;
                            // initUnitStats then rescales non-boss types by level.
                            actors[playerCount + extraCount + extra].hp = npcDefaults[mapEvents[index][2]][0];
                            actors[playerCount + extraCount + extra].maxHp = npcDefaults[mapEvents[index][2]][0];
                            actors[playerCount + extraCount + extra].attack = npcDefaults[mapEvents[index][2]][2];
                            actors[playerCount + extraCount + extra].defense = npcDefaults[mapEvents[index][2]][3];
                            actors[playerCount + extraCount + extra].level = npcDefaults[mapEvents[index][2]][4];
                            initUnitStats(playerCount + extraCount + extra);

                            // Trigger-column values 1, 2, 5 or 7 make the unit team 1. In the
                            // table, only the trap row has one of these values.
                            if (stageData[mapEvents[index][2]][2].equals("2") || stageData[mapEvents[index][2]][2].equals("5") || stageData[mapEvents[index][2]][2].equals("7") || stageData[mapEvents[index][2]][2].equals("1")) {
                                actors[playerCount + extraCount + extra].team = 1;
                            }
                            // Team 2 units start inactive; updateAll wakes them once they appear
                            // on screen.
                            if (actors[playerCount + extraCount + extra].team == 2) {
                                actors[playerCount + extraCount + extra].active = false;
                            }
                            if (actors[playerCount + extraCount + extra].attributes[1] == 0) {
                                // EngineListener.initialStates and EngineListener.altStates are indexed by type
                                // minus 1, the same as the loader index.
                                initActor(actors[playerCount + extraCount + extra], EngineListener.initialStates[mapEvents[index][2] - 1]);
                                actors[playerCount + extraCount + extra].active = false;
                                actors[playerCount + extraCount + extra].frame = 0;
                            }
                            // Types 18 and 19 stay inactive.
                            if (actors[playerCount + extraCount + extra].attributes[0] == 19 || actors[playerCount + extraCount + extra].attributes[0] == 18 || actors[playerCount + extraCount + extra].attributes[0] == 19) {
                                actors[playerCount + extraCount + extra].active = false;
                            }
                            // In mode 1, a type 8 unit starts active in its alternate state.
                            if (gameMode == 1 && actors[playerCount + extraCount + extra].attributes[0] == 8) {
                                initActor(actors[playerCount + extraCount + extra], EngineListener.altStates[mapEvents[index][2] - 1]);
                                actors[playerCount + extraCount + extra].active = true;
                            }

                            // Type 5 units are active from the start. An attack that reaches one
                            // ends it and plays its script.
                            if (actors[playerCount + extraCount + extra].attributes[0] == 5) {
                                actors[playerCount + extraCount + extra].active = true;
                            }
                            if (actors[playerCount + extraCount + extra].attributes[0] == 3) {
                                initActor(actors[playerCount + extraCount + extra], EngineListener.altStates[mapEvents[index][2] - 1]);
                            }
                            // Type 4 attack is 250 in mode 0 and 85 in other modes, and the
                            // tutorial zeroes every unit's attack.
                            if (gameMode == 0) {
                                if (actors[playerCount + extraCount + extra].attributes[0] == 4) {
                                    actors[playerCount + extraCount + extra].attack = 250;
                                }
                            } else if (actors[playerCount + extraCount + extra].attributes[0] == 4) {
                                actors[playerCount + extraCount + extra].attack = 85;
                            }
                            if (gameMode == 2) {
                                actors[playerCount + extraCount + extra].attack = 0;
                            }
                            // attributes[3] stores the unit's own slot in actors.
                            actors[playerCount + extraCount + extra].attributes[3] = playerCount + extraCount + extra;
                            extra++;
                        }
                    }
                    // The falling sprite is built only if the stageData row 4 type was loaded. It
                    // then uses row fallingRow.
                    if (!stageData[4][5].equals("-1")) {
                        this.fallingSprites = new Sprite[1];
                        this.fallingSprites[0] = LevelLoader.loadSprite(stageData[fallingRow][0], 0, 0, fallingRow, stageData[fallingRow][2], stageData[fallingRow][3]);
                        this.fallingSprites[0].team = 1;
                        initActor(this.fallingSprites[0], EngineListener.bonusStates[0]);
                    }
                    // The runner likewise depends on row 8 being loaded, and uses the row at
                    // runnerRow.
                    if (!stageData[8][5].equals("-1")) {
                        this.runnerSprites = new Sprite[1];
                        this.runnerSprites[0] = LevelLoader.loadSprite(stageData[this.runnerRow][0], 0, 0, this.runnerRow, stageData[this.runnerRow][2], stageData[this.runnerRow][3]);
                    }
                }

                // Any skill still running is turned off.
                blockSkillActive = false;
                arrowSkillActive = false;
                if (loadPhase == 0) {
                    // Fixed pools are sized here. The rows of npcFiles choose each template: 0
                    // wave, 1 arrows, 2 cannon, 3 blade, 4 riders, 5 blocks, 7 carts, 8 effects,
                    // 9 to 15 the single-item pools. Row 6 is not used.
                    waveSprites = new Sprite[1];

                    arrowSprites = new Sprite[3];
                    cannonShots = new Sprite[1];
                    bladeSprites = new Sprite[1];
                    riderSprites = new Sprite[1];
                    blocks = new Sprite[5];
                    cartSprites = new Sprite[2];
                    effects = new Sprite[5];

                    bigHealItems = new Sprite[1];
                    healItems = new Sprite[1];
                    attackItems = new Sprite[1];
                    defenseItems = new Sprite[1];
                    goldItems = new Sprite[1];
                    stoneSprites = new Sprite[1];
                    chestSprites = new Sprite[1];

                    // The wave's box 1 is 58 x 46, centred on x and rising from its feet.
                    waveSprites[0] = LevelLoader.loadSprite(GameCanvas2.npcFiles[0][0], 0, 0, 0, "2", stageData[this.runnerRow][3]);
                    waveSprites[0].addBox(1, -29, -46, 58, 46);
                    GameCanvas2.cannonShots[0] = LevelLoader.loadSprite(GameCanvas2.npcFiles[2][0], 0, 0, 0, "2", "0");
                    GameCanvas2.bladeSprites[0] = LevelLoader.loadSprite(GameCanvas2.npcFiles[3][0], 0, 0, 0, "2", "0");
                    // The blade's box 1 is 66 x 18, centred on its position.
                    GameCanvas2.bladeSprites[0].addBox(1, -33, -9, 66, 18);
                    GameCanvas2.bladeSprites[0].active = false;
                    GameCanvas2.riderSprites[0] = LevelLoader.loadSprite(GameCanvas2.npcFiles[4][0], 0, 0, 0, "2", "0");
                    // The rider waits off screen, below and to the left, until the * skill.
                    GameCanvas2.riderSprites[0].posX = -110;
                    GameCanvas2.riderSprites[0].posY = GameCanvas.screenHeight + 50;
                    // This loop runs once; the sprites it loads are the templates copied below.
                    for (int index = 0; index < 1; index++) {
                        GameCanvas2.blocks[0] = LevelLoader.loadSprite(GameCanvas2.npcFiles[5][0], 0, 0, 0, "2", "0");
                        GameCanvas2.blocks[0].posX = -200;
                        GameCanvas2.blocks[0].posY = GameCanvas.screenHeight;
                        GameCanvas2.effects[0] = LevelLoader.loadSprite(GameCanvas2.npcFiles[8][0], 0, 0, 0, "2", "0");
                        GameCanvas2.effects[0].active = false;
                        GameCanvas2.effects[0].addBox(1, -14, -12, 28, 24);
                        GameCanvas2.arrowSprites[0] = LevelLoader.loadSprite(GameCanvas2.npcFiles[1][0], 0, 0, 0, "2", "0");
                        // Arrow 0 starts at arrowSpawn row 0; resetPositions later places all
                        // three arrows.
                        GameCanvas2.arrowSprites[0].posX = this.arrowSpawn[0][0];
                        GameCanvas2.arrowSprites[0].posY = this.arrowSpawn[0][1];
                        GameCanvas2.arrowSprites[0].groundY = this.arrowSpawn[0][2];
                        GameCanvas2.arrowSprites[0].dy = 10;

                        GameCanvas2.bigHealItems[0] = LevelLoader.loadSprite(GameCanvas2.npcFiles[9][0], 0, 0, 0, "2", "0");
                        GameCanvas2.bigHealItems[0].active = false;
                        // Drop pools start inactive with a 24 x 24 box; killUnit activates them.
                        GameCanvas2.bigHealItems[0].addBox(1, -12, -12, 24, 24);

                        GameCanvas2.healItems[0] = LevelLoader.loadSprite(GameCanvas2.npcFiles[10][0], 0, 0, 0, "2", "0");
                        GameCanvas2.healItems[0].active = false;
                        GameCanvas2.healItems[0].addBox(1, -12, -12, 24, 24);

                        GameCanvas2.attackItems[0] = LevelLoader.loadSprite(GameCanvas2.npcFiles[11][0], 0, 0, 0, "2", "0");
                        GameCanvas2.attackItems[0].active = false;
                        GameCanvas2.attackItems[0].addBox(1, -12, -12, 24, 24);

                        GameCanvas2.defenseItems[0] = LevelLoader.loadSprite(GameCanvas2.npcFiles[12][0], 0, 0, 0, "2", "0");
                        GameCanvas2.defenseItems[0].active = false;
                        GameCanvas2.defenseItems[0].addBox(1, -12, -12, 24, 24);

                        GameCanvas2.goldItems[0] = LevelLoader.loadSprite(GameCanvas2.npcFiles[13][0], 0, 0, 0, "2", "0");
                        GameCanvas2.goldItems[0].active = false;
                        GameCanvas2.goldItems[0].addBox(1, -12, -12, 24, 24);

                        GameCanvas2.stoneSprites[0] = LevelLoader.loadSprite(GameCanvas2.npcFiles[14][0], 0, 0, 0, "2", "0");
                        GameCanvas2.stoneSprites[0].active = false;
                        GameCanvas2.stoneSprites[0].addBox(1, -10, 0, 20, 24);

                        GameCanvas2.chestSprites[0] = LevelLoader.loadSprite(GameCanvas2.npcFiles[15][0], 0, 0, 0, "2", "0");
                        GameCanvas2.chestSprites[0].active = false;
                        GameCanvas2.chestSprites[0].addBox(1, -27, 16, 54, 32);
                    }
                    // Indexes 1 to 4 of blocks and effects, and 1 to 2 of arrows, are copies of
                    // index 0.
                    for (int index = 1; index < 5; index++) {
                        GameCanvas2.blocks[index] = GameCanvas2.blocks[0].copy();
                        GameCanvas2.effects[index] = GameCanvas2.effects[0].copy();

                        if (index < 3) {
                            GameCanvas2.arrowSprites[index] = GameCanvas2.arrowSprites[0].copy();
                        }
                    }
                    // The two carts are each loaded from file rather than copied.
                    for (int index = 0; index < 2; index++) {
                        GameCanvas2.cartSprites[index] = LevelLoader.loadSprite(GameCanvas2.npcFiles[7][0], 0, 0, 0, "2", "0");
                        GameCanvas2.cartSprites[index].active = false;
                        GameCanvas2.cartSprites[index].addBox(1, 0, -50, 30, 50);
                    }
                    // Puts the cutscene sprites in their starting places.
                    resetPositions();
                }
                // restore the saved hero stats
                if (RecordStorage.hasRecord("data", 1) && MainMenu.continueChosen && !LevelSelect.levelEntered) {
                    MainMenu.continueChosen = false;
                    if (gameMode < 2) {
                        actors[0].level = 1;
                        initHeroStats();
                    } else {
                        actors[0].level = this.savedStats[0];
                        actors[0].maxHp = this.savedStats[1];
                        actors[0].hp = this.savedStats[2];
                        actors[0].exp = this.savedStats[3];
                        actors[0].maxExp = this.savedStats[4];
                        actors[0].money = this.savedStats[5];
                        actors[0].diamonds = this.savedStats[6];
                        actors[0].attack = this.savedStats[7];
                        actors[0].defense = this.savedStats[8];
                        actors[0].critRate = this.savedStats[9];
                        actors[0].skillPoints = this.savedStats[10];
                        System.out.println("sdsajfhiuj");
                    }
                }
                return;
            case 3:
                //load image
                if (loadPhase == 0) {
                    // Each listed image loads into its slot unless the slot is already filled; the
                    // cache is kept across levels until dispose.
                    for (int index = 0; index < this.levelEntries.length; index++) {
                        String resName = this.levelEntries[index][0];
                        int slot = Integer.parseInt(this.levelEntries[index][1]);
                        if (imageCache[slot] == null) {
                            imageCache[slot] = ImageLoader.loadImage(new StringBuffer("/res/").append(resName).toString());
                        }
                    }

                    // Slots 77 to 79 and 11 are fixed and filled only when empty.
                    if (imageCache[77] == null) {
                        imageCache[77] = ImageLoader.loadImage("/res/shengji.png");
                    }

                    if (imageCache[78] == null) {
                        imageCache[78] = ImageLoader.loadImage("/res/shengjitx.png");
                    }

                    if (imageCache[79] == null) {
                        imageCache[79] = ImageLoader.loadImage("/res/jian2.png");
                    }
                    if (imageCache[11] == null) {
                        imageCache[11] = ImageLoader.loadImage("/res/enemy6.png");
                    }
                }
                return;
            case 4:
                // Step 4 saves progress, except in level select and mode 100, in the order the
                // constructor reads it back.
                if (loadPhase == 0 && !LevelSelect.levelEntered && gameMode != 100) {
                    int[] saveValues = {actors[0].level, actors[0].maxHp, actors[0].hp, actors[0].exp, actors[0].maxExp, actors[0].money, actors[0].diamonds,
                        actors[0].attack, actors[0].defense, actors[0].critRate, actors[0].skillPoints, gameMode};
                    // Written to record "data" 1, the same record the constructor loads.
                    RecordStorage.saveInts(saveValues, "data", 1);
                }

                // build the map layer and the renderer
                if (loadPhase == 0) {
                    this.anchors = new Layer[1];
                    TileLayer.tileWidth = 16;
                    TileLayer.tileHeight = 16;
                    // A map narrower than the screen is centred. For example, a 240-pixel screen
                    // with 10 columns of 16 pixels gives x 40 and width 160; a map wider than the
                    // screen starts at 0 and is clipped to the screen width.
                    this.anchors[0] = new Layer(this.screenW < TileLayer.cols * TileLayer.tileWidth ? 0 : 0 + (this.screenW - TileLayer.cols * TileLayer.tileWidth >> 1),
                            this.screenH < TileLayer.rows * TileLayer.tileHeight ? 0 : 0 + (this.screenH - TileLayer.rows * TileLayer.tileHeight >> 1),
                            this.screenW < TileLayer.cols * TileLayer.tileWidth ? this.screenW : TileLayer.cols * TileLayer.tileWidth,
                            this.screenH < TileLayer.rows * TileLayer.tileHeight ? this.screenH : TileLayer.rows * TileLayer.tileHeight, 16, 16, 0, paused);
                    renderer = new Camera();
                    renderer.setLayers(this.anchors);
                    renderer.setTileData(this.tileLayers);
                    renderer.setSprites(actors);
                    renderer.init();
                    // The camera starts inactive.
                    renderer.active = false;

                    System.gc();
                }
                // Loads the images for the HUD and menus.
                loadImages();
                return;
            case 5:
                // Step 5 loads the map's event script, for example /res/event/event_map1.bin, and
                // runs event 999; level select skips this.
                if (!LevelSelect.levelEntered) {
                    new Transition();
                    Transition.loadScript(new StringBuffer("/res/event/event_").append(currentMap).append(".bin").toString());
                    Transition.runEvent(999);
                }
                return;
            case 6:
                //load bg audio
                if (loadPhase == 0) {
                    // The MIDI file is named by mapStyle, for example 3 gives /res/3.mid.
                    MusicPlayer.loadMidi(openResource(getClass(), new StringBuffer("/res/").append(this.mapStyle).append(".mid").toString()), 0);
                    // Player 1 holds the sound that startMusic starts.
                    MusicPlayer.loadWav(openResource(getClass(), "/res/1.wav"), 1);
                    if (MusicPlayer.enabled) {
                        try {
                            // A loop count of -1 repeats the music without end.
                            MusicPlayer.players[0].setLoopCount(-1);
                            MusicPlayer.players[0].start();
                        } catch (Exception e) {
                        }
                    }
                }
                return;
            default:
                return;
        }
        // keep a copy of the hero for the next level
        if (actors != null && actors[0] != null) {
            this.savedHero = actors[0].copy();
        }
        loadLevel();
    }

    //load
    private void loadImages() {
        // Loads HUD, menu, effect and portrait images. Most are loaded only while still null, so
        // later levels reuse them.
        for (int index = 0; index < cloudSprites.length; index++) {
            if (this.cloudSprites[index] == null) {
                this.cloudSprites[index] = ImageLoader.loadImage(new StringBuffer("/res/wu").append(index).append(".png").toString());
            }
        }
        if (this.buyImage == null) {
            this.buyImage = ImageLoader.loadImage("/res/buy.png");
        }
        if (this.markerImage == null) {
            this.markerImage = ImageLoader.loadImage("/res/sanjiao.png");
        }
        if (this.numberImage == null) {
            // bigNumberImage is loaded together with numberImage and relies on its null check.
            this.numberImage = ImageLoader.loadImage("/res/number.png");
            this.bigNumberImage = ImageLoader.loadImage("/res/number_big.png");
        }
        if (this.comboLabelImage == null) {
            this.comboLabelImage = ImageLoader.loadImage("/res/zhan.png");
        }
        if (this.goImage == null) {
            this.goImage = ImageLoader.loadImage("/res/gogo.png");
        }
        if (this.slashImage == null) {
            this.slashImage = ImageLoader.loadImage("/res/gang.png");
        }
        if (this.critNumberImage == null) {
            this.critNumberImage = ImageLoader.loadImage("/res/texiao/zi.png");
        }

        // statsImages and effectImages are made new on each call, so their images load again
        // every time.
        this.statsImages = new Image[3];
        for (int index = 0; index < this.statsImages.length; index++) {
            if (this.statsImages[index] == null) {
                this.statsImages[index] = ImageLoader.loadImage(new StringBuffer("/res/ui/ui_player").append(index).append(".png").toString());
            }
        }
        this.effectImages = new Image[4];
        for (int index = 0; index < this.effectImages.length; index++) {
            this.effectImages[index] = ImageLoader.loadImage(new StringBuffer("/res/texiao/").append(index).append(".png").toString());
        }
        for (int index = 0; index < this.frameImages.length; index++) {
            if (this.frameImages[index] == null) {
                this.frameImages[index] = ImageLoader.loadImage(new StringBuffer("/res/ui/").append(index).append(".png").toString());
            }
        }
        for (int index = 0; index < this.hudImages.length; index++) {
            if (this.hudImages[index] == null) {
                this.hudImages[index] = ImageLoader.loadImage(new StringBuffer("/res/ui_spr/ui_spr_").append(index).append(".png").toString());
            }
        }
        // Sized for the largest RGB fill, the shop panel, which is twice frameImages[0] wide and
        // two thirds of the screen tall. For example, a 60-pixel frame on a 320-pixel screen gives
        // 4 * 60 * 320 / 3 = 25600 pixels.
        this.gaugeRGB = new int[((this.frameImages[0].getWidth() << 1) * GameCanvas.screenHeight << 1) / 3];
        for (int index = 0; index < this.gaugeRGB.length; index++) {
            // Integer.MIN_VALUE is 0x80000000, black at half alpha.
            this.gaugeRGB[index] = Integer.MIN_VALUE;
        }
        for (int index = 0; index < this.menuImages.length; index++) {
            // Menu and shop images load on every call, replacing the earlier ones.
            this.menuImages[index] = ImageLoader.loadImage(new StringBuffer("/res/menu/menu_").append(index).append(".png").toString());
        }
        if (shadowImage == null) {
            shadowImage = ImageLoader.loadImage("/res/yingzi.png");
        }
        for (int index = 0; index < this.portraitImages.length; index++) {
            if (this.portraitImages[index] == null) {
                this.portraitImages[index] = ImageLoader.loadImage(new StringBuffer("/res/tou").append(index).append(".png").toString());
            }
        }
        for (int index = 0; index < this.shopIcons.length; index++) {
            this.shopIcons[index] = ImageLoader.loadImage(new StringBuffer("/res/ui/shop_").append(index).append(".png").toString());
        }
        if (this.teachImage == null) {
            this.teachImage = ImageLoader.loadImage("/res/teach.png");
        }
        if (this.gameOverImage == null) {
            this.gameOverImage = ImageLoader.loadImage("/res/gameover.png");
        }
        for (int index = 0; index < this.controlIcons.length; index++) {
            if (this.controlIcons[index] == null) {
                this.controlIcons[index] = ImageLoader.loadImage(new StringBuffer("/res/jiao").append(index).append(".png").toString());
            }
        }
        if (this.killImage == null) {
            this.killImage = ImageLoader.loadImage("/res/jisha.png");
        }
    }

    /**
     * Returns a new array of the given size with every slot null.
     */
    private static Image[] newImageArray(int size) {
        Image[] images = new Image[size];
        for (int index = 0; index < images.length; index++) {
            images[index] = null;
        }
        return images;
    }

    /**
     * Count of map units that take an actor slot, counted in loadLevel.
     */
    private static int linkCount = 0;
    /**
     * Block clips of the map, built in loadLevel and passed to the tile layer.
     */
    private Globals mapData;

    /**
     * Height of the background image.
     */
    public static int bgHeight;

    /**
     * Trigger rows as read from the file; mapTiles is the copy that update uses.
     */
    private static byte[][] tileTriggers;

    /**
     * Releases the level. It resets the statics, swaps every image array for an empty one of the
     * same size so the images can be collected, and empties and drops actors.
     */
    public final void dispose() {
        reset();
        this.frameImages = newImageArray(this.frameImages.length);
        this.hudImages = newImageArray(this.hudImages.length);
        this.shopIcons = newImageArray(this.shopIcons.length);
        this.effectImages = newImageArray(this.effectImages.length);
        this.portraitImages = newImageArray(this.portraitImages.length);
        this.menuImages = newImageArray(this.menuImages.length);
        this.critNumberImage = null;
        imageCache = newImageArray(imageCache.length);
        this.markerImage = null;
        this.statsImages = newImageArray(this.statsImages.length);
        slashImage = null;
        blackImage = null;
        goImage = null;
        this.cloudSprites = newImageArray(this.cloudSprites.length);
     
        // Slots are nulled before the array itself is dropped.
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }
        actors = null;
        gameOverImage = null;
        buyImage = null;
        numberImage = null;
        bigNumberImage = null;
        comboLabelImage = null;
        teachImage = null;
        killImage = null;
    }
  
    /**
     * Draws a framed panel centred horizontally and twice frameImages[0] wide. It has a top border
     * of two halves, an optional icon, a body bodyHeight pixels tall, a bottom border, and three
     * 1-pixel edge lines on each side.
     */
    private void drawPanel(Graphics graphics, Image icon, int top, int bodyHeight) {
        int width = this.frameImages[0].getWidth() << 1;
        int left = (GameCanvas.screenWidth - width) / 2;
        int frameHeight;
        // With an icon, the top border is frameImages[0], drawn once anchored top-right at the
        // centre (24) and once top-left (20), and the icon sits 4 pixels below the top. Without an
        // icon, frameImages[1] is used the same way.
        if (icon != null) {
            frameHeight = this.frameImages[0].getHeight();
            // 绘制上边框
            ImageLoader.drawTransformed(graphics, this.frameImages[0], GameCanvas.screenWidth / 2, top, 0, 24);
            ImageLoader.drawTransformed(graphics, this.frameImages[0], GameCanvas.screenWidth / 2, top, 2, 20);
            // 绘制内容图标
            graphics.drawImage(icon, GameCanvas.screenWidth / 2, top + 4, 17);
        } else {
            // 无图标时绘制另一种上边框
            ImageLoader.drawTransformed(graphics, this.frameImages[1], GameCanvas.screenWidth / 2, top, 1, 24);
            ImageLoader.drawTransformed(graphics, this.frameImages[1], GameCanvas.screenWidth / 2, top, 3, 20);
            frameHeight = this.frameImages[1].getHeight();
        }

        // 绘制内部背景
        if (GameCanvas.screenWidth >= 240) {
            // 大屏使用带透明度的 RGB 数据
            graphics.drawRGB(this.gaugeRGB, 0, width, left, top + frameHeight, width, bodyHeight, true);
        } else {
            // 小屏直接填充黑色
            graphics.setColor(0);
            graphics.fillRect(left, top + frameHeight, width, bodyHeight);
        }

        // 绘制底部边框
        ImageLoader.drawTransformed(graphics, this.frameImages[1], GameCanvas.screenWidth / 2, top + bodyHeight + frameHeight, 0, 24);
        ImageLoader.drawTransformed(graphics, this.frameImages[1], GameCanvas.screenWidth / 2, top + bodyHeight + frameHeight, 2, 20);

        // 左右两侧的边线
        graphics.setColor(3617559);
        // Edges on each side, drawn from the outside in as dark, light and mid lines.
        graphics.drawLine(left, top + frameHeight, left, top + frameHeight + bodyHeight);
        graphics.setColor(16249799);
        graphics.drawLine(left + 1, top + frameHeight, left + 1, top + frameHeight + bodyHeight);
        graphics.setColor(7301439);
        graphics.drawLine(left + 2, top + frameHeight, left + 2, top + frameHeight + bodyHeight);
        graphics.setColor(3617559);
        graphics.drawLine(left + width - 1, top + frameHeight, left + width - 1, top + frameHeight + bodyHeight);
        graphics.setColor(16249799);
        graphics.drawLine(left + width - 2, top + frameHeight, left + width - 2, top + frameHeight + bodyHeight);
        graphics.setColor(7301439);
        graphics.drawLine(left + width - 3, top + frameHeight, left + width - 3, top + frameHeight + bodyHeight);
    }
 
    /**
     * Reads the map file in loadPhase 0 or the CG image in loadPhase 1. The map file holds, in
     * order: an entry-count byte with that many {id, name} UTF pairs, then a short count of 7-byte
     * blocks. Next come a short count of layers, each a short length followed by bytes, then NPC
     * rows of three shorts, unit rows of four shorts, and trigger rows of three bytes. The NPC and
     * linked-unit counts size the new actors array.
     */
    private void loadLevel() {
        if (loadPhase == 0) {
            // For example, currentMap map2 reads /res/map2.bin.
            String path = "/res/" + currentMap + ".bin";
            int bgType = 0;
            try {
                // A single pass. extraCount and linkCount restart at 0 so the actor count matches
                // this file alone.
                for (int pass = 0; pass < 1; ++pass) {
                    extraCount = 0;
                    linkCount = 0;
                    DataInputStream stream = new DataInputStream(openResource(getClass(), path));
                    byte entryCount = stream.readByte();
                    cloudsEnabled = false;
                    levelEntries = new String[entryCount][2];
                    for (int entry = 0; entry < entryCount; ++entry) {
                        int fileId = Integer.parseInt(stream.readUTF());
                        String fileName = stream.readUTF();
                        // Certain image names set the background type, the cloud drift and the
                        // music style.
                        if (fileName.equals("dituqietu.png")) {
                            cloudsEnabled = true;
                            bgType = 1;
                            mapStyle = 0;
                        } else if (fileName.equals("map2.png")) {
                            mapStyle = 1;
                        } else if (fileName.equals("map4.png")) {
                            mapStyle = 2;
                        } else if (fileName.equals("map3.png")) {
                            mapStyle = 3;
                        } else if (fileName.equals("cheng3.png")) {
                            bgType = 2;
                            mapStyle = 4;
                        }

                        levelEntries[entry][0] = fileName;
                        levelEntries[entry][1] = String.valueOf(fileId);
                    }

                    short blockCount = stream.readShort();
                    // The background loads only when missing; reset clears it between levels.
                    if (backgroundImage == null && bgType == 1) {
                        backgroundImage = ImageLoader.createImage("/res/bg0.png");
                        bgHeight = backgroundImage.getHeight();
                    } else if (backgroundImage == null && bgType == 2) {
                        backgroundImage = ImageLoader.createImage("/res/bg1.png");
                        bgHeight = backgroundImage.getHeight();
                    }

                    mapData = new Globals(blockCount);
                    // Seven bytes per block, so 10 blocks read 70 bytes.
                    blockData = new byte[blockCount * 7];

                    for (int index = 0; index < blockData.length; ++index) {
                        blockData[index] = stream.readByte();
                    }

                    // 每个块占 7 字节：类型、X（2 字节）、Y（2 字节）等
                    int blockTotal = blockData.length / 7;

                    for (int block = 0; block < blockTotal; ++block) {
                        // Bytes 1-2 and 3-4 of a block give its x and y, and byte 0 is its type,
                        // stored with a 16 x 16 clip.
                        int blockX = ImageLoader.combine(blockData[block * 7 + 1], blockData[block * 7 + 2]);
                        int blockY = ImageLoader.combine(blockData[block * 7 + 3], blockData[block * 7 + 4]);
                        mapData.addClip(blockX, blockY, 16, 16, blockData[block * 7]);
                    }

                    short layerCount = stream.readShort();
                    byte[][] layerData = new byte[layerCount][];

                    int i;
                    for (i = 0; i < layerData.length; ++i) {
                        // Each layer starts with its byte length as a short.
                        layerData[i] = new byte[stream.readShort()];

                        for (int j = 0; j < layerData[i].length; ++j) {
                            layerData[i][j] = stream.readByte();
                        }
                    }

                    short npcCount = stream.readShort();
                    mapNpcs = new short[npcCount][3];

                    for (i = 0; i < mapNpcs.length; ++i) {
                        mapNpcs[i][0] = stream.readShort();
                        mapNpcs[i][1] = stream.readShort();
                        mapNpcs[i][2] = stream.readShort();
                        short[] row = mapNpcs[i];
                        // The third value is stored one lower than in the file, so a stored 1
                        // becomes 0. Every NPC row adds one to extraCount, which later sizes
                        // actors.
                        row[2] = (short) (row[2] - 1);
                        ++extraCount;
                    }

                    short eventCount = stream.readShort();
                    mapEvents = new short[eventCount][4];

                    for (i = 0; i < mapEvents.length; ++i) {
                        mapEvents[i][0] = stream.readShort();
                        mapEvents[i][1] = stream.readShort();
                        mapEvents[i][2] = stream.readShort();
                        mapEvents[i][3] = stream.readShort();
                        short[] row = mapEvents[i];
                        // Same one-lower shift as the NPC rows. Only events whose shifted
                        // value is non-zero count toward linkCount, so an event stored as 1 in the
                        // file takes no actor slot.
                        row[2] = (short) (row[2] - 1);
                        if (mapEvents[i][2] != 0) {
                            ++linkCount;
                        }
                    }

                    // The actor array must hold the players plus one slot per NPC row plus
                    // one per linked event. That is why extraCount and linkCount are zeroed at the
                    // start of the pass and counted before this line. Example: 1 player, 4
                    // NPC rows and 2 linked events give 7 slots.
                    actors = new Sprite[playerCount + extraCount + linkCount];
                    // Trigger tiles follow, as {tile x, tile y, event id} bytes.
                    short triggerCount = stream.readShort();
                    tileTriggers = new byte[triggerCount][3];
                    int tileCount = 0;

                    for (int row = 0; row < tileTriggers.length; ++row) {
                        tileTriggers[row][0] = stream.readByte();
                        tileTriggers[row][1] = stream.readByte();
                        tileTriggers[row][2] = stream.readByte();
                        ++tileCount;
                    }

                    stream.close();
                    // mapTiles is a row-by-row copy of tileTriggers with the same row count, since
                    // tileCount increments once per row.
                    mapTiles = new byte[tileCount][3];

                    for (int row = 0; row < mapTiles.length; ++row) {
                        mapTiles[row][0] = tileTriggers[row][0];
                        mapTiles[row][1] = tileTriggers[row][1];
                        mapTiles[row][2] = tileTriggers[row][2];
                    }

                    tileLayers = new TileLayer[1];
                    tileLayers[0] = new TileLayer(mapData, layerData, 16, 16, 0, 14, 16, 4, 0);
                }

            } catch (Exception e) {
            	// A read failure is printed, and any fields already replaced keep their new
            	// values.
            	e.printStackTrace();
            }
        } else if (loadPhase == 1) { // CG
            // A CG number of -1 clears the CG image instead of loading one. black.png is loaded once
            // and kept for later calls.
            if (cgNumber != -1) {
            	titleImage = ImageLoader.createImage("/res/cg" + cgNumber + ".png");
            	
                if (blackImage == null) {
                    blackImage = ImageLoader.loadImage("/res/black.png");
                }
            } else {
            	titleImage = null;
            }
        }
    }


    /**
     * Puts the skill cutscene sprites back at their starts and zeroes the cutscene counters. It
     * runs after loading and when each skill ends, so the next cast plays from the start.
     */
    private void resetPositions() {
       
        this.fadeStep = 0;
        this.flashStep = 0;

        for(int index = 0; index < 5; ++index) {
            // The five blocks start off screen to the left and are spread 70 pixels apart. Only
            // the first three arrows take positions from arrowSpawn, which therefore needs at least
            // three rows of three values.
            blocks[index].posX = -200 - index * 70;
            // For example, block 2 starts at x -340 and y screenHeight - 140.
            blocks[index].posY = GameCanvas.screenHeight - index * 70;
        	
            if (index < 3) {
            	arrowSprites[index].posX = arrowSpawn[index][0];
            	arrowSprites[index].posY = arrowSpawn[index][1];
            	arrowSprites[index].groundY = arrowSpawn[index][2];
            	arrowSprites[index].dy = 10;
            	arrowSprites[index].waitTicks = 0;
            }
        }

        // The rider returns to below the bottom-left corner.
        riderSprites[0].posX = -110;
        riderSprites[0].posY = GameCanvas.screenHeight + 50;
        
        this.flashStep = 0;
        skillTicks = 0;
       
    }

    /**
     * Starts an action from frame 0 and stops the sprite; a negative action is treated as 0.
     * Unlike changeState, it does no tutorial checks and no action swaps.
     */
    public static void initActor(Sprite actor, int action) {
        if (action < 0) {
            action = 0;
        }

        actor.frames[1] = 0;
        actor.actions[1] = action;
        actor.setAction(action, 0);
        actor.dy = 0;
        actor.dx = 0;
    }

    /**
     * Changes an action under the hero's rules. It ignores hurt (3) and cart (6) while the hero
     * shows level-up action 25, stamps idle time, refills rage and advances the tutorial in mode
     * 2, and swaps attack actions while skill boosts last. dx is kept and dy is cleared.
     */
    public static void changeState(Sprite actor, int action) {
        // This checks the hero's action even when another actor is being changed, so units cannot
        // enter 3 or 6 during the hero's level-up either.
        if (actors[0].actions[1] == 25 && (action == 3 || action == 6)) {
            return;
        }
        // 记录当前时间（秒）
        if (action == 0) {
        	// Only state 0 stamps idleSince with the current second and stops the player. Every
        	// other state clears idleSince.
        	idleSince = (int) (timeMillis / 1000L);
            actors[0].dy = 0;
            actors[0].dx = 0;
        } else {
        	idleSince = 0;
        }

       
        // previousAction holds the action the actor had before this change; the mode-2 sequence below
        // compares against it.
        previousAction = actor.actions[1];
        	
        
        
        // In the tutorial, rage is refilled on every change.
        if(gameMode == 2) {
        	actors[0].rage = actors[0].maxRage;
        }
        
        
        // 按固定顺序做出指定动作时推进阶段
        if (gameMode == 2) {
            // Tutorial steps wait for the hero to leave these actions, in this order: 9/14/17, 11,
            // 2, 13, 12, 19, 16, 4. A step completed within 5 frames of the last one starts a
            // ready script at once. The return then skips the action change below, so the actor
            // keeps its current action.
            if (levelCounter == 0 && (previousAction == 9 || previousAction == 14 || previousAction == 17)) {
                comboCount2 = levelCounter;
                levelCounter = 1;
                
                if (tutorialTicks <= 5) {
                	comboCount2++;
                    if (Transition.isReady() == true) {
                        Transition.start();
                        return;
                    }
                }
                tutorialTicks = 0;
            }

            if (levelCounter == 1 && previousAction == 11) {
                levelCounter = 2;
                
                if (tutorialTicks <= 5) {
                	comboCount2++;
                    if (Transition.isReady() == true) {
                        Transition.start();
                        return;
                    }
                }
                tutorialTicks = 0;
            }

            if (levelCounter == 2 && previousAction == 2) {
                levelCounter = 3;
                
                if (tutorialTicks <= 5) {
                	comboCount2++;
                    if (Transition.isReady() == true) {
                        Transition.start();
                        return;
                    }
                }
                tutorialTicks = 0;
            }

            if (levelCounter == 3 && previousAction == 13) {
                levelCounter = 4;
                
                if (tutorialTicks <= 5) {
                	comboCount2++;
                    if (Transition.isReady() == true) {
                        Transition.start();
                        return;
                    }
                }
                tutorialTicks = 0;
            }

            if (levelCounter == 4 && previousAction == 12) {
                levelCounter = 5;
                
                if (tutorialTicks <= 5) {
                	comboCount2++;
                    if (Transition.isReady() == true) {
                        Transition.start();
                        return;
                    }
                }
                tutorialTicks = 0;
            }

            if (levelCounter == 5 && previousAction == 19) {
                levelCounter = 6;
                
                if (tutorialTicks <= 5) {
                	comboCount2++;
                    if (Transition.isReady() == true) {
                        Transition.start();
                        return;
                    }
                }
                tutorialTicks = 0;
            }

            if (levelCounter == 6 && previousAction == 16) {
                levelCounter = 7;
                
                if (tutorialTicks <= 5) {
                	comboCount2++;
                    if (Transition.isReady() == true) {
                        Transition.start();
                        return;
                    }
                }
                tutorialTicks = 0;
            }

            if (levelCounter == 7 && previousAction == 4) {
                levelCounter = 8;
                
                if (tutorialTicks <= 5) {
                    comboCount2++;
                    if (Transition.isReady() == true) {
                        Transition.start();
                        return;
                    }
                }
                tutorialTicks = 0;
            }
        
        }
        
        
        // 执行状态切换
        actor.frames[1] = 0;
        actor.actions[1] = action;

        // Substitution order matters. With arrowBoostTime set, action 9 or 14 becomes 17. With
        // blockBoostTime also set, that 17 then becomes 14. These checks read and write
        // actors[0], not actor.
        if (arrowBoostTime != 0L && (actors[0].actions[1] == 9 || actors[0].actions[1] == 14)) {
            actors[0].actions[1] = 17;
        }
        if (blockBoostTime != 0L && (actors[0].actions[1] == 9 || actors[0].actions[1] == 17)) {
            actors[0].actions[1] = 14;
        }

        // The action applied to actor comes from actors[0]. This matches the requested action only
        // when actor is the player, or when the player's action is not replaced above.
        actor.setAction(actors[0].actions[1], 0);
        // dx is kept, so a push set before the call survives; dy is cleared.
        actor.dy = 0;
    }

    
    /**
     * 10 plus, for each level from 2 on, 5 and one more for each full 6 levels reached. Level 3
     * gives 20, and level 7 gives 41.
     */
    private static int computeCost(int level) {
        int total = 10;

        for(int i = 2; i < level + 1; ++i) {
            total += (i - 1) / 6 + 5;
        }

        return total;
    }

    /**
     * 200 plus 40 for each level from 2 on, plus 20 for each full 6. Level 3 gives 280, and level
     * 7 gives 460.
     */
    private static int computeLimit(int level) {
        int total = 200;

        for(int i = 2; i < level + 1; ++i) {
            total += (i - 1) / 6 * 20 + 40;
        }

        return total;
    }

    
  
    /**
     * Moves stones down to their landing line, then lets each hit the hero once, unless he is in
     * state 3 or has no hp, and ends it 30 frames later. The landing line is targetY minus twice
     * the stone's box 2 height plus the hero's box 2 height. Inactive stones stay in the list;
     * spawnHazard removes and re-adds the single stone when it throws again.
     */
    private static void updateProjectiles() {
        if (projectiles.size() != 0) {
            for (int index = 0; index < projectiles.size(); ++index) {
                Sprite projectile = (Sprite)projectiles.elementAt(index);
             
                // 未到达目标高度时继续下落，否则检测命中并计时消失
                if (projectile.posY < projectile.targetY - (projectile.boxH[2] << 1) + actors[0].boxH[2]) {
                    projectile.posY += projectile.dy;
                } else {
                    // canHit limits each throw to one hit.
                    if (projectile.canHit 
                    		&& Sprite.hits(actors[0], 2, projectile, 2) 
                    			&& actors[0].actions[1] != 3 && actors[0].hp > 0) {
                        changeState(actors[0], 3);
                        projectile.canHit = false;
                    }

                    ++projectile.ageTicks;
                    if (projectile.ageTicks > 30) {
                        projectile.active = false;
                    }
                }

                projectile.step();
                if (projectiles.size() > 0) {
                    projectiles.setElementAt(projectile, index);
                }
            }

        }
    }
    
    /**
     * Second at which the hero last went idle, or 0. More than 10 idle seconds switch him to state
     * 7.
     */
    private static int idleSince = 0; // 事件计时器
    /**
     * The action an actor had before the latest changeState; the tutorial checks it.
     */
    private static int previousAction = 0;
    /**
     * Sets the hero's dx to the base speed in his facing direction, then starts player 1 when
     * music is on; any failure is ignored. Fire presses and attacks on type 5 units call it.
     */
    private static void startMusic(int channel) {
        try {
            
             if (actors[0].facing == 0) {
                    actors[0].dx = Config.baseSpeed;
                } else {
                    actors[0].dx = -Config.baseSpeed;
             }
            	

            
            if (! MusicPlayer.enabled) return;
            	MusicPlayer.players[1].start();
        } catch (Exception e) {
            // 忽略异常
        }
    }

    /**
     * Stamp of the last attack that reached a unit; a combo continues only within one second of
     * it.
     */
    private static long lastAttackTime;
    /**
     * Set by fire; updateAll turns it into the next combo action.
     */
    private static boolean attackPending;
    /**
     * Set by fire during a dash; it becomes action 13.
     */
    private static boolean charging;
    /**
     * Set by key 3 when rage allows; it becomes action 12.
     */
    private static boolean specialPending;

    /**
     * Runs every map unit for one frame: waking, killing, spawning hazards, respawning, moving and
     * contact with the hero. It then resolves the hero's queued attack into a combo action, and
     * finally applies the hero's attack frames to overlapping units.
     */
    private void updateAll() {
        int oldX = 0;

        // the flash lasts one second
        if (comboHits > 0) {
            if (getTimeMillis() - lastHitTime > 1000L) {
                comboHits = 0;
            }
        }

        waveCleared = true;
        for (int i = playerCount + extraCount; i < actors.length; ++i) {
            // phase: 0 waits off screen, 1 in play, 2 killed, 3 a killed boss whose kill banner runs
            // until it has left play.
            if (actors[i].phase == 0 && !renderer.isOffscreen(actors[i])) {
                // A waiting unit wakes the first time it comes on screen.
                actors[i].phase = actors[i].status = 1;
            } else if (actors[i].phase == 1 && actors[i].hp <= 0) {
                // killUnit moves the unit to phase 2 or 3, so it runs once per death.
                killUnit(actors[i]);
            } else if (actors[i].phase == 3 && !actors[i].active) {
                actors[i].phase = 2;
                killBannerShown = false;
                if (LevelSelect.levelEntered) {
                    GameCanvas.paintMode = 1;
                }
            }
            // On loops where MIDlet1.loopCount is a multiple of 60, each live active unit spawns
            // its hazard.
            if (actors[i].active && actors[i].hp > 0 && MIDlet1.loopCount % 60L == 0L) {
                spawnHazard(actors[i]);
            }
            if (!actors[i].dead && actors[i].active
                    && (actors[i].attributes[0] < 5 || actors[i].attributes[0] == 6 || actors[i].attributes[0] == 7 || actors[i].attributes[0] == 8)) {
                waveCleared = false;
            }
            if (actors[i].hp > 0) {
                // Live units in play are made active, except types 5, 17, 18 and 19.
                if (actors[i].phase == 1 && (actors[i].attributes[0] != 17 && actors[i].attributes[0] != 18 && actors[i].attributes[0] != 19) && actors[i].attributes[0] != 5) {
                    actors[i].active = true;
                }
            } else if (actors[i].actions[1] == defDelays[actors[i].attributes[0]] && waveCleared && (actors[i].attributes[2] == 0 || actors[i].attributes[2] == 1 || actors[i].attributes[2] == 2 || actors[i].attributes[2] == 3)) {
                // respawn at the map event only while it is far enough from the player
                int event = i - playerCount - extraCount;
                // A dead unit whose action equals its defDelays entry respawns when the wave is
                // cleared, its attributes[2] is 0 to 3, and the hero is at least 1.5 layer heights
                // away. With a height of 160, that distance is 240 pixels.
                if (Math.abs(actors[0].posX - mapEvents[event][0]) >= anchors[0].height * 3 / 2) {
                    actors[i].setPosition(mapEvents[event][0] + Integer.parseInt(stageData[actors[i].attributes[0] + 1][6]), mapEvents[event][1] + Integer.parseInt(stageData[actors[i].attributes[0] + 1][7]));
                    actors[i].eventId = mapEvents[event][3];
                    actors[i].team = 2;
                    initUnitStats(i);
                    actors[i].idle = false;
                    actors[i].locked = false;
                    actors[i].phase = 0;
                    // Respawned units are marked dead, which stops them from holding waveCleared
                    // false.
                    actors[i].dead = true;
                    initActor(actors[i], initialStates[actors[i].attributes[0]]);
                }
            }

            if (actors[i].active) {
                Config.resolveHit(actors[0], actors[i], i);
                actors[i].step();
                // Turning units face the way they move.
                if (actors[i].turning) {
                    if (actors[i].dx > 0) {
                        if (actors[i].facing != 0) {
                            actors[i].facing = 0;
                            actors[i].updateFacing();
                        }
                    } else if (actors[i].dx < 0) {
                        if (actors[i].facing != 2) {
                            actors[i].facing = 2;
                            actors[i].updateFacing();
                        }
                    }
                }
                // The position is saved before moving. An unchanged position after moveActor means
                // the move was blocked, and that switches attack frames to guard or hit frames
                // below.
                oldX = actors[i].posX;
                int oldY = actors[i].posY;
                // Movement along x and along y go through separate calls.
                renderer.moveActor(i, 0, actors[i].dx, 0);
                renderer.moveActor(i, 0, 0, actors[i].dy);

                // A grounded, attacking unit that could not move switches to its guard frame (type
                // 3) or its hit frame.
                if ((actors[i].attributes[1] == 0 && actors[i].attributes[0] != 5) && (oldX == actors[i].posX && oldY == actors[i].posY) && (actors[i].actions[1] == attackFrames[actors[i].attributes[0]]) && actors[i].onGround()) {
                    if (actors[i].attributes[0] == 3) {
                        initActor(actors[i], guardFrames[actors[i].attributes[0]]);
                    } else {
                        initActor(actors[i], hitFrames[actors[i].attributes[0]]);
                    }
                }
                // Grounded units stop sliding unless they are in their recover frame; dy is
                // cleared every frame.
                if ((actors[i].actions[1] != recoverFrames[actors[i].attributes[0]]) && actors[i].onGround()) {
                    actors[i].dx = 0;
                }
                actors[i].dy = 0;
            }
            // Idle units with attributes[1] 1 start walking on every 30th loop.
            if (actors[i].attributes[1] == 1 && actors[i].actions[1] == 0 && MIDlet1.loopCount % 30L == 0L) {
                initActor(actors[i], walkFrames[actors[i].attributes[0]]);
            }
            // Such a unit in action 1 touching the hero within 8 pixels vertically sends him to
            // state 6.
            if (actors[i].actions[1] == 1) {
                if (actors[0].actions[1] != 6) {
                    if (Sprite.collides(actors[0], 1, actors[i], 1)) {
                        if (actors[i].attributes[1] == 1 && Math.abs(actors[i].posY - actors[0].posY) < 8) {
                            changeState(actors[0], 6);
                        }
                    }
                }
            }
        }
        if (waveCleared) {
            cameraLocked = false;
        }
        // Queued attack: it counts as reaching a unit when any visible active unit is within reach
        // (any such unit in the tutorial). For each visible active unit out of reach, the hero's
        // dx is zeroed.
        if (attackPending) {
            int collision = 0;
            for (int i = playerCount + extraCount; i < actors.length; ++i) {
                if (actors[i].active && !renderer.isOffscreen(actors, i)) {
                    if (gameMode == 2 || ((actors[i].attributes[1] == 0 && Sprite.collides(actors[0], 3, actors[i], 1)) && Sprite.overlaps(actors[0], 2, actors[i], 2))) {
                        collision = 1;
                        if (actors[i].attributes[1] != 0) {
                            break;
                        }
                    } else {
                        actors[0].dx = 0;
                    }
                }
            }
            // the combo goes on only while attacks follow within a second
            if (collision == 0) {
                Config.comboIndex = 0;
            } else {
                if (getTimeMillis() - lastAttackTime >= 1000L) {
                    Config.comboIndex = 0;
                } else {
                    // Hits within a second step comboIndex from 1 to 4. Index 0 gives action 9, 1
                    // gives 26, 2 and 3 give 10, and 4 gives 11 and goes back to 0. Five quick
                    // hits from rest give 9, 26, 10, 10, 11, and the next quick hit gives 26.
                    if (++Config.comboIndex > 4) {
                        Config.comboIndex = 0;
                    }
                }
                lastAttackTime = GameCanvas2.getTimeMillis();
            }

            // Consumes the key.
            GameCanvas.lastKey = -99;
            if (Config.comboIndex == 0) {
                changeState(actors[0], 9);
            } else if (Config.comboIndex == 1) {
                changeState(actors[0], 26);
            } else if (Config.comboIndex == 2) {
                changeState(actors[0], 10);
            } else if (Config.comboIndex == 3) {
                changeState(actors[0], 10);

            } else if (Config.comboIndex == 4) {
                changeState(actors[0], 11);
                Config.comboIndex = 0;

            }
            attackPending = false;
        } else if ((specialPending) || (charging)) {
            if (specialPending) {
                changeState(actors[0], 12);

            } else if (charging) {
                changeState(actors[0], 13);

            }
            charging = false;
            specialPending = false;

        }

        // While the hero is busy, his attack actions hit visible units with attributes[1] 0 whose
        // boxes overlap his reach.
        if (actors[0].isBusy()) {

            for (int i = playerCount + extraCount; i < actors.length; ++i) {
                if (renderer.isOffscreen(actors, i)) {
                    continue;
                }
                if ((actors[0].actions[1] == 26 || actors[0].actions[1] == 9 || actors[0].actions[1] == 11 || actors[0].actions[1] == 12 || actors[0].actions[1] == 10 || actors[0].actions[1] == 13 || actors[0].actions[1] == 14 || actors[0].actions[1] == 15 || actors[0].actions[1] == 20 || actors[0].actions[1] == 17 || actors[0].actions[1] == 18 || actors[0].actions[1] == 21) && actors[i].attributes[1] == 0 && (Sprite.overlaps(actors[0], 2, actors[i], 2)) && Sprite.collides(actors[0], 3, actors[i], 1)) {

                    // these player animations knock the target back
                    if (actors[0].actions[1] == 13 || actors[0].actions[1] == 11 || actors[0].actions[1] == 12 || actors[0].actions[1] == 21 || actors[0].actions[1] == 18 || actors[0].actions[1] == 20 || actors[0].actions[1] == 15) {

                        // A type 5 unit ends the pass: it turns inactive, startMusic runs, and its
                        // script plays.
                        if (actors[i].attributes[0] == 5) {
                            startMusic(1);
                            actors[i].active = false;
                            if (actors[i].eventId != 0) {
                                Transition.play(actors[i].eventId);
                            }
                            break;
                        } else if (((actors[i].actions[1] == strikeFrames[actors[i].attributes[0]]) || (actors[i].actions[1] == hitFrames[actors[i].attributes[0]]) || (actors[i].actions[1] == attackFrames[actors[i].attributes[0]])) && actors[i].team != 1) {
                            actors[i].idle = true;
                            if (actors[0].facing == 0) {
                                if (actors[i].facing != 2) {
                                    actors[i].facing = 2;
                                    actors[i].updateFacing();
                                }
                            } else if (actors[i].facing != 0) {
                                actors[i].facing = 0;
                                actors[i].updateFacing();
                            }
                            // The unit turns toward the hero and is knocked back in its recover
                            // frame.
                            initActor(actors[i], recoverFrames[actors[i].attributes[0]]);
                            if (actors[i].facing == 0) {
                                // The speed is shifted before it is negated, so -Config.baseSpeed << 2
                                // equals -(speed*4). Example: speed 3 pushes by 12 or -12.
                                actors[i].dx = Config.baseSpeed << 2;
                            } else if (actors[i].facing == 2) {
                                actors[i].dx = -Config.baseSpeed << 2;
                            }
                        } else {
                            continue;
                        }
                        // Damage, a possible critical and a hit marker.
                        activeIndex = i;
                        actors[i].damage = computeDamage(actors[0].attack, actors[i].defense);
                        actors[i].hp = actors[i].hp - actors[i].damage;
                        actors[i].hitFlag = true;

                        for (int p = 0; p < particles.length; ++p) {
                            if (particles[p][2] == 0) {
                                // Without Math.abs, as used for yi, xi can be negative, so
                                // particles scatter to both sides of posX while staying above the
                                // foot line. A boxW[1] or boxH[1] of 0 throws
                                // ArithmeticException here.
                                int xi = random.nextInt() % actors[i].boxW[1];
                                int yi = Math.abs(random.nextInt()) % actors[i].boxH[1];
                                particles[p][2] = 1;
                                particles[p][0] = actors[i].offsetX + actors[i].posX + xi;
                                particles[p][1] = actors[i].offsetY + actors[i].posY - actors[i].boxH[1] + yi;
                                break;
                            }
                        }
                    } else {
                        // Light attacks: a type 5 unit ends the pass as above. Other qualifying
                        // units face the hero, stop and play their strike frame, with no
                        // knock-back and no hitFlag.
                        if (actors[i].attributes[0] == 5) {
                            startMusic(1);
                            actors[i].active = false;
                            if (actors[i].eventId != 0) {
                                Transition.play(actors[i].eventId);
                            }
                            break;
                        } else if (((actors[i].actions[1] == strikeFrames[actors[i].attributes[0]]) || (actors[i].actions[1] == hitFrames[actors[i].attributes[0]]) || (actors[i].actions[1] == attackFrames[actors[i].attributes[0]])) && actors[i].team != 1) {
                            if (actors[0].facing == 0) {
                                if (actors[i].facing != 2) {
                                    actors[i].facing = 2;
                                    actors[i].updateFacing();
                                }
                            } else if (actors[i].facing != 0) {
                                actors[i].facing = 0;
                                actors[i].updateFacing();
                            }
                            actors[i].dx = 0;
                            initActor(actors[i], strikeFrames[actors[i].attributes[0]]);
                        } else {
                            continue;
                        }
                        activeIndex = i;
                        actors[i].damage = computeDamage(actors[0].attack, actors[i].defense);
                        actors[i].hp = actors[i].hp - actors[i].damage;

                        for (int p = 0; p < particles.length; ++p) {
                            if (particles[p][2] == 0) {
                                int xi = random.nextInt() % actors[i].boxW[1];
                                int yi = Math.abs(random.nextInt()) % actors[i].boxH[1];
                                particles[p][2] = 1;
                                particles[p][0] = actors[i].offsetX + actors[i].posX + xi;
                                particles[p][1] = actors[i].offsetY + actors[i].posY - actors[i].boxH[1] + yi;
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * A killed unit gives rage and may drop one of the five items, one of each kind at a time; the
     * kill of a type 3, 4, 6 or 8 unit starts the kill banner.
     */
    private void killUnit(Sprite unit) {
        unit.phase = 2;
        if (unit.attributes[0] == 3 || unit.attributes[0] == 4 || unit.attributes[0] == 6 || unit.attributes[0] == 8) {
            unit.phase = 3;
            killBannerShown = true;
        }
        actors[0].rage = Math.min(actors[0].rage + 10, actors[0].maxRage);
        Sprite[][] drops = {bigHealItems, healItems, attackItems, defenseItems, goldItems};
        // kind spans 0 to 9, but only 0 to 4 drop, and only while that pool is idle, so a little
        // under half of kills drop an item.
        int kind = Math.abs(random.nextInt() % 10);
        if (kind < drops.length && !drops[kind][0].active) {
            drops[kind][0].kind = kind;
            drops[kind][0].setPosition(unit.posX, unit.posY);
            drops[kind][0].active = true;
            bonusItems.addElement(drops[kind]);
        }
    }

    /**
     * Type 3 drops three falling things on the hero, type 4 a stone, type 6 sends a charger and type
     * 7 a runner along his lane.
     */
    private void spawnHazard(Sprite unit) {
        // side is -1 when the unit stands right of the hero, so hazards move toward him.
        int side = unit.posX > actors[0].posX ? -1 : 1;
        Sprite s;
        switch (unit.attributes[0]) {
            case 3:
                // Three copies at -40, 0 and +40 pixels from the hero, a screen height above him,
                // each falling 16 pixels a frame to his line.
                for (int k = -1; k < 2; k++) {
                    s = fallingSprites[0].copy();
                    s.setPosition(actors[0].posX + k * 40, actors[0].posY - GameCanvas.screenHeight);
                    s.dy = 16;
                    s.targetY = actors[0].posY;
                    s.lastDamage = unit.attack;
                    effectSpriteList.addElement(s);
                }
                return;
            case 4:
                stoneSprites[0].setPosition(actors[0].posX, actors[0].posY - GameCanvas.screenHeight);
                stoneSprites[0].dy = 16;
                stoneSprites[0].targetY = actors[0].posY;
                stoneSprites[0].canHit = true;
                stoneSprites[0].ageTicks = 0;
                stoneSprites[0].active = true;
                // Removing first keeps the single stone in the list only once.
                projectiles.removeElement(stoneSprites[0]);
                projectiles.addElement(stoneSprites[0]);
                return;
            case 6:
                // Only one cart at a time: the flag stays set until a cart leaves the view.
                if (!Config.suppressed) {
                    Config.suppressed = true;
                    s = cartSprites[side < 0 ? 1 : 0];
                    s.setPosition(unit.posX, actors[0].posY);
                    // 10 pixels a frame toward the hero.
                    s.dx = side * 10;
                    s.attributes[3] = unit.attack;
                    movingSprites.addElement(s);
                }
                return;
            case 7:
                s = runnerSprites[0].copy();
                s.setPosition(unit.posX, actors[0].posY);
                s.targetY = actors[0].posY;
                s.dx = side * 10;
                s.attributes[3] = unit.attack;
                enemies.addElement(s);
                return;
        }
    }

    /**
     * Damage dealt by the hero: attack minus defence, plus a roll of -4 to 4 and any skill boosts,
     * with attack doubled while buff slot 3 runs. For example, attack 30 against defence 5 gives
     * 21 to 29. A critical roll doubles the result and sets hitFlag and critical; a negative
     * result becomes 1, and mode 2 gives 0.
     */
    private int computeDamage(int attack, int defense) {
        int baseLevelBonus = 0;
        int extraLevelBonus = 0;

        if (arrowBoostTime != 0L) {
            baseLevelBonus = computeCost(actors[0].level);
        }

        if (blockBoostTime != 0L) {
            extraLevelBonus = actors[0].level * 2;
        }

        if (buffStartTime[3] != 0) {
            attack <<= 1;
        }

        int damage = attack - defense + random.nextInt() % 5 + baseLevelBonus + extraLevelBonus;
        // critical hit: double damage
        if (Math.abs(random.nextInt() % 100) < actors[0].critRate / 2) {
            damage <<= 1;
            actors[0].hitFlag = true;
            critical = true;
        } else {
            actors[0].hitFlag = false;
        }

        if (damage < 0) {
            damage = 1;
        }

        if (gameMode == 2) {
            damage = 0;
        }
        return damage;
    }

	/**
	 * Milliseconds allowed between two presses for a dash.
	 */
	private static int doubleTapTime;
	/**
	 * Last press time per direction key, plus a slot for the Down-then-Up check.
	 */
	private static long[] actionTimes;
	private static byte[] comboKeys;
	/**
	 * Hits taken in quick succession, from 0 to 4.
	 */
	public static int hurtCount;
	/**
	 * Time of the last hurt hit.
	 */
	private static long lastHurtTime;
	/**
	 * Unit level per mode.
	 */
	private int[] unitLevels;
	/**
	 * The 256-byte RC4 permutation.
	 */
	private final byte[] keyMap = new byte[256];
	/**
	 * RC4 indexes kept between rc4Crypt calls.
	 */
	private int rc4I;
	private int rc4J;
	
	/**
	 * Per-frame hero update dispatched on actors[0].actions[1]; does nothing until the actor table
	 * and hero exist. The parameter is never read.
	 */
	private void updateHeroState(int unused) {
		if (GameCanvas2.actors != null && GameCanvas2.actors.length >= 0 && GameCanvas2.actors[0] != null) {
			switch (GameCanvas2.actors[0].actions[1]) {
			// Idle: the first key found wins, in the order up, left, right, down, *, #, 0, fire,
			// 3. With no key the hero stops, and after more than 10 idle seconds he enters state
			// 7.
			case 0: /* idle */ {
					{
						if (GameCanvas.isUpPressed()) {
							long now;
							// Double-tap rule: a second press of the same direction within
							// doubleTapTime ms of the last one dashes (state 2) with a 12-pixel
							// step; a slower press only walks (state 1).
							if ((now = (getTimeMillis())) - actionTimes[0] > doubleTapTime)
								changeState(actors[0], 1);
							else {
								actors[0].dy = -12;
								changeState(actors[0], 2);
							}
							actionTimes[0] = now;
							// Up shortly after a Down press (actionTimes[4] is stamped only by
							// Down) sets comboKeys[1]; otherwise the comboKeys[0] marker is cleared.
							if (now - actionTimes[4] < doubleTapTime) {
								comboKeys[1] = 1;
								break;
							}
							comboKeys[0] = 0;
							break;
						}
						if (GameCanvas.isLeftPressed()) {
							// Left turns the hero to face 2; two presses 250 ms apart dash with dx
							// -12.
							if (actors[0].facing == 0) {
								actors[0].facing = 2;
								actors[0].updateFacing();
							}
							long now;
							if ((now = (getTimeMillis())) - actionTimes[2] > doubleTapTime)
								changeState(actors[0], 1);
							else {
								actors[0].dx = -12;
								changeState(actors[0], 2);
							}
							actionTimes[2] = now;
							break;
						}
						if (GameCanvas.isRightPressed()) {
							if (actors[0].facing == 2) {
								actors[0].facing = 0;
								actors[0].updateFacing();
							}
							long now;
							if ((now = (getTimeMillis())) - actionTimes[3] > doubleTapTime)
								changeState(actors[0], 1);
							else {
								actors[0].dx = 12;
								changeState(actors[0], 2);
							}
							actionTimes[3] = now;
							break;
						}
						if (GameCanvas.isDownPressed()) {
							long now;
							if ((now = (getTimeMillis())) - actionTimes[1] > doubleTapTime)
								changeState(actors[0], 1);
							else {
								actors[0].dy = 12;
								changeState(actors[0], 2);
							}
							actionTimes[1] = now;
							// Down also stamps actionTimes[4] and sets comboKeys[0], so a following
							// Up can recognise the Down-then-Up sequence.
							actionTimes[4] = now;
							comboKeys[0] = 1;
							break;
						}
						if (GameCanvas.lastKey == Canvas.KEY_STAR) {
							// The * skill needs more than 50 rage and a free slot 0, and costs 50.
							if (actors[0].rage > 50) {
								if (buffStartTime[0] == 0) {
									actors[0].rage -= 50;
									changeState(actors[0], 16);
									blockSkillActive = true;
								} else
									showMessage("技能冷却中");
							} else
								showMessage("怒气不足");
							break;
						}
						if (GameCanvas.lastKey == Canvas.KEY_POUND) {
							// The # skill uses slot 1, with the same cost and rage check.
							if (actors[0].rage > 50) {
								if (buffStartTime[1] == 0) {
									actors[0].rage -= 50;
									changeState(actors[0], 19);
									arrowSkillActive = true;
								} else
									showMessage("技能冷却中");
							} else
								showMessage("怒气不足");
							break;
						}
						if (GameCanvas.lastKey == Canvas.KEY_NUM0 && !GameCanvas2.bladeSprites[0].active) {
							// The blade appears 60 pixels ahead, at the top of the hero's box plus
							// 20, and flies 15 pixels a frame; slot 2 times its 10-second
							// cooldown.
							if (buffStartTime[2] == 0) {
								if (GameCanvas2.actors[0].facing == 0) {
									GameCanvas2.bladeSprites[0].posX = GameCanvas2.actors[0].posX + 60;
									GameCanvas2.bladeSprites[0].posY = (GameCanvas2.actors[0].posY
											- (GameCanvas2.actors[0].boxH[1]) + 20);
									GameCanvas2.bladeSprites[0].facing = 0;
									GameCanvas2.bladeSprites[0].updateFacing();
									GameCanvas2.bladeSprites[0].dx = 15;
									changeState(actors[0], 4);
								} else {
									GameCanvas2.bladeSprites[0].posX = GameCanvas2.actors[0].posX - 60;
									GameCanvas2.bladeSprites[0].posY = (GameCanvas2.actors[0].posY
											- (GameCanvas2.actors[0].boxH[1]) + 20);
									GameCanvas2.bladeSprites[0].facing = 2;
									GameCanvas2.bladeSprites[0].updateFacing();
									GameCanvas2.bladeSprites[0].dx = -15;
									changeState(actors[0], 4);
								}
								GameCanvas2.bladeSprites[0].active = true;
								buffStartTime[2] = (int) timeMillis / 1000;
								buffElapsed[2] = 0;
							} else
								showMessage("技能冷却中");
							break;
						}
						// Fire queues an attack that updateAll turns into the next combo action in
						// this same frame.
						if (GameCanvas.isFirePressed()) {
							startMusic(1);
							comboKeys[2] = comboKeys[1] = comboKeys[0] = 0;
							attackPending = true;
							break;
						}
						if (GameCanvas.lastKey == Canvas.KEY_NUM3) {
							// Key 3 costs 20 rage and queues action 12.
							if (actors[0].rage >= 20) {
								comboKeys[2] = 1;
								specialPending = true;
								comboKeys[2] = comboKeys[1] = comboKeys[0] = 0;
								actors[0].rage -= 20;
							} else {
								showMessage("怒气不足");
								comboKeys[0] = 0;
								comboKeys[1] = 0;
							}
							break;
						}
						actors[0].dx = 0;
						actors[0].dy = 0;
						// After more than 10 seconds with no input since idleSince was set, the
						// hero switches to state 7.
						if (idleSince != 0 && ((timeMillis / 1000L) - idleSince) > 10L)
							changeState(actors[0], 7);
						break;
					}
				}
			case 3: /* hurt */ {
					// Hurt: the hero is pushed back at half speed, opposite his facing, until the
					// animation ends.
					if (actors[0].facing == 0)
						actors[0].dx = -Config.baseSpeed / 2;
					else
						actors[0].dx = Config.baseSpeed / 2;
					updateMovement(0);
					break;
				}
			case 6: {
				// Knocked down: pushed back at double speed unless blocked.
				if (!actors[0].isBlocked()) {
					if (actors[0].facing == 0)
						actors[0].dx = -Config.baseSpeed << 1;
					else
						actors[0].dx = Config.baseSpeed << 1;
				} else
					actors[0].dx = 0;
				updateMovement(0);
				break;
			}
			case 4: /* skill throw */ {
					// The skill throw and state 7 return to idle when their animation ends.
					if (actors[0].isAnimationDone())
						changeState(actors[0], 0);
					break;
				}
			case 7: {
				if (actors[0].isAnimationDone())
					changeState(actors[0], 0);
				break;
			}
			case 14:
			case 17:
			case 9: {
				// Light attacks creep forward 1 pixel a frame.
				if (actors[0].facing == 0)
					actors[0].dx = 1;
				else
					actors[0].dx = -1;
				if (actors[0].isAnimationDone())
					changeState(actors[0], 0);
				renderer.moveActor(0, 0, actors[0].dx, 0);
				break;
			}
			case 20:
			case 21:
			case 13: {
				// Dash attacks move 12 pixels a frame.
				if (actors[0].isAnimationDone())
					changeState(actors[0], 0);
				if (actors[0].facing == 0)
					actors[0].dx = 12;
				else
					actors[0].dx = -12;
				renderer.moveActor(0, 0, actors[0].dx, 0);
				break;
			}
			case 10: {
				// Action 10 moves 2 pixels a frame.
				if (actors[0].facing == 0)
					actors[0].dx = 2;
				else
					actors[0].dx = -2;
				if (actors[0].isAnimationDone())
					changeState(actors[0], 0);
				renderer.moveActor(0, 0, actors[0].dx, 0);
				break;
			}
			case 8: /* dead */ {
				// Dead: outside mode 0, paintMode 1 is set; in mode 0, the first unit with a
				// script plays it.
				if (actors[0].isAnimationDone()) {
					if (gameMode != 0) {
						GameCanvas.paintMode = 1;
						break;
					}
					for (int i = playerCount + extraCount; i < actors.length; i++) {
						if (actors[i].eventId != 0) {
							Transition.play(actors[i].eventId);
							break;
						}
					}
				}
				break;
			}
			// While a skill animation runs, only skillTicks advances.
			case 16: /* skill */ {
				skillTicks++;
				break;
			}
			case 19: {
				skillTicks++;
				break;
			}
			case 25: {
				// Level-up holds the hero still, and the label resets when the animation ends.
				actors[0].dx = 0;
				actors[0].dy = 0;
				if (actors[0].isAnimationDone()) {
					levelUpRow = 0;
					levelUpRise = 0;
					changeState(actors[0], 0);
				}
				break;
			}
			case 11:
			case 15:
			case 18: {
				// Heavy attacks launch the wave when they end.
				updateAttack(0);
				break;
			}
			case 12: {
				updateAttack(0);
				break;
			}
			case 1: {
				// Walk: moves 6 pixels a frame in the held direction; no key (lastKey -99) returns
				// to idle.
				if (GameCanvas.lastKey == -99)
					changeState(actors[0], 0);
				else if (GameCanvas.isLeftPressed()) {
					if (actors[0].facing == 0) {
						actors[0].facing = 2;
						actors[0].updateFacing();
					}
					actors[0].dx = -6;
					actors[0].dy = 0;
					renderer.moveActor(0, 0, actors[0].dx, actors[0].dy);
				} else if (GameCanvas.isRightPressed()) {
					if (actors[0].facing == 2) {
						actors[0].facing = 0;
						actors[0].updateFacing();
					}
					actors[0].dx = 6;
					actors[0].dy = 0;
					renderer.moveActor(0, 0, actors[0].dx, actors[0].dy);
				} else if (GameCanvas.isUpPressed()) {
					actors[0].dx = 0;
					actors[0].dy = -6;
					renderer.moveActor(0, 0, actors[0].dx, actors[0].dy);
				} else if (GameCanvas.isDownPressed()) {
					actors[0].dx = 0;
					actors[0].dy = 6;
					renderer.moveActor(0, 0, actors[0].dx, actors[0].dy);
				}
				break;
			}
			case 26: {
				if (actors[0].facing == 0) {
					actors[0].dx = 1;
				} else
					actors[0].dx = -1;
				if (actors[0].isAnimationDone()) {
					changeState(actors[0], 0);
				}
				renderer.moveActor(0, 0, actors[0].dx, 0);
				break;
			}

			case 2: /* dash */ {
					// Dash: pressing the opposite direction, or reversing vertically, stops it,
					// and holding the same direction keeps a speed of 10 (9 vertically). Other
					// keys act as in idle, except that fire charges instead of attacking.
					if (GameCanvas.isLeftPressed()) {
						if (actors[0].facing == 0)
							changeState(actors[0], 0);
						else {
							if (actors[0].facing == 0) {
								actors[0].facing = 2;
								actors[0].updateFacing();
							}
							actors[0].dx = -10;
						}
					} else if (GameCanvas.isRightPressed()) {
						if (actors[0].facing == 2)
							changeState(actors[0], 0);
						else {
							if (actors[0].facing == 2) {
								actors[0].facing = 0;
								actors[0].updateFacing();
							}
							actors[0].dx = 10;
						}
					} else if (GameCanvas.isUpPressed()) {
						if (actors[0].dy > 0) {
							actors[0].dy = 0;
							actors[0].dx = 0;
							changeState(actors[0], 0);
						} else
							actors[0].dy = -9;
					} else if (GameCanvas.isDownPressed()) {
						if (actors[0].dy < 0) {
							actors[0].dy = 0;
							actors[0].dx = 0;
							changeState(actors[0], 0);
						} else
							actors[0].dy = 9;
					} else if (GameCanvas.isFirePressed()) {
						startMusic(1);
						charging = true;
					} else if (GameCanvas.lastKey == Canvas.KEY_STAR) {
						if (buffStartTime[0] == 0) {
							changeState(actors[0], 16);
							blockSkillActive = true;
						} else
							showMessage("技能冷却中");
					} else if (GameCanvas.lastKey == Canvas.KEY_POUND) {
						if (buffStartTime[1] == 0) {
							changeState(actors[0], 19);
							arrowSkillActive = true;
						} else
							showMessage("技能冷却中");
					} else if (GameCanvas.lastKey == Canvas.KEY_NUM0 && !GameCanvas2.bladeSprites[0].active) {
						if (buffStartTime[2] == 0) {
							if (GameCanvas2.actors[0].facing == 0) {
								GameCanvas2.bladeSprites[0].posX = GameCanvas2.actors[0].posX + 60;
								GameCanvas2.bladeSprites[0].posY = (GameCanvas2.actors[0].posY
										- (GameCanvas2.actors[0].boxH[1]) + 20);
								GameCanvas2.bladeSprites[0].facing = 0;
								GameCanvas2.bladeSprites[0].updateFacing();
								GameCanvas2.bladeSprites[0].dx = 15;
								changeState(actors[0], 4);
							} else {
								GameCanvas2.bladeSprites[0].posX = GameCanvas2.actors[0].posX - 60;
								GameCanvas2.bladeSprites[0].posY = (GameCanvas2.actors[0].posY
										- GameCanvas2.actors[0].boxH[1] + 20);
								GameCanvas2.bladeSprites[0].facing = 2;
								GameCanvas2.bladeSprites[0].updateFacing();
								GameCanvas2.bladeSprites[0].dx = -15;
								changeState(actors[0], 4);
							}
							GameCanvas2.bladeSprites[0].active = true;
							buffStartTime[2] = (int) timeMillis / 1000;
							buffElapsed[2] = 0;
						} else
							showMessage("技能冷却中");
					} else if (GameCanvas.isFirePressed()) {
						actors[0].dx = 0;
						actors[0].dy = 0;
						startMusic(1);
						comboKeys[2] = comboKeys[1] = comboKeys[0] = 0;
						attackPending = true;
					} else if (GameCanvas.lastKey == Canvas.KEY_NUM3) {
						if (actors[0].rage >= 20) {
							comboKeys[2] = 1;
							specialPending = true;
							comboKeys[2] = comboKeys[1] = comboKeys[0] = 0;
							actors[0].rage -= 20;
						} else {
							showMessage("怒气不足");
							comboKeys[0] = 0;
							comboKeys[1] = 0;
						}
					}
					// The dash moves along x and then along y every frame.
					renderer.moveActor(0, 0, actors[0].dx, 0);
					renderer.moveActor(0, 0, 0, actors[0].dy);
					break;
				}
			default:
				break;
			}
			// Each boost ends 30 seconds after its stamp.
			if (blockBoostTime != 0L && (getTimeMillis()) - blockBoostTime > 30000L)
				blockBoostTime = 0L;
			if (arrowBoostTime != 0L && (getTimeMillis()) - arrowBoostTime > 30000L)
				arrowBoostTime = 0L;
			// Action 24 freezes the hero instead of stepping him.
			if (actors[0].actions[1] != 24) {
				actors[0].step();
			} else
				actors[0].updateFrozen();
		}
	}
	
	/**
	 * Moves actor i by dx during a hurt or knockdown state and applies a pending hit to the hero.
	 * The damage is the attacker's attack minus a roll of 0 to defence - 1, halved while buff slot
	 * 4 runs, raised to 1 if negative, and 0 in mode 2. For example, attack 20 against defence 10
	 * deals 11 to 20.
	 */
	private void updateMovement(int i) {
		// advances the random sequence; the value is not used
		Math.abs(GameCanvas2.random.nextInt());
		renderer.moveActor(i, 0, actors[i].dx, 0);
		// x is held at 0 or more, except during the animation's last three frames.
		if (actors[i].getFrame() < actors[i].getFrameCount() - 3 && actors[i].posX < 0)
			actors[i].posX = 0;
		if (actors[i].isHit()) {
			int damage = ((actors[actors[0].attackerIndex].attack)
					- Math.abs(GameCanvas2.random.nextInt() % actors[0].defense));
			if (buffStartTime[4] != 0)
				damage /= 2;
			if (damage < 0)
				damage = 1;
			if (gameMode == 2)
				damage = 0;
			// In state 3, a fatal hit turns into state 6; in state 6 the hp loss brings no further
			// change.
			if (actors[0].actions[1] == 3) {
				actors[0].hp -= damage;
				if (actors[0].hp <= 0) {
					changeState(actors[0], 6);
					return;
				}
				// Hits that come in quick succession raise hurtCount, which wraps to 0 after
				// passing 4; a hit more than two seconds after the last one resets it.
				if (((getTimeMillis()) - lastHurtTime) < 2000L) {
					if (++hurtCount > 4)
						hurtCount = 0;
				} else
					hurtCount = 0;
				lastHurtTime = (getTimeMillis());
			} else if (actors[0].actions[1] == 6)
				actors[0].hp -= damage;
		}
		// When the animation ends, a hero with no hp dies (state 8); otherwise the actor goes
		// idle.
		if (actors[i].isAnimationDone()) {
			if (actors[0].hp <= 0) {
				changeState(actors[0], 8);
				return;
			}
			changeState(actors[i], 0);
		}
	}
	/**
	 * True for hurt (3), knocked down (6) and dead (8).
	 */
	public static boolean isHurt(Sprite sprite) {
		if (sprite.actions[1] != 3 && sprite.actions[1] != 6 && sprite.actions[1] != 8)
			return false;
		return true;
	}
	/**
	 * For heavy attacks: when the animation ends, launches the wave 10 pixels ahead at the hero's
	 * feet and returns to idle. A critical frame shakes the screen.
	 */
	private void updateAttack(int i) {
		if (actors[i].isAnimationDone()) {
			bossActive2 = true;
			if (actors[0].facing == 0) {
				waveSprites[0].facing = 0;
				waveSprites[0].updateFacing();
				waveSprites[0].posX = actors[0].posX + 10;
				waveSprites[0].posY = actors[0].posY;
			} else {
				waveSprites[0].facing = 2;
				waveSprites[0].updateFacing();
				waveSprites[0].posX = actors[0].posX - 10;
				waveSprites[0].posY = actors[0].posY;
			}
			changeState(actors[i], 0);
		}
		if (actors[0].isCriticalHit())
			critical = true;
		renderer.moveActor(i, 0, actors[i].dx, 0);
	}
	
	/**
	 * Rebuilds the hero's stats from his level. Each level from 2 on adds lvl * (100 + 50 per full
	 * 6) exp, 20 (+6 per full 6) attack, 25 (+5 per full 10) hp and 1 (+5 per full 10) defence.
	 * Level 3 gives maxExp 600, attack 70, maxHp 350 and defense 12, plus shop bonuses; hp is
	 * refilled and maxRage set to 100.
	 */
	private void initHeroStats() {
		int exp = 100;
		for (int lvl = 2; lvl < (actors[0].level) + 1; lvl++)
			exp += (lvl) * (100 + ((lvl) - 1) / 6 * 50);
		actors[0].maxExp = exp;
		int attack = (npcDefaults[0][2]);
		for (int lvl = 2; lvl < (actors[0].level) + 1; lvl++)
			attack += (20 + ((lvl) - 1) / 6 * 6);
		actors[0].attack = attack + attackBonus;
		actors[0].baseAttack = actors[0].attack;
		int hp = (npcDefaults[0][0]);
		for (int lvl = 2; lvl < (actors[0].level) + 1; lvl++)
			hp += (25 + ((lvl) - 1) / 10 * 5);
		actors[0].maxHp = hp;
		actors[0].hp = (actors[0].maxHp);
		int defense = (npcDefaults[0][3]);
		for (int lvl = 2; lvl < (actors[0].level) + 1; lvl++)
			defense += (1 + ((lvl) - 1) / 10 * 5);
		actors[0].defense = defense + defenseBonus;
		actors[0].maxRage = 100;
	}
	/**
	 * Scales hp, defence and attack of non-boss units by the mode's unit level and sets their exp
	 * reward; types 3, 4, 6 and 8 keep their table stats. Level 2 adds 40 hp, 2 defence and 5
	 * attack. The reward is the hero's maxExp / level / 5, so 600 at level 2 gives 60.
	 */
	private void initUnitStats(int i) {
		if (actors[i].attributes[0] != 3 && actors[i].attributes[0] != 6 && actors[i].attributes[0] != 8 && actors[i].attributes[0] != 4) {
			int levelIndex;
			// The mode is clamped to the last unitLevels entry; an entered level select always uses
			// entry 1.
			if (gameMode >= unitLevels.length)
				levelIndex = unitLevels.length - 1;
			else
				levelIndex = gameMode;
			if (LevelSelect.levelEntered)
				levelIndex = 1;
			int unitLevel = unitLevels[levelIndex];
			actors[i].level = unitLevel;
			int hp;
			hp = npcDefaults[1 + actors[i].attributes[0]][0];
			for (int lvl = 2; lvl < unitLevel + 1; lvl++)
				hp += (40 + ((lvl) - 1) / 10 * 40);
			System.out.println(hp);
			actors[i].maxHp = hp;
			actors[i].hp = (actors[i].maxHp);
			int defense;
			defense = npcDefaults[1 + actors[i].attributes[0]][3];
			for (int lvl = 2; lvl < unitLevel + 1; lvl++)
				defense += (2 + ((lvl) - 1) / 10);
			actors[i].defense = defense;
			int attack;
			attack = npcDefaults[1 + (actors[i].attributes[0])][2];
			for (int lvl = 2; lvl < unitLevel + 1; lvl++)
				attack += (5 + ((lvl) - 1) / 5);
			actors[i].attack = attack;
			actors[i].expReward = actors[0].maxExp / unitLevel / 5;
		}
	}

	/**
	 * When the canvas is hidden, a dash is cancelled, the music stops and the paused screen is
	 * raised.
	 */
	public final void onHide() {
		if (GameCanvas2.actors[0].actions[1] == 2)
			changeState(GameCanvas2.actors[0], 0);
		if (MusicPlayer.enabled && MusicPlayer.players[0] != null) {
			try {
				MusicPlayer.players[0].stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
		pauseShown = true;
	}
	
	/**
	 * Restarts the music when shown again; the paused screen stays until cancel is pressed.
	 */
	public final void onShow() {
		if (MusicPlayer.enabled && MusicPlayer.players[0] != null) {
			try {
				MusicPlayer.players[0].start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	// RC4 key schedule
	private void initKeyStream(byte[] key) {
		for (int i = 0; i < 256; i++) {
			keyMap[i] = (byte) i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			// The & 0xff masks the whole sum, so signed key bytes still give an index from 0 to
			// 255.
			j = j + keyMap[i] + key[i % key.length] & 0xff;
			byte tmp = keyMap[i];
			keyMap[i] = keyMap[j];
			keyMap[j] = tmp;
		}
		// The indexes restart so the key stream begins fresh.
		rc4I = 0;
		rc4J = 0;
	}

	// multiplicative hash over the string's bytes, last byte first
	private static final int hashString(String s) {
		byte[] bytes = s.getBytes();
		int hash = 147;
		try {
			int length = bytes.length;
			while (length > 0) {
				length--;
				// hash = (hash * 147) XOR byte, starting from 147, with signed bytes and int
				// overflow wrapping.
				hash = hash * 147 ^ bytes[length];
			}
			return hash;
		} catch (Exception e) {
			return hash;
		}
	}

	/**
	 * Strings that decodeResources fills from the decrypted values and paint then transforms; the
	 * verify methods hash entries 1, 9 and 18.
	 */
	private static String[] stringTable;
	/**
	 * Encrypted blob; decodeResources replaces it with its decrypted bytes and then drops it.
	 */
	private static byte[] data;
	/**
	 * Number of stringTable entries paint has transformed, up to 20.
	 */
	private int decodeCount;

	/**
	 * Target splash frame time in milliseconds.
	 */
	private int frameInterval;

	/**
	 * Splash length in counted milliseconds: 2048 / 64 = 32 frames.
	 */
	private long tempTime = 2048L;

	/**
	 * Counted splash time. After the splash it equals 2048, and the verify checks subtract it.
	 */
	private static long elapsedTime;

	private static MIDlet midlet;
	private Image splashImage;
	/**
	 * Required value of the blob's first byte.
	 */
	private byte cacheMode = 2;

	/**
	 * SHA-1 state words A to D; the fifth word is clockBase.
	 */
	private int hashA, hashB, cachedHash, hashD;
	/**
	 * Bits processed so far; processBlock adds 512 per block.
	 */
	private long byteCount;
	/**
	 * Bytes waiting in buffer, from 0 to 63.
	 */
	private int bufferLength;
	private byte[] buffer;
	/**
	 * SHA-1 message schedule of 80 words.
	 */
	private int[] unusedInts;

	/**
	 * 0 during the splash; run raises it to 1 before starting the game.
	 */
	private static int authState;
	/**
	 * Stored values that the verify methods compare against.
	 */
	private static long checkValue1 = -126577053L;
	private static long checkValue9 = -1597112596L;
	private static int checkValue18 = 1333439271;

	/**
	 * Current time, or 0 until authState reaches 1.
	 */
	public static long getTimeMillis() {
		return authState >= 1 ? System.currentTimeMillis() : 0L;
	}

	/**
	 * Opens a resource through the given class, or, with no class, through String's class with a
	 * leading slash added when missing ("res/a.png" becomes "/res/a.png"). Returns null until
	 * authState reaches 1.
	 */
	public static InputStream openResource(Class clas, String string) {
		if (authState >= 1) {
			return clas != null ? clas.getResourceAsStream(string) : !(string.startsWith("/")) ? "".getClass().getResourceAsStream(new StringBuffer().append("/").append(string).toString()) : "".getClass().getResourceAsStream(string);
		} else {
			return null;
		}
	}

	/**
	 * Turns each char c at index i into (c - 1) XOR i.
	 */
	private String decodeString(String string) {
		char[] chars = new char[string.length()];
		string.getChars(0, string.length(), chars, 0);

		int shift = (char)0;
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char)((chars[i] - 1) ^ shift++);
		
		return new String(chars);
	}

	/**
	 * RC4 output step: XORs length bytes of src with the key stream into dst, continuing from the
	 * saved indexes.
	 */
	private void rc4Crypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
		int i4 = rc4I;
		int i5 = rc4J;

		// perform crypto calc
		for (int k = 0; k < length; k++) {
			// Each output byte advances i by one and j by S[i], then swaps them.
			i4 = i4 + 1 & 0xFF;
			i5 = i5 + this.keyMap[i4] & 0xFF;

			byte keyTmp = this.keyMap[i4];
			this.keyMap[i4] = this.keyMap[i5];
			this.keyMap[i5] = keyTmp;

			// The output is src XOR S[(S[i] + S[j]) & 0xFF].
			dst[(dstOffset + k)] = (byte)(src[(srcOffset + k)] ^ this.keyMap[(this.keyMap[i4] + this.keyMap[i5] & 0xFF)]);
		}

		// set resulting state
		rc4I = i4;
		rc4J = i5;
	}

	// resets the SHA-1 state
	private final void resetDigest() {
		// Standard SHA-1 initial words. The buffer and schedule are created new here because
		// finishDigest releases them.
		this.hashA = 1732584193;
		this.hashB = -271733879;
		this.cachedHash = -1732584194;
		this.hashD = 271733878;

		this.clockBase = 0;
		this.byteCount = 0L;
		this.bufferLength = 0;

		this.clockBase = -1009589776;
		this.buffer = new byte[64];
		this.unusedInts = new int[80];
	}

	/**
	 * Stores value as four big-endian bytes at offset.
	 */
	private static void writeIntBigEndian(byte[] buf, int offset, int value) {
		buf[offset] = (byte)(value >>> 24);
		buf[(offset + 1)] = (byte)(value >>> 16);
		buf[(offset + 2)] = (byte)(value >>> 8);
		buf[(offset + 3)] = (byte)value;
	}

	// SHA-1 compression of one 64-byte block
	private void processBlock(byte[] block, int offset) {
		int i = offset;
		int[] w = this.unusedInts;

		// The first 16 words are read big-endian; the top byte needs no mask because its sign bits
		// are shifted out.
		int idx = 0;
		while (idx < 16) {
			w[idx] = (block[i] << 24 | (block[(i + 1)] & 0xFF) << 16 |
				(block[(i + 2)] & 0xFF) << 8 | block[(i + 3)] & 0xFF);

			idx++;
			i += 4;
		}

		// Expands to 80 words, each rotated left by one.
		for (int t = 16; t < 80; t++) {
			int x = w[(t - 3)] ^ w[(t - 8)] ^ w[(t - 14)] ^ w[(t - 16)];
			w[t] = (x << 1 | x >>> 31);
		}

		int a = this.hashA;
		int b = this.hashB;
		int c = this.cachedHash;
		int d = this.hashD;
		int e = this.clockBase;

		int r;
		// Four rounds of 20 steps with the standard SHA-1 functions and constants; round 1 uses b
		// ^ 0xFFFFFFFF as NOT b.
		for (r = 0; r < 20; r++) {
			int temp = (a << 5 | a >>> 27) + (b & c | (b ^ 0xFFFFFFFF) & d) + e + w[r] + 1518500249;

			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (; r < 40; r++) {
			int temp = ((a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[r] + 1859775393);

			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (; r < 60; r++) {
			int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[r] - 1894007588;

			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (; r < 80; r++) {
			int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[r] - 899497514;

			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		this.hashA += a;
		this.hashB += b;
		this.cachedHash += c;
		this.hashD += d;
		this.clockBase += e;

		// Counts bits: 64 bytes are 512 bits.
		this.byteCount += 512L;
	}

	/**
	 * Pads and finishes the hash: 0x80, zeros up to byte 56, then the 64-bit bit length, and
	 * writes the five words big-endian. For example, 23 pending bytes put 0x80 at 23 and a length
	 * of 184 bits. A second call skips the padding and writes the same words again.
	 */
	private final void finishDigest(byte[] out, int offset) {
		byte[] buf = this.buffer;

		if (buf != null) {
			int pos = this.bufferLength;
			// Pending bytes are added as bits (pos << 3).
			long bitLength = this.byteCount + (pos << 3);

			buf[pos++] = -128;

			// With no room left for the 8 length bytes, this block is padded and processed, and a
			// clean one is started.
			if (pos > 56) {
				while (pos < 64) buf[pos++] = 0;

				processBlock(buf, 0);
				pos = 0;
			}

			while (pos < 56) buf[pos++] = 0;

			writeIntBigEndian(buf, 56, (int)(bitLength >> 32));
			writeIntBigEndian(buf, 60, (int)bitLength);

			processBlock(buf, 0);

			// Releasing buffer marks the digest as finished.
			this.buffer = null;
			this.unusedInts = null;
		}

		writeIntBigEndian(out, offset, this.hashA);
		writeIntBigEndian(out, offset + 4, this.hashB);
		writeIntBigEndian(out, offset + 8, this.cachedHash);
		writeIntBigEndian(out, offset + 12, this.hashD);
		writeIntBigEndian(out, offset + 16, this.clockBase);
	}

	/**
	 * Finishes the hash and returns the 20-byte SHA-1 value.
	 */
	private final byte[] digest() {
		byte[] digestValue = new byte[20];

		finishDigest(digestValue, 0);

		return digestValue;
	}

	/**
	 * Feeds bytes into the hash. It first tops up a partial buffer, then hashes whole 64-byte
	 * blocks straight from input, then keeps the tail. For example, 10 buffered bytes and 70 new
	 * ones fill one block with 54 and keep 16.
	 */
	private final void updateDigest(byte[] input, int offset, int length) {
		int len = length;
		int o = offset;

		if (this.bufferLength > 0) {
			int space = 64 - this.bufferLength;

			if (len >= space) {
				System.arraycopy(input, o, this.buffer, this.bufferLength, space);

				processBlock(this.buffer, 0);

				this.bufferLength = 0;
				o += space;
				len -= space;
			}
		}

		while (len >= 64) {
			processBlock(input, o);

			o += 64;
			len -= 64;
		}

		System.arraycopy(input, o, this.buffer, this.bufferLength, len);
		this.bufferLength += len;
	}

	/**
	 * The current Displayable, or null before authState reaches 1.
	 */
	public static Displayable getActiveDisplayable() {
		return Display.getDisplay(midlet).getCurrent() == null ? null : authState < 1 ? null : Display.getDisplay(midlet).getCurrent();
	}

	/**
	 * Raises authState; run calls it once after the splash.
	 */
	private void unlock() {
		authState++;
	}

	/**
	 * Reads four big-endian bytes as an int.
	 */
	private static int readInt(byte[] buf, int offset) {
		return ((buf[offset] & 0xFF) << 24 |
			(buf[(offset + 1)] & 0xFF) << 16 |
			(buf[(offset + 2)] & 0xFF) << 8 |
			buf[(offset + 3)] & 0xFF);
	}

	/**
	 * Checks and decrypts a blob laid out as a version byte equal to cacheMode and 7 salt bytes,
	 * then RC4 data keyed by SHA-1 of the salt and key. The decrypted text is a 4-byte size, a
	 * 4-byte marker that must be -1, the payload, and a 20-byte SHA-1 over the 8 header bytes plus
	 * everything before it. Any mismatch throws IllegalArgumentException.
	 */
	private byte[] decryptData(byte[] key, byte[] cipher) {
		int length = cipher.length;

		// 36 is the shortest allowed length: 8 header bytes, 8 bytes of size and marker, and a
		// 20-byte digest.
		if ((length >= 36) && (cipher[0] == this.cacheMode)) {
			resetDigest();
			updateDigest(cipher, 1, 7);
			updateDigest(key, 0, key.length);

			byte[] keyStream = digest();
			initKeyStream(keyStream);

			byte[] plain = new byte[length - 8];
			// Decrypts everything after the 8-byte header.
			rc4Crypt(cipher, 8, plain, 0, length - 8);

			resetDigest();
			updateDigest(cipher, 0, 8);
			// For example, a 1036-byte blob gives 1028 decrypted bytes, hashes the first 1008, and
			// copies 1000 bytes of payload.
			updateDigest(plain, 0, length - 28);

			byte[] expected = digest();

			for (int k = 0; k < 20; k++) {
				// Compares with the digest stored in the last 20 decrypted bytes.
				if (expected[k] != plain[(length - 28 + k)]) {
					throw new IllegalArgumentException();
				}
			}

			int size = readInt(plain, 0);
			int marker = readInt(plain, 4);

			byte[] result = new byte[size];

			// The payload is the text between the 8-byte size-and-marker header and the digest.
			if (marker == -1) {
				System.arraycopy(plain, 8, result, 0, length - 36);
				return result;
			}

			throw new IllegalArgumentException();
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Builds a 16-byte key from two decoded 8-character strings and decrypts data; any failure
	 * returns null.
	 */
	private byte[] loadEncryptedData() {
		try {
			byte[] key = new byte[16];

			System.arraycopy(decodeString("5a3<h4dg").getBytes(),
					         0,
							 key, 
							 0,
							 8);
			
			System.arraycopy(decodeString("3475g1f1").getBytes(),
							 0,
							 key,
							 8,
							 8);

			return decryptData(key, data);
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Decrypts the blob, reads 4-byte big-endian values into stringTable as decimal strings, and
	 * builds the splash image from byte 80, where a twenty-entry table ends. On failure, or when
	 * the image is null, the MIDlet is destroyed.
	 */
	private void decodeResources() {
			try {
				data = loadEncryptedData();

				int offset = 0;
				for (int i = 0; i < stringTable.length; i++) {
					// Each entry is the decimal form of a 4-byte big-endian value; for example,
					// bytes 00 00 01 00 give "256".
					stringTable[i] = new StringBuffer().append("").append((data[(offset)] & 0xFF) << 24 | (data[(offset + 1)] & 0xFF) << 16 | (data[(offset + 2)] & 0xFF) << 8 | data[(offset + 3)] & 0xFF).toString();
					offset += 4;
				}

				splashImage = Image.createImage(data, 80, data.length - 80);

				// The decrypted bytes are dropped once the image is built.
				data = null;

				if (splashImage == null) {
					midlet.notifyDestroyed();
				}
			} catch (Exception ex) {
				data = null;
				midlet.notifyDestroyed();
			}
	}

	/**
	 * Draws text with a black outline: four offset copies, then white on top, anchored top-left
	 * (20).
	 */
	private static final void DrawEffect(Graphics graphics, String string, int x, int y) {
		graphics.setColor(0);
		graphics.drawString(string, x, y - 1, 20);
		graphics.drawString(string, x - 1, y, 20);
		graphics.drawString(string, x + 1, y, 20);
		graphics.drawString(string, x, y + 1, 20);
		graphics.setColor(0xFFFFFF);
		graphics.drawString(string, x, y, 20);
	}

	/**
	 * Hands control to MIDlet1: startGame, then resumeGame.
	 */
	public void initGame() throws Exception {
		((MIDlet1)midlet).startGame();
		((MIDlet1)midlet).resumeGame();
	}
	

	/**
	 * Splash canvas: sets a 64 ms frame interval, decrypts the blob, goes full screen and becomes
	 * the current display. start must be called to run the splash.
	 */
	public GameCanvas2(MIDlet midlet2) {
		this.frameInterval = 64;
		this.decodeCount = 0;
		elapsedTime = 0L;

		midlet = midlet2;
		decodeResources();
		setFullScreenMode(true);

		Display.getDisplay(midlet).setCurrent(this);
	}

	/**
	 * Repaints about every 64 ms while shown, counting 64 ms per frame whatever the real time,
	 * until 2048 is reached. It then raises authState and starts the game. For example, a 10 ms
	 * paint is followed by a 54 ms sleep.
	 */
	public void run() {
		while (elapsedTime < this.tempTime) {
			if (isShown()) {
				long t = System.currentTimeMillis();

				repaint();
				serviceRepaints();

				int time = (int)(System.currentTimeMillis() - t);

				// Sleeps for the rest of the frame interval when the paint was faster.
				if (time < this.frameInterval) {
					try {
						Thread.sleep(this.frameInterval - time);
					} catch (Exception ex) {
					}
					elapsedTime += this.frameInterval;
				} else {
					elapsedTime += this.frameInterval;
				}
			}
		}

		// Must run before initGame. Until authState reaches 1, getTimeMillis returns 0, openResource
		// returns null and getActiveDisplayable returns null.
		unlock();
		try {
			initGame();
		} catch (Exception ex) {
		}
	}

	/**
	 * Runs the splash loop on a new thread.
	 */
	public void start() {
		new Thread(this).start();
	}

	/**
	 * Before unlock, transforms one stringTable entry per frame, up to 20, and draws the splash
	 * image on black; after unlock it draws nothing.
	 */
	public void paint(Graphics g) {
		if (authState < 1) {
			if (this.decodeCount < 20) {
				stringTable[decodeCount] = decodeString(stringTable[decodeCount]);
				this.decodeCount += 1;
			}

			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xFFFFFF);

			if (splashImage != null) {
				g.drawImage(splashImage, getWidth() / -2, getHeight() / -2, 3);
			}
		}
	}

	public static boolean verifyCheck9() {
		return checkValue9 != (hashString(stringTable[9]) - elapsedTime);
	}

	public static boolean verifyCheck18() {
		return checkValue18 != (hashString(stringTable[18]) - elapsedTime);
	}

	public static boolean verifyCheck1() {
		return checkValue1 != (hashString(stringTable[1]) - elapsedTime);
	}
}
