/*
 * Application entry point that sets the log tag, starts mobile ads and analytics, sets the HTML
 * parser timeout and runs a preference migration each time the process starts.
 */
package dradatra.lottery

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import dradatra.library.ad.AdmobRequestConfiguration
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.lottery.tools.migrate.PreferenceMigrate

class DradatraApplication : Application() {

    private val log = Log(DradatraApplication::class.java.simpleName)

    override fun onCreate() {
        // Set before anything else logs, including the framework's own onCreate, so every later
        // line carries this app tag.
        Log.setAppTag("Lottery")
        super.onCreate()
        log.d { "onCreate()" }

        // The callback logs latency, state and description once per adapter in the completion
        // status map.
        MobileAds.initialize(applicationContext) { initializationStatus ->
            initializationStatus.adapterStatusMap.forEach { (className, status) ->
                log.i {
                    "onInitializationComplete() - class: $className, latency: ${status.latency}ms, " +
                            "state: ${status.initializationState}, description: ${status.description}"
                }
            }
        }
        MobileAds.setRequestConfiguration(AdmobRequestConfiguration.newInstance)

        // The returned instance is discarded; the call is made only for its side effect of
        // creating the analytics instance.
        FirebaseAnalytics.getInstance(applicationContext)

        HtmlParser.defaultTimeout = 10000

        PreferenceMigrate.legacyKey(applicationContext)
    }
}
