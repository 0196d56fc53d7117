/*
 * An adapter for expected lotto prize money, with two view types: 0 shows a
 * LottoExpectedPrizeMoney summary and 1 a LottoExpectedPrizeMoneyPerPerson row. The base adapter
 * holds the items in _items and passes the view type for each position. Each override switches on
 * that type and casts the item to match, so the item class at a position must agree with its type
 * or a ClassCastException follows. Instances come only from Builder, since the constructor is
 * private.
 */
package dradatra.lottery.list.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dradatra.lottery.R
import dradatra.lottery.constant.COMMA_FORMAT
import dradatra.lottery.constant.LOTTO_EXPECTED_PRIZE_MONEY_STANDARD_TIME_FORMAT
import dradatra.lottery.list.BaseListAdapter
import dradatra.lottery.list.database.LottoExpectedPrizeMoney
import dradatra.lottery.list.database.pojo.LottoExpectedPrizeMoneyPerPerson
import dradatra.lottery.util.afterTax

class LottoExpectedPrizeMoneyAdapter private constructor(builder: Builder) : BaseListAdapter(builder) {

    /**
     * The summary row always gets id 0 and each per-person row its winnerNumber, e.g. 3 winners
     * gives id 3; ids stay distinct only while winner counts are unique and no per-person row has
     * 0.
     */
    override fun getItemId(position: Int, viewType: Int): Long {
        return when (viewType) {
            0 -> 0L
            1 -> {
                val perPerson = _items[position] as LottoExpectedPrizeMoneyPerPerson
                perPerson.winnerNumber.toLong()
            }
            else -> throw IllegalStateException("Wrong view type.")
        }
    }

    /**
     * inflate is supplied by the base adapter and takes a layout resource id.
     */
    override fun onCreateContentViewHolder(parent: ViewGroup, inflate: (Int) -> View, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> CurrentViewHolder(inflate(R.layout.list_item_lotto_expected_prize_money_current))
            1 -> PerPersonViewHolder(inflate(R.layout.list_item_lotto_expected_prize_money_per_person))
            else -> throw IllegalStateException("Wrong view type.")
        }
    }

    /**
     * Types other than 0 and 1 bind nothing here, whereas creation and getItemId throw for them.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        when (viewType) {
            0 -> {
                val viewHolder = holder as CurrentViewHolder
                val money = _items[position] as LottoExpectedPrizeMoney
                onBindViewHolder(viewHolder, money)
            }
            1 -> {
                val viewHolder = holder as PerPersonViewHolder
                val perPerson = _items[position] as LottoExpectedPrizeMoneyPerPerson
                onBindViewHolder(viewHolder, perPerson)
            }
        }
    }

    private fun onBindViewHolder(holder: CurrentViewHolder, money: LottoExpectedPrizeMoney) = with(holder) {
        val context = itemView.context
        drawDate.text = money.uiDrawDate
        // The standard time is formatted with the shared pattern, then placed into the s_standard
        // template.
        standardTime.text = String.format(context.getString(R.string.s_standard),
                                          LOTTO_EXPECTED_PRIZE_MONEY_STANDARD_TIME_FORMAT.format(money.standardTime.time))
        // Amounts go through COMMA_FORMAT before they are put into the n_won template.
        cumulativeSaleMoney.text = String.format(context.getString(R.string.n_won),
                                                 COMMA_FORMAT.format(money.cumulativeSaleMoney))
        prizeMoney1st.text = String.format(context.getString(R.string.n_won),
                                           COMMA_FORMAT.format(money.prizeMoney1st))
    }

    private fun onBindViewHolder(holder: PerPersonViewHolder, money: LottoExpectedPrizeMoneyPerPerson) = with(holder) {
        val context = itemView.context
        winnerNumber.text = String.format(context.getString(R.string.n_person),
                                          COMMA_FORMAT.format(money.winnerNumber))
        prizeMoney.text = String.format(context.getString(R.string.n_won),
                                        COMMA_FORMAT.format(money.prizeMoney))
        // The afterTax result goes into the template as it is, without the COMMA_FORMAT step used
        // for the other amounts.
        afterTaxPrizeMoney.text = String.format(context.getString(R.string.after_tax_n_won),
                                                money.prizeMoney.afterTax(1000L))
    }

    class Builder : BaseListAdapter.Builder<Builder>() {

        /**
         * Returns the concrete type, so setters inherited from the generic base builder keep
         * returning this Builder when chained.
         */
        override fun self() = this

        fun build(): LottoExpectedPrizeMoneyAdapter {
            return LottoExpectedPrizeMoneyAdapter(this)
        }
    }

    /**
     * Views are looked up once per holder, so binding does not repeat findViewById.
     */
    private class CurrentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val drawDate: TextView = itemView.findViewById(R.id.lotto_expected_prize_money_draw_date)
        val standardTime: TextView = itemView.findViewById(R.id.lotto_expected_prize_money_standard_time)
        val cumulativeSaleMoney: TextView = itemView.findViewById(R.id.lotto_expected_prize_money_cumulative_sale_money)
        val prizeMoney1st: TextView = itemView.findViewById(R.id.lotto_expected_prize_money_rank_1st)
    }

    /**
     * Holds the three text views a per-person row fills: winner count, prize money and after-tax
     * prize money.
     */
    private class PerPersonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val winnerNumber: TextView = itemView.findViewById(R.id.lotto_expected_prize_money_winner_number)
        val prizeMoney: TextView = itemView.findViewById(R.id.lotto_expected_prize_money)
        val afterTaxPrizeMoney: TextView = itemView.findViewById(R.id.lotto_expected_prize_money_after_tax)
    }
}
