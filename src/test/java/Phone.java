import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts NDGE in MicroEmulator's Headless host inside the test's JVM (one MIDlet a JVM: surefire
 * forks anew for each test class) and works it as a user would, through NDGE.engine.
 */
public final class Phone {
    /**
     * Lets the waits take lambdas that throw.
     */
    public interface Check {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet, skips the splash and answers the sound prompt with the given soft key. */
    public static void startToMenu(int answerKey) throws Exception {
        start();
        skipUntil(() -> screen() instanceof PromptScreen);
        tap(answerKey);
        skipUntil(() -> screen() instanceof ListMenu);
    }

    public static void start() throws Exception {
        // Headless blocks, so it runs on its own thread; the system class loader lets the test
        // read the same NDGE statics the MIDlet sets.
        new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "NDGE"})).start();
        until(() -> NDGE.engine != null);
    }

    /** Presses a key that no screen acts on until the check holds, so the splash's waits end. */
    public static void skipUntil(Check check) throws Exception {
        until(() -> {
            if (!check.holds()) {
                // KEY_POUND is the key no screen acts on.
                NDGE.engine.keyPressed(Canvas.KEY_POUND);
                NDGE.engine.keyReleased(Canvas.KEY_POUND);
                Thread.sleep(50);
            }
            return check.holds();
        });
    }

    public static void until(Check check) throws Exception {
        // Fails after 15 s instead of hanging the build.
        long end = System.currentTimeMillis() + 15000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Presses and releases a key, then gives the screen's thread time to act on it. */
    public static void tap(int keyCode) throws Exception {
        NDGE.engine.keyPressed(keyCode);
        NDGE.engine.keyReleased(keyCode);
        // 150 ms covers several 20 ms passes of a screen's loop.
        Thread.sleep(150);
    }

    public static void game(int action) throws Exception {
        tap(NDGE.engine.getKeyCode(action));
    }

    public static void touch(int x, int y) throws Exception {
        NDGE.engine.pointerPressed(x, y);
        NDGE.engine.pointerReleased(x, y);
        Thread.sleep(150);
    }

    public static ListMenu menu() throws Exception {
        return (ListMenu) screen();
    }

    public static TextPage page() throws Exception {
        return (TextPage) screen();
    }

    /** Picks the item with FIRE and waits for the screen it opens. */
    public static Object open(int index) throws Exception {
        Object from = screen();
        for (int i = 0; i < index; i++) {
            game(Canvas.DOWN);
        }
        game(Canvas.FIRE);
        // The screen can briefly be null or unchanged after FIRE.
        until(() -> screen() != from && screen() != null);
        return screen();
    }

    public static Object screen() throws Exception {
        // The shown screen is the canvas's private inputListener.
        return NDGE.engine == null ? null : get(NDGE.engine, "inputListener");
    }

    public static Object get(Object target, String name) throws Exception {
        // Passing a Class reads a static field, with a null receiver.
        Class type = target instanceof Class ? (Class) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target instanceof Class ? null : target);
    }

    public static int getInt(Object target, String name) throws Exception {
        // Only for int fields; anything else fails the cast.
        return ((Integer) get(target, name)).intValue();
    }
}
