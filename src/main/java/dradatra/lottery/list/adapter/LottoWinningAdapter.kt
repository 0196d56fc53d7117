/*
 * Adapter for the saved winnings list that adds a filter row and a buttons row, with view types -2
 * and -1, ahead of the winning rows that the base adapter creates. Tapping a winning row passes
 * its game order to the NavigateLottoStore view model, and a long press opens a confirmation
 * dialog that deletes that winning from AppDatabase on a background thread. The filter row reads
 * and writes one int setting in SettingUtils, which joins one sort flag (1, 2 or 4) and one
 * game-price flag (65536 or 131072) with a bitwise or. Both dialogs go through the Builder's
 * FragmentManager and reuse any fragment already registered under their tag.
 */
package dradatra.lottery.list.adapter

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.concurrent.thread
import dradatra.library.tools.Log
import dradatra.lottery.R
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.LottoWinning
import dradatra.lottery.list.search.SearchLottoWinningActivity
import dradatra.lottery.list.tools.RandomNumberDialogFragment
import dradatra.lottery.list.view.FastScrollView
import dradatra.lottery.list.viewmodel.EventViewModel.NavigateLottoStore
import dradatra.lottery.util.SettingUtils
import dradatra.lottery.util.isShifted

/**
 * Binds the played-winning list.
 *
 * @see [LottoWinning]
 */
class LottoWinningAdapter private constructor(builder: Builder) :
    AbsLottoWinningAdapter(builder), FastScrollView.BubbleViewable {

    /**
     * Shared by the random-number dialog in the buttons row and the delete dialog on winning rows.
     */
    private val fragmentManager = builder.fragmentManager
    private val navigateLottoStoreViewModel = builder.viewModel

    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        inflate: (layoutId: Int) -> View,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Only the two negative header types are handled here; every other view type goes to the
        // base adapter.
        return when (viewType) {
            VIEW_TYPE_FILTER -> FilterViewHolder(inflate(R.layout.list_item_lotto_winning_filter))

            VIEW_TYPE_BUTTONS_FIRST ->
                ButtonsViewHolder(inflate(R.layout.list_item_lotto_winning_buttons), fragmentManager)

            else -> super.onCreateContentViewHolder(parent, inflate, viewType)
        }
    }

    override fun getItemId(position: Int, viewType: Int): Long {
        return when (viewType) {
            // Fixed ids give the two header rows stable, distinct ids, while content rows take the
            // base class id.
            VIEW_TYPE_FILTER -> -2L

            VIEW_TYPE_BUTTONS_FIRST -> -1L

            else -> super.getItemId(position, viewType)
        }
    }

    override fun onBindViewHolder(
        holder: WinningViewHolder,
        winning: LottoWinning
    ) {
        super.onBindViewHolder(holder, winning)
        // The listeners are set on every bind so that a recycled holder captures the winning it
        // shows now, replacing the lambdas from its earlier binding.
        holder.itemView.setOnClickListener {
            navigateLottoStoreViewModel.setGameOrder(winning.gameOrder)
        }
        holder.itemView.setOnLongClickListener { _ ->
            DeleteConfirmDialogFragment.show(fragmentManager, winning.gameOrder)
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }
    }

    /** Builder of [LottoWinningAdapter]. */
    class Builder(
        bubbleStringFormat: String,
        val fragmentManager: FragmentManager,
        val viewModel: NavigateLottoStore
    ) : AbsBuilder<Builder>(bubbleStringFormat) {

        /**
         * Lets the generic AbsBuilder return the concrete Builder from its chained setters.
         */
        override fun self(): Builder = this

        fun build(): LottoWinningAdapter = LottoWinningAdapter(this)
    }

    private class ButtonsViewHolder(
        itemView: View,
        fm: FragmentManager
    ) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<View>(R.id.lotto_winning_random_number)
                .apply {
                    // Clips the button's drawing to its outline.
                    clipToOutline = true
                    setOnClickListener {
                        val tag = RandomNumberDialogFragment.TAG
                        // A dialog already registered under the tag is reused, and the isAdded
                        // check stops a repeated tap from showing a second copy.
                        val fragment = fm.findFragmentByTag(tag) as? DialogFragment
                            ?: RandomNumberDialogFragment()
                        if (!fragment.isAdded) fragment.show(fm, tag)
                    }
                }
            itemView.findViewById<View>(R.id.list_item_search_button)
                .apply {
                    clipToOutline = true
                    setOnClickListener {
                        val context = it.context
                        context.startActivity(Intent(context, SearchLottoWinningActivity::class.java))
                    }
                }
        }
    }

    /** Binds the sort spinner and the game-price check box with the current filter settings. */
    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val log = Log(FilterViewHolder::class.java.simpleName)

        init {
            itemView.context.let { context ->
                // Sort flags, in the order of the spinner entries.
                val sorts = listOf(1, 2, 4)

                @Suppress("RemoveExplicitSuperQualifier")
                super.itemView.findViewById<Spinner>(R.id.lotto_winning_filter_sort).apply {
                    adapter = ArrayAdapter.createFromResource(
                        context, R.array.lotto_winning_filter_sort, R.layout.list_component_spinner
                    ).apply {
                        setDropDownViewResource(R.layout.list_component_spinner_item)
                    }
                    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Keeps the stored price flag and replaces the sort flag, e.g. price
                            // 65536 with spinner position 1 gives 65536 or 2 = 65538.
                            val filter =
                                getGamePrice(SettingUtils.lottoWinningFilter(context)) or sorts[position]
                            log.d { "onItemSelected() - position: $position, filter: $filter" }
                            // This listener is attached before the stored state is applied below,
                            // so applying it can fire the listener, but the filter it rebuilds
                            // equals the stored value.
                            SettingUtils.putLottoWinningFilter(context, filter)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {
                            log.d { "onNothingSelected()" }
                        }
                    }
                }

                @Suppress("RemoveExplicitSuperQualifier")
                super.itemView.findViewById<CheckBox>(R.id.lotto_winning_filter_game_price).apply {
                    setOnCheckedChangeListener { _, isChecked ->
                        val now = when (isChecked) {
                            true -> 131072
                            else -> 65536
                        }
                        val filter = now or getSort(SettingUtils.lottoWinningFilter(context))
                        log.d { "onCheckedChanged() - isChecked: $isChecked, filter: $filter" }
                        SettingUtils.putLottoWinningFilter(context, filter)
                    }
                }

                // The stored filter is read once to set the widgets' starting state.
                val filter = SettingUtils.lottoWinningFilter(context)

                super.itemView.findViewById<Spinner>(R.id.lotto_winning_filter_sort).apply {
                    setSelection(
                        sorts.indexOf(getSort(filter))
                    )
                }

                super.itemView.findViewById<CheckBox>(R.id.lotto_winning_filter_game_price).apply {
                    // No else branch is needed, because getGamePrice returns one of these two
                    // values or throws.
                    when (getGamePrice(filter)) {
                        65536 -> isChecked = false
                        131072 -> isChecked = true
                    }
                }
            }
        }

        /**
         * Tests the flags in the order 1, 2, 4 with isShifted and returns the first match; a
         * filter with none of them throws, which aborts the holder's init or the listener.
         */
        private fun getSort(filter: Int): Int {
            return when {
                filter.isShifted(1) -> 1
                filter.isShifted(2) -> 2
                filter.isShifted(4) -> 4
                else -> throw IllegalStateException("Wrong filter.")
            }
        }

        /**
         * Same pattern as getSort for the two price flags; 65536 is tested first, and a filter
         * with neither flag throws.
         */
        private fun getGamePrice(filter: Int): Int {
            return when {
                filter.isShifted(65536) -> 65536
                filter.isShifted(131072) -> 131072
                else -> throw IllegalStateException("Wrong filter.")
            }
        }
    }

    /** Confirms the deletion of a saved winning. */
    class DeleteConfirmDialogFragment : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // requireArguments throws when no arguments are set; show() always sets them on a new
            // instance.
            val gameOrder = requireArguments().getInt(KEY_GAME_ORDER)
            val activity = requireActivity()
            return AlertDialog.Builder(activity)
                .run {
                    // The localized format takes the game order, so the title names the winning
                    // that would be deleted.
                    val format = activity.getString(R.string.are_you_sure_you_want_to_delete_winning_n_order)
                    val title = String.format(format, gameOrder)
                    setTitle(title)
                    setMessage(R.string.delete_only_if_there_is_a_problem_with_the_data)
                    setPositiveButton(R.string.delete) { _, _ ->
                        thread {
                            AppDatabase.getInstance(activity).lottoWinningDao()
                                .delete(gameOrder)
                        }
                    }
                    // A null listener makes Cancel only dismiss the dialog.
                    setNegativeButton(R.string.cancel, null)
                    create()
                }
        }

        companion object {

            /**
             * Used both to show the dialog and to find an existing one.
             */
            private val TAG = DeleteConfirmDialogFragment::class.java.simpleName

            private const val KEY_GAME_ORDER = "KEY_GAME_ORDER"

            /** Shows the dialog to delete the winning of [gameOrder], unless it is already added.
             *
             * See [isAdded]
             */
            fun show(fm: FragmentManager, gameOrder: Int) {
                // An existing fragment under TAG keeps its own arguments, so the new gameOrder is
                // ignored while that fragment is present.
                val fragment = fm.findFragmentByTag(TAG) as? DialogFragment
                    ?: DeleteConfirmDialogFragment().apply {
                        arguments = bundleOf(KEY_GAME_ORDER to gameOrder)
                    }
                if (!fragment.isAdded) fragment.show(fm, TAG)
            }
        }
    }

    companion object {

        /**
         * Negative values keep the header types apart from the base adapter's types, which this
         * adapter passes through without change.
         */
        private const val VIEW_TYPE_FILTER = -2
        private const val VIEW_TYPE_BUTTONS_FIRST = -1
    }
}
