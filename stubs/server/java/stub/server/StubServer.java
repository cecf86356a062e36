/*
 * Stand-in for the app's backend server, which can't be had here.
 * StubServer: the HTTP side. It answers POST ?request=service/method (JSON or multipart body)
 * with the JSON envelope, checks the app token (error 36) and the user session (10 unknown,
 * 15 expired), routes the pairs the app uses to the handlers, and serves stored media by GET
 * under /media/ and the identity provider's SAML login page under /saml/login. HTTP/1.1 is spoken over a plain ServerSocket (one request per connection)
 * because the app reads the header name exactly as "Content-Type", which the JDK's
 * com.sun.net.httpserver would send as "Content-type". Its API answers set the signed media cookie
 * (CloudFront-*) that the app keeps and sends to its backend's pages and media.
 * Run: java -Dstub.data=stubs/server/data stub.server.StubServer [port]   (default 8089)
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** An HTTP answer: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Store store;
    private final Map<String, Call.Route> routes = new TreeMap<>();
    private final MediaHandlers media;
    private final UserHandlers users;
    private ServerSocket socket;
    private ExecutorService workers;

    public StubServer(File dataDir) throws IOException {
        store = new Store(dataDir);
        media = new MediaHandlers(store);
        users = new UserHandlers(store);
        users.register(routes);
        new RemoteExpertHandlers(store).register(routes);
        new HowToHandlers(store).register(routes);
        new NotificationHandlers(store).register(routes);
        new PermissionHandlers(store).register(routes);
        new WorkflowHandlers(store).register(routes);
        new LanguageHandlers(store).register(routes);
        media.register(routes);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8089);
        StubServer server = start(port);
        System.out.println("Stand-in server on " + server.store.baseUrl + " (" + server.routes.size() + " requests)");
    }

    /** Starts a server on 127.0.0.1, or -Dstub.bind (port 0 = any free port), with the data from -Dstub.data. */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(new File(System.getProperty("stub.data", "stubs/server/data")));
        stub.socket = new ServerSocket();
        stub.socket.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.bind", "127.0.0.1")), port));
        stub.store.baseUrl = "http://localhost:" + stub.port();
        stub.media.prepareSeedMedia();
        stub.workers = Executors.newCachedThreadPool();
        stub.workers.execute(stub::acceptLoop);
        return stub;
    }

    /** The records of one of the stand-in's lists (as seed.json names them), for tests to read what reached it. */
    public java.util.List<ObjectNode> records(String list) {
        return store.all(list);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        workers.shutdownNow();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(store.mediaDir)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException ignored) {
            // left for the system's temp cleaning
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                workers.execute(() -> serve(connection));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Reads one request from the connection, answers it and closes the connection. */
    private void serve(Socket connection) {
        try (Socket s = connection) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            byte[] body = readBody(in, headers);
            String[] parts = requestLine.split(" ");
            Reply reply = handle(parts[0], URI.create(parts.length > 1 ? parts[1] : "/"), headers, body);
            OutputStream out = s.getOutputStream();
            String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Not Found") + "\r\n"
                    + "Content-Type: " + reply.type + "\r\n"
                    + "Content-Length: " + reply.body.length + "\r\n"
                    + ("application/json".equals(reply.type) ? "Set-Cookie: CloudFront-Signature=stand-in-signature; Path=/\r\n" : "")
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1).replaceAll("\r$", "");
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (headers.containsKey("Content-Length")) {
            body.write(in.readNBytes(Integer.parseInt(headers.get("Content-Length"))));
        }
        return body.toByteArray();
    }

    private Reply handle(String method, URI uri, Map<String, String> headers, byte[] body) throws IOException {
        if ("GET".equals(method) && uri.getPath().startsWith("/media/")) {
            synchronized (store) {
                return media.serve(uri.getPath());
            }
        }
        if (uri.getPath().equals("/saml/login")) {
            synchronized (store) {
                return users.samlLoginPage(method, uri.getRawQuery(), body);
            }
        }
        ObjectNode answer;
        try {
            answer = answer(method, uri.getRawQuery(), headers, body);
        } catch (Call.ApiError e) {
            answer = error(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            answer = error(59, "Server Error: " + e);
        }
        return new Reply(200, "application/json", Store.JSON.writeValueAsBytes(answer));
    }

    private ObjectNode answer(String method, String query, Map<String, String> headers, byte[] body) throws Exception {
        String request = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("request=")) {
                    request = URLDecoder.decode(pair.substring(8), "UTF-8");
                }
            }
        }
        if (!"POST".equals(method)) {
            throw new Call.ApiError(26, "Wrong HTTP Method");
        }
        if (request == null || request.isEmpty()) {
            throw new Call.ApiError(1, "Empty Request");
        }
        Call.Route route = routes.get(request);
        if (route == null) {
            throw new Call.ApiError(2, "Wrong Request: " + request);
        }
        Call call = new Call(request, Store.object(), store);
        readParams(headers, body, call);
        synchronized (store) {
            if (!request.startsWith("app/")) {
                checkAppToken(call.str("token"));
                if (!request.equals("server/setup") && !request.equals("user/connect") && !request.equals("user/renew")) {
                    findSession(call);
                }
            }
            return route.handle(call);
        }
    }

    private void checkAppToken(String token) {
        Store.Grant grant = token == null ? null : store.appTokens.get(token);
        if (grant == null || grant.expiresAt < System.currentTimeMillis()) {
            throw new Call.ApiError(36, "Wrong Security Token");
        }
    }

    /** Binds the session named by session_id (or user_session.session_id) to the call. */
    private void findSession(Call call) {
        String sessionId = call.str("session_id");
        JsonNode userSession = call.node("user_session");
        if ((sessionId == null || sessionId.isEmpty()) && userSession != null && userSession.isObject()) {
            sessionId = userSession.path("session_id").asText(null);
        }
        if (sessionId == null || sessionId.isEmpty()) {
            return;
        }
        Store.Session session = store.sessions.get(sessionId);
        if (session == null) {
            throw new Call.ApiError(10, "Wrong session ID");
        }
        if (session.expiresAt < System.currentTimeMillis()) {
            throw new Call.ApiError(15, "User session has expires");
        }
        call.session = session;
        call.user = store.user(session.userId);
    }

    static ObjectNode error(int code, String message) {
        ObjectNode out = Store.object();
        out.put("status", "error");
        out.put("error_code", code);
        out.put("error_message", message);
        return out;
    }

    // ---- request bodies -----------------------------------------------------------------------

    private static void readParams(Map<String, String> headers, byte[] body, Call call) throws IOException {
        String contentType = String.valueOf(headers.get("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) {
            readMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).trim(), call);
        } else if (body.length > 0) {
            JsonNode json = Store.JSON.readTree(body);
            if (json != null && json.isObject()) {
                call.params.setAll((ObjectNode) json);
            }
        }
    }

    /** Splits a multipart body: the file part is kept as bytes, every other part as text. */
    private static void readMultipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            if (headersStart > body.length || body[start + delimiter.length] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int contentEnd = next - 2;
            byte[] content = new byte[Math.max(0, contentEnd - headersEnd - 4)];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                call.file = content;
                call.fileName = fileName;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        call.fileType = line.substring(13).trim();
                    }
                }
            } else if (name != null) {
                String text = new String(content, StandardCharsets.UTF_8);
                JsonNode value = null;
                if (text.startsWith("{") || text.startsWith("[")) {
                    try {
                        value = Store.JSON.readTree(text);
                    } catch (IOException ignored) {
                        // Map/bean toString() text, not JSON: kept as text
                    }
                }
                if (value != null) {
                    call.params.set(name, value);
                } else {
                    call.params.put(name, text);
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = headers.indexOf(key);
        }
        return at < 0 ? null : headers.substring(at + key.length(), headers.indexOf('"', at + key.length()));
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
