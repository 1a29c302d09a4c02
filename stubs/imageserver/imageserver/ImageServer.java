// Stand-in for the app's image server (papelparede_images.php): lists the images of a folder and serves them.
package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * POST /papelparede_images.php with the form field "equipe" answers, on one line, the list of
 * the folder's images in the form ImageGridFragment parses:
 * a 30-character head, the count, a 20-character piece, the URLs (slashes written as "\/")
 * joined by "},{"imagem":" and a 4-character tail. GET /images/NAME serves that file.
 */
public class ImageServer {
    static final String LIST_PATH = "/papelparede_images.php";
    static final String IMAGES_PATH = "/images/";
    // Exactly 30 characters.
    static final String HEAD = "{\"status\":\"ok\",\"total_images\":";
    // Exactly 20 characters, starting with the comma that ends the count.
    static final String PIECE = ",\"data\":[{\"imagem\":\"";
    static final String SEPARATOR = "\"},{\"imagem\":\"";
    // Exactly 4 characters.
    static final String TAIL = "\"}]}";

    private final Path folder;
    private final HttpServer server;
    // When true, the list answers an empty body (the app's error path).
    public volatile boolean emptyAnswer = false;

    public ImageServer(Path folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(LIST_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleList(exchange);
            }
        });
        server.createContext(IMAGES_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleImage(exchange);
            }
        });
    }

    /** Creates and starts a server; port 0 takes a free port. */
    public static ImageServer start(Path folder, int port) throws IOException {
        ImageServer imageServer = new ImageServer(folder, port);
        imageServer.server.start();
        return imageServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address the app posts to. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + LIST_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The image files of the folder, sorted by name, read anew on each call. */
    List<String> listImages() throws IOException {
        List<String> names = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder)) {
            for (Path file : stream) {
                String name = file.getFileName().toString();
                if (Files.isRegularFile(file) && contentType(name) != null) {
                    names.add(name);
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    /** The one-line answer for these URLs. */
    static String buildAnswer(List<String> urls) {
        StringBuilder sb = new StringBuilder();
        sb.append(HEAD).append(urls.size()).append(PIECE);
        for (int i = 0; i < urls.size(); i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(urls.get(i).replace("/", "\\/"));
        }
        sb.append(TAIL);
        return sb.toString();
    }

    private void handleList(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String equipe = formField(form, "equipe");
        if (emptyAnswer || equipe == null) {
            send(exchange, 200, "application/json", new byte[0]);
            return;
        }
        List<String> urls = new ArrayList<>();
        String base = "http://127.0.0.1:" + getPort() + IMAGES_PATH;
        for (String name : listImages()) {
            urls.add(base + name);
        }
        send(exchange, 200, "application/json", buildAnswer(urls).getBytes(StandardCharsets.UTF_8));
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(IMAGES_PATH.length());
        String type = contentType(name);
        // Only plain names of the folder's images.
        Path file = folder.resolve(name);
        if (!"GET".equals(exchange.getRequestMethod()) || type == null || name.contains("/")
                || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    /** The decoded value of a url-encoded form field, or null when it is absent. */
    static String formField(String form, String field) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(key, StandardCharsets.UTF_8).equals(field)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // -1 announces an empty body (Content-Length: 0).
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Usage: ImageServer [folder] [port]; defaults: stubs/imageserver/images and 8080. */
    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args.length > 0 ? args[0] : "stubs/imageserver/images");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        ImageServer imageServer = start(folder, port);
        System.out.println("Serving " + folder.toAbsolutePath() + " at " + imageServer.getUrl());
    }
}
