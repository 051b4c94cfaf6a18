package ads.alert

import android.content.Context
import android.widget.LinearLayout
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.ironsource.mediationsdk.sdk.RewardedVideoListener
import tellara.memes.random.sounds.MainActivity
import tellara.memes.random.sounds.R

class AdsController(context: Context) : InterstitialListener, RewardedVideoListener {

    /**
     * Throws ClassCastException unless the given context is a MainActivity.
     */
    var activity: MainActivity = context as MainActivity

    val consentData = activity.dataStore

    fun initSdk() {
        val myGAID = IronSource.getAdvertiserId(activity.baseContext)
        IronSource.setUserId(myGAID)

        //UserConsent.
        val doNotSellAgeMode = 2
        // A stored age mode of 2 sends the do_not_sell flag. Any other value, including the
        // default 1 when unset, calls setConsent instead.
        if (consentData.getConsentStatus() == "NON_PERSONALIZED" || consentData.isOptedOut()) {
            // User doesn't want to share data, so only non-personalized Ads are shown
            if (doNotSellAgeMode != consentData.prefs!!.getInt(consentData.ageModeKey, 1)) {
                // Any other stored value: consent is set directly
                IronSource.setConsent(false)

            } else
                IronSource.setMetaData("do_not_sell", "true")
        } else {
            if (doNotSellAgeMode != consentData.prefs!!.getInt(consentData.ageModeKey, 1)) {
                // Any other stored value: consent is set directly
                IronSource.setConsent(true)

            } else
                IronSource.setMetaData("do_not_sell", "false")
        }

        activity.apply {
            // Consent and user ID are set above so they are in place when the SDK starts.
            IronSource.init(
                this, getString(R.string.iron),
                IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER
            )
        }

        // Banner for Top Ad
        val isLayout = IronSource.createBanner(
            activity,
            ISBannerSize.SMART
        )
        // Needs the activity's content view to be set already and to contain ad_view.
        val adContainer = activity.findViewById<LinearLayout>(R.id.ad_view)
        adContainer.addView(isLayout)

        // Adding Banner Listener
        isLayout.bannerListener = BannerAdListener(isLayout)
        IronSource.loadBanner(isLayout)

        // Adding AdListener to the RewardedVideo Ad
        IronSource.setRewardedVideoListener(this)

        IronSource.loadInterstitial()
        IronSource.setInterstitialListener(this)
    }

    fun showInterstitial() {
        if (IronSource.isInterstitialReady()) {
            //Then show the interstitial
            IronSource.showInterstitial()

        } else {
            // The toast shows only when a feature is waiting on this ad.
            if (callbackPending) {
                activity.getAlertManager().showInfoToast("Not Ads Loaded now:S")
            }
            // Ads where not ready and when next time we will call it it should be ready.
            IronSource.loadInterstitial()
            IronSource.setInterstitialListener(this)
        }
    }

    override fun onInterstitialAdReady() {}

    override fun onInterstitialAdLoadFailed(error: IronSourceError?) {}

    override fun onInterstitialAdOpened() {}

    override fun onInterstitialAdClosed() {
        // Start loading the next ad right away so a later showInterstitial can find one ready.
        IronSource.loadInterstitial()
        IronSource.setInterstitialListener(this)
        // featureFunction runs once for a pending request after the ad closes. The flag is then
        // cleared so later closes don't run it again.
        if (callbackPending) {
            activity.featureFunction.invoke()
            callbackPending = false
        }
    }

    override fun onInterstitialAdShowFailed(error: IronSourceError?) {
        IronSource.loadInterstitial()
        IronSource.setInterstitialListener(this)
    }

    override fun onInterstitialAdClicked() {}

    override fun onInterstitialAdShowSucceeded() {}

    override fun onRewardedVideoAvailabilityChanged(b: Boolean) {}

    override fun onRewardedVideoAdOpened() {}

    override fun onRewardedVideoAdClosed() {
        // Runs the feature on every close, whether or not onRewardedVideoAdRewarded fired.
        activity.featureFunction.invoke()
        IronSource.setRewardedVideoListener(this)
    }

    override fun onRewardedVideoAdStarted() {}

    override fun onRewardedVideoAdEnded() {}

    override fun onRewardedVideoAdRewarded(p0: Placement?) {}

    override fun onRewardedVideoAdShowFailed(error: IronSourceError?) {
        IronSource.setRewardedVideoListener(this)
    }

    override fun onRewardedVideoAdClicked(p0: Placement?) {}

    var callbackPending = false
}
