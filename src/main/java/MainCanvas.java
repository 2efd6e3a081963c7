/*
 * Runs a full-screen menu and text-page browser: menu files become ListMenu screens, text files
 * become TextPage screens, and every key and pointer callback is passed to whatever is stored in
 * inputListener, so switching screens means reassigning that field. Navigation uses three stacks:
 * menuFiles and menuTitles grow in openMenu and shrink in goBack, and selectionHistory records the
 * index chosen at each level so going back can reselect it. Screens report back through
 * handleMenuAction and handlePageAction, and a link URL box reports through commandAction.
 * sizeChanged lays out the existing screens again and rebuilds a focused page by replaying the
 * last selection.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements CommandListener {
    /**
     * While false, the next sizeChanged call applies nothing and only sets it back to true;
     * commandAction clears it before showing the canvas again.
     */
    private boolean handleResize;
    private Graphics graphics;
    /**
     * Stack of menu file paths, root first, kept parallel to menuTitles; the top entry is the menu
     * currently shown.
     */
    private String[] menuFiles;
    private String[] menuTitles;
    /**
     * Targets of the current menu's items by item index, taken from the second line of each pair
     * in the menu file; handleMenuAction picks what to open from each target's ending.
     */
    private String[] itemTargets;
    /**
     * The screen that gets forwarded input; it is null while screens are being swapped, and events
     * arriving in that gap are dropped.
     */
    private InputListener inputListener;
    private ListMenu menu;
    private ListMenu linkMenu;
    private TextPage page;
    /**
     * One selected item index per level entered; goBack pops it to reselect that item, and
     * sizeChanged pops it to reopen a focused page.
     */
    private int[] selectionHistory;
    private Command sendCommand;
    private Command backCommand;
    private TextBox urlBox;

    public MainCanvas() {
        // Passing false keeps key events delivered to keyPressed and the other callbacks, which
        // forward them.
        super(false);
        // handleResize stays off while full-screen mode is switched on, so sizeChanged applies no
        // size reported in between.
        handleResize = false;
        setFullScreenMode(true);
        handleResize = true;
        graphics = getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        flushGraphics();
    }

    /**
     * Routes input to the splash screen first, then loads the root menu, which takes over input.
     */
    public final void start() {
        SplashScreen splash = new SplashScreen(this, graphics);
        inputListener = splash;
        splash.show();
        openMenu("Menyu", "/sys/main.mnu", 0);
    }

    /**
     * Pushes title and menuFile onto the stacks, reads the file as pairs of lines (item text, then
     * target) and shows them in a new ListMenu with selectedIndex highlighted. Example: a file
     * holding A, a.mnu, B, b.txt gives items A and B with targets a.mnu and b.txt.
     */
    private void openMenu(String title, String menuFile, int selectedIndex) {
        inputListener = null;
        menu = null;
        if (menuFiles == null) {
            menuFiles = new String[0];
        }
        if (menuTitles == null) {
            menuTitles = new String[0];
        }
        String[] updatedFiles = new String[menuFiles.length + 1];
        String[] updatedTitles = new String[menuTitles.length + 1];
        System.arraycopy(menuFiles, 0, updatedFiles, 0, menuFiles.length);
        System.arraycopy(menuTitles, 0, updatedTitles, 0, menuTitles.length);
        updatedTitles[updatedTitles.length - 1] = title;
        updatedFiles[updatedFiles.length - 1] = menuFile;
        menuFiles = updatedFiles;
        menuTitles = updatedTitles;
        itemTargets = new String[0];
        System.gc();
        Vector menuItems = new Vector();
        Vector menuLinks = new Vector();
        TextReader reader = new TextReader();
        reader.open(menuFile);
        String itemText;
        String linkText;
        while (true) {
            itemText = reader.readLine();
            // Reading goes on while text remains or the line just read is non-empty; readLine sets
            // finished together with the last line, so that line is still used.
            if (!reader.isFinished() || itemText.length() != 0) {
                linkText = reader.readLine();
                // An item line at the end of the file with no target line after it is dropped.
                if (reader.isFinished() && linkText.length() == 0) {
                    break;
                }
                menuItems.addElement(itemText);
                menuLinks.addElement(linkText);
            } else {
                break;
            }
        }
        reader.close();
        String[] menuItemsArray = new String[menuItems.size()];
        menuItems.copyInto(menuItemsArray);
        itemTargets = new String[menuLinks.size()];
        menuLinks.copyInto(itemTargets);
        menuItems = null;
        menuLinks = null;
        linkText = null;
        itemText = null;
        reader = null;
        System.gc();
        // menuFiles already holds this menu, so more than one entry means a parent exists and the
        // footer shows the back label instead of the exit label.
        menu = new ListMenu(title, menuItemsArray, menuFiles.length > 1 ? 
            "Ortga" : "Chiqish", false, this, graphics);
        // Leaves a 10-pixel margin on each side: x is 10 and width is the screen width minus 20.
        menu.layout(10, GameConfig.screenWidth - 20, GameConfig.screenHeight);
        menu.selectIndex(selectedIndex);
        menu.setListener(this);
        inputListener = menu;
        menu.open();
    }

    public final void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public final void keyPressed(int keyCode) {
        if (inputListener != null) {
            inputListener.onKeyPressed(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        if (inputListener != null) {
            inputListener.onKeyReleased(keyCode);
        }
    }

    public final void keyRepeated(int keyCode) {
        if (inputListener != null) {
            inputListener.onKeyRepeated(keyCode);
        }
    }

    public final void pointerPressed(int x, int y) {
        if (inputListener != null) {
            inputListener.onPointerPressed(x, y);
        }
    }

    public final void pointerReleased(int x, int y) {
        if (inputListener != null) {
            inputListener.onPointerReleased(x, y);
        }
    }

    /**
     * Only y is forwarded; the x coordinate of a drag is discarded.
     */
    public final void pointerDragged(int x, int y) {
        if (inputListener != null) {
            inputListener.onPointerDragged(y);
        }
    }

    /**
     * A new size is applied only while the canvas is shown and handleResize is set. Menus are laid
     * out again, and a page without focus just gets new bounds.
     */
    public final void sizeChanged(int width, int height) {
        if (isShown() && handleResize) {
            GameConfig.screenWidth = width;
            GameConfig.screenHeight = height;
            // A nonzero GameConfig.settings[13] makes the background rescale to the new size.
            if (GameConfig.settings[13] != 0) {
                GameConfig.rescaleBackground();
            }
            GameConfig.updateLayout();
            if (menu != null) {
                menu.layout(10, GameConfig.screenWidth - 20, GameConfig.screenHeight);
                menu.refresh();
            }
            if (linkMenu != null) {
                linkMenu.layout(10, GameConfig.screenWidth - 20, GameConfig.screenHeight);
                linkMenu.refresh();
            }
            if (page != null) {
                // Resizing while the page has focus rebuilds it by reopening the last-selected
                // item; its history entry is taken off first, since reopening appends it again.
                if (!inputListener.equals(page)) {
                    // The page fills the band between the bars: it starts at y = headerHeight, and
                    // its height is the screen height minus header and footer heights.
                    page.setBounds(0, GameConfig.headerHeight, GameConfig.screenWidth, GameConfig.screenHeight - (GameConfig.headerHeight + GameConfig.footerHeight));
                } else {
                    page.stop();
                    handleMenuAction(menu, 1, popSelection());
                }
            }
        }
        if (!handleResize) {
            handleResize = true;
        }
    }

    /**
     * Routes input to a PromptScreen and draws it once before waiting. Afterwards input goes
     * nowhere, so each caller has to set inputListener again. Only a result of 1 counts as yes.
     */
    private boolean confirm(String text, boolean useBackground) {
        PromptScreen screen = new PromptScreen(text, useBackground, this, graphics);
        inputListener = screen;
        screen.redraw();
        flushGraphics();
        screen.waitForResult();
        inputListener = null;
        if (screen.getResult() == 1) {
            return true;
        }
        return false;
    }

    private void confirmExit() {
        if (confirm("Java Kitobdan Chiqmoqchimisiz?", true)) {
            NDGE.midlet.destroyApp(true);
        } else {
            inputListener = menu;
        }
    }

    /**
     * Returns to the parent level. When allowExit is true a menu is being left: its own entry and
     * its parent's both come off the stacks, and openMenu pushes the parent back on. When it is
     * false a page is being left; the page was never pushed, so only the current menu comes off
     * and is reopened. Example: with files [main, sub], goBack(true) trims to [] and reopens main.
     * At the root with allowExit true, exit is confirmed instead.
     */
    private void goBack(boolean allowExit) {
        inputListener = null;
        if (menuFiles != null && (menuFiles.length > 1 || 
                !allowExit)) {
            String title = menuTitles[menuTitles.length - 
                (allowExit ? 2 : 1)];
            String menuFile = menuFiles[menuFiles.length - 
                (allowExit ? 2 : 1)];
            String[] trimmedFiles = new String[menuFiles.length - 
                (allowExit ? 2 : 1)];
            String[] trimmedTitles = new String[menuTitles.length - 
                (allowExit ? 2 : 1)];
            System.arraycopy(menuFiles, 0, trimmedFiles, 0, 
                trimmedFiles.length);
            System.arraycopy(menuTitles, 0, trimmedTitles, 0, 
                trimmedTitles.length);
            menuFiles = trimmedFiles;
            menuTitles = trimmedTitles;
            if (allowExit) {
                menu.stop();
                menu = null;
            } else {
                page.stop();
                page = null;
            }
            // The reopened menu highlights the item that led away from it; with no history at all
            // it starts at item 0.
            int selectedIndex = 0;
            if (selectionHistory != null) {
                selectedIndex = popSelection();
                System.gc();
            }
            System.gc();
            openMenu(title, menuFile, selectedIndex);
        } else {
            confirmExit();
        }
    }

    // Takes the last recorded selection off the history and returns it.
    private int popSelection() {
        // At least one entry must be present; with an empty history the index is -1 and the access
        // throws.
        int selectedIndex = selectionHistory[selectionHistory.length - 1];
        int[] trimmedHistory = new int[selectionHistory.length - 1];
        System.arraycopy(selectionHistory, 0, trimmedHistory, 0, trimmedHistory.length);
        selectionHistory = trimmedHistory;
        return selectedIndex;
    }

    /**
     * For the main menu, action 1 opens the item at itemIndex and action 2 goes back. For the link
     * menu, action 1 shows the link URL in an editable box and action 2 returns to the page. A
     * source matching neither menu is ignored.
     */
    public final void handleMenuAction(ListMenu source, int action, int itemIndex) {
        String selectedTitle;
        if (source.equals(menu)) {
            switch (action) {
                case 1:
                    selectedTitle = menu.getSelectedItem();
                    if (selectionHistory == null) {
                        selectionHistory = new int[0];
                    }
                    // The chosen index is recorded before anything opens, so going back can
                    // reselect it.
                    int[] historyCopy = new int[selectionHistory.length + 1];
                    System.arraycopy(selectionHistory, 0, historyCopy, 0, selectionHistory.length);
                    historyCopy[historyCopy.length - 1] = itemIndex;
                    selectionHistory = historyCopy;
                    if (itemTargets[itemIndex].toLowerCase().endsWith(".mnu")) {
                        menu.stop();
                        openMenu(selectedTitle, (itemTargets[itemIndex].toLowerCase().
                                startsWith("http://") ? "" : 
                                "/mnu/") + itemTargets[itemIndex], 0);
                    } else if (itemTargets[itemIndex].toLowerCase().endsWith(".txt")) {
                        menu.stop();
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // dim the screen with half-transparent black
                        int[] overlay = new int[GameConfig.screenWidth * GameConfig.screenHeight];
                        for (int k = 0; k < overlay.length; k++) {
                            overlay[k] = 0x7F000000;
                        }
                        // With processAlpha true, drawRGB blends the 0x7F alpha over the current
                        // frame rather than copying opaque black.
                        graphics.drawRGB(overlay, 0, GameConfig.screenWidth, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, true);
                        GameConfig.drawBackground(graphics);
                        GameConfig.drawHeader(source.getTitle(), "", source.
                                getSubtitle(), graphics);
                        GameConfig.drawFooter(graphics);
                        flushGraphics();
                        // Uses the same prefix rule as menus, with /txt/ for bundled files.
                        String fileUrl = (itemTargets[itemIndex].
                                toLowerCase().startsWith("http://") ? "" : 
                                "/txt/") + itemTargets[itemIndex];
                        // The page text is rebuilt with every line ending in '\r'; [img] and [url]
                        // marker lines get special handling.
                        String pageText = new String();
                        Vector links = new Vector();
                        Vector linkTitles = new Vector();
                        Vector images = new Vector();
                        Image img = null;
                        int imgCount = 0;
                        TextReader reader = new TextReader();
                        reader.open(fileUrl);
                        String line;
                        String imgPath;
                        while (true) {
                            line = reader.readLine();
                            if (!reader.isFinished() || 
                                line.length() != 0) {
                                // An [img] line is followed by an image path line. The pair
                                // becomes one placeholder line [IMGn], where n counts loaded
                                // images from 0.
                                if (line.trim().toLowerCase().
                                        equals("[img]")) {
                                    imgPath = reader.readLine();
                                    img = MediaUtil.loadImage(
                                            (imgPath.toLowerCase().
                                                    startsWith("http://") ? "" : 
                                                    "/img/") + imgPath);
                                    // A failed load drops both lines and leaves imgCount
                                    // unchanged, so placeholder numbers keep matching positions in
                                    // imagesArray.
                                    if (MediaUtil.getStatus() == -1) {
                                        continue;
                                    }
                                    images.addElement(img);
                                    line = "[IMG" + Integer.toString(imgCount) + 
                                            "]";
                                    imgCount++;
                                } else if (line.trim().toLowerCase().
                                        equals("[url]")) {
                                    // Everything after an [url] line is read as URL and title
                                    // pairs up to the end of the file; the outer loop then ends,
                                    // so no page text follows.
                                    while (true) {
                                        String urlText = reader.readLine();
                                        links.addElement(urlText);
                                        urlText = reader.readLine();
                                        linkTitles.addElement(urlText);
                                        if (reader.isFinished()) {
                                            break;
                                        }
                                    }
                                    break;
                                }
                                pageText += line + '\r';
                                continue;
                            }
                            break;
                        }
                        reader.close();
                        reader = null;
                        line = null;
                        imgPath = null;
                        String[] linksArray = new String[links.size()];
                        links.copyInto(linksArray);
                        String[] linkTitlesArray = new String[linkTitles.size()];
                        linkTitles.copyInto(linkTitlesArray);
                        Image[] imagesArray = new Image[images.
                            size()];
                        images.copyInto(imagesArray);
                        links = null;
                        linkTitles = null;
                        images = null;
                        System.gc();
                        // Links are parallel by index: link i has URL linksArray[i] and title
                        // linkTitlesArray[i].
                        page = new TextPage(selectedTitle, linkTitlesArray, 
                            linksArray, imagesArray, this, graphics);
                        page.setBounds(0, GameConfig.headerHeight, GameConfig.screenWidth, GameConfig.screenHeight - 
                            (GameConfig.headerHeight + GameConfig.footerHeight));
                        page.setText(pageText);
                        inputListener = page;
                        page.setListener(this);
                        page.open();
                        System.gc();
                        return;
                    } else if (itemTargets[itemIndex].toLowerCase().
                            trim().equals("[exit]")) {
                        confirmExit();
                    }
                    if (source.equals(menu)) {
                        // Nothing was opened (a cancelled exit or an unknown target), so the
                        // entry recorded above comes off again.
                        popSelection();
                    }
                    break;
                case 2:
                    goBack(true);
                    return;
            }
        } else if (source.equals(linkMenu)) {
            switch (action) {
                case 1:
                    linkMenu.stop();
                    // The TextBox's maximum size is the URL's length, so the URL can be edited but
                    // not lengthened; its commands return through commandAction.
                    String url = page.getLinkUrl(itemIndex);
                    sendCommand = new Command("Yuborish", Command.SCREEN, 0);
                    backCommand = new Command("Ortga", Command.BACK, 0);
                    urlBox = new TextBox(null, url, 
                        url.length(), TextField.ANY);
                    urlBox.addCommand(sendCommand);
                    urlBox.addCommand(backCommand);
                    urlBox.setCommandListener(this);
                    NDGE.display.setCurrent(urlBox);
                    break;
                case 2:
                    linkMenu.stop();
                    linkMenu = null;
                    inputListener = null;
                    page.setListener(this);
                    inputListener = page;
                    page.open();
                    break;
            }
            return;
        }
    }

    /**
     * Action 1 leaves the page for its menu. Action 2 asks whether to toggle auto-scroll, and the
     * prompt wording depends on the current state. Action 3 stops the page and lists its link
     * titles in linkMenu. After action 2 the page gets input back whatever the answer.
     */
    public final void handlePageAction(TextPage source, int action) {
        switch (action) {
            case 1:
                goBack(false);
                break;
            case 2:
                if (confirm((page.isAutoScroll() ? 
                        "Autoni o'chirish " : 
                        "Outoni yoqasizmi?"), true)) {
                    page.setAutoScroll(!page.isAutoScroll());
                }
                inputListener = page;
                break;
            case 3:
                page.stop();
                linkMenu = new ListMenu("Silka", source.getLinkTitles(), "Ortga", 
                    true, this, graphics);
                linkMenu.layout(10, GameConfig.screenWidth - 20, GameConfig.screenHeight);
                linkMenu.setListener(this);
                inputListener = linkMenu;
                linkMenu.open();
                return;
        }
    }

    /**
     * Only commands from urlBox are handled. Send passes the box text to platformRequest and stays
     * on the box, ignoring ConnectionNotFoundException. Back clears handleResize, so the next
     * sizeChanged call is skipped, shows the canvas, reopens the link menu and drops the box.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (displayable.equals(urlBox)) {
            if (command.equals(sendCommand)) {
                try {
                    NDGE.midlet.platformRequest(urlBox.getString());
                } catch (ConnectionNotFoundException ex) {
                }
            } else if (command.equals(backCommand)) {
                handleResize = false;
                NDGE.display.setCurrent(this);
                linkMenu.open();
                sendCommand = null;
                backCommand = null;
                urlBox = null;
            }
        }
    }
}
