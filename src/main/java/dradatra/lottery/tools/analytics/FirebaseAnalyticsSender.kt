/*
 * Collects the user's current settings and a stored QR code count, and logs them to Firebase
 * Analytics as one "settings" event. It then logs an "advertising" event built from the
 * advertising ID info. All work runs on the IO dispatcher, because it reads preferences, queries
 * the database and calls the advertising ID client. Only the advertising step is guarded, so a
 * failure there is logged while the settings event already sent stays sent.
 */
package dradatra.lottery.tools.analytics

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.util.SettingUtils

object FirebaseAnalyticsSender {

    private val log = Log(FirebaseAnalyticsSender::class.java.simpleName)

    /**
     * Suspends until the work on the IO dispatcher finishes, so it can be called from any
     * coroutine context.
     */
    suspend fun send(context: Context) {
        withContext(Dispatchers.IO) {
            val millis = System.currentTimeMillis()
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            val settingsBundle = Bundle()

            // Maps the stored mode to a label, so 1 becomes "dark". Any value outside 0 to 2
            // throws out of send before any event is logged.
            val darkModeValue = when (SettingUtils.darkMode(context)) {
                0 -> "light"
                1 -> "dark"
                2 -> "follow_system"
                else -> throw IllegalStateException("Wrong value.")
            }
            settingsBundle.putString("dark_mode", darkModeValue)
            settingsBundle.putString(
                "lotto_alarm",
                SettingUtils.isLotteryAlarmEnabled(context, 1).toString()
            )
            settingsBundle.putString(
                "speetto_2000_alarm",
                SettingUtils.isLotteryAlarmEnabled(context, 2000).toString()
            )
            settingsBundle.putString(
                "speetto_1000_alarm",
                SettingUtils.isLotteryAlarmEnabled(context, 1000).toString()
            )
            settingsBundle.putString(
                "speetto_500_alarm",
                SettingUtils.isLotteryAlarmEnabled(context, 500).toString()
            )

            val database = AppDatabase.getInstance(context)
            val lottoQrCodeDao = database.lottoQrCodeDao()
            settingsBundle.putString("qr_code_count", lottoQrCodeDao.getCount().toString())

            // The settings event is logged before the advertising lookup, so it does not depend on
            // that lookup succeeding.
            firebaseAnalytics.logEvent("settings", settingsBundle)

            // Analytics of advertising
            try {
                val advertisingBundle = Bundle()
                // Stores the negation of the limit-ad-tracking flag as text, so "true" means
                // tracking is not limited. The advertising ID itself is not put in the bundle.
                advertisingBundle.putString(
                    "ad_id",
                    (!(AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled)).toString()
                )
                firebaseAnalytics.logEvent("advertising", advertisingBundle)
            } catch (e: Exception) {
                // Exceptions and errors from the advertising ID lookup are only logged, so send
                // still finishes and records its timing.
                log.e { "send() - $e" }
            } catch (e: Error) {
                log.e { "send() - $e" }
            }

            log.d { "send() - ${consumeTime(millis)}" }
        }
    }

}
