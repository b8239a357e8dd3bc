/*
 * Collects the trimmed text that follows each memberID and memberList element from an XML stream
 * into a Vector. Reading stops at an event of type 16 named chatResponce or at the first
 * exception, and whatever was collected so far is returned.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class MemberListParser {

    public static Vector parseMemberIds(InputStream stream) {

        Vector memberList = new Vector();
        try {
            
            XmlLexer parser = new XmlLexer(new InputStreamReader(stream));
            ParseEvent next = null;
            boolean reading = true;
            while (reading) {
	            try {
	                ParseEvent event = parser.next();
                    if (event.type == 64 && event.getText().equals("state")) {
                        // The event after a state tag is read and discarded.
                        next = parser.next();
                    }
	                else if (event.type == 64 && event.getText().equals("memberID")) {
	                    next = parser.next();
                        // Relies on the next event carrying text; a null text throws, which ends
                        // the loop.
                        memberList.addElement(next.text.trim());
                        System.out.println("MEMBERID : " + next.text.trim());
	                }
                    else if (event.type == 64 && event.getText().equals("memberList")) {
                        next = parser.next();
                        memberList.addElement(next.text.trim());
                        System.out.println("MEMBERLIST : " + next.text.trim());
                    }
	                else if (event.type == 16 && event.getText().equals("chatResponce")) {
	                    reading = false;
	               
	                }
	            }
	            catch (Exception ex) {
	                 // Any failure, including running out of input, stops reading but keeps the
	                 // ids already added.
	                 reading = false;
	            }
            }
        }
        catch (Exception ignored) {
        }
        return memberList;
    }
}
