/*
 * Runs the app for a person to watch rather than for assertions. It starts MainActivity against
 * the URLs given as properties and taps each text from -Dtaps in turn. After every step it runs
 * the app until it is quiet, answering permission requests, then prints the visible texts, any
 * open dialog and any new toast.
 */
package tellara.memes.random.sounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Starts the app in Robolectric as its user would (see the README): -Dtaps=a,b,c taps the views
 * with those texts in turn (a comma before a space stays in the text), -Ddeny=true denies the permissions that the app asks for. After the
 * start and each tap it prints what the screen shows and the intents that the app started.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Counts the toasts already printed, so each settle reports only a new one.
     */
    private int toasts;

    @Test
    public void start() throws InterruptedException {
        // An api.url or web_ip given on the command line wins; otherwise both point at port 8080
        // on this machine.
        System.setProperty("api.url", System.getProperty("api.url", "http://127.0.0.1:8080/"));
        System.setProperty("web_ip", System.getProperty("web_ip", "http://127.0.0.1:8080/json"));
        MainActivity activity = Host.start().get();
        settle(activity);
        for (String text : System.getProperty("taps", "").split(",(?! )")) {
            if (!text.isEmpty()) {
                System.out.println("\n> tap \"" + text + "\"");
                Host.tap(activity, text);
                settle(activity);
            }
        }
    }

    // Runs the app until it has been idle for two seconds, answering Dexter's permission requests,
    // then prints the screen.
    private void settle(MainActivity activity) throws InterruptedException {
        // Quiet means 40 rounds of 50 ms, 2 s in all, with no queued main-looper work and no
        // started intent; either one resets the count.
        for (int quiet = 0; quiet < 40; quiet++, Thread.sleep(50)) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            }
            Host.idle();
            for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; quiet = 0) {
                System.out.println("intent: " + describe(intent));
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(DexterActivity.class.getName())) {
                    // Boolean.getBoolean is true only when the deny property is set to true, so
                    // the requests are granted by default.
                    Host.answerPermissions(intent, !Boolean.getBoolean("deny"));
                }
            }
        }
        System.out.println("screen:");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // Only shown, non-empty texts are printed, depth-first, so the output follows the order of
        // the view tree.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.getAction() + " type=" + intent.getType() + " data=" + intent.getData());
        if (intent.getComponent() != null) {
            text.append(" component=").append(intent.getComponent().getClassName());
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
            Object value = extras.get(key);
            // Nested intents, such as a chooser's EXTRA_INTENT, are described recursively, and
            // string arrays are printed element by element.
            text.append("\n    ").append(key).append('=').append(value instanceof Intent ? describe((Intent) value)
                    : value instanceof String[] ? Arrays.toString((String[]) value) : value);
        }
        return text.toString();
    }
}
