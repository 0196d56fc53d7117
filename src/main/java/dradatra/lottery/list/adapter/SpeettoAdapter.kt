/*
 * Drives a RecyclerView list of scratch-lottery data, with rows for a game order header, remaining
 * tickets per rank, a sample image, winning stores, game prize info and two fixed text rows. The
 * base adapter hands over each row's view type, an inflate function and the shared `_items` list.
 * This class maps each type number to a holder and layout, binds by casting `_items[position]` to
 * the class matching that type, and builds a stable id from the item's content. Types 1, 3 and 6
 * share one holder, so each of their binders resets click state, text color and visibility.
 */
package dradatra.lottery.list.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.util.Locale

import dradatra.library.tools.toDebug
import dradatra.lottery.R
import dradatra.lottery.constant.COMMA_FORMAT
import dradatra.lottery.constant.DATE_FORMAT
import dradatra.lottery.list.BaseListAdapter
import dradatra.lottery.list.database.SpeettoGameInfo
import dradatra.lottery.list.database.SpeettoWinning
import dradatra.lottery.list.database.pojo.SpeettoGameOrder
import dradatra.lottery.list.database.pojo.SpeettoRemainCount
import dradatra.lottery.list.database.pojo.SpeettoSampleImage
import dradatra.lottery.util.afterTax
import dradatra.lottery.util.getTextColorPrimary
import dradatra.lottery.util.launchMapApp

/**
 * The constructor is private, so instances come only from `Builder.build()`.
 */
class SpeettoAdapter private constructor(builder: Builder) : BaseListAdapter(builder) {
    /**
     * Used for types 1, 3 and 6, and for any type number that `onCreateContentViewHolder` does not
     * list.
     */
    private class SpeettoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rank: TextView = itemView.findViewById(R.id.speetto_rank)
        val contentTop: TextView = itemView.findViewById(R.id.speetto_content_top)
        val contentBottom: TextView = itemView.findViewById(R.id.speetto_content_bottom)
        val moneyTop: TextView = itemView.findViewById(R.id.speetto_money_top)
        val moneyBottom: TextView = itemView.findViewById(R.id.speetto_money_bottom)

        init {
            // Clips the row's drawing to its outline, so content stays inside the background's
            // shape.
            itemView.clipToOutline = true
        }
    }

    private class SampleImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.speetto_sample_image)
    }

    private class GameOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val gameOrder: TextView = itemView.findViewById(R.id.speetto_game_order)
        val releaseRate: TextView = itemView.findViewById(R.id.speetto_release_rate)
        val standardTime: TextView = itemView.findViewById(R.id.speetto_standard_time)
    }

    /**
     * Holds no views: rows of type 4 and 5 show only their layout's fixed text, and
     * `onBindContentViewHolder` has no branch for them.
     */
    private class OneTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Type 0, 2, 4 and 5 get their own layouts; the `else` branch serves 1, 3, 6 and any other
     * value.
     */
    override fun onCreateContentViewHolder(parent: ViewGroup, inflate: (Int) -> View, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> GameOrderViewHolder(inflate(R.layout.list_item_speetto_game_order))
        2 -> SampleImageViewHolder(inflate(R.layout.list_item_speetto_sample_image))
        4 -> OneTextViewHolder(inflate(R.layout.list_item_speetto_no_winning))
        5 -> OneTextViewHolder(inflate(R.layout.list_item_speetto_min_price))
        else -> SpeettoViewHolder(inflate(R.layout.list_item_speetto))
    }

    /**
     * The item cast for each type must match the one in `getItemId`; types 4 and 5 fall through
     * with nothing to bind.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        when (viewType) {
            0 -> (holder as GameOrderViewHolder).let{ onBindViewHolder(it, _items[position] as SpeettoGameOrder) }
            1 -> (holder as SpeettoViewHolder).let{ onBindViewHolder(it, _items[position] as SpeettoRemainCount) }
            2 -> (holder as SampleImageViewHolder).let{ onBindViewHolder(it, _items[position] as SpeettoSampleImage) }
            3 -> (holder as SpeettoViewHolder).let{ onBindViewHolder(it, _items[position] as SpeettoWinning) }
            6 -> (holder as SpeettoViewHolder).let{ onBindViewHolder(it, _items[position] as SpeettoGameInfo) }
        }
    }

    /**
     * Ids join an item's fields into a string and hash it; for example rank 1 with remain 250
     * hashes the string "1250". Types 4 and 5 return the constants 4 and 5, so those rows keep the
     * same id across updates.
     */
    override fun getItemId(position: Int, viewType: Int): Long = when (viewType) {
        0 -> {
            val item = _items[position] as SpeettoGameOrder
            "${item.gameOrder}${item.releaseRate}${item.standardTime.toDebug()}".hashCode().toLong()
        }
        1 -> {
            val item = _items[position] as SpeettoRemainCount
            "${item.rank}${item.remain}".hashCode().toLong()
        }
        2 -> {
            val item = _items[position] as SpeettoSampleImage
            item.filePath.hashCode().toLong()
        }
        3 -> {
            val item = _items[position] as SpeettoWinning
            "${item.rank}${item.storeName}${item.payDate}".hashCode().toLong()
        }
        4 -> 4L
        5 -> 5L
        6 -> {
            val item = _items[position] as SpeettoGameInfo
            val inKind = item.inKindPrize
            when {
                // A prize of -1 marks an in-kind prize. With no in-kind text either, the row's own
                // content gives the id, so it stays the same on each call.
                item.prizeMoney != -1L -> item.prizeMoney
                !inKind.isNullOrEmpty() -> inKind.hashCode().toLong()
                else -> item.hashCode().toLong()
            }
        }
        else -> throw IllegalStateException("Wrong view type.")
    }

    private fun onBindViewHolder(holder: GameOrderViewHolder, item: SpeettoGameOrder) {
        val context = holder.itemView.context
        // `%.0f` rounds to a whole number and the fixed locale keeps the digit format stable; a
        // rate of 87.6 shows as "88%".
        val releaseRate = String.format(Locale.KOREA, "%.0f%%", item.releaseRate)

        holder.gameOrder.text = String.format(context.getString(R.string.n_order), item.gameOrder)
        holder.releaseRate.text = releaseRate
        // Formats the timestamp held in `standardTime.time` with the shared date pattern.
        holder.standardTime.text = DATE_FORMAT.format(item.standardTime.time)
    }

    private fun onBindViewHolder(holder: SampleImageViewHolder, item: SpeettoSampleImage) {
        holder.image.setImageBitmap(item.image)

        // The cast needs the image to sit in a ConstraintLayout. The ratio "1:aspectRatio" sets
        // width to height; an aspectRatio of 1.5 gives "1:1.5".
        val layoutParams = holder.image.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.dimensionRatio = "1:${item.aspectRatio}"
        // Assigning the params back makes the view lay out again with the new ratio.
        holder.image.layoutParams = layoutParams

        // A tap opens the image file in another app. The content URI comes from FileProvider under
        // the package name as authority, and the read-grant flag lets the receiving app open that
        // URI.
        holder.image.setOnClickListener {
            val context = it.context
            Intent().apply {
                action = Intent.ACTION_VIEW
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                val uri = FileProvider.getUriForFile(context, context.packageName, File(item.filePath))
                setDataAndType(uri, "image/*")
                context.startActivity(this)
            }
        }
    }

    private fun onBindViewHolder(holder: SpeettoViewHolder, item: SpeettoRemainCount) {
        val context = holder.itemView.context
        // This holder may last have been bound as a winning row, which sets a click listener;
        // turning clickable off stops taps from reaching it here.
        holder.itemView.isClickable = false
        holder.itemView.isFocusable = false

        holder.rank.text = String.format(context.getString(R.string.n_rank), item.rank)

        holder.contentTop.apply {
            text = String.format(context.getString(R.string.n_sheet), COMMA_FORMAT.format(item.remain))
            // A sold-out rank (remain 0) is shown in the emphasis color. Other counts reset to the
            // primary color, because a recycled holder may still carry the emphasis color.
            val color = when {
                item.remain == 0 -> ContextCompat.getColor(context, R.color.emphasis)
                else -> context.getTextColorPrimary()
            }
            setTextColor(color)
        }
        // The percentage comes from float division and is then cut toward zero, so 3 left of 8
        // gives 37.5, shown as 37.
        holder.contentBottom.text = String.format(
                context.getString(R.string.total_n_sheet_n_percent),
                COMMA_FORMAT.format(item.total), ((item.remain.toFloat() / item.total) * 100).toInt()
        )

        holder.moneyTop.apply {
            text = String.format(context.getString(R.string.n_won), COMMA_FORMAT.format(item.prizeMoney))
            visibility = View.VISIBLE
        }
        holder.moneyBottom.apply {
            text = String.format(context.getString(R.string.after_tax_n_won),
                    item.prizeMoney.afterTax(item.gameType.toLong()))
            // The after-tax line shows only when the prize is above 2,000,000; a prize of exactly
            // 2,000,000 hides it.
            visibility = if (item.prizeMoney > 2000000) View.VISIBLE else View.GONE
        }
    }

    private fun onBindViewHolder(holder: SpeettoViewHolder, item: SpeettoWinning) {
        val context = holder.itemView.context
        holder.itemView.apply {
            isClickable = true
            isFocusable = true
            // An address that is blank after trimming shows a toast. Any other address is handed
            // to the map app.
            setOnClickListener {
                if (item.storeAddress.trim().isEmpty()) {
                    Toast.makeText(it.context, R.string.no_address, Toast.LENGTH_SHORT).show()
                } else {
                    launchMapApp(it.context, item.storeAddress)
                }
            }
        }

        holder.rank.text = String.format(context.getString(R.string.n_rank), item.rank)

        holder.contentTop.apply {
            // Shows the store name followed by the pay date in parentheses.
            text = String.format("%s (%s)", item.storeName, DATE_FORMAT.format(item.payDate.time))
            setTextColor(context.getTextColorPrimary())
        }
        holder.contentBottom.text = item.storeAddress

        // Winning rows show no money, and a recycled holder may still have these views visible
        // from a rank or game info row.
        holder.moneyTop.visibility = View.GONE
        holder.moneyBottom.visibility = View.GONE
    }

    private fun onBindViewHolder(holder: SpeettoViewHolder, item: SpeettoGameInfo) {
        val context = holder.itemView.context
        holder.itemView.isClickable = false
        holder.itemView.isFocusable = false

        holder.rank.text = String.format(context.getString(R.string.n_rank), item.rank)

        holder.contentTop.apply {
            text = String.format(context.getString(R.string.n_sheet), COMMA_FORMAT.format(item.winningCount))
            setTextColor(context.getTextColorPrimary())
        }
        holder.contentBottom.text = item.winningProbability

        holder.moneyTop.apply {
            // A prize of -1 shows the in-kind prize text instead of a won amount.
            text = when (item.prizeMoney) {
                -1L -> item.inKindPrize
                else -> String.format(context.getString(R.string.n_won), COMMA_FORMAT.format(item.prizeMoney))
            }
            visibility = View.VISIBLE
        }
        holder.moneyBottom.apply {
            text = String.format(context.getString(R.string.after_tax_n_won),
                    item.prizeMoney.afterTax(item.gameType.toLong()))
            // An in-kind prize of -1 is below the threshold, so its after-tax line, computed from
            // -1, stays hidden.
            visibility = if (item.prizeMoney > 2000000) View.VISIBLE else View.GONE
        }
    }

    /**
     * `self()` returns this Builder, so the base builder's chained setters keep this type until
     * `build()` is called.
     */
    class Builder : BaseListAdapter.Builder<Builder>() {
        override fun self() = this

        fun build() = SpeettoAdapter(this)
    }
}
