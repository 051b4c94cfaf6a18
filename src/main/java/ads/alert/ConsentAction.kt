/*
 * Takes the IP lookup's answer from Fuel and stores the age mode and a successful lookup. It then
 * opens the age dialog while no consent status is stored, the consent notice for EU users without
 * personalized consent, and otherwise the permission request. A failed request goes to
 * lookupFailed instead.
 */
package ads.alert

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Handler
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the IP lookup's answer, JSON with country_code and in_eu. In the EU the age dialog asks
 * 16+ (age mode 1), elsewhere 13+ (age mode 0).
 */
class ConsentAction(private val manager: AlertManager) : Handler<String> {

    override fun success(value: String) {
        val inEu = try {
            JSONObject(value).getBoolean("in_eu")
        } catch (e: JSONException) {
            // A body that isn't JSON, or that lacks in_eu, throws here and is handled like a
            // failed request.
            return manager.lookupFailed()
        }
        val settings = manager.settings
        val age = if (inEu) 1 else 0
        settings.setAgeMode(age)
        settings.setLookupFailed(false)
        val status = settings.getConsentStatus()
        if (settings.isAgeCheckRequired()) {
            manager.showConsentDialog(age)
        } else if (inEu && (status == "UNKNOWN" || status == "NON_PERSONALIZED")) {
            manager.showConsentNotice()
        } else {
            // The callback ignores its argument, so the SDK starts whether or not the permissions
            // were granted.
            manager.requestPermissions { manager.adsManager.initSdk() }
        }
    }

    override fun failure(error: FuelError) = manager.lookupFailed()
}
