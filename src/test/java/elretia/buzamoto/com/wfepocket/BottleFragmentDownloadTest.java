/*
 * Robolectric tests that open the detail dialog for a hand-built Entry whose metadata points at a
 * MockWebServer, poll until the dialog's ImageView holds a decoded bitmap, and then check what the
 * server received. Each test queues its responses before starting the server, and stop shuts the
 * server down after every test. The first test serves a review thumbnail over plain HTTP. The
 * second makes the server an HTTPS tunnel proxy, so the app's request to the photo host arrives as
 * a CONNECT and is then served over TLS.
 */
package elretia.buzamoto.com.wfepocket;

import static elretia.buzamoto.com.wfepocket.LaunchActivityTest.idle;
import static elretia.buzamoto.com.wfepocket.LaunchActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;

import okio.Buffer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import wfe.buzamoto.com.wfepocket.model.Entry;

/** The detail dialog's downloads, each served by a local MockWebServer. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BottleFragmentDownloadTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own server and
     * response queue.
     */
    private final MockWebServer server = new MockWebServer();
    private LaunchActivity activity;

    @Before
    public void start() {
        // setup() drives create, start and resume, so onCreate has already loaded the bundled data
        // before a test runs.
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    /**
     * The image dimensions are what the tests assert: a 3x2 PNG decoded in the dialog reports
     * width 3, which proves the served bytes were the ones shown.
     */
    private static Buffer png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Buffer().write(out.toByteArray());
    }

    private View showDetail(String metadata) throws Exception {
        // This builds the same array-of-single-key-objects shape that Entry parses; metadata is
        // spliced in as raw text, so the caller must pass valid JSON.
        activity.showDetail(new Entry(new JSONArray("[{\"barrel number\": \"9\"}, {\"age\": \"6\"},"
                + " {\"proof\": \"100\"}, {\"bottle name\": \"Test\"}, {\"metadata\": " + metadata + "}]")));
        // Idling runs the pending fragment transaction, so findFragmentByTag can see the dialog on
        // the next line.
        idle();
        return activity.getFragmentManager().findFragmentByTag("detail").getView();
    }

    /**
     * Polls up to 1000 times at 10 ms, about 10 seconds, idling the main looper each time so
     * results posted back to it can land; on a timeout it returns null, and the caller's getWidth
     * or getHeight then fails the test.
     */
    private static Bitmap awaitBitmap(ImageView view) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            Thread.sleep(10);
            idle();
        }
        return null;
    }

    @Test
    public void reviewThumbnailArrivesInReviewIcon() throws Exception {
        // MockWebServer serves enqueued responses in order, so they must be queued before the
        // request arrives.
        server.enqueue(new MockResponse().setBody(png(3, 2)));
        server.start();
        View detail = showDetail("{\"links\": [{\"title\": \"Tasting notes\", \"url\":"
                + " \"https://reviews.example/notes/9\", \"thumb_url\": \"" + server.url("/thumb.png") + "\"}]}");

        assertEquals("Tasting notes", text(detail, R.id.review_summary));
        // The expected source is just the host part of the link's url.
        assertEquals("reviews.example", text(detail, R.id.review_source));
        assertEquals(3, awaitBitmap((ImageView) detail.findViewById(R.id.review_icon)).getWidth());
        // takeRequest returns the recorded request, and its path shows that thumb_url was the
        // address fetched.
        assertEquals("/thumb.png", server.takeRequest().getPath());
    }

    @Test
    public void firstPhotoArrivesFromPhotoHost() throws Exception {
        // With tunnelProxy set to true, the server first reads a plain CONNECT request and only
        // then switches the connection to TLS.
        server.useHttps(SSLContext.getDefault().getSocketFactory(), true);
        // This first response answers the CONNECT with no headers and then upgrades the socket to
        // TLS; the PNG response is served inside the tunnel.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders());
        server.enqueue(new MockResponse().setBody(png(4, 5)));
        server.start();
        // The JVM-wide default is saved so the finally block can restore it; otherwise later tests
        // would be routed to this server after it has been shut down.
        ProxySelector original = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, whatever its host, is sent through the mock server acting as proxy.
                return Collections.singletonList(server.toProxyAddress());
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            View detail = showDetail("{\"imageurls\": [\"9-front.jpg\", \"9-back.jpg\"]}");
            // Height 5 differs from width 4, so this checks that the decoded image is not rotated.
            assertEquals(5, awaitBitmap((ImageView) detail.findViewById(R.id.bottle_image)).getHeight());
        } finally {
            ProxySelector.setDefault(original);
        }
        RecordedRequest connect = server.takeRequest();
        // The metadata gives only file names, so the host and port in this CONNECT line come from
        // the app itself.
        assertEquals("CONNECT bottle-images.example:443 HTTP/1.1", connect.getRequestLine());
        // Only the first of the two listed images is expected as the next request.
        assertEquals("/9-front.jpg", server.takeRequest().getPath());
    }
}
