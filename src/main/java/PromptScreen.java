/*
 * Shows a message with two soft-key answers and records the answer in result: 0 while unanswered,
 * 1 for left, 2 for right. Presses only call GameConfig's key feedback and redraw; releases and
 * taps set result. waitForResult blocks its caller, polling every 20 ms, until a callback sets
 * result, which is volatile so the waiting thread sees the write.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class PromptScreen
  implements InputListener
{
  private boolean useBackground;
  private volatile int result;
  private String message;
  private Graphics graphics;
  private GameCanvas canvas;
  private boolean dragged;
  
  public PromptScreen(String message, boolean useBackground, GameCanvas canvas, Graphics graphics)
  {
    this.useBackground = useBackground;
    this.message = message;
    this.result = 0;
    this.dragged = false;
    this.canvas = canvas;
    this.graphics = graphics;
  }
  
  public final int getResult()
  {
    return this.result;
  }
  
  public final void waitForResult()
  {
    try
    {
      while (this.result == 0) {
        Thread.sleep(20L);
      }
    }
    catch (InterruptedException e) {}
  }
  
  public final void redraw()
  {
    Graphics g = this.graphics;
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    g.setFont(GameConfig.font);
    if (this.useBackground) {
      GameConfig.drawBackground(g);
    } else {
      // Without the background the screen is cleared to black.
      g.setColor(0, 0, 0);
      
      g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
    GameConfig.drawMessage(this.message, g);
  }
  
  public final void onKeyPressed(int keyCode)
  {
    if (keyCode == PlatformKeys.getSoftKeyLeft()) {
      GameConfig.onLeftKey();
    } else if (keyCode == PlatformKeys.getSoftKeyRight()) {
      GameConfig.onRightKey();
    }
    redraw();
    this.canvas.flushGraphics();
  }
  
  public final void onPointerPressed(int x, int y)
  {
    // After a drag, presses are ignored until the next pointer release clears the flag.
    if (this.dragged) {
      return;
    }
    switch (GameConfig.pointerAction(x, y))
    {
    case 1: 
      GameConfig.onLeftKey();
      break;
    case 2: 
      GameConfig.onRightKey();
    }
    redraw();
    this.canvas.flushGraphics();
  }
  
  /**
   * The answer is taken on release, after the press has already shown its feedback.
   */
  public final void onKeyReleased(int keyCode)
  {
    if (keyCode == PlatformKeys.getSoftKeyLeft()) {
      this.result = 1;
    } else if (keyCode == PlatformKeys.getSoftKeyRight()) {
      this.result = 2;
    }
    GameConfig.clearPressedKey();
    redraw();
    this.canvas.flushGraphics();
  }
  
  public final void onKeyRepeated(int keyCode) {}
  
  public final void onPointerReleased(int x, int y)
  {
    // A release that ends a drag gives no answer.
    if (!this.dragged) {
      switch (GameConfig.pointerAction(x, y))
      {
      case 1: 
        this.result = 1;
        break;
      case 2: 
        this.result = 2;
      }
    }
    GameConfig.clearPressedKey();
    redraw();
    this.canvas.flushGraphics();
    this.dragged = false;
  }
  
  public final void onPointerDragged(int y)
  {
    this.dragged = true;
    GameConfig.clearPressedKey();
  }
}
