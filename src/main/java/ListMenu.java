/*
 * Runs a list menu on its own thread: open starts run, which every 5 ms replays a held key,
 * repaints frame, rows, highlight, marquee and scroll indicator into the shared Graphics, flushes
 * the canvas and hands any queued action to the MainCanvas listener. The input callbacks only
 * change selection, scroll position and the pendingAction and repeatKey fields that run reads.
 * layout has to run before open, because painting reads the geometry, visibleCount and
 * itemOverflows it sets.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class ListMenu implements InputListener, Runnable {
  /**
   * Gets each queued action from run, with this menu and the selected index; it must be set before
   * run delivers the first action.
   */
  private MainCanvas listener;
  private boolean running;
  private boolean painting;
  /**
   * True when the rows are taller than the view; it gates the scroll indicator and its show timer.
   */
  private boolean scrollable;
  private GameCanvas canvas;
  private Graphics graphics;
  private String title;
  private String[] items;
  private int listX;
  private int listY;
  private int listWidth;
  private int viewHeight;
  private int contentHeight;
  /**
   * Per item, whether its text is wider than the list minus 4 px of padding on each side; such
   * items are drawn left-aligned and get the marquee.
   */
  private boolean[] itemOverflows;
  private int visibleCount;
  /**
   * First row drawn at the view top; scrollOffset is how many pixels that row has been dragged up
   * past listY, at most one row height.
   */
  private int topIndex;
  private int selected;
  /**
   * Key code of a held key that run replays on each pass; 0 when no key is held.
   */
  private int repeatKey;
  private String subtitle;
  private int spareCounter;
  private int spareOffset;
  /**
   * Action waiting for run to deliver: 0 none, 1 fire, 2 right soft key.
   */
  private int pendingAction;
  /**
   * Time of the last scroll-related input, cut to int; subtracting two cut values still gives the
   * right difference for short intervals.
   */
  private int scrollShownTime;
  private int scrollOffset;
  /**
   * Y of the pointer press, then of the last drag step; 0 when no pointer is down.
   */
  private int lastPointerY;
  /**
   * Marquee state: x of the selected text, start of the current end pause, pixels per frame
   * (negative moves left), text width and whether it is pausing.
   */
  private int marqueeX;
  private int marqueePauseTime;
  private int marqueeStep;
  private int selectedWidth;
  private boolean marqueePaused;
  private boolean topAligned;
  /**
   * Set by any drag, so the release that follows is not taken as a tap.
   */
  private boolean dragged;
  
  public ListMenu(String title, String[] items, String subtitle, boolean topAligned, GameCanvas canvas, Graphics graphics)
  {
    this.title = GameConfig.fitTitle(title);
    this.items = items;
    this.subtitle = subtitle;
    this.canvas = canvas;
    this.graphics = graphics;
    this.topAligned = topAligned;
    // For example, 6 items with 20 px rows give 120.
    this.contentHeight = (this.items.length * GameConfig.itemHeight);
    this.selected = 0;
    this.topIndex = 0;
    resetState();
  }
  
  /**
   * Clears pointer, drag, repeat and pending state and any drag offset, so input from earlier use
   * does not carry over.
   */
  private void resetState()
  {
    this.lastPointerY = 0;
    this.scrollOffset = 0;
    this.pendingAction = 0;
    this.spareOffset = 0;
    this.spareCounter = 0;
    this.repeatKey = 0;
    this.dragged = false;
  }
  
  /**
   * Puts the marquee back at the left padding, moving left after a one-second pause, and measures
   * the newly selected text.
   */
  private void resetMarquee()
  {
    this.marqueePauseTime = ((int)System.currentTimeMillis());
    this.marqueeX = (this.listX + 4);
    this.marqueeStep = -2;
    this.selectedWidth = GameConfig.font.stringWidth(this.items[this.selected]);
    this.marqueePaused = true;
  }
  
  /**
   * stop ends the loop after its current pass.
   */
  public final void open()
  {
    this.running = true;
    this.painting = true;
    resetMarquee();
    new Thread(this).start();
  }
  
  public final void stop()
  {
    this.running = false;
  }
  
  /**
   * Example with 20 px rows, five items (content 100), height 300 and margins of 30 each: 100 <
   * 240 and not top-aligned, so listY = 150 - 50 = 100 and the view is exactly 100 high.
   */
  public final void layout(int left, int width, int height)
  {
    this.listX = 10;
    this.listWidth = width;
    if ((this.contentHeight < height - (GameConfig.marginTop + GameConfig.marginBottom)) && (!this.topAligned))
    {
      this.listY = (height / 2 - this.contentHeight / 2);
      this.viewHeight = this.contentHeight;
    }
    else
    {
      // Otherwise the list starts under the top margin and fills down to the bottom margin, shrunk
      // to the content when top-aligned and shorter.
      this.listY = GameConfig.marginTop;
      this.viewHeight = (height - (GameConfig.marginTop + GameConfig.marginBottom));
      if ((this.topAligned) && (this.contentHeight < this.viewHeight)) {
        this.viewHeight = this.contentHeight;
      }
    }
    // Whole rows only: a 130 px view with 20 px rows holds 6.
    this.visibleCount = (this.viewHeight / GameConfig.itemHeight);
    this.scrollable = (this.contentHeight > this.viewHeight);
    this.itemOverflows = new boolean[this.items.length];
    for (int i = 0; i < this.itemOverflows.length; i++) {
      this.itemOverflows[i] = (GameConfig.font.stringWidth(this.items[i]) > this.listWidth - 8);
    }
    if (this.scrollable)
    {
      ScrollIndicator.build(GameConfig.screenWidth - 4, this.listY, this.viewHeight, this.visibleCount, this.visibleCount, this.items.length);
      this.scrollShownTime = ((int)System.currentTimeMillis());
    }
  }
  
  /**
   * Row position follows topIndex and scrollOffset, so the highlight moves with dragging.
   */
  private void drawHighlight(Graphics g)
  {
    g.setColor(GameConfig.settings[6]);
    g.fillRoundRect(this.listX, this.listY - this.scrollOffset + (this.selected - this.topIndex) * GameConfig.itemHeight, this.listWidth, GameConfig.itemHeight, 10, 10);
    g.setColor(GameConfig.settings[7]);
    g.drawRoundRect(this.listX, this.listY - this.scrollOffset + (this.selected - this.topIndex) * GameConfig.itemHeight, this.listWidth - 1, GameConfig.itemHeight - 1, 10, 10);
  }
  
  /**
   * Steps selectNext from the top so that topIndex ends where pressing DOWN index times would
   * leave it; an index equal to the item count wraps to 0.
   */
  public final void selectIndex(int index)
  {
    this.topIndex = 0;
    this.selected = 0;
    for (int i = 0; i < index; i++) {
      selectNext();
    }
  }
  
  /**
   * With 20 px rows, a 60 px view and topIndex 0, selecting row 3 gives 3*20+20 = 80 > 60, so
   * topIndex becomes 1. From the last row it wraps to the first.
   */
  private void selectNext()
  {
    if (this.selected < this.items.length - 1)
    {
      this.selected += 1;
      if ((this.contentHeight > this.viewHeight) && ((this.selected - this.topIndex) * GameConfig.itemHeight + GameConfig.itemHeight > this.viewHeight)) {
        this.topIndex += 1;
      }
    }
    else
    {
      this.topIndex = 0;
      this.selected = 0;
    }
  }
  
  public final String getTitle()
  {
    return this.title;
  }
  
  public final String getSubtitle()
  {
    return this.subtitle;
  }
  
  public final String getSelectedItem()
  {
    return this.items[this.selected];
  }
  
  public final void setListener(MainCanvas listener)
  {
    this.listener = listener;
  }
  
  public final void onKeyPressed(int keyCode)
  {
    // FIRE only sets pendingAction, and run delivers it to the listener.
    switch (this.canvas.getGameAction(keyCode))
    {
    case Canvas.UP: 
      if (this.selected > 0)
      {
        this.selected -= 1;
        // Scroll up only when the selection moves just above the first shown row.
        if ((this.selected == this.topIndex - 1) && (this.contentHeight > this.viewHeight)) {
          this.topIndex -= 1;
        }
      }
      else
      {
        // wrap around to the last item
        this.selected = (this.items.length - 1);
        if (this.contentHeight > this.viewHeight) {
          // Shows the last visibleCount rows: 10 items with visibleCount 4 give topIndex 6, rows 6
          // to 9.
          this.topIndex = (this.items.length - 1 - (this.visibleCount - 1));
        }
      }
      resetMarquee();
      break;
    case Canvas.DOWN: 
      selectNext();
      resetMarquee();
      break;
    case Canvas.FIRE: 
      this.pendingAction = 1;
      break;
    default: 
      // The right soft key's action is queued on release, not here.
      if (keyCode == PlatformKeys.softKeyRight) {
        GameConfig.onRightKey();
      }
      break;
    }
    // Any key shows the scroll indicator for another second.
    if (this.scrollable) {
      this.scrollShownTime = ((int)System.currentTimeMillis());
    }
  }
  
  public final void onKeyReleased(int keyCode)
  {
    this.repeatKey = 0;
    GameConfig.clearPressedKey();
    if (keyCode == PlatformKeys.softKeyRight) {
      this.pendingAction = 2;
    }
  }
  
  public final void onKeyRepeated(int keyCode)
  {
    this.repeatKey = keyCode;
  }
  
  public final void onPointerPressed(int x, int y)
  {
    // Kept for drag deltas and for the tap test on release.
    this.lastPointerY = y;
    if (this.scrollable) {
      this.scrollShownTime = ((int)System.currentTimeMillis());
    }
    switch (GameConfig.pointerAction(x, y))
    {
    case 2: 
      GameConfig.onRightKey();
      break;
    }
  }
  
  public final void onPointerReleased(int x, int y)
  {
    GameConfig.clearPressedKey();
    if (!this.dragged)
    {
      boolean hit = false;
      // The tap is classified by where it was pressed, not by where it was released.
      switch (GameConfig.pointerAction(x, this.lastPointerY))
      {
      case 0: 
        y = this.lastPointerY;
        if ((x > this.listX) && (x < this.listX + this.listWidth) && (y > this.listY) && (y < this.listY + this.viewHeight))
        {
          int rowTop = this.listY - this.scrollOffset + (this.selected - this.topIndex) * GameConfig.itemHeight;
          // a tap on the selected row activates it, elsewhere it selects the tapped row
          if ((y > rowTop) && (y < rowTop + GameConfig.itemHeight)) {
            hit = true;
          } else {
            // Row under the tap: listY 40, scrollOffset 0, topIndex 2 and 20 px rows with y 85
            // give 2 + 45/20 = 4. Only the selection changes.
            this.selected = (this.topIndex + (y - (this.listY - this.scrollOffset)) / GameConfig.itemHeight);
          }
        }
        if (hit) {
          // Routed through onKeyPressed, so a tap on the selected row queues action 1 like FIRE.
          onKeyPressed(this.canvas.getKeyCode(Canvas.FIRE));
        }
        break;
      case 2: 
        this.pendingAction = 2;
        break;
      case 3: 
        // Pointer action 3 is forwarded to onKeyPressed as the 0 key.
        onKeyPressed(Canvas.KEY_NUM0);
        break;
      }
      resetMarquee();
    }
    this.dragged = false;
    this.lastPointerY = 0;
  }
  
  /**
   * position is the content pixel at the view top, split into a row and an offset inside it:
   * topIndex 2, offset 5 and delta 30 with 20 px rows give 75, so topIndex 3 and offset 15.
   */
  public final void onPointerDragged(int y)
  {
    if (this.contentHeight > this.viewHeight)
    {
      if (y < this.lastPointerY)
      {
        int delta = this.lastPointerY - y;
        int position;
        if ((position = this.topIndex * GameConfig.itemHeight + this.scrollOffset + delta) + this.viewHeight < this.contentHeight)
        {
          this.topIndex = (position / GameConfig.itemHeight);
          this.scrollOffset = (position - this.topIndex * GameConfig.itemHeight);
        }
        else if (this.contentHeight > this.viewHeight)
        {
          // Clamp to the end: 10 items, 20 px rows, a 70 px view and visibleCount 3 give topIndex
          // 6 and scrollOffset 4*20 - 70 = 10, putting the view top at 130 = 200 - 70.
          this.topIndex = (this.items.length - this.visibleCount - 1);
          this.scrollOffset = ((this.items.length - this.topIndex) * GameConfig.itemHeight - this.viewHeight);
        }
      }
      else if (y > this.lastPointerY)
      {
        int delta = y - this.lastPointerY;
        int position;
        // Dragging down stops at the very top.
        if ((position = this.topIndex * GameConfig.itemHeight + this.scrollOffset - delta) > 0)
        {
          this.topIndex = (position / GameConfig.itemHeight);
          this.scrollOffset = (position - this.topIndex * GameConfig.itemHeight);
        }
        else
        {
          this.scrollOffset = 0;
          this.topIndex = 0;
        }
      }
      if (this.scrollable) {
        this.scrollShownTime = ((int)System.currentTimeMillis());
      }
    }
    this.dragged = true;
    // Deltas count from the previous drag step.
    this.lastPointerY = y;
    GameConfig.clearPressedKey();
    resetMarquee();
  }
  
  /**
   * Recomputes topIndex for the current selection, for example after a new layout, and drops any
   * drag offset.
   */
  public final void refresh()
  {
    selectIndex(this.selected);
    this.title = GameConfig.fitTitle(this.title);
    resetState();
  }
  
  public final void run()
  {
    try
    {
      while (this.running)
      {
        // While the selection is at either end, the held key stops being replayed instead of
        // wrapping.
        if (this.repeatKey != 0) {
          if ((this.selected == 0) || (this.selected == this.items.length - 1)) {
            this.repeatKey = 0;
          } else {
            onKeyPressed(this.repeatKey);
          }
        }
        if (this.painting)
        {
          Graphics g = this.graphics;
          GameConfig.drawBackground(g);
          // The frame gets the first fully visible row, which is one past topIndex while a row is
          // partly scrolled off.
          GameConfig.drawMenuFrame(this.title, this.subtitle, this.contentHeight, this.viewHeight, this.visibleCount, this.topIndex + (this.scrollOffset == 0 ? 0 : 1), g);
          
          g.setClip(this.listX, this.listY, this.listWidth, this.viewHeight);
          drawHighlight(g);
          int centerX = this.listX + this.listWidth / 2;
          
          // When topIndex is above 0, drawing starts one row earlier, one row height above
          // topIndex's top.
          int rowY = this.topIndex > 0 ? this.listY - this.scrollOffset - GameConfig.itemHeight : this.listY - this.scrollOffset;
          
          // Centres the font vertically within a row.
          int textTop = GameConfig.itemHeight / 2 - GameConfig.fontHeight / 2;
          
          g.setColor(GameConfig.settings[1]);
          
          // Text is clipped 4 px inside each edge, the same padding itemOverflows uses.
          g.setClip(this.listX + 4, this.listY, this.listWidth - 8, this.viewHeight);
          for (int row = this.topIndex > 0 ? this.topIndex - 1 : this.topIndex; row < this.items.length; row++)
          {
            // items too wide for the list are left-aligned, others centered
            if (row == this.selected)
            {
              g.setColor(GameConfig.settings[2]);
              g.drawString(this.items[row], this.itemOverflows[row] ? this.listX + 4 : centerX, rowY + textTop, this.itemOverflows[row] ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER);
              
              g.setColor(GameConfig.settings[1]);
            }
            else
            {
              g.drawString(this.items[row], this.itemOverflows[row] ? this.listX + 4 : centerX, rowY + textTop, this.itemOverflows[row] ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER);
            }
            rowY += GameConfig.itemHeight;
            // The loop stops after the first row reaching past the view bottom.
            if (rowY > this.listY + this.viewHeight) {
              break;
            }
          }
          g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
          // The indicator is shown for one second after the last scroll-related input.
          if ((this.scrollable) && ((int)System.currentTimeMillis() - this.scrollShownTime < 1000)) {
            ScrollIndicator.draw(g);
          }
          // scroll a too wide selected item back and forth, pausing at each end
          if ((this.itemOverflows[this.selected]) && (this.repeatKey == 0) && (!this.dragged))
          {
            if ((this.marqueePaused) && ((int)System.currentTimeMillis() - this.marqueePauseTime > 1000)) {
              this.marqueePaused = false;
            }
            if (!this.marqueePaused)
            {
              this.marqueeX += this.marqueeStep;
              // Right end: listX 10, width 100 and text 150 give a limit of 106, so x snaps to 106
              // - 150 = -44, pauses and turns.
              if (this.marqueeX + this.selectedWidth < this.listX + this.listWidth - 4)
              {
                this.marqueeX = (this.listX + this.listWidth - 4 - this.selectedWidth);
                
                this.marqueePaused = true;
                this.marqueeStep = (-this.marqueeStep);
                this.marqueePauseTime = ((int)System.currentTimeMillis());
              }
              else if (this.marqueeX > this.listX + 4)
              {
                // Back at the left padding it snaps, pauses and turns again.
                this.marqueeX = (this.listX + 4);
                this.marqueePaused = true;
                this.marqueeStep = (-this.marqueeStep);
                this.marqueePauseTime = ((int)System.currentTimeMillis());
              }
            }
            this.graphics.setClip(this.listX + 4, this.listY, this.listWidth - 8, this.viewHeight);
            
            // The highlight is repainted to cover the text drawn in the loop before the text is
            // drawn at the marquee x.
            drawHighlight(this.graphics);
            this.graphics.setColor(GameConfig.settings[2]);
            this.graphics.drawString(this.items[this.selected], this.marqueeX, this.listY - this.scrollOffset + (this.selected - this.topIndex) * GameConfig.itemHeight + (GameConfig.itemHeight / 2 - GameConfig.fontHeight / 2), Graphics.TOP | Graphics.LEFT);
            
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
          }
          
          this.canvas.flushGraphics();
        }
        if (this.pendingAction != 0)
        {
          // The action is cleared and then delivered on this thread, so each press is reported
          // once and a press made while it is handled is kept.
          int action = this.pendingAction;
          this.pendingAction = 0;
          this.listener.handleMenuAction(this, action, this.selected);
        }
        // Paces the loop; an interrupt ends it.
        Thread.sleep(5L);
      }
    }
    catch (InterruptedException e) {}
  }
}
