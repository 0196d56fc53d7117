/*
 * Holds one lottery draw in mutable fields: round, draw date, the six numbers plus bonus, winner
 * counts and prize money for ranks 1 to 5, and the first-rank split into automatic, manual and
 * semi-automatic winners. Each group lives in its own nested holder whose fields start at -1. The
 * four lateinit holders must be assigned before toString, which reads all of them and otherwise
 * throws UninitializedPropertyAccessException. As an ItemViewable it always reports view type 0.
 */
package dradatra.lottery.list.database

import java.util.Calendar
import dradatra.library.base.ItemViewable
import dradatra.library.tools.emptyCalendar
import dradatra.library.tools.toDebug
import dradatra.lottery.constant.COMMA_FORMAT

open class LottoWinning : ItemViewable {
    var gameOrder: Int = 0

    lateinit var winnerNumber: WinnerNumber

    lateinit var prizeMoney: PrizeMoney

    lateinit var winnerComposition: WinnerComposition

    lateinit var winningNumber: WinningNumber

    var drawDate: Calendar = emptyCalendar

    /**
     * Builds a multi-line debug summary: round and date, then the numbers with the bonus after a
     * plus, then the winner split, then one line per rank with amounts grouped by COMMA_FORMAT.
     * Fields that were never set print as -1.
     */
    override fun toString(): String =
        "${gameOrder}회 ${
            drawDate.toDebug()
        } [${
            winningNumber.number1st
        } ${
            winningNumber.number2nd
        } ${
            winningNumber.number3rd
        } ${
            winningNumber.number4th
        } ${
            winningNumber.number5th
        } ${
            winningNumber.number6th
        } + ${
            winningNumber.numberBonus
        }] 자동${
            winnerComposition.automatic
        }명, 수동${
            winnerComposition.manual
        }명, 반자동${
            winnerComposition.semiautomatic
        }명\n1등 ${
            COMMA_FORMAT.format(prizeMoney.rank1st)
        }원 (${
            COMMA_FORMAT.format(winnerNumber.rank1st)
        }명)\n2등 ${
            COMMA_FORMAT.format(prizeMoney.rank2nd)
        }원 (${
            COMMA_FORMAT.format(winnerNumber.rank2nd)
        }명)\n3등 ${
            COMMA_FORMAT.format(prizeMoney.rank3rd)
        }원 (${
            COMMA_FORMAT.format(winnerNumber.rank3rd)
        }명)\n4등 ${
            COMMA_FORMAT.format(prizeMoney.rank4th)
        }원 (${
            COMMA_FORMAT.format(winnerNumber.rank4th)
        }명)\n5등 ${
            COMMA_FORMAT.format(prizeMoney.rank5th)
        }원 (${
            COMMA_FORMAT.format(winnerNumber.rank5th)
        }명)"

    override fun getItemViewType(): Int = 0

    class WinnerNumber {
        /**
         * Every field starts at -1 rather than 0, so a count that was never filled in differs from
         * a real count of 0.
         */
        var rank1st = -1

        var rank2nd = -1

        var rank3rd = -1

        var rank4th = -1

        var rank5th = -1
    }

    class PrizeMoney {
        var rank1st: Long = -1L

        var rank2nd: Long = -1L

        var rank3rd: Long = -1L

        var rank4th: Long = -1L

        var rank5th: Long = -1L
    }

    class WinnerComposition {
        var automatic: Int = -1

        var manual: Int = -1

        var semiautomatic: Int = -1
    }

    class WinningNumber {
        var number1st: Int = -1

        var number2nd: Int = -1

        var number3rd: Int = -1

        var number4th: Int = -1

        var number5th: Int = -1

        var number6th: Int = -1

        var numberBonus: Int = -1
    }
}
