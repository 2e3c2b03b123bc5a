/*
 * Application entry point: the first start builds GameCanvas2, and later starts only re-show the
 * canvas. initGame creates the canvas and starts this object's frame loop. Each pass requests a
 * repaint, waits out the frame time, and advances GameCanvas2.timeMillis only while the game is
 * neither dirty nor key-locked. canvas and app must be set by initGame before pauseApp, a later
 * start or exitApp use them.
 */
package actionengine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDlet1 extends MIDlet implements Runnable
{
  private static MIDlet1 app;
  private Thread          gameThread;
  private GameCanvas      canvas;
  private int             frameRate;
  public static long      loopCount = 0;
  private boolean         paused;
  private long            pausedTime;
  public static int       startCount = 0;
  private static int      frameCount;
  
  public void startApp()
  {
    if( startCount==0 )
    {
        // startCount makes this branch run once; later startApp calls only forward a show
        // notification.
        new GameCanvas2(this).start();
      startCount++;
    }
    else
    {
        showCanvas();
    }
    
  }
  
  public void pauseApp()
  {
        canvas.hideNotify();
  }
  
  public void destroyApp( boolean unconditional )
  {
    app.notifyDestroyed();
    app = null;
  }


    public static void exitApp()
	{
		app.destroyApp(true);
	}

  public void run()
  {
    try
    {
      long start;
      for( ; ; )
      {
        // lastTick marks the start of this pass, so each delta added below covers one pass.
        GameCanvas2.lastTick = start = System.currentTimeMillis();
        canvas.requestRepaint();
        frameCount++;
        loopCount++;
        // Frame time is 1000/frameRate ms: 200 ms while the kill banner shows, otherwise 66 ms
        // because of integer division.
        if( GameCanvas2.killBannerShown ) frameRate = 5;
        else                         frameRate = 15;
        
        // Busy-waits with yields rather than sleeping until the frame time has passed.
        while( System.currentTimeMillis()-start < 1000/frameRate )
        {
          Thread.yield();
        }
        // 以上是一帧游戏(一个主循环)的处理,及指定刷屏率

        // 以下处理游戏的时间变量,在暂停时不计时间
        if( GameCanvas2.dirty || GameCanvas2.keyLocked )
        {
          // pausedTime holds the loop that enters this pause; each pause sets it anew.
          if( !paused ) // 进入暂停状态
          {
            paused = true;
            pausedTime = System.currentTimeMillis()-start; // 本次暂停的时长
          }
        }
        else if( paused ) // 不是暂停,从暂停中恢复[正常执行]
        {
          paused = false;
          // Subtracts this pause's pausedTime from this loop's delta, so timeMillis skips the
          // paused span.
          GameCanvas2.timeMillis += System.currentTimeMillis()-GameCanvas2.lastTick-pausedTime;
        }
        else // 无损失的情况下的正常执行
        {
          // Adds the full duration of this pass to the game clock.
          GameCanvas2.timeMillis += System.currentTimeMillis()-GameCanvas2.lastTick;
        }
      }
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Runs the canvas setup, including the first scene, before the frame loop starts, so the first
   * repaint has a scene to draw.
   */
  public void initGame()
  {
    canvas = null;
    frameRate = 15;
    app = this;
    canvas = new GameCanvas();
    Display.getDisplay( this ).setCurrent( canvas );
    gameThread = new Thread( this );
    gameThread.start();
  }
  
  public void showCanvas()
  {
      canvas.showNotify();
	  
  }
  
  public void startGame()
  {
    initGame();
  }
    public void resumeGame()
    {
      showCanvas();
    }
}
