// Stand-in for the storefront server, which can't be had here. Run: java stubs/StorefrontServer.java PORT FILE
// It answers GET /json/filter/attribute with the filter attributes held in FILE, read anew on each
// request, and with a server error (500) when FILE can't be read. The app reaches it as its HTTP
// proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StorefrontServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/json/filter/attribute", exchange -> {
            byte[] body;
            int status = 200;
            try {
                body = Files.readAllBytes(Paths.get(args[1]));
            } catch (IOException e) {
                status = 500;
                body = e.toString().getBytes(StandardCharsets.UTF_8);
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Storefront stand-in on 127.0.0.1:" + args[0] + ", serving " + args[1]);
    }
}
