/*
 * Boots the midlet and checks that it opens on its menu canvas, with these five entries in order
 * and sound listed as off.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void theMidletStartsOnTheMainMenu() throws Exception {
        SexyPool midlet = Emulator.boot();
        assertTrue(Emulator.shows(midlet.canvas));
        assertArrayEquals(new String[] { "Play", "Multiplayer", "Invite a friend", "Sound: off", "Exit" },
                midlet.canvas.menuItems);
    }
}
