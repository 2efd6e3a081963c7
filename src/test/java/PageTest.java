/*
 * Opens the first page from the root menu and checks how it is laid out, how keys and drags scroll
 * it, and what the back key does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PageTest {
    /** A .txt page: wrapped text, its Cyrillic line, its picture; keys and drags scroll it; "Ortga" goes back. */
    @Test
    public void pageShowsScrollsAndReturns() throws Exception {
        Phone.startToMenu(PlatformKeys.softKeyRight);
        TextPage page = (TextPage) Phone.open(0);
        Vector lines = (Vector) Phone.get(page, "lines");
        int pictures = 0;
        boolean cyrillic = false;
        for (int i = 0; i < lines.size(); i++) {
            Object line = lines.elementAt(i);
            if (line instanceof Image) {
                pictures++;
            } else {
                cyrillic |= ((String) line).startsWith("\u041a\u0438\u0442\u043e\u0431 \u2014 \u0431\u0438\u043b\u0438\u043c");
                // Every wrapped line must fit in the screen width less 12, the inset that setText
                // uses.
                assertTrue(GameConfig.font.stringWidth((String) line) <= GameConfig.screenWidth - 12);
            }
        }
        assertEquals(1, pictures);
        assertTrue(cyrillic);
        assertTrue(Phone.getInt(page, "contentHeight") > Phone.getInt(page, "pageHeight"));

        Phone.game(Canvas.DOWN);
        // One DOWN press scrolls exactly one line of text.
        assertEquals(GameConfig.fontHeight, Phone.getInt(page, "scrollY"));
        NDGE.engine.pointerPressed(80, 150);
        NDGE.engine.pointerDragged(80, 100);
        NDGE.engine.pointerReleased(80, 100);
        // The drag from y 150 to 100 adds 50 pixels on top of that line.
        assertEquals(GameConfig.fontHeight + 50, Phone.getInt(page, "scrollY"));
        NDGE.engine.pointerPressed(80, 100);
        // A drag far past either end has to stop at contentHeight minus pageHeight, and then at 0.
        NDGE.engine.pointerDragged(80, -5000);
        assertEquals(Phone.getInt(page, "contentHeight") - Phone.getInt(page, "pageHeight"), Phone.getInt(page, "scrollY"));
        NDGE.engine.pointerDragged(80, 5000);
        NDGE.engine.pointerReleased(80, 5000);
        assertEquals(0, Phone.getInt(page, "scrollY"));

        Phone.tap(PlatformKeys.softKeyRight);
        Phone.until(() -> Phone.screen() instanceof ListMenu);
        assertEquals("Menyu", Phone.menu().getTitle());
        // The menu keeps the item that was picked before the page opened.
        assertEquals("Muqaddima", Phone.menu().getSelectedItem());
    }
}
