package com.norrato.android.myfuelup;

import com.norrato.android.myfuelup.server.BackendServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The one loopback server of a test run: the app's server setting points at it before the app's
 * classes load. It records each request, then hands it to the backend stand-in.
 */
public final class TestServer {

    /**
     * Server threads add to this while the test thread reads it, so it must be thread-safe.
     */
    public static final List<Request> requests = new CopyOnWriteArrayList<Request>();
    public static BackendServer backend;
    /**
     * Counts requests still inside the backend; settle waits for it to reach 0.
     */
    private static final java.util.concurrent.atomic.AtomicInteger answering = new java.util.concurrent.atomic.AtomicInteger();
    private static String url;

    /** A request as the server received it. */
    public static final class Request {
        public String method;
        public String path;
        public String contentType;
        public byte[] body;

        /**
         * ISO-8859-1 maps each byte to one char, so any body decodes without error.
         */
        public String bodyText() {
            return new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }

    private TestServer() {
    }

    /**
     * Synchronized and guarded by url, so only one server and one backend exist per run. Port 0
     * picks a free port.
     */
    public static synchronized String start() {
        if (url == null) {
            backend = BackendServer.start(0);
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", TestServer::handle);
                server.start();
                url = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The properties are set only after the port is known. The app must read them after
            // this call.
            System.setProperty("myfuelup.server", url);
            System.setProperty("myfuelup.survey", url + "/mobilesurvey?userid=");
        }
        return url;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getRawPath();
        // Gives the header list as text, e.g. "[application/json]", or "null" when the header is
        // absent.
        request.contentType = String.valueOf(exchange.getRequestHeaders().get("Content-Type"));
        request.body = readAll(exchange.getRequestBody());
        requests.add(request);
        // The original body stream was used up by readAll. The backend gets a copy of the same
        // bytes, and the response stream is kept.
        exchange.setStreams(new ByteArrayInputStream(request.body), null);
        // Incremented before handling and decremented in finally, so a throwing backend cannot
        // leave settle waiting forever.
        answering.incrementAndGet();
        try {
            backend.handle(exchange);
        } finally {
            answering.decrementAndGet();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The last request to a path, or null. */
    public static Request last(String path) {
        // Searches newest first, so the latest request to the path wins.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /**
     * Lets the replies to requests an earlier test left running reach the app before the next test
     * starts: runs the main looper until the server has had no new request and answers none.
     */
    public static void settle() {
        int[] quiet = { 0 };
        int[] seen = { requests.size() };
        waitFor(() -> {
            boolean idle = answering.get() == 0 && requests.size() == seen[0];
            seen[0] = requests.size();
            // Needs five checks in a row, about 100 ms at 20 ms each, with no new request and none
            // being answered. Any activity resets the count.
            return (quiet[0] = idle ? quiet[0] + 1 : 0) >= 5;
        });
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // After ten seconds this fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks that background replies posted to the main thread.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass after the condition holds runs tasks posted alongside it.
        ShadowLooper.idleMainLooper();
    }
}
