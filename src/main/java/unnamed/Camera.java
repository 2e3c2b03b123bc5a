package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the tile map and the sprites through the views and moves the registered sprites on the
 * map. A world point (x, y) appears on screen at (x - getX(), y - getY()); every sprite drawn
 * through a view gets offsetX/offsetY = view origin - scroll, so posX + offsetX is its screen x.
 */
public final class Camera
{
  public boolean       active;
  private Layer[]      views;
  private TileLayer[]  tiles;
  private Sprite[]     sprites;

  public void setLayers( Layer[] views )
  {
    this.views = views;
  }

  public void setTileData( TileLayer[] tiles )
  {
    this.tiles = tiles;
  }

  public void setSprites( Sprite[] sprites )
  {
    this.sprites = sprites;
  }

  // View 0 starts centred on the first sprite.
  public void init()
  {
    // scroll adds to the current offset, so this centres the view only from a scroll of 0. Near a
    // map edge the clamp leaves the sprite off centre.
    scroll(0, 0, sprites[0].posX - (views[0].width >> 1), sprites[0].posY - (views[0].height >> 1));
  }

  // Lets go of the level before the next one is built.
  public void reset()
  {
    views = null;
    tiles = null;
    sprites = null;
  }

  public int getX()
  {
    // This is the world x shown at the screen's left edge. A view at screen x 0 scrolled to 64
    // gives 64.
    return views[0].scrollX - views[0].x;
  }

  public int getY()
  {
    return views[0].scrollY - views[0].y;
  }

  // The scroll stays within the map.
  public void scroll( int view,int layer,int dx,int dy )
  {
    Layer v = views[view];
    // Example: 6 columns of 16 pixels and a 32-wide view allow scrollX 0..64. A map narrower than
    // the view pins the scroll at 0.
    v.scrollX = Math.max(0, Math.min(v.scrollX + dx, TileLayer.cols*TileLayer.tileWidth - v.width));
    v.scrollY = Math.max(0, Math.min(v.scrollY + dy, TileLayer.rows*TileLayer.tileHeight - v.height));
  }

  /**
   * Moves sprite index of the registered array, each axis on its own. A step is refused, and that
   * coordinate left as it was, when the sprite's box 1 would leave the map sideways or its foot
   * point would leave the map or stand on a blocking tile of tile layer layer. A sideways step of
   * the sprite that view 0 follows (the first) is also refused when box 1 would leave view 0.
   */
  public void moveActor( int index,int layer,int dx,int dy )
  {
    Sprite s = sprites[index];
    int left = s.posX + dx + s.boxX[1];
    // The x step is tested at the old posY and the y step at the new posX. A diagonal move into a
    // wall therefore still slides along it.
    if( canStand(s, layer, s.posX + dx, s.posY)
        && (index != 0 || left >= views[0].scrollX && left + s.boxW[1] <= views[0].scrollX + views[0].width) )
      s.posX += dx;
    if( canStand(s, layer, s.posX, s.posY + dy) )
      s.posY += dy;
  }

  private boolean canStand( Sprite s,int layer,int x,int y )
  {
    int mapWidth = TileLayer.cols*TileLayer.tileWidth;
    int left = x + s.boxX[1];
    // Tile bytes are signed, so a set high bit reads as negative and blocks. Only the foot point
    // is tested against tiles; box 1 is tested only against the map's sides.
    return left >= 0 && left + s.boxW[1] <= mapWidth && x >= 0 && x < mapWidth
        && y >= 0 && y < TileLayer.rows*TileLayer.tileHeight
        && tiles[layer].data[y/TileLayer.tileHeight][x/TileLayer.tileWidth] >= 0;
  }

  // Box 1 of the sprite is out of view 0.
  public boolean isOffscreen( Sprite s )
  {
    Layer v = views[0];
    // A sprite whose edges only touch the view counts as off screen.
    return !ImageLoader.overlaps(s.posX + s.boxX[1], s.posY + s.boxY[1], s.boxW[1], s.boxH[1],
                                 v.scrollX, v.scrollY, v.width, v.height);
  }

  public boolean isOffscreen( Sprite[] list,int index )
  {
    return isOffscreen(list[index]);
  }

  public void drawBackground( Graphics g,int view )
  {
    Layer v = views[view];
    TileLayer t = tiles[view];
    int tw = TileLayer.tileWidth;
    int th = TileLayer.tileHeight;
    g.setClip(v.x, v.y, v.width, v.height);
    // Only the tiles that meet the view are drawn.
    for( int row = v.scrollY/th; row < TileLayer.rows && row*th < v.scrollY + v.height; row++ )
    {
      for( int col = v.scrollX/tw; col < TileLayer.cols && col*tw < v.scrollX + v.width; col++ )
      {
        // The blocking bit is masked off. A tile value of 0 or 0x80 draws nothing.
        int clip = (t.data[row][col] & 0x7f) - 1;
        if( clip >= 0 )
          t.clips.draw(g, clip, 0, v.x + col*tw - v.scrollX, v.y + row*th - v.scrollY);
      }
    }
  }

  // The image repeats across the view from the top of the map and scrolls at half speed.
  public void drawImageLayer( Graphics g,int view,Image image )
  {
    Layer v = views[view];
    g.setClip(v.x, v.y, v.width, v.height);
    // Drawing starts left of the view by half the scroll modulo the image width. With scrollX 100
    // and a 40-wide image, it starts at v.x - 10.
    for( int x = v.x - (v.scrollX >> 1)%image.getWidth(); x < v.x + v.width; x += image.getWidth() )
    {
      g.drawImage(image, x, v.y - v.scrollY, Graphics.TOP|Graphics.LEFT);
    }
  }

  public void drawSprite( Graphics g,int view,Sprite s )
  {
    Layer v = views[view];
    g.setClip(v.x, v.y, v.width, v.height);
    draw(g, s, v.x - v.scrollX, v.y - v.scrollY);
  }

  // Back to front: a sprite standing lower on the screen is drawn over one standing higher.
  public void drawSprites( Graphics g,int view,Sprite[] list )
  {
    // An insertion sort by posY into a new array; the list itself is untouched. Sprites with equal
    // posY keep their list order, so the later one is drawn on top.
    Sprite[] sorted = new Sprite[list.length];
    for( int i = 0; i < list.length; i++ )
    {
      int j = i;
      for( ; j > 0 && sorted[j - 1].posY > list[i].posY; j-- )
      {
        sorted[j] = sorted[j - 1];
      }
      sorted[j] = list[i];
    }
    for( int i = 0; i < sorted.length; i++ )
    {
      drawSprite(g, view, sorted[i]);
    }
  }

  // The positions of these sprites are screen coordinates.
  public void drawSpritesOnTop( Graphics g,int view,Sprite[] list )
  {
    for( int i = 0; i < list.length; i++ )
    {
      draw(g, list[i], 0, 0);
    }
  }

  private static void draw( Graphics g,Sprite s,int offsetX,int offsetY )
  {
    // The offsets are stored even for an inactive sprite, which is then not drawn.
    s.offsetX = offsetX;
    s.offsetY = offsetY;
    if( s.active )
      s.draw(g, s.posX + offsetX, s.posY + offsetY);
  }
}
