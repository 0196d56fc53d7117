package dradatra.library.ad

import com.google.android.gms.ads.AdRequest

/**
 * A new ad request on every read.
 */
object AdmobAdRequest {
    val newInstance: AdRequest
        get() = AdRequest.Builder().build()
}
