/*
 * Checks that a size change sent to the engine while a text page is shown replaces that page with
 * one as wide as the new screen and as tall as what the header and footer leave. It also checks
 * that the right soft key then walks back through both menus, each with its earlier item still
 * selected.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SizeChangeTest {
    /** A new size rebuilds the focused page and lays the menus out again; back still finds each item. */
    @Test
    public void sizeChangeRebuildsPageAndMenus() throws Exception {
        Phone.startToMenu(PlatformKeys.softKeyRight);
        Phone.open(1);
        TextPage page = (TextPage) Phone.open(2);
        NDGE.engine.sizeChanged(160, 200);
        // Waits for a TextPage object other than the captured one, so the test passes only if the
        // page was rebuilt.
        Phone.until(() -> Phone.screen() instanceof TextPage && Phone.screen() != page);
        assertEquals(160, Phone.getInt(Phone.page(), "pageWidth"));
        assertEquals(200 - GameConfig.headerHeight - GameConfig.footerHeight, Phone.getInt(Phone.page(), "pageHeight"));
        Phone.tap(PlatformKeys.softKeyRight);
        Phone.until(() -> Phone.screen() instanceof ListMenu);
        assertEquals("Uchinchi bob", Phone.menu().getSelectedItem());
        assertEquals(140, Phone.getInt(Phone.menu(), "listWidth"));
        Phone.tap(PlatformKeys.softKeyRight);
        Phone.until(() -> Phone.screen() instanceof ListMenu && Phone.menu().getTitle().equals("Menyu"));
        assertEquals("Boblar", Phone.menu().getSelectedItem());
    }
}
