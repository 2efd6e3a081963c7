import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class TextReader implements Runnable {
    private InputStream input;
    private HttpConnection connection;
    private boolean finished = false;
    /**
     * Stays 0 while connecting; run sets 1 when the stream is ready, -2 for a non-200 response and
     * -1 on an exception. Being volatile lets the polling loop in open see the change.
     */
    private volatile int connectState;
    private String url;
    private String text;
    /**
     * Index in text where the next readLine begins.
     */
    private int pos = 0;

    public TextReader() {
        text = new String();
    }
    
    // Maps Windows-1251 byte values to their Unicode characters
    private static String decodeWin1251(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            // Only the low byte of each char is used as the code.
            int code = text.charAt(i) & 0xFF;
            switch (code) {
                case 133: sb.append('\u2026'); break;
                case 149: sb.append('\u2022'); break;
                case 153: sb.append('\u2122'); break;
                case 150: sb.append('\u2013'); break;
                case 151: sb.append('\u2014'); break;
                case 132: sb.append('\u201E'); break;
                case 168: sb.append('\u0401'); break;
                case 184: sb.append('\u0451'); break;
                case 185: sb.append('\u2116'); break;
                case 250: sb.append('\u044a'); break;
                default:
                    // Codes 192 to 255 move up by 0x350, so 192 becomes U+0410; other unlisted
                    // codes keep their value.
                    if (code >= 192) {
                        code += (0x410 - 0xC0);
                    }
                    sb.append((char) code);
            }
        }
        return sb.toString();
    }

    public final void open(String fileName) {
        if (!fileName.toLowerCase().startsWith("http://")) {
            try {
                input = NDGE.midlet.getClass().getResourceAsStream(fileName);
            } catch (Exception ex) {
            }
        } else {
            url = fileName;
            new Thread(this).start();
            try {
                while (connectState == 0) {
                    Thread.sleep(1L);
                }
            } catch (InterruptedException ex) {
            }
        }
        // If the connection failed, input is still null, so the read throws inside readAll's try
        // and the text is empty; readLine then returns one empty line and sets finished.
        readAll();
    }

    public final boolean isFinished() {
        return finished;
    }

    private void readAll() {
        int count = 0;
        // Reads in chunks of a quarter of the free heap; after a read error, the bytes read before
        // it are kept.
        int bufferSize = (int) (Runtime.getRuntime().freeMemory() / 4L);
        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            while ((count = input.read(buffer)) > 0) {
                baos.write(buffer, 0, count);
            }
            input.close();
            baos.flush();
        } catch (Exception ex) {
        }
        text = decodeWin1251(new String(baos.toByteArray()));
        try {
            baos.close();
            baos = null;
        } catch (IOException ex2) {
        }
        buffer = null;
        System.gc();
    }

    /**
     * Splits on \r, \n or \r\n. Example: "ab\r\ncd" yields "ab", skipping the \n, and then "cd"
     * with finished set. finished is set on the same call that returns the last line, so callers
     * still use that line.
     */
    public final String readLine() {
        String result;
        int lineEnd = text.indexOf('\r', pos);
        int lineFeed = text.indexOf('\n', pos);
        if (lineEnd == -1) {
            lineEnd = text.length();
        }
        // A \n that comes before the next \r ends the line there.
        if (lineFeed != -1 && lineFeed < lineEnd && 
                (lineEnd == -1 || lineEnd + 1 != lineFeed)) {
            lineEnd = lineFeed;
        }
        result = (pos < lineEnd) ? 
            text.substring(pos, lineEnd) : new String();
        pos = lineEnd + 1;
        // finished is set when no character is left.
        if (pos >= text.length()) {
            finished = true;
        } else if (text.charAt(pos - 1) == '\r' && text.charAt(pos) == '\n') {
            pos++;
            if (pos >= text.length()) {
                finished = true;
            }
        }
        return result;
    }

    /**
     * Releases the stream and connection and drops the text. readLine must not be called
     * afterwards, because text is then null.
     */
    public final void close() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ex) {
            }
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ex2) {
            }
            connection = null;
        }
        input = null;
        text = null;
        System.gc();
    }

    public final void run() {
        try {
            // Passing true asks for timeout exceptions, which end in connectState -1.
            connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                connectState = -2;
            } else {
                input = connection.openInputStream();
                connectState = 1;
            }
            System.gc();
        } catch (Exception ex) {
            connectState = -1;
        }
    }
}
