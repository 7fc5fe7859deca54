/*
 * Tests GlideUtils against a local HTTP server that serves a PNG taken from the module's
 * resources. Each test builds a Robolectric activity holding a 100x100 ImageView, runs a load
 * through GlideUtils and then polls the main looper until a drawable appears or the wait runs out.
 * One test checks that request options such as a size override reach the loaded image. The other
 * calls into from a background thread, with a null target and after the activity is destroyed, and
 * expects no image on the view.
 */
package com.ralrilor.android.utils.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class GlideUtilsTest {
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // The path is relative, so it resolves against the working directory and the test must run
        // from the module root.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon_notification.png"));
        // Port 0 lets the system pick a free loopback port; the chosen port is read back into url
        // once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cat.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // The length passed here matches the bytes written below, so the response goes out
            // with a fixed Content-Length.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cat.png";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Tries at most 200 times, 25 ms apart (about 5 s), running queued main-looper tasks each time
     * so work posted to the main thread gets to run; returns null if no drawable arrives.
     */
    private static Drawable waitForDrawable(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return view.getDrawable();
    }

    @Test
    public void loadsUrlIntoImageViewWithOptions() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));

        // override(24, 24) asks for a 24-pixel result instead of the view's 100x100, and the
        // intrinsic width check below shows the option took effect.
        GlideUtils.with(activity).load(url).apply(new RequestOptions().override(24, 24)).into(view);

        Drawable drawable = waitForDrawable(view);
        assertNotNull("image not loaded from " + url, drawable);
        assertEquals(24, drawable.getIntrinsicWidth());
    }

    @Test
    public void destroyedActivityBackgroundThreadAndNullTargetOnlyLog() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        final ImageView view = new ImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));

        final GlideUtils builder = GlideUtils.with(activity).load(url);
        // join makes the background call finish before the null-target and destroyed-activity
        // calls run.
        Thread background = new Thread(() -> builder.into(view));
        background.start();
        background.join();
        builder.into((Target) null);
        // The activity goes through pause, stop and destroy first, so the last into targets a
        // destroyed activity.
        controller.pause().stop().destroy();
        builder.into(view);

        // No drawable is expected here, so waitForDrawable uses its full wait of about 5 s before
        // returning null.
        assertNull(waitForDrawable(view));
    }
}
