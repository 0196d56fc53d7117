/*
 * One banner ad source that loads itself and reports a failed load through the given callback.
 */
package dradatra.library.ad.banner

interface BannerAd {
    fun load(callback: BannerAdCallback)
}
