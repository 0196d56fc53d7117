package dradatra.lottery

import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app as the launcher does. The androidx.startup provider of the manifest (WorkManager's
 * initializer) is created first, as Android creates providers before any activity.
 */
object AppStart {

    val app: DradatraApplication get() = RuntimeEnvironment.getApplication() as DradatraApplication

    fun launch(intent: Intent? = null): ActivityController<MainActivity> {
        app.contentResolver.acquireContentProviderClient("dradatra.lottery.androidx-startup")?.close()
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
