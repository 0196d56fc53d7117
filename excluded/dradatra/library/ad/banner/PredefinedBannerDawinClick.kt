/*
 * Shows a banner ad from the com.skplanet.tad SDK inside the given layout and tears it down when
 * the owning lifecycle pauses. load builds and configures an AdView and wires a listener that
 * mostly logs, reporting only failures to the caller's callback. It then starts the request and
 * adds the view to the layout. pause removes and destroys the held view, and it runs only if this
 * object is registered as an observer on a lifecycle.
 */
package dradatra.library.ad.banner

import android.app.Activity
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.skplanet.tad.AdListener
import com.skplanet.tad.AdRequest
import com.skplanet.tad.AdView

import dradatra.library.ad.banner.BannerAdLoader.Companion.wrapHeight
import dradatra.library.tools.Log

class PredefinedBannerDawinClick(
    private val activity: Activity,
    private val log: Log,
    private val adLayout: ViewGroup,
    private val adId: String
) : BannerAd, LifecycleObserver {

    /**
     * Holds the view from the latest load. The listener compares against it to decide whether a
     * failure is reported, and pause clears it.
     */
    private var adView: AdView? = null

    override fun load(callback: BannerAdCallback) {

        // Captured once per load so onAdFailed and onAdLoaded can log the elapsed milliseconds
        // since the request began.
        val start = System.currentTimeMillis()
        log.i { "load()" }

        adLayout.wrapHeight()
        adView = AdView(activity).apply {
            setTestMode(false)
            setSSL(true)
            setClientId(adId)
            setSlotNo(2)
            setAnimationType(AdView.AnimationType.ZOOM)
            setRefreshInterval(15L)
            setUseBackFill(true)
            setListener(object : AdListener {
                override fun onAdFailed(errorCode: AdRequest.ErrorCode) {
                    log.w { "onAdFailed() - errorCode: $errorCode, ${System.currentTimeMillis() - start}ms" }
                    // Stops the view that failed. Only a failure of the view still held is
                    // reported, so a late failure of an earlier view leaves the newer one alone.
                    this@apply.stopAd()
                    if (this@PredefinedBannerDawinClick.adView === this@apply) callback.failedToLoad()
                }

                override fun onAdWillLoad() {
                    log.i { "onAdWillLoad()" }
                }

                override fun onAdLoaded() {
                    log.i { "onAdLoaded() - ${System.currentTimeMillis() - start}ms" }
                }

                override fun onAdExpandClosed() {
                    log.i { "onAdExpandClosed()" }
                }

                override fun onAdResizeClosed() {
                    log.i { "onAdResizeClosed()" }
                }

                override fun onAdExpanded() {
                    log.i { "onAdExpanded()" }
                }

                override fun onAdResized() {
                    log.i { "onAdResized()" }
                }

                override fun onAdPresentScreen() {
                    log.i { "onAdPresentScreen()" }
                }

                override fun onAdDismissScreen() {
                    log.i { "onAdDismissScreen()" }
                }

                override fun onAdLeaveApplication() {
                    log.i { "onAdLeaveApplication()" }
                }

                override fun onAdClicked() {
                    log.i { "onAdClicked()" }
                }
            })
        }

        // loadAd is called before addView, so if loadAd throws, the view never enters the layout.
        // An exception from either call is logged and reported through failedToLoad.
        try {
            adView?.loadAd(null)
            adLayout.addView(adView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        } catch (e: Exception) {
            callback.failedToLoad()
            log.e { "load() - $e" }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        // Acts only while a view is held, that is, after a load and before the pause that follows
        // it.
        adView?.let {
            adLayout.removeView(it)
            it.destroyAd()
            // Clearing the reference makes a second pause do nothing.
            adView = null
        }
    }
}
