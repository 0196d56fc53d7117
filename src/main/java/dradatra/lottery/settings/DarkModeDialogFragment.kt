/*
 * Shows a single-choice dialog for the screen mode with the stored value pre-checked. A new choice
 * closes the activity's drawer, then stores and applies the mode; choosing the current mode or
 * pressing Cancel changes nothing.
 */
package dradatra.lottery.settings

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import dradatra.library.tools.Log
import dradatra.library.tools.close
import dradatra.library.tools.setDarkMode
import dradatra.lottery.R
import dradatra.lottery.util.SettingUtils

class DarkModeDialogFragment : DialogFragment() {

    companion object {
        val TAG: String = DarkModeDialogFragment::class.java.simpleName
    }

    private val log = Log(TAG)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Light, dark, follow the device setting
        val modes = listOf(0, 1, 2)
        // Label i describes modes[i], so this array and modes must keep the same order.
        val displays = arrayOf(
            getString(R.string.light_mode),
            getString(R.string.dark_mode),
            getString(R.string.depending_on_device_setting)
        )
        val context = requireActivity()
        val darkMode = SettingUtils.darkMode(context)
        // A stored value missing from modes gives -1, which leaves no item checked.
        val checkedIndex = modes.indexOf(darkMode)
        return with(AlertDialog.Builder(context)) {
            setTitle(R.string.select_screen_mode)
            setSingleChoiceItems(displays, checkedIndex) { dialog, index ->
                log.d { "onClick() - which: $index" }
                // The dialog closes on any tap, so a choice takes effect without a confirm button.
                dialog.dismiss()
                val mode = modes[index]
                if (darkMode == mode) {
                    return@setSingleChoiceItems
                }
                // Saving and applying the mode run inside the block handed to the drawer's close
                // extension, not right away.
                context.findViewById<DrawerLayout>(R.id.drawer_layout).close {
                    SettingUtils.putDarkMode(context, mode)
                    setDarkMode(mode)
                }
            }
            setNegativeButton(R.string.cancel, null)
            create()
        }
    }
}
