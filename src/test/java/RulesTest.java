/*
 * Checks the lower-level pieces: the text reader, the menu file rules, settings parsing, ListMenu
 * scrolling, the resource archive and the MediaUtil pixel operations.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
    /**
     * Runs once for the class, so every test shares one started MIDlet that is already at the root
     * menu.
     */
    @BeforeClass
    public static void startToMenu() throws Exception {
        Phone.startToMenu(PlatformKeys.softKeyRight);
    }

    @Test
    public void textReaderSplitsAtCrLfAndCrlfAndDecodesWindows1251() throws Exception {
        TextReader reader = new TextReader();
        reader.open("/lines.txt");
        // The file mixes CR, LF and CRLF line endings, and some lines are empty. The last line
        // holds Cyrillic letters and punctuation stored as Windows-1251 bytes, which must come out
        // as these Unicode characters.
        String[] expected = {"a", "b", "", "c", "", "d\u0410\u044f\u0401\u2014\u2116"};
        for (int i = 0; i < expected.length; i++) {
            assertFalse(reader.isFinished());
            assertEquals(expected[i], reader.readLine());
        }
        assertTrue(reader.isFinished());
    }

    @Test
    public void menuFilePairsItemsWithTargetsAndDropsATargetlessLastItem() throws Exception {
        ((String[]) Phone.get(NDGE.engine, "itemTargets"))[1] = "pairs.mnu";
        ListMenu menu = (ListMenu) Phone.open(1);
        // The menu file's last item has no target, so only two items and their two targets are
        // kept.
        assertEquals(2, ((String[]) Phone.get(menu, "items")).length);
        assertArrayEquals(new String[] {"bir.txt", "ikki.mnu"}, (String[]) Phone.get(NDGE.engine, "itemTargets"));
        Phone.tap(PlatformKeys.softKeyRight);
        Phone.until(() -> Phone.menu().getTitle().equals("Menyu"));
    }

    @Test
    public void settingsReadBooleansAndRgbAndArgbColours() throws Exception {
        // RGB colours are read as plain values; ARGB colours keep their alpha byte; a boolean
        // setting is stored as 1.
        assertEquals(0x141E3C, GameConfig.settings[0]);
        assertEquals(0xFFFFFFFF, GameConfig.settings[4]);
        assertEquals(0xFF3C3C3C, GameConfig.settings[5]);
        assertEquals(1, GameConfig.settings[13]);
        assertEquals("music.mid", GameConfig.musicName);
    }

    @Test
    public void listMenuWrapsScrollsAndClampsDrags() throws Exception {
        String[] items = new String[12];
        Arrays.fill(items, "x");
        ListMenu menu = new ListMenu("T", items, "Ortga", false, NDGE.engine, null);
        menu.layout(10, 156, 220);
        int visible = Phone.getInt(menu, "visibleCount");
        int down = NDGE.engine.getKeyCode(Canvas.DOWN);
        // Pressing DOWN once for each visible row moves the selection one row past the view, so
        // the top row becomes 1.
        for (int i = 0; i < visible; i++) {
            menu.onKeyPressed(down);
        }
        assertEquals(1, Phone.getInt(menu, "topIndex"));
        menu.selectIndex(0);
        // UP from the first item wraps to item 11, and the top row moves so that the last page of
        // items is shown.
        menu.onKeyPressed(NDGE.engine.getKeyCode(Canvas.UP));
        assertEquals(11, Phone.getInt(menu, "selected"));
        assertEquals(12 - visible, Phone.getInt(menu, "topIndex"));
        // DOWN from the last item wraps to item 0, and the list scrolls back to the top.
        menu.onKeyPressed(down);
        assertEquals(0, Phone.getInt(menu, "selected"));
        assertEquals(0, Phone.getInt(menu, "topIndex"));

        menu.onPointerPressed(50, 100);
        menu.onPointerDragged(-5000);
        int end = Phone.getInt(menu, "contentHeight") - Phone.getInt(menu, "viewHeight");
        // After a drag far upward, the scroll position in pixels is topIndex times itemHeight plus
        // scrollOffset, and it has to equal the end of the list.
        assertEquals(end, Phone.getInt(menu, "topIndex") * GameConfig.itemHeight + Phone.getInt(menu, "scrollOffset"));
        menu.onPointerDragged(5000);
        assertEquals(0, Phone.getInt(menu, "topIndex"));
        assertEquals(0, Phone.getInt(menu, "scrollOffset"));
    }

    @Test
    public void resourceArchiveReadsHeaderAndFirstEntry() throws Exception {
        // The archive has one entry and a 6-byte header, and its first image decodes to 120 by 90.
        ResourceArchive.open("/img/logo.dat".getBytes());
        assertEquals(1, Phone.getInt(ResourceArchive.class, "entryCount"));
        assertEquals(6, Phone.getInt(ResourceArchive.class, "headerSize"));
        Image first = ResourceArchive.getImage(0);
        assertEquals(120, first.getWidth());
        assertEquals(90, first.getHeight());
        ResourceArchive.reset();
    }

    @Test
    public void mediaUtilScalesNearestAndSetsAlphaAndDarkens() {
        // A 4 by 2 image whose pixels are 1 to 8, row by row.
        Image source = Image.createRGBImage(new int[] {1, 2, 3, 4, 5, 6, 7, 8}, 4, 2, true);
        int[] scaled = new int[2];
        // Nearest-neighbour scaling down to 2 by 1 picks columns 0 and 2 of the first row, so the
        // values 1 and 3.
        MediaUtil.scale(source, 2, 1, false).getRGB(scaled, 0, 2, 0, 0, 2, 1);
        assertArrayEquals(new int[] {1, 3}, scaled);
        // With the flag set, asking for 8 by 2 gives an image only 4 pixels wide.
        assertEquals(4, MediaUtil.scale(source, 8, 2, true).getWidth());
        int[] pixel = new int[1];
        // setAlpha replaces only the alpha byte: 0xFF102030 becomes 0x80102030.
        MediaUtil.setAlpha(Image.createRGBImage(new int[] {0xFF102030}, 1, 1, true), 0x80).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x80102030, pixel[0]);
        // darken subtracts 0x18 from each colour channel and stops at 0: 0x10 becomes 0x00, 0x20
        // becomes 0x08 and 0x30 becomes 0x18, while alpha stays 0xFF.
        MediaUtil.darken(Image.createRGBImage(new int[] {0xFF102030}, 1, 1, true), 0x18).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xFF000818, pixel[0]);
    }
}
