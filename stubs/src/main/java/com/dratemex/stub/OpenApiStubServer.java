/*
 * Stand-in for the BIM platform's open-API server and its sending proxy, which can't be had here.
 * Built on the JDK's HTTP server; it checks each request's HS256 token against the app secret,
 * routes by the path's tail after "sdk/api/" and answers in the {code, message, result} envelope.
 * The work itself is done in memory by OpenApiStore.
 *
 * Start: OpenApiStubServer PORT APP_SECRET (listens on 127.0.0.1).
 */
package com.dratemex.stub;

import com.dratemex.stub.OpenApiStore.Refused;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwsHeader;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;

/**
 * Each request is read in full, then either forwarded by proxy when its path ends in the
 * sending-proxy path, or checked for a token and matched to an OpenApiStore call, with query
 * parameters, JSON body fields or multipart form parts turned into the store's arguments by the
 * number, id and ids helpers. A Refused thrown from routing or from those helpers becomes an HTTP
 * 200 whose envelope carries the refusal's own code, while any other exception gives HTTP 500 with
 * the exception text as its message. File downloads and the two component queries come back as Raw
 * bytes sent outside the envelope. View tokens are signed with the same app secret that checks
 * incoming tokens. The exchange is closed in the finally block whichever path the request took.
 */
public final class OpenApiStubServer {

    private static final String API = "sdk/api/";
    private static final String PROXY = "/sending/api/proxy/http";
    /** Headers that the JDK's HTTP client sets itself and won't take from a caller. */
    private static final Set<String> HOP_HEADERS = Set.of("connection", "content-length", "expect", "host", "upgrade");
    private static final int DEFAULT_VIEW_TOKEN_SECONDS = 3600;

    private final ObjectMapper json = new ObjectMapper();
    private final OpenApiStore store = new OpenApiStore();
    private final byte[] secret;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final HttpClient forwarder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    private record Raw(byte[] bytes, String contentType) {
    }

    public OpenApiStubServer(int port, String appSecret) throws IOException {
        this.secret = appSecret.getBytes(StandardCharsets.UTF_8);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // A pool, not one thread: the proxy may forward a request to this same server.
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public OpenApiStubServer start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: OpenApiStubServer PORT APP_SECRET");
            System.exit(2);
        }
        OpenApiStubServer s = new OpenApiStubServer(Integer.parseInt(args[0]), args[1]).start();
        System.out.println("open-api stand-in listening on http://127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.endsWith(PROXY)) {
                proxy(ex, body);
                return;
            }
            int at = path.indexOf(API);
            if (at < 0) {
                send(ex, 404, envelope(404, "no such path: " + path, null));
                return;
            }
            if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, envelope(401, "missing or invalid token", null));
                return;
            }
            Object answer;
            try {
                answer = route(path.substring(at + API.length()), query(ex.getRequestURI().getRawQuery()), body,
                        ex.getRequestHeaders().getFirst("Content-Type"));
            } catch (Refused r) {
                send(ex, 200, envelope(r.code, r.getMessage(), null));
                return;
            }
            if (answer instanceof Raw raw) {
                ex.getResponseHeaders().set("Content-Type", raw.contentType());
                send(ex, 200, raw.bytes());
            } else {
                send(ex, 200, envelope(200, "操作成功", answer));
            }
        } catch (Exception e) {
            send(ex, 500, envelope(500, String.valueOf(e), null));
        } finally {
            ex.close();
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Bearer ")) return false;
        try {
            Jws<Claims> jws = Jwts.parser().setSigningKey(secret).parseClaimsJws(header.substring(7).trim());
            return SignatureAlgorithm.HS256.getValue().equals(((JwsHeader<?>) jws.getHeader()).getAlgorithm());
        } catch (JwtException | IllegalArgumentException e) {
            return false;
        }
    }

    private Object route(String api, Map<String, String> q, byte[] body, String contentType) throws Exception {
        switch (api) {
            case "folder/list":
                return store.folders();
            case "folder/insert":
                return store.createFolder(q.get("folderName"), id(q, "parentId"));
            case "folder/update":
                return store.renameFolder(id(q, "folderId"), q.get("folderName"));
            case "folder/delete":
                return store.deleteFolder(id(q, "folderId"));
            case "file/ready": {
                Map<String, Object> b = jsonBody(body);
                return store.ready(str(b.get("fileName")), str(b.get("fileType")), str(b.get("guid")),
                        number(b.get("size"), "size"), optional(b.get("folders")));
            }
            case "file/upload": {
                Map<String, byte[]> form = multipart(body, contentType);
                if (form.get("file") == null || form.get("partNumber") == null) {
                    throw new Refused(400, "file and partNumber are required");
                }
                return store.part(form.containsKey("uploadId") ? new String(form.get("uploadId"), StandardCharsets.UTF_8) : null,
                        (int) number(new String(form.get("partNumber"), StandardCharsets.UTF_8), "partNumber"), form.get("file"));
            }
            case "file/finish": {
                Map<String, Object> b = jsonBody(body);
                return store.finish(id(q, "fileId"), str(b.get("uploadId")), number(b.get("size"), "size"),
                        number(b.get("checksum"), "checksum"));
            }
            case "file/delete":
                if (q.containsKey("fileIds")) return store.deleteFiles(ids(q.get("fileIds")));
                return store.dropUpload(q.get("uploadId"));
            case "file/down":
                return new Raw(store.bytes(id(q, "fileId")), "application/octet-stream");
            case "file/translate":
                return store.translate(number(jsonBody(body).get("fileId"), "fileId"));
            case "file/result":
                return store.result(id(q, "fileId"));
            case "file/viewToken":
                return viewToken(id(q, "fileId"), q.get("duration"));
            case "component/queryTree":
                return new Raw(json.writeValueAsBytes(store.componentTree(id(q, "fileId"), false)), "application/json");
            case "component/queryProperties":
                return new Raw(json.writeValueAsBytes(store.componentTree(id(q, "fileId"), true)), "application/json");
            case "integrate/insert": {
                Map<String, Object> b = jsonBody(body);
                List<Long> fileIds = b.get("fileIdList") instanceof List<?> l
                        ? l.stream().map(o -> number(o, "fileIdList")).toList() : null;
                Object align = b.get("modelCoordinateAlign");
                return store.integrate(str(b.get("name")), align == null ? null : (int) number(align, "modelCoordinateAlign"),
                        fileIds, optional(b.get("mainFileId")));
            }
            case "integrate/query":
                return store.integrateStatus(id(q, "id"));
            case "integrate/delete":
                return store.deleteIntegrates(ids(q.get("idList")));
            case "integrate/queryFileForIntegrate":
                return store.integrateFiles(id(q, "integrateId"), q.get("fileName"));
            case "integrate/queryFileForFolder":
                return store.folderFiles(id(q, "folderId"));
            case "compare/create":
                return store.compare(id(q, "fileId"), id(q, "otherFileId"));
            case "compare/queryStatus":
                return store.compareStatus(id(q, "compareLogId"));
            case "compare/queryResult":
                return store.compareResult(id(q, "compareLogId"));
            default:
                throw new Refused(404, "unknown api " + api);
        }
    }

    /** A token for a converted file, valid for duration seconds; none for an unconverted one. */
    private String viewToken(long fileId, String duration) {
        if (!store.converted(fileId)) return null;
        long seconds = duration == null ? DEFAULT_VIEW_TOKEN_SECONDS : number(duration, "duration");
        return Jwts.builder()
                .setSubject(String.valueOf(fileId))
                .setExpiration(new Date(System.currentTimeMillis() + seconds * 1000))
                .signWith(SignatureAlgorithm.HS256, secret)
                .compact();
    }

    /** Forwards the request (method, headers, body) to the URL in encodeUrl and relays the answer. */
    private void proxy(HttpExchange ex, byte[] body) throws IOException, InterruptedException {
        String target = query(ex.getRequestURI().getRawQuery()).get("encodeUrl");
        if (target == null) {
            send(ex, 400, envelope(400, "encodeUrl is required", null));
            return;
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(target)).method(ex.getRequestMethod(),
                body.length == 0 ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
        ex.getRequestHeaders().forEach((name, values) -> {
            if (!HOP_HEADERS.contains(name.toLowerCase())) values.forEach(v -> request.header(name, v));
        });
        HttpResponse<byte[]> answer = forwarder.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        answer.headers().firstValue("Content-Type").ifPresent(v -> ex.getResponseHeaders().set("Content-Type", v));
        send(ex, answer.statusCode(), answer.body());
    }

    private Map<String, Object> envelope(int code, String message, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("result", result);
        return m;
    }

    private void send(HttpExchange ex, int status, Object envelope) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(ex, status, json.writeValueAsBytes(envelope));
    }

    private void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** POST bodies are JSON whatever their Content-Type says. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> jsonBody(byte[] body) throws IOException {
        if (body.length == 0) return new HashMap<>();
        try {
            return json.readValue(body, Map.class);
        } catch (IOException e) {
            throw new Refused(400, "body is not a JSON object");
        }
    }

    private static Map<String, byte[]> multipart(byte[] body, String contentType) throws FileUploadException, IOException {
        FileItemIterator items = new FileUpload().getItemIterator(new UploadContext() {
            @Override
            public long contentLength() {
                return body.length;
            }

            @Override
            public String getCharacterEncoding() {
                return StandardCharsets.UTF_8.name();
            }

            @Override
            public String getContentType() {
                return contentType;
            }

            @Override
            @Deprecated
            public int getContentLength() {
                return body.length;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(body);
            }
        });
        Map<String, byte[]> form = new HashMap<>();
        while (items.hasNext()) {
            FileItemStream item = items.next();
            try (InputStream in = item.openStream()) {
                form.put(item.getFieldName(), in.readAllBytes());
            }
        }
        return form;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }

    private static long id(Map<String, String> q, String name) {
        return number(q.get(name), name);
    }

    private static Long optional(Object o) {
        return o == null ? null : number(o, "id");
    }

    private static long number(Object o, String name) {
        if (o instanceof Number n) return n.longValue();
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            throw new Refused(400, name + " must be a number, not " + o);
        }
    }

    private static List<Long> ids(String list) {
        if (list == null || list.isEmpty()) throw new Refused(400, "an id list is required");
        return Arrays.stream(list.split(",")).map(s -> number(s, "id")).toList();
    }
}
