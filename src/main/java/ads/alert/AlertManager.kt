/*
 * Runs the ad consent flow for the main activity and shows the app's ad-related dialogs and
 * toasts. Construction picks the path. A stored PERSONALIZED status starts the ad SDK at once.
 * Otherwise, with a network, an HTTP GET is sent and its answer goes to ConsentAction; without a
 * network, the permission request runs. The age dialog, the consent notice and its confirmation
 * each write the choice into the shared ConsentData, then end in requestPermissions and
 * adsManager.initSdk.
 */
package ads.alert

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.github.kittinunf.fuel.httpGet
import com.karumi.dexter.Dexter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tellara.memes.random.sounds.MainActivity
import tellara.memes.random.sounds.R

/**
 * Must be built with the MainActivity itself. The activity is cast on construction and its
 * adsManager is read once, so that adsManager has to exist before this class is created.
 */
class AlertManager constructor(context: Activity, consentData: ConsentData) {

    var activity: Activity = context
    var settings: ConsentData = consentData
    var alertDialog: AlertDialog? = null
    var mainActivity: MainActivity = context as MainActivity
    var adsManager: AdsController = mainActivity.adsManager
    /**
     * The coroutine behind the loading dialog, kept so a later showInterstitial can cancel it
     * before starting a new one.
     */
    var job: Job? = null

    init {
        // Only an exact PERSONALIZED status skips both the lookup and the permission request.
        // UNKNOWN, NON_PERSONALIZED or any other value goes on to the network check.
        if (settings.getConsentStatus().equals("PERSONALIZED")) {

            adsManager.initSdk()

        } else {
            try {
                val connectivityManager = mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo

                // A missing active network counts as not connected.
                val isConnected: Boolean = activeNetwork?.isConnected == true

                if (isConnected) {
                    try {
                        // A web_ip system property, if set, replaces the address from resources.
                        // The reply arrives later on the ConsentAction built with this manager.
                        System.getProperty("web_ip", activity.getString(R.string.web_ip)).httpGet(null).responseString(ConsentAction(this))
                    } catch (ignored: Exception) {
                        // Only a failure while starting the request lands here, and it runs the
                        // failure path straight away.
                        lookupFailed()
                    }
                } else //no active network
                    requestPermissions { adsManager.initSdk() }

            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * The path when the IP lookup can't start, fails or answers something unreadable.
     */
    fun lookupFailed() {
        // the lookup failed, ask the user directly
        settings.setAgeMode(0)
        settings.setLookupFailed(true)
        // With age checking required, mode 2 is used. Its text reads 13, and since it is not 0,
        // agreeing leads on to the consent notice rather than straight to permissions.
        if (settings.isAgeCheckRequired()) {
            showConsentDialog(2)

        } else {
            // Both UNKNOWN and NON_PERSONALIZED statuses ask again through the notice; any other
            // stored status goes straight to the permission request.
            if (settings.getConsentStatus().equals("UNKNOWN") || settings.getConsentStatus().equals("NON_PERSONALIZED")) {
                showConsentNotice()
            } else {
                requestPermissions { adsManager.initSdk() }
            }
        }
    }

    /**
     * Shows a non-cancelable loading image and asks adsManager for an interstitial after 1000 ms.
     * It closes the image about 700 ms later, near 1700 ms in all. While alertDialog is set,
     * further calls build a builder but show nothing.
     */
    fun showInterstitial() {

        val imageView = ImageView(mainActivity)
        imageView.setImageResource(R.drawable.load)

        val builder: AlertDialog.Builder = AlertDialog.Builder(mainActivity)
        builder.setView(imageView)

        if (alertDialog == null) {
            alertDialog = builder.show()
            alertDialog!!.setCancelable(false)
            alertDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

            // The image view only has layout params once show() has added it to the dialog, so
            // this read must stay after show().
            val params: ViewGroup.LayoutParams = imageView.layoutParams
            val displayMetrics = DisplayMetrics()
            mainActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)

            // 200 dp becomes pixels by display density, for example 200 × 2.0 = 400 px on a
            // density-2 screen.
            params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200f, displayMetrics).toInt()

            job?.cancel()

            // show the ad after a short delay, then close the loading dialog
            job = GlobalScope.launch(Dispatchers.Main) {
                delay(1000)
                adsManager.showInterstitial()
                // This is a child of job, so cancelling job also drops the dismissal. Clearing
                // alertDialog afterwards lets the next call show again.
                launch {
                    delay(700)
                    alertDialog!!.dismiss()
                    alertDialog = null
                    mainActivity.hideNavigation()
                }
            }
        }
    }

    /**
     * The four toast helpers differ only in icon and color. Info and warning take their color from
     * fields; success and error parse fixed hex values.
     */
    fun showInfoToast(text: String) {
        val drawable: Drawable? = ContextCompat.getDrawable(activity, R.drawable.ic_info_24dp)

        val color = j.f.a.a.a.a.f
        val toast = j.f.a.a.a.a.a(activity, text, drawable, j.d.a.b.a.C(color, color), color, 1)

        toast.a.show()
    }

    fun showWarningToast(text: String) {
        val drawable: Drawable? = ContextCompat.getDrawable(activity, R.drawable.ic_warning_24dp)

        val color = j.f.a.a.a.a.g
        j.f.a.a.a.a.a(activity, text, drawable, j.d.a.b.a.C(color, color), color, 1).a.show()
    }

    fun showSuccess(text: String) {
        val drawable: Drawable? = ContextCompat.getDrawable(activity, R.drawable.ic_success_24dp)

        val color = Color.parseColor("#388E3C")
        j.f.a.a.a.a.a(activity, text, drawable, j.d.a.b.a.C(color, color), color, 1).a.show()
    }

    fun showError(text: String) {
        val drawable: Drawable? = ContextCompat.getDrawable(activity, R.drawable.ic_error_24dp)

        val color = Color.parseColor("#D32F2F")
        j.f.a.a.a.a.a(activity, text, drawable, j.d.a.b.a.C(color, color), color, 1).a.show()
    }

    /**
     * Stores the age mode and asks an age question. Modes 0 and 2 ask about 13 and any other value
     * about 16, so mode 1 reads Are you 16+ ?. The dialog is not cancelable, so only the two
     * buttons close it.
     */
    fun showConsentDialog(age: Int) {

        settings.setAgeMode(age)

        var ageToString = if (age == 0 || age == 2) "13" else "16"

        val dialog = Dialog(activity, R.style.PopTheme)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //set background
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.consentlayout)

        val title = dialog.findViewById<TextView>(R.id.title)
        val message = dialog.findViewById<TextView>(R.id.message)
        val icon = dialog.findViewById<ImageView>(R.id.icon)
        val backBtn = dialog.findViewById<Button>(R.id.negativeBtn)
        val agreeBtn = dialog.findViewById<Button>(R.id.positiveBtn)


        icon.setImageResource(R.drawable.ic_consent)
        title.text = "Are you $ageToString+ ?"
        message.text = "Are you at least $ageToString+ years old?"
        backBtn.text = "No, I'm under $ageToString"
        agreeBtn.text = "Yes, I'm over $ageToString"

        agreeBtn.setOnClickListener {

            // The checkbox flag is written false on agree and true on back, next to the matching
            // consent status; prefs must already be loaded.
            settings.prefs!!.edit { putBoolean(settings.gdprCheckboxKey, false) }

            settings.setConsentStatus("PERSONALIZED")

            // Mode 0 goes straight to permissions. Other modes, such as 2 from the failed lookup,
            // show the consent notice as well.
            if (age == 0){

                requestPermissions { adsManager.initSdk() }

            } else {
                showConsentNotice()
            }

            dialog.dismiss()
        }


        backBtn.setOnClickListener {

            settings.prefs!!.edit { putBoolean(settings.gdprCheckboxKey, true) }

            settings.setConsentStatus("NON_PERSONALIZED")


            // Declining needs no notice; it goes straight to the permission request.
            this.requestPermissions { adsManager.initSdk() }

            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The callback gets whether all were granted. Below API 23 it runs at once with true.
     * Otherwise it runs only through PermissionListener2, once the user has answered.
     */
    fun requestPermissions(callback: (Boolean) -> Unit) {

        // Every caller in this class passes a lambda that ignores the Boolean, so initSdk runs
        // whether or not the permissions were granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(activity)
                    .withPermissions(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.VIBRATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.CHANGE_WIFI_STATE,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.BLUETOOTH
                    ).withListener(PermissionListener2(callback)).withErrorListener(PermissionErrorListener).check()
        } else {
            callback(true)
        }
    }

    /**
     * Asks before a reward video. Both buttons are ActionClickListener instances, kind 0 for
     * CONTINUE and kind 1 for CANCEL, and each closes this dialog.
     */
    fun showRewardDialog() {

        val dialog = Dialog(activity, R.style.PopTheme)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //set background
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialoglayout)

        val title = dialog.findViewById<TextView>(R.id.title)
        val message = dialog.findViewById<TextView>(R.id.message)
        val icon = dialog.findViewById<ImageView>(R.id.icon)
        val backBtn = dialog.findViewById<Button>(R.id.negativeBtn)
        val agreeBtn = dialog.findViewById<Button>(R.id.positiveBtn)


        icon.setImageResource(R.drawable.ic_watch_ad)
        title.text = "Free Feature"
        message.text = "Watching a reward video is needed for using\u00A0this functionality free"
        backBtn.text = "CANCEL"
        agreeBtn.text = "CONTINUE"

        agreeBtn.setOnClickListener(ActionClickListener(0, this, dialog))


        backBtn.setOnClickListener(ActionClickListener(1, this, dialog))

        dialog.show()

    }

    /**
     * Agreeing stores PERSONALIZED. Declining opens a confirmation dialog: its Agree stores
     * NON_PERSONALIZED and its Back builds a fresh notice, so the user cycles until one status is
     * chosen. Both choices end in the permission request.
     */
    fun showConsentNotice() {

        val dialog = Dialog(activity, R.style.PopTheme)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //set background
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.consentlayout)

        val title = dialog.findViewById<TextView>(R.id.title)
        val message = dialog.findViewById<TextView>(R.id.message)
        val icon = dialog.findViewById<ImageView>(R.id.icon)
        val backBtn = dialog.findViewById<Button>(R.id.negativeBtn)
        val agreeBtn = dialog.findViewById<Button>(R.id.positiveBtn)


        icon.setImageResource(R.drawable.ic_consent)

        // Needed for the link in the HTML text to respond to taps; without it the link is shown
        // but does nothing.
        message.movementMethod = LinkMovementMethod.getInstance()
        title.visibility = View.GONE
        message.text = Html.fromHtml(
            """
<h1>CONSENT NOTICE</h1>
<h2>Could we keep fetching your data to customize ads for you?</h2>
We are concerned about your data security and privacy. This app is free because of showing ads.
Do you give us your consent to tailor ads for you?
You will be able to switch your selection anytime in the app set. Our associates will gather data using a unique identifier on your device to implement personalized ads. Check how we and our partners collect your data ${activity.getString(R.string.consent_link)}
            """.trimIndent()
        )
        agreeBtn.text = "Yes, continue relevant ads"
        backBtn.text = "No, continue less relevant ads"

        agreeBtn.setOnClickListener {

            settings.setConsentStatus("PERSONALIZED")

            dialog.dismiss()

            requestPermissions { adsManager.initSdk() }
        }


        backBtn.setOnClickListener {

            // Only one consent dialog is on screen at a time. The notice closes before its
            // confirmation is built, and the confirmation closes before a new notice is shown.
            dialog.dismiss()

            val dialog2 = Dialog(activity, R.style.PopTheme)

            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE)
            //set background
            dialog2.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog2.setCancelable(false)
            dialog2.setContentView(R.layout.consentlayout)

            val title2 = dialog2.findViewById<TextView>(R.id.title)
            val message2 = dialog2.findViewById<TextView>(R.id.message)
            val icon2 = dialog2.findViewById<ImageView>(R.id.icon)
            val backBtn2 = dialog2.findViewById<Button>(R.id.negativeBtn)
            val agreeBtn2 = dialog2.findViewById<Button>(R.id.positiveBtn)


            icon2.setImageResource(R.drawable.ic_consent)

            message2.movementMethod = LinkMovementMethod.getInstance()
            title2.visibility = View.GONE
            message2.isClickable = true
            message2.setLinksClickable(true)
            message2.text = Html.fromHtml(
                """We’ll work with IronSource, using a unique identifier on your device to respect your data usage choice. You can modify your decision at any time."""
            )
            agreeBtn2.text = "Agree"
            backBtn2.text = "Back"


            agreeBtn2.setOnClickListener {

                settings.setConsentStatus("NON_PERSONALIZED")

                dialog2.dismiss()
                this.requestPermissions { adsManager.initSdk() }

            }


            backBtn2.setOnClickListener {

                dialog2.dismiss()

                // Builds a new notice each time instead of reusing the dismissed one.
                showConsentNotice()

            }

            dialog2.show()


        }

        dialog.show()

    }

}
