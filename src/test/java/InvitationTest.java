/*
 * Drives the SMS invitation through the booted MIDlet: menu entry 2, the number box and its send
 * command. It then checks the message logged by the emulator's SMS connection and the time saved
 * in the invitation record store. The second test sends an empty number and expects the error
 * alert, no message and an unchanged time. It then walks the screens back with emulated buttons.
 * Both tests share one MIDlet, so they read counts and the saved time before acting.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

// The SMS invitation, from the main menu's entry through SmsSendTask to the SMS stand-in.
public class InvitationTest {

    @BeforeClass
    public static void boot() throws Exception {
        Play.boot();
    }

    private static void invite(String number) throws Exception {
        GameMidlet game = Play.game;
        assertTrue(Emulator.shows(game));
        Play.choose(game, 2);
        assertTrue(Emulator.shows(game.phoneNumber));
        game.phoneNumber.setString(number);
        // Called directly, as the soft key would call it.
        game.commandAction(game.sendCommand, game.phoneNumber);
    }

    private static String savedTime() throws Exception {
        RecordStore records = RecordStore.openRecordStore(GameMidlet.recordName, true);
        // Record 1 holds the time as text; null means none has been saved yet.
        String time = records.getNumRecords() == 0 ? null : new String(records.getRecord(1));
        records.closeRecordStore();
        return time;
    }

    // a button of the phone (SOFT1, SELECT), pressed and released through MicroEmulator's input method
    // on a thread of its own, as the window's keys reach the started MIDlet
    private static void push(String name) throws InterruptedException {
        // Presses run on a joined thread, so push returns once press and release are both handled.
        Thread window = new Thread(() -> {
            J2SEInputMethod keys = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
            for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
                J2SEButton button = (J2SEButton) e.nextElement();
                if (button.getName().equals(name)) {
                    keys.buttonPressed(button, '\0');
                    keys.buttonReleased(button, '\0');
                }
            }
        });
        window.start();
        window.join();
    }

    @Test
    public void anInvitationIsSentAndItsTimeSaved() throws Exception {
        // The sent log grows across tests, so only the one new message is checked.
        int sent = Connection.sent.size();
        long before = System.currentTimeMillis();
        invite("5551234");
        Play.waitUntil(() -> Connection.sent.size() == sent + 1);
        assertArrayEquals(new String[] { "sms://5551234", "Let's play Sexy Pool! Get the game and challenge me." },
                (String[]) Connection.sent.lastElement());
        assertTrue(Emulator.shows(Play.game));
        long time = Long.parseLong(savedTime());
        // The saved time must fall within this test's run, which ties it to this send.
        assertTrue(time >= before && time <= System.currentTimeMillis());
    }

    @Test
    public void anEmptyNumberShowsErrorOneAndSavesNothing() throws Exception {
        int sent = Connection.sent.size();
        String time = savedTime();
        invite("");
        Play.waitUntil(() -> Play.midlet.display.getCurrent() instanceof Alert);
        assertEquals("The invitation could not be sent.", ((Alert) Play.midlet.display.getCurrent()).getString());
        assertEquals(sent, Connection.sent.size());
        assertEquals(time, savedTime());
        // Done, as the phone's soft key gives it, returns to the number box; its Back to the menu, which
        // then takes fire from the phone's keys
        MIDletBridge.getMIDletAccess(Play.midlet).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND,
                Play.midlet.display.getCurrent());
        assertTrue(Emulator.shows(Play.game.phoneNumber));
        // SOFT1 is Back, which leads to the menu. SELECT fires entry 2, still selected, which
        // opens the number box again.
        push("SOFT1");
        assertTrue(Emulator.shows(Play.game));
        push("SELECT");
        assertTrue(Emulator.shows(Play.game.phoneNumber));
        push("SOFT1");
        assertTrue(Emulator.shows(Play.game));
    }
}
