/*
 * Runs the program from launch through its opening screens in order: splash, sound prompt,
 * full-size splash, then the root menu, reading private fields through the Phone helper. It
 * captures standard output to catch the lights call, then pauses and resumes the MIDlet and loads
 * a second sound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
    /** Splash with the archive's logo, the sound prompt, the full-screen logo, the lights, then "Menyu". */
    @Test
    public void splashSoundPromptLogoThenRootMenu() throws Exception {
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is redirected before start so the line printed by DeviceControl.setLights can be
        // matched later; autoflush puts each println into the buffer at once.
        System.setOut(new PrintStream(printed, true));
        Phone.start();
        Phone.until(() -> Phone.screen() instanceof SplashScreen && Phone.get(Phone.screen(), "logo") != null);
        assertEquals(120, ((Image) Phone.get(Phone.screen(), "logo")).getWidth());
        Phone.skipUntil(() -> Phone.screen() instanceof PromptScreen);
        assertEquals("Ovoz yoqilsinmi?", Phone.get(Phone.screen(), "message"));
        Phone.tap(PlatformKeys.softKeyLeft);
        // soundOn is checked straight after the tap, so the answer must already be applied when
        // tap returns.
        assertTrue(GameConfig.soundOn);
        Phone.until(() -> Phone.screen() instanceof SplashScreen && Phone.get(Phone.screen(), "logo") != null);
        Image logo = (Image) Phone.get(Phone.screen(), "logo");
        assertEquals(176, logo.getWidth());
        assertEquals(220, logo.getHeight());
        Phone.skipUntil(() -> Phone.screen() instanceof ListMenu);
        assertEquals("Menyu", Phone.menu().getTitle());
        assertEquals("Chiqish", Phone.menu().getSubtitle());
        assertEquals("Muqaddima", Phone.menu().getSelectedItem());
        Phone.until(() -> printed.toString().contains("DeviceControl.setLights(0, 80)"));

        // A resume after a pause keeps the running canvas, and a second sound closes the first.
        MainCanvas engine = NDGE.engine;
        MIDletAccess access = MIDletBridge.getMIDletAccess(NDGE.midlet);
        access.pauseApp();
        // startApp runs on its own thread, and the join waits at most three seconds, so a blocking
        // resume cannot hang the test; any exception it throws is dropped.
        Thread resume = new Thread(() -> {
            try {
                access.startApp();
            } catch (Exception e) {
            }
        });
        resume.start();
        resume.join(3000);
        assertSame(engine, NDGE.engine);
        // The current player is read from MediaUtil's static field before the next sound loads, so
        // its state can be checked after the load.
        Player first = (Player) Phone.get(MediaUtil.class, "player");
        MediaUtil.loadSound("/snd/music.mid");
        assertEquals(Player.CLOSED, first.getState());
    }
}
