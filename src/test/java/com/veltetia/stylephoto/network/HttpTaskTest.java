/*
 * Runs HttpTask end to end against a local com.sun.net.httpserver server under Robolectric.
 * Request bodies go into received, and handler callbacks go into events as short strings. post()
 * clears events, executes the task, then idles the main looper until a start and a response event
 * appear or 20 s pass. The tests cover success, a 404, HTTPS host names, no network, an
 * undecodable charset, and the preference keys a failed request rewrites. The codes seen in
 * onResponse are 0 for success, 1 for no network and 2 for failure.
 */
package com.veltetia.stylephoto.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.veltetia.stylephoto.PreferenceHelper;
import com.veltetia.stylephoto.TestContexts;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    /**
     * Ordered callback log, for example "start", "response 0", "success héllo". It is cleared on
     * every post, but received is not, so received collects bodies across all posts in one test.
     */
    private final List<String> events = new ArrayList<>();
    private final List<String> received = new ArrayList<>();
    /**
     * Assigned in setUp before any RecordingHandler is built, because the handler constructor
     * passes it to ResponseHandler.
     */
    private Context context;
    private HttpServer server;

    private class RecordingHandler extends ResponseHandler {
        RecordingHandler() {
            super(context);
        }

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onResponse(int errorCode, HttpResponse response) {
            events.add("response " + errorCode + (response == null ? " null" : ""));
            // The superclass call is what produces the following onSuccess or onFailure event;
            // without it the logs would stop at the response line.
            super.onResponse(errorCode, response);
        }

        @Override
        public void onSuccess(String content) {
            events.add("success " + content);
        }

        @Override
        public void onFailure(String content) {
            events.add("failure " + content);
        }
    }

    @Before
    public void setUp() throws Exception {
        context = TestContexts.fresh();
        // Port 0 lets the system pick a free port; url() reads the chosen port back from
        // getAddress().
        server = serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Records each request body and answers "héllo" in UTF-8; under /bad with an unknown charset,
     * under /missing with status 404.
     */
    private <T extends HttpServer> T serve(T httpServer) {
        httpServer.createContext("/", exchange -> {
            // The body is decoded as UTF-8. The expected "user=a+b&n=1" shows that form encoding
            // turns the space in "a b" into '+'.
            received.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] reply = "héllo".getBytes(UTF_8);
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().set("Content-Type", "/bad".equals(path)
                    ? "text/plain; charset=no-such-charset" : "text/plain");
            // The headers, with the exact body length, must be sent before anything is written to
            // the response body.
            exchange.sendResponseHeaders("/missing".equals(path) ? 404 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        httpServer.start();
        return httpServer;
    }

    private String url(String scheme, String host, HttpServer httpServer) {
        // The trailing '/' lets callers append "missing" or "bad" to select those paths.
        return scheme + "://" + host + ":" + httpServer.getAddress().getPort() + "/";
    }

    /** Executes an HttpTask as a caller does and idles the main looper until onResponse. */
    private void post(String url) throws Exception {
        events.clear();
        List<NameValuePair> params = Arrays.<NameValuePair>asList(
                new BasicNameValuePair("user", "a b"), new BasicNameValuePair("n", "1"));
        new HttpTask(context, new RecordingHandler(), params).execute(url);
        long deadline = System.currentTimeMillis() + 20000;
        // Two events mean start plus response. The assertions expect onSuccess or onFailure to be
        // recorded in the same step, so they are present when the loop exits.
        while (events.size() < 2 && System.currentTimeMillis() < deadline) {
            // idle() runs the tasks queued on the main looper, where the callbacks are delivered.
            // The short sleep gives the request's other thread time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void postsTheFormAndHandsTheBodyToOnSuccess() throws Exception {
        post(url("http", "127.0.0.1", server));

        assertEquals(Arrays.asList("user=a+b&n=1"), received);
        assertEquals(Arrays.asList("start", "response 0", "success héllo"), events);

        post(url("http", "127.0.0.1", server) + "missing");
        // A 404 reaches the handler as code 2 with a null response.
        assertEquals(Arrays.asList("start", "response 2 null"), events);
        assertTrue(PreferenceHelper.getInstance(context).getBoolean("param_is_server_alive"));
    }

    @Test
    public void httpsChecksTheHostNameAgainstTheCertificate() throws Exception {
        // The JVM trust store also serves as the server's PKCS12 key store, so the client trusts
        // the server's own certificate. Both system properties must be set for the test run, or
        // toCharArray throws NullPointerException.
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source make the context use the platform defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        serve(https);
        try {
            post(url("https", "localhost", https));
            assertEquals(Arrays.asList("start", "response 0", "success héllo"), events);

            // The same server reached by IP address fails with code 2, while "localhost"
            // succeeded, so the certificate's host name is checked against the URL host.
            post(url("https", "127.0.0.1", https));
            assertEquals(Arrays.asList("start", "response 2 null"), events);
        } finally {
            https.stop(0);
        }
    }

    @Test
    public void offlineSendsNothingAndHandlerDropsIt() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the checker reports offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        post(url("http", "127.0.0.1", server));

        assertEquals(Arrays.asList("start", "response 1 null"), events);
        // In the offline case the request never reaches the server.
        assertTrue(received.isEmpty());
    }

    @Test
    public void unreadableBodyGivesTheFailureMarker() throws Exception {
        post(url("http", "127.0.0.1", server) + "bad");

        // The unknown charset makes the body undecodable, and the handler passes a fixed marker
        // string to onFailure instead of the text.
        assertEquals(Arrays.asList("start", "response 0", "failure False::::::::::::::::"), events);
    }

    @Test
    public void failedRequestRewritesTheStoredAdSettings() throws Exception {
        // Binding to port 0 and then closing the socket yields a port that nothing listens on, so
        // the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        String url = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        closed.close();
        PreferenceHelper ph = PreferenceHelper.getInstance(context);
        ph.putString("param_off_server", "stored");
        ph.putInt("param_offserver_index", 2);

        post(url);
        assertEquals(Arrays.asList("start", "response 2 null"), events);
        // With index 2, a failed request stores the third placeholder unit ID and marks the server
        // alive again.
        assertEquals("YOUR_AD_UNIT_ID_3", ph.getString("param_ads_unit"));
        assertTrue(ph.getBoolean("param_is_server_alive"));

        ph.putInt("param_offserver_index", 6);
        post(url);
        // With index 6, the value saved under param_off_server ("stored") is copied instead.
        assertEquals("stored", ph.getString("param_ads_unit"));

        ph.putString("param_off_server", "ab");
        post(url);
        // Changing param_off_server to "ab" with the same index 6 gives the first placeholder
        // instead.
        assertEquals("YOUR_AD_UNIT_ID_1", ph.getString("param_ads_unit"));

        ph.putInt("param_ads_type", 1);
        ph.putString("param_ads_realtime", "dev;start");
        ph.putBoolean("param_is_server_alive", false);
        post(url);
        // With ads type 1, "dev;start" is split at ';' into the dev ID and the app ID, and the
        // alive flag is set back to true.
        assertEquals("dev", ph.getString("param_start_dev_id"));
        assertEquals("start", ph.getString("param_startapp_id"));
        assertTrue(ph.getBoolean("param_is_server_alive"));

        ph.putString("param_ads_realtime", "dev2;");
        post(url);
        assertEquals(Arrays.asList("start", "response 2 null"), events);
        assertEquals("dev2", ph.getString("param_start_dev_id"));
        // An empty part after ';' is stored as an empty string.
        assertEquals("", ph.getString("param_startapp_id"));
    }
}
