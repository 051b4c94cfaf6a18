/*
 * Drives MainActivity's consent flow under Robolectric. Each test stores a consent state through
 * ConsentData, serves an IP lookup answer from Host and starts the activity. It then checks the
 * dialogs shown and the values the IronSource statics received. Tests that wait for the lookup,
 * which answers on another thread, poll with Host.idleUntil; the interstitial test steps the
 * paused main looper's clock instead.
 */
package tellara.memes.random.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ads.alert.ConsentData;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private static final String OUTSIDE_EU = "{\"country_code\":\"US\",\"in_eu\":false}";
    private static final String IN_EU = "{\"country_code\":\"DE\",\"in_eu\":true}";
    /**
     * Uses the same preferences as the activity, so values written before Host.start are what the
     * app reads; Robolectric gives each test fresh preferences.
     */
    private final ConsentData data = new ConsentData(RuntimeEnvironment.getApplication());
    /**
     * runs counts featureFunction calls; granted keeps the last permission answer handed to a
     * requestPermissions callback.
     */
    private int runs;
    private Boolean granted;

    /**
     * Returns null while no dialog shows, so an idleUntil condition stays false until a dialog
     * opens.
     */
    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.title)).getText().toString() : null;
    }

    private static boolean noticeShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() && ((TextView) dialog.findViewById(R.id.message)).getText().toString().startsWith("CONSENT NOTICE");
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aStoredPersonalizedConsentStartsTheAdsAtOnce() throws Exception {
        Host.serve(null, OUTSIDE_EU);
        data.setConsentStatus("PERSONALIZED");
        // With a stored personalized choice no age check is needed: the SDK gets its key and
        // consent true, and no dialog opens.
        Host.start();
        assertEquals("app-key", IronSource.appKey);
        assertEquals(true, IronSource.consent);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void outsideTheEuTheAgeDialogAsks13AndYesStartsTheAds() throws Exception {
        Host.serve(null, OUTSIDE_EU);
        MainActivity activity = Host.start().get();
        // Outside the EU the age mode is 0, so the dialog asks 13+.
        Host.idleUntil(() -> "Are you 13+ ?".equals(dialogTitle()));
        Host.tap(activity, "Yes, I'm over 13");
        // Yes leads to Dexter's permission request; granting it stores PERSONALIZED and starts the
        // SDK.
        Host.answerPermissions(shadowOf(activity).getNextStartedActivity(), true);
        assertEquals("PERSONALIZED", data.getConsentStatus());
        assertEquals("app-key", IronSource.appKey);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inTheEuTheAgeDialogAsks16AndYesLeadsToTheNotice() throws Exception {
        Host.serve(null, IN_EU);
        MainActivity activity = Host.start().get();
        Host.idleUntil(() -> "Are you 16+ ?".equals(dialogTitle()));
        Host.tap(activity, "Yes, I'm over 16");
        // In the EU, yes opens the notice instead, and the SDK waits.
        assertTrue(noticeShows());
        assertNull(IronSource.appKey);
    }

    @Test
    public void aFailedLookupAsks13OrShowsTheNotice() throws Exception {
        // The lookup answers HTTP 500. With nothing stored the 13+ question comes; with
        // NON_PERSONALIZED stored, a second start shows the notice.
        Host.serve(null, null);
        Host.start();
        Host.idleUntil(() -> "Are you 13+ ?".equals(dialogTitle()));
        data.setConsentStatus("NON_PERSONALIZED");
        Host.start();
        Host.idleUntil(ConsentTest::noticeShows);
    }

    @Test
    public void withoutANetworkThePermissionsComeFirstThenTheAds() throws Exception {
        Host.serve(null, OUTSIDE_EU);
        // With no active network the permissions are asked at once, and a denial still starts the
        // SDK.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = Host.start().get();
        assertNull(IronSource.appKey);
        Host.answerPermissions(shadowOf(activity).getNextStartedActivity(), false);
        assertEquals("app-key", IronSource.appKey);
        assertNull(ShadowDialog.getLatestDialog());
        // Called directly, requestPermissions hands the callback false after a denial; the Java
        // lambda returns Unit.INSTANCE because the Kotlin function type requires it.
        activity.alertManager.requestPermissions(all -> {
            granted = all;
            return Unit.INSTANCE;
        });
        Host.answerPermissions(shadowOf(activity).getNextStartedActivity(), false);
        assertEquals(false, granted);
    }

    @Test
    public void noticeNoThenBackShowsItAgainAndAgreeStartsLessRelevantAds() throws Exception {
        Host.serve(null, OUTSIDE_EU);
        data.setConsentStatus("PERSONALIZED");
        MainActivity activity = Host.start().get();
        // Ads consent reopens the notice. No leads to a screen whose Back returns to the notice,
        // and No followed by Agree stores NON_PERSONALIZED.
        Host.tap(activity, "Ads consent");
        Host.tap(activity, "No, continue less relevant ads");
        Host.tap(activity, "Back");
        assertTrue(noticeShows());
        Host.tap(activity, "No, continue less relevant ads");
        Host.tap(activity, "Agree");
        Host.answerPermissions(shadowOf(activity).getNextStartedActivity(), true);
        assertEquals("NON_PERSONALIZED", data.getConsentStatus());
        assertEquals(false, IronSource.consent);
    }

    @Test
    public void adsStartWithTheStoredChoicesAndABanner() throws Exception {
        Host.serve(null, OUTSIDE_EU);
        data.setConsentStatus("PERSONALIZED");
        // commit writes synchronously, so the opt-out is stored before the activity reads it; the
        // opt-out overrides the personalized status, and consent goes false.
        data.getPrefs().edit().putBoolean(data.getGdprCheckboxKey(), true).commit();
        MainActivity activity = Host.start().get();
        assertEquals(false, IronSource.consent);
        LinearLayout banner = activity.findViewById(R.id.ad_view);
        IronSourceBannerLayout layout = (IronSourceBannerLayout) banner.getChildAt(0);
        assertEquals("Ad", ((TextView) layout.getChildAt(0)).getText());
        // Calling the banner's listener directly fails the load, which BannerAdListener answers by
        // hiding the layout.
        layout.bannerListener.onBannerAdLoadFailed(null);
        assertEquals(View.GONE, layout.getVisibility());

        // Age mode 2 leaves consent unset and sends do_not_sell as metadata; Host.start cleared
        // the statics before this second start.
        data.setAgeMode(2);
        Host.start();
        assertNull(IronSource.consent);
        assertEquals("true", IronSource.metaData.get("do_not_sell"));
    }

    @Test
    public void theInterstitialShowsAfterTheLoadingImageAndOneSequenceRunsAtATime() throws Exception {
        Host.serve(null, OUTSIDE_EU);
        data.setConsentStatus("PERSONALIZED");
        ActivityController<MainActivity> controller = Host.start();
        MainActivity activity = controller.get();
        activity.featureFunction = () -> {
            runs++;
            return Unit.INSTANCE;
        };
        // With a callback pending, showInterstitial opens a loading dialog, and a second call
        // during that sequence opens no new dialog.
        activity.adsManager.setCallbackPending(true);
        activity.alertManager.showInterstitial();
        Dialog loading = ShadowDialog.getLatestDialog();
        activity.alertManager.showInterstitial();
        assertSame(loading, ShadowDialog.getLatestDialog());
        // The ad comes after 1 s and the loading image goes 0.7 s later; layout takes a few frames.
        idleFor(900);
        // The asserts place the feature's run between 900 and 1100 ms, and the dialog's closing
        // between 1600 and 1800 ms.
        assertEquals(0, runs);
        idleFor(200);
        assertEquals(1, runs);
        idleFor(500);
        assertTrue(loading.isShowing());
        idleFor(200);
        assertFalse(loading.isShowing());
        // A sequence ends with the activity.
        activity.adsManager.setCallbackPending(true);
        activity.alertManager.showInterstitial();
        // Destroying the activity mid-sequence means the feature never runs a second time, even 2
        // s later.
        controller.pause().stop().destroy();
        idleFor(2000);
        assertEquals(1, runs);
    }
}
