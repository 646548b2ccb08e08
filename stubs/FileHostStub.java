/*
 * A stand-in for the file host that RapidShareClient talks to, which can't be reached from here.
 * It is not that host: it serves the files of one folder on this machine the way the client reads
 * them, so the program can be tried and tested.
 *
 * Start: java stubs/FileHostStub.java PORT FOLDER USER:PASSWORD   (PORT 0 takes a free one)
 * It prints its address; then point the program's login at it:
 *   java -Dtalnovio.loginURL=http://localhost:PORT/login -jar target/talnovio.jar
 * URLs to load: http://localhost:PORT/rapidshare.com/files/NAME and http://localhost:PORT/linkbucks/NAME
 * (NAME percent-encoded in UTF-8 where it holds spaces or accents).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileHostStub {

    private static final Pattern SESSION = Pattern.compile("session=([0-9a-f-]+)");

    private final File folder;
    private final String account;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    private FileHostStub(File folder, String account) {
        this.folder = folder;
        this.account = account;
    }

    public static void main(String[] args) throws IOException {
        final FileHostStub stub = new FileHostStub(new File(args[1]), args[2]);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("File host stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        final boolean post = "POST".equals(exchange.getRequestMethod());
        // The file name: what follows /linkbucks/, /dl/, /rapidshare.com/files/ or /rapidshare.com/premium/.
        final String name = path.substring(path.indexOf('/', 1) + 1).replaceFirst("^files/|^premium/", "");
        final File file = new File(folder, name);

        if (post && path.equals("/login")) {
            final Map<String, String> form = form(exchange);
            if (account.equals(form.get("login") + ":" + form.get("password"))) {
                final String session = UUID.randomUUID().toString();
                sessions.add(session);
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                page(exchange, 200, "<h1>Overview of the Account</h1>");
            } else {
                page(exchange, 200, "<p>Login failed.</p>");
            }
        } else if (!file.isFile()) {
            page(exchange, 404, "<p>File not found.</p>");
        } else if (!post && path.startsWith("/linkbucks/")) {
            page(exchange, 200, "<a id=\"skiplink\" href=\"" + base + "/rapidshare.com/files/" + encode(name) + "\">Skip this ad</a>");
        } else if (!post && path.startsWith("/rapidshare.com/files/")) {
            page(exchange, 200, "<form method=\"post\" action=\"" + base + "/rapidshare.com/premium/" + encode(name) + "\">"
                    + "<input type=\"submit\" name=\"dl.start\" value=\"PREMIUM\"></form>");
        } else if (post && path.startsWith("/rapidshare.com/premium/")) {
            final boolean premium = "PREMIUM".equals(form(exchange).get("dl.start"));
            final Matcher cookie = SESSION.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            if (premium && cookie.find() && sessions.contains(cookie.group(1))) {
                page(exchange, 200, "<form name=\"dlf\" action=\"" + html(base + "/dl/" + name) + "\"><input type=\"submit\"></form>"
                        + "<p class=\"downloadlink\">" + html(name) + " <span>| " + (file.length() + 1023) / 1024 + " KB</span></p>");
            } else {
                page(exchange, 200, "<p>Only for premium users: please log in.</p>");
            }
        } else if (!post && path.startsWith("/dl/")) {
            exchange.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), exchange.getResponseBody());
        } else {
            page(exchange, 404, "<p>Not found.</p>");
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return Stream.of(body.split("&")).map(pair -> pair.split("=", 2)).filter(pair -> pair.length == 2)
                .collect(Collectors.toMap(pair -> URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair -> URLDecoder.decode(pair[1], StandardCharsets.UTF_8), (first, second) -> first));
    }

    private static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * Letters outside ASCII and the HTML specials as numeric character references.
     */
    private static String html(String text) {
        return text.codePoints().mapToObj(c -> c < 128 && "&<>\"".indexOf(c) < 0 ? Character.toString(c) : "&#" + c + ";")
                .collect(Collectors.joining());
    }

    private static void page(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
