/*
 * Keeps at most one loaded native ad per ad unit id in process-wide maps and hands it to a caller
 * either at once or when its load finishes. load starts a request unless an ad for that unit is
 * already stored. On success, notifyLoaded passes the ad to storeAd, which caches it and fires any
 * callback that get left pending, so get and load may be called in either order. destroy releases
 * every cached ad so the next load requests fresh ones.
 */
package dradatra.library.ad.nativez

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import dradatra.library.ad.AdmobAdRequest
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime

object NativeAdLoader {

    private val log = Log(NativeAdLoader::class.java.simpleName)
    /**
     * Filled by storeAd and emptied only by destroy; while an entry exists, load() sends no
     * request for that unit.
     */
    private val nativeAds = hashMapOf<String, NativeAd>()
    // Callbacks waiting for an ad that is still loading, one per ad unit.
    private val pendingCallbacks = hashMapOf<String, (NativeAd) -> Unit>()

    /**
     * Calls back synchronously when the ad is cached. Otherwise it stores the callback, replacing
     * any earlier one for the same unit, so only the latest caller is told when the load
     * completes, and nobody is told if it fails.
     */
    fun get(adUnitId: String, callback: (NativeAd) -> Unit) {

        val nativeAd = nativeAds[adUnitId]
        log.i { "get() - nativeAd: ${nativeAd != null}" }
        if (nativeAd != null) {
            callback.invoke(nativeAd)
        } else {
            pendingCallbacks[adUnitId] = callback
        }
    }

    fun load(context: Context, adUnitId: String, requestVideo: Boolean) {

        log.i { "load()" }
        // Only a stored ad blocks a request; a call made while an earlier request is still in
        // flight sends another one.
        if (nativeAds[adUnitId] != null) {
            log.w { "load() - Won't load new ad because have already loaded it." }
            return
        }
        load(context, adUnitId, requestVideo) { nativeAd ->
            storeAd(adUnitId, nativeAd)
        }
    }

    private fun storeAd(adUnitId: String, nativeAd: NativeAd) {

        nativeAds[adUnitId] = nativeAd
        // The callback is removed after it runs, so each pending callback fires once; later
        // callers get the cached ad straight from get.
        pendingCallbacks[adUnitId]?.also { callback ->
            callback.invoke(nativeAd)
            pendingCallbacks.remove(adUnitId)
        }
    }

    private fun load(context: Context, adUnitId: String, requestVideo: Boolean,
                     callback: (NativeAd) -> Unit) {

        val startTime = System.currentTimeMillis()
        log.i { "load() - adUnitId: $adUnitId, requestVideo: $requestVideo" }

        // The SDK fetches images itself instead of returning URLs, only one image is asked for,
        // and video options, starting muted, are set only when video is requested.
        val builder = NativeAdOptions.Builder().apply {
            setReturnUrlsForImageAssets(false)
            setRequestMultipleImages(false)
            setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
            if (requestVideo) {
                val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
                setVideoOptions(videoOptions)
            }
        }
        val options = builder.build()

        val adLoader = AdLoader.Builder(context, adUnitId)
            .forNativeAd { nativeAd ->
                notifyLoaded(callback, adUnitId, requestVideo, startTime, nativeAd)
            }
            .withAdListener(object : AdListener() {
                // Failure is only logged: nothing is cached, no retry is made, and a pending
                // callback keeps waiting for a later successful load.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    log.w {
                        "onAdFailedToLoad() - " + listOf(
                            "code: ${adError.code}",
                            "message: ${adError.message}",
                            "domain: ${adError.domain}",
                            "cause: ${adError.cause}",
                            "\nresponseInfo: ${adError.responseInfo}"
                        ).joinToString() + "\n" + consumeTime(startTime)
                    }
                }
            })
            .withNativeAdOptions(options)
            .build()

        adLoader.loadAd(AdmobAdRequest.newInstance)
    }

    private fun notifyLoaded(callback: (NativeAd) -> Unit, adUnitId: String, requestVideo: Boolean,
                             startTime: Long, nativeAd: NativeAd) {

        // mediaContent can be null, hence the safe calls inside the log message.
        log.i {
            val mediaContent = nativeAd.mediaContent
            "onNativeAdLoaded() - " + listOf(
                "adUnitId: $adUnitId",
                "requestVideo: $requestVideo",
                "video: ${mediaContent?.hasVideoContent()}",
                "duration: ${mediaContent?.duration}",
                "mainImage: ${mediaContent?.mainImage != null}",
                "images: ${nativeAd.images.size}",
                "aspectRatio: ${mediaContent?.aspectRatio}",
                "icon: ${nativeAd.icon != null}",
                "\nheadline: ${nativeAd.headline}",
                "\nbody: ${nativeAd.body}"
            ).joinToString() + "\n" + consumeTime(startTime)
        }
        callback.invoke(nativeAd)
    }

    fun destroy() {
        log.i { "destroy() - nativeAds: ${nativeAds.size}" }
        // Pending callbacks are left in place, so a caller registered before destroy is still
        // served by the next successful load.
        nativeAds.values.forEach { nativeAd ->
            nativeAd.destroy()
        }
        nativeAds.clear()
    }
}
