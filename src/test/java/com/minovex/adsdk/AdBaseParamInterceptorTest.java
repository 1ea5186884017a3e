/*
 * Checks that AdBaseParamInterceptor adds the app's identity to outgoing requests. A GET and a
 * POST go through an OkHttp client to an HttpServer on a free local port, which records each
 * request's headers, URI and body. The GET must carry identity headers and have identity
 * parameters added to its query after the existing k=v. The POST carries the same adid header but
 * keeps its query and body as sent.
 */
package com.minovex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.minovex.adsdk.network.AdBaseParamInterceptor;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's identity on the SDK's requests, against a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBaseParamInterceptorTest extends AdTestSupport {
    /**
     * The server handler fills these lists in request order, so index 0 is the GET and index 1 is
     * the POST.
     */
    private final List<Headers> headers = new ArrayList<>();
    private final List<URI> uris = new ArrayList<>();
    private final List<String> bodies = new ArrayList<>();
    private HttpServer server;

    @After
    public void stopServer() {
        // Releases the port after each test; stop(0) does not wait for exchanges still running.
        server.stop(0);
    }

    @Test
    public void requestsCarryTheAppIdentityAndGetsTheQueryToo() throws Exception {
        // Port 0 asks for any free port, which is read back from getAddress when building the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            headers.add(exchange.getRequestHeaders());
            uris.add(exchange.getRequestURI());
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Sets up the SDK with one interstitial placement, using helpers from AdTestSupport,
        // before the interceptor is built.
        init(0, placement("inter", "interstitial", "", unit("admob", "net/a", 1, "")));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AdBaseParamInterceptor(activity,
                "com.game.app", "1.2", "12", "US", "en", "ab7", "", 3, 35)).build();
        HttpUrl url = HttpUrl.get("http://127.0.0.1:" + server.getAddress().getPort() + "/config?k=v");

        // as the SDK's requests go: off the main thread
        Thread thread = new Thread(() -> {
            try {
                client.newCall(new Request.Builder().url(url).build()).execute().close();
                client.newCall(new Request.Builder().url(url)
                        .post(RequestBody.create(MediaType.get("application/json"), "{\"a\":1}")).build()).execute().close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        // Waits at most 10 s. Both calls are synchronous, so once the thread ends both requests
        // have been recorded.
        thread.join(10_000);

        Headers get = headers.get(0);
        assertEquals("com.game.app", get.getFirst("app"));
        assertEquals(activity.getPackageName(), get.getFirst("package"));
        assertEquals("Android/35 com.game.app/1.2", get.getFirst("User-Agent"));
        assertEquals("12", get.getFirst("versionNum"));
        String adid = get.getFirst("adid");
        // The adid is generated, so only its form is checked: it must not be empty and must not be
        // "0".
        assertFalse(adid.isEmpty() || adid.equals("0"));
        String query = uris.get(0).getQuery();
        // Identity parameters follow the original k=v in a fixed order, and the query ends with
        // the adid taken from the header, so the header and the query must agree.
        assertEquals("k=v&app=com.game.app&package=" + activity.getPackageName() + "&version=1.2&versionNum=12"
                + "&apiVersion=1&country=US&language=en&productionId=&appVersion=1.2&abTestGroupId=ab7"
                + "&platform=Android&interval=3&platform_version=35&adid=" + adid, query);

        // The second request carries the same adid, so the id stays the same across calls.
        assertEquals(adid, headers.get(1).getFirst("adid"));
        // The POST's query keeps only its original k=v.
        assertEquals("k=v", uris.get(1).getQuery());
        assertEquals("{\"a\":1}", bodies.get(1));
    }
}
