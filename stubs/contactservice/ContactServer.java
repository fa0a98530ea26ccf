/*
 * Stand-in for the radio's server: appends each song request that has every field the app sends
 * to a file, refuses others with 400, and answers the version check with the versionCode it was
 * given. HTTPS with javax.net.ssl.keyStore's key, behind a port that takes the proxy CONNECT;
 * closing that port stops it.
 */
package contactservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class ContactServer {
    private static final List<String> FIELDS =
            List.of("nome", "email", "musica", "mensagem", "cliente", "radio", "sistema", "dispositivo");

    public static ServerSocket start(int port, int newestVersion, Path file) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ServerSocket proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());

        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));

        server.createContext("/contato_radio_salvar.php", exchange -> {
            Map<String, String> form = new LinkedHashMap<>();

            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);

                if (keyValue.length == 2) {
                    form.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
            }
            if (!form.keySet().containsAll(FIELDS)) {
                reply(exchange, 400, "missing field");
                return;
            }
            Files.writeString(file, form + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            reply(exchange, 200, "ok");
        });
        server.createContext("/versao_app.php", exchange -> reply(exchange, 200, "" + newestVersion));
        server.start();
        new Thread(() -> {
            try (proxy) {
                while (true) {
                    Socket app = proxy.accept(), to = new Socket("127.0.0.1", server.getAddress().getPort());
                    // The app sends its CONNECT in one piece.
                    app.getInputStream().read(new byte[1024]);
                    app.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
                    pipe(app, to);
                    pipe(to, app);
                }
            } catch (IOException e) {
                server.stop(0);
            }
        }).start();
        return proxy;
    }

    private static void pipe(Socket from, Socket to) {
        new Thread(() -> {
            try (from; to) {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) { }
        }).start();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        exchange.sendResponseHeaders(status, body.length());
        exchange.getResponseBody().write(body.getBytes(StandardCharsets.US_ASCII));
        exchange.close();
    }
}
