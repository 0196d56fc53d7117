/*
 * Stores and reads the rows of the lotto_expected_prize_money table through Room. Writes go
 * through one insertion adapter and one shared delete statement, and each runs inside a
 * transaction on the database held in __db. replace hands its work to the interface's default body
 * inside its own transaction. Both reads pick the row with the smallest standard_time: load
 * returns LiveData that re-runs when the table changes, and getStandardTime runs once on the
 * calling thread. Calendar values cross the column boundary as longs through the converter
 * instance held here.
 */
package dradatra.lottery.list.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LottoExpectedPrizeMoneyDao_Impl implements LottoExpectedPrizeMoneyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLottoExpectedPrizeMoney;

  // Turns a Calendar into the long stored in standard_time and back again; bind and both reads use
  // this same instance, so writes and reads share one conversion.
  private final CalendarConverter __calendarConverter = new CalendarConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LottoExpectedPrizeMoneyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLottoExpectedPrizeMoney = new EntityInsertionAdapter<LottoExpectedPrizeMoney>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL through nullif, so 0 means "no id yet" and any other id is
        // written as given. A row whose id already exists is skipped.
        return "INSERT OR IGNORE INTO `lotto_expected_prize_money` (`id`,`standard_time`,`cumulative_sale_money`,`prize_money_1st`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LottoExpectedPrizeMoney value) {
        stmt.bindLong(1, value.getId());
        final long _tmp;
        // The Calendar is reduced to a long before binding, because the column is bound with
        // bindLong.
        _tmp = __calendarConverter.fromCalendar(value.getStandardTime());
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getCumulativeSaleMoney());
        stmt.bindLong(4, value.getPrizeMoney1st());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lotto_expected_prize_money";
        return _query;
      }
    };
  }

  @Override
  public void insert(final LottoExpectedPrizeMoney expectedPrizeMoney) {
    // Throws if the caller is inside a suspending transaction, before the transaction below is
    // opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLottoExpectedPrizeMoney.insert(expectedPrizeMoney);
      // Reached only when the insert returns normally; if it throws, endTransaction rolls the
      // insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replace(final LottoExpectedPrizeMoney expectedPrizeMoney) {
    __db.beginTransaction();
    try {
      // Every statement the default body runs shares this transaction, so they commit together or
      // not at all.
      LottoExpectedPrizeMoneyDao.DefaultImpls.replace(this, expectedPrizeMoney);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The pooled statement is taken before the transaction and given back in the finally after
    // endTransaction, so it returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<LottoExpectedPrizeMoney> load() {
    // Ascending order with LIMIT 1 picks the earliest standard_time; with rows stored at 100 and
    // 50, the row at 50 is returned.
    final String _sql = "SELECT * FROM lotto_expected_prize_money ORDER BY standard_time ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs again each time the invalidation tracker reports a change to this table,
    // so observers get a fresh row after insert, replace or deleteAll.
    return __db.getInvalidationTracker().createLiveData(new String[]{"lotto_expected_prize_money"}, false, new Callable<LottoExpectedPrizeMoney>() {
      @Override
      public LottoExpectedPrizeMoney call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStandardTime = CursorUtil.getColumnIndexOrThrow(_cursor, "standard_time");
          final int _cursorIndexOfCumulativeSaleMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "cumulative_sale_money");
          final int _cursorIndexOfPrizeMoney1st = CursorUtil.getColumnIndexOrThrow(_cursor, "prize_money_1st");
          final LottoExpectedPrizeMoney _result;
          // An empty table yields no row, and the LiveData then holds null.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Calendar _tmpStandardTime;
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfStandardTime);
            _tmpStandardTime = __calendarConverter.toCalendar(_tmp);
            final long _tmpCumulativeSaleMoney;
            _tmpCumulativeSaleMoney = _cursor.getLong(_cursorIndexOfCumulativeSaleMoney);
            final long _tmpPrizeMoney1st;
            _tmpPrizeMoney1st = _cursor.getLong(_cursorIndexOfPrizeMoney1st);
            _result = new LottoExpectedPrizeMoney(_tmpId,_tmpStandardTime,_tmpCumulativeSaleMoney,_tmpPrizeMoney1st);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same query object serves every re-run of the callable, so it is released only when
        // the callable itself is finalized, not after each run.
        _statement.release();
      }
    });
  }

  @Override
  public Calendar getStandardTime() {
    final String _sql = "SELECT standard_time FROM lotto_expected_prize_money ORDER BY standard_time ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Calendar _result;
      // The earliest standard_time, or null on an empty table.
      if(_cursor.moveToFirst()) {
        final long _tmp;
        _tmp = _cursor.getLong(0);
        _result = __calendarConverter.toCalendar(_tmp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike in load, this query runs only once, so it is released together with the cursor.
      _statement.release();
    }
  }

  // The list is empty because the only converter in use is created inside this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
