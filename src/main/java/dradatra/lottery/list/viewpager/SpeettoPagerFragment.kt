/*
 * Builds the category 2 pager's predefined tabs from game type and order rows in the database,
 * making one tab per order of each game type mapped from a tab ID. onViewCreated fills the tabs on
 * the IO dispatcher, then runs the base setup, then watches the stored compositions. When the
 * grouped orders differ from those last seen, it rebuilds the tabs and returns to the last
 * recorded tab and sub ID. Navigation events from the activity move the pager to a given tab and
 * sub ID.
 */
package dradatra.lottery.list.viewpager

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.lottery.R
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.viewmodel.EventViewModel.NavigateSpeettoPager
import dradatra.lottery.util.RecordUtils
import dradatra.lottery.util.TabUtils

class SpeettoPagerFragment: ViewPagerFragment()
{
	data class GameComposition(val type: Int, val order: Int)
	
	override val tabCategory = 2
	
	override val predefinedTabs = mutableListOf<PredefinedTab>()
	
	/** 탭 ID → 게임 구분 */
	private val gameTypes = mapOf(
		102000 to 2000,
		101000 to 1000,
		10500 to 500
	)
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		viewLifecycleOwner.lifecycleScope.launch {
			val context = requireActivity()
			
			// The tabs are filled before the base setup runs, so that setup starts with the
			// current tabs.
			initPreTabs(context)
			
			super.onViewCreated(view, savedInstanceState)

			// The observer takes its baseline from predefinedTabs, so it must run after
			// initPreTabs.
			observeGameComposition()
			
			context.run {
				ViewModelProvider(this)[NavigateSpeettoPager::class.java].tabId.observe(viewLifecycleOwner, { event ->
	                event.contentIfNotHandled?.let {
		                setPosition(it.first, it.second, false)
	                }
                })
			}
		}
	}
	
	@Suppress("KDocUnresolvedReference")
	/**
	 * 선행 작업을 위한 탭을 생성한다.
	 *
	 * [gameTypes]에서 탭 ID에 연결된 게임 구분을 가져와야 한다.
	 *
	 * @param context 실행할 컨텍스트
	 */
	internal suspend fun initPreTabs(context: Context) = withContext(Dispatchers.IO){
		// Clearing first makes repeated calls from the observer replace the tabs instead of
		// appending to them.
		predefinedTabs.clear()
		
		val db = AppDatabase.getInstance(context)
		val compositionsOfGameType = db.speettoGameInfoDao().getCompositions().toGameOrders()
		// Lazy, so the string is loaded only when some game type has two or more orders.
		val labelFormat by lazy { context.getString(R.string.n_order) }
		
		for(predefinedTabId in TabUtils.tabIds(context, 2))
		{
			// A tab ID missing from gameTypes, or a game type with no rows, yields no tab.
			val gameType = gameTypes[predefinedTabId] ?: continue
			
			val gameOrders = compositionsOfGameType[gameType] ?: continue
			
			// For example, orders [3, 4] for one type give two tabs, each labelled with the title
			// plus its formatted order, while a single order gives a tab labelled with the title
			// alone.
			val needOrderInTab = gameOrders.size >= 2
			val tabTitle = context.getString(TabUtils.tabName(predefinedTabId))
			
			for(gameOrder in gameOrders)
			{
				val tabLabel = if(needOrderInTab)
				               {
					               "$tabTitle ${String.format(labelFormat, gameOrder)}"
				               }
				               else
				               {
					               tabTitle
				               }
				
				predefinedTabs.add(
					PredefinedTab(predefinedTabId, gameOrder, tabLabel)
					{
						// Each tab's fragment receives the game type and order it shows.
						it.arguments = bundleOf(
							"KEY_GAME_TYPE" to gameType,
							"KEY_GAME_ORDER" to gameOrder
						)
					}
				)
			}
		}
		
		log.d { "initPreTabs() - gameOrders: $compositionsOfGameType, tabs: ${predefinedTabs.map { "${it.tabId}-${it.subId}" }}" }
	}
	
	/** 게임 구분 목록에 대한 캐시 변경을 관찰한다. */
	private fun observeGameComposition()
	{
		val context = requireContext()
		
		// The baseline, keyed by game type, holds each existing tab's subId, which is its game
		// order.
		val oldGameOrders = SparseArray<ArrayList<Int>>()
		
		for(tab in predefinedTabs)
		{
			gameTypes[tab.tabId]?.let { oldGameOrders.getOrNew(it).add(tab.subId) }
		}
		
		val gameCompositions = AppDatabase.getInstance(context).speettoGameInfoDao().loadCompositions()
		gameCompositions.observe(viewLifecycleOwner,
			{
				val newGameOrders = it.toGameOrders()

				// If the first emission matches the tabs just built, the tabs are not rebuilt.
				val needToInitTabs = newGameOrders.notEquals(oldGameOrders)

				log.d { "observeGameComposition() - notEquals: $needToInitTabs, new: $newGameOrders, old: $oldGameOrders" }

				// The same ArrayList instances are stored in the baseline, not copies of them.
				newGameOrders.copyTo(oldGameOrders)
				
				if(needToInitTabs)
				{
					viewLifecycleOwner.lifecycleScope.launch {
						initPreTabs(context)

						setViewProperties()

						// Rebuilt tabs can shift positions, so the last recorded category 2
						// selection is restored.
						val lastTabId = RecordUtils.lastTabId(context, 2)
						val lastSubId = RecordUtils.lastSubId(context, 2)

						setPosition(lastTabId, lastSubId, false)
					}
				}
			}
		)
	}
	
	/**
	 * 원자료를 변환한다.
	 *
	 * * 원자료: db에서 가져온 원천 자료
	 * * 변환된 자료: map-array 구조. key: 게임 구분, value: 게임 회차 목록
	 *
	 * @return 변환된 자료
	 */
	private fun List<GameComposition>.toGameOrders(): SparseArray<ArrayList<Int>>
	{
		val res = SparseArray<ArrayList<Int>>()
		
		for(info in this)
		{
			// Duplicates are kept, and orders stay in the sequence the query returned.
			res.getOrNew(info.type).add(info.order)
		}
		
		return res
	}
	
	/** [SparseArray]에 기록된 데이터에 대해 다른지 여부를 반환한다. */
	private fun SparseArray<ArrayList<Int>>.notEquals(compare: SparseArray<ArrayList<Int>>): Boolean
	{
		// A game type that is gone from this one counts as a difference too.
		if(size() != compare.size()) return true
		for(i in 0 until size())
		{
			val key = keyAt(i)
			// ArrayList equality depends on element order, so the same orders in a different
			// sequence count as a change. A key missing from compare yields null, which also
			// counts as a change.
			if(valueAt(i) != compare[key]) return true
		}
		
		return false
	}
	
	/** 원본의 내용을 [dest]에 복사한다. */
	private fun SparseArray<ArrayList<Int>>.copyTo(dest: SparseArray<ArrayList<Int>>)
	{
		// Clearing first drops game types that are absent from the new data.
		dest.clear()
		for(i in 0 until size()) dest.put(keyAt(i), valueAt(i))
	}
	
	/**
	 * Returns the list stored under key, or creates, stores and returns an empty one.
	 */
	private fun SparseArray<ArrayList<Int>>.getOrNew(key: Int): ArrayList<Int>
	{
		var array = this[key]
		if(array == null)
		{
			array = ArrayList()
			put(key, array)
		}
		
		return array
	}
}
