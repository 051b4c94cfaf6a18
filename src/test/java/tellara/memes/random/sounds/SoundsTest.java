/*
 * Checks the sound grid: which asset sounds are listed, playback on a tap, promoted apps appended
 * in full-width rows, and the lifecycle of the player and the AlertManager. The apps answer
 * arrives on another thread, so the test that expects it polls with Host.idleUntil.
 */
package tellara.memes.random.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

import ads.alert.AlertManager;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {
    /**
     * One promoted app, so together with the three sounds the grid holds 4 items.
     */
    private static final String APPS = "{\"apps\":[{\"name\":\"Animal Sounds\",\"link\":\"https://example.com/animals\"}]}";

    @Test
    public void startListsTheSoundsButRawFilesAndPreparesTheSecond() throws Exception {
        Host.serve(null, null);
        MainActivity activity = Host.start().get();
        // The list is sorted by name; firstSound is its second entry, and the player is already
        // prepared after start.
        assertEquals(Arrays.asList("Beep High.wav", "Boop.wav", "Buzz Low.wav"), activity.adapter.getSounds());
        assertEquals("Boop.wav", activity.firstSound);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(activity.mediaPlayer).getState());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void tappingASoundSelectsAndPlaysIt() throws Exception {
        Host.serve(null, null);
        MainActivity activity = Host.start().get();
        Host.tap(activity, "Buzz Low");
        assertEquals("Buzz Low.wav", activity.selectedSound);
        // The main looper ran past the sound's end.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void promotedAppsFollowTheSoundsInFullRowsAndOpenTheirLinks() throws Exception {
        Host.serve(APPS, null);
        MainActivity activity = Host.start().get();
        Host.idleUntil(() -> activity.adapter.getItemCount() == 4);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) activity.soundList.getLayoutManager()).getSpanSizeLookup();
        // Position 2 is the last sound and spans one column; position 3, the app, spans both.
        assertEquals(1, spans.getSpanSize(2));
        assertEquals(2, spans.getSpanSize(3));
        Host.tap(activity, "Animal Sounds");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/animals", intent.getDataString());
    }

    @Test
    public void aFailedAppsCallLeavesTheGridAsItWas() throws Exception {
        Host.serve(null, null);
        MainActivity activity = Host.start().get();
        // Waits real time for the failed call to come back from its thread, then idles once to
        // apply anything it posted.
        Thread.sleep(1000);
        Host.idle();
        assertEquals(3, activity.adapter.getItemCount());
    }

    @Test
    public void stopStopsThePlayerAndRestartRebuildsTheAlertManager() throws Exception {
        Host.serve(null, null);
        ActivityController<MainActivity> controller = Host.start();
        MainActivity activity = controller.get();
        AlertManager manager = activity.alertManager;
        Host.tap(activity, "Boop");
        controller.pause().stop();
        // Stopping the activity stops the player, and restarting it builds a fresh AlertManager.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(activity.mediaPlayer).getState());
        controller.restart();
        assertNotSame(manager, activity.alertManager);
    }
}
