import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared settings, fonts and screen metrics, and the drawing every screen has in common: the
 * background, the title bar, the soft-key bar and the prompt box.
 *
 * Settings read from /sys/settings.txt, by index: 0 background, 1 list text, 2 picked item's text,
 * 3 bars, 4 and 5 scroll thumb inner and border, 6 and 7 highlight fill and border, 8 bar text,
 * 9 pressed soft key text, 10 and 11 message box fill and border, 12 message text, 13 background
 * picture on or off, 14 ask about sound at start.
 */
public final class GameConfig
{
  public static int[] settings;
  public static Font font;
  public static Font boldFont;
  public static int fontHeight;
  public static int itemHeight;
  public static int screenWidth;
  public static int screenHeight;
  public static int marginTop;
  public static int marginBottom;
  public static int headerHeight;
  public static int footerHeight;
  public static String musicName;
  public static boolean soundOn;
  public static byte[] archiveKey = null;
  public static byte[] archivePath = "/img/logo.dat".getBytes();
  public static byte[] splashText = "NDGE Java Kitob".getBytes();
  private static Image backgroundPicture;
  private static Image background;
  private static String leftLabel = "";
  private static String rightLabel = "";
  // 1 while the left soft key is held, 2 while the right one is
  private static int pressedKey;
  
  public static void loadBackground()
  {
    // The picture is darkened once, so text stays readable over it, and scaled for each size.
    backgroundPicture = MediaUtil.darken(MediaUtil.loadImage("/img/background.png"), 64);
    rescaleBackground();
  }
  
  public static void rescaleBackground()
  {
    background = MediaUtil.scale(backgroundPicture, screenWidth, screenHeight, false);
  }
  
  /**
   * The bars take the font's height plus a 2-pixel inset; lists and pages keep a gap of a fortieth
   * of the screen from them.
   */
  public static void updateLayout()
  {
    // Two pixels above and two below the text. For example, a 14-pixel bold font gives an 18-pixel
    // header, and on a 320-pixel screen marginTop is 18 + 8 = 26.
    headerHeight = boldFont.getHeight() + 4;
    footerHeight = fontHeight + 4;
    marginTop = headerHeight + screenHeight / 40;
    marginBottom = footerHeight + screenHeight / 40;
  }
  
  public static void drawBackground(Graphics g)
  {
    // Setting 13 at zero, or a picture that failed to load, falls back to a flat fill in colour 0.
    if ((settings[13] != 0) && (background != null))
    {
      g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    else
    {
      g.setColor(settings[0]);
      g.fillRect(0, 0, screenWidth, screenHeight);
    }
  }
  
  /**
   * Cuts a title too wide for the title bar and ends it with "..". A title this returned fits, so
   * applying it again leaves the title as it is.
   */
  public static String fitTitle(String text)
  {
    // Leaves 4 pixels each side.
    int width = screenWidth - 8;
    if (boldFont.stringWidth(text) <= width) {
      return text;
    }
    int end = text.length();
    // Drops one character at a time until text plus ".." fits; if even ".." is too wide, only ".."
    // is returned.
    while ((end > 0) && (boldFont.stringWidth(text.substring(0, end) + "..") > width)) {
      end--;
    }
    return text.substring(0, end) + "..";
  }
  
  /**
   * Breaks text into lines no wider than width at its spaces; a word wider than the line stands
   * alone on its line.
   */
  public static Vector splitLines(String text, int width)
  {
    Vector lines = new Vector();
    String line = "";
    int start = 0;
    // The <= lets a trailing space yield a final empty word, and makes empty text give one empty
    // line.
    while (start <= text.length())
    {
      int space = text.indexOf(' ', start);
      if (space == -1) {
        space = text.length();
      }
      String word = text.substring(start, space);
      String joined = line.length() == 0 ? word : line + ' ' + word;
      // The first word of a line is always taken, so an overlong word never loops or vanishes.
      if ((line.length() == 0) || (font.stringWidth(joined) <= width))
      {
        line = joined;
      }
      else
      {
        lines.addElement(line);
        line = word;
      }
      start = space + 1;
    }
    lines.addElement(line);
    return lines;
  }
  
  /**
   * Draws the title bar and keeps the soft-key labels for drawFooter and pointerAction.
   */
  public static void drawHeader(String title, String left, String right, Graphics g)
  {
    leftLabel = left;
    rightLabel = right;
    g.setColor(settings[3]);
    g.fillRect(0, 0, screenWidth, headerHeight);
    g.setFont(boldFont);
    g.setColor(settings[8]);
    // y = 2 matches the 2-pixel inset counted in headerHeight.
    g.drawString(title, screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
  }
  
  public static void drawFooter(Graphics g)
  {
    int top = screenHeight - footerHeight;
    g.setColor(settings[3]);
    g.fillRect(0, top, screenWidth, footerHeight);
    g.setFont(font);
    // The held key's label takes colour 9 until clearPressedKey.
    g.setColor(pressedKey == 1 ? settings[9] : settings[8]);
    g.drawString(leftLabel, 2, top + 2, Graphics.TOP | Graphics.LEFT);
    g.setColor(pressedKey == 2 ? settings[9] : settings[8]);
    g.drawString(rightLabel, screenWidth - 2, top + 2, Graphics.TOP | Graphics.RIGHT);
  }
  
  /**
   * Draws both bars for a list and moves the scroll thumb to topRow when the list is longer than
   * its view.
   */
  public static void drawMenuFrame(String title, String subtitle, int contentHeight, int viewHeight, int visibleCount, int topRow, Graphics g)
  {
    drawHeader(title, "", subtitle, g);
    drawFooter(g);
    if (contentHeight > viewHeight) {
      // The offset is the lower edge of the view in rows, as TextPage passes scrollY + pageHeight
      // in pixels.
      ScrollIndicator.setOffset(topRow + visibleCount);
    }
  }
  
  /**
   * Draws the message wrapped in a box in the middle of the screen, with "Ha" (yes) on the left
   * soft key and "Yo'q" (no) on the right.
   */
  public static void drawMessage(String message, Graphics g)
  {
    Vector lines = splitLines(message, screenWidth - 20);
    // 5 pixels of padding above and below. For example, three lines at 16 pixels give a 58-pixel
    // box.
    int height = lines.size() * fontHeight + 10;
    int top = (screenHeight - height) / 2;
    g.setColor(settings[10]);
    g.fillRoundRect(5, top, screenWidth - 10, height, 10, 10);
    g.setColor(settings[11]);
    // drawRoundRect covers width + 1 by height + 1 pixels, so the border is one narrower and
    // shorter to sit on the fill's edge.
    g.drawRoundRect(5, top, screenWidth - 11, height - 1, 10, 10);
    g.setFont(font);
    g.setColor(settings[12]);
    for (int i = 0; i < lines.size(); i++) {
      g.drawString((String)lines.elementAt(i), screenWidth / 2, top + 5 + i * fontHeight, Graphics.TOP | Graphics.HCENTER);
    }
    // Set after the header, so taps on this box map to yes and no until the next drawHeader.
    leftLabel = "Ha";
    rightLabel = "Yo'q";
    drawFooter(g);
  }
  
  public static void onLeftKey()
  {
    pressedKey = 1;
  }
  
  public static void onRightKey()
  {
    pressedKey = 2;
  }
  
  public static void clearPressedKey()
  {
    pressedKey = 0;
  }
  
  /**
   * Tells what a tap hits: 1 the left label, 2 the right label, 3 the rest of the soft-key bar, 0
   * anywhere above the bar. Each label's area reaches 8 pixels past its text.
   */
  public static int pointerAction(int x, int y)
  {
    if (y < screenHeight - footerHeight) {
      return 0;
    }
    // The left label is tested first, so where both areas overlap the left wins. An empty label
    // never matches, and that side counts as 3. For example, a 30-pixel label is hit for x < 40.
    if ((leftLabel.length() > 0) && (x < 10 + font.stringWidth(leftLabel))) {
      return 1;
    }
    if ((rightLabel.length() > 0) && (x > screenWidth - 10 - font.stringWidth(rightLabel))) {
      return 2;
    }
    return 3;
  }
}
