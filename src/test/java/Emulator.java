import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Boots MicroEmulator once in the test JVM and hands back the real SexyPool MIDlet.
// The MIDlet's Game-Server property names a free port on this machine (serverPort).
public final class Emulator {

    public static int serverPort;
    private static SexyPool midlet;

    /**
     * This is synchronized and guarded by the null check, so every test class in the JVM shares
     * one emulator and one MIDlet.
     */
    public static synchronized SexyPool boot() throws Exception {
        if (midlet == null) {
            // Binding port 0 finds a free port. It is released again so the game server can bind
            // it later.
            ServerSocket free = new ServerSocket(0);
            serverPort = free.getLocalPort();
            free.close();
            File jad = new File("target/test.jad");
            FileWriter out = new FileWriter(jad);
            out.write("MIDlet-1: Sexy Pool, , SexyPool\nMIDlet-Name: Sexy Pool\nMIDlet-Vendor: Sexy Pool\n"
                    + "MIDlet-Version: 1.0\nGame-Server: localhost:" + serverPort + "\n");
            out.close();
            Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad.getPath(), "SexyPool" });
            // Polls for up to ten seconds (100 × 100 ms) until the MIDlet and its canvas exist.
            for (int i = 0; i < 100 && (midlet == null || midlet.canvas == null); i++) {
                midlet = (SexyPool) MIDletBridge.getCurrentMIDlet();
                Thread.sleep(100);
            }
        }
        return midlet;
    }

    // waits up to ten seconds for the display to show the screen
    public static boolean shows(Displayable screen) throws InterruptedException {
        for (int i = 0; i < 200 && midlet.display.getCurrent() != screen; i++) {
            Thread.sleep(50);
        }
        return midlet.display.getCurrent() == screen;
    }
}
