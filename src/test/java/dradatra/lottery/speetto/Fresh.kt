package dradatra.lottery.speetto

import androidx.core.content.FileProvider
import dradatra.lottery.AppStart

/** AppStart.fresh(), and FileProvider's cached files root, which outlives Robolectric's per-test data directory. */
fun freshAppState() {
    AppStart.fresh()
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}
