/*
 * Serves as the input listener during startup: onKeyPressed and onPointerPressed set
 * skipRequested, which ends each waitFor spin early in show and drawLogo. show fills GameConfig
 * from the settings file and the screen before anything is drawn. It hands input to a PromptScreen
 * for the sound question and takes it back afterwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashScreen
  implements InputListener
{
  private Image logo;
  private GameCanvas canvas;
  private Graphics graphics;
  /**
   * Volatile so that the spinning waitFor sees writes made by the input callbacks.
   */
  private volatile boolean skipRequested = false;
  
  public SplashScreen(GameCanvas canvas, Graphics graphics)
  {
    this.canvas = canvas;
    this.graphics = graphics;
  }
  
  /**
   * Startup sequence: read settings, set up fonts, metrics and the bars' layout, show the fading
   * splash, optionally ask about sound, then show the full-screen logo for three seconds.
   */
  public final void show()
  {
    GameConfig.settings = new int[15];
    
    TextReader reader = new TextReader();
    reader.open("/sys/settings.txt");
    // The key is passed on before archiveKey is cleared below.
    ResourceArchive.setKey(GameConfig.archiveKey);
    String line;
    String value;
    
    // each settings line holds its value before the first '-'
    for (int i = 0; i < GameConfig.settings.length; i++)
    {
      // Fifteen lines fill the settings indexes in order: "true" and "false" become 1 and 0, a
      // value without commas is an integer, and one with commas is a packed color.
      line = reader.readLine();
      value = line.substring(0, line.indexOf('-')).trim().toLowerCase();
      if (value.equals("true"))
      {
        GameConfig.settings[i] = 1;
      }
      else if (value.equals("false"))
      {
        GameConfig.settings[i] = 0;
      }
      else if (value.indexOf(',') < 0)
      {
        GameConfig.settings[i] = Integer.parseInt(value);
      }
      else
      {
        GameConfig.settings[i] = parseColor(value);
      }
    }
    // The sixteenth line gives the music name, stored as "music." plus the text before its '-'.
    line = reader.readLine();
    GameConfig.musicName = ("music." + line.substring(0, line.indexOf('-')));
    reader.close();
    GameConfig.archiveKey = null;
    
    PlatformKeys.detectPlatform();
    
    // Opened before archivePath is cleared further down.
    ResourceArchive.open(GameConfig.archivePath);
    GameConfig.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    
    GameConfig.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    
    GameConfig.fontHeight = GameConfig.font.getHeight();
    GameConfig.screenWidth = this.canvas.getWidth();
    GameConfig.screenHeight = this.canvas.getHeight();
    // Rows are twice the font height with pointer input and font height + 2 without, so a 16 px
    // font gives 32 or 18.
    if (this.canvas.hasPointerEvents()) {
      GameConfig.itemHeight = (GameConfig.fontHeight << 1);
    } else {
      GameConfig.itemHeight = (GameConfig.fontHeight + 2);
    }
    // A nonzero settings[13] loads a background image before the layout is updated.
    if (GameConfig.settings[13] != 0) {
      GameConfig.loadBackground();
    }
    GameConfig.updateLayout();
    
    this.logo = ResourceArchive.getImage(0);
    
    GameConfig.soundOn = false;
    

    // Must come before any ScrollIndicator.build, which reads these colors.
    ScrollIndicator.setColors(GameConfig.settings[4], GameConfig.settings[5]);
    
    GameConfig.archivePath = null;
    try
    {
      // LightFlasher uses DeviceControl, so it is created only when that class loads.
      Class.forName("com.nokia.mid.ui.DeviceControl");
      new LightFlasher();
    }
    catch (ClassNotFoundException e) {}
    drawLogo();
    ResourceArchive.reset();
    // A nonzero settings[14] asks about sound; show blocks until the question is answered, and a
    // left soft key answer (result 1) turns sound on.
    if (GameConfig.settings[14] != 0)
    {
      PromptScreen prompt = new PromptScreen("Ovoz yoqilsinmi?", false, this.canvas, this.graphics);
      
      NDGE.engine.setInputListener(prompt);
      prompt.redraw();
      this.canvas.flushGraphics();
      prompt.waitForResult();
      if (prompt.getResult() == 1) {
        GameConfig.soundOn = true;
      }
      System.gc();
      NDGE.engine.setInputListener(this);
    }
    if (GameConfig.soundOn)
    {
      MediaUtil.loadSound(new StringBuffer().append("/snd/").append(GameConfig.musicName).toString());
      MediaUtil.playSound();
    }
    // A second logo is loaded and scaled to the exact screen size whenever its size differs.
    this.logo = MediaUtil.loadImage("/img/logo.png");
    
    if ((this.logo.getWidth() != GameConfig.screenWidth) || (this.logo.getHeight() != GameConfig.screenHeight)) {
      this.logo = MediaUtil.scale(this.logo, GameConfig.screenWidth, GameConfig.screenHeight, true);
    }
    // Cleared so that a key used on the prompt does not cut the three-second logo short.
    this.skipRequested = false;
    
    Graphics g = this.graphics;
    g.setColor(0);
    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    g.drawImage(this.logo, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    this.canvas.flushGraphics();
    waitFor(3000L);
    this.logo = null;
    System.gc();
  }
  
  // parses "r,g,b" or "a,r,g,b" into a packed color
  private static int parseColor(String text)
  {
    Vector parts = new Vector();
    if ((text != null) && (text.length() != 0)) {
      for (;;)
      {
        int comma;
        if ((comma = text.indexOf(',')) == -1)
        {
          if (text.length() != 0) {
            parts.addElement(text);
          }
          break;
        }
        // Splits at each comma and drops an empty trailing piece; "255,128,0" gives (255 << 16) +
        // (128 << 8) + 0 = 16744448, and with four parts the first goes into the top byte.
        parts.addElement(text.substring(0, comma));
        text = text.substring(comma + 1, text.length());
      }
    }
    int j = 0;
    int k = 0;
    if (parts.size() > 3)
    {
      k = Integer.parseInt((String)parts.elementAt(0)) << 24;
      j++;
    }
    return k + (Integer.parseInt((String)parts.elementAt(j)) << 16) + (Integer.parseInt((String)parts.elementAt(j + 1)) << 8) + Integer.parseInt((String)parts.elementAt(j + 2));
  }
  
  private void waitFor(long millis)
  {
    long start = System.currentTimeMillis();
    // Spins without sleeping until millis have passed or skipRequested is set.
    while ((!this.skipRequested) && (System.currentTimeMillis() - start < millis)) {}
  }
  
  private void drawLogo()
  {
    int alpha = 0;
    // Here only a logo larger than the screen is scaled down.
    if ((this.logo.getWidth() > GameConfig.screenWidth) || (this.logo.getHeight() > GameConfig.screenHeight)) {
      this.logo = MediaUtil.scale(this.logo, GameConfig.screenWidth, GameConfig.screenHeight, false);
    }
    String text = new String(GameConfig.splashText);
    GameConfig.splashText = null;
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    
    this.graphics.setFont(font);
    // Fades only when the display has at least 256 alpha levels; otherwise the logo is drawn once.
    if (NDGE.display.numAlphaLevels() >= 256)
    {
      // fade the logo in
      this.skipRequested = false;
      // Alpha runs 10, 15 ... 245, 48 frames about 10 ms apart, each redrawn over black, and a key
      // or tap ends the fade early.
      for (alpha = 10; (alpha < 250) && (!this.skipRequested); alpha += 5)
      {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        
        Image faded = MediaUtil.setAlpha(this.logo, alpha);
        this.graphics.drawImage(faded, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        
        this.graphics.setColor(4144959);
        
        // The text sits in the bottom-left corner.
        this.graphics.drawString(text, 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        this.canvas.flushGraphics();
        waitFor(10L);
      }
    }
    else
    {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      this.graphics.drawImage(this.logo, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      this.graphics.setColor(4144959);
      this.graphics.drawString(text, 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      this.canvas.flushGraphics();
    }
    // A press that ended the fade also skips this hold, because skipRequested is cleared only
    // after it.
    waitFor(2000L);
    this.skipRequested = false;
    this.logo = null;
    System.gc();
  }
  
  public final void onKeyPressed(int keyCode)
  {
    this.skipRequested = true;
  }
  
  public final void onPointerPressed(int x, int y)
  {
    this.skipRequested = true;
  }
  
  public final void onKeyReleased(int keyCode) {}
  
  public final void onKeyRepeated(int keyCode) {}
  
  public final void onPointerReleased(int x, int y) {}
  
  public final void onPointerDragged(int y) {}
}
