/*
 * Tests the ticket record tab of the lotto pager: the totals and ranks after tickets are saved,
 * the winning-only filter, opening and deleting a ticket, and the hand-entry dialog. Tickets go
 * into the database through Screens.saveTicket or through the dialog, and the list is read back by
 * view type with Screens.rows. View type 0 is the row holding the add button and filter checkbox,
 * -1 the totals, 1 a ticket, and header the draw headers.
 */
package dradatra.lottery.tickets

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import dradatra.lottery.AppStart
import dradatra.lottery.R
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.pojo.LottoQrCodeNumber
import dradatra.lottery.list.fragment.LottoQrCodeFragment
import dradatra.lottery.tickets.Screens.rows
import dradatra.lottery.tickets.Screens.saveTicket
import dradatra.lottery.tickets.Screens.texts
import dradatra.lottery.tickets.Screens.ticketCount
import dradatra.lottery.tickets.Screens.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TicketRecordTest {

    /**
     * View type of the draw header rows, whose first text starts with "Draw" and the draw number.
     */
    private val header = -2147483645

    @Before
    fun fresh() = AppStart.fresh()

    @Test
    fun recordTabTotalsRanksAndWinningOnlyFilter() {
        AppStart.launch().use { controller ->
            val activity = controller.get()
            Screens.openLottoTab(activity, 3)
            val fragment = Screens.page<LottoQrCodeFragment>(activity)
            val recycler = Screens.recycler(fragment)
            // Finds the empty-list message by its text; single() fails unless exactly one view
            // shows it.
            val empty = ArrayList<View>().also { fragment.requireView().findViewsWithText(it, activity.getString(R.string.no_qr_code), View.FIND_VIEWS_WITH_TEXT) }.single()
            assertEquals(View.VISIBLE, empty.visibility)

            // Draw 1147 is 7 11 24 26 27 37 + 32, draw 1146 is 6 11 17 19 40 43 + 28; draw 2000 is not drawn.
            saveTicket("http://m.dhlottery.co.kr/?v=1147m010207112426m0102030405060000000001")
            saveTicket("http://m.dhlottery.co.kr/?v=1146m0304050611170000000002")
            saveTicket("http://m.dhlottery.co.kr/?v=2000m0102030405060000000003")
            // Polls until the adapter holds more than two items, since the saves run off the main
            // thread.
            waitUntil { recycler.adapter!!.itemCount > 2 }
            assertEquals(View.GONE, empty.visibility)

            val totals = rows(recycler, -1).single()
            // Four games cost 4,000 won and win 55,000 won; 55,000 / 4,000 = 13.75, shown as
            // 1375.00%, and 55,000 − 4,000 gives the 51,000 won amount.
            assertEquals("4 games", totals.findViewById<TextView>(R.id.lotto_qr_code_total_game_count).text)
            assertEquals("4,000 won", totals.findViewById<TextView>(R.id.lotto_qr_code_expense).text)
            assertEquals("55,000 won", totals.findViewById<TextView>(R.id.lotto_qr_code_prize_money).text)
            assertEquals("1375.00%", totals.findViewById<TextView>(R.id.lotto_qr_code_recovery_rate).text)
            assertEquals("51,000 won", totals.findViewById<TextView>(R.id.lotto_qr_code_amount).text)

            // Headers run from the highest draw number down, so the undrawn 2000 comes first.
            assertEquals(listOf("Draw 2000", "Draw 1147", "Draw 1146"),
                rows(recycler, header).map { texts(it).first().substringBefore(" (") })
            val tickets = rows(recycler, 1)
            // Each ticket shows up to two game rows, and hidden rows are skipped; the undrawn game
            // reads "?" and a losing game "(X)".
            assertEquals(listOf("?", "Rank 4", "(X)", "Rank 5"), tickets.flatMap { ticket ->
                listOf(R.id.list_item_lotto_qr_code_row_1, R.id.list_item_lotto_qr_code_row_2)
                    .map { ticket.findViewById<View>(it) }.filter { it.visibility == View.VISIBLE }
                    .map { it.findViewById<TextView>(R.id.lotto_qr_code_rank).text.toString() }
            })
            // Game 01 02 07 11 24 26 of draw 1147: 7, 11, 24 and 26 are marked.
            val game = tickets[1].findViewById<View>(R.id.list_item_lotto_qr_code_row_1)
            val marked = listOf(R.id.lotto_qr_code_number_1, R.id.lotto_qr_code_number_2, R.id.lotto_qr_code_number_3,
                R.id.lotto_qr_code_number_4, R.id.lotto_qr_code_number_5, R.id.lotto_qr_code_number_6)
                .map { game.findViewById<TextView>(it) }
                .filter { it.foreground != null && it.paintFlags and Paint.UNDERLINE_TEXT_FLAG != 0 }.map { it.text.toString() }
            assertEquals(listOf("7", "11", "24", "26"), marked)

            // With the box checked, the draw 2000 header goes away and two tickets stay, yet the
            // totals still read 4 games.
            rows(recycler, 0).single().findViewById<CheckBox>(R.id.lotto_qr_code_show_only_winning_game).performClick()
            waitUntil { rows(recycler, header).size == 2 }
            assertEquals(2, rows(recycler, 1).size)
            assertEquals("4 games", rows(recycler, -1).single().findViewById<TextView>(R.id.lotto_qr_code_total_game_count).text)
        }
    }

    @Test
    fun ticketTapOpensItsUrlAndDeleteAsksFirst() {
        val url = "http://m.dhlottery.co.kr/?v=1147m010207112426m0102030405060000000001"
        saveTicket(url)
        AppStart.launch().use { controller ->
            val activity = controller.get()
            Screens.openLottoTab(activity, 3)
            val recycler = Screens.recycler(Screens.page<LottoQrCodeFragment>(activity))
            waitUntil { rows(recycler, 1).isNotEmpty() }

            val ticket = rows(recycler, 1).single()
            // Tapping a ticket opens its saved URL with ACTION_VIEW.
            ticket.performClick()
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(url, opened.dataString)

            ticket.findViewById<View>(R.id.lotto_qr_code_delete_button).performClick()
            AppStart.idle()
            val confirm = ShadowDialog.getLatestDialog() as AlertDialog
            // Cancelling the confirmation must leave the ticket in the database.
            confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            AppStart.idle()
            assertEquals(1, ticketCount())

            ticket.findViewById<View>(R.id.lotto_qr_code_delete_button).performClick()
            AppStart.idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Polls both the database and the list, since the delete runs after the dialog closes.
            waitUntil { ticketCount() == 0 && rows(recycler, 1).isEmpty() }
        }
    }

    @Test
    fun addTicketByHandChecksItsEntriesThenSavesAndLists() {
        AppStart.launch().use { controller ->
            val activity = controller.get()
            Screens.openLottoTab(activity, 3)
            val recycler = Screens.recycler(Screens.page<LottoQrCodeFragment>(activity))
            waitUntil { rows(recycler, 0).isNotEmpty() }
            rows(recycler, 0).single().findViewById<View>(R.id.lotto_qr_code_add).performClick()
            AppStart.idle()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // Collects the EditText fields of each game container, in view order.
            val games = listOf(R.id.qr_code_add_item_1, R.id.qr_code_add_item_2)
                .map { id -> Screens.textViews(dialog.findViewById<View>(id)!!).filterIsInstance<EditText>() }
            // Clicks save and, when a message id is given, checks that it is the latest toast.
            val save = { expected: Int? ->
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                AppStart.idle()
                if (expected != null) assertEquals(activity.getString(expected), ShadowToast.getTextOfLatestToast())
            }
            // Positions beyond the given numbers are set to "", so fill also clears fields left
            // from earlier calls.
            val fill = { game: Int, numbers: List<String> -> games[game].forEachIndexed { i, field -> field.setText(numbers.getOrElse(i) { "" }) } }

            // The draw number is checked first, then the numbers, so each save with one more entry
            // filled shows the next message.
            save(R.string.enter_the_game_order)
            dialog.findViewById<EditText>(R.id.qr_code_add_game_order)!!.setText("1147")
            save(R.string.enter_the_number)
            // An entry above 45 is cleared as soon as it is typed and a toast explains the range.
            games[0][0].setText("46")
            assertEquals("", games[0][0].text.toString())
            assertEquals(activity.getString(R.string.can_only_enter_numbers_between_1_and_45), ShadowToast.getTextOfLatestToast())
            // Five numbers are rejected because a game needs all six.
            fill(0, listOf("26", "24", "11", "7", "2"))
            save(R.string.must_enter_all_six_numbers_per_game)
            fill(0, listOf("26", "24", "11", "7", "2", "24"))
            save(R.string.cannot_enter_the_duplicate_number)
            // Failed checks keep the dialog open and save nothing.
            assertTrue(dialog.isShowing)
            assertEquals(0, ticketCount())

            fill(0, listOf("26", "24", "11", "7", "2", "1"))
            // The second game is typed out of order to show that saving sorts it.
            fill(1, listOf("45", "1", "2", "3", "4", "5"))
            save(null)
            assertFalse(dialog.isShowing)
            waitUntil { rows(recycler, 1).size == 1 }
            val saved = AppStart.offMain { AppDatabase.getInstance(activity).lottoQrCodeDao().getAllNumbers() }.single()
            // Each game is stored sorted and as two-digit numbers, with games separated by a
            // space: 45 1 2 3 4 5 becomes 010203040545.
            assertEquals(LottoQrCodeNumber(1147, "010207112426 010203040545"), saved)
            // Game 1 2 7 11 24 26 matches 7, 11, 24 and 26 of draw 1147, four numbers, hence Rank
            // 4.
            assertEquals("Rank 4", rows(recycler, 1).single().findViewById<View>(R.id.list_item_lotto_qr_code_row_1)
                .findViewById<TextView>(R.id.lotto_qr_code_rank).text)
        }
    }
}
