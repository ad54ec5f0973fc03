package standin;

import com.dratetia.support.network.StandInInterceptor;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in server (test side) for the app's hosts: one HTTP server on a free port of this machine
 * that answers every host the app calls, routed by the Host header and the path, from the sample
 * data in stubs/data ({@link JsonStore}). {@link #start()} also sets the setting that points every
 * host at it (system property "standin.server", read by the network layer). Each area adds its
 * endpoints in its own *Endpoints class, listed in {@link #AREAS}.
 */
public final class StandInServer {

    /** Each registers its endpoints: {@code static void register(StandInServer server)}. */
    private static final String[] AREAS = {
            "standin.NetworkEndpoints",
            "standin.SupportEndpoints",
            "standin.BackgroundEndpoints",
            "standin.AppEndpoints",
            "standin.UserEndpoints",
            "standin.BaojiaEndpoints",
            "standin.BaojiaPriceEndpoints",
            "standin.BaojiaPraiseEndpoints",
            "standin.BaojiaCompareEndpoints",
            "standin.BaojiaSeriesEndpoints",
            "standin.FeedbackEndpoints",
            "standin.OperationEndpoints",
            "standin.WelfareEndpoints",
            "standin.ShareEndpoints",
            "standin.ForumEndpoints",
            "standin.ForumTopicEndpoints",
            "standin.ForumArticleEndpoints",
            "standin.ForumPostEndpoints",
            "standin.ForumCarListEndpoints",
            "standin.BrowserEndpoints",
    };

    private static StandInServer instance;

    private final HttpServer server;
    private final JsonStore store;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    private final List<Exchange> received = new ArrayList<>();

    private StandInServer(File dataDir) throws Exception {
        store = new JsonStore(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        for (String area : AREAS) {
            Class.forName(area).getDeclaredMethod("register", StandInServer.class).invoke(null, this);
        }
        server.start();
    }

    /**
     * Starts the stand-in (once) and points every host at it; returns its port. The data folder is
     * stubs/data under the working directory, or the system property "standin.data".
     */
    public static synchronized int start() {
        if (instance == null) {
            try {
                instance = new StandInServer(new File(System.getProperty("standin.data", "stubs/data")));
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        System.setProperty(StandInInterceptor.SETTING, "127.0.0.1:" + instance.port());
        // plain-HTTP callers on HttpURLConnection reach it as their proxy (the Host header kept);
        // those on https:// open http://<setting><path> themselves with the Host header set
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        return instance.port();
    }

    /** The running stand-in (started if needed). */
    public static StandInServer get() {
        start();
        return instance;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public JsonStore store() {
        return store;
    }

    /** Adds an endpoint for a path on a host ("*" for any host, "/*" for any path of the host). */
    public void route(String host, String path, Endpoint endpoint) {
        routes.put(host + path, endpoint);
    }

    /** The requests received for a host and path, oldest first. */
    public synchronized List<Exchange> requests(String host, String path) {
        List<Exchange> result = new ArrayList<>();
        for (Exchange ex : received) {
            if (ex.host.equals(host) && ex.path.equals(path)) {
                result.add(ex);
            }
        }
        return result;
    }

    /** The last request received for a host and path, or null. */
    public Exchange last(String host, String path) {
        List<Exchange> list = requests(host, path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The usual answer of the app's servers: {"code":1,"msg":"ok","data":data}. */
    public static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }

    private void handle(HttpExchange http) throws IOException {
        byte[] bytes;
        String type = "application/json; charset=UTF-8";
        Exchange ex = null;
        try {
            ex = new Exchange(http.getRequestMethod(), http.getRequestHeaders().getFirst("Host"),
                    http.getRequestURI().getPath(), http.getRequestURI().getRawQuery(), http.getRequestHeaders(), http.getRequestBody());
            synchronized (this) {
                received.add(ex);
            }
            Endpoint endpoint = routes.get(ex.host + ex.path);
            if (endpoint == null) {
                endpoint = routes.get("*" + ex.path);
            }
            if (endpoint == null) {
                endpoint = routes.get(ex.host + "/*");
            }
            Object answer;
            if (endpoint == null) {
                ex.status(404);
                answer = "{\"code\":404,\"msg\":\"no stand-in endpoint for " + ex.host + ex.path + "\"}";
            } else {
                answer = endpoint.answer(ex);
            }
            if (answer instanceof byte[]) {
                bytes = (byte[]) answer;
                type = "application/octet-stream";
            } else {
                if (answer instanceof String && !((String) answer).startsWith("{")) {
                    type = ((String) answer).startsWith("<") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
                }
                bytes = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            }
            for (Map.Entry<String, List<String>> h : ex.answerHeaders.entrySet()) {
                http.getResponseHeaders().put(h.getKey(), h.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            bytes = ("{\"code\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            if (ex != null) {
                ex.status(500);
            }
        }
        http.getResponseHeaders().set("Content-Type", type);
        http.sendResponseHeaders(ex == null ? 500 : ex.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }
}
