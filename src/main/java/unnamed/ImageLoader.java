package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads images and sprite files and draws images, numbers and text.
 * A sprite file (big-endian): short offsetX, short offsetY; short n and n bytes of parts (nine a
 * clip: image slot, then x, y, w, h as byte pairs); short a, then per action short n and n bytes
 * (seven a frame: part, x, y as byte pairs, then the flag byte); short b, then per box four
 * shorts x, y, w, h; in .dat and .pak files only, short l, then per layer short n and n bytes
 * (byte pairs: clip, x, y for each piece).
 */
public final class ImageLoader
{
  public static byte[]    parts;
  public static byte[][]  actions;
  public static int[][]   boxes;
  public static byte[][]  layers;
  public static int       offsetX;
  public static int       offsetY;

  public static Image loadImage( String path )
  {
    try
    {
      return Image.createImage(path);
    }
    catch( Exception ex )
    {
      // Any failure to load gives null.
      return null;
    }
  }

  public static Image createImage( String path )
  {
    return loadImage(path);
  }

  public static void loadDat( String path )
  {
    // .dat and .pak files carry a layer block. loadNpc leaves layers as the last of these loads
    // set them.
    readSprite(path, true);
  }

  public static void loadPak( String path )
  {
    readSprite(path, true);
  }

  public static void loadNpc( String path )
  {
    readSprite(path, false);
  }

  private static void readSprite( String path,boolean withLayers )
  {
    try
    {
      // All results go into static fields, so each load replaces the previous one's. Read them
      // before loading again.
      DataInputStream in = new DataInputStream(ImageLoader.class.getResourceAsStream(path));
      offsetX = in.readShort();
      offsetY = in.readShort();
      // Counts are signed shorts. Past 32767 they turn negative and the load fails.
      parts = new byte[in.readShort()];
      in.readFully(parts);
      actions = readBlocks(in);
      boxes = new int[in.readShort()][4];
      for( int i = 0; i < boxes.length; i++ )
      {
        for( int j = 0; j < 4; j++ )
        {
          boxes[i][j] = in.readShort();
        }
      }
      if( withLayers )
        layers = readBlocks(in);
      in.close();
    }
    catch( Exception ex )
    {
      // A failed load is printed. Fields read before the error already hold the new file's values.
      ex.printStackTrace();
    }
  }

  private static byte[][] readBlocks( DataInputStream in ) throws IOException
  {
    byte[][] blocks = new byte[in.readShort()][];
    for( int i = 0; i < blocks.length; i++ )
    {
      blocks[i] = new byte[in.readShort()];
      in.readFully(blocks[i]);
    }
    return blocks;
  }

  // Big-endian signed 16-bit value.
  public static int combine( byte high,byte low )
  {
    // The low byte is masked so its sign does not spread. (0x01, 0x80) gives 384, and (0xff, 0xfe)
    // gives -2.
    return (short)((high << 8) | (low & 0xff));
  }

  public static boolean overlaps( int x1,int y1,int w1,int h1,int x2,int y2,int w2,int h2 )
  {
    // The ranges are half-open. Rectangles that share only an edge, or that have zero width or
    // height, do not overlap.
    return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
  }

  public static void drawImageRegion( Image image,int x,int y,int w,int h,int transform,int destX,int destY,int anchor,Graphics g )
  {
    // Regions with zero or negative size are skipped.
    if( w > 0 && h > 0 )
      g.drawRegion(image, x, y, w, h, transform, destX, destY, anchor);
  }

  public static void drawTransformed( Graphics g,Image image,int x,int y,int transform,int anchor )
  {
    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
  }

  public static void drawImageClip( Graphics g,Image image,int x,int y,int clipX,int clipY,int w,int h )
  {
    g.drawRegion(image, clipX, clipY, w, h, 0, x, y, Graphics.TOP|Graphics.LEFT);
  }

  // The image is a strip of the ten digits 0-9 of equal width; the number's top-left is (x, y).
  public static void drawNumber( Graphics g,Image digits,int value,int x,int y )
  {
    paintNumber(g, digits, value, x, y, false);
  }

  public static void drawDigits( Graphics g,Image digits,int value,int x,int y )
  {
    paintNumber(g, digits, value, x, y, false);
  }

  // As drawNumber at half opacity.
  public static void drawNumberFading( Graphics g,Image digits,int value,int x,int y )
  {
    paintNumber(g, digits, value, x, y, true);
  }

  private static void paintNumber( Graphics g,Image digits,int value,int x,int y,boolean fading )
  {
    String text = String.valueOf(value);
    // Each digit is a tenth of the strip, so a 100-wide image gives 10-pixel digits. value must
    // not be negative, because '-' has no place in the strip.
    int w = digits.getWidth()/10;
    int h = digits.getHeight();
    // One buffer is reused. Each digit's image is made from it before the next digit is read.
    int[] rgb = fading ? new int[w*h] : null;
    for( int i = 0; i < text.length(); i++ )
    {
      int digit = text.charAt(i) - '0';
      if( !fading )
      {
        g.drawRegion(digits, digit*w, 0, w, h, 0, x + i*w, y, Graphics.TOP|Graphics.LEFT);
        continue;
      }
      digits.getRGB(rgb, 0, w, digit*w, 0, w, h);
      for( int j = 0; j < rgb.length; j++ )
      {
        // This halves the alpha and keeps the colour: 0xff123456 becomes 0x7f123456.
        rgb[j] = (rgb[j] >>> 1 & 0x7f000000) | (rgb[j] & 0xffffff);
      }
      g.drawImage(Image.createRGBImage(rgb, w, h, true), x + i*w, y, Graphics.TOP|Graphics.LEFT);
    }
  }

  // The text in fill over a one-pixel outline.
  public static void drawText( Graphics g,String text,int x,int y,int outline,int fill,int anchor )
  {
    g.setColor(outline);
    // Four one-pixel offsets form the outline. The diagonals are not drawn.
    g.drawString(text, x - 1, y, anchor);
    g.drawString(text, x + 1, y, anchor);
    g.drawString(text, x, y - 1, anchor);
    g.drawString(text, x, y + 1, anchor);
    g.setColor(fill);
    g.drawString(text, x, y, anchor);
  }

  public static void fillAlphaRect( Graphics g,int x,int y,int w,int h,int argb )
  {
    // One row of the colour is drawn h times with alpha blending.
    int[] row = new int[w];
    for( int i = 0; i < w; i++ )
    {
      row[i] = argb;
    }
    for( int i = 0; i < h; i++ )
    {
      g.drawRGB(row, 0, w, x, y + i, w, 1, true);
    }
  }
}
