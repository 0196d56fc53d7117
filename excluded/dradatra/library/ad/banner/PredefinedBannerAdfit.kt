/*
 * Shows one AdFit banner inside adLayout and reports a failed load to the loader's callback so
 * that it can try the next ad. Each load reserves 50 dp of height, builds a fresh BannerAdView,
 * swaps it into adView and starts the request. On success the layout goes back to wrapping its
 * content. As a lifecycle observer, the class pauses, resumes and destroys whichever view adView
 * holds last.
 */
package dradatra.library.ad.banner

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.kakao.adfit.ads.AdListener
import com.kakao.adfit.ads.ba.BannerAdView
import dradatra.library.ad.banner.BannerAdLoader.Companion.setHeight
import dradatra.library.ad.banner.BannerAdLoader.Companion.wrapHeight
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime

class PredefinedBannerAdfit(
    private val log: Log,
    private val adLayout: ViewGroup,
    private val adId: String
) : BannerAd, DefaultLifecycleObserver {
    private var adView: BannerAdView? = null

    /**
     * 배너 광고를 화면에 보여준다.
     */
    override fun load(callback: BannerAdCallback) {
        // Reset in each listener callback so that every logged time measures from the previous
        // event.
        var startTime = System.currentTimeMillis()

        log.i {
            "load()"
        }

        // Holds 50 dp of space while the request is pending.
        adLayout.setHeight(50)

        val context: Context = adLayout.context
        BannerAdView(context).apply {
            setClientId(this@PredefinedBannerAdfit.adId)

            setAdListener(object : AdListener {
                override fun onAdLoaded() {
                    log.i {
                        "onAdLoaded() - ${consumeTime(startTime).also { startTime = System.currentTimeMillis() }}"
                    }
                    // Lets the layout shrink or grow to the size of the loaded banner.
                    adLayout.wrapHeight()
                }

                override fun onAdFailed(code: Int) {
                    log.w {
                        "onAdFailed() - code: $code - ${consumeTime(startTime).also { startTime = System.currentTimeMillis() }}"
                    }
                    // The failed view is stopped before control passes back, so it no longer runs
                    // while the next ad loads.
                    this@PredefinedBannerAdfit.adView?.pause()
                    this@PredefinedBannerAdfit.adView?.destroy()
                    callback.failedToLoad()
                }

                override fun onAdClicked() {
                    log.i {
                        "onAdClicked()"
                    }
                }
            })
        }.also {
            // Replaced on every load, so the lifecycle callbacks act only on the latest view. The
            // earlier view is destroyed first.
            this.adView?.destroy()
            this.adView = it
            adLayout.addView(it)
        }

        // The request starts only after the view is attached to adLayout.
        adView?.loadAd()
    }

    /**
     * 배너 광고를 재개한다.
     */
    override fun onResume(owner: LifecycleOwner) {
        adView?.resume()
    }

    /**
     * 배너 광고를 끈다.
     */
    override fun onPause(owner: LifecycleOwner) {
        adView?.pause()
    }

    /**
     * 배너 광고를 제거한다.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        adView?.destroy()
    }
}
