/*
 * Handles the two buttons of the reward dialog. Kind 0 stops playback, then plays a rewarded
 * video; if none is ready it sets the pending flag and shows an interstitial instead. Kind 1
 * closes the dialog and hides navigation.
 */
package ads.alert

import android.app.Dialog
import android.view.View
import com.ironsource.mediationsdk.IronSource

internal class ActionClickListener(private val kind: Int, private val owner: AlertManager, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {

        when (kind) {
            0 -> {
                val rewardState = owner.mainActivity.adapter
                // Any exception from stop() is ignored, so the ad step still runs.
                try {
                    rewardState.mediaPlayer.stop()
                } catch (ignored: Exception) {
                }

                val adsManager = owner.adsManager

                if (IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo("DefaultRewardedVideo")
                } else {
                    // no rewarded video ready yet
                    adsManager.callbackPending = true
                    adsManager.showInterstitial()
                    IronSource.setRewardedVideoListener(adsManager)
                }

                // The dialog closes after either ad branch.
                dialog.dismiss()
            }
            1 -> {
                dialog.dismiss()

                owner.mainActivity.hideNavigation()
            }
            else -> throw NullPointerException()
        }
    }
}
