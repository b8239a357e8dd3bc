import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

// The online game: two phones' MIDlets in this JVM, each with its own display, on the game server stand-in.
public class OnlineTest {

    @BeforeClass
    public static void boot() throws Exception {
        Play.boot();
    }

    // the main menu's Multiplayer entry: the lobby of the server named by the Game-Server property
    private static void openLobby(SexyPool phone) throws Exception {
        GameMidlet game = phone.canvas;
        Play.choose(game, 1);
        Play.waitUntil(() -> phone.display.getCurrent() == game.lobby);
    }

    @Test
    public void twoPhonesMeetInARoomAndPlayATurn() throws Exception {
        Thread server = new Thread(() -> {
            try {
                // The server takes the port that Game-Server names in the written JAD.
                GameServer.main(new String[] { "" + Emulator.serverPort });
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        // A daemon thread, so the server does not keep the JVM alive after the tests.
        server.setDaemon(true);
        server.start();
        // This gives the server time to bind before the phones connect.
        Thread.sleep(300);

        // A second MIDlet in the same emulator stands for the other phone.
        SexyPool phoneB = new SexyPool();
        phoneB.startApp();
        GameMidlet a = Play.game;
        GameMidlet b = phoneB.canvas;
        assertTrue(Emulator.shows(a));
        openLobby(Play.midlet);
        openLobby(phoneB);

        a.commandAction(a.createCommand, a.lobby);
        // The room must exist before B joins. The extra pause lets the server finish creating it.
        Play.waitUntil(() -> a.session.client.starting);
        Thread.sleep(300);
        b.commandAction(b.joinCommand, b.lobby);
        PoolCanvas poolA = a.canvas;
        PoolCanvas poolB = b.canvas;
        Play.waitUntil(() -> poolA.mode == 1 && poolB.mode == 1 && poolA.balls != null && poolB.balls != null);
        assertTrue(poolA.networked && poolB.networked);
        // The creator is player 0 and the one who joins is player 1.
        assertEquals(0, poolA.myPlayerIndex);
        assertEquals(1, poolB.myPlayerIndex);

        // A plays a shot that hits nothing: B replays it from 2#, then takes the turn from 1#
        Play.layOut(poolA, 100, 50, 0, new int[][] { { 1, 30, 20 } });
        // Both tables get the same layout so that B's replay of the shot matches A's.
        Play.layOut(poolB, 100, 50, 0, new int[][] { { 1, 30, 20 } });
        // The cue is turned first so that a matching cueAngle on B shows the shot was replayed
        // from the message.
        Play.press(Play.RIGHT, () -> poolA.cueAngle != 0);
        Play.shoot();
        Play.waitUntil(() -> poolB.mode == 3);
        assertEquals(poolA.cueAngle, poolB.cueAngle);
        Play.waitUntil(() -> poolA.currentPlayer == 1 && poolB.currentPlayer == 1 && poolB.mode == 1);
        assertEquals(2, poolB.players[1][2]);
        assertEquals(0, poolB.players[0][2]);
        // This is true again once B has applied the turn passed with 1#.
        assertTrue(poolB.connection.requestServed);

        // chat reaches both chat boxes
        b.chatInput.setString("nice shot");
        b.commandAction(b.sendCommand, b.lobby);
        Play.waitUntil(() -> a.chatBox.getString().endsWith("\nnice shot") && b.chatBox.getString().endsWith("\nnice shot"));

        // B pots the black ball on its turn: B, player 2, wins, A loses; both send game over and return to the menu
        Play.layOut(poolA, 100, 70, Play.TO_MIDDLE_POCKET, new int[][] { { 5, 100, 49 } });
        Play.layOut(poolB, 100, 70, Play.TO_MIDDLE_POCKET, new int[][] { { 5, 100, 49 } });
        // This is set on both phones so they judge the black ball alike.
        poolA.players[1][1] = 0;
        poolB.players[1][1] = 0;
        // B shoots on its own canvas, because Play.shoot drives A's.
        Play.press(poolB, Play.FIRE, () -> poolB.mode == 2);
        Play.waitUntil(() -> poolB.shotStrength >= 4);
        Play.press(poolB, Play.FIRE, () -> poolB.mode == 3);
        Play.waitUntil(() -> Play.says(poolB, "Player 2 wins") && Play.says(poolA, "YOU LOST"));
        // After game over both sessions are cleared.
        Play.waitUntil(() -> a.session == null && b.session == null);
        assertTrue(Emulator.shows(a));
        assertTrue(phoneB.display.getCurrent() == b);

        // Multiplayer again closes the last game's connection
        NetworkClient last = poolB.connection;
        openLobby(phoneB);
        try {
            // The stream was closed when Multiplayer was chosen again, so reading it throws.
            last.input.available();
            fail();
        } catch (IOException closed) {
        }
    }

    // SocketReaderThread skips a message with an unknown code or without '#' and reads the next one,
    // and stops when the connection ends
    @Test
    public void theReaderSkipsMessagesItDoesNotKnow() throws Exception {
        ServerSocket server = new ServerSocket(0);
        NetworkClient client = new NetworkClient(Play.game, "localhost:" + server.getLocalPort());
        SocketReaderThread reader = new SocketReaderThread(client);
        reader.start();
        Socket phone = server.accept();
        DataOutputStream out = new DataOutputStream(phone.getOutputStream());
        // These are written as writeUTF strings wrapped in <msg>, with no int code in front,
        // unlike NetworkClient.send.
        out.writeUTF("<msg>9#unknown</msg>");
        out.writeUTF("<msg>no request</msg>");
        out.writeUTF("<msg>8#read on</msg>");
        out.flush();
        Play.waitUntil(() -> Play.game.chatBox.getString().endsWith("\nread on"));
        assertTrue(Play.game.chatBox.getString().indexOf("unknown") == -1);
        assertTrue(Play.game.chatBox.getString().indexOf("no request") == -1);
        // Closing the server side ends the connection, and the reader thread must then stop.
        phone.close();
        Play.waitUntil(() -> !reader.isAlive());
    }
}
