package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server (test side): one request as the stand-in received it (host from the Host header,
 * path, query and form/multipart parameters, headers, body) and what the endpoint adds to the
 * answer (status, headers). Kept after the answer so tests can read what the app sent.
 */
public final class Exchange {

    public final String method;
    public final String host;
    public final String path;
    /** The query as it came, still encoded ("" when none). */
    public final String rawQuery;
    public final byte[] body;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    /** Multipart file parts by part name. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    private final Map<String, String> headers = new LinkedHashMap<>();
    final Map<String, List<String>> answerHeaders = new LinkedHashMap<>();
    int status = 200;

    Exchange(String method, String hostHeader, String path, String rawQuery, Map<String, List<String>> requestHeaders, InputStream in) throws IOException {
        this.method = method;
        this.host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        this.path = path;
        this.rawQuery = rawQuery == null ? "" : rawQuery;
        for (Map.Entry<String, List<String>> e : requestHeaders.entrySet()) {
            headers.put(e.getKey().toLowerCase(Locale.ROOT), String.join(", ", e.getValue()));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        this.body = out.toByteArray();
        parsePairs(this.rawQuery, query);
        String type = header("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            try {
                parsePairs(new String(body, StandardCharsets.UTF_8), form);
            } catch (IllegalArgumentException notAForm) {
                // HttpURLConnection sends any body (e.g. gzip) under this type unless told otherwise
            }
        } else if (type != null && type.startsWith("multipart/")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
    }

    /** A parameter from the form, else from the query; null when absent. */
    public String param(String name) {
        String value = form.get(name);
        return value != null ? value : query.get(name);
    }

    public String param(String name, String fallback) {
        String value = param(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A request header (any case); null when absent. */
    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    /** The body read as JSON. */
    public JsonElement json() {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    public void status(int code) {
        status = code;
    }

    public void addHeader(String name, String value) {
        answerHeaders.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private static void parsePairs(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(String boundary) {
        // ISO-8859-1 keeps every byte as one char, so file bytes come back unchanged
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            int nameAt = head.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name, bytes);
            } else {
                form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
