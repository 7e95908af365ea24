// Stand-in for the web-resource update server, which can't be had here: a small HTTPS server on
// loopback. A POST to the update path compares the form field clientVersion with the version of
// the folder it serves and answers "update" with that folder's files, or "ok"; each file is served
// under the update path, and a missing one answers 404.
package stubs;

import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.VersionComparer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {

    public static final String UPDATE_PATH = "/MobileService/mobileUpdate";

    private final HttpsServer server;
    private final Path folder;
    private final String version;

    /**
     * Serves folder as version on 127.0.0.1:port, under the certificate in the PKCS12 keyStore.
     */
    public UpdateServer(File folder, String version, int port, File keyStore, String password) throws Exception {
        this.folder = folder.toPath().toAbsolutePath().normalize();
        this.version = version;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(UPDATE_PATH, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(UPDATE_PATH.length());
        if ("POST".equals(exchange.getRequestMethod()) && path.isEmpty()) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String clientVersion = "";
            for (String field : form.split("&")) {
                if (field.startsWith("clientVersion=")) {
                    clientVersion = URLDecoder.decode(field.substring("clientVersion=".length()), "UTF-8");
                }
            }
            String json = VersionComparer.compareVersions(clientVersion, version) < 0
                    ? "{\"status\":\"update\",\"message\":\"\",\"serverVersion\":\"" + version + "\",\"filesToUpdate\":[" + listFiles() + "]}"
                    : "{\"status\":\"ok\",\"message\":\"\",\"serverVersion\":\"" + version + "\",\"filesToUpdate\":[]}";
            send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = folder.resolve(path.replaceFirst("^/", "")).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(file));
        }
    }

    private String listFiles() throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(Files::isRegularFile)
                    .map(f -> "\"" + folder.relativize(f).toString().replace(File.separatorChar, '/') + "\"")
                    .sorted()
                    .collect(Collectors.joining(","));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * By hand: java -cp target/test-classes:target/classes stubs.UpdateServer FOLDER VERSION [PORT [KEYSTORE [PASSWORD]]]
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        File keyStore = new File(args.length > 3 ? args[3] : "target/update-server.p12");
        new UpdateServer(new File(args[0]), args[1], port, keyStore, args.length > 4 ? args[4] : "changeit");
        System.out.println("Update server: https://127.0.0.1:" + port + UPDATE_PATH + " serves " + args[0] + " as version " + args[1]);
    }
}
