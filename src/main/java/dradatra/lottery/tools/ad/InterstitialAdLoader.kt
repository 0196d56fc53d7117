/*
 * Keeps one shared interstitial loader that preloads a single ad and shows it on request. load()
 * requests an ad through the Activity held weakly by the instance, and a successful load stores
 * the ad and attaches the dismissal callback. show() records the caller's callback and shows the
 * stored ad. When the user dismisses the ad, it is dropped, the callback runs and the next ad is
 * requested, so load() must be called once before the first show() has anything to display.
 */
package dradatra.lottery.tools.ad

import android.app.Activity
import android.os.Build
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.lang.ref.WeakReference
import dradatra.library.ad.AdmobAdRequest
import dradatra.library.tools.Log

/**
 * 전면 광고 로더
 */
class InterstitialAdLoader private constructor(
    private var activity: WeakReference<Activity>
) {

    private val log = Log(InterstitialAdLoader::class.java.simpleName)

    private val loadCallback = object: InterstitialAdLoadCallback() {

        override fun onAdLoaded(ad: InterstitialAd) {
            log.i { "onAdLoaded()" }
            interstitialAd = ad
            interstitialAd?.fullScreenContentCallback = contentCallback
            // Immersive mode is turned on only on API level 35 and above.
            interstitialAd?.setImmersiveMode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }

        // interstitialAd keeps its value and no new request is made here, so show() runs its
        // callback directly until a later load() succeeds.
        override fun onAdFailedToLoad(adError: LoadAdError) {
            log.w {
                "onAdFailedToLoad() - " + listOf(
                    "code: ${adError.code}",
                    "message: ${adError.message}",
                    "domain: ${adError.domain}",
                    "cause: ${adError.cause}",
                    "\nresponseInfo: ${adError.responseInfo}"
                ).joinToString()
            }
        }
    }

    private var adClosedCallback: (() -> Unit)? = null
    private val contentCallback = object: FullScreenContentCallback() {

        override fun onAdDismissedFullScreenContent() {
            // The ad is cleared before the callback runs, since an interstitial ad object is shown
            // only once; a replacement comes from the load() that follows.
            interstitialAd = null
            adClosedCallback?.invoke()
            load()
        }
    }

    private var interstitialAd: InterstitialAd? = null

    /**
     * 로딩
     */
    fun load() {
        log.i { "load()" }
        activity.get()?.let {
            InterstitialAd.load(
                it,
                "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID",
                AdmobAdRequest.newInstance,
                loadCallback
            )
        }
    }

    /**
     * 광고 표시
     * @param adClosedCallback 광고 창 닫기 후, 호출하는 함수
     */
    fun show(adClosedCallback: (() -> Unit)? = null) {
        log.i { "show()" }

        // The callback runs when the ad is dismissed, or at once when no ad is loaded to show.
        this.adClosedCallback = adClosedCallback

        // interstitialAd?.show() yields null when no ad is stored, which makes the whole let null
        // and falls through to the elvis branch.
        activity.get()?.let { activity ->
            interstitialAd?.show(activity)
        } ?: adClosedCallback?.invoke()
    }

    companion object {

        private var INSTANCE: InterstitialAdLoader? = null

        /**
         * The activity from the latest call is kept, and only weakly. Once it is collected,
         * load() and show() do nothing.
         */
        fun getInstance(activity: Activity) =
            (INSTANCE ?: synchronized(this) {
                INSTANCE ?: InterstitialAdLoader(WeakReference(activity)).also {
                    INSTANCE = it
                }
            }).also { it.activity = WeakReference(activity) }
    }
}
