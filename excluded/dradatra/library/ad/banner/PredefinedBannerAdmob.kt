/*
 * Shows an AdMob anchored adaptive banner inside a given container and ties the banner view to a
 * lifecycle. load() sizes the container to the ad's height up front, builds a fresh AdView,
 * attaches it and requests an ad. The listener then either lets the container wrap its content on
 * success or destroys the view and reports failure through the callback. The lifecycle callbacks
 * read the same adView field, so resume, pause and destroy reach whichever view was created last.
 * The companion's size function is also used by the Cauly banner to reserve the same height.
 */
package dradatra.library.ad.banner

import android.app.Activity
import android.view.ViewGroup

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import dradatra.library.ad.AdmobAdRequest
import dradatra.library.ad.banner.BannerAdLoader.Companion.setHeight
import dradatra.library.ad.banner.BannerAdLoader.Companion.wrapHeight
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.getScreenSize

class PredefinedBannerAdmob(
    private val activity: Activity,
    private val adId: String,
    private val adLayout: ViewGroup
) : BannerAd, DefaultLifecycleObserver {
    private val log = Log()

    private var adView: AdView? = null

    override fun load(callback: BannerAdCallback) {
        // Both listener closures capture startTime and reset it after logging, so each log shows
        // time since the previous event rather than since load().
        var startTime = System.currentTimeMillis()

        val adSize: AdSize = Companion.adSize(activity)

        val height = adSize.height  // dp
        log.i { "load() - height: ${height}dp" }
        // The container keeps this fixed height while the request is pending; onAdLoaded later
        // switches it back to wrapping its content.
        adLayout.setHeight(height)

        // A view from an earlier load is destroyed before it is replaced.
        adView?.destroy()
        adView = AdView(adLayout.context).apply {
            adUnitId = this@PredefinedBannerAdmob.adId
            setAdSize(adSize)

            adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    log.w { "onAdFailedToLoad() - ${listOf(
                            "code: ${adError.code}",
                            "message: ${adError.message}",
                            "domain: ${adError.domain}",
                            "cause: ${adError.cause}",
                            "\nresponseInfo: ${adError.responseInfo}"
                    ).joinToString()}\n${consumeTime(startTime).apply { startTime = System.currentTimeMillis() }}" }
                    this@apply.destroy()
                    callback.failedToLoad()
                }

                override fun onAdLoaded() {
                    log.i { "onAdLoaded() - ${consumeTime(startTime).apply { startTime = System.currentTimeMillis() }}" }
                    adLayout.wrapHeight()
                }
            }
            adLayout.addView(this)
            loadAd(AdmobAdRequest.newInstance)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        adView?.resume()
    }

    override fun onPause(owner: LifecycleOwner) {
        adView?.pause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        adView?.destroy()
    }

    companion object {
        /**
         * The width passed is the screen width in pixels converted to dp and truncated, e.g. 1080
         * px at density 2.75 gives 392 dp. The SDK returns the height for that width in the
         * current orientation.
         */
        internal val adSize: (Activity) -> AdSize = {
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    it,
                    (it.getScreenSize().width / it.resources.displayMetrics.density).toInt()
            )
        }
    }
}
