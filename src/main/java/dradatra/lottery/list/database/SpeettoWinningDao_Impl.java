/*
 * Writes and reads rows of the speetto_winning table through Room; each row holds a game type and
 * order, a rank, prize money, a pay date and store details. Inserts go through an adapter that
 * skips conflicting rows, and deletes go through a shared statement, each in a transaction.
 * replace runs the interface's default body in a single transaction. loadAll returns LiveData for
 * one game type and order that re-queries whenever the table changes. pay_date crosses to and from
 * the column as a long through the converter instance held here.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SpeettoWinningDao_Impl implements SpeettoWinningDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSpeettoWinning;

  private final CalendarConverter __calendarConverter = new CalendarConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SpeettoWinningDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpeettoWinning = new EntityInsertionAdapter<SpeettoWinning>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL through nullif, so 0 means "no id yet". A row that hits a
        // constraint is skipped.
        return "INSERT OR IGNORE INTO `speetto_winning` (`id`,`game_type`,`game_order`,`rank`,`prize_money`,`pay_date`,`store_name`,`store_address`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpeettoWinning value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getGameType());
        stmt.bindLong(3, value.getGameOrder());
        stmt.bindLong(4, value.getRank());
        stmt.bindLong(5, value.getPrizeMoney());
        final long _tmp;
        // The pay date Calendar is reduced to a long for the column; toCalendar turns it back on
        // read.
        _tmp = __calendarConverter.fromCalendar(value.getPayDate());
        stmt.bindLong(6, _tmp);
        // store_name and store_address may be null: a null is bound as NULL, and the isNull checks
        // in loadAll turn it back into null.
        if (value.getStoreName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStoreName());
        }
        if (value.getStoreAddress() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStoreAddress());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM speetto_winning";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<SpeettoWinning> winningList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list is inserted in one transaction. A row that conflicts is skipped, the rest are
      // written.
      __insertionAdapterOfSpeettoWinning.insert(winningList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replace(final List<SpeettoWinning> winningList) {
    __db.beginTransaction();
    try {
      // Every statement run by the default body shares this transaction, so a throw part way
      // through rolls back all of it.
      SpeettoWinningDao.DefaultImpls.replace(this, winningList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The pooled statement is released in the finally after endTransaction, so it goes back to the
    // pool whether or not the delete succeeds.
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
  public LiveData<List<SpeettoWinning>> loadAll(final int type, final int order) {
    // Rows are sorted by rank ascending, then by the larger stored pay_date first within a rank.
    // Two rank-1 rows stored with pay_date 10 and 20 come back as 20, then 10.
    final String _sql = "SELECT * FROM speetto_winning WHERE game_type = ? AND game_order = ? ORDER BY rank, pay_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, type);
    _statement.bindLong(2, order);
    // The type and order bound above stay fixed, and the callable re-runs with them each time the
    // tracker reports a change to speetto_winning.
    return __db.getInvalidationTracker().createLiveData(new String[]{"speetto_winning"}, false, new Callable<List<SpeettoWinning>>() {
      @Override
      public List<SpeettoWinning> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGameType = CursorUtil.getColumnIndexOrThrow(_cursor, "game_type");
          final int _cursorIndexOfGameOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "game_order");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
          final int _cursorIndexOfPrizeMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "prize_money");
          final int _cursorIndexOfPayDate = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_date");
          final int _cursorIndexOfStoreName = CursorUtil.getColumnIndexOrThrow(_cursor, "store_name");
          final int _cursorIndexOfStoreAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "store_address");
          // Sized to the row count; the list is empty, not null, when the game has no rows.
          final List<SpeettoWinning> _result = new ArrayList<SpeettoWinning>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SpeettoWinning _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpGameType;
            _tmpGameType = _cursor.getInt(_cursorIndexOfGameType);
            final int _tmpGameOrder;
            _tmpGameOrder = _cursor.getInt(_cursorIndexOfGameOrder);
            final int _tmpRank;
            _tmpRank = _cursor.getInt(_cursorIndexOfRank);
            final long _tmpPrizeMoney;
            _tmpPrizeMoney = _cursor.getLong(_cursorIndexOfPrizeMoney);
            final Calendar _tmpPayDate;
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfPayDate);
            _tmpPayDate = __calendarConverter.toCalendar(_tmp);
            final String _tmpStoreName;
            if (_cursor.isNull(_cursorIndexOfStoreName)) {
              _tmpStoreName = null;
            } else {
              _tmpStoreName = _cursor.getString(_cursorIndexOfStoreName);
            }
            final String _tmpStoreAddress;
            if (_cursor.isNull(_cursorIndexOfStoreAddress)) {
              _tmpStoreAddress = null;
            } else {
              _tmpStoreAddress = _cursor.getString(_cursorIndexOfStoreAddress);
            }
            _item = new SpeettoWinning(_tmpId,_tmpGameType,_tmpGameOrder,_tmpRank,_tmpPrizeMoney,_tmpPayDate,_tmpStoreName,_tmpStoreAddress);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is reused by every re-run, so it is released only when the callable is
        // finalized.
        _statement.release();
      }
    });
  }

  // The list is empty because the converter is created inside this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
