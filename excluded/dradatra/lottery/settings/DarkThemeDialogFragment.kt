/*
 * Offers a single-choice dialog for how dark theme is activated, with the currently stored value
 * preselected. Labels and stored values are matched by index, so picking the second label stores
 * 1. Picking a different value closes the navigation drawer first; only in the close callback is
 * the value saved and the theme applied. Picking the current value only dismisses the dialog.
 */
package dradatra.lottery.settings

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment

import dradatra.library.tools.Log
import dradatra.library.tools.close
import dradatra.library.tools.setTheme
import dradatra.lottery.R
import dradatra.lottery.util.SettingUtils

class DarkThemeDialogFragment : DialogFragment() {
    private val log = Log(TAG)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Stored theme values, in the same order as the labels below
        val themes = listOf(0, 1, 2, 3)
        arrayOf(getString(R.string.always), 
                getString(R.string.follow_battery_saver), 
                getString(R.string.follow_system), 
                getString(R.string.never))
                .run {
                    val activity = requireActivity()
                    val currentItem = SettingUtils.darkTheme(activity)
                    return AlertDialog.Builder(activity)
                            .setTitle(R.string.select_dark_theme_activation_method)
                            .setSingleChoiceItems(this, themes.indexOf(currentItem)) { dialog, which ->
                                log.d { "onClick() - which: $which" }
                                dialog.dismiss()
                                themes[which].apply {
                                    if (currentItem != this) {
                                        // Inside apply, this is the chosen theme value, not the
                                        // fragment.
                                        activity.findViewById<DrawerLayout>(R.id.drawer_layout).close {
                                            SettingUtils.putDarkTheme(activity, this)
                                            setTheme(this)
                                        }
                                    }
                                }
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                }
    }

    companion object {
        val TAG: String = DarkThemeDialogFragment::class.java.simpleName
    }
}
