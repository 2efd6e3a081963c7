/*
 * Static media helpers: one shared looping sound Player, image loading from the JAR or over HTTP,
 * and per-pixel transforms (nearest-neighbour scaling, darkening, alpha replacement). loadSound
 * and loadImage both report through the shared status field, so getStatus has to be read straight
 * after the call it refers to. MainCanvas does this to skip images that failed to load. Each pixel
 * method reads the image's ARGB array and builds a new image from it.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MediaUtil {
    private static Player player;
    private static VolumeControl vc;
    /**
     * Set to 1 on success, -1 when a sound resource or image could not be loaded, and -2 when
     * sound player setup threw.
     */
    private static int status;
    private static InputStream input;

    /**
     * Picks the MIME subtype from the file extension, opens the resource and replaces the shared
     * player with one that is realized, prefetched and set to loop; playback starts only in
     * playSound. If the resource is missing, the earlier player is kept and status becomes -1.
     */
    public static void loadSound(String filePath) {
        String format = "";
        try {
            if (filePath.toLowerCase().trim().endsWith(".mid")) {
                format = "midi";
            } else if (filePath.toLowerCase().trim().endsWith(".wav")) {
                format = "x-wav";
            } else if (filePath.toLowerCase().trim().endsWith(".amr")) {
                format = "amr";
            } else if (filePath.toLowerCase().trim().endsWith(".mp3")) {
                format = "mpeg";
            }
            input = NDGE.midlet.getClass().getResourceAsStream(filePath);
            if (input == null) {
                // status -1 means the resource was not found, -2 that player setup failed and 1
                // that the sound is ready.
                status = -1;
                return;
            }
            if (player != null) {
                // The earlier sound is stopped and its resources released before it is replaced.
                player.close();
            }
            player = Manager.createPlayer(input, "audio/" + format);
            player.realize();
            player.prefetch();
            // A loop count of -1 repeats playback indefinitely.
            player.setLoopCount(-1);
            vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null) {
                // 100 is the top of VolumeControl's 0 to 100 range.
                vc.setLevel(100);
            }
            status = 1;
        } catch (Exception e) {
            status = -2;
        }
    }

    public static int getStatus() {
        return status;
    }

    /**
     * Any error is swallowed, including the case where no sound was ever loaded and player is
     * null.
     */
    public static void playSound() {
        try {
            player.start();
        } catch (Exception e) {
        }
    }

    /**
     * Each target pixel copies the source pixel at floor(x * width / scaledWidth), floor(y *
     * height / scaledHeight). Example: scaling 100 wide to 40 wide gives scaleX 2.5, so target x 3
     * reads source column 7.
     */
    public static Image scale(Image originalImage, int scaledWidth, int scaledHeight, boolean keepAspectRatio) {
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        // Aspect ratio is kept only when the target is wider than tall; width is then derived from
        // height. Example: a 100x100 image asked for 80x40 becomes 40x40.
        if (keepAspectRatio && scaledHeight < scaledWidth) {
            scaledWidth = scaledHeight * width / height;
        }
        int[] originalRgb = new int[width * height];
        originalImage.getRGB(originalRgb, 0, width, 0, 0, width, height);
        int[] scaledRgb = new int[scaledWidth * scaledHeight];
        double scaleX = (double) width / scaledWidth;
        double scaleY = (double) height / scaledHeight;
        for (int y = 0; y < scaledHeight; y++) {
            for (int x = 0; x < scaledWidth; x++) {
                double srcX = Math.floor(x * scaleX);
                double srcY = Math.floor(y * scaleY);
                int index = (int) (srcY * width + srcX);
                scaledRgb[y * scaledWidth + x] = originalRgb[index];
            }
        }
        return Image.createRGBImage(scaledRgb, scaledWidth, scaledHeight, true);
    }

    /**
     * Keeps a channel within 0 to 255 after the subtraction in darken.
     */
    private static int clamp(int value) {
        if (value > 255) {
            value = 255;
        } else if (value < 0) {
            value = 0;
        }
        return value;
    }

    /**
     * Subtracts gray from the red, green and blue channels and clamps each result, leaving alpha
     * unchanged; a negative gray brightens up to 255. Example: a channel of 48 with gray 64
     * becomes 0.
     */
    public static Image darken(Image image, int gray) {
        int[] argbBuffer = new int[image.getWidth() * image.getHeight()];
        image.getRGB(argbBuffer, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < argbBuffer.length; i++) {
            int alpha = (argbBuffer[i] >>> 24) << 24;
            int red = clamp(((argbBuffer[i] >> 16) & 0xFF) - gray) << 16;
            int green = clamp(((argbBuffer[i] >> 8) & 0xFF) - gray) << 8;
            int blue = clamp((argbBuffer[i] & 0xFF) - gray);
            argbBuffer[i] = alpha | red | green | blue;
        }
        return Image.createRGBImage(argbBuffer, image.getWidth(), image.getHeight(), true);
    }

    /**
     * Replaces every pixel's alpha with alphaValue and keeps its colour. The shift keeps only the
     * low 8 bits of alphaValue, so values are expected in 0 to 255.
     */
    public static Image setAlpha(Image image, int alphaValue) {
        int[] argbBuffer = new int[image.getWidth() * image.getHeight()];
        image.getRGB(argbBuffer, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < argbBuffer.length; i++) {
            int alpha = alphaValue << 24;
            int red = ((argbBuffer[i] >> 16) & 0xFF) << 16;
            int green = ((argbBuffer[i] >> 8) & 0xFF) << 8;
            int blue = argbBuffer[i] & 0xFF;
            argbBuffer[i] = alpha | red | green | blue;
        }
        return Image.createRGBImage(argbBuffer, image.getWidth(), image.getHeight(), true);
    }

    public static Image loadImage(String imagePath) {
        HttpConnection httpConnection = null;
        InputStream imageStream = null;
        Image loadedImage;
        try {
            if (imagePath.startsWith("http://")) {
                // true asks for timeout exceptions; any response other than 200 goes to the
                // fallback path.
                httpConnection = (HttpConnection) Connector.open(imagePath, Connector.READ_WRITE, true);
                if (httpConnection.getResponseCode() != HttpConnection.HTTP_OK) {
                    throw new Exception();
                }
                imageStream = httpConnection.openInputStream();
                loadedImage = Image.createImage(imageStream);
                status = 1;
                imageStream.close();
                httpConnection.close();
                System.gc();
            } else {
                loadedImage = Image.createImage(imagePath);
                status = 1;
            }
        } catch (Exception e) {
            status = -1;
            try {
                if (imageStream != null) {
                    imageStream.close();
                }
                if (httpConnection != null) {
                    httpConnection.close();
                }
            } catch (Exception closeError) {
            }
            loadedImage = Image.createImage(1, 1);
        }
        return loadedImage;
    }
}
