/*
 * Checks both ways of leaving the app: the right soft key on the root menu, and the menu item
 * "Chiqish".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    /** "Chiqish" asks first and no stays; the "[exit]" item asks and yes ends the MIDlet. */
    @Test
    public void exitAsksThenEnds() throws Exception {
        Phone.startToMenu(PlatformKeys.softKeyRight);
        ListMenu root = Phone.menu();
        Phone.tap(PlatformKeys.softKeyRight);
        Phone.until(() -> Phone.screen() instanceof PromptScreen);
        assertEquals("Java Kitobdan Chiqmoqchimisiz?", Phone.get(Phone.screen(), "message"));
        // Answering with the right key cancels and returns to the same root menu object.
        Phone.tap(PlatformKeys.softKeyRight);
        Phone.until(() -> Phone.screen() == root);
        // UP from the first item wraps round to the last one, "Chiqish".
        Phone.game(Canvas.UP);
        assertEquals("Chiqish", root.getSelectedItem());
        Phone.game(Canvas.FIRE);
        Phone.until(() -> Phone.screen() instanceof PromptScreen);
        // Checks that the MIDlet is still current before the yes answer, so the final wait really
        // shows that the answer ended it.
        assertSame(NDGE.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.tap(PlatformKeys.softKeyLeft);
        Phone.until(() -> MIDletBridge.getCurrentMIDlet() != NDGE.midlet);
    }
}
