/*
 * Runs the User Messaging Platform consent flow for one activity. showConsentFormIfNecessary first
 * refreshes the consent status, then loads and shows the form only if one is required, and
 * afterwards calls back when privacy options must be offered. showPrivacyOptionsForm opens that
 * options form later on request. Errors are logged as warnings and never passed to the caller.
 */
package dradatra.library.ad

import android.app.Activity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import dradatra.library.tools.Log

/**
 * Shows the ad consent form where one is required, then reports whether privacy options must be
 * offered.
 */
object GdprManager {

    private val log = Log(GdprManager::class.java.simpleName)

    fun showConsentFormIfNecessary(activity: Activity, onPrivacyOptionsRequired: () -> Unit) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        val params = ConsentRequestParameters.Builder().build()
        consentInformation.requestConsentInfoUpdate(activity, params, {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                formError?.also { log.w { "showConsentFormIfNecessary() - ${it.message}" } }
                // Checked after the form closes, with or without an error, so the callback still
                // fires when showing failed but options are required.
                if (consentInformation.privacyOptionsRequirementStatus ==
                    ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                    onPrivacyOptionsRequired()
                }
            }
        }, { formError ->
            log.w { "showConsentFormIfNecessary() - ${formError.message}" }
        })
    }

    fun showPrivacyOptionsForm(activity: Activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
            formError?.also { log.w { "showPrivacyOptionsForm() - ${it.message}" } }
        }
    }
}
