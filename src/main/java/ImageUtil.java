import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// A .bsi image: width and height as two-byte numbers, then each pixel as a four-byte ARGB value, row by row.
public final class ImageUtil {

    public static byte[] readAll(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[512];
        try {
            int count;
            while ((count = in.read(chunk)) != -1) {
                out.write(chunk, 0, count);
            }
            in.close();
        } catch (IOException ex) {
            System.out.println("error reading image " + ex.toString());
        }
        return out.toByteArray();
    }

    // the w x h part of a .bsi image whose top left corner is at x, y, as a .bsi image
    public static byte[] crop(byte[] image, int x, int y, int w, int h) {
        int width = readShort(image, 0);
        byte[] part = new byte[4 + w * h * 4];
        part[0] = (byte) (w >> 8);
        part[1] = (byte) w;
        part[2] = (byte) (h >> 8);
        part[3] = (byte) h;
        for (int row = 0; row < h; row++) {
            System.arraycopy(image, 4 + ((y + row) * width + x) * 4, part, 4 + row * w * 4, w * 4);
        }
        return part;
    }

    public static Image toImage(byte[] image) {
        int width = readShort(image, 0);
        int height = readShort(image, 2);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int at = 4 + i * 4;
            pixels[i] = (image[at] & 0xFF) << 24 | (image[at + 1] & 0xFF) << 16 | (image[at + 2] & 0xFF) << 8 | (image[at + 3] & 0xFF);
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    private static int readShort(byte[] data, int at) {
        return (data[at] & 0xFF) << 8 | (data[at + 1] & 0xFF);
    }
}
