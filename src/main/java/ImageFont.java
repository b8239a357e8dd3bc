/*
 * Bitmap font held as one shared instance. load reads a resource listing each character with its
 * pixel width, followed by an embedded strip image, and cuts the strip into one image per
 * character at the strip's height. getTextImage draws a string left to right into a 240-pixel-wide
 * image, starting a new row at '~' and skipping characters not in the font, then makes one color
 * transparent. The last text and its image are kept in lastText and cachedImage for reuse, and
 * getTextWidth sums per-character widths.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont {

    public int height;
    public String lastText;
    public Image cachedImage;
    public short index;
    public int totalWidth;
    public int yOffset;
    private Image[] glyphImages;
    private char[] chars;
    private byte[] charWidths;
    private static ImageFont instance;

    public final Image getTextImage(String text, int transparentColor, short imageHeight) {
        renderText(text, imageHeight);
        cachedImage = replaceColor(cachedImage, transparentColor);
        return cachedImage;
    }

    private Image renderText(String text, short imageHeight) {
        // Before any render lastText is null, so equals fails and cachedImage is never touched.
        // Because getTextImage stores its recolored result back into cachedImage, a hit returns
        // that recolored image.
        if (text.equals(lastText) && cachedImage.getHeight() == imageHeight) {
            return cachedImage;
        }
        int length = text.length();
        yOffset = 0;
        int[] textIndices = new int[length];
        for (int i = 0; i < length; i++) {
            textIndices[i] = indexOf(text.charAt(i));
        }
        // The width is fixed at 240, so glyphs drawn past it are clipped away; rows below
        // imageHeight are lost the same way.
        Image textImage = Image.createImage(240, imageHeight);
        int canvasWidth = textImage.getWidth();
        Graphics g = textImage.getGraphics();
        int currentX = 0;
        int i = 0;
        while (i < textIndices.length) {
            int j = textIndices[i];
            if (j != -1) {
                g.setClip(currentX, yOffset, charWidths[j], height);
                g.drawImage(glyphImages[j], currentX, yOffset, 0);
                g.setClip(0, 0, canvasWidth, imageHeight);
                currentX += charWidths[j];
            } else if (text.charAt(i) == '~') {
                // '~' starts a new line
                currentX = 0;
                yOffset += height;
            }
            i++;
        }
        lastText = text;
        cachedImage = Image.createImage(textImage);
        return cachedImage;
    }

    /**
     * Linear search that stops at the first match; -1 means the character has no glyph.
     */
    private int indexOf(char c) {
        int k = 0;
        int len = chars.length;
        boolean found = false;
        for (int i = 0; i < len && !found; i++) {
            if (chars[i] == c) {
                found = true;
                k = i;
            }
        }
        return found ? k : -1;
    }

    private int charWidth(char c) {
        int index = indexOf(c);
        if (index != -1) {
            return charWidths[index];
        } else {
            return 0;
        }
    }

    /**
     * Uses the totalWidth and index fields as scratch. Characters without a glyph, '~' included,
     * add 0: with 'A' 7 and 'B' 6 pixels wide, "AB~A" measures 20, the sum over all rows rather
     * than the widest row.
     */
    public final int getTextWidth(String text) {
        totalWidth = 0;
        index = 0;
        while (index < text.length()) {
            totalWidth += charWidth(text.charAt(index));
            index++;
        }
        return totalWidth;
    }
    /**
     * Rebuilds the image with every pixel fully opaque except exact RGB matches, which get alpha
     * 0, and drops the source alpha. With 0xFF00FF, a pixel 0x80FF00FF becomes 0x00FF00FF.
     */
    private static Image replaceColor(Image img, int colorToChange) {
        int imageWidth = img.getWidth();
        int imageHeight = img.getHeight();
        int[] pixels = new int[imageWidth * imageHeight];
        img.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        for(int i=0; i<pixels.length; i++) {
            int alpha = 255;
            int rgb = pixels[i] & 0x00FFFFFF;

            // zero alpha if the RGB value equals colorToChange
            if (colorToChange == rgb) {
                alpha = 0;
            }
            pixels[i] = ( alpha << 24 ) + rgb;
        }

        return Image.createRGBImage(pixels, imageWidth, imageHeight, true);
    }

    public static ImageFont getInstance() {
        return instance;
    }

    /**
     * Expects the stream as an int count, then count pairs of a char and a width byte, then an int
     * length and that many bytes of image data. Each call replaces the shared instance, and
     * getInstance returns null until load has run.
     */
    public static void load(String imageFile) {
        int count = 0;
        try {
        	instance = new ImageFont();
            Image image = null;
            DataInputStream is;
            {
				is = new DataInputStream(instance.getClass().getResourceAsStream(imageFile));
				count = is.readInt();
				instance.chars = new char[count];
				instance.glyphImages = new Image[count];
	            instance.charWidths = new byte[count];
            }
            {
				for (int i = 0; i < count; ++i) {
				    instance.chars[i] = is.readChar();
				    instance.charWidths[i] = is.readByte();
				}
				
				int imageDataSize = is.readInt();
				byte[] imageData = new byte[imageDataSize];
				is.readFully(imageData, 0, imageDataSize);
				is.close();
				if ((image = Image.createImage(imageData, 0, imageDataSize)) != null) {
					instance.height = image.getHeight();
					int x = 0;
					for (int i = 0; i < count; ++i) {
					    instance.glyphImages[i] = Image.createImage(instance.charWidths[i], instance.height);
					    Graphics g = instance.glyphImages[i].getGraphics();
					    g.setClip(0, 0, instance.charWidths[i], instance.height);
					    // Shifts the strip left by the widths already used so glyph i's column
					    // lands at the origin; with widths 5 and 7, the second glyph is drawn at
					    // -5.
					    g.drawImage(image, -x, 0, Graphics.TOP | Graphics.LEFT);
					    x += instance.charWidths[i];
					
					}
				}
            }
        } catch (Throwable th) {
            // Passes any failure, checked ones included, to the caller unwrapped.
            throw rethrow(th);
        }
    }

    // rethrows the throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
