/*
 * Scrapes lottery web pages and turns their HTML into draw-number lists, per-draw winning records,
 * first-prize store lists and the upcoming prize estimate. Each public function fetches one page
 * through HtmlParser with the euc-kr charset and walks its lines once. Small counters or flags
 * track which part of the page the loop has reached, so the recognised markers must appear in the
 * expected order. The two order functions return draw numbers read from a select box, and the
 * per-draw functions put a drwNo into their page URL. The object keeps no state between calls
 * besides its logger.
 */
package dradatra.lottery.update.parser

import android.text.TextUtils

import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.containsAll
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.toCalendar
import dradatra.lottery.list.database.LottoExpectedPrizeMoney
import dradatra.lottery.list.database.LottoStore
import dradatra.lottery.list.database.LottoWinning

object LottoParser {

    /**
     * Shared by every function for debug output, tagged with the object's simple class name.
     */
    private val log = Log(LottoParser::class.java.simpleName)

    /**
     * Collects draw numbers, in page order, from the option lines of the dwrNo select box.
     * selectCount becomes 1 at the select's opening tag, so options before it are ignored. The
     * loop stops at the first line that is exactly a closing select tag, wherever that line
     * appears.
     */
    fun parseAllWinningOrders(): List<Int> {
        val startTime = System.currentTimeMillis()
        val url = "https://m.dhlottery.co.kr/gameResult.do?method=byWin"
        log.d { "parseAllWinningOrders() - url: $url" }

        val orders = ArrayList<Int>()
        var selectCount = 0

        for (line in HtmlParser.parse(url, "euc-kr")) {
            when {
                line.contains("<select id=\"dwrNoList\" class=\"numberSelect\" onchange=\"search()\">") -> {
                    selectCount++
                }
                line == "</select>" -> break
                selectCount == 1 && line.contains("option value") -> {
                    orders.add(line.numberOnly().toInt())
                }
            }
        }

        log.d { "parseWinningOrder() - orders: ${orders.size}, ${consumeTime(startTime)}" }
        return orders
    }

    /**
     * Builds a LottoWinning for one draw from its results page. The nested objects are created
     * fresh, and the slot-filling branches below treat a value of -1 as an empty slot.
     */
    fun parseEachWinning(drwNo: Int): LottoWinning {
        val startTime = System.currentTimeMillis()
        val url = "https://m.dhlottery.co.kr/gameResult.do?method=byWin&drwNo=$drwNo"
        log.d { "parseEachWinning() - url: $url" }

        val winning = LottoWinning()
        winning.winningNumber = LottoWinning.WinningNumber()
        winning.winnerComposition = LottoWinning.WinnerComposition()
        winning.prizeMoney = LottoWinning.PrizeMoney()
        winning.winnerNumber = LottoWinning.WinnerNumber()
        // cellIndex only advances when a branch falls through to the increment at the end of the
        // loop body. A typical pass: the selected option sets gameOrder (0→1), the next line sets
        // drawDate (1→2), the winning-number box marker gives 3, and the bonus number gives 4.
        var cellIndex = 0

        for (line in HtmlParser.parse(url, "euc-kr")) {
            when {
                // This branch is checked first, so any line containing selected sets gameOrder and
                // advances cellIndex, whatever stage the loop is in.
                line.contains("selected") -> winning.gameOrder = line.numberOnly().toInt()
                cellIndex == 1 -> winning.drawDate = line.numberOnly().toCalendar()

                line.contains("bx_lotto_winnum") -> Unit

                // Lines containing + fall through to the later branches. Once all seven number
                // slots are set, further digit lines at this stage are dropped by else ->
                // continue.
                cellIndex == 3 && !line.contains("+") -> {
                    val number = line.numberOnly().toInt()
                    // only reading the bonus number moves on to the next cell
                    when {
                        -1 == winning.winningNumber.number1st -> {
                            winning.winningNumber.number1st = number
                            continue
                        }
                        -1 == winning.winningNumber.number2nd -> {
                            winning.winningNumber.number2nd = number
                            continue
                        }
                        -1 == winning.winningNumber.number3rd -> {
                            winning.winningNumber.number3rd = number
                            continue
                        }
                        -1 == winning.winningNumber.number4th -> {
                            winning.winningNumber.number4th = number
                            continue
                        }
                        -1 == winning.winningNumber.number5th -> {
                            winning.winningNumber.number5th = number
                            continue
                        }
                        -1 == winning.winningNumber.number6th -> {
                            winning.winningNumber.number6th = number
                            continue
                        }
                        -1 == winning.winningNumber.numberBonus -> winning.winningNumber.numberBonus = number
                        else -> continue
                    }
                }

                // Highlighted cells give the prize for each rank in page order, filling the first
                // rank still at -1. The loop ends right after the fifth one, so winner counts and
                // the composition line are only read if they appear earlier on the page.
                line.contains("<td class=\"highlight\"><strong>") -> {
                    val prize = line.numberOnly().toLong()
                    when {
                        winning.prizeMoney.rank1st == -1L -> winning.prizeMoney.rank1st = prize
                        winning.prizeMoney.rank2nd == -1L -> winning.prizeMoney.rank2nd = prize
                        winning.prizeMoney.rank3rd == -1L -> winning.prizeMoney.rank3rd = prize
                        winning.prizeMoney.rank4th == -1L -> winning.prizeMoney.rank4th = prize
                        winning.prizeMoney.rank5th == -1L -> {
                            winning.prizeMoney.rank5th = prize
                            break
                        }
                    }
                    continue
                }

                // The tag-free text is split on commas into automatic, manual and semiautomatic
                // counts. A count of zero or less leaves that field unchanged. Fewer than three
                // parts makes the index access throw IndexOutOfBoundsException.
                line.contains("ta_center") -> {
                    val compositions = line.removeHtmlTag().split(",")
                    compositions[0].numberOnly().toInt().run {
                        if (this > 0) winning.winnerComposition.automatic = this
                    }
                    compositions[1].numberOnly().toInt().run {
                        if (this > 0) winning.winnerComposition.manual = this
                    }
                    compositions[2].numberOnly().toInt().run {
                        if (this > 0) winning.winnerComposition.semiautomatic = this
                    }
                    continue
                }

                // Count cells fill winnerNumber ranks 1 to 5 in page order. Once all five are set,
                // later count cells change nothing.
                line.contains("개</td>") -> {
                    val number = line.numberOnly().toInt()
                    when {
                        -1 == winning.winnerNumber.rank1st -> winning.winnerNumber.rank1st = number
                        -1 == winning.winnerNumber.rank2nd -> winning.winnerNumber.rank2nd = number
                        -1 == winning.winnerNumber.rank3rd -> winning.winnerNumber.rank3rd = number
                        -1 == winning.winnerNumber.rank4th -> winning.winnerNumber.rank4th = number
                        -1 == winning.winnerNumber.rank5th -> winning.winnerNumber.rank5th = number
                    }
                    continue
                }

                else -> continue
            }
            cellIndex++
        }

        log.d { "parseEachWinning() - ${consumeTime(startTime)}\n$winning" }
        return winning
    }

    /**
     * Reads draw numbers from the drwNo select box on the store page. The opening line only raises
     * selectCount, and every line after it up to the closing tag is turned into a number.
     */
    fun parseAllStoreOrders(): List<Int> {
        val startTime = System.currentTimeMillis()
        val url = "https://m.dhlottery.co.kr/store.do?method=topStore&pageGubun=L645"
        log.d { "parseAllStoreOrders() - url: $url" }

        val orders = ArrayList<Int>()
        var selectCount = 0

        for (line in HtmlParser.parse(url, "euc-kr")) {
            when {
                line.contains("<select id=\"drwNo\" name=\"drwNo\">") -> selectCount++

                selectCount == 1 && line == "</select>" -> break

                selectCount == 1 -> orders.add(line.numberOnly().toInt())
            }
        }

        // rounds before 262 are left out
        orders.removeAll { it < 262 }

        log.d { "parseAllStoreOrders() - orders: ${orders.size}, ${consumeTime(startTime)}" }
        return orders
    }

    /**
     * Lists the first-prize stores for one draw. After each address an empty store is appended for
     * the next row. At the closing tbody the last entry is removed, which is that unfilled store
     * when the table ends right after an address.
     */
    fun parseEachStore(drwNo: Int): List<LottoStore> {
        val startTime = System.currentTimeMillis()
        val url = "https://www.dhlottery.co.kr/store.do?method=topStore&pageGubun=L645&drwNo=$drwNo"
        log.d { "parseEachStore() - url: $url" }

        val stores = ArrayList<LottoStore>()
        // 0 means the loop is before the first-prize heading, 1 means it is reading a row's name
        // cells, and 2 means it is waiting for that row's address cell. Each row cycles 1→2→1.
        var cellIndex = 0

        for (line in HtmlParser.parse(url, "euc-kr")) {
            when {
                // The selected option seeds the list with a store carrying the draw number. Later
                // rows copy this number from first().
                line.containsAll("option value", "selected") && !line.contains("~") -> {
                    val store = LottoStore()
                    store.gameOrder = line.numberOnly().toInt()
                    stores.add(store)
                }

                line.contains("<h4 class=\"title\">1등 배출점</h4>") -> cellIndex++

                cellIndex == 1 -> {
                    val name = line.removeHtmlTag()
                    when {
                        line.contains("</tbody>") -> {
                            stores.removeAt(stores.size - 1) // empty
                            break
                        }

                        name.isEmpty() -> continue

                        else -> with(stores) {
                            val store = last()
                            when {
                                line.contains("<td>") -> {
                                    // Every store after the seeding one takes the draw number from
                                    // it.
                                    if (size > 1) store.gameOrder = first().gameOrder
                                    // Name cells are joined with a dot after the first one. For
                                    // example, cells A and B followed by a non-cell line C give
                                    // "A. B(C)".
                                    if (store.name.isEmpty()) {
                                        store.name = "$name. "
                                    } else
                                        store.name += name
                                }

                                line.contains("<td>") -> Unit
                                // Non-empty text outside a td closes the name and switches the
                                // loop to reading the address.
                                store.name.isNotEmpty() -> {
                                    store.name += "($name)"
                                    cellIndex++
                                }
                            }
                        }
                    }
                }

                cellIndex == 2 -> {
                    if (line.contains("<td>")) {
                        // Newlines are stripped from the address. A fresh store is then appended
                        // for the next row, and the loop goes back to reading name cells.
                        stores.last().address = line.removeHtmlTag().replace("\n", "")
                        stores.add(LottoStore())
                        cellIndex = 1
                    }
                }
            }
        }

        log.d { "parseEachStore() - ${consumeTime(startTime)}\n${TextUtils.join("\n", stores)}" }
        return stores
    }

    /**
     * Reads the next draw's reference time, the estimated first prize and the cumulative sales
     * from the main page. The two label lines only raise flags, and each value comes from the next
     * line that matches no earlier branch.
     */
    fun parseExpectedPrizeMoney(): LottoExpectedPrizeMoney {
        val startTime = System.currentTimeMillis()
        val url = "https://m.dhlottery.co.kr/common.do?method=main"
        log.d { "parseExpectedPrizeMoney() - url: $url" }

        val money = LottoExpectedPrizeMoney()
        var expectFirst = 0
        var cumulativeFlag = 0

        for (line in HtmlParser.parse(url, "euc-kr")) {
            when {
                // This is assigned at every matching line, so the last such line before the loop
                // ends sets the value.
                line.contains("<span class=\"next_date\">") -> money.standardTime = line.numberOnly().toCalendar()

                line.contains("1등 예상 당첨금") -> expectFirst = 1

                line.contains("누적 판매금") -> cumulativeFlag = 1

                // expectFirst is checked before cumulativeFlag and is cleared after use, so the
                // prize is read only once. Reading the sales value ends the loop, so nothing later
                // on the page is read.
                expectFirst != 0 -> {
                    money.prizeMoney1st = line.numberOnly().toLong()
                    expectFirst = 0
                }

                cumulativeFlag != 0 -> {
                    money.cumulativeSaleMoney = line.numberOnly().toLong()
                    break
                }
            }
        }

        log.d { "parseExpectedPrizeMoney() - ${consumeTime(startTime)}\n$money" }
        return money
    }
}
