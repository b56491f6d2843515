// Stand-in for Google's User Messaging Platform (com.google.android.ump), a consent service that no
// registry here serves. The consent update always succeeds and no consent form is needed.
package com.google.android.ump

import android.app.Activity
import android.content.Context

class FormError(val message: String)

class ConsentRequestParameters(val tagForUnderAgeOfConsent: Boolean) {
    class Builder {
        private var tagForUnderAgeOfConsent = false

        fun setTagForUnderAgeOfConsent(tag: Boolean) = apply { tagForUnderAgeOfConsent = tag }

        fun build() = ConsentRequestParameters(tagForUnderAgeOfConsent)
    }
}

class ConsentInformation {
    object ConsentStatus {
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
    }

    val isConsentFormAvailable = false
    val consentStatus = ConsentStatus.NOT_REQUIRED

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onUpdated: () -> Unit,
        onFailed: (FormError) -> Unit
    ) = onUpdated()
}

interface ConsentForm {
    fun show(activity: Activity, onDismissed: (FormError?) -> Unit)
}

object UserMessagingPlatform {
    fun getConsentInformation(context: Context) = ConsentInformation()

    fun loadConsentForm(context: Context, onLoaded: (ConsentForm) -> Unit, onFailed: (FormError) -> Unit) =
        onFailed(FormError("No consent form is needed"))
}
