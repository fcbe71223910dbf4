package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: the small font, the image cache, drawing and random numbers.
 */
public final class GameUtils {
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private static final Hashtable images = new Hashtable();
    private static final Random random = new Random();

    /**
     * The image of a resource path, loaded once and then taken from the cache.
     */
    public static Image loadImage(String path) {
        Image image = (Image) images.get(path);
        if (image == null) {
            try {
                image = Image.createImage(path);
            } catch (IOException e) {
                throw new IllegalArgumentException("no image " + path);
            }
            images.put(path, image);
        }
        return image;
    }

    public static void clearImageCache() {
        images.clear();
    }

    public static void drawImageOrRegion(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    public static void drawRegionAnchored(Graphics g, Image image, int srcX, int srcY, int width, int height,
            int transform, int x, int y, int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
