/*
 * Robolectric tests of the data set up on first start and of the renaming of preference keys.
 * launchAndWaitForFirstRun starts the app and idles until the recorded last version code reaches
 * 71, which the tests take as the sign that first-run work has finished. Database reads go through
 * off, which runs them on a separate thread and rethrows any failure on the test thread. The
 * upgrade test writes a version-1 database with raw SQLite before launch, so the app finds the old
 * tables to convert.
 */
package dradatra.lottery.migrate

import android.database.sqlite.SQLiteDatabase
import androidx.preference.PreferenceManager
import dradatra.lottery.AppStart
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.tools.migrate.PreferenceMigrate
import dradatra.lottery.util.RecordUtils
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirstRunTest {

    private val app get() = AppStart.app
    private val db get() = AppDatabase.getInstance(app)

    @Before
    fun fresh() = AppStart.fresh()

    private fun launchAndWaitForFirstRun() {
        AppStart.launch()
        // Idles at most 40 times; once the code reads 71, the remaining passes skip idling, and
        // the assert fails if it never gets there.
        repeat(40) { if (RecordUtils.appLastVersionCode(app) != 71) AppStart.idle() }
        assertEquals(71, RecordUtils.appLastVersionCode(app))
    }

    /**
     * Runs block on a new thread and joins it; runCatching carries any exception back so
     * getOrThrow raises it here, and join makes the write to result visible on this thread.
     */
    private fun <T> off(block: () -> T): T {
        var result: Result<T>? = null
        thread { result = runCatching(block) }.join()
        return result!!.getOrThrow()
    }

    /** Draws ≤ 1147 (the site replacement, when up, adds later draws). */
    private fun bundledDraws() = off { db.lottoWinningDao().getAllOrders() }.filter { it <= 1147 }

    /**
     * Each row becomes its column values as strings joined with |, with SQL NULL written as null,
     * for example 1144|1,2,3,4,5,6.
     */
    private fun rows(sql: String): List<String> = off {
        db.openHelper.readableDatabase.query(sql).use { c ->
            List(c.count) { c.moveToPosition(it); (0 until c.columnCount).joinToString("|") { i -> c.getString(i) ?: "null" } }
        }
    }

    @Test
    fun firstStartTakesTheBundledDrawsAndStoresOnce() {
        launchAndWaitForFirstRun()
        // Newest first: the bundled data ends at draw 1147 and brings three draws.
        assertEquals(listOf(1147, 1146, 1145), bundledDraws())
        assertEquals(listOf("5"), rows("SELECT COUNT(*) FROM lotto_store WHERE game_order <= 1147"))
        // The bundled database file no longer exists after the first run.
        assertFalse(app.getDatabasePath("ddoddo_init.sqlite").exists())

        // The next start of the same version leaves the database alone.
        off { db.lottoWinningDao().delete(1147) }
        // Because the deleted 1147 stays gone after a relaunch, the bundled data is shown not to
        // be copied again.
        AppStart.launch()
        assertEquals(listOf(1146, 1145), bundledDraws())
    }

    @Test
    fun upgradeFromVersion1KeepsTheDataAndTakesOnlyTheLargerBundledTable() {
        // Creates a version-1 database under the app's file name with the old schema, in which
        // lotto_winning has 21 numbered integer columns and the lotto_lucky_store and
        // speetto_latest_game_info tables exist.
        val file = app.getDatabasePath("ddoddo.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE lotto_expected_prize_money (id INTEGER PRIMARY KEY AUTOINCREMENT, standard_time INTEGER, cumulative_sale_money INTEGER, prize_money_1st INTEGER)")
            old.execSQL("CREATE TABLE lotto_lucky_store (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, address TEXT, count INTEGER)")
            old.execSQL("CREATE TABLE lotto_qr_code (id INTEGER PRIMARY KEY AUTOINCREMENT, time_stamp INTEGER, game_order INTEGER, numbers TEXT, url TEXT)")
            old.execSQL("CREATE TABLE lotto_store (id INTEGER PRIMARY KEY AUTOINCREMENT, game_order INTEGER, name TEXT, address TEXT)")
            old.execSQL("CREATE TABLE lotto_winning (game_order INTEGER PRIMARY KEY" + (1..21).joinToString("") { ", c$it INTEGER" } + ")")
            old.execSQL("CREATE TABLE speetto_latest_game_info (id INTEGER PRIMARY KEY AUTOINCREMENT, game_type INTEGER, game_order INTEGER, rank INTEGER, prize_money INTEGER, in_kind_prize TEXT, winning_number INTEGER, total_prize_money INTEGER, winning_probability TEXT)")
            old.execSQL("CREATE TABLE speetto_winning (id INTEGER PRIMARY KEY AUTOINCREMENT, game_type INTEGER, game_order INTEGER, rank INTEGER, prize_money INTEGER, pay_date INTEGER, store TEXT)")
            // Inserts draws 1141 to 1144, each row holding the draw number followed by 21 values
            // of 1.
            for (order in 1141..1144) old.execSQL("INSERT INTO lotto_winning VALUES (?" + ",?".repeat(21) + ")", Array<Any>(22) { if (it == 0) order else 1L })
            old.execSQL("INSERT INTO lotto_store (game_order, name, address) VALUES (?, ?, ?), (?, ?, ?)", arrayOf(1144, "A", "Seoul", 1143, "B", "Busan"))
            old.execSQL("INSERT INTO lotto_qr_code (time_stamp, game_order, numbers, url) VALUES (?, ?, ?, ?)", arrayOf(1L, 1144, "1,2,3,4,5,6", "http://m.dhlottery.co.kr/?v=1144"))
            old.execSQL("INSERT INTO speetto_latest_game_info (game_type, game_order, rank, prize_money, in_kind_prize, winning_number, total_prize_money, winning_probability) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", arrayOf(2000, 60, 1, 1000000000L, null, 5, 5000000000L, "1/5000000"))
            old.execSQL("INSERT INTO speetto_winning (game_type, game_order, rank, prize_money, pay_date, store) VALUES (?, ?, ?, ?, ?, ?)", arrayOf(2000, 60, 1, 1000000000L, 1L, "Lucky Mart"))
            // Setting the version to 1 marks the file for the app's upgrade path from version 1.
            old.version = 1
        }

        launchAndWaitForFirstRun()
        // The user's draws 1141 to 1144 are kept, and none of the bundled draws are added.
        assertEquals(listOf(1144, 1143, 1142, 1141), bundledDraws())
        // The two old store rows are gone, replaced by five bundled rows for draws 1145 to 1147.
        assertEquals(listOf("1145", "1145", "1146", "1147", "1147"), rows("SELECT game_order FROM lotto_store WHERE game_order <= 1147 ORDER BY id"))
        assertEquals(listOf("1144|1,2,3,4,5,6"), rows("SELECT game_order, numbers FROM lotto_qr_code"))
        // The old latest-game row moves to speetto_game_info with remain_count -1 and its
        // winning_number stored as winning_count.
        assertEquals(listOf("60|-1|5"), rows("SELECT game_order, remain_count, winning_count FROM speetto_game_info"))
        // The old store column becomes store_name, and store_address is empty.
        assertEquals(listOf("Lucky Mart|"), rows("SELECT store_name, store_address FROM speetto_winning"))
        // The lucky store table is dropped.
        assertEquals(emptyList<String>(), rows("SELECT name FROM sqlite_master WHERE name = 'lotto_lucky_store'"))
    }

    @Test
    fun legacyPreferenceKeysAreRenamedOnce() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // An install from before the key change: old names and no migration mark.
        prefs.edit().clear().putInt("KEY_LOTTO_WINNING_FILTER", 1).putString("KEY_TAB_ORDER_0", "11,10")
            .putBoolean("KEY_LOTTERY_ALARM_1", false).putInt("KEY_LAST_VERSION_CODE", 60).putInt("KEY_DARK_MODE", 2).commit()
        // After the call, the filter, tab order and alarm 1 values carry over under setting_
        // names, alarm 2000 reads true although no old key held it, the last version code stays
        // 60, and no KEY_ name remains.
        PreferenceMigrate.legacyKey(app)
        assertEquals(1, prefs.getInt("setting_lotto_winning_filter", 0))
        assertEquals("11,10", prefs.getString("setting_tab_order_0", null))
        assertEquals(listOf(false, true), listOf(1, 2000).map { prefs.getBoolean("setting_lottery_alarm_$it", false) })
        assertEquals(60, RecordUtils.appLastVersionCode(app))
        assertFalse(prefs.all.keys.any { it.startsWith("KEY_") })

        // An old key written after the migration is not read again, so the filter stays 1.
        prefs.edit().putInt("KEY_LOTTO_WINNING_FILTER", 2).commit()
        PreferenceMigrate.legacyKey(app)
        assertEquals(1, prefs.getInt("setting_lotto_winning_filter", 0))
    }
}
