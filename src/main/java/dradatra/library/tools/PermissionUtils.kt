/*
 * Checks runtime permissions, decides whether the user can still be asked, and shows one of two
 * dialogs. checkAndRequest classifies the state as granted, askable or never ask again. In the
 * askable case it opens a guide dialog whose button launches a request through a
 * PermissionLauncher found on the parent fragment or the activity. In the never ask again case it
 * opens a dialog that sends the user to the app's settings page. isRequestGranted takes the
 * request's result map and saves a per-permission flag in the default shared preferences, and
 * isNeverAskAgain reads that flag later.
 */
package dradatra.library.tools

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import dradatra.library.R

object PermissionUtils {
    private val log = Log(PermissionUtils::class.java.simpleName)

    /**
     * Stops at the first denied permission; with no permissions passed, the result stays true.
     */
    fun isGranted(context: Context, vararg permissions: String): Boolean {
        var result = true
        for (permission in permissions) {
            val isDenied = ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
            log.d { "isGranted() - $permission, isDenied: $isDenied" }
            if (isDenied) {
                result = false
                break
            }
        }
        log.d { "isGranted() - $result" }
        return result
    }

    /**
     * The flag is stored in the default shared preferences, with the permission string as its key,
     * which is where isNeverAskAgain reads it back.
     */
    private fun setNeverAskAgain(context: Context, key: String, value: Boolean) {
        log.d { "setNeverAskAgain() - $key, neverAskAgain: $value" }
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putBoolean(key, value)
        }
    }

    /**
     * Check request permission
     *
     * @param activity FragmentActivity
     * @param permissions Array<String>
     * @param requestMessage Int
     * @param isAlert Boolean
     * @return Int 0(granted), 1(denied), 2(never ask again)
     */
    fun checkAndRequest(activity: FragmentActivity,
                        permissions: Array<String>,
                        requestMessage: Int,
                        isAlert: Boolean = true): Int {
        // Uses the activity's own fragment manager, so both dialogs attach to the activity and the
        // guide dialog has no parent fragment.
        return checkAndRequest(activity, activity.supportFragmentManager, permissions, requestMessage, isAlert)
    }
    private fun checkAndRequest(activity: Activity,
                        fm: FragmentManager,
                        permissions: Array<String>,
                        requestMessage: Int,
                        isAlert: Boolean): Int {
        // Granted is checked first because a granted permission also reports no rationale, and a
        // stale saved flag could otherwise misread it as never ask again.
        var result = run {
            if (isGranted(activity, *permissions)) {
                log.d { "checkAndRequest() - Granted permission." }
                return@run 0
            }

            if (isNeverAskAgain(activity, permissions)) {
                log.w { "checkAndRequest() - Denied with never ask again." }
                return@run 2
            }

            log.w { "checkAndRequest() - Just denied." }
            return@run 1
        }
        when (result) {
            // Askable leads to the guide dialog. Never ask again shows the settings dialog only
            // when isAlert is true, but 2 is returned either way.
            1 -> GuideDialogFragment.show(fm, permissions, requestMessage)
            2 -> if (isAlert) LaunchAppInfoDialogFragment.show(fm)
        }
        return result
    }

    /**
     * The rationale check is false both before the first request and after a permanent denial, so
     * the saved flag is what tells the two apart. A true rationale clears the flag because the
     * user can be asked again. The loop stops at the first permission whose saved flag is set.
     */
    private fun isNeverAskAgain(activity: Activity, permissions: Array<String>): Boolean {
        var neverAskAgain = false
        for (permission in permissions) {
            val shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
            log.d { "isNeverAskAgain() - $permission, shouldShowRequestPermissionRationale: $shouldShow" }
            if (shouldShow) {
                setNeverAskAgain(activity, permission, false)
            } else {
                val savedNeverAskAgain = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(permission, false)
                log.d { "isNeverAskAgain() - $permission, savedValue: $savedNeverAskAgain" }
                if (savedNeverAskAgain) {
                    neverAskAgain = true
                    break
                }
            }
        }
        log.d { "isNeverAskAgain() - neverAskAgain: $neverAskAgain" }
        return neverAskAgain
    }

    /**
     * False when the map is empty. On any denial, every denied entry in the map has its flag
     * recorded before returning false.
     */
    fun isRequestGranted(activity: Activity, grantResults: Map<String, Boolean>): Boolean {
        if (grantResults.isEmpty()) return false

        // The loop only looks for the first false value. At that point every denied entry is
        // handled in one pass and the method returns, so no entry is visited twice.
        for ((_, value) in grantResults) {
            if (value) continue
            // A rationale can't be shown once the permission is denied with never ask again
            grantResults.filterValues { !it }.forEach { (key, _) ->
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, key)) {
                    log.w { "isRequestGranted() - $key has denied with never ask again." }
                    // Example: a map with camera false and no rationale available saves camera as
                    // never ask again, so the next checkAndRequest returns 2.
                    setNeverAskAgain(activity, key, true)
                } else {
                    log.w { "isRequestGranted() - $key has just denied." }
                }
            }
            return false
        }

        log.d { "isRequestGranted() - Granted every permission." }
        return true
    }

    /**
     * GuideDialogFragment
     *
     * @constructor
     */
    class GuideDialogFragment : DialogFragment() {
        companion object {
            /**
             * The tag is used to find an already added dialog, so repeated calls don't stack
             * copies.
             */
            private val TAG = GuideDialogFragment::class.java.simpleName

            /**
             * A dialog found under the tag is reused with its earlier arguments, and it is shown
             * only if it is not already added.
             */
            fun show(fm: FragmentManager, permissions: Array<String>, requestMessage: Int) {
                (fm.findFragmentByTag(TAG) as? DialogFragment
                    ?: GuideDialogFragment().apply {
                        arguments = bundleOf("KEY_PERMISSIONS" to permissions,
                            "KEY_MESSAGE" to requestMessage, )
                    }).also {
                    if (!it.isAdded) it.show(fm, TAG)
                }
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val activity = requireActivity()
            val args = requireArguments()
            // The message resource id also serves as the request code passed to
            // getPermissionLauncher, so a PermissionLauncher has to map that id to a launcher.
            val message = args.getInt("KEY_MESSAGE")
            return AlertDialog.Builder(activity).apply {
                // Inside apply this sets the fragment's cancelable flag, so back presses and
                // outside touches don't dismiss the dialog.
                isCancelable = false
                setTitle(R.string.grant_permission)
                setMessage(message)
                // A parent fragment that implements PermissionLauncher takes precedence over the
                // activity. If neither implements it, or the permissions array is missing, nothing
                // is launched.
                setPositiveButton(R.string.next) { _, _ ->
                    args.getStringArray("KEY_PERMISSIONS")?.also { permissions ->
                        when (parentFragment) {
                            is PermissionLauncher -> (parentFragment as PermissionLauncher).getPermissionLauncher(message)
                            else -> if (activity is PermissionLauncher) activity.getPermissionLauncher(message) else null
                        }?.launch(permissions)
                    }
                }
            }.create()
        }
    }

    /**
     * LaunchAppInfoDialogFragment
     *
     * @constructor
     */
    class LaunchAppInfoDialogFragment : DialogFragment() {
        companion object {
            private val TAG = LaunchAppInfoDialogFragment::class.java.simpleName

            fun show(fm: FragmentManager) {
                (fm.findFragmentByTag(TAG) as? DialogFragment
                    ?: LaunchAppInfoDialogFragment()).also {
                    if (!it.isAdded) it.show(fm, TAG)
                }
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val activity = requireActivity()
            return AlertDialog.Builder(activity).apply {
                isCancelable = false
                setTitle(R.string.does_not_have_permission)
                setMessage(R.string.allow_app_permission_in_the_application_info)
                setPositiveButton(R.string.move) { _, _ ->
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // Opens this package's application details page in settings, as a new
                        // task.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        data = Uri.parse("package:" + activity.applicationContext.packageName)
                    }.also { intent ->
                        activity.startActivity(intent)
                    }
                }
            }.create()
        }
    }
}
