// Stand-in for every server the app talks to (Stalker portal, Xtream Codes, M3U, the maker's download server, Sto, TMDB), on 127.0.0.1 only.
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * One HTTP server on 127.0.0.1 that answers for the app's servers, each under its own path:
 * the Stalker portals under /&lt;portal path&gt;/, the download server under /dl/, Sto under /api/,
 * TMDB under /3/ and /t/p/; Xtream and its M3U (player_api.php, get.php, ...) at the root of a second
 * server on a port of their own, where no portal answers.
 * Every answer is computed from the data files (stubs/server/data) and the request.
 */
public class StandInServers {
    /** System properties the app reads for its server bases. */
    public static final String PROP_DOWNLOAD = "stalker.download.url";
    public static final String PROP_TMDB = "stalker.tmdb.url";
    public static final String PROP_STO = "stalker.sto.url";

    public final int port;
    public final String base;
    public final int xtreamPort;
    public final String xtreamBase;
    public final String portalUrl;
    public final String loginPortalUrl;
    public final String loginPortalUser;
    public final String loginPortalPassword;
    public final String xtreamUrl;
    public final String xtreamUser;
    public final String xtreamPassword;
    public final String m3uUrl;
    public final String downloadBase;
    public final String stoBase;
    public final String tmdbBase;

    private final HttpServer mServer;
    private final HttpServer mXtreamServer;
    private final ExecutorService mExecutor;
    private final boolean mLog;

    interface Route {
        /** Null when the request is not for this server. */
        Resp handle(Req req) throws Exception;
    }

    public static StandInServers start() throws IOException {
        return start(0, null);
    }

    /**
     * port 0 takes any free ports, else Xtream takes the next one; dataDir null uses -Dstandin.data or
     * stubs/server/data.
     */
    public static StandInServers start(int port, Path dataDir) throws IOException {
        return new StandInServers(port, dataDir != null ? dataDir : findDataDir());
    }

    private StandInServers(int wantedPort, Path dataDir) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        port = mServer.getAddress().getPort();
        base = "http://127.0.0.1:" + port;
        mXtreamServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                wantedPort == 0 ? 0 : wantedPort + 1), 0);
        xtreamPort = mXtreamServer.getAddress().getPort();
        xtreamBase = "http://127.0.0.1:" + xtreamPort;
        mLog = Boolean.getBoolean("standin.log");

        Map<String, Object> catalogJson = load(dataDir, "catalog.json");
        Map<String, Object> portalJson = load(dataDir, "portal.json");
        Map<String, Object> xtreamJson = load(dataDir, "xtream.json");
        Catalog catalog = new Catalog(catalogJson);

        Map<String, Object> firstPortal = Json.maps(portalJson.get("portals")).get(0);
        Map<String, Object> loginPortal = Json.maps(portalJson.get("portals")).stream()
                .filter(p -> Boolean.TRUE.equals(p.get("login"))).findFirst().orElse(firstPortal);
        Map<String, Object> loginAccount = Json.maps(loginPortal.get("accounts")).stream().findFirst().orElse(Json.obj());
        Map<String, Object> account = Json.maps(xtreamJson.get("accounts")).get(0);

        portalUrl = base + "/" + Json.str(firstPortal, "path") + "/c/";
        loginPortalUrl = base + "/" + Json.str(loginPortal, "path") + "/c/";
        loginPortalUser = Json.str(loginAccount, "login");
        loginPortalPassword = Json.str(loginAccount, "password");
        xtreamUrl = xtreamBase;
        xtreamUser = Json.str(account, "username");
        xtreamPassword = Json.str(account, "password");
        m3uUrl = xtreamBase + "/get.php?username=" + xtreamUser + "&password=" + xtreamPassword + "&type=m3u_plus&output=ts";
        downloadBase = base + "/dl/";
        stoBase = base + "/api/profiles/";
        tmdbBase = base;

        Route[] routes = {
                new TmdbServer(load(dataDir, "tmdb.json"), base),
                new StoServer(load(dataDir, "sto.json")),
                new DownloadServer(load(dataDir, "maker.json"), downloadBase),
                new StalkerPortal(portalJson, catalog, base),
        };
        Route[] xtreamRoutes = {new XtreamServer(xtreamJson, catalog, xtreamBase, xtreamPort)};

        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-" + port);
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", exchange -> serve(exchange, routes));
        mServer.start();
        mXtreamServer.setExecutor(mExecutor);
        mXtreamServer.createContext("/", exchange -> serve(exchange, xtreamRoutes));
        mXtreamServer.start();
    }

    public void stop() {
        mServer.stop(0);
        mXtreamServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * Points the app at this server. Set before the app's classes that read them are loaded
     * (Define reads stalker.download.url in a static initializer).
     */
    public void setSystemProperties() {
        System.setProperty(PROP_DOWNLOAD, downloadBase);
        System.setProperty(PROP_TMDB, tmdbBase);
        System.setProperty(PROP_STO, stoBase);
    }

    public String describe() {
        return "Stand-in servers on 127.0.0.1:" + port + ", Xtream and M3U on 127.0.0.1:" + xtreamPort + "\n"
                + "  Stalker portal      " + portalUrl + "\n"
                + "  Stalker (login)     " + loginPortalUrl + "  login " + loginPortalUser + " / " + loginPortalPassword + "\n"
                + "  Xtream              " + xtreamUrl + "  user " + xtreamUser + " / " + xtreamPassword + "\n"
                + "  M3U                 " + m3uUrl + "\n"
                + "  Download (" + PROP_DOWNLOAD + ") " + downloadBase + "\n"
                + "  Sto      (" + PROP_STO + ")      " + stoBase + "\n"
                + "  TMDB     (" + PROP_TMDB + ")     " + tmdbBase + "\n";
    }

    /** Arguments: [port] [data dir]. -Dstandin.log=true logs every request. */
    public static void main(String[] args) throws Exception {
        if (System.getProperty("standin.log") == null) {
            System.setProperty("standin.log", "true");
        }
        StandInServers servers = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Paths.get(args[1]) : null);
        System.out.print(servers.describe());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ plumbing

    private void serve(HttpExchange exchange, Route[] routes) throws IOException {
        Resp resp;
        Req req = null;
        try {
            req = new Req(exchange);
            resp = null;
            for (Route route : routes) {
                resp = route.handle(req);
                if (resp != null) break;
            }
            if (resp == null) {
                String lower = req.path.toLowerCase();
                // Any unmatched path ending in .png or .jpg gets a 200 solid-colour PNG rather
                // than a 404, and .jpg names still come back as image/png bytes. A real server
                // answers only for images it holds.
                resp = (lower.endsWith(".png") || lower.endsWith(".jpg"))
                        ? Resp.bytes("image/png", png(req.path)) : Resp.status(404, "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.status(500, "Stand-in error: " + e);
        }
        if (mLog) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + resp.code);
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", resp.type);
        resp.headers.forEach(headers::set);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(resp.code, head || resp.body.length == 0 ? -1 : resp.body.length);
        if (!head) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(resp.body);
            }
        }
        exchange.close();
    }

    private static Path findDataDir() {
        String prop = System.getProperty("standin.data");
        if (prop != null) return Paths.get(prop);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs/server/data");
            if (Files.isDirectory(candidate)) return candidate;
        }
        return Paths.get("stubs/server/data");
    }

    /** Reads a data file; "{base}" stands for this server's http://127.0.0.1:port, "{xtream}" for the Xtream server's. */
    private Map<String, Object> load(Path dir, String name) throws IOException {
        String text = new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
        return Json.map(Json.parse(text.replace("{base}", base).replace("{xtream}", xtreamBase)));
    }

    static final class Req {
        final String method;
        final String path;
        final Map<String, String> q = new LinkedHashMap<>();
        final Headers headers;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            String query = exchange.getRequestURI().getRawQuery();
            String protocol = exchange.getProtocol();
            if (query != null && protocol.contains(" ")) {
                // The JVM's HTTP client sends a space of the URL as it is (a device's sends %20): the request line's
                // rest, before the version, still belongs to the query
                query += " " + protocol.substring(0, protocol.lastIndexOf(' '));
            }
            parseForm(query, q);
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), q);
            }
        }

        String p(String key) {
            return q.getOrDefault(key, "");
        }

        /** The parameter as a number, 0 when missing or not a number. */
        int n(String key) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String header(String name) {
            String value = headers.getFirst(name);
            return value == null ? "" : value;
        }

        /** name=value pairs of the Cookie header, values URL-decoded. */
        Map<String, String> cookies() {
            Map<String, String> map = new LinkedHashMap<>();
            for (String part : header("Cookie").split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    map.put(part.substring(0, eq).trim().replaceFirst("^&", ""), decode(part.substring(eq + 1).trim()));
                }
            }
            return map;
        }
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static final class Resp {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Resp json(Object value) {
            return text(200, "application/json; charset=utf-8", Json.write(value));
        }

        static Resp text(int code, String type, String text) {
            return new Resp(code, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Resp bytes(String type, byte[] body) {
            return new Resp(200, type, body);
        }

        static Resp status(int code, String message) {
            return text(code, "text/plain; charset=utf-8", message + "\n");
        }

        static Resp redirect(String location) {
            Resp resp = text(302, "text/html; charset=utf-8", "<a href=\"" + location + "\">moved</a>");
            resp.headers.put("Location", location);
            return resp;
        }
    }

    /** A few MPEG-TS null packets: enough for a player or a probe to see a stream. */
    static byte[] streamBytes(String seed) {
        // Only three MPEG-TS null packets (PID 0x1FFF, continuity counter 0 to 2) are served, with
        // the seed text written into the first packet's payload. A player sees a valid transport
        // stream that carries no audio or video, unlike a real channel or film.
        byte[] out = new byte[188 * 3];
        Arrays.fill(out, (byte) 0xFF);
        for (int i = 0; i < 3; i++) {
            out[i * 188] = 0x47;
            out[i * 188 + 1] = 0x1F;
            out[i * 188 + 2] = (byte) 0xFF;
            out[i * 188 + 3] = (byte) (0x10 | i);
        }
        byte[] tag = seed.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(tag, 0, out, 4, Math.min(tag.length, 180));
        return out;
    }

    /** A 16x16 PNG of one solid colour chosen by the seed (logos, posters, stills). */
    static byte[] png(String seed) {
        // Every logo, poster and still is one 16x16 image of a single colour. The colour comes
        // from the low 24 bits of the seed's hash, OR'd with 0x303030 so that no channel falls
        // below 0x30 and the image is never near-black.
        int h = seed.hashCode();
        int rgb = (h & 0xFFFFFF) | 0x303030;
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[1024];
        int len = deflater.deflate(buf);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", Arrays.copyOf(buf, len));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
