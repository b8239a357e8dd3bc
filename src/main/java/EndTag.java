/**
 * Parse event for a closing tag that keeps the tag name, which getText and toString report, plus a
 * sender and an attribute string that is never null.
 */
public class EndTag extends ParseEvent {

    public NetworkSender parent;
    public String attributes;
    public String tagName;

    public EndTag(int type, NetworkSender parent, String attributes, String name) {

        super(type, null);
        this.parent = parent;
        this.attributes = attributes == null ? "" : attributes;
        this.tagName = name;
    }

    public final String getText() {

        return tagName;
    }

    public String toString() {

        return "EndTag </" + tagName + ">";
    }
}
