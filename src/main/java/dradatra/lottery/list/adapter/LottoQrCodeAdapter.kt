/*
 * Drives a RecyclerView of saved lottery QR code tickets: a filter row, one card per scanned
 * ticket, and a money summary row, with game-header items used only to label the fast-scroll
 * bubble. The nested Builder supplies the view model, fragment manager and bubble format, and the
 * adapter keeps them for its whole life. Binding reads the shared _items list by position and
 * casts each entry by its view type. The filter checkbox writes to the view model, the add button
 * opens a QR-code dialog, and the delete button opens a confirm dialog that removes the row from
 * the database on a worker thread.
 */
package dradatra.lottery.list.adapter

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import kotlin.concurrent.thread
import dradatra.library.base.ItemViewable
import dradatra.lottery.R
import dradatra.lottery.constant.COMMA_FORMAT
import dradatra.lottery.list.BaseListAdapter
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.LottoWinning
import dradatra.lottery.list.database.pojo.BriefGameInfo
import dradatra.lottery.list.database.pojo.LottoQrCodeAmount
import dradatra.lottery.list.database.pojo.LottoQrCodeListItem
import dradatra.lottery.list.tools.QrCodeAddDialogFragment
import dradatra.lottery.list.view.FastScrollView
import dradatra.lottery.list.viewmodel.LottoQrCodeViewModel
import dradatra.lottery.util.getTextColorPrimary
import dradatra.lottery.util.isEmpty
import dradatra.lottery.util.setUnderline
import dradatra.lottery.util.toLottoNumberBackground

/**
 * Built only through Builder.build(), so the three required collaborators are always present. As
 * FastScrollView.BubbleViewable it also supplies the text for the fast-scroll bubble.
 */
class LottoQrCodeAdapter private constructor(builder: Builder) :
    BaseListAdapter(builder), FastScrollView.BubbleViewable {
    /**
     * Takes the three collaborators as constructor arguments, while the rest of the configuration
     * comes from the generic base builder it extends.
     */
    class Builder(
        val bubbleStringFormat: String,
        val fragmentManager: FragmentManager,
        val viewModel: LottoQrCodeViewModel
    ) : BaseListAdapter.Builder<Builder>() {
        fun build(): LottoQrCodeAdapter {
            return LottoQrCodeAdapter(this)
        }

        /**
         * Returns the concrete Builder so that chained calls inherited from the base builder keep
         * this type and build() stays reachable.
         */
        override fun self(): Builder {
            return this
        }
    }

    /**
     * Copied out of the builder once; the adapter never changes these afterwards.
     */
    private val bubbleStringFormat = builder.bubbleStringFormat
    private val fragmentManager = builder.fragmentManager
    private val viewModel = builder.viewModel

    /**
     * Handles only the filter, QR code and amount types; any other view type reaching this method
     * throws.
     */
    override fun onCreateContentViewHolder(parent: ViewGroup, inflate: (Int) -> View, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE.FILTER ->
                FilterViewHolder(inflate(R.layout.list_item_lotto_qr_code_filter), viewModel, fragmentManager)
            VIEW_TYPE.QR_CODE ->
                QrCodeViewHolder(inflate(R.layout.list_item_lotto_qr_code))
            VIEW_TYPE.AMOUNT ->
                AmountViewHolder(inflate(R.layout.list_item_lotto_qr_code_amount))
            else -> throw IllegalStateException("Wrong view type.")
        }
    }

    /**
     * Looks the item up in _items by the same position and casts it to the class its view type
     * implies, so a mismatch between type and item class fails with a ClassCastException.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        when (viewType) {
            VIEW_TYPE.FILTER -> onBindViewHolder(holder as FilterViewHolder)
            VIEW_TYPE.QR_CODE -> onBindViewHolder(holder as QrCodeViewHolder, _items[position] as LottoQrCodeListItem)
            VIEW_TYPE.AMOUNT -> onBindViewHolder(holder as AmountViewHolder, _items[position] as LottoQrCodeAmount)
        }
    }

    /**
     * Takes the type from getItemViewType(position) rather than the viewType argument. QR rows use
     * their database id, and the filter and amount rows get fixed ids 0 and -1.
     */
    override fun getItemId(position: Int, viewType: Int): Long {
        return when (getItemViewType(position)) {
            VIEW_TYPE.FILTER -> 0
            VIEW_TYPE.QR_CODE -> (_items[position] as LottoQrCodeListItem).id.toLong()
            VIEW_TYPE.AMOUNT -> -1
            else -> throw IllegalStateException("Wrong view type.")
        }
    }

    /**
     * Walks upward from the row above the position until index 0. Example: items [filter,
     * header(order 900), qr, qr] at position 3 check index 2, then index 1, find the header and
     * format its gameOrder 900. If no header is found, the result is null.
     */
    override fun getBubbleText(position: Int): String? {
        if (position < 0) return null
        // The bubble shows the game order of the nearest game header at or above the position
        val gameIndex =
                if ((_items[position] as ItemViewable).getItemViewType() == VIEW_TYPE.GAME_HEADER) {
                    position
                } else {
                    (position - 1 downTo -1).run {
                        asSequence().takeWhile {
                            it >= 0
                        }.firstOrNull {
                            ((_items[it] as ItemViewable).getItemViewType() == VIEW_TYPE.GAME_HEADER)
                        }
                    }
                }
        return gameIndex?.let {
            String.format(
                bubbleStringFormat,
                (_items[it] as BriefGameInfo).gameOrder
            )
        }
    }

    /**
     * Fills the summary row. Each money value is grouped with COMMA_FORMAT and then put into the
     * n_won string.
     */
    private fun onBindViewHolder(holder: AmountViewHolder, amount: LottoQrCodeAmount) {
        val context = holder.itemView.context
        // Prize money as a percentage of expense, with two decimals. Example: prize 5,000 and
        // expense 10,000 give 5000/10000*100 = "50.00%".
        val recoveryRate = String.format(Locale.KOREA, "%.2f%%", amount.prizeMoney.toFloat() / amount.expense.toFloat() * 100.0f)
        holder.totalGameCount.text =
                context.getString(R.string.total_n_game).format(COMMA_FORMAT.format(amount.totalGameCount))
        holder.expense.text =
                context.getString(R.string.n_won).format(COMMA_FORMAT.format(amount.expense))
        holder.prizeMoney.text =
                context.getString(R.string.n_won).format(COMMA_FORMAT.format(amount.prizeMoney))
        holder.recoveryRate.text = recoveryRate
        holder.amount.run {
            text = context.getString(R.string.n_won).format(COMMA_FORMAT.format(amount.amount))
            // A positive balance gets one colour, a negative balance another, and zero falls back
            // to the theme's primary text colour. The colour is set on every bind, so a recycled
            // view never keeps an old colour.
            setTextColor(
                    when {
                        amount.amount > 0 -> ContextCompat.getColor(context, R.color.lotto_number_21_to_30)
                        amount.amount < 0 -> ContextCompat.getColor(context, R.color.lotto_number_11_to_20)
                        else -> context.getTextColorPrimary()
                    }
            )
        }
    }

    private fun onBindViewHolder(holder: FilterViewHolder) {
        holder.showOnlyWinningGame.run {
            // The checkbox shows only when the list holds more than one item. For example, a list
            // holding nothing but the filter row hides it.
            visibility = if (items.size > 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Rebinds a recycled card completely: listeners, rank, background, number text, underline,
     * alpha and foreground are all reassigned for each visible row.
     */
    private fun onBindViewHolder(holder: QrCodeViewHolder, item: LottoQrCodeListItem) {
        // The whole card opens the ticket's url with ACTION_VIEW.
        holder.itemView.setOnClickListener {
            it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url)))
        }
        holder.timeStamp.run {
            text = item.convertedTimeStamp
        }
        holder.deleteButton.setOnClickListener {
            DeleteConfirmDialogFragment.show(fragmentManager, item.id)
        }
        val context = holder.itemView.context
        val perGameCount = item.perGames.size
        // The card has exactly five row views. A ticket with three games shows rows 0 to 2 and
        // hides rows 3 and 4.
        for (i in 0 until 5) {
            val row = holder.rows[i]
            if (i >= perGameCount) {
                row.visibility = View.GONE
            } else {
                row.visibility = View.VISIBLE
                // A ticket whose draw date is empty counts as not yet drawn. Its numbers stay at
                // full opacity and are never marked as matched.
                val isProgressing = item.drawDate.isEmpty()
                val perGame = item.perGames[i]
                val numberViews = holder.rowViews[row]
                if (numberViews == null) continue
                // A result rank of -1 means no rank. It shows a question mark before the draw and
                // an x afterwards, and the background is cleared so a recycled row loses an
                // earlier rank mark.
                if (perGame.resultRank == -1) {
                    numberViews.rank.setText(if (isProgressing) R.string.question_mark else R.string.x_bracket)
                    row.background = null
                } else {
                    numberViews.rank.text = context.getString(R.string.n_rank).format(perGame.resultRank)
                    row.setBackgroundResource(R.drawable.lotto_winning_matched_rank_mark)
                }
                // Only the first six entries of perGame.numbers are shown, so each game needs at
                // least six numbers.
                val number1 = perGame.numbers[0].toInt()
                val number2 = perGame.numbers[1].toInt()
                val number3 = perGame.numbers[2].toInt()
                val number4 = perGame.numbers[3].toInt()
                val number5 = perGame.numbers[4].toInt()
                val number6 = perGame.numbers[5].toInt()
                numberViews.number1.text = number1.toString()
                numberViews.number2.text = number2.toString()
                numberViews.number3.text = number3.toString()
                numberViews.number4.text = number4.toString()
                numberViews.number5.text = number5.toString()
                numberViews.number6.text = number6.toString()
                numberViews.number1.setBackgroundResource(number1.toLottoNumberBackground())
                numberViews.number2.setBackgroundResource(number2.toLottoNumberBackground())
                numberViews.number3.setBackgroundResource(number3.toLottoNumberBackground())
                numberViews.number4.setBackgroundResource(number4.toLottoNumberBackground())
                numberViews.number5.setBackgroundResource(number5.toLottoNumberBackground())
                numberViews.number6.setBackgroundResource(number6.toLottoNumberBackground())
                val winningNumber = item.winningNumber
                // A number is marked only after the draw and only when the winning numbers are
                // present.
                val isMatched1 = !isProgressing && winningNumber != null &&
                        winningNumber.run { contains(this, number1, perGame.resultRank) }
                val isMatched2 = !isProgressing && winningNumber != null &&
                        winningNumber.run { contains(this, number2, perGame.resultRank) }
                val isMatched3 = !isProgressing && winningNumber != null &&
                        winningNumber.run { contains(this, number3, perGame.resultRank) }
                val isMatched4 = !isProgressing && winningNumber != null &&
                        winningNumber.run { contains(this, number4, perGame.resultRank) }
                val isMatched5 = !isProgressing && winningNumber != null &&
                        winningNumber.run { contains(this, number5, perGame.resultRank) }
                val isMatched6 = !isProgressing && winningNumber != null &&
                        winningNumber.run { contains(this, number6, perGame.resultRank) }
                numberViews.number1.setUnderline(isMatched1)
                numberViews.number2.setUnderline(isMatched2)
                numberViews.number3.setUnderline(isMatched3)
                numberViews.number4.setUnderline(isMatched4)
                numberViews.number5.setUnderline(isMatched5)
                numberViews.number6.setUnderline(isMatched6)
                // After the draw, unmatched numbers are dimmed to 0.2 alpha.
                numberViews.number1.alpha = if (isProgressing || isMatched1) 1.0f else 0.2f
                numberViews.number2.alpha = if (isProgressing || isMatched2) 1.0f else 0.2f
                numberViews.number3.alpha = if (isProgressing || isMatched3) 1.0f else 0.2f
                numberViews.number4.alpha = if (isProgressing || isMatched4) 1.0f else 0.2f
                numberViews.number5.alpha = if (isProgressing || isMatched5) 1.0f else 0.2f
                numberViews.number6.alpha = if (isProgressing || isMatched6) 1.0f else 0.2f
                // A single drawable instance is fetched and set as the foreground of every matched
                // number in this row, while unmatched numbers get null.
                val foreground = ContextCompat.getDrawable(context, R.drawable.lotto_winning_matched_number_mark)
                numberViews.number1.foreground = if (isMatched1) foreground else null
                numberViews.number2.foreground = if (isMatched2) foreground else null
                numberViews.number3.foreground = if (isMatched3) foreground else null
                numberViews.number4.foreground = if (isMatched4) foreground else null
                numberViews.number5.foreground = if (isMatched5) foreground else null
                numberViews.number6.foreground = if (isMatched6) foreground else null
            }
        }
    }

    // The bonus number only counts for a 2nd rank game
    private fun contains(number: LottoWinning.WinningNumber, value: Int, rank: Int): Boolean {
        // Example: winning numbers 1 to 6 with bonus 7. A value of 7 matches at rank 2 but not at
        // rank 3, and a value of 4 matches at any rank.
        return number.number1st == value || number.number2nd == value ||
                number.number3rd == value || number.number4th == value ||
                number.number5th == value || number.number6th == value ||
                rank == 2 && number.numberBonus == value
    }

    /**
     * Everything is wired when the holder is created, so binding only has to toggle the checkbox's
     * visibility.
     */
    private class FilterViewHolder(itemView: View, viewModel: LottoQrCodeViewModel,
                                   fragmentManager: FragmentManager) : RecyclerView.ViewHolder(itemView) {
        /**
         * The listener is attached once, when the holder is created, after the box takes the view
         * model's filter. Every toggle goes straight to the view model, and binding never changes
         * the checked state.
         */
        val showOnlyWinningGame: CheckBox = itemView.findViewById<CheckBox>(R.id.lotto_qr_code_show_only_winning_game).apply {
            // The initial value is assigned before the listener is attached, so restoring it does
            // not call back into the view model.
            isChecked = viewModel.isShowOnlyWinningGame
            setOnCheckedChangeListener { _, isChecked ->
                viewModel.setShowOnlyWinningGame(isChecked)
            }
        }

        /**
         * The add button opens a QrCodeAddDialogFragment under its TAG.
         */
        init {
            itemView.findViewById<View>(R.id.lotto_qr_code_add)
                    .setOnClickListener {
                        val tag = QrCodeAddDialogFragment.TAG
                        ((fragmentManager.findFragmentByTag(tag) as? DialogFragment)
                                ?: QrCodeAddDialogFragment())
                                .run {
                                    // An instance already found under the tag is reused, and show
                                    // is skipped while it is added, so repeated taps open at most
                                    // one dialog.
                                    if (!isAdded) {
                                        show(fragmentManager, tag)
                                    }
                                }
                    }
        }
    }

    /**
     * Looks up each of the five rows and its seven child views once per holder, so binding does no
     * view lookups.
     */
    private class QrCodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeStamp: TextView = itemView.findViewById(R.id.lotto_qr_code_time_stamp)
        val deleteButton: View = itemView.findViewById(R.id.lotto_qr_code_delete_button)
        val rows: ArrayList<View> = arrayListOf()
        val rowViews = HashMap<View, NumberViews>()

        init {
            // Clips the card's content to its outline, such as rounded corners from the
            // background.
            itemView.clipToOutline = true
            // Child ids repeat in every row, so each lookup runs inside its own row view. The rows
            // list keeps ROW_IDS order, which is the order of perGames.
            ROW_IDS.forEach {
                itemView.findViewById<View>(it).run {
                    rows.add(this)
                    rowViews[this] = NumberViews(
                            findViewById(R.id.lotto_qr_code_number_1),
                            findViewById(R.id.lotto_qr_code_number_2),
                            findViewById(R.id.lotto_qr_code_number_3),
                            findViewById(R.id.lotto_qr_code_number_4),
                            findViewById(R.id.lotto_qr_code_number_5),
                            findViewById(R.id.lotto_qr_code_number_6),
                            findViewById(R.id.lotto_qr_code_rank)
                    )
                }
            }
        }

        companion object {
            /**
             * Row view ids in display order; the five entries cap a card at five games.
             */
            private val ROW_IDS = intArrayOf(
                    R.id.list_item_lotto_qr_code_row_1, R.id.list_item_lotto_qr_code_row_2,
                    R.id.list_item_lotto_qr_code_row_3, R.id.list_item_lotto_qr_code_row_4,
                    R.id.list_item_lotto_qr_code_row_5
            )
        }

        /**
         * Six number views and the rank label of a single row.
         */
        data class NumberViews(
                val number1: TextView,
                val number2: TextView,
                val number3: TextView,
                val number4: TextView,
                val number5: TextView,
                val number6: TextView,
                val rank: TextView
        )
    }

    private class AmountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val totalGameCount: TextView = itemView.findViewById(R.id.lotto_qr_code_total_game_count)
        val expense: TextView = itemView.findViewById(R.id.lotto_qr_code_expense)
        val prizeMoney: TextView = itemView.findViewById(R.id.lotto_qr_code_prize_money)
        val recoveryRate: TextView = itemView.findViewById(R.id.lotto_qr_code_recovery_rate)
        val amount: TextView = itemView.findViewById(R.id.lotto_qr_code_amount)
    }

    /**
     * Asks before deleting a ticket. The item id travels in the fragment arguments, so a recreated
     * dialog still knows which row to delete.
     */
    class DeleteConfirmDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return requireActivity().let { activity ->
                AlertDialog.Builder(activity).apply {
                    setMessage(R.string.do_you_really_want_to_delete)
                    // Confirming deletes the row by id on a new thread, so the database call stays
                    // off the main thread.
                    setPositiveButton(R.string.delete) { _, _ ->
                        thread {
                            AppDatabase.getInstance(activity)
                                    .lottoQrCodeDao()
                                    .delete(
                                            requireArguments()
                                                    .getInt(ARGUMENTS_KEY_ITEM_ID)
                                    )
                        }
                    }
                    // Cancel passes no listener and only dismisses the dialog.
                    setNegativeButton(R.string.cancel, null)
                }.create()
            }
        }

        companion object {
            private val TAG = DeleteConfirmDialogFragment::class.java.simpleName

            /**
             * Reuses a dialog already registered under TAG; an existing instance keeps the
             * arguments it was created with. A new instance is shown only when none is added,
             * which keeps repeated taps from stacking dialogs.
             */
            fun show(fm: FragmentManager, itemId: Int) {
                ((fm.findFragmentByTag(TAG) as? DialogFragment)
                        ?: DeleteConfirmDialogFragment().apply {
                            arguments = bundleOf(ARGUMENTS_KEY_ITEM_ID to itemId)
                        })
                        .run {
                            if (!isAdded) {
                                show(fm, TAG)
                            }
                        }
            }

            private const val ARGUMENTS_KEY_ITEM_ID = "KEY_ITEM_ID"
        }
    }

    companion object {
        /**
         * FILTER, QR_CODE and AMOUNT must stay distinct from each other and from GAME_HEADER,
         * because every binding and id choice branches on these values.
         */
        object VIEW_TYPE {
            const val GAME_HEADER = TYPE_BRIEF_GAME_INFO
            const val QR_CODE = 1
            const val FILTER = 0
            const val AMOUNT = -1
        }
    }
}
