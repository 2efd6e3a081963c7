/*
 * Extracts images from a packed JAR resource. Its header holds a 16-bit little-endian entry count
 * and then one 32-bit little-endian length per entry, and the entry bytes follow back to back. All
 * state is static: open reads the header, getImage reopens the resource and decodes one entry with
 * the key from setKey, and reset clears everything. The header is read without the key.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceArchive {
    private static InputStream inputStream;
    private static int entryCount;
    private static int headerSize;
    private static int dataLength;
    private static int keyPosition;
    private static int streamPosition;
    private static String resourcePath;
    private static int[] entryLengths;
    private static byte[] key;

    /**
     * Clears the static key, path and counters shared by every caller.
     */
    public ResourceArchive() {
        keyPosition = 0;
        headerSize = 0;
        entryCount = 0;
        resourcePath = "";
        key = null;
    }

    // Reads one byte, XOR-decoding it with the key when one is set
    private static byte readByte() {
        byte[] buffer = new byte[1];
        if (key == null || key.length == 0) {
            try {
                inputStream.read(buffer, 0, 1);
            } catch (Exception ex) {}
            // A failed read leaves the returned byte as 0.
            return buffer[0];
        }
        try {
            inputStream.read(buffer, 0, 1);
            // The key repeats by wrapping to 0 after its last byte; getImage resets the position,
            // so every entry is decoded from the key's first byte.
            buffer[0] ^= key[keyPosition];
            if (++keyPosition == key.length) {
                keyPosition = 0;
            }
        } catch (Exception ex) {}
        return buffer[0];
    }

    /**
     * Example: byte -1 becomes 255.
     */
    private static int toUnsigned(byte value) {
        return value >= 0 ? value : value + 256;
    }

    private static void readHeader() {
        try {
            streamPosition = 0;
            byte[] buf = new byte[4];
            inputStream = NDGE.midlet.getClass().getResourceAsStream(resourcePath);
            inputStream.read(buf, 0, 2);
            entryCount = toUnsigned(buf[0]) | (toUnsigned(buf[1]) << 8);
            // Two count bytes plus four per entry, so with 3 entries the data starts at byte 14.
            headerSize = 2 + (entryCount << 2);
            entryLengths = new int[entryCount];
            for (int i = 0; i < entryCount; i++) {
                inputStream.read(buf, 0, 4);
                entryLengths[i] = toUnsigned(buf[0]) | (toUnsigned(buf[1]) << 8) | (toUnsigned(buf[2]) << 16) | (toUnsigned(buf[3]) << 24);
            }
            inputStream.close();
        } catch (Exception ex) {}
    }

    public static void setKey(byte[] k) {
        key = k;
    }

    public static void open(byte[] pathBytes) {
        // The path bytes become a String using the platform default encoding.
        resourcePath = new String(pathBytes);
        readHeader();
    }

    public static Image getImage(int index) {
        try {
            byte[] b;
            keyPosition = 0;
            inputStream = NDGE.midlet.getClass().getResourceAsStream(resourcePath);
            int idx = 0;
            int sum = 0;
            // The lengths of the entries before index are summed to find where its data begins.
            while (idx < index) {
                sum += entryLengths[idx];
                idx++;
            }
            // Example: entry 2 with earlier lengths 10 and 20 starts at 14 + 30 = 44 when there
            // are 3 entries.
            inputStream.skip(headerSize + sum);
            b = new byte[dataLength = entryLengths[index]];
            for (int i = 0; i < dataLength; i++) {
                b[i] = readByte();
            }
            inputStream.close();
            return Image.createImage(b, 0, dataLength);
        } catch (Exception ex) {
            // Any failure returns null, for example an index out of range or open never having
            // been called.
            return null;
        }
    }

    public static void reset() {
        inputStream = null;
        resourcePath = null;
        entryLengths = null;
        key = null;
        streamPosition = 0;
        keyPosition = 0;
        dataLength = 0;
        headerSize = 0;
        entryCount = 0;
    }
}
