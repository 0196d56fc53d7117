/*
 * Dialog fragment that shows a plain message with no buttons, its text kept in the arguments
 * bundle so it survives recreation.
 */
package dradatra.library.tools

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

internal class DebugDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        // Throws when the fragment was created without arguments, which show() always sets.
        val arguments = requireArguments()

        val builder = AlertDialog.Builder(activity)
        builder.setMessage(arguments.getString("KEY_MESSAGE"))
        return builder.create()
    }

    companion object {
        private val TAG = DebugDialogFragment::class.java.simpleName

        /**
         * Reuses any fragment found under the tag, in which case the new message is ignored. It
         * shows the fragment only if it is not already added, so at most one such dialog is
         * attached.
         */
        fun show(fragmentManager: FragmentManager, message: String) {
            val dialogFragment = fragmentManager.findFragmentByTag(TAG) as? DialogFragment
                ?: DebugDialogFragment()
                    .apply {
                        val bundle = bundleOf("KEY_MESSAGE" to message)
                        arguments = bundle
                    }

            if (!dialogFragment.isAdded) {
                dialogFragment.show(fragmentManager, TAG)
            }
        }
    }
}
