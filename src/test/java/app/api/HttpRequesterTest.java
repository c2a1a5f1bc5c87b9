/*
 * Runs HttpRequester against a local HttpServer on a free loopback port and pins how replies reach
 * its listener. A JSON body on an error status still comes through onSuccess. A non-JSON body, a
 * 401 and a slow reply arrive as VolleyError subclasses. A second test checks that
 * CipherUtil.decrypt undoes decryptUrl. The send helper waits in settle steps until the listener
 * fires or 15 seconds pass.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.db.AppDatabaseHelper;
import app.util.CipherUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cyrizo.verikode.AppHost;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The server thread writes this field and the test thread reads it, so the field is volatile.
     */
    private volatile String key;

    @Test
    public void jsonErrorBodiesComeAsRepliesOtherErrorsAsErrors() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", ex -> {
            key = ex.getRequestHeaders().getFirst("X-Test-Key");
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("slow")) {
                try {
                    // The handler sleeps longer than the requester waits for the request sent with
                    // timeout "1", so the client has given up before any bytes are written.
                    Thread.sleep(3500);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // Every reply has an error status: 401 for paths ending in auth and 500 otherwise.
            // Paths ending in text get a body that is not JSON.
            byte[] body = (path.endsWith("text") ? "oops" : "{\"Status\":\"false\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(path.endsWith("auth") ? 401 : 500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
            // The endpoint and its header pair are stored in the form decrypt turns back, joined
            // by -@@@-, so each request carries X-Test-Key with value k1, which the handler
            // records.
            new AppDatabaseHelper(app).saveEndpoint(CipherUtil.decryptUrl(base), "-", "-",
                    CipherUtil.decryptUrl("X-Test-Key") + "-@@@-" + CipherUtil.decryptUrl("k1"));
            // Volley's GET (0) and PUT (2) must behave alike for both the JSON reply and the text
            // reply.
            for (int method : new int[] {0, 2}) {
                assertEquals("{\"Status\":\"false\"}", send(method, "json", null));
                assertEquals("k1", key);
                VolleyError text = (VolleyError) send(method, "text", null);
                assertTrue(text instanceof ServerError);
                assertEquals(500, text.networkResponse.statusCode);
            }
            assertTrue(send(0, "auth", null) instanceof AuthFailureError);
            assertTrue(send(0, "slow", "1") instanceof TimeoutError);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void cipherRoundTripsAndRefusesWhatDoesNotDecode() {
        String url = "http://127.0.0.1:8080/api/ü?a=b";
        assertEquals(url, CipherUtil.decrypt(CipherUtil.decryptUrl(url)));
        // This pins the exact encoded form of a short link, not only the round trip.
        assertEquals("aHR0cDovL3gv", CipherUtil.decryptUrl("http://x/"));
        // Input that does not decode is refused with IllegalArgumentException instead of yielding
        // some string.
        assertThrows(IllegalArgumentException.class, () -> CipherUtil.decrypt("not base64!"));
    }

    /** Sends one request; returns the reply text (onSuccess) or the VolleyError (onError). */
    private Object send(int method, String endpoint, String timeout) {
        // A one-slot array lets the anonymous listener hand its result to the polling loop below.
        Object[] result = new Object[1];
        HttpRequester requester = new HttpRequester(new HttpRequester.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                result[0] = response;
            }

            @Override
            public void onError(VolleyError error) {
                result[0] = error;
            }
        }, app);
        Map<String, String> params = new Hashtable<>();
        params.put("a", "b");
        requester.request(app, method, endpoint, params, null, timeout, null);
        long end = System.currentTimeMillis() + 15000;
        // Polls in 100 ms settle steps until the listener fires. After 15 seconds the slot is
        // still null, and the caller's assertion fails.
        while (result[0] == null && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        return result[0];
    }
}
