/*
 * Keeps a single scroll thumb in static state. setColors has to come before build, since build
 * bakes the colors into a 4-pixel-wide RGB image. build sizes the thumb in proportion to the
 * visible share of the rows, and draw places it along the track by offset, which setOffset sets as
 * a row position minus the page size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollIndicator
{
  private static int x;
  private static int y;
  private static int visibleRows;
  private static int pageRows;
  private static int hiddenRows;
  private static int offset;
  private static int trackHeight;
  private static int thumbHeight;
  private static int innerColor;
  private static int borderColor;
  private static Image thumb;
  
  public static void build(int left, int top, int height, int rows, int page, int total)
  {
    x = left;
    y = top;
    trackHeight = height;
    visibleRows = rows;
    pageRows = page;
    hiddenRows = (total - pageRows);
    offset = 0;
    // A 100 px track showing 4 of 10 rows gives 4*100/10 = 40 px, and draw moves it over the
    // remaining 60 px as offset goes from 0 to 6.
    thumbHeight = (visibleRows * trackHeight / (hiddenRows + pageRows));
    // At least one pixel when the rows far outnumber the track pixels.
    if (thumbHeight == 0) {
      thumbHeight = 1;
    }
    int[] pixels = new int[4 * thumbHeight];
    // each row is border, inner, inner, border
    for (int j = 0; j < pixels.length; j += 4)
    {
      pixels[j + 3] = borderColor;
      pixels[j] = borderColor;
      pixels[j + 2] = innerColor;
      pixels[j + 1] = innerColor;
    }
    // first and last rows get transparent corners
    pixels[pixels.length - 1] = 0;
    pixels[pixels.length - 4] = 0;
    pixels[3] = 0;
    pixels[0] = 0;
    pixels[pixels.length - 2] = borderColor;
    pixels[pixels.length - 3] = borderColor;
    pixels[2] = borderColor;
    pixels[1] = borderColor;
    // Alpha is processed, so the zero corner pixels are fully transparent.
    thumb = Image.createRGBImage(pixels, 4, thumbHeight, true);
    System.gc();
  }
  
  public static void setColors(int inner, int border)
  {
    innerColor = inner;
    borderColor = border;
  }
  
  public static void setOffset(int value)
  {
    offset = (value - pageRows);
  }
  
  public static void draw(Graphics g)
  {
    int dy = (trackHeight - thumbHeight) * offset / hiddenRows;
    
    g.drawImage(thumb, x, y + dy, Graphics.TOP | Graphics.LEFT);
  }
}
