/*
 * Holds one socket to the game server, opened in the constructor, along with the turn data the
 * other phone sent last. send writes an int code followed by a UTF string; synchronized keeps
 * writes from different threads from interleaving on the stream.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

// The connection to the game server: SocketReaderThread reads input, send writes a request.
public final class NetworkClient implements NetworkSender {

    public GameMidlet app;
    public String host;
    public DataInputStream input;
    private final DataOutputStream output;
    private final StreamConnection connection;
    public boolean starting;

    // the turn the other phone passed with 1#player,foul,shots; requestServed once applied
    public boolean requestServed = true;
    public int turnPlayer;
    public int turnFoul;
    public int turnShots;

    public NetworkClient(GameMidlet app, String host) throws IOException {

        this.app = app;
        this.host = host;
        // host is "name:port", for example "localhost:5000" from the Game-Server property.
        connection = (StreamConnection) Connector.open("socket://" + host);
        input = connection.openDataInputStream();
        output = connection.openDataOutputStream();
    }

    public synchronized void send(int code, String data) {

        try {
            output.writeInt(code);
            // writeUTF puts a two-byte length in front, so data is limited to 65535 encoded bytes.
            output.writeUTF(data);
            output.flush();
        }
        catch (IOException ex) {
            // A failed send is only logged, and the caller is not told.
            System.out.println("Exception while sending " + ex.toString());
        }
    }

    // ends the connection; SocketReaderThread then stops
    public void close() {

        try {
            input.close();
            output.close();
            connection.close();
        }
        catch (IOException ex) {
            System.out.println("Exception while closing " + ex.toString());
        }
    }
}
