/*
 * Shows a Cauly banner in a container, reserving the same height the AdMob banner would use by
 * calling its companion size function. load() configures the view with a fixed set of ad options,
 * gives it an empty listener and adds it at full width with wrapped height. Pausing the lifecycle
 * owner removes and destroys the view and clears the field, so a later pause does nothing until
 * load() runs again.
 */
package dradatra.library.ad.banner

import android.app.Activity
import android.view.ViewGroup

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.fsn.cauly.CaulyAdInfoBuilder
import com.fsn.cauly.CaulyAdView
import com.fsn.cauly.CaulyAdViewListener

import dradatra.library.ad.banner.BannerAdLoader.Companion.setHeight
import dradatra.library.tools.Log

class PredefinedBannerCauly(
    private val activity: Activity,
    private val adId: String,
    private val adLayout: ViewGroup
) : BannerAd, DefaultLifecycleObserver {
    private val log = Log()

    private var adView: CaulyAdView? = null

    override fun load(callback: BannerAdCallback) {
        var startTime = System.currentTimeMillis()
        log.i { "load()" }
        adLayout.setHeight(PredefinedBannerAdmob.adSize(activity).height)
        adView = CaulyAdView(adLayout.context).apply {
            setAdInfo(CaulyAdInfoBuilder(adId)
                    .effect("TopSlide")
                    .bannerHeight("Adaptive")
                    .setBannerSize(320, 50)
                    .reloadInterval(15)
                    .enableDefaultBannerAd(false)
                    .build())
            setShowPreExpandableAd(false)
            setAdViewListener(object : CaulyAdViewListener {})
            adLayout.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        adView?.run {
            adLayout.removeView(this)
            destroy()
            adView = null
        }
    }
}
