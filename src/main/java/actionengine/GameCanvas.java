/*
 * Full-screen canvas that holds the current scene and draws one frame per paint call. Each frame
 * renders and updates the scene, overlays any running screen transition, shows a loading bar while
 * an intro is active, and in paint mode 1 runs the end-of-level fade. setScreen swaps scenes by id
 * and disposes the old one. Key state is a single last-pressed code, compared against codes read
 * from the /key resource at startup. Most state is static and shared with Transition, GameCanvas2
 * and LevelSelect, which set the transition flags, paint mode, intro length and level progress
 * that paint reads.
 */
package actionengine;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;

public final class GameCanvas extends Canvas implements EngineListener
{
  /**
   * While true, paint shows the loading bar on any screen other than 1 and 2; on screens 1 and 2
   * it renders the scene but neither updates it nor runs transitions.
   */
  public static boolean      introActive = true;
  private static EngineListener  currentScene = null;
  public static int          screenWidth;
  public static int          screenHeight;
  /**
   * Holds -1 until the first setScreen call.
   */
  private static int         currentScreen = -1;
  /**
   * Counts loading-bar frames from 0 up to introLength-1 and resets to 0 when the bar completes.
   */
  static int                 introOffset;
  /**
   * Mode 0 is normal play and mode 1 is the end-of-level fade; any other value draws nothing.
   */
  static int                 paintMode;
  private static int         introLength;
  private Image[]            loadingImages = null;
  static GameCanvas          instance;
  private int                fadeAlpha;
  /**
   * Holds only the latest key. Releasing any key sets it to -99, even while another key is still
   * held.
   */
  static int                 lastKey;

   // 以下是所有按键的键值的定义
  // 需要的话,可以与具体机型对应
  private static int  keyUpCode = -1;
  private static int  keyDownCode = -2;
  private static int  keyLeftCode = -3;
  private static int  keyRightCode = -4;
  private static int  keyFireCode = -5;
   // 确定  返回
  private static int  keyConfirmCode = -6;
  private static int  keyCancelCode = -7;

  
  /**
   * Any exception during setup is printed and swallowed, so the canvas may be only partly set up.
   */
  public GameCanvas()
  {
    try
    {
      this.initialize();
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
    }
  }

  private void initialize()
  {
    instance = this;
    this.setFullScreenMode(true);
    // The size is read after switching to full screen, so it covers the whole display.
    screenWidth = this.getWidth();
    screenHeight = this.getHeight();
    // Loads /res/load0.png to /res/load3.png. The loading bar draws image 1 at the left, image 0
    // at the right, image 2 as the sliding bar and image 3 as its moving head.
    loadingImages = new Image[4];
    for( int i = 0; i < loadingImages.length; i++ )
    {
      if( loadingImages[i] == null )
        loadingImages[i] = ImageLoader.loadImage( new StringBuffer("/res/load").append(i).append(".png").toString() );
    }
    loadKeyCodes();
    setScreen(1);
  }

  public final void update()
  {
  }

  public final void render( Graphics g )
  {
  }

  /**
   * Disposes the old scene before building the new one. An id with no case (anything other than 1,
   * 2, 11 or 13) leaves currentScene null.
   */
  public static void setScreen(int screen)
  {
    currentScreen = screen;
    if( currentScene != null )
      currentScene.dispose();
    currentScene = null;
    switch( currentScreen )
    {
      case 1:
        currentScene = new SplashScreen( new String[] {"0.png","5.png","1.png","2.png"},15 );
        return;
      case 2:
        currentScene = new MainMenu();
        return;
      case 11:
        currentScene = new GameCanvas2();
        return;
      case 13:
          currentScene = new LevelSelect();
          return;
      default: return;
    }
  }

  public final void tick()
  {
  }

  public final void dispose()
  {
  }

  /**
   * Runs once per repaint request from the game loop, so every counter advanced here (transition
   * step, introOffset, fadeAlpha) moves one unit per frame.
   */
  protected final void paint( Graphics g )
  {
    g.setFont(EngineListener.font);
    switch( paintMode )
    {
      case 0:
        if( !introActive || currentScreen == 1 || currentScreen == 2 )
        {
          g.setColor(0);
          g.fillRect(0, 0, screenWidth, screenHeight);
          if( currentScene != null )
          {
            currentScene.render(g);
            // During an intro on screens 1 or 2, the frame stops after rendering, so no transition
            // is drawn or advanced.
            if( introActive )
              break;
            // The scene is frozen while a transition plays over it.
            if( !Transition.active )
              currentScene.update();
          }
          
          if( Transition.active )
          {
            boolean reverse = Transition.reverse;
            int type = Transition.type;
            int step = Transition.step;

            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            // Reverse patterns cover more of the screen as step grows; forward patterns uncover
            // it.
            if( reverse )
            {
              if ( type == 0 )
              {
                // Type 0 fills each 8-pixel column step pixels wide. For example, at step 4 on a
                // 240-wide screen, all 30 columns are half filled.
                for( int x = 0; x < screenWidth/8; x++)
                {
                  g.fillRect(x << 3, 0, step, screenHeight);
                }
              }
              else if( type == 1 )
              {
                // Type 1 uses a 7x7 grid at 32-pixel spacing with radius step-x, so each column
                // starts growing one frame after the column to its left. drawSquare caps the
                // radius at 3, giving 32-pixel squares that meet.
                for( int x = 0; x < 7; x++)
                {
                  for( int y = 0; y < 7; y++)
                  {
                    Transition.drawSquare(g, 16 + (x << 5), 16 + (y << 5),-x + step);
                  }
                }
              }
              else if( type == 2 )
              {
                // Type 2 grows rounded squares on a 16-pixel grid, sized step-x-y, so the fill
                // spreads diagonally from the top-left corner.
                for( int x = 0; x < step; x++)
                {
                  for( int y = 0; y < step; y++)
                  {
                    g.fillRoundRect((x << 4) - (step - x - y >> 1), (y << 4) - (step - x - y >> 1), step - x - y, step - x - y, 8, 8);
                  }
                }
              }
              else if( type == 3 )
              {
                // Type 3 draws 8-pixel bands, each step-y pixels tall, so each band starts one
                // frame after the band above it.
                int h = screenHeight/8;
                for( int y = 0; y < h; y++)
                {
                  g.setClip(0, y << 3, screenWidth, step - y);
                  g.fillRect(0, y << 3, screenWidth, step - y);
                }
              }
            }
            else
            {
              if( type == 0 )
              {
                for( int x = 0; x < screenWidth / 8; x++)
                {
                  g.fillRect(x << 3, 0, 8 - step, screenHeight);
                }
              }
              else if( type == 1 )
              {
                // The forward type 1 grid is 17x17 with radius x+3-step, so column x disappears
                // once step passes x+3, clearing from the left.
                for( int x = 0; x < 17; x++)
                {
                  for( int y = 0; y < 17; y++)
                  {
                    Transition.drawSquare(g, 16 + (x << 5), 16 + (y << 5),x + 3 - step);
                  }
                }
              }
              else if( type == 2 )
              {
                // Mirrors the reverse type 2 pattern anchored at the bottom-right corner, with
                // sizes 33-step-x-y shrinking as step grows.
                for( int x = 0; x < 33 - step; x++)
                {
                  for( int y = 0; y < 33 - step; y++)
                  {
                    g.fillRoundRect(screenWidth - (x << 4) - (33 - step - x - y >> 1), screenHeight - (y << 4) - (33 - step - x - y >> 1), 33 - step - x - y, 33 - step - x - y, 8, 8);
                  }
                }
              }
              else if( type == 3 )
              {
                int h = screenHeight / 8;
                for( int y = 0; y < h; y++)
                {
                  // Bands are filled from the bottom up, each shrinking as step nears
                  // stepsFor(3)=35.
                  g.setClip(0, h - 1 - y << 3, screenWidth, Transition.stepsFor(3) - step - y);
                  g.fillRect(0, h - 1 - y << 3, screenWidth, Transition.stepsFor(3) - step - y);
                }
              }
            }
          }
          // The step is drawn and then incremented, so a transition shows steps 0 through
          // stepsFor(type); type 0 lasts 11 frames and ends when step goes from 10 to 11.
          if( Transition.active && ++Transition.step > Transition.stepsFor(Transition.type) )
          {
            Transition.step = 0;
            Transition.active = false;
          }
          return;
        }
        else
        {
          // Loading bar: image 2 slides left by introOffset/introLength of its width. For example,
          // with introLength 7, introOffset 3 and a 140-pixel bar, it is drawn at x = -3*140/7 =
          // -60.
          clearScreen(g,0);
          int loadingBarY = screenHeight*5/6;
          g.drawImage(loadingImages[1],0, loadingBarY,
                      Graphics.LEFT|Graphics.VCENTER);
          g.drawImage( loadingImages[0],screenWidth,loadingBarY,
                       Graphics.VCENTER|Graphics.RIGHT);
          g.drawImage(loadingImages[2],(- introOffset*loadingImages[2].getWidth()/introLength),loadingBarY,
                      Graphics.LEFT|Graphics.VCENTER);
          if( introOffset != 0 )
          {
            g.drawImage(loadingImages[3],(- introOffset*loadingImages[2].getWidth()/introLength + loadingImages[2].getWidth()),loadingBarY,
                        Graphics.VCENTER|Graphics.HCENTER);
          }
          g.setColor(0xffffff);
          g.setFont(EngineListener.font);
          // Only the scene's tick runs during loading frames; its render and update do not.
          currentScene.tick();
          // When the bar fills, a forward type 1 transition starts and the intro ends, so the next
          // frame takes the render branch.
          if( ++introOffset >= introLength )// introOffset 为静态变量,跨帧累加
          {
            Transition.active = true;
            Transition.reverse = false;
            Transition.type = 1;
            introOffset = 0;
            introActive = false;
          }
          return;
        }
      // The fade darkens by 8 alpha per frame from 0 and reaches 0xf8 after 31 frames. It then
      // either unlocks the next level and returns to level select, or shows the game-over image
      // until OK is pressed.
      case 1:
        // The colour is black, with fadeAlpha in the top (alpha) byte.
        ImageLoader.fillAlphaRect( g,0,0,screenWidth,screenHeight, fadeAlpha << 24 );
        if( fadeAlpha >= 0xf8 )
        {
          // Counts as a win only if a level was entered and actor 0 still has hp. The slot after
          // pageOffset+levelIndex is unlocked only if it lies inside the array.
          if( LevelSelect.levelEntered && GameCanvas2.actors[0].hp > 0)
          {
            if( (LevelSelect.pageOffset+LevelSelect.levelIndex+1) < LevelSelect.unlocked.length)
            {
              LevelSelect.unlocked[LevelSelect.pageOffset+LevelSelect.levelIndex+1] = true;
            }
            // Reset before leaving so that the next fade starts from transparent.
            fadeAlpha = 0;
            GameCanvas.setScreen(13);
            LevelSelect.levelEntered = false;
          }
          else
          {
            g.drawImage( GameCanvas2.instance.gameOverImage,screenWidth / 2,screenHeight / 2,Graphics.VCENTER|Graphics.HCENTER);
            g.setColor(0xffffff);
            // Anchor 36 is BOTTOM|LEFT (32|4), so the text sits in the bottom-left corner.
            g.drawString("返回主菜单",0,screenHeight,36);
            if( isOkPressed() )
            {
              fadeAlpha = 0;
              setScreen(2);
            }
            break;
          }
        }
        else fadeAlpha += 8;
        return;
      default:
        break;
    }

  }

  /**
   * Starts the loading bar, which paint then fills over length frames. length must be non-zero
   * because paint divides by introLength.
   */
  public static final void setIntroLength(int length)
  {
    introLength = length;
    introActive = true;
  }

  public static final void clearScreen( Graphics g,int rgb )
  {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
  }

  public final void requestRepaint()
  {
    this.repaint();
  }

  protected final void keyPressed( int keyCode )
  {
    lastKey = keyCode;
  }

  protected final void keyReleased( int keyCode )
  {
    lastKey = -99;
  }
  
  /**
   * Sets the same -99 as a key release, so a held key stops matching every check until the next
   * press.
   */
  public static void clearKey()
  {
    lastKey = -99;
  }
  
  /**
   * The direction and fire checks also accept keypad 2, 8, 4, 6 and 5; OK and Cancel match only
   * the codes read from /key.
   */
  public static boolean isUpPressed()
  {
    return ( lastKey==keyUpCode || lastKey==Canvas.KEY_NUM2 );
  }
  public static boolean isDownPressed()
  {
    return ( lastKey == keyDownCode || lastKey==Canvas.KEY_NUM8);
  }
  
  public static boolean isLeftPressed()
  {
    return ( lastKey==keyLeftCode || lastKey==Canvas.KEY_NUM4 );
  }

  public static boolean isRightPressed()
  {
    return ( lastKey==keyRightCode || lastKey==Canvas.KEY_NUM6 );
  }
  
  public static boolean isFirePressed()
  {
    return ( lastKey==keyFireCode || lastKey==Canvas.KEY_NUM5 );
  }
  
  public static boolean isOkPressed()
  {
    return lastKey==keyConfirmCode;
  }
  
  public static boolean isCancelPressed()
  {
    return lastKey==keyCancelCode;
  }
  
  // 从 /key 文件读取按键键值,每行取 ">" 之后的部分
  private static void loadKeyCodes()
  {
        // /key needs seven non-empty lines, in the order up, down, left, right, fire, confirm,
        // cancel. Each value is the text after the first '>' (or the whole line if it has none),
        // so "up>-1" gives -1.
        TextFile t = new TextFile("/key");
        Vector lineList = new Vector();
        String[] lines = null;
        if (t.data != null)
        {
            while(true)
            {
                // Empty lines are skipped so that they do not shift the order of the codes.
                if(t.position == t.data.length)
                {
                    break;
                }
                else
                {
                    String currentLine = t.nextLine();
                    if (currentLine.length() > 0)
                    {
                         lineList.addElement(currentLine);
                    }
                }   
            }
            lines = new String[lineList.size()];
            for (int i = 0; i < lines.length; i++)
            {
                lines[i] = (String)lineList.elementAt(i);
            }
            lineList.removeAllElements();
        }
        else
        {
            lines = null;
        }


        for (int i = 0; i < lines.length; i++)
        {
            int p =   lines[i].indexOf(">");
            lines[i] = lines[i].substring(p+1,lines[i].length());
        }
		t.close();


        // A value that is not an int throws here before any code is assigned, and the exception
        // reaches the constructor's catch.
        keyUpCode = Integer.parseInt(lines[0]);
        keyDownCode = Integer.parseInt(lines[1]);
        keyLeftCode = Integer.parseInt(lines[2]);
        keyRightCode = Integer.parseInt(lines[3]);
        keyFireCode = Integer.parseInt(lines[4]);
        keyConfirmCode = Integer.parseInt(lines[5]);
        keyCancelCode = Integer.parseInt(lines[6]);
  }

  /**
   * Forwards visibility changes to the scene. MIDlet1 also calls these directly from pauseApp and
   * on later starts, so currentScene must be set by then.
   */
  protected final void showNotify()
  {
    currentScene.onShow();
    System.out.println("show");
  }

  protected final void hideNotify()
  {
    currentScene.onHide();
    System.out.println("hide");
  }
  
  public final void onHide(){}

  
  public final void onShow(){}
}
