/*
 * Refreshes the lotto_winning and lotto_store tables from a database file bundled in the app's
 * assets. It has the bundled file copied under its name and reads the current game order counts
 * through the Room DAOs. It then opens the app database directly with SQLite, attaches the bundled
 * file and, table by table, replaces the contents where the bundled copy counts more game orders.
 * Afterwards the attachment is dropped, and every file in that directory whose name contains the
 * bundled file name is deleted.
 */
package dradatra.lottery.tools.migrate

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.library.tools.DatabaseUtils
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.lottery.list.database.AppDatabase

/**
 * 번들되어 있는 DB 파일을 최신으로 업데이트
 */
object InitDatabaseUpdater {

    private val log = Log(InitDatabaseUpdater::class.java.simpleName)

    suspend fun update(context: Context) {
        withContext(Dispatchers.IO) {
            val millis = System.currentTimeMillis()
            val initFileName = "ddoddo_init.sqlite"
            DatabaseUtils.copyFromAssets(context, initFileName)

            // 번들된 번호와 기존 번호 개수 차이 확인
            val database = AppDatabase.getInstance(context)
            // The counts are read before the raw connection opens, so they are the baseline that
            // each bundled count must exceed.
            val originalWinningGameOrderCount = database.lottoWinningDao().getGameOrderCount()
            val originalStoreGameOrderCount = database.lottoStoreDao().getGameOrderCount()

            // init DB 복사
            val databaseFile = context.getDatabasePath("ddoddo.db")
            val initFile = context.getDatabasePath(initFileName)
            val db = SQLiteDatabase.openDatabase(databaseFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
            db.use {
                // The file path is bound as a parameter, and the attached schema is then addressed
                // with the init prefix.
                db.execSQL("ATTACH DATABASE ? AS init", arrayOf(initFile.absolutePath))

                db.rawQuery("SELECT COUNT(game_order) FROM init.lotto_winning", null)
                    .use { cursor ->
                        if (cursor.moveToFirst()) {
                            val initWinningGameOrderCount = cursor.getInt(0)
                            // Only a strictly larger count triggers replacement. With 1000
                            // existing against 1005 bundled, the table is wiped and all bundled
                            // rows are copied, while 1005 against 1005 leaves it untouched. SELECT
                            // * needs both tables to share column order.
                            if (initWinningGameOrderCount > originalWinningGameOrderCount) {
                                db.execSQL("DELETE FROM lotto_winning")
                                db.execSQL("INSERT INTO lotto_winning SELECT * FROM init.lotto_winning")
                                log.d { "update() - lotto_winning: $originalWinningGameOrderCount -> $initWinningGameOrderCount" }
                            }
                        }
                    }

                db.rawQuery("SELECT COUNT(game_order) FROM init.lotto_store", null)
                    .use { cursor ->
                        if (cursor.moveToFirst()) {
                            val initStoreGameOrderCount = cursor.getInt(0)
                            // Same rule as for lotto_winning, checked separately, so one table can
                            // be replaced while the other stays.
                            if (initStoreGameOrderCount > originalStoreGameOrderCount) {
                                db.execSQL("DELETE FROM lotto_store")
                                db.execSQL("INSERT INTO lotto_store SELECT * FROM init.lotto_store")
                                log.d { "update() - lotto_store: $originalStoreGameOrderCount -> $initStoreGameOrderCount" }
                            }
                        }
                    }

                // Detaches while the connection is still open. The use block closes it afterwards,
                // even if a statement throws.
                db.execSQL("DETACH DATABASE init")
            }

            // init file 제거
            val initDir = initFile.parentFile
            if (initDir != null) {
                // Matching by contains also removes companion files whose names extend the bundled
                // name, such as a journal file. listFiles may return null, hence the safe call.
                val initFiles = initDir.listFiles { _, name ->
                    name.contains("ddoddo_init.sqlite")
                }
                initFiles?.forEach { it.delete() }
            }

            log.d { "update() - ${consumeTime(millis)}" }
        }
    }

}
