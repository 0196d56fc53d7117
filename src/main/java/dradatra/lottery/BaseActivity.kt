package dradatra.lottery

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import dradatra.library.tools.Log
import dradatra.library.tools.setDarkMode
import dradatra.library.tools.setSystemBarIconColor
import dradatra.lottery.util.SettingUtils

abstract class BaseActivity(layoutRes: Int) : AppCompatActivity(layoutRes) {

    protected val log = Log(javaClass.simpleName)

    /**
     * 야간모드를 지원하는지 여부.
     */
    protected open val isSupportDarkMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate(), so a screen starts in the saved mode instead of being
        // recreated into it (which would skip the work done only on a fresh start).
        if (isSupportDarkMode) setDarkMode(SettingUtils.darkMode(this))
        super.onCreate(savedInstanceState)
        log.d { "onCreate() - savedInstanceState: $savedInstanceState" }
        // Dark mode and system bar icon colour are applied only while isSupportDarkMode is true; a
        // subclass overriding it to false keeps both untouched.
        if (isSupportDarkMode) {
            setSystemBarIconColor(this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar Up button goes through the back dispatcher, so registered back callbacks
        // handle it exactly like the system Back key.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
