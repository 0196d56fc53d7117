package dradatra.library

import android.content.Intent
import android.net.Uri

/**
 * Play Store pages of this app and of the developer's other apps.
 */
object DevInfo {

    private const val DEVELOPER_ID = "dradatra"

    fun playStoreAppIntent(packageName: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))

    fun getPlayStoreDevIntent(): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=$DEVELOPER_ID"))
}
