package ilog.views.util;

import java.awt.Image;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Loads images stored as resources beside classes.
 */
public final class IlvImageUtil {

    private static final Map cache = new HashMap();

    private IlvImageUtil() {
    }

    /**
     * Reads the image resource <code>fileName</code>, relative to <code>cls</code> as for
     * {@link Class#getResource}.
     * @throws IOException If the resource does not exist or cannot be read.
     */
    public static Image loadImageFromFile(Class cls, String fileName) throws IOException {
        URL url = cls.getResource(fileName);
        if (url == null)
            throw new FileNotFoundException(fileName + " (relative to " + cls.getName() + ")");
        Image image = ImageIO.read(url);
        if (image == null)
            throw new IOException("Unknown image format: " + url);
        return image;
    }

    /**
     * Like {@link #loadImageFromFile}, but the image is read once and then shared.
     * @throws IOException If the resource does not exist or cannot be read.
     */
    public static Image getImageFromFile(Class cls, String fileName) throws IOException {
        URL url = cls.getResource(fileName);
        String key = url == null ? null : url.toExternalForm();
        synchronized (cache) {
            Image image = (Image) cache.get(key);
            if (image == null) {
                image = loadImageFromFile(cls, fileName);
                cache.put(key, image);
            }
            return image;
        }
    }
}
