import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; the static fields let other classes reach the running instance, its Display
 * and the canvas.
 */
public class NDGE extends MIDlet {
    public static NDGE   midlet;
    public static Display  display;
    public static MainCanvas engine;

    
    public void startApp() {
        // startApp runs again when the MIDlet resumes from pause; the running canvas stays then.
        if (midlet == this) {
            return;
        }
        midlet = this;
        display = Display.getDisplay(this);
        engine = new MainCanvas();
        display.setCurrent(engine);
        engine.start();
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();        
    }
    
}
