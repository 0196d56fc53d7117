package dradatra.lottery.list.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _lottoExpectedPrizeMoneyDao: Lazy<LottoExpectedPrizeMoneyDao> = lazy {
    LottoExpectedPrizeMoneyDao_Impl(this)
  }

  private val _lottoQrCodeDao: Lazy<LottoQrCodeDao> = lazy {
    LottoQrCodeDao_Impl(this)
  }

  private val _lottoStoreDao: Lazy<LottoStoreDao> = lazy {
    LottoStoreDao_Impl(this)
  }

  private val _lottoWinningDao: Lazy<LottoWinningDao> = lazy {
    LottoWinningDao_Impl(this)
  }

  private val _speettoGameInfoDao: Lazy<SpeettoGameInfoDao> = lazy {
    SpeettoGameInfoDao_Impl(this)
  }

  private val _speettoWinningDao: Lazy<SpeettoWinningDao> = lazy {
    SpeettoWinningDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "c0002de28fd3cb7bd8a178062729e545", "41efc319ad5867578d5c0af592d46800") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `lotto_expected_prize_money` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `standard_time` INTEGER NOT NULL, `cumulative_sale_money` INTEGER NOT NULL, `prize_money_1st` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `lotto_qr_code` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time_stamp` INTEGER NOT NULL, `game_order` INTEGER NOT NULL, `numbers` TEXT NOT NULL, `url` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `lotto_store` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `game_order` INTEGER NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `lotto_winning` (`game_order` INTEGER NOT NULL, `draw_date` INTEGER NOT NULL, `winning_number_1st` INTEGER NOT NULL, `winning_number_2nd` INTEGER NOT NULL, `winning_number_3rd` INTEGER NOT NULL, `winning_number_4th` INTEGER NOT NULL, `winning_number_5th` INTEGER NOT NULL, `winning_number_6th` INTEGER NOT NULL, `winning_number_bonus` INTEGER NOT NULL, `rank_1st_automatic_winner_number` INTEGER NOT NULL, `rank_1st_manual_winner_number` INTEGER NOT NULL, `rank_1st_semiautomatic_winner_number` INTEGER NOT NULL, `rank_1st_prize_money` INTEGER NOT NULL, `rank_2nd_prize_money` INTEGER NOT NULL, `rank_3rd_prize_money` INTEGER NOT NULL, `rank_4th_prize_money` INTEGER NOT NULL, `rank_5th_prize_money` INTEGER NOT NULL, `rank_1st_winner_number` INTEGER NOT NULL, `rank_2nd_winner_number` INTEGER NOT NULL, `rank_3rd_winner_number` INTEGER NOT NULL, `rank_4th_winner_number` INTEGER NOT NULL, `rank_5th_winner_number` INTEGER NOT NULL, PRIMARY KEY(`game_order`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `speetto_game_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `game_type` INTEGER NOT NULL, `game_order` INTEGER NOT NULL, `standard_time` INTEGER NOT NULL, `release_rate` REAL NOT NULL, `rank` INTEGER NOT NULL, `prize_money` INTEGER NOT NULL, `in_kind_prize` TEXT, `remain_count` INTEGER NOT NULL, `winning_count` INTEGER NOT NULL, `winning_probability` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `speetto_winning` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `game_type` INTEGER NOT NULL, `game_order` INTEGER NOT NULL, `rank` INTEGER NOT NULL, `prize_money` INTEGER NOT NULL, `pay_date` INTEGER NOT NULL, `store_name` TEXT NOT NULL, `store_address` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c0002de28fd3cb7bd8a178062729e545')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `lotto_expected_prize_money`")
        connection.execSQL("DROP TABLE IF EXISTS `lotto_qr_code`")
        connection.execSQL("DROP TABLE IF EXISTS `lotto_store`")
        connection.execSQL("DROP TABLE IF EXISTS `lotto_winning`")
        connection.execSQL("DROP TABLE IF EXISTS `speetto_game_info`")
        connection.execSQL("DROP TABLE IF EXISTS `speetto_winning`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsLottoExpectedPrizeMoney: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLottoExpectedPrizeMoney.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoExpectedPrizeMoney.put("standard_time", TableInfo.Column("standard_time",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoExpectedPrizeMoney.put("cumulative_sale_money",
            TableInfo.Column("cumulative_sale_money", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoExpectedPrizeMoney.put("prize_money_1st", TableInfo.Column("prize_money_1st",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLottoExpectedPrizeMoney: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLottoExpectedPrizeMoney: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLottoExpectedPrizeMoney: TableInfo = TableInfo("lotto_expected_prize_money",
            _columnsLottoExpectedPrizeMoney, _foreignKeysLottoExpectedPrizeMoney,
            _indicesLottoExpectedPrizeMoney)
        val _existingLottoExpectedPrizeMoney: TableInfo =
            read(connection, "lotto_expected_prize_money")
        if (!_infoLottoExpectedPrizeMoney.equals(_existingLottoExpectedPrizeMoney)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |lotto_expected_prize_money(dradatra.lottery.list.database.LottoExpectedPrizeMoney).
              | Expected:
              |$_infoLottoExpectedPrizeMoney
              | Found:
              |$_existingLottoExpectedPrizeMoney
              """.trimMargin())
        }
        val _columnsLottoQrCode: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLottoQrCode.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoQrCode.put("time_stamp", TableInfo.Column("time_stamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoQrCode.put("game_order", TableInfo.Column("game_order", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoQrCode.put("numbers", TableInfo.Column("numbers", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoQrCode.put("url", TableInfo.Column("url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLottoQrCode: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLottoQrCode: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLottoQrCode: TableInfo = TableInfo("lotto_qr_code", _columnsLottoQrCode,
            _foreignKeysLottoQrCode, _indicesLottoQrCode)
        val _existingLottoQrCode: TableInfo = read(connection, "lotto_qr_code")
        if (!_infoLottoQrCode.equals(_existingLottoQrCode)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |lotto_qr_code(dradatra.lottery.list.database.LottoQrCode).
              | Expected:
              |$_infoLottoQrCode
              | Found:
              |$_existingLottoQrCode
              """.trimMargin())
        }
        val _columnsLottoStore: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLottoStore.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoStore.put("game_order", TableInfo.Column("game_order", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoStore.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoStore.put("address", TableInfo.Column("address", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLottoStore: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLottoStore: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLottoStore: TableInfo = TableInfo("lotto_store", _columnsLottoStore,
            _foreignKeysLottoStore, _indicesLottoStore)
        val _existingLottoStore: TableInfo = read(connection, "lotto_store")
        if (!_infoLottoStore.equals(_existingLottoStore)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |lotto_store(dradatra.lottery.list.database.LottoStore).
              | Expected:
              |$_infoLottoStore
              | Found:
              |$_existingLottoStore
              """.trimMargin())
        }
        val _columnsLottoWinning: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLottoWinning.put("game_order", TableInfo.Column("game_order", "INTEGER", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("draw_date", TableInfo.Column("draw_date", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("winning_number_1st", TableInfo.Column("winning_number_1st",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("winning_number_2nd", TableInfo.Column("winning_number_2nd",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("winning_number_3rd", TableInfo.Column("winning_number_3rd",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("winning_number_4th", TableInfo.Column("winning_number_4th",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("winning_number_5th", TableInfo.Column("winning_number_5th",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("winning_number_6th", TableInfo.Column("winning_number_6th",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("winning_number_bonus", TableInfo.Column("winning_number_bonus",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("rank_1st_automatic_winner_number",
            TableInfo.Column("rank_1st_automatic_winner_number", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("rank_1st_manual_winner_number",
            TableInfo.Column("rank_1st_manual_winner_number", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("rank_1st_semiautomatic_winner_number",
            TableInfo.Column("rank_1st_semiautomatic_winner_number", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("rank_1st_prize_money",
            TableInfo.Column("rank_1st_prize_money", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("rank_2nd_prize_money",
            TableInfo.Column("rank_2nd_prize_money", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("rank_3rd_prize_money",
            TableInfo.Column("rank_3rd_prize_money", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("rank_4th_prize_money",
            TableInfo.Column("rank_4th_prize_money", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("rank_5th_prize_money",
            TableInfo.Column("rank_5th_prize_money", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("rank_1st_winner_number",
            TableInfo.Column("rank_1st_winner_number", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("rank_2nd_winner_number",
            TableInfo.Column("rank_2nd_winner_number", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("rank_3rd_winner_number",
            TableInfo.Column("rank_3rd_winner_number", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("rank_4th_winner_number",
            TableInfo.Column("rank_4th_winner_number", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLottoWinning.put("rank_5th_winner_number",
            TableInfo.Column("rank_5th_winner_number", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLottoWinning: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLottoWinning: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLottoWinning: TableInfo = TableInfo("lotto_winning", _columnsLottoWinning,
            _foreignKeysLottoWinning, _indicesLottoWinning)
        val _existingLottoWinning: TableInfo = read(connection, "lotto_winning")
        if (!_infoLottoWinning.equals(_existingLottoWinning)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |lotto_winning(dradatra.lottery.list.database.LottoWinning).
              | Expected:
              |$_infoLottoWinning
              | Found:
              |$_existingLottoWinning
              """.trimMargin())
        }
        val _columnsSpeettoGameInfo: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSpeettoGameInfo.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoGameInfo.put("game_type", TableInfo.Column("game_type", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoGameInfo.put("game_order", TableInfo.Column("game_order", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoGameInfo.put("standard_time", TableInfo.Column("standard_time", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoGameInfo.put("release_rate", TableInfo.Column("release_rate", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoGameInfo.put("rank", TableInfo.Column("rank", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoGameInfo.put("prize_money", TableInfo.Column("prize_money", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoGameInfo.put("in_kind_prize", TableInfo.Column("in_kind_prize", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoGameInfo.put("remain_count", TableInfo.Column("remain_count", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoGameInfo.put("winning_count", TableInfo.Column("winning_count", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoGameInfo.put("winning_probability",
            TableInfo.Column("winning_probability", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSpeettoGameInfo: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSpeettoGameInfo: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSpeettoGameInfo: TableInfo = TableInfo("speetto_game_info",
            _columnsSpeettoGameInfo, _foreignKeysSpeettoGameInfo, _indicesSpeettoGameInfo)
        val _existingSpeettoGameInfo: TableInfo = read(connection, "speetto_game_info")
        if (!_infoSpeettoGameInfo.equals(_existingSpeettoGameInfo)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |speetto_game_info(dradatra.lottery.list.database.SpeettoGameInfo).
              | Expected:
              |$_infoSpeettoGameInfo
              | Found:
              |$_existingSpeettoGameInfo
              """.trimMargin())
        }
        val _columnsSpeettoWinning: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSpeettoWinning.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoWinning.put("game_type", TableInfo.Column("game_type", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoWinning.put("game_order", TableInfo.Column("game_order", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoWinning.put("rank", TableInfo.Column("rank", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoWinning.put("prize_money", TableInfo.Column("prize_money", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoWinning.put("pay_date", TableInfo.Column("pay_date", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoWinning.put("store_name", TableInfo.Column("store_name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeettoWinning.put("store_address", TableInfo.Column("store_address", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSpeettoWinning: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSpeettoWinning: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSpeettoWinning: TableInfo = TableInfo("speetto_winning", _columnsSpeettoWinning,
            _foreignKeysSpeettoWinning, _indicesSpeettoWinning)
        val _existingSpeettoWinning: TableInfo = read(connection, "speetto_winning")
        if (!_infoSpeettoWinning.equals(_existingSpeettoWinning)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |speetto_winning(dradatra.lottery.list.database.SpeettoWinning).
              | Expected:
              |$_infoSpeettoWinning
              | Found:
              |$_existingSpeettoWinning
              """.trimMargin())
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "lotto_expected_prize_money",
        "lotto_qr_code", "lotto_store", "lotto_winning", "speetto_game_info", "speetto_winning")
  }

  public override fun clearAllTables() {
    super.performClear(false, "lotto_expected_prize_money", "lotto_qr_code", "lotto_store",
        "lotto_winning", "speetto_game_info", "speetto_winning")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(LottoExpectedPrizeMoneyDao::class, LottoExpectedPrizeMoneyDao_Impl.getRequiredConverters().map { it.kotlin })
    _typeConvertersMap.put(LottoQrCodeDao::class, LottoQrCodeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LottoStoreDao::class, LottoStoreDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LottoWinningDao::class, LottoWinningDao_Impl.getRequiredConverters().map { it.kotlin })
    _typeConvertersMap.put(SpeettoGameInfoDao::class, SpeettoGameInfoDao_Impl.getRequiredConverters().map { it.kotlin })
    _typeConvertersMap.put(SpeettoWinningDao::class, SpeettoWinningDao_Impl.getRequiredConverters().map { it.kotlin })
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun lottoExpectedPrizeMoneyDao(): LottoExpectedPrizeMoneyDao =
      _lottoExpectedPrizeMoneyDao.value

  public override fun lottoQrCodeDao(): LottoQrCodeDao = _lottoQrCodeDao.value

  public override fun lottoStoreDao(): LottoStoreDao = _lottoStoreDao.value

  public override fun lottoWinningDao(): LottoWinningDao = _lottoWinningDao.value

  public override fun speettoGameInfoDao(): SpeettoGameInfoDao = _speettoGameInfoDao.value

  public override fun speettoWinningDao(): SpeettoWinningDao = _speettoWinningDao.value
}
