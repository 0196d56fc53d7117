/*
 * Robolectric tests of the dark mode setting: choosing it from the drawer's dialog, and applying a
 * saved value at start and in other screens. The stored int setting_dark_mode sets
 * AppCompatDelegate's default night mode, 1 giving MODE_NIGHT_YES and 0 giving MODE_NIGHT_NO here.
 * The checks read both that default and the activity's configuration.
 */
package dradatra.lottery.settings

import android.Manifest
import android.content.res.Configuration
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import dradatra.lottery.AppStart
import dradatra.lottery.R
import dradatra.lottery.list.tools.QrCodeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DarkModeTest {

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(AppStart.app)

    @Before
    fun setUp() = AppStart.fresh()

    @After
    fun tearDown() = AppStart.clear()

    @Test
    fun chosenModeIsSavedAndApplied() {
        val controller = AppStart.launch()
        val activity = controller.get()
        activity.pickDrawerItem(R.id.navigation_menu_dark_mode)
        val items: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // With nothing saved, the dialog checks position 2.
        assertEquals(2, items.checkedItemPosition)
        // Choosing position 1 saves 1; drawFrames runs the looper and frames so the dialog closes
        // and the new mode takes effect.
        items.performItemClick(null, 1, 1)
        activity.drawFrames()
        assertEquals(1, prefs.getInt("setting_dark_mode", -1))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(Configuration.UI_MODE_NIGHT_YES, controller.get().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun savedModeAppliesFromStartAndToEveryScreenButTheScanner() {
        prefs.edit().putInt("setting_dark_mode", 1).commit()
        val activity = AppStart.launch().get()
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)

        // Saving 0 while the app is running is what the next two screens are checked against.
        prefs.edit().putInt("setting_dark_mode", 0).commit()
        // Granting the camera permission lets the camera menu item start QrCodeActivity here.
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(activity).clickMenuItem(R.id.menu_camera)
        val scanner = shadowOf(activity).nextStartedActivity
        assertEquals(QrCodeActivity::class.java.name, scanner.component!!.className)
        // Building the scanner leaves the default night mode at YES, even though 0 is now saved.
        Robolectric.buildActivity(QrCodeActivity::class.java, scanner).setup()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        activity.pickDrawerItem(R.id.navigation_menu_reorder_tab)
        val reorder = shadowOf(activity).nextStartedActivity
        assertEquals(TabReorderActivity::class.java.name, reorder.component!!.className)
        // Building the reorder screen applies the saved 0.
        Robolectric.buildActivity(TabReorderActivity::class.java, reorder).setup()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }
}
