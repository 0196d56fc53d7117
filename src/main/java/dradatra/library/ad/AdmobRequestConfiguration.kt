package dradatra.library.ad

import com.google.android.gms.ads.RequestConfiguration

/**
 * A new request configuration on every read.
 */
object AdmobRequestConfiguration {
    val newInstance: RequestConfiguration
        get() = RequestConfiguration.Builder().build()
}
