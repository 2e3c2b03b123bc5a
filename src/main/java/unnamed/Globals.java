package unnamed;

import javax.microedition.lcdui.Graphics;

import actionengine.GameCanvas2;

/**
 * A clip set: rectangles numbered in addClip order, each on an image named by its
 * GameCanvas2.imageCache slot, so clips can be built before their images are loaded.
 */
public final class Globals
{
  int[][]      rect;
  private int  count;

  public Globals( int size )
  {
    rect = new int[size][];
  }

  public void addClip( int x,int y,int w,int h,int image )
  {
    // Clip numbers run from 0 to size - 1 in call order.
    rect[count++] = new int[] { x, y, w, h, image };
  }

  void draw( Graphics g,int clip,int transform,int x,int y )
  {
    int[] r = rect[clip];
    // The image slot is read at draw time, so the image must be loaded by then.
    g.drawRegion(GameCanvas2.imageCache[r[4]], r[0], r[1], r[2], r[3], transform, x, y, Graphics.TOP|Graphics.LEFT);
  }
}
