import java.io.IOException;

public class XmlParseException extends IOException {

    public Exception cause;

    public XmlParseException(String msg, Exception cause, int line, int column) {

        // Message reads "<msg> @line:column", with "ParseException" when msg is null.
        super((msg == null ? "ParseException" : msg) + " @"+line+":"+column);
        this.cause = cause;
    }

    public void printStackTrace() {

        // The cause is kept in a field, so its trace is printed here after this one.
        super.printStackTrace();
        if (this.cause != null) {
            this.cause.printStackTrace();
        }
    }
}
