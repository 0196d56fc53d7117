package dradatra.lottery

import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import stubs.media.MediaProvider

/**
 * Starts the app as the launcher does. The androidx.startup provider of the manifest (WorkManager's
 * initializer) is created first, as Android creates providers before any activity.
 */
object AppStart {

    val app: DradatraApplication get() = RuntimeEnvironment.getApplication() as DradatraApplication

    fun launch(intent: Intent? = null): ActivityController<MainActivity> {
        app.contentResolver.acquireContentProviderClient("dradatra.lottery.androidx-startup")?.close()
        // The device's media provider (MediaStore), kept when the app is launched again.
        app.contentResolver.acquireContentProviderClient("media")?.close() ?: Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        val launch = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        idle()
        return controller
    }

    fun idle() {
        repeat(5) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }
}
