/*
 * Shows lottery draw results as RecyclerView rows and supplies the text for the fast-scroll
 * bubble. BaseListAdapter creates every content row as a WinningViewHolder, but binds only rows of
 * view type 0. Those rows are filled from a LottoWinning: game order and date, the number balls,
 * winner composition, winner counts and prize money per rank, and after-tax amounts. The builder's
 * bubble format reaches the adapter through the constructor and is used by getBubbleText.
 * getBubbleText maps ad rows to the item that follows them.
 */
package dradatra.lottery.list.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dradatra.lottery.R
import dradatra.lottery.constant.COMMA_FORMAT
import dradatra.lottery.constant.DATE_FORMAT
import dradatra.lottery.constant.TAX_FREE_STANDARD_CHANGE_DATE
import dradatra.lottery.list.BaseListAdapter
import dradatra.lottery.list.database.LottoWinning
import dradatra.lottery.list.view.FastScrollView
import dradatra.lottery.util.afterTax
import dradatra.lottery.util.getLottoTicketPrice
import dradatra.lottery.util.toLottoNumberBackground

/**
 * Subclasses supply a concrete AbsBuilder and may override onBindViewHolder to add to the row
 * binding.
 */
abstract class AbsLottoWinningAdapter protected constructor(builder: AbsBuilder<*>) : BaseListAdapter(builder), FastScrollView.BubbleViewable {

	/**
	 * The format takes the game order as its one argument. It is copied once from the builder and
	 * read only by getBubbleText.
	 */
	protected val bubbleStringFormat: String

	init {
		bubbleStringFormat = builder.bubbleStringFormat
	}

	override fun getItemId(position: Int, viewType: Int): Long {

		// Row ids come from the game order, so two rows with the same game order share an id. The
		// cast throws if the item at this position is not a LottoWinning.
		return (_items[position] as LottoWinning).gameOrder.toLong()
	}

	override fun onCreateContentViewHolder(parent: ViewGroup, inflate: (Int) -> View, viewType: Int): RecyclerView.ViewHolder {

		// Every content view type inflates the same layout. Only type 0 is filled in when it is
		// bound.
		return WinningViewHolder(inflate(R.layout.list_item_lotto_winning))
	}

	override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {

		// Rows of any other view type keep whatever they were inflated with.
		if (viewType == 0) {
			holder as WinningViewHolder
			onBindViewHolder(holder, _items[position] as LottoWinning)
		}
	}

	/**
	 * Holders are recycled, so each call resets every field it owns. Each visibility branch sets
	 * both GONE and VISIBLE so that a value left from an earlier item cannot stay.
	 */
	protected open fun onBindViewHolder(holder: WinningViewHolder, winning: LottoWinning) {

		val context = holder.itemView.context
		// The format receives the game order and the draw date already formatted through
		// DATE_FORMAT.
		holder.gameOrderDate.text = String.format(context.getString(R.string.n_order_bracket_s), winning.gameOrder, DATE_FORMAT.format(winning.drawDate.time))
		winning.winningNumber.let { winningNumber ->
			holder.gameNumber1.text = "${winningNumber.number1st}"
			holder.gameNumber2.text = "${winningNumber.number2nd}"
			holder.gameNumber3.text = "${winningNumber.number3rd}"
			holder.gameNumber4.text = "${winningNumber.number4th}"
			holder.gameNumber5.text = "${winningNumber.number5th}"
			holder.gameNumber6.text = "${winningNumber.number6th}"
			holder.gameNumberBonus.text = "${winningNumber.numberBonus}"

			// Each ball's background is picked from its own number value, so its colour follows
			// the number and not the ball's slot.
			holder.gameNumber1.setBackgroundResource(winningNumber.number1st.toLottoNumberBackground())
			holder.gameNumber2.setBackgroundResource(winningNumber.number2nd.toLottoNumberBackground())
			holder.gameNumber3.setBackgroundResource(winningNumber.number3rd.toLottoNumberBackground())
			holder.gameNumber4.setBackgroundResource(winningNumber.number4th.toLottoNumberBackground())
			holder.gameNumber5.setBackgroundResource(winningNumber.number5th.toLottoNumberBackground())
			holder.gameNumber6.setBackgroundResource(winningNumber.number6th.toLottoNumberBackground())
			holder.gameNumberBonus.setBackgroundResource(winningNumber.numberBonus.toLottoNumberBackground())
		}

		// A count of -1 means that count is absent. If all three are -1 the line is hidden.
		// Otherwise only the present counts are listed, joined with ", ". For example automatic 3,
		// manual -1 and semiautomatic 1 give two entries.
		if (winning.winnerComposition.automatic == -1 && winning.winnerComposition.manual == -1 && winning.winnerComposition.semiautomatic == -1) {
			holder.winnerComposition.visibility = View.GONE
		} else {
			val winnerComposition = ArrayList<CharSequence>()
			if (winning.winnerComposition.automatic != -1) {
				winnerComposition.add(String.format(context.getString(R.string.automatic_n_person), winning.winnerComposition.automatic))
			}
			if (winning.winnerComposition.manual != -1) {
				winnerComposition.add(String.format(context.getString(R.string.manual_n_person), winning.winnerComposition.manual))
			}
			if (winning.winnerComposition.semiautomatic != -1) {
				winnerComposition.add(String.format(context.getString(R.string.semiautomatic_n_person), winning.winnerComposition.semiautomatic))
			}

			holder.winnerComposition.text = winnerComposition.joinToString()
			holder.winnerComposition.visibility = View.VISIBLE
		}

		val personFormat = context.getString(R.string.n_person)
		// Counts go through COMMA_FORMAT first, so the n_person format receives an already grouped
		// string rather than a number.
		holder.rank1stWinnerNumber.text = String.format(personFormat, COMMA_FORMAT.format(winning.winnerNumber.rank1st))
		holder.rank2ndWinnerNumber.text = String.format(personFormat, COMMA_FORMAT.format(winning.winnerNumber.rank2nd))
		holder.rank3rdWinnerNumber.text = String.format(personFormat, COMMA_FORMAT.format(winning.winnerNumber.rank3rd))
		holder.rank4thWinnerNumber.text = String.format(personFormat, COMMA_FORMAT.format(winning.winnerNumber.rank4th))
		holder.rank5thWinnerNumber.text = String.format(personFormat, COMMA_FORMAT.format(winning.winnerNumber.rank5th))

		val wonFormat = context.getString(R.string.n_won)
		holder.rank1stPrizeMoney.text = String.format(wonFormat, COMMA_FORMAT.format(winning.prizeMoney.rank1st))
		holder.rank2ndPrizeMoney.text = String.format(wonFormat, COMMA_FORMAT.format(winning.prizeMoney.rank2nd))
		holder.rank3rdPrizeMoney.text = String.format(wonFormat, COMMA_FORMAT.format(winning.prizeMoney.rank3rd))
		holder.rank4thPrizeMoney.text = String.format(wonFormat, COMMA_FORMAT.format(winning.prizeMoney.rank4th))
		holder.rank5thPrizeMoney.text = String.format(wonFormat, COMMA_FORMAT.format(winning.prizeMoney.rank5th))

		val wonFormatAfterTax = context.getString(R.string.after_tax_n_won)
		// The ticket price depends on the game order and is passed to every afterTax call for this
		// item.
		val lottoTicketPrice = getLottoTicketPrice(winning.gameOrder)
		// A prize of zero hides the after-tax line. The else branch shows it again because a
		// recycled holder may have hidden it.
		winning.prizeMoney.rank1st.let { rank1st ->
			if (rank1st == 0L) {
				holder.rank1stPrizeMoneyAfterTax.visibility = View.GONE
			} else {
				holder.rank1stPrizeMoneyAfterTax.text = String.format(wonFormatAfterTax, rank1st.afterTax(lottoTicketPrice))
				holder.rank1stPrizeMoneyAfterTax.visibility = View.VISIBLE
			}
		}
		winning.prizeMoney.rank2nd.let { rank2nd ->
			if (rank2nd == 0L) {
				holder.rank2ndPrizeMoneyAfterTax.visibility = View.GONE
			} else {
				holder.rank2ndPrizeMoneyAfterTax.text = String.format(wonFormatAfterTax, rank2nd.afterTax(lottoTicketPrice))
				holder.rank2ndPrizeMoneyAfterTax.visibility = View.VISIBLE
			}
		}
		winning.prizeMoney.rank3rd.let { rank3rd ->
			if (rank3rd == 0L || (winning.drawDate >= TAX_FREE_STANDARD_CHANGE_DATE && rank3rd <= 2_000_000)) {
				holder.rank3rdPrizeMoneyAfterTax.visibility = View.GONE
			} else {
				holder.rank3rdPrizeMoneyAfterTax.text = String.format(wonFormatAfterTax, rank3rd.afterTax(lottoTicketPrice))
				holder.rank3rdPrizeMoneyAfterTax.visibility = View.VISIBLE
			}
		}
	}

	/**
	 * Returns null, and logs it, for an empty list or a position at or past the end. Otherwise it
	 * formats the game order of the chosen item with bubbleStringFormat.
	 */
	override fun getBubbleText(position: Int): String? {

		val itemCount = _items.size
		if (itemCount == 0 || itemCount <= position) {
			log.e { "getBubbleText() - return null. itemSize: $itemCount, position: $position" }
			return null
		}

		// Only view type 0 holds a LottoWinning at this position. For TYPE_AD_LARGE and
		// TYPE_AD_SMALL the bubble shows the game order of the next item. Any other type gives
		// no bubble text.
		val itemPosition = when (getItemViewType(position)) {
			TYPE_AD_LARGE, TYPE_AD_SMALL -> {
				position + 1
			}
			0 -> {
				position
			}
			else -> {
				null
			}
		}

		return if (itemPosition != null) {
			// The item at itemPosition is cast to LottoWinning, so an ad row must be followed by a
			// result row.
			String.format(bubbleStringFormat, (_items[itemPosition] as LottoWinning).gameOrder)
		} else null
	}

	/**
	 * The self-referencing type parameter lets the inherited builder calls return the concrete
	 * subclass builder. The bubble format is required at construction.
	 */
	abstract class AbsBuilder<B : AbsBuilder<B>>(val bubbleStringFormat: String) : BaseListAdapter.Builder<B>()

	/**
	 * All child views are looked up once when the holder is created, so binding does no view
	 * searches.
	 */
	class WinningViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		val gameOrderDate: TextView
		val gameNumber1: TextView
		val gameNumber2: TextView
		val gameNumber3: TextView
		val gameNumber4: TextView
		val gameNumber5: TextView
		val gameNumber6: TextView
		val gameNumberBonus: TextView
		val rank1st: View
		val rank2nd: View
		val rank3rd: View
		val rank4th: View
		val rank5th: View
		val winnerComposition: TextView
		val rank1stWinnerNumber: TextView
		val rank1stPrizeMoney: TextView
		val rank1stPrizeMoneyAfterTax: TextView
		val rank2ndWinnerNumber: TextView
		val rank2ndPrizeMoney: TextView
		val rank2ndPrizeMoneyAfterTax: TextView
		val rank3rdWinnerNumber: TextView
		val rank3rdPrizeMoney: TextView
		val rank3rdPrizeMoneyAfterTax: TextView
		val rank4thWinnerNumber: TextView
		val rank4thPrizeMoney: TextView
		val rank5thWinnerNumber: TextView
		val rank5thPrizeMoney: TextView

		init {

			gameOrderDate = itemView.findViewById(R.id.lotto_winning_game_order_date)

			gameNumber1 = itemView.findViewById(R.id.lotto_winning_number_1)
			gameNumber2 = itemView.findViewById(R.id.lotto_winning_number_2)
			gameNumber3 = itemView.findViewById(R.id.lotto_winning_number_3)
			gameNumber4 = itemView.findViewById(R.id.lotto_winning_number_4)
			gameNumber5 = itemView.findViewById(R.id.lotto_winning_number_5)
			gameNumber6 = itemView.findViewById(R.id.lotto_winning_number_6)
			gameNumberBonus = itemView.findViewById(R.id.lotto_winning_number_bonus)

			rank1st = itemView.findViewById(R.id.lotto_winning_rank_1st)
			rank2nd = itemView.findViewById(R.id.lotto_winning_rank_2nd)
			rank3rd = itemView.findViewById(R.id.lotto_winning_rank_3rd)
			rank4th = itemView.findViewById(R.id.lotto_winning_rank_4th)
			rank5th = itemView.findViewById(R.id.lotto_winning_rank_5th)

			winnerComposition = itemView.findViewById(R.id.lotto_winning_winner_composition)

			// The five rank sections reuse the same child ids. Each lookup is therefore scoped to
			// its rank container; a lookup on itemView would find only the first section's views.
			rank1stWinnerNumber = rank1st.findViewById(R.id.lotto_winning_winner_number)
			rank1stPrizeMoney = rank1st.findViewById(R.id.lotto_winning_prize_money)
			rank1stPrizeMoneyAfterTax = rank1st.findViewById(R.id.lotto_winning_prize_money_after_tax)
			rank2ndWinnerNumber = rank2nd.findViewById(R.id.lotto_winning_winner_number)
			rank2ndPrizeMoney = rank2nd.findViewById(R.id.lotto_winning_prize_money)
			rank2ndPrizeMoneyAfterTax = rank2nd.findViewById(R.id.lotto_winning_prize_money_after_tax)
			rank3rdWinnerNumber = rank3rd.findViewById(R.id.lotto_winning_winner_number)
			rank3rdPrizeMoney = rank3rd.findViewById(R.id.lotto_winning_prize_money)
			rank3rdPrizeMoneyAfterTax = rank3rd.findViewById(R.id.lotto_winning_prize_money_after_tax)
			rank4thWinnerNumber = rank4th.findViewById(R.id.lotto_winning_winner_number)
			rank4thPrizeMoney = rank4th.findViewById(R.id.lotto_winning_prize_money)
			rank5thWinnerNumber = rank5th.findViewById(R.id.lotto_winning_winner_number)
			rank5thPrizeMoney = rank5th.findViewById(R.id.lotto_winning_prize_money)

			// Children are drawn clipped to the row's outline, so content follows the shape of the
			// row background.
			itemView.clipToOutline = true

			// Rank labels never change between items, so they are set once here instead of in
			// onBindViewHolder.
			val rankFormat = itemView.context.getString(R.string.n_rank)
			rank1st.findViewById<TextView>(R.id.lotto_winning_rank).text = String.format(rankFormat, 1)
			rank2nd.findViewById<TextView>(R.id.lotto_winning_rank).text = String.format(rankFormat, 2)
			rank3rd.findViewById<TextView>(R.id.lotto_winning_rank).text = String.format(rankFormat, 3)
			rank4th.findViewById<TextView>(R.id.lotto_winning_rank).text = String.format(rankFormat, 4)
			// The after-tax views of ranks 4 and 5 are hidden for the holder's whole life, since
			// binding never sets them.
			rank4th.findViewById<TextView>(R.id.lotto_winning_prize_money_after_tax).visibility = View.GONE
			rank5th.findViewById<TextView>(R.id.lotto_winning_rank).text = String.format(rankFormat, 5)
			rank5th.findViewById<View>(R.id.lotto_winning_prize_money_after_tax).visibility = View.GONE
		}
	}
}
