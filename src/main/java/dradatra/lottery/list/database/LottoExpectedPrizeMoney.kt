/*
 * Holds one row of lotto_expected_prize_money: a reference time, the cumulative sales and the
 * expected first-prize amount. It also serves as a list item through ItemViewable, using a single
 * view type. Equality and hashing cover only the four stored columns, and toString builds the
 * three-line text shown to users.
 */
package dradatra.lottery.list.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.Calendar
import dradatra.library.base.ItemViewable
import dradatra.library.tools.toDebug
import dradatra.library.tools.emptyCalendar
import dradatra.lottery.constant.COMMA_FORMAT

@Entity(tableName = "lotto_expected_prize_money")
class LottoExpectedPrizeMoney(@PrimaryKey(autoGenerate = true) val id: Int = 0,
                              @ColumnInfo(name = "standard_time") var standardTime: Calendar = emptyCalendar,
                              @ColumnInfo(name = "cumulative_sale_money") var cumulativeSaleMoney: Long = 0L,
                              @ColumnInfo(name = "prize_money_1st") var prizeMoney1st: Long = 0L) : ItemViewable {

    /**
     * Not persisted by Room, and left out of equals and hashCode, so two items differing only here
     * compare equal.
     */
    @Ignore
    var uiDrawDate: String? = null

    /**
     * Always 0, so every item of this class uses the same view type.
     */
    override fun getItemViewType(): Int {
        return 0
    }

    /**
     * Compares all four stored columns. The standardTime comparison uses Calendar.equals, which
     * also checks calendar settings such as time zone, not only the millisecond value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LottoExpectedPrizeMoney) return false
        return id == other.id
                && standardTime == other.standardTime
                && cumulativeSaleMoney == other.cumulativeSaleMoney
                && prizeMoney1st == other.prizeMoney1st
    }

    /**
     * Uses the same fields as equals, which keeps the two consistent. These fields are mutable, so
     * leave them unchanged while the object sits in a hash-based collection.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + standardTime.hashCode()
        result = 31 * result + cumulativeSaleMoney.hashCode()
        result = 31 * result + prizeMoney1st.hashCode()
        return result
    }

    /**
     * Amounts go through COMMA_FORMAT and the time through toDebug, and the results are joined
     * into three newline-separated lines.
     */
    override fun toString(): String {
        val standardTimeS = standardTime.toDebug()
        val cumulativeSaleMoneyS = COMMA_FORMAT.format(cumulativeSaleMoney)
        val prizeMoney1stS = COMMA_FORMAT.format(prizeMoney1st)
        return "$standardTimeS 기준\n" +
                "누적 판매금 ${cumulativeSaleMoneyS}원\n" +
                "1등 예상 당첨금 ${prizeMoney1stS}원"
    }
}
