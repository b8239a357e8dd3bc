// Sends one request to the game server: its code and its data.
public interface NetworkSender {

    void send(int code, String data);
}
