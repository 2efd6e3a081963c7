/*
 * Checks that the left soft key on a page asks about auto-scroll and that each answer changes, or
 * keeps, the page's state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AutoScrollTest {
    /**
     * Presses the left soft key on the page, checks the wording of the prompt, answers with the
     * given key, and waits for the page to come back.
     */
    private static void ask(String question, int answer, TextPage page) throws Exception {
        Phone.tap(PlatformKeys.softKeyLeft);
        Phone.until(() -> Phone.screen() instanceof PromptScreen);
        assertEquals(question, Phone.get(Phone.screen(), "message"));
        Phone.tap(answer);
        Phone.until(() -> Phone.screen() == page);
    }

    /** Yes turns auto-scroll on, asked again no keeps it, yes stops it. */
    @Test
    public void leftSoftKeyTurnsAutoScrollOnAndOff() throws Exception {
        Phone.startToMenu(PlatformKeys.softKeyRight);
        TextPage page = (TextPage) Phone.open(0);
        ask("Outoni yoqasizmi?", PlatformKeys.softKeyLeft, page);
        assertTrue(page.isAutoScroll());
        int before = Phone.getInt(page, "scrollY");
        // At one pixel per 40 ms, 400 ms should move the text by about 10 pixels.
        Thread.sleep(400);
        assertTrue(Phone.getInt(page, "scrollY") > before);
        // The prompt's wording changes once auto-scroll is on; answering with the right key keeps
        // it on.
        ask("Autoni o'chirish ", PlatformKeys.softKeyRight, page);
        assertTrue(page.isAutoScroll());
        ask("Autoni o'chirish ", PlatformKeys.softKeyLeft, page);
        assertFalse(page.isAutoScroll());
        // With auto-scroll off, scrollY has to stay the same for 300 ms.
        before = Phone.getInt(page, "scrollY");
        Thread.sleep(300);
        assertEquals(before, Phone.getInt(page, "scrollY"));
    }
}
