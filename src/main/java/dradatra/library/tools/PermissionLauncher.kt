/*
 * Supplies the launcher that the guide dialog uses to request permissions, keyed by request code.
 */
package dradatra.library.tools

import androidx.activity.result.ActivityResultLauncher

/**
 * PermissionLauncher
 */
interface PermissionLauncher {
    fun getPermissionLauncher(requestCode: Int): ActivityResultLauncher<Array<String>>
}
