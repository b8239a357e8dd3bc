// Wraps a message for the game server: the server reads the request and the sender's player index
// and passes the rest on unchanged; the other phone reads what stands between <msg> and </msg>.
public final class MessageCodec {

    public static String encode(String request, String text) {

        return "<request>" + request + "</request><msg>" + text + "</msg>";
    }

    public static String encode(String request, String text, int player) {

        return "<player>" + player + "</player>" + encode(request, text);
    }

    public static String encode(String request, int player) {

        return encode(request, "", player);
    }
}
