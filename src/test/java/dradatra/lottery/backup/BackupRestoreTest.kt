/*
 * Drives backup and restore through the navigation drawer of a launched MainActivity, then checks
 * the results in the Downloads file, in MediaStore and in the app database. Each action is judged
 * by the toast it shows, which toastAfter collects, and restore also answers the chooser the app
 * starts. One test makes a backup, deletes a draw, restores it and follows the app's relaunch. The
 * other feeds in a text file and an incompatible database and expects both to be refused with the
 * draws kept.
 */
package dradatra.lottery.backup

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import com.google.android.material.navigation.NavigationView
import dradatra.lottery.AppStart
import dradatra.lottery.MainActivity
import dradatra.lottery.R
import androidx.recyclerview.widget.RecyclerView
import dradatra.lottery.list.adapter.LottoWinningAdapter
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.util.RecordUtils
import dradatra.lottery.util.backup.BackupUtils
import java.io.File
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {

    private val app get() = AppStart.app
    private val draws get() = AppDatabase.getInstance(app).lottoWinningDao()
    private val downloads get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    @Before
    fun fresh() = AppStart.fresh()

    /**
     * Idles up to 40 more rounds until appLastVersionCode reads 71, so the backup and restore
     * steps run only after that value is recorded.
     */
    private fun launch(): MainActivity = AppStart.launch().get().also {
        repeat(40) { if (RecordUtils.appLastVersionCode(app) != 71) AppStart.idle() }
    }

    private fun <T> off(block: () -> T): T {
        var result: Result<T>? = null
        // runCatching keeps a failure of the block inside the thread, so join always returns and
        // getOrThrow rethrows the failure on the test thread.
        thread { result = runCatching(block) }.join()
        return result!!.getOrThrow()
    }

    private fun drawer(activity: MainActivity, item: Int) {
        // Runs the drawer item's action directly, as a tap on it would, without opening the
        // drawer.
        activity.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(item, 0)
    }

    private fun toastAfter(action: () -> Unit): String? {
        ShadowToast.reset()
        action()
        // Polls for about five seconds (100 rounds of 50 ms). The toast is checked before each
        // idle, so a toast shown by the action itself is found at once, and null comes back when
        // none appears.
        repeat(100) {
            ShadowToast.getTextOfLatestToast()?.let { return it }
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        return null
    }

    /** Restore from the drawer: the chooser is opened and answers with the file the user picked. */
    private fun restore(activity: MainActivity, picked: Uri): String? {
        assertEquals(app.getString(R.string.select_backup_file), toastAfter { drawer(activity, R.id.navigation_menu_restore) })
        // The app must have started the picker through a chooser. Its result is then delivered as
        // RESULT_OK with the picked Uri as data.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return toastAfter { shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked)) }
    }

    /** Draws ≤ 1147: the bundled ones (the site replacement, when up, adds later draws). */
    private fun bundledDraws() = off { draws.getAllOrders() }.filter { it <= 1147 }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    @Test
    fun backupToDownloadsThenRestoreFromTheChosenFile() {
        val activity = launch()
        // The first start copies draws 1145 to 1147, which come back newest first.
        assertEquals(listOf(1147, 1146, 1145), bundledDraws())

        val name = BackupUtils.backupFileName
        assertEquals("/Download/$name", toastAfter { drawer(activity, R.id.navigation_menu_backup) })
        // A second backup writes over the same Downloads entry.
        assertEquals("/Download/$name", toastAfter { drawer(activity, R.id.navigation_menu_backup) })
        val files = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
        // Reads every entry of the external files collection; after two backups there must be
        // exactly one.
        val entries = app.contentResolver.query(files, arrayOf(MediaStore.MediaColumns._ID), null, null, null)!!.use { c ->
            List(c.count) { c.moveToPosition(it); ContentUris.withAppendedId(files, c.getLong(0)) }
        }
        assertEquals(1, entries.size)
        SQLiteDatabase.openDatabase(File(downloads, name).path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            val tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c ->
                List(c.count) { c.moveToPosition(it); c.getString(0) }
            }
            assertTrue(tables.containsAll(listOf("lotto_winning", "lotto_store", "lotto_qr_code", "speetto_game_info")))
            // Room's bookkeeping table and the Android metadata table are left out of the backup
            // file.
            assertFalse("room_master_table" in tables || "android_metadata" in tables)
            assertEquals(3L, android.database.DatabaseUtils.queryNumEntries(db, "lotto_winning", "game_order <= 1147"))
        }

        // Removing draw 1147 lets the restore prove that it brings the row back.
        off { draws.delete(1147) }
        assertEquals(app.getString(R.string.have_restored), restore(activity, entries[0]))
        assertEquals(listOf(1147, 1146, 1145), bundledDraws())
        // A successful restore finishes the activity. After half a second of idling, the app has
        // started a new MainActivity, which is taken from the started intents; first throws if
        // none of them matches.
        assertTrue(activity.isFinishing)
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        val relaunch = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == MainActivity::class.java.name }

        val restarted = AppStart.launch(relaunch).get()
        // The list is found by its adapter type. An item id of 1147 among its rows marks the
        // restored draw as listed after the relaunch.
        val list = views(restarted.window.decorView).filterIsInstance<RecyclerView>().first { it.adapter is LottoWinningAdapter }
        repeat(20) { if (list.adapter!!.itemCount == 0) AppStart.idle() }
        assertTrue(1147L in (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemId(it) })
    }

    @Test
    fun aFileThatIsNotABackupIsRefused() {
        val activity = launch()
        val notes = File(downloads.apply { mkdirs() }, "notes.txt").apply { writeText("not a database") }
        // A text file is refused with the invalid-backup toast, and the activity stays open.
        assertEquals(app.getString(R.string.invalid_backup_file), restore(activity, Uri.fromFile(notes)))
        assertFalse(activity.isFinishing)
        // The records stay, in the database file itself (an open connection would still read a deleted one).
        SQLiteDatabase.openDatabase(app.getDatabasePath("ddoddo.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            assertEquals(3L, android.database.DatabaseUtils.queryNumEntries(db, "lotto_winning", "game_order <= 1147"))
        }

        // A backup whose draw table has other columns: the copy stops there and no table is left emptied.
        val older = File(downloads, "older.db")
        SQLiteDatabase.openOrCreateDatabase(older, null).use { db ->
            db.execSQL("ATTACH DATABASE ? AS app", arrayOf(app.getDatabasePath("ddoddo.db").path))
            // CREATE TABLE ... AS SELECT ... WHERE 0 copies the app's column layout with no rows,
            // so only lotto_winning differs from the app's tables, holding a single column.
            for (table in listOf("lotto_expected_prize_money", "lotto_qr_code", "lotto_store")) db.execSQL("CREATE TABLE $table AS SELECT * FROM app.$table WHERE 0")
            db.execSQL("CREATE TABLE lotto_winning (game_order INTEGER)")
        }
        assertEquals(app.getString(R.string.invalid_backup_file), restore(activity, Uri.fromFile(older)))
        // All three bundled draws are still there after the refused copy.
        assertEquals(listOf(1147, 1146, 1145), bundledDraws())
    }
}
