/*
 * Serves canned backend replies to the app under test from inside the same JVM, built once by
 * start() and kept as a singleton. The constructor loads every data*.json under the stub folder in
 * name order, appending list sections that repeat, then moves users into the users and passwords
 * maps, with passwords kept DES-encrypted. It then lets the *Api classes register handlers,
 * listens on an ephemeral loopback port and points the JVM's http and https proxy properties at
 * that port. A CONNECT request gets a success reply and the same socket is wrapped in server-side
 * TLS, using a keytool-made certificate whose keystore is also set as the JVM trust store. Each
 * request is answered from the once map first, then by its handler under the server's lock, then
 * from a file under files/ for GET; non-Raw replies go out as JSON.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the app's backend, which is not available here. It runs inside the test JVM as
 * that JVM's HTTP and HTTPS proxy, so the host names stay as the app writes them; it answers by
 * path alone. Handlers for each area of the API are registered by the *Api classes.
 */
public class StubServer {

    /** Answers one request: a Raw reply, or any other object, which is sent as JSON. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One request: method, path (without query), lower-case headers, form and query params. */
    public static class Req {
        public String method, path;
        public Map<String, String> headers = new HashMap<>();
        public Map<String, String> params = new HashMap<>();
        public byte[] body;

        public String p(String name) {
            return params.get(name);
        }
    }

    /** A reply sent as it is, not as JSON. */
    public static class Raw {
        public int status = 200;
        public String type;
        public byte[] body;
        public Map<String, String> headers = new LinkedHashMap<>();
    }

    /** Thrown by user(Req) when the request carries no known sessionKey; answered with code -1. */
    public static class SessionGone extends RuntimeException {
    }

    /** Every host the app calls; the certificate names them all. */
    static final String[] HOSTS = {"www.shop.example", "shop.example", "www.store.example",
            "www.market.example", "www.market-server.example", "www.shop-api.example",
            "www.shop-service.example", "www.orderhub.example", "www.shopsite.example",
            "www.images.example", "www.sample-shop.example", "schemas.android.com"};
    static final String DIR = "stubs/server/";
    static final String STORE_PASS = "changeit";
    /** The key the app hands to DesUtils.encrypt for passwords. */
    static final String DES_KEY = "YOUR_DES_KEY";

    public static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
            .disableHtmlEscaping().create();

    private static StubServer instance;

    public final int port;
    /** Sections of data.json but users (each a list of objects), changed by the calls. */
    public final Map<String, Object> data;
    /** Users by loginName, and their passwords as the app sends them. */
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    public final Map<String, String> passwords = new HashMap<>();
    /** sessionKey → user. */
    public final Map<String, Map<String, Object>> sessions = new HashMap<>();
    /** mobile → the validate code last sent to it. */
    public final Map<String, String> codes = new HashMap<>();
    /** path → a body (status 200) that a test has the next request of that path answered with, in place of its handler. */
    public final Map<String, String> once = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> userLists = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final SSLSocketFactory tls;
    private int lastId = 100000;

    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return instance;
    }

    private StubServer() throws Exception {
        data = new LinkedHashMap<>();
        File[] files = new File(DIR).listFiles((d, name) -> name.startsWith("data") && name.endsWith(".json"));
        Arrays.sort(files);
        for (File f : files) {
            try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                Map<String, Object> part = GSON.fromJson(in, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
                for (Map.Entry<String, Object> e : part.entrySet()) {
                    Object had = data.putIfAbsent(e.getKey(), e.getValue());
                    if (had instanceof List) {
                        ((List<Object>) had).addAll((List<Object>) e.getValue());
                    }
                }
            }
        }
        for (Map<String, Object> u : list("users")) {
            String plain = (String) u.remove("passWord");
            users.put((String) u.get("loginName"), u);
            passwords.put((String) u.get("loginName"), des(plain, DES_KEY));
        }
        data.remove("users");
        tls = sslContext().getSocketFactory();
        AccountApi.register(this);
        SettingsApi.register(this);
        HomeApi.register(this);
        AgentApi.register(this);
        ProductApi.register(this);
        OrderApi.register(this);
        CustomerApi.register(this);
        StrategyApi.register(this);

        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        port = server.getLocalPort();
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> connection(s), "stubserver-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stubserver");
        accept.setDaemon(true);
        accept.start();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }

    // ---------------------------------------------------------------- API for handlers

    public void on(String path, Handler h) {
        handlers.put(path, h);
    }

    /** The handler of a path, for a test that answers it otherwise for a while and then puts it back. */
    public Handler handler(String path) {
        return handlers.get(path);
    }

    public static Map<String, Object> ok(Object item) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "0");
        m.put("msg", "成功");
        m.put("item", item);
        return m;
    }

    /**
     * Page pageNumber (from 1; a smaller one is page 1) of pageSize rows (10 if not sent), with its
     * splitPage beside item.
     */
    public static Map<String, Object> page(List<Map<String, Object>> rows, Req r) {
        String sizeText = r.p("pageSize"), numberText = r.p("pageNumber");
        int size = sizeText == null || sizeText.isEmpty() ? 10 : Integer.parseInt(sizeText);
        int number = numberText == null || numberText.isEmpty() ? 1 : Math.max(1, Integer.parseInt(numberText));
        int from = Math.min(rows.size(), (number - 1) * size);
        List<Map<String, Object>> item = new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
        Map<String, Object> split = new LinkedHashMap<>();
        split.put("currentPageCount", item.size());
        split.put("pageNumber", number);
        split.put("pageSize", size);
        split.put("totalPage", (rows.size() + size - 1) / size);
        split.put("totalRow", rows.size());
        Map<String, Object> reply = ok(item);
        reply.put("splitPage", split);
        return reply;
    }

    /** A plain picture: a 100 × 100 PNG of one colour. */
    public static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    public static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "1");
        m.put("msg", msg);
        return m;
    }

    /** The user of the request's sessionKey; otherwise the request is answered with code -1. */
    public Map<String, Object> user(Req r) {
        Map<String, Object> u = r.p("sessionKey") == null ? null : sessions.get(r.p("sessionKey"));
        if (u == null) {
            throw new SessionGone();
        }
        return u;
    }

    /** A section of data.json (created empty if the file has none). */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String section) {
        return (List<Map<String, Object>>) data.computeIfAbsent(section, k -> new ArrayList<>());
    }

    /** A collection of one user's own (orders, customers, ...), empty at first. */
    public List<Map<String, Object>> list(Map<String, Object> user, String name) {
        return userLists.computeIfAbsent(user.get("ids") + "/" + name, k -> new ArrayList<>());
    }

    /** A fresh numeric id, as a string. */
    public String newId() {
        return String.valueOf(++lastId);
    }

    /** Bytes to download, honouring "Range: bytes=N-[M]" with 206 and Content-Range. */
    public static Raw file(Req r, byte[] content, String type) {
        Raw raw = new Raw();
        raw.type = type;
        raw.body = content;
        raw.headers.put("Accept-Ranges", "bytes");
        String range = r.headers.get("range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            int start = Integer.parseInt(se[0].trim());
            int end = se[1].trim().isEmpty() ? content.length - 1 : Math.min(Integer.parseInt(se[1].trim()), content.length - 1);
            if (start >= content.length) {
                raw.status = 416;
                raw.body = new byte[0];
                raw.headers.put("Content-Range", "bytes */" + content.length);
            } else {
                raw.status = 206;
                raw.body = java.util.Arrays.copyOfRange(content, start, end + 1);
                raw.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
            }
        }
        return raw;
    }

    /** DES as the app's DesUtils does it: ECB, PKCS5 padding, upper-case hex. */
    public static String des(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /** Form decoding that lets a '%' without two hex digits stand as it is. */
    public static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '+') {
                out.write(' ');
            } else if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        return Character.digit(c, 16);
    }

    // ---------------------------------------------------------------- TLS

    /** A self-signed certificate for HOSTS, made by keytool; its keystore is also the trust store. */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stubserver.keystore");
        if (path == null || !new File(path).exists()) {
            File f = File.createTempFile("stubserver", ".p12");
            f.delete();
            f.deleteOnExit();
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : HOSTS) {
                san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
            }
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", f.getPath(), "-storepass", STORE_PASS, "-keypass", STORE_PASS)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool: " + out);
            }
            path = f.getPath();
            System.setProperty("stubserver.keystore", path);
        }
        System.setProperty("javax.net.ssl.trustStore", path);
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, STORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- HTTP

    private void connection(Socket s) {
        try (Socket socket = s) {
            serve(socket, new BufferedInputStream(socket.getInputStream()), new BufferedOutputStream(socket.getOutputStream()));
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Several requests per connection; CONNECT turns the connection into TLS. */
    private void serve(Socket socket, InputStream in, OutputStream out) throws IOException {
        while (true) {
            String line = readLine(in);
            if (line == null) {
                return;
            }
            if (line.isEmpty()) {
                continue;
            }
            String[] parts = line.split(" ");
            Req r = new Req();
            r.method = parts[0];
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int c = h.indexOf(':');
                r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
            }
            if (r.method.equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = parts[1].substring(0, parts[1].lastIndexOf(':'));
                SSLSocket ssl = (SSLSocket) tls.createSocket(socket, host, socket.getPort(), true);
                ssl.setUseClientMode(false);
                serve(ssl, new BufferedInputStream(ssl.getInputStream()), new BufferedOutputStream(ssl.getOutputStream()));
                return;
            }
            r.body = readBody(in, r.headers);
            String target = parts[1];
            int scheme = target.indexOf("://");
            if (scheme >= 0) {
                int slash = target.indexOf('/', scheme + 3);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) {
                parseForm(target.substring(q + 1), r.params);
            }
            String type = r.headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
            }
            write(out, socket instanceof SSLSocket || !secret(r) ? dispatch(r) : text(403, "credentials over plain http"));
            if ("close".equalsIgnoreCase(r.headers.get("connection")) || "HTTP/1.0".equals(parts[2])) {
                return;
            }
        }
    }

    /** Whether the request carries a session key, a code or a password, which only TLS may carry. */
    private static boolean secret(Req r) {
        for (String name : r.params.keySet()) {
            if (name.equals("sessionKey") || name.equals("validateCode") || name.toLowerCase().contains("password")) {
                return true;
            }
        }
        return false;
    }

    private Raw dispatch(Req r) {
        String canned = once.remove(r.path);
        if (canned != null) {
            return text(200, canned);
        }
        Handler h = handlers.get(r.path);
        Object reply;
        try {
            if (h != null) {
                synchronized (this) {
                    reply = h.handle(r);
                }
            } else {
                File f = new File(DIR + "files" + decode(r.path));
                if (!r.method.equals("GET") || !f.isFile()) {
                    return text(404, "no handler for " + r.path);
                }
                String type = URLConnection.guessContentTypeFromName(f.getName());
                reply = file(r, Files.readAllBytes(f.toPath()), type == null ? "application/octet-stream" : type);
            }
        } catch (SessionGone e) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", "-1");
            m.put("msg", "登录已失效，请重新登录");
            reply = m;
        } catch (Exception e) {
            e.printStackTrace();
            return text(500, String.valueOf(e));
        }
        if (reply instanceof Raw) {
            return (Raw) reply;
        }
        Raw raw = text(200, GSON.toJson(reply));
        raw.type = "application/json;charset=UTF-8";
        return raw;
    }

    private static Raw text(int status, String body) {
        Raw raw = new Raw();
        raw.status = status;
        raw.type = "text/plain;charset=UTF-8";
        raw.body = body.getBytes(StandardCharsets.UTF_8);
        return raw;
    }

    private static void write(OutputStream out, Raw raw) throws IOException {
        // Only 200, 206 and 404 get their standard reason phrase; every other status, such as 403,
        // 416 or 500, is sent with the phrase Error, unlike HTTP's Forbidden, Range Not
        // Satisfiable and Internal Server Error, though clients act on the number.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(raw.status).append(' ')
                .append(raw.status == 200 ? "OK" : raw.status == 206 ? "Partial Content" : raw.status == 404 ? "Not Found" : "Error")
                .append("\r\nContent-Type: ").append(raw.type)
                .append("\r\nContent-Length: ").append(raw.body.length).append("\r\n");
        for (Map.Entry<String, String> e : raw.headers.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(raw.body);
        out.flush();
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while (!readLine(in).isEmpty()) {
                        // trailers
                    }
                    return body.toByteArray();
                }
                body.write(in.readNBytes(n));
                readLine(in);
            }
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
    }

    /** A line without its CRLF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
