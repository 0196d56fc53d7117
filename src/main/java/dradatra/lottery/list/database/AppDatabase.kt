/*
 * Defines the Room database at schema version 4 over six entity tables, storing Calendar fields
 * through CalendarConverter. Callers obtain it only through getInstance, which builds one shared
 * instance on first use and returns it from then on. The builder registers one migration per
 * version step, so Room upgrades an older file by running them in sequence: a version-1 file goes
 * through 1→2, 2→3 and 3→4. Each migration rewrites tables with raw SQL and logs how long it took.
 */
package dradatra.lottery.list.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime

/**
 * The version here must equal the end of the last registered migration. Raising it needs a new
 * Migration added in buildDatabase, because no destructive fallback is configured and Room refuses
 * to open an older file it has no path for.
 */
@Database(entities = [LottoQrCode::class, LottoStore::class, LottoWinning::class, LottoExpectedPrizeMoney::class, SpeettoGameInfo::class, SpeettoWinning::class], version = 4, exportSchema = false)
@TypeConverters(CalendarConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun lottoQrCodeDao(): LottoQrCodeDao
    abstract fun lottoStoreDao(): LottoStoreDao
    abstract fun lottoWinningDao(): LottoWinningDao
    abstract fun lottoExpectedPrizeMoneyDao(): LottoExpectedPrizeMoneyDao
    abstract fun speettoGameInfoDao(): SpeettoGameInfoDao
    abstract fun speettoWinningDao(): SpeettoWinningDao

    companion object {
        /**
         * Created lazily on first use, which only happens inside a migration.
         */
        private val log by lazy { Log(AppDatabase::class.java.simpleName) }

        /**
         * Volatile so that a thread reading INSTANCE outside the lock sees an instance fully
         * assigned by another thread.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Double-checked locking: the unlocked read serves every call after the first. The second
         * read inside synchronized stops two threads that race on the first call from each
         * building a database.
         */
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE
                    ?: buildDatabase(
                        context
                    ).also { INSTANCE = it }
            }

        private fun buildDatabase(context: Context): AppDatabase {
            // The application context is used so the long-lived singleton does not keep an
            // Activity or other short-lived context alive.
            return Room.databaseBuilder(
                context.applicationContext, AppDatabase::class.java, "ddoddo.db"
            ).addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_3_4).build()
        }

        /**
         * Rebuilds six tables with the same steps each time: create a new_ copy with the target
         * schema, copy the rows, drop the old table, then rename the copy. The new_ prefix keeps
         * both tables from clashing while they coexist.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val startTime = System.currentTimeMillis()
                db.execSQL("CREATE TABLE IF NOT EXISTS new_lotto_expected_prize_money (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, standard_time INTEGER NOT NULL, cumulative_sale_money INTEGER NOT NULL, prize_money_1st INTEGER NOT NULL)")
                // SELECT * copies by column position, not by name, so each CREATE statement must
                // list its columns in the same order as the old table.
                db.execSQL("INSERT INTO new_lotto_expected_prize_money SELECT * FROM lotto_expected_prize_money")
                db.execSQL("DROP TABLE lotto_expected_prize_money")
                db.execSQL("ALTER TABLE new_lotto_expected_prize_money RENAME TO lotto_expected_prize_money")
                db.execSQL("CREATE TABLE IF NOT EXISTS new_lotto_lucky_store (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, address TEXT NOT NULL, count INTEGER NOT NULL)")
                db.execSQL("INSERT INTO new_lotto_lucky_store SELECT * FROM lotto_lucky_store")
                db.execSQL("DROP TABLE lotto_lucky_store")
                db.execSQL("ALTER TABLE new_lotto_lucky_store RENAME TO lotto_lucky_store")
                db.execSQL("CREATE TABLE IF NOT EXISTS new_lotto_qr_code (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, time_stamp INTEGER NOT NULL, game_order INTEGER NOT NULL, numbers TEXT NOT NULL, url TEXT NOT NULL)")
                db.execSQL("INSERT INTO new_lotto_qr_code SELECT * FROM lotto_qr_code")
                db.execSQL("DROP TABLE lotto_qr_code")
                db.execSQL("ALTER TABLE new_lotto_qr_code RENAME TO lotto_qr_code")
                db.execSQL("CREATE TABLE IF NOT EXISTS new_lotto_store (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, game_order INTEGER NOT NULL, name TEXT NOT NULL, address TEXT NOT NULL)")
                db.execSQL("INSERT INTO new_lotto_store SELECT * FROM lotto_store")
                db.execSQL("DROP TABLE lotto_store")
                db.execSQL("ALTER TABLE new_lotto_store RENAME TO lotto_store")
                // Unlike the other tables, lotto_winning is keyed by game_order rather than by an
                // autoincrement id, so it holds at most one row per game.
                db.execSQL("CREATE TABLE IF NOT EXISTS new_lotto_winning (game_order INTEGER NOT NULL, draw_date INTEGER NOT NULL, winning_number_1st INTEGER NOT NULL, winning_number_2nd INTEGER NOT NULL, winning_number_3rd INTEGER NOT NULL, winning_number_4th INTEGER NOT NULL, winning_number_5th INTEGER NOT NULL, winning_number_6th INTEGER NOT NULL, winning_number_bonus INTEGER NOT NULL, rank_1st_automatic_winner_number INTEGER NOT NULL, rank_1st_manual_winner_number INTEGER NOT NULL, rank_1st_semiautomatic_winner_number INTEGER NOT NULL, rank_1st_prize_money INTEGER NOT NULL, rank_2nd_prize_money INTEGER NOT NULL, rank_3rd_prize_money INTEGER NOT NULL, rank_4th_prize_money INTEGER NOT NULL, rank_5th_prize_money INTEGER NOT NULL, rank_1st_winner_number INTEGER NOT NULL, rank_2nd_winner_number INTEGER NOT NULL, rank_3rd_winner_number INTEGER NOT NULL, rank_4th_winner_number INTEGER NOT NULL, rank_5th_winner_number INTEGER NOT NULL, PRIMARY KEY(game_order))")
                db.execSQL("INSERT INTO new_lotto_winning SELECT * FROM lotto_winning")
                db.execSQL("DROP TABLE lotto_winning")
                db.execSQL("ALTER TABLE new_lotto_winning RENAME TO lotto_winning")
                // in_kind_prize is the only nullable column in this table. A NOT NULL column here
                // would make the copy fail on any old row with a null value.
                db.execSQL("CREATE TABLE IF NOT EXISTS new_speetto_latest_game_info (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, game_type INTEGER NOT NULL, game_order INTEGER NOT NULL, rank INTEGER NOT NULL, prize_money INTEGER NOT NULL, in_kind_prize TEXT, winning_number INTEGER NOT NULL, total_prize_money INTEGER NOT NULL, winning_probability TEXT NOT NULL)")
                db.execSQL("INSERT INTO new_speetto_latest_game_info SELECT * FROM speetto_latest_game_info")
                db.execSQL("DROP TABLE speetto_latest_game_info")
                db.execSQL("ALTER TABLE new_speetto_latest_game_info RENAME TO speetto_latest_game_info")
                db.execSQL("CREATE TABLE IF NOT EXISTS new_speetto_winning (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, game_type INTEGER NOT NULL, game_order INTEGER NOT NULL, rank INTEGER NOT NULL, prize_money INTEGER NOT NULL, pay_date INTEGER NOT NULL, store TEXT NOT NULL)")
                db.execSQL("INSERT INTO new_speetto_winning SELECT * FROM speetto_winning")
                db.execSQL("DROP TABLE speetto_winning")
                db.execSQL("ALTER TABLE new_speetto_winning RENAME TO speetto_winning")
                log.w { "migrate() - 1 to 2, ${consumeTime(startTime)}" }
            }
        }

        /**
         * Replaces speetto_latest_game_info with speetto_game_info and splits the store column of
         * speetto_winning into name and address. Old rows keep their ids.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val startTime = System.currentTimeMillis()
                db.execSQL("CREATE TABLE IF NOT EXISTS speetto_game_info (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, game_type INTEGER NOT NULL, game_order INTEGER NOT NULL, standard_time INTEGER NOT NULL, release_rate REAL NOT NULL, rank INTEGER NOT NULL, prize_money INTEGER NOT NULL, in_kind_prize TEXT, remain_count INTEGER NOT NULL, winning_count INTEGER NOT NULL, winning_probability TEXT NOT NULL)")
                // Columns the old table lacks are filled with constants. For example, an old row
                // with winning_number 3 becomes a row with standard_time 0, release_rate 0 and
                // winning_count 3.
                db.execSQL("INSERT INTO speetto_game_info (id, game_type, game_order, standard_time, release_rate, rank, prize_money, in_kind_prize, remain_count, winning_count, winning_probability) SELECT speetto_latest_game_info.id, speetto_latest_game_info.game_type, speetto_latest_game_info.game_order, '0', '0', speetto_latest_game_info.rank, speetto_latest_game_info.prize_money, speetto_latest_game_info.in_kind_prize, '-1.0', speetto_latest_game_info.winning_number, speetto_latest_game_info.winning_probability FROM speetto_latest_game_info")
                db.execSQL("DROP TABLE speetto_latest_game_info")

                db.execSQL("CREATE TABLE IF NOT EXISTS new_speetto_winning (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, game_type INTEGER NOT NULL, game_order INTEGER NOT NULL, rank INTEGER NOT NULL, prize_money INTEGER NOT NULL, pay_date INTEGER NOT NULL, store_name TEXT NOT NULL, store_address TEXT NOT NULL)")
                // The whole old store text moves into store_name, and every migrated row gets an
                // empty store_address.
                db.execSQL("INSERT INTO new_speetto_winning (id, game_type, game_order, rank, prize_money, pay_date, store_name, store_address) SELECT speetto_winning.id, speetto_winning.game_type, speetto_winning.game_order, speetto_winning.rank, speetto_winning.prize_money, speetto_winning.pay_date, speetto_winning.store, '' FROM speetto_winning")
                db.execSQL("DROP TABLE speetto_winning")
                db.execSQL("ALTER TABLE new_speetto_winning RENAME TO speetto_winning")
                log.w { "migrate() - 2 to 3, ${consumeTime(startTime)}" }
            }
        }

        /**
         * Drops lotto_lucky_store, which the 1→2 step still rebuilt. No entity listed for version
         * 4 maps to it.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val startTime = System.currentTimeMillis()
                db.execSQL("DROP TABLE lotto_lucky_store")
                log.w { "migrate() - 3 to 4, ${consumeTime(startTime)}" }
            }
        }
    }
}
