/*
 * Wraps a string by character to a pixel width and draws it in a box. Mode 0 draws a window of
 * visibleLines lines starting at scrollLine. Mode 1 draws every line centred on the screen,
 * clipped to the box, starting one box height below its top. Lines are a fixed 20 pixels apart.
 */
package actionengine;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollText
{
  private int originX;
  private int originY;
  private int boxWidth;
  private int boxHeight;
  public String[] lines;
  public int visibleLines;
  private int textColor;
  public int scrollLine;
  private int scrollPixel;
  
  private int alignMode;
  
  private static int lineHeight = 20;

  public ScrollText( int x, int y, int w, int h, int color, int f, Font font, String str, boolean autoScroll, int scrollStep )
  {
    originX = x;
    originY = y;
    boxWidth = w;
    boxHeight = h;
    textColor = color;
    alignMode = 0;
    scrollLine = 0;
    scrollPixel = 0;
    lines = wrapText(str,font,w);
    // Shows as many 20-pixel lines as fit, capped at the line count; h 90 with 3 lines gives
    // min(4, 3) = 3.
    visibleLines = h / lineHeight;
    if( lines != null && visibleLines > lines.length )
      visibleLines = lines.length;
  }

  public final void draw(Graphics g)
  {
    if( lines == null || lines.length == 0 )
    {
      return;
    }
    g.setColor(textColor);
    switch( alignMode )
    {
      case 0:
        // Callers must keep scrollLine + visibleLines within lines.length, or this index runs past
        // the array.
        for( int line = visibleLines - 1; line >= 0; line-- )
          g.drawString(lines[scrollLine + line], originX, (originY + line * lineHeight), 0);
        break;
      case 1:
        g.setClip(originX, originY, boxWidth, boxHeight);
        // Lines outside the box are skipped. Anchor 17 is TOP|HCENTER, centred on the screen
        // rather than the box.
        int y = originY + boxHeight;
        for( int line = lines.length - 1; line >= 0; line-- )
        {
          int yCoord = y + line * lineHeight;
          if ( yCoord < originY - lineHeight || yCoord > originY + boxHeight )
            continue;
          g.drawString(lines[line], GameCanvas.screenWidth >> 1, yCoord, 17);
        }
        break;
    }
  }

  /**
   * Breaks before any character that would bring the line width up to maxWidth; '\n' ends a line
   * and is dropped. A character that is alone as wide as maxWidth first pushes an empty line.
   * Empty text gives null, not an empty array.
   */
  public static String[] wrapText(String text, Font font, int maxWidth)
  {
    Vector collectedLines = new Vector(10, 3);
    StringBuffer currentLine = new StringBuffer();
    int index;
    int textLength = text.length();
    for( index = 0; index < textLength; index++ )
    {
      char ch = text.charAt(index);
      if( ch == '\n' )
      {
        collectedLines.addElement(currentLine.toString());
        currentLine.delete(0, currentLine.length());
        continue;
      }
      if( font.stringWidth(currentLine.toString()) + font.charWidth( ch ) >= maxWidth )
      {
        collectedLines.addElement(currentLine.toString());
        currentLine.delete(0, currentLine.length());
      }
      currentLine.append(ch);
    }

    // Keeps a final partial line; text ending in '\n' gets no blank line after it.
    if( index == textLength && currentLine.length() > 0 )
      collectedLines.addElement(currentLine.toString());
    textLength = collectedLines.size();

    String[] lines = null;
    if( textLength > 0 )
    {
      lines = new String[textLength];
      for( int k = 0; k < textLength; k++ )
      {
        lines[k] = (String)collectedLines.elementAt(k);
      }
      return lines;
    }
    else
      return null;
  }
}
