package unnamed;

/**
 * The tile map. Each entry of data is one row of tiles, so rows and cols come from its size. The
 * low seven bits of a tile byte are its clip number plus one (0 draws nothing); the high bit
 * marks a tile that blocks movement. The five trailing arguments are not used.
 */
public final class TileLayer
{
  /**
   * Static: the last TileLayer built sets the map size and tile size for every layer and for
   * Camera.
   */
  public static int  cols;
  public static int  rows;
  public static int  tileWidth;
  public static int  tileHeight;
  Globals            clips;
  byte[][]           data;

  public TileLayer( Globals clips,byte[][] data,int tileWidth,int tileHeight,int a,int b,int c,int d,int e )
  {
    this.clips = clips;
    this.data = data;
    rows = data.length;
    // data must have at least one row, and every row is taken to be as long as the first.
    cols = data[0].length;
    TileLayer.tileWidth = tileWidth;
    TileLayer.tileHeight = tileHeight;
  }
}
