// Stand-in for the Sexy Pool game server (a host, not rebuilt): just enough of it for phones on this machine
// to meet and play. Each request is an int code and a UTF string, as NetworkClient.send writes them.
// 1 creates the one waiting room, 2 joins it and sends <msg>start</msg> to both phones, 4 passes the string
// on unchanged to the other phone of the room, 7 closes the room, 8 passes the string to every phone.
// Usage: java -cp target/classes GameServer PORT
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class GameServer extends Thread {

    private static final Vector phones = new Vector();
    private static GameServer waiting;

    private final DataInputStream in;
    private final DataOutputStream out;
    private GameServer partner;

    private GameServer(Socket socket) throws IOException {
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("localhost"));
        System.out.println("game server on " + server.getLocalSocketAddress());
        while (true) {
            GameServer phone = new GameServer(server.accept());
            phones.addElement(phone);
            phone.start();
        }
    }

    public void run() {
        try {
            while (true) {
                int code = in.readInt();
                String data = in.readUTF();
                System.out.println("request " + code + ": " + data);
                handle(code, data);
            }
        } catch (IOException ex) {
            phones.removeElement(this);
            close();
        }
    }

    private static synchronized void handle(int code, String data) throws IOException {
        GameServer phone = (GameServer) Thread.currentThread();
        if (code == 1) {
            waiting = phone;
        } else if (code == 2 && waiting != null && waiting != phone) {
            waiting.partner = phone;
            phone.partner = waiting;
            waiting = null;
            phone.partner.write("<msg>start</msg>");
            phone.write("<msg>start</msg>");
        } else if (code == 4 && phone.partner != null) {
            phone.partner.write(data);
        } else if (code == 7) {
            phone.close();
        } else if (code == 8) {
            for (int i = 0; i < phones.size(); i++) {
                ((GameServer) phones.elementAt(i)).write(data);
            }
        }
    }

    private void write(String data) throws IOException {
        out.writeUTF(data);
        out.flush();
    }

    // leaves the room: the partner stays connected, without a room
    private void close() {
        if (partner != null) {
            partner.partner = null;
            partner = null;
        }
        if (waiting == this) {
            waiting = null;
        }
    }
}
