/*
 * Base event from the XML lexer, holding a numeric type, an index that starts at -1, and text.
 * getChildren throws here, so size throws unless a subclass overrides it; getText returns null
 * unless overridden, as EndTag does.
 */
import java.util.Vector;

public class ParseEvent {

    public int type;
    public int index = -1;
    public String text;

    public ParseEvent(int eventType, String text) {
        type = eventType;
        this.text = text;
    }

    public Vector getChildren() {

        throw new RuntimeException("Method not supported for the given event type!");
    }

    public final int size () {

        Vector children = getChildren();
        return children == null ? 0 : children.size();
    }


    public String getText() {

        return null;
    }

    public String toString() {

        return "ParseEvent type=" + type + " text='" + text + "'";
    }

}
