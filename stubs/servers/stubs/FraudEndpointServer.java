// Stand-in for the fraud endpoint, which can't be had here: answers the SDK's time-sync HEAD with
// its Date header and keeps every record POSTed to it (gzip JSON), on loopback.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class FraudEndpointServer {
    private final HttpServer server;
    private final List<String> records = new ArrayList<>();

    /** Starts on 127.0.0.1 at the given port (0: any free port). */
    public FraudEndpointServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL to give setHttpProxy. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The records received so far, each the JSON text as posted. */
    public synchronized List<String> records() {
        return new ArrayList<>(records);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The server adds the Date header to every response itself
        if ("POST".equals(exchange.getRequestMethod())) {
            InputStream body = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            String record = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                records.add(record);
            }
            System.out.println(record);
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    /** Runs by hand: java stubs.FraudEndpointServer [port], then point setHttpProxy at the URL. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        FraudEndpointServer server = new FraudEndpointServer(port);
        System.out.println("Fraud endpoint stand-in at " + server.url());
    }
}
