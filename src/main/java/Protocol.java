import java.io.IOException;

// An online session: the connection to the game server named by the MIDlet's Game-Server property.
public final class Protocol {

    public static final String GAME = "pool";
    public static final String createRoomCode = "room";
    public static final String createRoomLabel = "Sexy Pool";
    public static final String createRoomArgs = GAME + "," + createRoomLabel;

    public NetworkSender sender;
    public NetworkClient client;
    private final GameMidlet app;

    public Protocol(GameMidlet app) throws IOException {

        this.app = app;
        client = new NetworkClient(app, app.host.getAppProperty("Game-Server"));
        sender = client;
        new SocketReaderThread(client).start();
    }

    // the room's creator is player 0 and starts the game when the server sends start
    public void afterRoomCreated() {

        client.starting = true;
        app.canvas.myPlayerIndex = 0;
        app.chatBox.setString(app.chatBox.getString() + "\n" + app.canvas.langStrings[21]);
    }
}
