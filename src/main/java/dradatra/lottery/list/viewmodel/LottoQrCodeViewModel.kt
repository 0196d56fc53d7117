/*
 * Builds the list rows for saved lotto QR-code entries from database join rows and a flag that
 * limits them to winning games. initItems feeds both sources into a MediatorLiveData, and when
 * either changes and both have values, launchBuild reruns createItems over the whole list.
 * createItems runs on defaultContext(). It groups entries under a header per game order, inserts
 * large-ad rows between groups and prepends a totals row. The flag is lateinit, so initItems must
 * run before setShowOnlyWinningGame or isShowOnlyWinningGame.
 */
package dradatra.lottery.list.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.withContext
import dradatra.library.base.ItemViewable
import dradatra.library.tools.consumeTime
import dradatra.library.tools.defaultContext
import dradatra.lottery.list.BaseListAdapter.Companion.TYPE_AD_LARGE
import dradatra.lottery.list.BaseListViewModel
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.pojo.BriefGameInfo
import dradatra.lottery.list.database.pojo.LottoQrCodeAmount
import dradatra.lottery.list.database.pojo.LottoQrCodeDatabaseJoin
import dradatra.lottery.list.database.pojo.LottoQrCodeListItem
import dradatra.lottery.util.isEmpty

class LottoQrCodeViewModel (application: Application) : BaseListViewModel(application) {
	private lateinit var showOnlyWinningGame: MutableLiveData<Boolean>

	override fun initItems(): LiveData<List<ItemViewable>> {
		showOnlyWinningGame = MutableLiveData<Boolean>().apply { value = false }

		val dao = AppDatabase.getInstance(getApplication<Application>()).lottoQrCodeDao()
		val joins = dao.loadAll()

		val result = MediatorLiveData<List<ItemViewable>>()
		// Each handler reads the other source's latest value, so nothing is built until both have
		// one. The flag starts as false, so the first join emission builds the list.
		result.addSource(joins) {
			val showOnlyWinning = showOnlyWinningGame.value
			if (it != null && showOnlyWinning != null)
				launchBuild {
					result.value = createItems(it, showOnlyWinning)
				}
		}
		result.addSource(showOnlyWinningGame) {
			val currentJoins = joins.value
			if (currentJoins != null && it != null)
				launchBuild {
					result.value = createItems(currentJoins, it)
				}
		}
		return result
	}

	suspend fun createItems(list: List<LottoQrCodeDatabaseJoin>, showOnlyWinningGame: Boolean) = withContext(defaultContext()) {
		// An empty list gives a single type-0 row and no totals row.
		if (list.isEmpty()) listOf(ItemViewable { 0 })
		else {
			val startTime = System.currentTimeMillis()
			val items = ArrayList<ItemViewable>()
			var beforeGameOrder = -1
			var nextAdGameCount = 2
			var gameCount = 0
			var perGameCount = 0
			var amountExpense = 0L
			var amountPrize = 0L
			// The totals count every entry, including those hidden by the winning filter, so
			// toggling the filter leaves the summary row unchanged.
			list.forEach {
				val lottoGame = LottoQrCodeListItem(it)
				perGameCount += lottoGame.perGames.size
				amountExpense += lottoGame.amountExpense
				amountPrize += lottoGame.amountPrizeMoney

				if (!showOnlyWinningGame || lottoGame.amountPrizeMoney != 0L) {
					val drawDate = it.drawDate
					val prizeMoney = it.prizeMoney
					// A header is added only when the game order changes, so entries of one game
					// must be adjacent to share a header.
					if (beforeGameOrder != it.gameOrder) {
						beforeGameOrder = it.gameOrder

						// The header carries draw details only when both the draw date and the
						// prize money are present.
						if (!drawDate.isEmpty() && prizeMoney != null)
							items.add(BriefGameInfo(
									gameOrder = it.gameOrder,
									drawDate = drawDate,
									winnerNumber = it.rank1stWinnerNumber,
									prizeMoney = prizeMoney.rank1st))
						else
							items.add(BriefGameInfo(gameOrder = it.gameOrder))

						gameCount++
					}

					// The first ad comes with the second header. The check runs right after that
					// header is added, so size - 1 points at the header and the ad lands just
					// above it.
					if (gameCount == nextAdGameCount) {
						nextAdGameCount += nextRandom(2)
						// ad item placed before the latest game header
						items.add(items.size - 1, ItemViewable { TYPE_AD_LARGE })
					}

					items.add(lottoGame)
				}
			}

			// These are inserted at index 0 in reverse order, so the totals row ends first and the
			// type-0 row second.
			items.add(0, ItemViewable { 0 })
			// The amount is net: a prize of 5000 against an expense of 3000 gives 2000.
			items.add(0, LottoQrCodeAmount(
					totalGameCount = perGameCount,
					expense = amountExpense,
					prizeMoney = amountPrize,
					amount = amountPrize - amountExpense))

			// With exactly one header the in-loop ad, which needs two headers, never fires, so one
			// is appended at the end.
			if (gameCount == 1)
				items.add(ItemViewable { TYPE_AD_LARGE })

			log.d { "createItems() - items: ${items.size}, ${consumeTime(startTime)}" }
			items.toList()
		}
	}

	fun setShowOnlyWinningGame(value: Boolean) { showOnlyWinningGame.value = value }

	val isShowOnlyWinningGame: Boolean get() = showOnlyWinningGame.value == true
}
