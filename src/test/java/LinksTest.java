/*
 * Follows a page's links all the way through: the links menu, the URL box, the phone request and
 * the way back to the root menu.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class LinksTest {
    /** FIRE lists the [url] titles; an item shows its URL, "Yuborish" hands it to the phone, "Ortga" steps back. */
    @Test
    public void linksMenuUrlBoxAndBack() throws Exception {
        Phone.startToMenu(PlatformKeys.softKeyRight);
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        final String[] requested = new String[1];
        // Replaces the emulator with a proxy that records the platformRequest URL and returns
        // false, and forwards every other call to the real host, so no browser is started.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        requested[0] = (String) args[0];
                        return Boolean.FALSE;
                    }
                    return method.invoke(host, args);
                }));
        TextPage page = (TextPage) Phone.open(0);
        // Phone.open(0) presses FIRE; on the page this opens the links menu instead of moving a
        // selection.
        ListMenu links = (ListMenu) Phone.open(0);
        assertEquals("Silka", links.getTitle());
        assertEquals("Kitob sayti", links.getSelectedItem());
        Phone.game(Canvas.DOWN);
        assertEquals("Kutubxona", links.getSelectedItem());
        Phone.game(Canvas.FIRE);
        Phone.until(() -> NDGE.display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) NDGE.display.getCurrent();
        assertEquals("http://example.org/kutubxona", box.getString());
        Command send = (Command) Phone.get(NDGE.engine, "sendCommand");
        assertEquals("Yuborish", send.getLabel());
        // The command handler is called directly with the box, as a press of the "Yuborish"
        // command would.
        NDGE.engine.commandAction(send, box);
        assertEquals("http://example.org/kutubxona", requested[0]);
        // The back command has to make the engine canvas current again and show the same links
        // menu object as before.
        NDGE.engine.commandAction((Command) Phone.get(NDGE.engine, "backCommand"), box);
        assertEquals(NDGE.engine, NDGE.display.getCurrent());
        assertEquals(links, Phone.screen());
        // The right soft key goes back one level each time: first from the links to the page, then
        // from the page to "Menyu".
        Phone.tap(PlatformKeys.softKeyRight);
        Phone.until(() -> Phone.screen() == page);
        Phone.tap(PlatformKeys.softKeyRight);
        Phone.until(() -> Phone.screen() instanceof ListMenu && Phone.menu().getTitle().equals("Menyu"));
    }
}
