/*
 * Reads and writes the consent state in a private preferences file named after the package. Each
 * setter applies its single change through the core-ktx edit block; ConsentAction and the tests
 * read the values back through these getters.
 */
package ads.alert

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * The consent choices kept in the app's SharedPreferences: the consent status, the age mode that
 * the age dialog asks about, the checkbox flag and whether the IP lookup failed.
 */
class ConsentData(context: Context) {

    val prefs: SharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    val ageModeKey = "age_mode"
    val gdprCheckboxKey = "gdpr_checkbox"

    /**
     * A missing value reads as UNKNOWN, which also makes isAgeCheckRequired true on a fresh
     * install.
     */
    fun getConsentStatus(): String = prefs.getString("consent_status", "UNKNOWN")!!

    fun setConsentStatus(status: String) = prefs.edit { putString("consent_status", status) }

    fun setAgeMode(age: Int) = prefs.edit { putInt(ageModeKey, age) }

    fun setLookupFailed(failed: Boolean) = prefs.edit { putBoolean("lookup_failed", failed) }

    /** The age is asked until the user has answered. */
    fun isAgeCheckRequired() = getConsentStatus() == "UNKNOWN"

    fun isOptedOut() = prefs.getBoolean(gdprCheckboxKey, false)
}
