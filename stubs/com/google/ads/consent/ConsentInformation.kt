// Stand-in for the Google consent SDK's ConsentInformation: the consent status is kept in the app's
// SharedPreferences ("mobileads_consent", key "consent_status"), so a new launch reads the stored answer.
// No consent server is reachable here, so the location always counts as "in the EEA or unknown".
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper

class ConsentInformation private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE)

    /** The stored status; UNKNOWN until an answer is set. */
    var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(prefs.getString("consent_status", null) ?: ConsentStatus.UNKNOWN.name)
        @JvmName("storeConsentStatus") set(value) = prefs.edit().putString("consent_status", value.name).apply()

    fun setConsentStatus(status: ConsentStatus) { consentStatus = status }

    val isRequestLocationInEeaOrUnknown: Boolean
        get() = true

    /** Answers later on the main looper with the status stored at that time. */
    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        Handler(Looper.getMainLooper()).post { listener.onConsentInfoUpdated(consentStatus) }
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): ConsentInformation = ConsentInformation(context.applicationContext)
    }
}
