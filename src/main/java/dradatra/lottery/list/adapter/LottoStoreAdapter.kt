/*
 * Builds a RecyclerView list of lottery stores with three row kinds: a filter header with a sort
 * spinner and an optional search button, store rows, and a guide row. The Builder collects the
 * required filter target and bubble format and the optional fragment manager, search button flag
 * and highlight color, and the private constructor copies them into fixed fields. A search keyword
 * set through onQueryTextChange highlights matches in store names and addresses. The fast-scroll
 * bubble text comes from the nearest subheader row at or above a position. A long press on a store
 * opens a confirmation dialog that deletes every store for that game order off the main thread.
 */
package dradatra.lottery.list.adapter

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.concurrent.thread
import dradatra.library.base.ItemViewable
import dradatra.library.base.OnQueryTextListener
import dradatra.library.tools.substring
import dradatra.library.tools.toHighlightedText
import dradatra.lottery.R
import dradatra.lottery.list.BaseListAdapter
import dradatra.lottery.list.Filterable
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.pojo.BriefGameInfo
import dradatra.lottery.list.database.pojo.LottoStoreListItem
import dradatra.lottery.list.search.SearchListActivity
import dradatra.lottery.list.view.FastScrollView
import dradatra.lottery.util.launchMapApp

/**
 * The constructor is private, so instances come only from Builder.build(), and every option is
 * read once here.
 */
class LottoStoreAdapter private constructor(builder: Builder) :
    BaseListAdapter(builder),
    FastScrollView.BubbleViewable,
    OnQueryTextListener {

    private val filterable = builder.getFilterable()
    private val bubbleStringFormat = builder.getBubbleStringFormat()
    private val fragmentManager = builder.getFragmentManager()
    private val isShowSearchButton = builder.getShowSearchButton()
    private val matchedTextColor = builder.getMatchedTextColor()

    /**
     * Read only while a store row is bound, so a new keyword shows only on rows bound after
     * onQueryTextChange.
     */
    private var searchKeyword = ""

    /**
     * View type 0 is the filter header, 1 a store and 2 the guide; any other value throws.
     */
    override fun onCreateContentViewHolder(parent: ViewGroup, inflate: (Int) -> View, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> FilterViewHolder(inflate(R.layout.list_item_lotto_store_filter), filterable, isShowSearchButton)
            1 -> StoreViewHolder(inflate(R.layout.list_item_lotto_store))
            2 -> GuideViewHolder(inflate(R.layout.list_item_lotto_store_guide))
            else -> throw IllegalStateException("Wrong view type.")
        }
    }

    /**
     * Only store rows take data here; the filter and guide rows set up their views in their holder
     * constructors.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        when (viewType) {
            1 -> {
                val storeListItem = _items[position] as LottoStoreListItem
                onBindViewHolder(holder as StoreViewHolder, storeListItem)
            }
            else -> {
            }
        }
    }

    /**
     * A store id is the hash of its id and name joined as text, so id 5 with name "A" hashes the
     * string "5A". The filter and guide rows use the fixed values 0 and Int.MAX_VALUE.
     */
    override fun getItemId(position: Int, viewType: Int): Long {
        return when (viewType) {
            0 -> 0L
            1 -> {
                val storeListItem = _items[position] as LottoStoreListItem
                return "${storeListItem.id}${storeListItem.name}".hashCode().toLong()
            }
            2 -> Int.MAX_VALUE.toLong()
            else -> throw IllegalStateException("Wrong view type.")
        }
    }

    /**
     * Returns null when no subheader is at or above the position. For example, with
     * bubbleStringFormat "%d" and a header whose gameOrder is 900, the bubble reads "900".
     */
    override fun getBubbleText(position: Int): String? {
        // A TYPE_BRIEF_GAME_INFO row is a subheader and is read as a BriefGameInfo for its game
        // order.
        val headerPosition = when ((_items[position] as ItemViewable).getItemViewType()) {
            TYPE_BRIEF_GAME_INFO -> position
            else -> {
                // Finds nearest subheader position.
                (position - 1 downTo 0).find { (_items[it] as ItemViewable).getItemViewType() == TYPE_BRIEF_GAME_INFO }
            }
        }
        return headerPosition?.let { (_items[it] as BriefGameInfo).gameOrder.let { order -> String.format(bubbleStringFormat, order) } }
    }

    /**
     * Highlighting needs both a configured color and a non-empty keyword; otherwise the plain text
     * is shown.
     */
    private fun onBindViewHolder(holder: StoreViewHolder, item: LottoStoreListItem) {
        if (matchedTextColor != null && searchKeyword.isNotEmpty()) {
            holder.name.text = toHighlightedText(item.name, searchKeyword, matchedTextColor)
            holder.address.text = toHighlightedText(item.address, searchKeyword, matchedTextColor)
        } else {
            holder.name.text = item.name
            holder.address.text = item.address
        }
        holder.itemView.setOnClickListener {
            // Online stores carry their web address in parentheses.
            if (item.address.contains("co.kr")) {
                val url = item.address.substring("(", ")").let { webAddress ->
                    val web = if (!webAddress.contains("www") && !webAddress.contains("http")) "www.$webAddress" else webAddress
                    if (!webAddress.contains("http")) "https://$web" else web
                }
                it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } else launchMapApp(it.context, item.address)
        }
        // Long press is registered only when the builder was given a fragment manager, since the
        // dialog needs one to show.
        if (fragmentManager != null) {
            holder.itemView.setOnLongClickListener {
                // The dialog gets the row's gameOrder rather than its id, so confirming deletes by
                // game order.
                DeleteConfirmDialogFragment.show(fragmentManager, item.gameOrder)
                true
            }
        }
    }

    override fun onQueryTextChange(newText: String) {
        searchKeyword = newText
    }

    private class FilterViewHolder(itemView: View, filterable: Filterable, showSearchButton: Boolean) : RecyclerView.ViewHolder(itemView) {
        init {
            // Maps spinner positions to filter values, so position 1 sets filter 1.
            val modes = listOf(0, 1)
            val context = itemView.context
            // Filter - Sort
            itemView.findViewById<Spinner>(R.id.lotto_store_filter_sort).apply {
                ArrayAdapter.createFromResource(context, R.array.lotto_store_filter_sort, R.layout.list_component_spinner).apply {
                    setDropDownViewResource(R.layout.list_component_spinner_item)
                    adapter = this
                }
                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        filterable.filter = modes[position]
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }
                }
                // Runs after the listener is attached, so the first selection may call
                // onItemSelected and assign the current filter again.
                setSelection(modes.indexOf(filterable.filter))
            }
            // Search Button
            if (showSearchButton) {
                // The stub is inflated only when a search button is requested; otherwise it stays
                // unused in the layout.
                val searchButton = itemView.findViewById<ViewStub>(R.id.list_item_search_button_stub).inflate()
                searchButton.clipToOutline = true

                // Opens SearchListActivity with a "KEY_TAB_ID" extra.
                searchButton.setOnClickListener {
                    val context = it.context
                    context.startActivity(
                        Intent(it.context, SearchListActivity::class.java).apply {
                            putExtra("KEY_TAB_ID", 101)
                        }
                    )
                }
            }
        }
    }

    private class StoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The non-null assertions make a layout without these ids fail when the holder is created,
         * not when a row is bound.
         */
        val name = itemView.findViewById<TextView>(R.id.lotto_store_name)!!
        val address = itemView.findViewById<TextView>(R.id.lotto_store_address)!!

        init {
            itemView.clipToOutline = true
        }
    }

    private class GuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The guide text is the string resource formatted with the number 262.
            itemView.findViewById<TextView>(R.id.lotto_store_guide).text = itemView.context.getString(R.string.winning_store_will_be_release_from_n_order).let { String.format(it, 262) }
        }
    }

    /**
     * The constructor takes the filter target and bubble format, which are required. Each setter
     * returns self(), so calls can be chained with the base builder's setters.
     */
    class Builder(private val filterable: Filterable, private val bubbleStringFormat: String) : BaseListAdapter.Builder<Builder>() {

        /**
         * The optional fields default to no fragment manager, no search button and no highlight
         * color.
         */
        private var fragmentManager: FragmentManager? = null
        private var showSearchButton = false
        private var matchedTextColor: Int? = null

        fun getBubbleStringFormat(): String {
            return bubbleStringFormat
        }

        fun getFilterable(): Filterable {
            return filterable
        }

        fun getFragmentManager(): FragmentManager? {
            return fragmentManager
        }

        fun getShowSearchButton(): Boolean {
            return showSearchButton
        }

        fun getMatchedTextColor(): Int? {
            return matchedTextColor
        }

        fun setFragmentManager(fm: FragmentManager): Builder {
            fragmentManager = fm
            return self()
        }

        fun setSearchButton(showSearchButton: Boolean): Builder {
            this.showSearchButton = showSearchButton
            return self()
        }

        fun setMatchedTextColor(color: Int): Builder {
            matchedTextColor = color
            return self()
        }

        fun build(): LottoStoreAdapter {
            return LottoStoreAdapter(this)
        }

        override fun self(): Builder {
            return this
        }
    }

    class DeleteConfirmDialogFragment : DialogFragment() {

        companion object {
            private val TAG = DeleteConfirmDialogFragment::class.java.simpleName

            private const val KEY_GAME_ORDER = "KEY_GAME_ORDER"

            fun show(fragmentManager: FragmentManager, gameOrder: Int) {
                // Reuses a dialog already registered under TAG, and show is skipped when that
                // dialog is already added, so repeated long presses do not stack dialogs.
                val fragment = (fragmentManager.findFragmentByTag(TAG) as? DialogFragment) ?: DeleteConfirmDialogFragment().apply { arguments = bundleOf(KEY_GAME_ORDER to gameOrder) }
                if (!fragment.isAdded) fragment.show(fragmentManager, TAG)
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The game order comes from the arguments bundle, so it is still there when the
            // framework recreates the dialog.
            val gameOrder = requireArguments().getInt(KEY_GAME_ORDER)
            val activity = requireActivity()
            return AlertDialog.Builder(activity).apply {
                setTitle(activity.getString(R.string.are_you_sure_you_want_to_delete_store_n_order).let { String.format(it, gameOrder) })
                setMessage(R.string.delete_only_if_there_is_a_problem_with_the_data)
                // The delete runs on a new thread, off the main thread, and nothing reports its
                // result back to the dialog or the list.
                setPositiveButton(R.string.delete) { _, _ -> thread { AppDatabase.getInstance(activity).lottoStoreDao().delete(gameOrder) } }
                setNegativeButton(R.string.cancel, null)
            }.create()
        }
    }
}
