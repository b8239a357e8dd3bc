/*
 * Exercises each of these calls on fixed input. The member-id parser is fed a whole chat answer,
 * one cut short and one with an empty element inside, and must give the list value followed by
 * each id. The lexer is read past its input to get the location of an unclosed tag. The font test
 * writes a small font file onto the test classpath, loads it, then checks measured widths and
 * rendered pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// The calls no screen uses: MemberListParser over XmlLexer, and ImageFont.
public class PublicCallsTest {

    private static final String ANSWER = "<?xml version=\"1.0\"?><chatResponce><state>ok</state><memberList>7</memberList>"
            + "<memberID>alice</memberID>\n<memberID> bob </memberID></chatResponce>";

    @Test
    public void parseMemberIdsReadsTheListAndTheIds() {
        assertEquals(Arrays.asList("7", "alice", "bob"),
                MemberListParser.parseMemberIds(new ByteArrayInputStream(ANSWER.getBytes())));
    }

    @Test
    public void parseMemberIdsOnACutOffAnswerGivesWhatCameBefore() {
        // The answer is cut 3 characters before "bob", in the middle of the second memberID start
        // tag, so only "7" and "alice" were complete.
        String cut = ANSWER.substring(0, ANSWER.indexOf("bob") - 3);
        assertEquals(Arrays.asList("7", "alice"), MemberListParser.parseMemberIds(new ByteArrayInputStream(cut.getBytes())));
    }

    @Test
    public void parseMemberIdsPassesOverAnEmptyElement() {
        // The self-closed <more/> inside memberList must not change the result.
        String answer = ANSWER.replace("<memberList>7</memberList>", "<memberList>7<more/></memberList>");
        assertEquals(Arrays.asList("7", "alice", "bob"), MemberListParser.parseMemberIds(new ByteArrayInputStream(answer.getBytes())));
    }

    @Test
    public void xmlLexerTellsWhereATagWasLeftOpen() throws Exception {
        XmlLexer lexer = new XmlLexer(new StringReader("<a>\n<b>x</b>"));
        try {
            // Ten calls are more than this input has tokens for, so the lexer has to throw before
            // the loop ends; fail() catches a lexer that keeps returning.
            for (int i = 0; i < 10; i++) {
                lexer.next();
            }
            fail();
        } catch (ParserLocationException ex) {
            // The second line holds 8 characters, so @2:8 is where the input runs out with <a>
            // still open.
            assertEquals("tag left open: <a> @2:8", ex.getMessage());
        }
    }

    // a font of two glyphs, 'a' 3 pixels wide and 'b' 4, over a red strip 5 pixels high
    @Test
    public void imageFontMeasuresAndRendersText() throws Exception {
        // Booting the emulator first makes the lcdui Image class usable here.
        Emulator.boot();
        // The strip is 7 wide because the two glyph widths 3 and 4 add up to 7.
        BufferedImage strip = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 5; y++) {
                strip.setRGB(x, y, 0xFF0000);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(strip, "png", png);
        // The font file holds the glyph count, each character with its width in a byte, then the
        // PNG's length and bytes; target/test-classes puts it on the classpath as /tiny.font.
        DataOutputStream font = new DataOutputStream(new FileOutputStream("target/test-classes/tiny.font"));
        font.writeInt(2);
        font.writeChar('a');
        font.writeByte(3);
        font.writeChar('b');
        font.writeByte(4);
        font.writeInt(png.size());
        font.write(png.toByteArray());
        font.close();

        ImageFont.load("/tiny.font");
        ImageFont imageFont = ImageFont.getInstance();
        // '?' has no glyph and adds nothing: a, b and a give 3 + 4 + 3 = 10.
        assertEquals(3 + 4 + 3, imageFont.getTextWidth("ab?a"));

        Image text = imageFont.getTextImage("ab~a", 0xFFFFFF, (short) 10);
        // The image is 240 wide whatever the text.
        assertEquals(240, text.getWidth());
        assertEquals(10, text.getHeight());
        int[] pixel = new int[1];
        // x = 6 is the last column of 'b', which spans x 3 to 6; the glyph keeps the strip's red,
        // not the 0xFFFFFF passed in.
        text.getRGB(pixel, 0, 1, 6, 0, 1, 1);
        assertEquals(0xFFFF0000, pixel[0]);
        text.getRGB(pixel, 0, 1, 7, 0, 1, 1);
        // The top byte is alpha, so 0 means a fully transparent pixel.
        assertEquals(0, pixel[0] >>> 24);
        // Row 5 lies in the lower half of the 10-high image: the final 'a' is expected there from
        // x 0 to 2, with x = 3 left transparent.
        text.getRGB(pixel, 0, 1, 2, 5, 1, 1);
        assertEquals(0xFFFF0000, pixel[0]);
        text.getRGB(pixel, 0, 1, 3, 5, 1, 1);
        assertEquals(0, pixel[0] >>> 24);
    }
}
