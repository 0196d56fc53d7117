package dradatra.lottery

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import android.provider.MediaStore
import com.google.android.material.tabs.TabLayout
import dradatra.lottery.list.database.AppDatabase
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.media.MediaProvider
import kotlin.concurrent.thread

/**
 * Starts the app as the launcher does. The androidx.startup provider of the manifest (WorkManager's
 * initializer) is created first, as Android creates providers before any activity.
 */
object AppStart {

    val app: DradatraApplication get() = RuntimeEnvironment.getApplication() as DradatraApplication

    fun launch(intent: Intent? = null): ActivityController<MainActivity> {
        startWorkManager()
        // The device's media provider (MediaStore) in place of Robolectric's own, kept when the app is launched again.
        if (ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external")) !is MediaProvider) {
            Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        }
        val launch = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        // The pages are built once the first start's database update is done, off the main thread.
        val tabs = controller.get().findViewById<TabLayout>(R.id.main_tab_layout)
        for (i in 0 until 100) if (tabs.tabCount == 0) idle()
        idle()
        return controller
    }

    /** Creates the androidx.startup provider of the manifest (WorkManager's initializer). */
    fun startWorkManager() = app.contentResolver.acquireContentProviderClient("dradatra.lottery.androidx-startup")?.close()

    /**
     * Drops the state that outlives Robolectric's per-test application: the database, WorkManager
     * and androidx.startup's record of it (else WorkManager stays bound to an earlier test's app),
     * FileProvider's cached files root and the night mode.
     */
    fun fresh() {
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
    }

    /** Cancels this test's work and drops the singletons again, so no work of it runs into later tests. */
    fun clear() {
        runCatching { WorkManager.getInstance(app).cancelAllWork().result.get() }
        fresh()
    }

    /** Robolectric's network is connected but not validated, which WorkManager's network constraint waits for. */
    fun online() {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /** Room refuses the main thread, which is the test thread. */
    fun <T> offMain(block: () -> T): T {
        var result: Result<T>? = null
        thread { result = runCatching(block) }.join()
        return result!!.getOrThrow()
    }

    fun idle() {
        repeat(5) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }
}
