// Stand-in for Google Mobile Ads native ads (not served here): no native ad ever loads.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.ads.VideoOptions

abstract class NativeAd {
    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val icon: Image?
    abstract val images: List<Image>
    abstract val mediaContent: MediaContent?

    abstract fun destroy()

    abstract class Image {
        abstract val drawable: Drawable?
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}

interface MediaContent {
    val aspectRatio: Float
    val duration: Float
    val mainImage: Drawable?

    fun hasVideoContent(): Boolean
}

class NativeAdOptions private constructor() {
    class Builder {
        fun setReturnUrlsForImageAssets(returnUrlsForImageAssets: Boolean) = this
        fun setRequestMultipleImages(requestMultipleImages: Boolean) = this
        fun setAdChoicesPlacement(adChoicesPlacement: Int) = this
        fun setVideoOptions(videoOptions: VideoOptions) = this
        fun build() = NativeAdOptions()
    }

    companion object {
        const val ADCHOICES_TOP_RIGHT = 1
    }
}

class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var mediaView: MediaView? = null

    /**
     * This stub does nothing, whereas the real view binds the ad and registers its asset views for
     * clicks and impressions.
     */
    fun setNativeAd(nativeAd: NativeAd) {
    }
}

class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var imageScaleType: ImageView.ScaleType? = null
}
