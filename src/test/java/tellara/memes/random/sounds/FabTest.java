/*
 * Exercises the floating buttons' features after ads have started. Each test starts MainActivity
 * with both HTTP answers failing and a stored PERSONALIZED choice, taps a sound to select it, then
 * taps a feature and the reward dialog's CONTINUE or CANCEL. It checks the started intents, the
 * files, the toasts and the dialogs. saved() is where a download lands, so its absence shows that
 * nothing was written.
 */
package tellara.memes.random.sounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ironsource.mediationsdk.IronSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ads.alert.ConsentData;

@RunWith(RobolectricTestRunner.class)
public class FabTest {
    @Before
    public void adsStarted() throws Exception {
        // Both answers fail with HTTP 500, and the stored choice skips the age dialog.
        Host.serve(null, null);
        new ConsentData(RuntimeEnvironment.getApplication()).setConsentStatus("PERSONALIZED");
    }

    private static File saved() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Random_Sounds");
    }

    @Test
    public void shareTheAppOffersThePlayStoreText() {
        MainActivity activity = Host.start().get();
        Host.tap(activity, "SHARE THE APP");
        // The started activity is a chooser, and the SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Download Random Sounds on Google Play. https://play.google.com/store/apps/details?id=tellara.memes.random.sounds",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareTheSoundSharesACopyThroughTheFileProvider() {
        MainActivity activity = Host.start().get();
        Host.tap(activity, "Buzz Low");
        Host.tap(activity, "SHARE THE SOUND");
        Host.tap(activity, "CONTINUE");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The sound is copied into the cache under a lowercased, underscored name, so "Buzz
        // Low.wav" becomes buzz_low.wav, and it is shared through a FileProvider content URI.
        assertEquals(Uri.parse("content://tellara.memes.random.sounds.provide/cache/buzz_low.wav"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(activity.getCacheDir(), "buzz_low.wav").isFile());
    }

    @Test
    public void downloadCopiesTheSoundIntoDownloads() throws Exception {
        // WRITE_EXTERNAL_STORAGE is granted before the start, so no Dexter request interrupts the
        // download.
        MainActivity activity = Host.start(Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        Host.tap(activity, "Beep High");
        Host.tap(activity, "DOWNLAOD SOUND");
        Host.tap(activity, "CONTINUE");
        // The saved file must match the asset byte for byte.
        assertArrayEquals(activity.getAssets().open("sounds/Beep High.wav").readAllBytes(),
                Files.readAllBytes(new File(saved(), "beep_high.wav").toPath()));
        assertEquals("Save successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWithoutPermissionShowsTheErrorAndSavesNothing() {
        MainActivity activity = Host.start().get();
        Host.tap(activity, "Beep High");
        Host.tap(activity, "DOWNLAOD SOUND");
        Host.tap(activity, "CONTINUE");
        // Denying Dexter's request shows the error toast and leaves no Random_Sounds folder.
        Host.answerPermissions(shadowOf(activity).getNextStartedActivity(), false);
        assertEquals("The app needs permissions to continue :S", ShadowToast.getTextOfLatestToast());
        assertFalse(saved().exists());
    }

    @Test
    public void openLibrariesShowsTheLibrariesWithTappableLinks() {
        MainActivity activity = Host.start().get();
        Host.tap(activity, "OPEN LIBRARIES");
        // The libraries dialog's view is a TextView, and LinkMovementMethod is what makes its
        // links respond to taps.
        TextView text = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(text.getText().toString().contains("Dexter"));
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
    }

    // The reward gate's tests download the sound: FileProvider keeps the first test's cache
    // directory for the rest of the run.
    @Test
    public void continueRunsTheFeatureOnceWhenTheRewardedVideoCloses() {
        MainActivity activity = Host.start(Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        Host.tap(activity, "Boop");
        Host.tap(activity, "DOWNLAOD SOUND");
        Host.tap(activity, "CONTINUE");
        assertEquals("Save successfully!", ShadowToast.getTextOfLatestToast());
        // Exactly one toast shows that the feature ran once, not once per ad callback.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutAVideoTheFeatureWaitsForAnInterstitial() {
        MainActivity activity = Host.start(Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        // With both ad kinds unavailable, the first try only shows a toast and saves nothing.
        IronSource.rewardedVideoAvailable = false;
        IronSource.interstitialReady = false;
        Host.tap(activity, "Boop");
        Host.tap(activity, "DOWNLAOD SOUND");
        Host.tap(activity, "CONTINUE");
        assertEquals("Not Ads Loaded now:S", ShadowToast.getTextOfLatestToast());
        assertFalse(saved().exists());
        // The interstitial loaded meanwhile; the next try shows it and the feature runs when it closes.
        Host.tap(activity, "DOWNLAOD SOUND");
        Host.tap(activity, "CONTINUE");
        assertEquals("Save successfully!", ShadowToast.getTextOfLatestToast());
        // Two toasts in all: the earlier error and this single success.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void cancelRunsNothingAndHidesTheNavigation() {
        MainActivity activity = Host.start(Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        Host.tap(activity, "Boop");
        Host.tap(activity, "DOWNLAOD SOUND");
        Host.tap(activity, "CANCEL");
        // CANCEL closes the reward dialog, runs no feature and leaves the navigation hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(saved().exists());
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
