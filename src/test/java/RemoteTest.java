import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class RemoteTest {
    /** A menu target and [img] names that start with http:// come over HTTP; a missing picture is left out. */
    @Test
    public void remoteMenuPageAndPicture() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the port it actually
        // chose.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Serves three known names and answers 404 for any other name, including yoq.png, the
        // page's second picture.
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] body;
            if (name.equals("kitob.mnu")) {
                body = ("Uzoq sahifa\n" + base + "sahifa.txt\n").getBytes();
            } else if (name.equals("sahifa.txt")) {
                body = ("Salom\n[img]\n" + base + "rasm.png\n[img]\n" + base + "yoq.png\nOxiri\n").getBytes();
            } else if (name.equals("rasm.png")) {
                InputStream in = RemoteTest.class.getResourceAsStream("/img/rasm.png");
                body = new byte[in.available()];
                in.read(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            Phone.startToMenu(PlatformKeys.softKeyRight);
            ((String[]) Phone.get(NDGE.engine, "itemTargets"))[1] = base + "kitob.mnu";
            // Item 1 now points at the server's menu file, so opening it has to fetch that menu.
            ListMenu remote = (ListMenu) Phone.open(1);
            assertEquals("Boblar", remote.getTitle());
            assertEquals("Uzoq sahifa", remote.getSelectedItem());
            TextPage page = (TextPage) Phone.open(0);
            Vector lines = (Vector) Phone.get(page, "lines");
            // Three entries: the missing picture adds no entry, and the picture that was found
            // comes out 120 pixels wide.
            assertEquals(3, lines.size());
            assertEquals("Salom", lines.elementAt(0));
            assertEquals(120, ((Image) lines.elementAt(1)).getWidth());
            assertEquals("Oxiri", lines.elementAt(2));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0);
        }
    }
}
