// The API server replacement (stand-in) for the app's server, on free loopback ports: HTTPS for the
// JSON endpoints of URLProvider's main and timeline URLs (APIHandler trusts res/raw/ssl_keystore,
// which holds this server's certificate), plain http for uploadPhoto and the images it stores
// (UploadHandler's default client and Picasso), and the operator's calls. Data: Store, in memory.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiStub {
    /** The stub's own key store (README says how to remake it); its password. */
    private static final String KEY_STORE = "stubs/server/keystore/stub-keystore.p12";
    private static final char[] KEY_STORE_PASSWORD = "stubpass".toCharArray();
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static ApiStub running;

    private final Store store;
    private volatile boolean down, apiDown;

    /**
     * Starts the stub once (later calls return the running one) and points the URL settings at it:
     * xselfie.mainUrl, xselfie.timelineUrl and xselfie.uploadUrl, read when URLProvider loads.
     */
    public static synchronized ApiStub start() {
        if (running == null) {
            try {
                running = new ApiStub();
            } catch (Exception e) {
                throw new IllegalStateException("The API stub did not start", e);
            }
        }
        return running;
    }

    private ApiStub() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        String httpUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(httpUrl + "/images/");
        https.createContext("/", this::api);
        http.createContext("/uploadPhoto", this::upload);
        http.createContext("/images/", this::image);
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "api-stub");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        String httpsUrl = "https://127.0.0.1:" + https.getAddress().getPort();
        System.setProperty("xselfie.mainUrl", httpsUrl);
        System.setProperty("xselfie.timelineUrl", httpsUrl);
        System.setProperty("xselfie.uploadUrl", httpUrl + "/uploadPhoto");
    }

    /** The operator's side: a timeline ad for every user; linkType "url" or "challenge". */
    public void addAd(String imageUrl, String linkType, String linkUrl, int challengeId) {
        store.addAd(imageUrl, linkType, linkUrl, challengeId);
    }

    /** The operator's side: the popup, shown once to each user. */
    public void setPopup(String picture, String url) {
        store.setPopup(picture, url);
    }

    /** Moves the stub's clock on, e.g. past a challenge's 24 hours. */
    public void advanceClock(long millis) {
        store.advanceClock(millis);
    }

    /** Plays a server that is down: while set, every API and upload request gets an empty 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Plays an outage of the API host alone: API requests get an empty 503, uploads still work. */
    public void setApiDown(boolean apiDown) {
        this.apiDown = apiDown;
    }

    /** Forgets all data: users, challenges, photos, images, ads, popup; the clock goes back; the stub is up. */
    public void reset() {
        store.reset();
        down = false;
        apiDown = false;
    }

    private static SSLContext sslContext() throws Exception {
        // The JDK's own providers by name: Robolectric puts Conscrypt and BouncyCastle first.
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("xselfie.stubKeyStore", KEY_STORE))) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), new TrustManager[0], null);
        return context;
    }

    private void api(HttpExchange exchange) throws IOException {
        if (down || apiDown) {
            reply(exchange, 503, new byte[0], "application/json");
            return;
        }
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            JSONObject answer;
            try {
                answer = store.call(exchange.getRequestURI().getPath().substring(1), new JSONObject(body));
            } catch (JSONException e) {
                answer = Store.obj("success", 0);
            }
            reply(exchange, answer == null ? 404 : 200, answer == null ? new byte[0] : answer.toString().getBytes(UTF_8),
                    "application/json");
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, new byte[0], "application/json");
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (down) {
            reply(exchange, 503, new byte[0], "application/json");
            return;
        }
        Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestBody().readAllBytes());
        byte[] type = parts.get("type");
        JSONObject answer = store.upload(type == null ? "" : new String(type, UTF_8), parts.get("image"));
        reply(exchange, 200, answer.toString().getBytes(UTF_8), "application/json");
    }

    private void image(HttpExchange exchange) throws IOException {
        byte[] image = store.image(exchange.getRequestURI().getPath().substring("/images/".length()));
        reply(exchange, 200, image, image[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) return parts;
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] headEnd = "\r\n\r\n".getBytes(ISO_8859_1);
        for (int at = indexOf(data, delimiter, 0); at >= 0; ) {
            int head = indexOf(data, headEnd, at + delimiter.length);
            int next = head < 0 ? -1 : indexOf(data, delimiter, head + headEnd.length);
            if (next < 0) break;
            Matcher name = PART_NAME.matcher(new String(data, at, head - at, ISO_8859_1));
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(data, head + headEnd.length, next));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] wanted, int from) {
        outer:
        for (int i = from; i <= data.length - wanted.length; i++) {
            for (int j = 0; j < wanted.length; j++) {
                if (data[i + j] != wanted[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
