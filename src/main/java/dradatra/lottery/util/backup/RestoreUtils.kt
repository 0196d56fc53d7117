package dradatra.lottery.util.backup

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import java.io.File
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.library.tools.DatabaseUtils

object RestoreUtils {

    /**
     * Opening and copying the database are blocking calls, so the whole restore runs on the IO
     * dispatcher.
     */
    suspend fun restore(context: Context, uri: Uri?) = withContext(Dispatchers.IO) {
        DatabaseUtils.restore(context, uri, BackupUtils.backupFileName) { file ->
            // An error handler that does nothing: the default one deletes the database files when
            // ATTACH meets a file that is not a database, and a failed restore must leave them.
            val database = SQLiteDatabase.openDatabase(context.getDatabasePath("ddoddo.db").absolutePath, null, SQLiteDatabase.OPEN_READWRITE) {}
            // use closes the connection even if a statement throws; the exception then propagates
            // instead of returning true.
            database.use {
                // Replace the contents of each table with the rows from the attached backup database
                database.execSQL("ATTACH DATABASE ? AS backup", arrayOf(file.absolutePath))

                // One transaction for every table, so a copy that fails leaves all of them as they
                // were. ATTACH and DETACH stay outside it, as SQLite requires.
                database.beginTransaction()
                try {
                    database.execSQL("DELETE FROM lotto_expected_prize_money")
                    // SELECT * copies by position, so the backup table needs the same column count
                    // and order as the current schema.
                    database.execSQL("INSERT INTO lotto_expected_prize_money SELECT * FROM backup.lotto_expected_prize_money")

                    database.execSQL("DELETE FROM lotto_qr_code")
                    database.execSQL("INSERT INTO lotto_qr_code SELECT * FROM backup.lotto_qr_code")

                    database.execSQL("DELETE FROM lotto_store")
                    database.execSQL("INSERT INTO lotto_store SELECT * FROM backup.lotto_store")

                    database.execSQL("DELETE FROM lotto_winning")
                    database.execSQL("INSERT INTO lotto_winning SELECT * FROM backup.lotto_winning")

                    database.execSQL("DELETE FROM speetto_game_info")
                    database.execSQL("INSERT INTO speetto_game_info SELECT * FROM backup.speetto_game_info")

                    database.execSQL("DELETE FROM speetto_winning")
                    database.execSQL("INSERT INTO speetto_winning SELECT * FROM backup.speetto_winning")
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }

                database.execSQL("DETACH DATABASE backup")
            }
            true
        }
    }

}
