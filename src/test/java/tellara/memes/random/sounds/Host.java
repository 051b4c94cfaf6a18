/*
 * Lets the tests and Start drive the app without a device. serve points the app's two URLs at a
 * loopback HttpServer and sets its answers; start resets the IronSource statics and launches
 * MainActivity. idle, idleUntil, answerPermissions and tap then move the app forward, and the last
 * two idle afterwards, so each returns with its effects applied.
 */
package tellara.memes.random.sounds;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ironsource.mediationsdk.IronSource;
import com.karumi.dexter.DexterActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the tests and the Start launcher: starts MainActivity, runs its main looper,
 * answers Dexter's permission requests and taps views by their text. For the tests it also serves
 * the apps API and the IP lookup from this JVM.
 */
final class Host {
    // The answers of the apps API and of the IP lookup; null answers HTTP 500.
    static volatile String apps;
    static volatile String lookup;
    /**
     * The server is created on the first serve call and kept for the JVM's life. Later calls only
     * swap the answers, which the server's thread reads, hence volatile.
     */
    private static HttpServer server;

    static void serve(String appsAnswer, String lookupAnswer) throws IOException {
        apps = appsAnswer;
        lookup = lookupAnswer;
        if (server == null) {
            // Port 0 lets the OS pick a free port, which is read back below for the URLs.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // /apps gets the apps answer; every other path, /json included, gets the lookup
                // answer.
                String body = exchange.getRequestURI().getPath().equals("/apps") ? apps : lookup;
                byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
                // A length of -1 tells HttpServer there is no body, so a null answer sends a bare
                // 500.
                exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Both properties are set again on every call; web_ip is the root URL plus json, which the
        // handler above routes to the lookup answer.
        System.setProperty("api.url", url);
        System.setProperty("web_ip", url + "json");
    }

    /** Starts MainActivity with the given permissions granted beforehand. */
    static ActivityController<MainActivity> start(String... granted) {
        // The ad SDK stand-in keeps its state in statics, which outlive a test.
        IronSource.appKey = null;
        IronSource.consent = null;
        IronSource.metaData.clear();
        IronSource.rewardedVideoAvailable = false;
        IronSource.interstitialReady = false;
        // Every media source reports a 1000 ms duration and no preparation delay, so prepare
        // succeeds and playback completes once the looper passes 1 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The permissions are granted before the activity is built, so its first permission checks
        // already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs the main looper, delays included, until nothing is left on it. */
    static void idle() {
        // runToEndOfTasks also advances the looper's clock past delayed tasks, so posted delays
        // pass at once.
        shadowOf(getMainLooper()).runToEndOfTasks();
    }

    /** Runs the main looper until the condition holds; network answers come from other threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 s of real time, sleeping 20 ms between rounds so that other threads
        // can deliver their results.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Creates the DexterActivity that the intent starts and answers its permission request. */
    static void answerPermissions(Intent intent, boolean grant) {
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the shadow application as well keeps later permission checks in step with
        // the delivered result.
        if (grant) {
            shadowOf(dexter.getApplication()).grantPermissions(request.requestedPermissions);
        }
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Taps the shown view with this text, in the open dialog first. */
    static void tap(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is searched first, so a view beneath it with the same text isn't tapped.
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) {
            view = find(activity.getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Buttons are TextViews, so this matches them too; hidden views are skipped.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Searches children depth-first, and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
