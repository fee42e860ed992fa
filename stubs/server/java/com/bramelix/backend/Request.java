// A small local stand-in for the app's backend, for running and testing on this machine: request parsing and JSON responses.
package com.bramelix.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One parsed request: path, query, form or multipart fields and uploaded files, plus the helpers
 * that write JSON answers and error bodies.
 */
final class Request {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern TOKEN = Pattern.compile("token=\"?([^\",\\s]+)");
    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    final HttpExchange mExchange;
    final String mMethod;
    final String mPath;
    final Map<String, List<String>> mQuery = new HashMap<>();
    final Map<String, String> mFields = new HashMap<>();
    final Map<String, FilePart> mFiles = new HashMap<>();
    /** Groups of the route pattern that matched the path. */
    Matcher mPathMatch;
    /** The signed-in user, set on authenticated routes. */
    Store.User mUser;

    /** An uploaded file part. */
    static final class FilePart {
        final String mFilename;
        final byte[] mBytes;

        FilePart(String filename, byte[] bytes) {
            mFilename = filename;
            mBytes = bytes;
        }
    }

    /** An answer other than 2xx: the status and one field message, sent as {"errors":{...}}. */
    static final class ApiError extends RuntimeException {
        final int mStatus;
        final String mField;

        ApiError(int status, String field, String message) {
            super(message);
            mStatus = status;
            mField = field;
        }
    }

    Request(HttpExchange exchange) throws IOException {
        mExchange = exchange;
        mMethod = exchange.getRequestMethod().toUpperCase();
        mPath = exchange.getRequestURI().getRawPath();
        parseForm(exchange.getRequestURI().getRawQuery(), mQuery, null);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("multipart/")) {
            parseMultipart(body, boundary(exchange.getRequestHeaders().getFirst("Content-Type")));
        } else if (body.length > 0 && !type.contains("json")) {
            // Form bodies; JSON bodies ("" or {}) carry nothing the server reads.
            parseForm(new String(body, StandardCharsets.UTF_8), null, mFields);
        }
    }

    /** Scheme and host the client used, so returned URLs work from wherever it called (e.g. 10.0.2.2). */
    String baseUrl() {
        String host = mExchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + mExchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    String query(String name) {
        List<String> values = mQuery.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    List<String> queryAll(String name) {
        List<String> values = mQuery.get(name);
        return values == null ? new ArrayList<String>() : values;
    }

    String field(String name) {
        return mFields.get(name);
    }

    /** A required text field, as sent: blank gives 422 keyed by the field's short name. */
    String required(String name, String key) {
        String value = mFields.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(422, key, "can't be blank");
        }
        return value;
    }

    int pathInt(int group) {
        return Integer.parseInt(mPathMatch.group(group));
    }

    /** The 1-based page asked for; missing or bad values read as 1. */
    int page() {
        try {
            return Math.max(1, Integer.parseInt(query("page").trim()));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    /** The token of `Authorization: Token token="..."`, or null. */
    String token() {
        String header = mExchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            return null;
        }
        Matcher matcher = TOKEN.matcher(header);
        return matcher.find() ? matcher.group(1) : null;
    }

    static JsonObject errorBody(String field, String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject errors = new JsonObject();
        errors.add(field, messages);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return body;
    }

    /** Writes a JSON answer, or 204 with no body when there is none. */
    static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(204, -1);
            return;
        }
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Parses a=b&c=d into either a multi-valued map or a single-valued one (last value wins). */
    private static void parseForm(String text, Map<String, List<String>> multi, Map<String, String> single) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (multi != null) {
                multi.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            } else {
                single.put(name, value);
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return text;
        }
    }

    private static String boundary(String contentType) {
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase().startsWith("boundary=")) {
                return param.substring(9).replace("\"", "");
            }
        }
        throw new ApiError(400, "body", "is not valid multipart (no boundary)");
    }

    /** Parts with a filename are files; every other part is a text field, whatever its content type. */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next - 2;
            int split = indexOf(body, headerEnd, start);
            if (split >= 0 && split + 4 <= end) {
                String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, split + 4, end);
                Matcher name = PART_NAME.matcher(headers);
                Matcher filename = PART_FILENAME.matcher(headers);
                if (name.find()) {
                    if (filename.find()) {
                        mFiles.put(name.group(1), new FilePart(filename.group(1), content));
                    } else {
                        mFields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
