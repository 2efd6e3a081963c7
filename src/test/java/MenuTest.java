/*
 * Drives the root menu with keys, a held key, taps and a drag, and checks the selection, the
 * scroll thumb and the marquee.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
    /** Wrap at both ends with the thumb following, a held key, the marquee, taps and a drag. */
    @Test
    public void keysTapsAndDragWorkTheRootMenu() throws Exception {
        Phone.startToMenu(PlatformKeys.softKeyRight);
        ListMenu menu = Phone.menu();
        Phone.game(Canvas.UP);
        assertEquals("Chiqish", menu.getSelectedItem());
        // The thumb's offset has to follow the menu's top row after the wrap.
        assertEquals(Phone.getInt(menu, "topIndex"), Phone.getInt(ScrollIndicator.class, "offset"));
        assertTrue(Phone.getInt(menu, "topIndex") > 0);
        Phone.game(Canvas.DOWN);
        assertEquals("Muqaddima", menu.getSelectedItem());

        int down = NDGE.engine.getKeyCode(Canvas.DOWN);
        // A press followed by a repeat that is held for 300 ms has to end on the last item.
        NDGE.engine.keyPressed(down);
        NDGE.engine.keyRepeated(down);
        Thread.sleep(300);
        assertEquals("Chiqish", menu.getSelectedItem());
        NDGE.engine.keyReleased(down);

        Phone.game(Canvas.DOWN);
        Phone.game(Canvas.DOWN);
        Phone.game(Canvas.DOWN);
        // Three DOWN presses land on an item too long for its row; its text has to move sideways
        // within 1.5 s.
        int left = Phone.getInt(menu, "marqueeX");
        Thread.sleep(1500);
        assertNotEquals(left, Phone.getInt(menu, "marqueeX"));

        // Takes the middle of the second visible row.
        int rowY = Phone.getInt(menu, "listY") + GameConfig.itemHeight + GameConfig.itemHeight / 2;
        // A 10-pixel drag upward must scroll the list by 10 pixels and leave the selection as it
        // was.
        NDGE.engine.pointerPressed(60, rowY + 40);
        NDGE.engine.pointerDragged(60, rowY + 30);
        NDGE.engine.pointerReleased(60, rowY + 30);
        assertEquals(10, Phone.getInt(menu, "scrollOffset"));
        assertEquals("Muallif va kitobning yozilish tarixi haqida batafsil ma'lumot", menu.getSelectedItem());
        Phone.game(Canvas.UP);
        Phone.game(Canvas.UP);
        // The first tap on a row only selects it; the second tap on the same row opens it.
        Phone.touch(60, rowY);
        assertEquals("Boblar", menu.getSelectedItem());
        assertSame(menu, Phone.screen());
        Phone.touch(60, rowY);
        Phone.until(() -> Phone.screen() instanceof ListMenu && Phone.menu().getTitle().equals("Boblar"));
    }
}
