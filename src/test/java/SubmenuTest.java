import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SubmenuTest {
    /** A .mnu target opens under the item's title; "Ortga" returns with that item still picked. */
    @Test
    public void submenuOpensAndReturnsToItsItem() throws Exception {
        Phone.startToMenu(PlatformKeys.softKeyRight);
        ListMenu chapters = (ListMenu) Phone.open(1);
        assertEquals("Boblar", chapters.getTitle());
        assertEquals("Ortga", chapters.getSubtitle());
        assertEquals("Birinchi bob", chapters.getSelectedItem());
        Phone.tap(PlatformKeys.softKeyRight);
        // The parent menu is another object, so wait for a ListMenu other than the chapters.
        Phone.until(() -> Phone.screen() instanceof ListMenu && Phone.screen() != chapters);
        assertEquals("Menyu", Phone.menu().getTitle());
        // The parent keeps its selection on the item that opened the submenu.
        assertEquals("Boblar", Phone.menu().getSelectedItem());
    }
}
