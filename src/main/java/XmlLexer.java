import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

// Reads XML one event at a time: a start tag is an EndTag of type 64, an end tag an EndTag of type 16,
// the text between tags a ParseEvent of type 128. The document's end, or a fault in it, throws
// a ParserLocationException that tells the line and column reached.
public final class XmlLexer {

    public int line = 1;
    public int column;
    private final Reader reader;
    /**
     * -2 means nothing has been peeked yet. It cannot be used for end of input, which is -1.
     */
    private int peeked = -2;
    private final Vector openTags = new Vector();

    public XmlLexer(Reader reader) {

        this.reader = reader;
    }

    public ParseEvent next() throws IOException {

        // The end of input always throws, even after a well-formed document. Callers see the end
        // through the exception.
        if (peek() == -1) {
            throw new ParserLocationException(this, openTags.isEmpty() ? "end of document"
                    : "tag left open: <" + openTags.lastElement() + ">", null);
        }
        if (peek() != '<') {
            StringBuffer text = new StringBuffer();
            // Text runs up to the next '<', whitespace included.
            while (peek() != -1 && peek() != '<') {
                text.append((char) read());
            }
            return new ParseEvent(128, text.toString());
        }
        // This consumes the '<'.
        read();
        StringBuffer tag = new StringBuffer();
        int c;
        while ((c = read()) != '>') {
            // A '<' inside a tag, or the input ending, is a fault.
            if (c == -1 || c == '<') {
                throw new ParserLocationException(this, "tag not closed: <" + tag, null);
            }
            tag.append((char) c);
        }
        String body = tag.toString();
        if (body.startsWith("?") || body.startsWith("!")) {
            // Declarations and "<?...?>" produce no event, and the next event is read in their
            // place.
            return next();
        }
        if (body.startsWith("/")) {
            String name = body.substring(1).trim();
            // An end tag must close the most recently opened tag.
            if (openTags.isEmpty() || !openTags.lastElement().equals(name)) {
                throw new ParserLocationException(this, "unexpected end tag </" + name + ">", null);
            }
            openTags.removeElementAt(openTags.size() - 1);
            return new EndTag(16, null, null, name);
        }
        // an empty element, <name/>, is not left open
        boolean empty = body.endsWith("/");
        if (empty) {
            body = body.substring(0, body.length() - 1);
        }
        int end = 0;
        // The name ends at the first space or control character. The rest, trimmed, is passed on
        // as the tag's attribute text.
        while (end < body.length() && body.charAt(end) > ' ') {
            end++;
        }
        String name = body.substring(0, end);
        if (!empty) {
            openTags.addElement(name);
        }
        return new EndTag(64, null, body.substring(end).trim(), name);
    }

    private int peek() throws IOException {

        if (peeked == -2) {
            peeked = reader.read();
        }
        return peeked;
    }

    private int read() throws IOException {

        int c = peek();
        peeked = -2;
        // A newline starts the next line at column 0. The end of input moves neither count.
        if (c == '\n') {
            line++;
            column = 0;
        }
        else if (c != -1) {
            column++;
        }
        return c;
    }
}
