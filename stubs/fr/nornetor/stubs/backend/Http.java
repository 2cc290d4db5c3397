/*
 * Stand-in part: request/response helpers of the backend stand-in (BackendServer), which stands
 * for the app's backend API server. Parses query strings, JSON and multipart bodies and writes
 * JSON answers.
 */
package fr.nornetor.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request being answered. */
final class Http {

    static final Gson GSON = new Gson();

    final HttpExchange exchange;
    final String method;
    final String path;
    final Map<String, List<String>> query = new LinkedHashMap<>();
    private byte[] body;

    Http(HttpExchange exchange) {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                if (key.endsWith("[]")) key = key.substring(0, key.length() - 2);
                query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    String param(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    List<String> params(String name) {
        List<String> values = query.get(name);
        return values == null ? new ArrayList<>() : values;
    }

    Double doubleParam(String name) {
        String value = param(name);
        if (value == null || value.isEmpty()) return null;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new Reply(400, "bad number for " + name);
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    byte[] body() throws IOException {
        if (body == null) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            body = out.toByteArray();
        }
        return body;
    }

    /** The JSON object sent as body (or as the multipart part of that name); 400 when absent. */
    JsonObject json(String part) throws IOException {
        String type = header("Content-Type");
        String text;
        if (type != null && type.startsWith("multipart/")) {
            byte[] bytes = multipart(type).get(part);
            if (bytes == null) throw new Reply(400, "missing part " + part);
            text = new String(bytes, StandardCharsets.UTF_8);
        } else {
            text = new String(body(), StandardCharsets.UTF_8);
        }
        try {
            JsonElement element = new JsonParser().parse(text);
            if (element == null || !element.isJsonObject()) throw new Reply(400, "a JSON object is expected");
            return element.getAsJsonObject();
        } catch (RuntimeException e) {
            if (e instanceof Reply) throw e;
            throw new Reply(400, "malformed JSON");
        }
    }

    /** The parts of a multipart/form-data body by name. */
    Map<String, byte[]> multipart(String contentType) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).replace("\"", "").trim();
        byte[] data = body();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(data, delimiter, headersStart);
            if (next < 0 || headersStart >= data.length) break;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                int contentStart = headersEnd + 4;
                int contentEnd = next - 2; // CRLF before the delimiter
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(data, contentStart, content, 0, content.length);
                parts.put(name, content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        if (bytes == null || bytes.length == 0 || status == 204) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    void sendJson(int status, JsonElement element) throws IOException {
        send(status, "application/json; charset=utf-8", GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
    }

    /** Thrown by a handler to answer with an error status. */
    static final class Reply extends RuntimeException {
        final int status;

        Reply(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
