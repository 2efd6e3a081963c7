/*
 * Shows a text page that scrolls, with pictures placed between its lines. setBounds and setText
 * build a list of wrapped lines and pictures and add up contentHeight. Key and pointer handlers
 * run on the input side and only change scrollY, repeatKey or pendingAction. The thread started by
 * open reads those fields every 20 ms, scrolls, paints, and passes at most one action per pass to
 * the listener. scrollBy keeps scrollY between 0 and contentHeight minus pageHeight, so every way
 * of scrolling stops at the same two ends.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Scrolling text page with pictures in the flow. The run loop repaints and reports a chosen action
 * to the listener from its own thread: 1 back, 2 auto-scroll on or off, 3 the links menu.
 */
public final class TextPage implements InputListener, Runnable {
    private MainCanvas listener;
    private boolean running;
    private GameCanvas canvas;
    private Graphics graphics;
    private String title;
    private String[] linkTitles;
    private String[] links;
    private Image[] images;
    private String text;
    // each entry is a wrapped line of text or a picture
    private Vector lines;
    private int pageX;
    private int pageY;
    private int pageWidth;
    private int pageHeight;
    private int contentHeight;
    /**
     * Pixels of content hidden above the top of the page; scrollBy keeps it in
     * 0..contentHeight-pageHeight.
     */
    private int scrollY;
    /**
     * Key code the platform reported as repeating; run replays it on each pass until any key is
     * released.
     */
    private int repeatKey;
    /**
     * 0 means nothing is waiting; otherwise an action code that run hands to the listener once and
     * then clears.
     */
    private int pendingAction;
    private int lastPointerY;
    private long autoScrollTime;
    private boolean autoScroll;
    private boolean dragged;

    public TextPage(String title, String[] linkTitles, String[] links, Image[] images, GameCanvas canvas, Graphics graphics) {
        this.title = GameConfig.fitTitle(title);
        this.linkTitles = linkTitles;
        this.links = links;
        this.images = images;
        this.canvas = canvas;
        this.graphics = graphics;
    }

    /**
     * When text is already set, it is laid out again, because the wrap width comes from pageWidth.
     */
    public final void setBounds(int x, int y, int width, int height) {
        pageX = x;
        pageY = y;
        pageWidth = width;
        pageHeight = height;
        if (text != null) {
            setText(text);
        }
    }

    /**
     * Lines come joined by '\r'; a line "[IMGn]" stands for images[n], the others are wrapped to
     * the page's width less a 4-pixel inset each side and the scroll thumb.
     */
    public final void setText(String text) {
        this.text = text;
        lines = new Vector();
        contentHeight = 0;
        int start = 0;
        int end;
        // Only text that is followed by a '\r' becomes a line, so input should end with one.
        while ((end = text.indexOf('\r', start)) != -1) {
            String line = text.substring(start, end);
            start = end + 1;
            if (line.startsWith("[IMG") && line.endsWith("]")) {
                // For "[IMG3]", substring(4, length-1) gives "3", so the entry is images[3]; a
                // picture takes its height plus 4 pixels, 2 above and 2 below.
                Image img = images[Integer.parseInt(line.substring(4, line.length() - 1))];
                lines.addElement(img);
                contentHeight += img.getHeight() + 4;
            } else {
                Vector wrapped = GameConfig.splitLines(line, pageWidth - 12);
                for (int i = 0; i < wrapped.size(); i++) {
                    lines.addElement(wrapped.elementAt(i));
                }
                contentHeight += wrapped.size() * GameConfig.fontHeight;
            }
        }
        // Clamps scrollY again, because the new contentHeight may be shorter than the old scroll
        // position.
        scrollBy(0);
    }

    public final void setListener(MainCanvas listener) {
        this.listener = listener;
    }

    public final void open() {
        // Clears the state left over from the last time the page was shown, so an old action or
        // held key does not fire once the thread starts.
        pendingAction = 0;
        repeatKey = 0;
        // The scroll thumb is only set up when the content is taller than the page; paint applies
        // the same test before it uses the thumb.
        if (contentHeight > pageHeight) {
            ScrollIndicator.build(GameConfig.screenWidth - 4, pageY, pageHeight, pageHeight, pageHeight, contentHeight);
        }
        running = true;
        new Thread(this).start();
    }

    public final void stop() {
        running = false;
    }

    public final boolean isAutoScroll() {
        return autoScroll;
    }

    public final void setAutoScroll(boolean on) {
        autoScroll = on;
    }

    public final String getLinkUrl(int index) {
        return links[index];
    }

    public final String[] getLinkTitles() {
        return linkTitles;
    }

    // moves the text by dy pixels, never past the top or the end
    private void scrollBy(int dy) {
        scrollY += dy;
        // Example: contentHeight 300 and pageHeight 200 give a limit of 100, so scrollY 90 plus 20
        // ends at 100. When the content is shorter than the page the limit is negative, and the
        // second check then pins scrollY to 0.
        if (scrollY > contentHeight - pageHeight) {
            scrollY = contentHeight - pageHeight;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
    }

    public final void onKeyPressed(int keyCode) {
        switch (canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                scrollBy(-GameConfig.fontHeight);
                break;
            case Canvas.DOWN:
                scrollBy(GameConfig.fontHeight);
                break;
            // FIRE asks for the links menu only when the page has links, which matches the "Silka"
            // label drawn only in that case.
            case Canvas.FIRE:
                if (links.length > 0) {
                    pendingAction = 3;
                }
                break;
            default:
                // A soft key pressed here only lights its label; onKeyReleased chooses the action.
                if (keyCode == PlatformKeys.softKeyLeft) {
                    GameConfig.onLeftKey();
                } else if (keyCode == PlatformKeys.softKeyRight) {
                    GameConfig.onRightKey();
                }
        }
    }

    public final void onKeyReleased(int keyCode) {
        // Soft keys take effect on release, as in ListMenu.
        repeatKey = 0;
        GameConfig.clearPressedKey();
        if (keyCode == PlatformKeys.softKeyLeft) {
            // Left ("Auto" in the header) asks to toggle auto-scroll, right ("Ortga") asks to go
            // back.
            pendingAction = 2;
        } else if (keyCode == PlatformKeys.softKeyRight) {
            pendingAction = 1;
        }
    }

    public final void onKeyRepeated(int keyCode) {
        repeatKey = keyCode;
    }

    /**
     * Records where the press began, so the first drag step scrolls by the distance moved since
     * then.
     */
    public final void onPointerPressed(int x, int y) {
        lastPointerY = y;
        switch (GameConfig.pointerAction(x, y)) {
            case 1:
                GameConfig.onLeftKey();
                break;
            case 2:
                GameConfig.onRightKey();
                break;
        }
    }

    public final void onPointerReleased(int x, int y) {
        GameConfig.clearPressedKey();
        // A tap that ended a drag does nothing, so scrolling with a finger that ends over the
        // soft-key bar does not press a key.
        if (!dragged) {
            switch (GameConfig.pointerAction(x, y)) {
                case 1:
                    pendingAction = 2;
                    break;
                case 2:
                    pendingAction = 1;
                    break;
                // Code 3 is the middle of the bar, where "Silka" is drawn.
                case 3:
                    if (links.length > 0) {
                        pendingAction = 3;
                    }
                    break;
            }
        }
        dragged = false;
    }

    public final void onPointerDragged(int y) {
        // Moving the finger up scrolls the text down: a press at y 150 dragged to 100 calls
        // scrollBy(50).
        scrollBy(lastPointerY - y);
        lastPointerY = y;
        dragged = true;
    }

    private void paint(Graphics g) {
        // Clears the page clip left from the previous frame before the bars are drawn.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GameConfig.drawBackground(g);
        // drawHeader stores the soft-key labels that drawFooter and pointerAction use, so it has
        // to come before drawFooter.
        GameConfig.drawHeader(title, "Auto", "Ortga", g);
        GameConfig.drawFooter(g);
        if (links.length > 0) {
            g.setColor(GameConfig.settings[8]);
            g.drawString("Silka", GameConfig.screenWidth / 2, GameConfig.screenHeight - GameConfig.footerHeight + 2, Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(pageX, pageY, pageWidth, pageHeight);
        g.setColor(GameConfig.settings[1]);
        // Starts at the first entry and moves y down by each entry's height; the loop stops once y
        // is past the bottom of the page. Entries that end above the top are skipped but still add
        // their height.
        int y = pageY - scrollY;
        for (int i = 0; i < lines.size() && y < pageY + pageHeight; i++) {
            Object line = lines.elementAt(i);
            if (line instanceof Image) {
                Image img = (Image) line;
                if (y + img.getHeight() > pageY) {
                    // The picture is centred in pageWidth less 4, the column the scroll thumb
                    // uses.
                    g.drawImage(img, pageX + (pageWidth - 4) / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
                }
                y += img.getHeight() + 4;
            } else {
                if (y + GameConfig.fontHeight > pageY) {
                    g.drawString((String) line, pageX + 4, y, Graphics.TOP | Graphics.LEFT);
                }
                y += GameConfig.fontHeight;
            }
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (contentHeight > pageHeight) {
            // The offset passed is the bottom edge of the view in content pixels.
            ScrollIndicator.setOffset(scrollY + pageHeight);
            ScrollIndicator.draw(g);
        }
        // Shows the frame drawn off screen.
        canvas.flushGraphics();
    }

    public final void run() {
        try {
            while (running) {
                // A held key scrolls a line each pass; the text moves by itself a pixel every 40 ms.
                if (repeatKey != 0) {
                    onKeyPressed(repeatKey);
                }
                // One pixel each 40 ms is about 25 pixels a second; scrollBy stops it at the end
                // of the text without turning autoScroll off.
                if (autoScroll && System.currentTimeMillis() - autoScrollTime >= 40) {
                    autoScrollTime = System.currentTimeMillis();
                    scrollBy(1);
                }
                paint(graphics);
                if (pendingAction != 0) {
                    // The action is cleared before the listener runs, so the same action is not
                    // delivered again on the next pass.
                    int action = pendingAction;
                    pendingAction = 0;
                    listener.handlePageAction(this, action);
                }
                // An interrupt during the sleep ends the loop and the thread.
                Thread.sleep(20L);
            }
        } catch (InterruptedException e) {
        }
    }
}
