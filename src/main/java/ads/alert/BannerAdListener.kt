/*
 * Receives the banner's load results from the IronSource SDK and hides the banner's layout when a
 * load fails, so the banner no longer takes up room on screen.
 */
package ads.alert

import android.view.View
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener

/**
 * Hides the banner when no ad could be loaded into it.
 */
class BannerAdListener(private val layout: IronSourceBannerLayout) : BannerListener {

    /**
     * A successful load changes nothing, so the layout stays visible.
     */
    override fun onBannerAdLoaded() {}

    override fun onBannerAdLoadFailed(error: IronSourceError?) {
        layout.visibility = View.GONE
    }
}
