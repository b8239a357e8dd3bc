/*
 * MIDlet entry point: startApp gets the Display, builds a GameMidlet for this MIDlet and shows it,
 * logging any error.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SexyPool extends MIDlet {
    public GameMidlet canvas = null;
    public Display display;

    public void startApp() {
        try {
            display = Display.getDisplay(this);
            // Runs on every startApp, so resuming after a pause builds a fresh GameMidlet.
            canvas = new GameMidlet(this);
            display.setCurrent(canvas);
        } catch (Throwable th) {
            System.out.println("Exception " + th.getMessage());
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean flag) {
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Unlike quit, skips destroyApp.
     */
    public void exit() {
        notifyDestroyed();
    }
}
