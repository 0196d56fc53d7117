/*
 * Dialog fragment that shows an update prompt and opens the intent from DevInfo.playStoreAppIntent
 * for the app's own package. The title and optional message travel in the arguments bundle, so a
 * recreated dialog rebuilds with the same text.
 */
package dradatra.library.tools

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import dradatra.library.DevInfo
import dradatra.library.R

class AppUpdateDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val arguments = requireArguments()

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(arguments.getString("KEY_TITLE"))

        val message = arguments.getString("KEY_MESSAGE")
        // A null message leaves the dialog with a title and button only.
        if (message != null) builder.setMessage(message)

        builder.setPositiveButton(R.string.go_to_update) { _: DialogInterface, _: Int ->
            startActivity(DevInfo.playStoreAppIntent(activity.packageName))
        }
        return builder.create()
    }

    companion object {
        private val TAG = AppUpdateDialogFragment::class.java.simpleName

        /**
         * Reuses a fragment already registered under the class-name tag and shows it only if it is
         * not added, so repeated calls never stack dialogs. A reused fragment keeps its original
         * title and message.
         */
        fun show(fragmentManager: FragmentManager, title: String, message : String? = null) {
            val dialogFragment = fragmentManager.findFragmentByTag(TAG) as? DialogFragment
                ?: AppUpdateDialogFragment().apply {
                    val bundle = bundleOf("KEY_TITLE" to title, "KEY_MESSAGE" to message)
                    arguments = bundle
                }

            if (!dialogFragment.isAdded) dialogFragment.show(fragmentManager, TAG)
        }
    }
}
