/*
 * Binds a loaded native ad's headline, call-to-action, icon, media and body into the child views
 * of a NativeAdView, registers each view with it, and then attaches the ad. Icon, media and body
 * views are optional: a null one is skipped and left unregistered, and a present one is hidden
 * when the ad lacks that asset.
 */
package dradatra.library.ad.nativez

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

data class NativeAdViews(
        private val adView: NativeAdView,
        private val title: TextView,
        private val button: TextView,
        private val icon: ImageView?,
        private val media: MediaView?,
        private val content: TextView?
) {
    fun show(nativeAd: NativeAd) {

        adView.also { view ->

            view.headlineView = title.also { textView ->
                textView.text = nativeAd.headline
            }
            view.callToActionView = button.also { textView ->
                textView.text = nativeAd.callToAction
            }
            // The view stays registered as the icon view even when it is hidden for lack of a
            // drawable.
            view.iconView = icon?.also { imageView ->
                val icon = nativeAd.icon
                val drawable = icon?.drawable
                imageView.setImageDrawable(drawable)
                imageView.visibility = if (drawable != null) View.VISIBLE else View.GONE
            }
            view.mediaView = media?.also { mediaView ->
                var visibility = View.GONE
                val mediaContent = nativeAd.mediaContent
                // Media is shown only when there is a main image or video; otherwise the view is
                // hidden and its layout params are left unchanged.
                if (mediaContent != null &&
                    (mediaContent.mainImage != null || mediaContent.hasVideoContent())) {

                    visibility = View.VISIBLE
                    // For example, a ratio of 1.91 gives the string 1.91:1 with FIT_XY, while 1.5
                    // or 1.0 gives 1:1 with FIT_CENTER, since the test is strictly greater than
                    // 1.5. The cast below requires the media view's parent to be a
                    // ConstraintLayout, or it throws ClassCastException.
                    val aspectRatio = mediaContent.aspectRatio
                    // Wide media keeps its own ratio and stretches; anything else is shown square.
                    val needFitXY = aspectRatio > 1.5
                    (mediaView.layoutParams as ConstraintLayout.LayoutParams).also { params ->
                        params.dimensionRatio = if (needFitXY) "$aspectRatio:1" else "1:1"
                    }.also { layoutParams ->
                        mediaView.layoutParams = layoutParams
                    }
                    mediaView.imageScaleType = if (needFitXY) {
                        ImageView.ScaleType.FIT_XY
                    } else {
                        ImageView.ScaleType.FIT_CENTER
                    }
                }
                mediaView.visibility = visibility
            }
            view.bodyView = content?.also { textView ->
                textView.text = nativeAd.body
                val body = nativeAd.body
                // A null or empty body hides the view but keeps it registered.
                textView.visibility = if (!body.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
            // Runs after every asset view is assigned, so the ad is attached with the full set of
            // registered views.
            view.setNativeAd(nativeAd)
        }
    }
}
