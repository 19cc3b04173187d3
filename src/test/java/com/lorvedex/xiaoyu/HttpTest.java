/*
 * Checks OkhttpUtil's request encoding and callback dispatch against a loopback HttpServer that
 * records each request's URI, Content-Type and body and answers every request with the same small
 * JSON body. Each test sends a request through the call helper. The helper waits until a callback
 * has stored a result, asserts that the callback ran on the main looper's thread, and then the
 * test inspects what the server recorded for the last request. Paths beginning with /broken get a
 * 500 reply, so that failure routing can be tested.
 */
package com.lorvedex.xiaoyu;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import okhttp3.Call;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** OkhttpUtil's wire form and its callbacks, against a small recording server. */
public class HttpTest extends AppTestBase {
    private HttpServer http;
    private String base;
    /**
     * These are written on the server's handler thread and read on the test thread, hence
     * volatile; each request overwrites the previous values.
     */
    private volatile String uri, contentType, body;

    @Before
    public void startRecorder() throws Exception {
        // Port 0 lets the OS pick a free port, and binding to loopback keeps the server local; the
        // real port is read back for base.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", x -> {
            uri = x.getRequestURI().toString();
            contentType = x.getRequestHeaders().getFirst("Content-Type");
            // ISO_8859_1 maps each byte to exactly one char, so the raw multipart bytes survive
            // intact for the regex checks, while percent-encoded form bodies stay plain ASCII.
            body = new String(x.getRequestBody().readAllBytes(), ISO_8859_1);
            byte[] reply = "{\"code\":0}".getBytes(UTF_8);
            x.sendResponseHeaders(uri.startsWith("/broken") ? HttpURLConnection.HTTP_INTERNAL_ERROR : HttpURLConnection.HTTP_OK, reply.length);
            x.getResponseBody().write(reply);
            x.close();
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @After
    public void stopRecorder() {
        http.stop(0);
    }

    /** Runs the call and returns "ok:<body>" or "fail", checking the callback came on the main thread. */
    private static String call(Consumer<CallBackUtil.CallBackString> request) {
        // A one-element array lets the anonymous callback store its result; it stays null until
        // one of the callbacks has run.
        String[] result = new String[1];
        request.accept(new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                result[0] = onMain() + "fail";
            }

            @Override
            public void onResponse(String response) {
                result[0] = onMain() + "ok:" + response;
            }
        });
        waitFor(() -> result[0] != null);
        // The thread prefix is kept in the assertion message, so a callback on a worker thread
        // fails with "other/...". substring(5) then strips "main/", for example
        // "main/ok:{\"code\":0}" becomes "ok:{\"code\":0}".
        assertTrue(result[0], result[0].startsWith("main/"));
        return result[0].substring(5);
    }

    private static String onMain() {
        return Thread.currentThread() == Looper.getMainLooper().getThread() ? "main/" : "other/";
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Arguments are read as key, value pairs. With an odd count the last key has no value and
        // kv[i + 1] throws; a repeated key keeps its last value.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void getEncodesQueryValuesAndSendsNoQuestionMarkForEmptyMap() {
        // Values must be UTF-8 percent-encoded, with a space as %20 rather than + and & as %26, so
        // neither can break the query.
        assertEquals("ok:{\"code\":0}", call(cb -> OkhttpUtil.okHttpGet(base + "/api/list", params("city", "南京", "k", "a b&c"), cb)));
        assertTrue(uri, uri.startsWith("/api/list?"));
        assertTrue(uri, uri.contains("city=%E5%8D%97%E4%BA%AC"));
        assertTrue(uri, uri.contains("k=a%20b%26c"));
        // Both an empty map and the overload without a map must send the bare path, with no
        // trailing "?".
        call(cb -> OkhttpUtil.okHttpGet(base + "/api/version", new HashMap<>(), cb));
        assertEquals("/api/version", uri);
        call(cb -> OkhttpUtil.okHttpGet(base + "/api/plain", cb));
        assertEquals("/api/plain", uri);
    }

    @Test
    public void postSendsUtf8FormBody() throws Exception {
        call(cb -> OkhttpUtil.okHttpPost(base + "/api/login", params("username", "张明", "password", "a&b=c"), cb));
        assertTrue(contentType, contentType.startsWith("application/x-www-form-urlencoded"));
        Map<String, String> got = new HashMap<>();
        // Splitting on & and on the first = only is sound because encoded values hide those
        // characters; comparing maps makes the field order irrelevant.
        for (String pair : body.split("&")) {
            String[] p = pair.split("=", 2);
            got.put(URLDecoder.decode(p[0], UTF_8), URLDecoder.decode(p[1], UTF_8));
        }
        assertEquals(params("username", "张明", "password", "a&b=c"), got);
    }

    @Test
    public void uploadSendsTextPartsAndFilePartWithKeyAndFileName() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), "JPEGDATA".getBytes(UTF_8));
        call(cb -> OkhttpUtil.okHttpUploadFile(base + "/api/up", file, "image", "file", params("userId", "7"), cb));
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        // (?s) lets . match line breaks; each part's value must sit between the blank line that
        // ends its headers and the CRLF that ends the part.
        assertTrue(body, body.matches("(?s).*name=\"userId\".*\r\n\r\n7\r\n.*"));
        assertTrue(body, body.matches("(?s).*name=\"image\"; filename=\"" + file.getName() + "\".*\r\n\r\nJPEGDATA\r\n.*"));
    }

    @Test
    public void unreachableHostAndHttpErrorGoToOnFailure() throws Exception {
        int closedPort;
        // Binding an ephemeral port and closing it at once leaves a port with no listener, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        assertEquals("fail", call(cb -> OkhttpUtil.okHttpPost("http://127.0.0.1:" + closedPort + "/api/x", params(), cb)));
        // An HTTP 500 must reach onFailure, not onResponse with the error body.
        assertEquals("fail", call(cb -> OkhttpUtil.okHttpGet(base + "/broken", cb)));
    }
}
