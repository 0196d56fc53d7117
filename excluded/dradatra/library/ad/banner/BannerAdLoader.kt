/*
 * Picks an order for a set of banner ads and shows them one after another, moving on each time the
 * current ad reports a load failure. The order is rebuilt on every onResume. Weighted random ads
 * come first, shuffled according to their proportions, and the fixed ads follow in list order. One
 * callback object shares currentOrderIndex with loadInOrder, walks adOrders and clears adLayout
 * before each attempt. An optional network check in onResume can skip loading entirely, and the
 * companion adds height helpers for the layout that holds the banner.
 */
package dradatra.library.ad.banner

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.TypedValue
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.random

/** 상황에 따라 Ad 를 순서대로 표시한다. */
class BannerAdLoader(
    private val log: Log,
    private val adLayout: ViewGroup,
    private val randomAds: List<Pair<BannerAd, Int>>,
    private val orderedAds: List<BannerAd>,
    private val shouldCheckNetworkConnection: Boolean = false,
    private val shouldRepeat: Boolean = false
) : DefaultLifecycleObserver {
    /**
     * Position in adOrders of the ad being tried. It is reset by loadInOrder and advanced only by
     * the failure callback.
     */
    private var currentOrderIndex: Int = 0

    /**
     * Returns false when there is no ConnectivityManager, no active network or no capabilities.
     */
    private fun isConnectedNetwork(context: Context): Boolean {
        val connectivityManager =
            ContextCompat.getSystemService(context, ConnectivityManager::class.java)
                ?: return false

        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(
                    connectivityManager.activeNetwork ?: return false
                )
                    ?: return false
            // Any one of these transports counts as connected. The capabilities are not checked
            // for validated internet access.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            ) {
                return true
            }
        } else {
            // Below API 23, this falls back to the deprecated NetworkInfo connection flag.
            if (connectivityManager.activeNetworkInfo?.isConnected == true) {
                return true
            }
        }
        return false
    }

    /** 현재 배너 광고를 순서대로 표시한다. */
    private fun loadInOrder() {
        val startTime = System.currentTimeMillis()

        // Random ads take indices 0 until randomAdCount and ordered ads take the indices after
        // them. adOrders holds indices into this combined list.
        val ads = randomAds.map { it.first } + orderedAds

        val adOrders = ArrayList<Int>()
        var total = 0
        var randomAdCount = 0
        if (randomAds.isNotEmpty()) {
            randomAdCount = randomAds.size

            randomAds.forEach { pair ->
                total += pair.second
            }

            // Proportions are percentages: for example 70 and 30 pass, while 70 and 20 throw.
            if (total != 100) {
                throw IllegalStateException("Invalid amount proportion.")
            }

            // Random ads are placed first, each picked with the probability of its proportion. Once
            // only ads with a proportion of 0 are left, each is taken when picked.
            while (adOrders.size < randomAdCount) {
                val pair = randomAds.shuffled().first()
                // ads starts with the random ads, so i is between 0 and randomAdCount - 1.
                val i = ads.indexOf(pair.first)
                if (!adOrders.contains(i)) {
                    val value = pair.second
                    // With proportions 70 and 30, a picked 70 ad is accepted on a roll of 0 to 69,
                    // so it usually lands first.
                    val nextInt = random.nextInt(100)
                    if (nextInt < value || randomAds.all { it.second == 0 || adOrders.contains(ads.indexOf(it.first)) }) {
                        adOrders.add(i)
                    }
                }
            }
        }

        // Ordered ads are appended in list order. With two random ads and one ordered ad, adOrders
        // might be [1, 0, 2].
        var index = randomAdCount
        val adCount = ads.size
        while (adOrders.size < adCount) {
            adOrders.add(index)
            index++
        }

        log.i {
            "loadInOrder() - ${consumeTime(startTime)}, adOrders: $adOrders"
        }

        // The index is reset so that a reload on resume starts from the first ad of the new order.
        currentOrderIndex = 0
        val callback = object : BannerAdCallback {
            override fun failedToLoad() {
                adLayout.removeAllViews()
                currentOrderIndex++
                log.w {
                    "failedToLoad() - currentOrderIndex: $currentOrderIndex"
                }
                // After the last ad fails, loading either wraps to the first ad when shouldRepeat
                // is set or stops and leaves the layout empty.
                if (currentOrderIndex == adCount) {
                    if (shouldRepeat) {
                        currentOrderIndex = 0
                    } else {
                        log.i {
                            "failedToLoad() - Stop loading because it is the last ad."
                        }
                        return
                    }
                }
                val bannerAd = ads[adOrders[currentOrderIndex]]
                bannerAd.load(this)
            }
        }

        // At least one ad is needed across both lists; with none, adOrders[0] throws.
        adLayout.removeAllViews()
        val bannerAd = ads[adOrders[currentOrderIndex]]
        bannerAd.load(callback)
    }

    override fun onResume(owner: LifecycleOwner) {
        log.i {
            "onResume() - shouldCheckNetworkConnection: $shouldCheckNetworkConnection"
        }
        // With the check on, a disconnected device gets no load attempt until the next resume.
        if (shouldCheckNetworkConnection) {
            val context = adLayout.context
            if (isConnectedNetwork(context)) {
                loadInOrder()
            } else {
                log.e {
                    "onResume() - Will not load ad due to disconnected network."
                }
            }
        } else {
            loadInOrder()
        }
    }

    companion object {
        /**
         * Reassigning layoutParams makes the view lay itself out again. Nothing happens when the
         * height is already WRAP_CONTENT.
         */
        fun ViewGroup.wrapHeight() {
            if (this.layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                val layoutParams: ViewGroup.LayoutParams = this.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                this.layoutParams = layoutParams
            }
        }

        internal fun ViewGroup.setHeight(height: Int) {
            // Converts dp to pixels and truncates the result: 50 dp at density 2.0 gives 100 px.
            val pixel = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                height.toFloat(),
                this.resources.displayMetrics,
            ).toInt()
            if (this.layoutParams.height != pixel) {
                val layoutParams: ViewGroup.LayoutParams = this.layoutParams
                layoutParams.height = pixel
                this.layoutParams = layoutParams
            }
        }
    }
}
