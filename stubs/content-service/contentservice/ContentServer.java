/*
 * Stand-in for the content service that ContentManager and ProgressBarActivity read, which can't
 * be had here: an HTTPS server on this machine, JDK only, serving a data folder. See README.md.
 *
 *   java stubs/content-service/contentservice/ContentServer.java PORT FOLDER [KEYSTORE]
 *
 * GET /entries         the folder's entries.json, with {base} turned into this server's address
 * GET /assets/ID       the asset record of the folder's file ID, whose url leads back to /files/ID
 * GET /files/NAME      the bytes of the folder's file NAME
 * Files are read on every request, so a changed folder is served at once. The key store is the
 * one that the build makes (target/stub-keystore.p12, password changeit).
 */
package contentservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final Path folder;

    public ContentServer(int port, Path folder, Path keyStore) throws Exception {
        this.folder = folder;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** This server's address, such as https://localhost:8443. */
    public String base() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = path.equals("/entries") ? file("entries.json")
                : path.startsWith("/assets/") || path.startsWith("/files/") ? file(path.substring(path.indexOf('/', 1) + 1)) : null;
        String type = "application/json";
        byte[] body = null;
        if (file != null && path.equals("/entries")) {
            body = new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
                    .replace("{base}", base()).getBytes(StandardCharsets.UTF_8);
        } else if (file != null && path.startsWith("/assets/")) {
            String name = file.getFileName().toString();
            body = ("{\"fields\":{\"file\":{\"fileName\":\"" + name + "\",\"url\":\"//localhost:"
                    + server.getAddress().getPort() + "/files/" + name + "\"}}}").getBytes(StandardCharsets.UTF_8);
        } else if (file != null) {
            body = Files.readAllBytes(file);
            String probed = Files.probeContentType(file);
            type = probed == null ? "application/octet-stream" : probed;
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + (body == null ? 404 : 200));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** A file directly in the folder, or null when there is none. */
    private Path file(String name) {
        Path file = folder.resolve(name).normalize();
        return folder.normalize().equals(file.getParent()) && Files.isRegularFile(file) ? file : null;
    }

    public static void main(String[] args) throws Exception {
        Path keyStore = Paths.get(args.length > 2 ? args[2] : "target/stub-keystore.p12");
        ContentServer server = new ContentServer(Integer.parseInt(args[0]), Paths.get(args[1]).toAbsolutePath(), keyStore);
        System.out.println("Content service stand-in at " + server.base() + " serving " + args[1]);
    }
}
