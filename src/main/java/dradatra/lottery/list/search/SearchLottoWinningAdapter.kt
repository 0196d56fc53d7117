/*
 * Shows lotto search results together with a grid for picking numbers, in one list. The pick row
 * (view type -1) holds 45 number cells, and tapping a cell asks the view model to add or remove
 * that number. The fragment passes the view model's list back through setSelectedNumbers, which
 * dims the chosen cells. Winning rows (view type -2) reuse the base binding, then append the
 * result's virtual rank in the highlight color, fade unmatched numbers and mark the matched rank.
 * Instances are created only through Builder, which supplies the highlight color and the view
 * model.
 */
package dradatra.lottery.list.search

import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import dradatra.library.tools.toHighlightedText
import dradatra.lottery.R
import dradatra.lottery.list.adapter.AbsLottoWinningAdapter
import dradatra.lottery.list.database.LottoWinning
import dradatra.lottery.list.database.pojo.SearchLottoWinning
import dradatra.lottery.list.viewmodel.SearchLottoWinningViewModel
import dradatra.lottery.util.setUnderline
import dradatra.lottery.util.toLottoNumberBackground

class SearchLottoWinningAdapter private constructor(builder: Builder)
    : AbsLottoWinningAdapter(builder) {

    private val matchedTextColor = builder.matchedTextColor
    private val searchLottoWinningViewModel = builder.viewModel
    /**
     * Copy of the picked numbers, written only by setSelectedNumbers and read only when the pick
     * row is bound.
     */
    private val selectedNumbers = mutableListOf<Int>()

    override fun onCreateContentViewHolder(
        parent: ViewGroup, inflate: (layoutRes: Int) -> View, viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            // The pick row gets the view model so its clicks go straight to it, not through the
            // adapter; every other view type is built by the base adapter.
            VIEW_TYPE_PICK_NUMBER ->
                PickNumberViewHolder(
                    inflate(R.layout.list_item_lotto_winning_search_pick_number), searchLottoWinningViewModel)
            else ->
                super.onCreateContentViewHolder(parent, inflate, viewType)

        }
    }

    override fun onBindContentViewHolder(
        holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        when (viewType) {
            // The cast assumes that a winning-type position holds a SearchLottoWinning in _items;
            // the pick row reads only selectedNumbers and never touches _items.
            VIEW_TYPE_WINNING ->
                onBindViewHolder(
                    holder as WinningViewHolder, _items[position] as SearchLottoWinning)
            VIEW_TYPE_PICK_NUMBER ->
                onBindViewHolder(holder as PickNumberViewHolder, selectedNumbers)
        }
    }

    override fun getItemId(position: Int, viewType: Int): Long {
        if (viewType == VIEW_TYPE_PICK_NUMBER) {
            // The pick row has no stable id of its own, so only the base adapter's rows get ids.
            return RecyclerView.NO_ID
        }
        return super.getItemId(position, viewType)
    }

    override fun getBubbleText(position: Int): String? {
        // Fast-scroll bubble for winning rows, with the game order put into bubbleStringFormat;
        // for example, game order 1000 gives the format filled with 1000.
        if (getItemViewType(position) == VIEW_TYPE_WINNING) {
            return String.format(bubbleStringFormat,
                (_items[position] as LottoWinning).gameOrder)
        }
        return super.getBubbleText(position)
    }

    /**
     * Replaces the list instead of appending, so removals in the view model show up too. Only
     * position 0 is refreshed, so the pick row must sit at the top.
     */
    fun setSelectedNumbers(numbers: List<Int>) {
        selectedNumbers.clear()
        selectedNumbers.addAll(numbers)
        notifyItemChanged(0)
    }

    /**
     * Picked cells drop to 0.2 alpha and the rest return to exactly 1. The click listener reads
     * this alpha to choose add or remove, so alpha doubles as the selection state. For example,
     * with [3, 17] the cells "3" and "17" are dimmed.
     */
    private fun onBindViewHolder(holder: PickNumberViewHolder, selectedNumbers: List<Int>) {
        holder.numberViews.forEach { view ->
            view.alpha = if (selectedNumbers.contains(view.text.toString().toInt())) 0.2f else 1f
        }
    }

    private fun onBindViewHolder(holder: WinningViewHolder, lottoWinning: SearchLottoWinning) {
        super.onBindViewHolder(holder, lottoWinning)

        holder.itemView.apply {
            isClickable = false
            isFocusable = false
        }

        val context = holder.itemView.context
        val virtualRankString = String.format(context.getString(R.string.n_rank), lottoWinning.virtualRank)
        // Reads the date text that the base binding just set, so this must run after
        // super.onBindViewHolder; toHighlightedText colors only the bracketed rank label with
        // matchedTextColor.
        val textContent = "${holder.gameOrderDate.text}  <$virtualRankString>"
        holder.gameOrderDate.text = toHighlightedText(textContent, "<$virtualRankString>", matchedTextColor)

        // These are the numbers stored on the result itself, and they shadow the adapter's field
        // of the same name.
        val selectedNumbers = lottoWinning.selectedNumbers

        val isMatchedNumber1 = selectedNumbers.contains(lottoWinning.winningNumber.number1st)
        val isMatchedNumber2 = selectedNumbers.contains(lottoWinning.winningNumber.number2nd)
        val isMatchedNumber3 = selectedNumbers.contains(lottoWinning.winningNumber.number3rd)
        val isMatchedNumber4 = selectedNumbers.contains(lottoWinning.winningNumber.number4th)
        val isMatchedNumber5 = selectedNumbers.contains(lottoWinning.winningNumber.number5th)
        val isMatchedNumber6 = selectedNumbers.contains(lottoWinning.winningNumber.number6th)
        // The bonus number only counts towards the 2nd rank
        val isMatchedNumberBonus = lottoWinning.virtualRank == 2
                && selectedNumbers.contains(lottoWinning.winningNumber.numberBonus)

        // Underline, alpha and foreground are each set in both the matched and unmatched case, so
        // a recycled holder never keeps the previous row's marks.
        holder.gameNumber1.setUnderline(isMatchedNumber1)
        holder.gameNumber2.setUnderline(isMatchedNumber2)
        holder.gameNumber3.setUnderline(isMatchedNumber3)
        holder.gameNumber4.setUnderline(isMatchedNumber4)
        holder.gameNumber5.setUnderline(isMatchedNumber5)
        holder.gameNumber6.setUnderline(isMatchedNumber6)
        holder.gameNumberBonus.setUnderline(isMatchedNumberBonus)

        holder.gameNumber1.alpha = if (isMatchedNumber1) 1f else 0.2f
        holder.gameNumber2.alpha = if (isMatchedNumber2) 1f else 0.2f
        holder.gameNumber3.alpha = if (isMatchedNumber3) 1f else 0.2f
        holder.gameNumber4.alpha = if (isMatchedNumber4) 1f else 0.2f
        holder.gameNumber5.alpha = if (isMatchedNumber5) 1f else 0.2f
        holder.gameNumber6.alpha = if (isMatchedNumber6) 1f else 0.2f
        holder.gameNumberBonus.alpha = if (isMatchedNumberBonus) 1f else 0.2f

        val mark = ContextCompat.getDrawable(context, R.drawable.lotto_winning_matched_number_mark)
        holder.gameNumber1.foreground = if (isMatchedNumber1) mark else null
        holder.gameNumber2.foreground = if (isMatchedNumber2) mark else null
        holder.gameNumber3.foreground = if (isMatchedNumber3) mark else null
        holder.gameNumber4.foreground = if (isMatchedNumber4) mark else null
        holder.gameNumber5.foreground = if (isMatchedNumber5) mark else null
        holder.gameNumber6.foreground = if (isMatchedNumber6) mark else null
        holder.gameNumberBonus.foreground = if (isMatchedNumberBonus) mark else null

        // Clears all five rank marks first so a recycled holder loses its old mark; a virtualRank
        // outside 1..5 leaves none marked.
        holder.rank1st.background = null
        holder.rank2nd.background = null
        holder.rank3rd.background = null
        holder.rank4th.background = null
        holder.rank5th.background = null

        // For example, virtualRank 2 marks rank2nd, and it is also the only rank in which the
        // bonus number above can count as matched.
        when (lottoWinning.virtualRank) {
            1 -> holder.rank1st.setBackgroundResource(R.drawable.lotto_winning_matched_rank_mark)
            2 -> holder.rank2nd.setBackgroundResource(R.drawable.lotto_winning_matched_rank_mark)
            3 -> holder.rank3rd.setBackgroundResource(R.drawable.lotto_winning_matched_rank_mark)
            4 -> holder.rank4th.setBackgroundResource(R.drawable.lotto_winning_matched_rank_mark)
            5 -> holder.rank5th.setBackgroundResource(R.drawable.lotto_winning_matched_rank_mark)
        }
    }

    private class PickNumberViewHolder(itemView: View, viewModel: SearchLottoWinningViewModel)
        : RecyclerView.ViewHolder(itemView) {

        companion object {
            /**
             * Seven rows of seven cells give 49 cells, of which only the first 45 carry numbers.
             */
            private val NUMBER_PARENT_IDS = intArrayOf(
                R.id.list_item_lotto_winning_search_number_1,
                R.id.list_item_lotto_winning_search_number_2,
                R.id.list_item_lotto_winning_search_number_3,
                R.id.list_item_lotto_winning_search_number_4,
                R.id.list_item_lotto_winning_search_number_5,
                R.id.list_item_lotto_winning_search_number_6,
                R.id.list_item_lotto_winning_search_number_7,
            )
            private val NUMBER_IDS = intArrayOf(
                R.id.lotto_winning_number_1, R.id.lotto_winning_number_2,
                R.id.lotto_winning_number_3, R.id.lotto_winning_number_4,
                R.id.lotto_winning_number_5, R.id.lotto_winning_number_6,
                R.id.lotto_winning_number_7
            )
        }

        val numberViews = mutableListOf<TextView>()

        init {
            // Cells are filled row by row. Rows 1 to 6 take 1..42 and row 7 takes 43, 44 and 45 in
            // its first three cells. count stops at 46, so every later cell is hidden.
            var count = 1

            NUMBER_PARENT_IDS.forEach {
                val layout = itemView.findViewById<View>(it)

                NUMBER_IDS.forEach {
                    val number = layout.findViewById<TextView>(it)
                    // Cells past number 45 are hidden and not selectable
                    if (count > 45) {
                        // INVISIBLE keeps the cell's space so the grid stays aligned; hidden cells
                        // are never added to numberViews.
                        number.visibility = View.INVISIBLE
                        number.isClickable = false
                        number.isFocusable = false
                    } else {
                        // Each number gets its own background from toLottoNumberBackground.
                        number.setBackgroundResource(count.toLottoNumberBackground())
                        number.text = count.toString()
                        numberViews.add(number)
                        count += 1
                    }
                }
            }

            // One listener serves all cells. It plays a bounce that shrinks to 0.8, grows to 1.25
            // and settles at 1 over 60 + 130 + 110 = 300 ms.
            val clickListener = View.OnClickListener { view: View ->
                view.animate()
                    .scaleX(0.8f)
                    .scaleY(0.8f)
                    .setInterpolator(DecelerateInterpolator())
                    .setDuration(60)
                    .withEndAction {
                        view.animate()
                            .scaleX(1.25f)
                            .scaleY(1.25f)
                            .setInterpolator(AccelerateInterpolator())
                            .setDuration(130)
                            .withEndAction {
                                view.animate()
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .setInterpolator(DecelerateInterpolator())
                                    .setDuration(110)
                                    .start()
                            }
                            .start()
                    }
                    .start()

                // A fully opaque number is not selected yet
                val numberView = view as TextView
                val number = numberView.text.toString().toInt()
                // The exact comparison with 1f holds because binding sets only 1f or 0.2f. The
                // cell does not change here; it dims once the view model's list comes back through
                // setSelectedNumbers. When addNumber returns false, a toast is shown instead.
                if (numberView.alpha == 1f) {
                    val isSelectedSuccessFlag = viewModel.addNumber(number)
                    if (isSelectedSuccessFlag == false) {
                        Toast.makeText(
                            numberView.context, R.string.can_select_up_to_six_numbers, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    viewModel.removeNumber(number)
                }
            }
            numberViews.forEach {
                if (it.visibility == View.VISIBLE) {
                    it.setOnClickListener(clickListener)
                }
            }
        }
    }

    /**
     * The bubble format goes to AbsBuilder, matchedTextColor colors the rank label, and viewModel
     * is handed to the pick row.
     */
    class Builder(bubbleStringFormat: String, @ColorInt val matchedTextColor: Int,
                  val viewModel: SearchLottoWinningViewModel)
        : AbsBuilder<Builder>(bubbleStringFormat) {

        /**
         * Returning this lets the base builder's chained setters keep the Builder type.
         */
        override fun self(): Builder = this

        fun build(): SearchLottoWinningAdapter = SearchLottoWinningAdapter(this)
    }

    companion object {
        private const val VIEW_TYPE_PICK_NUMBER = -1
        private const val VIEW_TYPE_WINNING = -2
    }
}
