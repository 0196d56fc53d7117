/*
 * Keeps a process-wide pool of native ads loaded from a fixed set of ad unit IDs and hands them
 * out to callers. load() requests each unit ID not yet loaded. Each ad delivered through
 * NativeAdLoader.get is sorted into the video or image list by its media content, marks its ID as
 * loaded, and is passed to every callback that get() queued while the pool was empty. get() picks
 * from the pool without removing the ad, so repeated calls can receive the same ad object.
 * destroyWith() ties the pool to a Lifecycle and empties it on destroy.
 */
package dradatra.lottery.tools.ad

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import dradatra.library.ad.nativez.NativeAdLoader
import dradatra.library.tools.Log
import dradatra.library.tools.random

/**
 * 네이티브 광고
 */
object NativeAd {

    private val log = Log(NativeAd::class.java.simpleName)

    private val adUnitIds = arrayOf(
        "YOUR_ADMOB_NATIVE_AD_UNIT_ID_1",
        "YOUR_ADMOB_NATIVE_AD_UNIT_ID_2",
        "YOUR_ADMOB_NATIVE_AD_UNIT_ID_3",
        "YOUR_ADMOB_NATIVE_AD_UNIT_ID_4",
        "YOUR_ADMOB_NATIVE_AD_UNIT_ID_5",
    )

    // 이미지가 포함 광고 모음
    private val imageAds = ArrayList<com.google.android.gms.ads.nativead.NativeAd>()
    // 비디오가 포함 광고 모음
    private val videoAds = ArrayList<com.google.android.gms.ads.nativead.NativeAd>()
    // 로딩이 완료된 광고 ID 모음
    private val loadedAdUnitIds = ArrayList<String>()
    // 광고가 로딩되기 전에, 광고 요청을 받은 경우에 대한 콜백 모음
    private val pendingCallbacks = ArrayList<((com.google.android.gms.ads.nativead.NativeAd) -> Unit)>()

    /**
     * 네이티브 광고 로딩
     */
    fun load(context: Context) {
        adUnitIds.forEach { adUnitId ->
            if (loadedAdUnitIds.contains(adUnitId)) {
                log.w { "load() - Will not load ad because exist previous loaded it. $adUnitId" }
            } else {
                NativeAdLoader.load(
                    context,
                    adUnitId = adUnitId,
                    requestVideo = true
                )

                NativeAdLoader.get(adUnitId) { nativeAd ->
                    (if (nativeAd.mediaContent?.hasVideoContent() == true) videoAds
                    else imageAds).add(nativeAd)

                    // The ID is recorded here, only once an ad arrives, and this is what lets a
                    // later load() skip this unit.
                    loadedAdUnitIds.add(adUnitId)
                    if (pendingCallbacks.isNotEmpty()) {
                        // Every waiting caller receives this first arriving ad, the same object
                        // for all of them.
                        pendingCallbacks.forEach {
                            it.invoke(nativeAd)
                        }
                        pendingCallbacks.clear()
                    }
                }
            }
        }
    }

    /**
     * 네이티브 광고 요청
     */
    fun get(callback: (com.google.android.gms.ads.nativead.NativeAd) -> Unit) {
        // The callback is queued for load() to answer; with both lists empty none of the branches
        // below run, so it is not also called now.
        if (imageAds.isEmpty() && videoAds.isEmpty()) {
            log.w { "get() - Empty all ads." }
            pendingCallbacks.add(callback)
        }

        // With two or more video ads, one is picked uniformly. A single video ad is used 65 times
        // in 100 (0..64), and always when there is no image ad; otherwise a random image ad is
        // used.
        if (videoAds.size >= 2) {
            random.nextInt(videoAds.size).also { videoAdIndex ->
                log.d { "get() - video ${videoAdIndex + 1}/${videoAds.size}" }
                videoAds[videoAdIndex].run {
                    callback.invoke(this)
                }
            }
        } else if (videoAds.size == 1 && (imageAds.isEmpty() || random.nextInt(100) < 65)) {
            // With one video ad and three image ads, a draw of 40 lands here, while a draw of 80
            // skips to the image branch below.
            log.d { "get() - Has a video ad." }
            videoAds.first().run {
                callback.invoke(this)
            }
        } else if (imageAds.isNotEmpty()) {
            random.nextInt(imageAds.size).also { imageAdIndex ->
                log.d { "get() - image ${imageAdIndex + 1}/${imageAds.size}" }
                imageAds[imageAdIndex].run {
                    callback.invoke(this)
                }
            }
        }
    }

    /**
     * [lifecycle] 생명주기에 따른 리소드 반환 설정
     */
    fun destroyWith(lifecycle: Lifecycle) {
        lifecycle.addObserver(object: DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
            }

            // Clearing loadedAdUnitIds means the next load() requests every unit ID again.
            override fun onDestroy(owner: LifecycleOwner) {
                imageAds.clear()
                videoAds.clear()
                loadedAdUnitIds.clear()
                pendingCallbacks.clear()

                NativeAdLoader.destroy()
            }
        })
    }
}
