/*
 * Base RecyclerView adapter for lists that mix native ads, subtitles, brief draw results and
 * subclass-defined rows. setItems replaces the whole list; then each item's itemViewType picks the
 * row, and onCreateViewHolder, onBindViewHolder and getItemId handle the four reserved types here
 * and pass every other type to the abstract methods a subclass implements. A subclass of Builder,
 * passed to the constructor, decides once whether brief-result rows react to clicks.
 */
package dradatra.lottery.list

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import java.util.Locale
import dradatra.library.ad.nativez.NativeAdViews
import dradatra.library.base.ItemViewable
import dradatra.library.tools.Log
import dradatra.library.tools.layoutInflater
import dradatra.lottery.R
import dradatra.lottery.constant.DATE_FORMAT
import dradatra.lottery.list.database.pojo.BriefGameInfo
import dradatra.lottery.list.database.pojo.SubTitle
import dradatra.lottery.list.viewmodel.EventViewModel
import dradatra.lottery.util.afterTaxRaw
import dradatra.lottery.util.getLottoTicketPrice
import dradatra.lottery.util.isEmpty
import dradatra.lottery.tools.ad.NativeAd as AppNativeAd

abstract class BaseListAdapter protected constructor(builder: Builder<*>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected val log = Log(javaClass.simpleName)
    /**
     * Every element must implement ItemViewable, and items of the subtitle and brief-result types
     * must be SubTitle and BriefGameInfo, or the casts below throw ClassCastException.
     */
    protected val _items: ArrayList<Any> = ArrayList()
    /**
     * Read once from the builder at construction; it stays null unless setClickableBriefGameInfo
     * was called.
     */
    private val briefGameInfoNavigateViewModel = builder.briefGameInfoNavigateViewModel // @Nullable

    /**
     * Returns the backing list itself typed as List, not a copy, so it reflects later setItems
     * calls.
     */
    val items: List<Any> get() = _items

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<Any>) {
        log.d { "setItems() - items: ${items.size}" }
        // The new items are copied in, so later changes to the caller's list do not reach the
        // adapter until setItems is called again; every row is then redrawn with no diffing.
        this._items.clear()
        this._items.addAll(items)
        notifyDataSetChanged()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with attachToRoot false so the parent's layout params apply while RecyclerView
        // attaches the view itself; subclasses get the same lambda.
        val inflate = { resId: Int -> parent.context.layoutInflater.inflate(resId, parent, false) }
        return when (viewType) {
            TYPE_AD_LARGE -> AdViewHolder(inflate(R.layout.list_item_ad_large))
            TYPE_AD_SMALL -> AdViewHolder(inflate(R.layout.list_item_ad_small))
            TYPE_SUB_TITLE -> SubTitleViewHolder(inflate(R.layout.list_item_sub_title))
            TYPE_BRIEF_GAME_INFO -> BriefGameInfoViewHolder(inflate(R.layout.list_item_brief_game_info))
            else -> onCreateContentViewHolder(parent, inflate, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            TYPE_AD_LARGE,
            TYPE_AD_SMALL -> AppNativeAd.get { onBindViewHolder(holder as AdViewHolder, it) }
            TYPE_SUB_TITLE -> onBindViewHolder(holder as SubTitleViewHolder, _items[position] as SubTitle)
            TYPE_BRIEF_GAME_INFO -> onBindViewHolder(holder as BriefGameInfoViewHolder, _items[position] as BriefGameInfo)
            else -> onBindContentViewHolder(holder, position, viewType)
        }
    }

    override fun getItemCount(): Int = _items.size

    override fun getItemViewType(position: Int): Int = (_items[position] as ItemViewable).itemViewType

    /**
     * Ad rows use their type constant as the id, so a large ad gets -2147483648; a brief-result
     * row with gameOrder 1000 and prizeMoney 2,000,000,000 gets 2,000,001,000.
     */
    override fun getItemId(position: Int): Long {
        return when (val viewType = getItemViewType(position)) {
            TYPE_AD_LARGE -> TYPE_AD_LARGE.toLong()
            TYPE_AD_SMALL -> TYPE_AD_SMALL.toLong()
            TYPE_SUB_TITLE -> (_items[position] as SubTitle).subTitle.toLong()
            TYPE_BRIEF_GAME_INFO -> with(_items[position] as BriefGameInfo) { gameOrder + prizeMoney }
            else -> getItemId(position, viewType)
        }
    }

    /**
     * Called for every viewType outside the four reserved ones; the subclass must return a holder
     * for each type it puts in the list.
     */
    protected abstract fun onCreateContentViewHolder(
        parent: ViewGroup,
        inflate: (Int) -> View,
        viewType: Int
    ): RecyclerView.ViewHolder

    protected abstract fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int)

    protected abstract fun getItemId(position: Int, viewType: Int): Long

    /**
     * media is nullable in the holder, so layouts without an ad_media view still bind.
     */
    private fun onBindViewHolder(holder: AdViewHolder, ad: NativeAd) {
        NativeAdViews(
            adView = holder.adView,
            title = holder.title,
            button = holder.button,
            icon = holder.icon,
            media = holder.media,
            content = holder.content
        ).show(ad)
    }

    private fun onBindViewHolder(holder: SubTitleViewHolder, title: SubTitle) {
        holder.subTitle.setText(title.subTitle)
    }

    private fun onBindViewHolder(holder: BriefGameInfoViewHolder, info: BriefGameInfo) {
        val context = holder.itemView.context
        // Both branches set the click state, so a reused holder never keeps settings from its last
        // bind; the listener captures this item's gameOrder.
        if (briefGameInfoNavigateViewModel != null) {
            holder.itemView.isClickable = true
            holder.itemView.isFocusable = true
            holder.itemView.setOnClickListener {
                briefGameInfoNavigateViewModel.setGameOrder(info.gameOrder)
            }
        } else {
            holder.itemView.isClickable = false
            holder.itemView.isFocusable = false
        }
        // Without a draw date only the order is shown and the prize line is hidden; the other
        // branch sets it VISIBLE again for recycled holders.
        if (info.drawDate.isEmpty()) {
            holder.gameOrderDate.text = String.format(context.getString(R.string.n_order), info.gameOrder)
            holder.prize.visibility = View.GONE
        } else {
            holder.gameOrderDate.text =
                String.format(context.getString(R.string.n_order_bracket_s), info.gameOrder, DATE_FORMAT.format(info.drawDate.time))
            // Both amounts are divided by 100,000,000 to show 억원, so a prizeMoney of 2,500,000,000
            // prints as 25; the second one is the afterTaxRaw result using this game order's
            // ticket price.
            holder.prize.text =
                String.format(
                    Locale.KOREA, context.getString(R.string.rank_1st_n_person_about_prize_money),
                    info.winnerNumber,
                    info.prizeMoney / 100_000_000f, // 억원
                    info.prizeMoney.afterTaxRaw(getLottoTicketPrice(info.gameOrder)) / 100_000_000f // 억원
                )
            holder.prize.visibility = View.VISIBLE
        }
    }

    private class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adView: NativeAdView = itemView.findViewById(R.id.ad_view)
        val media: MediaView? = itemView.findViewById(R.id.ad_media)
        val icon: ImageView = itemView.findViewById(R.id.ad_icon)
        val title: TextView = itemView.findViewById(R.id.ad_title)
        val content: TextView = itemView.findViewById(R.id.ad_content)
        val button: Button = itemView.findViewById(R.id.ad_button)
    }

    private class SubTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val subTitle: TextView = itemView.findViewById(R.id.list_item_sub_title)
    }

    private class BriefGameInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val gameOrderDate: TextView = itemView.findViewById(R.id.list_item_brief_game_info_order_date)
        val prize: TextView = itemView.findViewById(R.id.list_item_brief_game_info_prize)
    }

    companion object {

        // Int.MIN_VALUE 부터 4개는 이 클래스가 사용하고, 나머지는 하위 클래스에서 사용한다.

        // 네이티브 광고 (큰 것)
        const val TYPE_AD_LARGE = Int.MIN_VALUE

        // 네이티브 광고 (작은 것)
        const val TYPE_AD_SMALL = Int.MIN_VALUE + 1

        // 소제목
        const val TYPE_SUB_TITLE = Int.MIN_VALUE + 2

        // 회차, date, 당첨정보
        const val TYPE_BRIEF_GAME_INFO = Int.MIN_VALUE + 3
    }

    /**
     * The self-referencing type parameter lets setClickableBriefGameInfo return the subclass
     * builder type for chaining; self() must return that builder.
     */
    abstract class Builder<B : Builder<B>> {
        var briefGameInfoNavigateViewModel: EventViewModel.NavigateLottoWinning? = null
            private set

        fun setClickableBriefGameInfo(viewModel: EventViewModel.NavigateLottoWinning): B {
            this.briefGameInfoNavigateViewModel = viewModel
            return self()
        }

        protected abstract fun self(): B
    }
}
