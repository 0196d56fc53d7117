/*
 * Backs up the app database under a file name that the restore code also uses to find the backup.
 */
package dradatra.lottery.util.backup

import android.content.Context
import android.os.Build
import dradatra.library.tools.DatabaseUtils

object BackupUtils {

    /**
     * The extension is "sqlite" from VANILLA_ICE_CREAM onward and "db" on earlier SDK levels.
     */
    val backupFileName: String = "또또_백업." + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) "sqlite" else "db"

    suspend fun backup(context: Context) = DatabaseUtils.backup(context, "ddoddo.db", backupFileName)

}
