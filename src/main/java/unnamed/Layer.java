package unnamed;

/**
 * A view: the screen rectangle (x, y, width, height) that shows the map from (scrollX, scrollY).
 * The tile size, layer and flag arguments are not used; the Camera takes the map from TileLayer.
 */
public final class Layer
{
  public int  scrollX;
  public int  scrollY;
  public int  width;
  public int  height;
  /**
   * The screen position of the view, read by Camera.
   */
  int         x;
  int         y;

  /**
   * The scroll starts at (0, 0).
   */
  public Layer( int x,int y,int width,int height,int tileWidth,int tileHeight,int layer,boolean flag )
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
