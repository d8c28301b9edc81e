/*
 * Runs an in-process HTTP update server on a free loopback port and checks what UpdateCheck sends
 * and concludes. servidor and the two static fields are shared with GUIVelsaLorTest, which starts
 * the same server and sets ultimaVersao and reads pedidos. The handler runs on the server's
 * threads while tests write and read this state. Each test here gets its own server from inicia,
 * and para stops it.
 */
package velsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UpdateCheckTest {

    /** Latest version the test update server answers with. */
    static volatile String ultimaVersao = "3.5";
    /** Decoded query of each request the test update server got. */
    static final List<String> pedidos = new CopyOnWriteArrayList<String>();

    /** Starts an update server on a free port and points velsalor.update at it. */
    static HttpServer servidor() throws IOException {
        // Cleared on each start, so pedidos holds only requests to this server.
        pedidos.clear();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/versao.txt", troca -> {
            // Splits the raw query on & before decoding, so an encoded & inside the link stays in
            // its parameter.
            for (String parametro : troca.getRequestURI().getRawQuery().split("&")) {
                pedidos.add(URLDecoder.decode(parametro, "UTF-8"));
            }
            // The newline ends the line that readLine returns.
            byte[] corpo = (ultimaVersao + "\n").getBytes("UTF-8");
            troca.sendResponseHeaders(200, corpo.length);
            troca.getResponseBody().write(corpo);
            troca.close();
        });
        servidor.start();
        // Set after start, so the property names the port the server actually bound.
        System.setProperty("velsalor.update", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/versao.txt");
        return servidor;
    }

    private HttpServer servidor;

    @Before
    public void inicia() throws IOException {
        servidor = servidor();
    }

    @After
    public void para() {
        servidor.stop(0);
    }

    @Test
    public void comparaComAUltimaVersao() throws IOException {
        ultimaVersao = "3.5";
        // Equal versions give false, a different answer gives true.
        assertFalse(UpdateCheck.checkVersion("", "3.5"));
        ultimaVersao = "3.6";
        assertTrue(UpdateCheck.checkVersion("", "3.5"));
    }

    @Test
    public void enviaLinkEVersao() throws IOException {
        ultimaVersao = "3.5";
        // The link holds ?, &, =, a space and ã to show the encoding keeps it one parameter.
        UpdateCheck.checkVersion("http://a.b/x?c=1&d=ã b", "3.5");
        assertEquals("[link=http://a.b/x?c=1&d=ã b, versao=3.5]", pedidos.toString());
    }

    @Test(expected = IOException.class)
    public void semServidorLancaIOException() throws IOException {
        // With the server stopped, opening the stream fails and the IOException reaches the
        // caller.
        servidor.stop(0);
        UpdateCheck.checkVersion("", "3.5");
    }
}
