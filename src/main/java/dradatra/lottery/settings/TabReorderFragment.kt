/*
 * Builds the tab reorder screen and saves the result when the user goes back. It reads each
 * group's tab ids and fills the adapter with a header and tabs per group, plus an ad row after the
 * main group; TabReorderAdapter then reorders tabs within their groups. On back it regroups the
 * adapter's items by view type and stores each group whose order changed. It then shows an
 * interstitial ad and either restarts MainActivity or just finishes.
 */
package dradatra.lottery.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dradatra.library.base.ItemViewable
import dradatra.library.tools.Log
import dradatra.lottery.MainActivity
import dradatra.lottery.R
import dradatra.lottery.list.BaseListAdapter
import dradatra.lottery.list.database.pojo.SubTitle
import dradatra.lottery.tools.ad.InterstitialAdLoader
import dradatra.lottery.util.TabUtils

class TabReorderFragment : Fragment(R.layout.fragment_recycler_view) {

    companion object {
        val TAG: String = TabReorderFragment::class.java.simpleName
    }

    private val log = Log(TAG)
    private lateinit var adapter: TabReorderAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log.d { "onViewCreated() - savedInstanceState: $savedInstanceState" }

        val context = requireActivity()

        // Snapshot of the stored order, compared on back to find which groups the user changed.
        val initMainTabIds = TabUtils.tabIds(context, 0)
        val initLottoTabIds = TabUtils.tabIds(context, 1)
        val initSpeettoTabIds = TabUtils.tabIds(context, 2)
        var wasBackPressed = false

        context.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Only the first back press is handled, so repeated presses cannot save twice or
                // start another ad.
                if (wasBackPressed) {
                    return
                }
                wasBackPressed = true

                val mainTabIds = ArrayList<Int>()
                val lottoTabIds = ArrayList<Int>()
                val speettoTabIds = ArrayList<Int>()

                // Walking the items in display order gives each group's new order; subtitle and ad
                // rows fall into the empty branch.
                adapter.items.forEach {
                    when ((it as ItemViewable).getItemViewType()) {
                        0 -> {
                            mainTabIds.add((it as TabData).tabId)
                        }
                        1 -> {
                            lottoTabIds.add((it as TabData).tabId)
                        }
                        2 -> {
                            speettoTabIds.add((it as TabData).tabId)
                        }
                        else -> {}
                    }
                }

                var changed = false
                // List equality compares element order, so a main group read as [3, 1, 2] and
                // dragged to [1, 3, 2] counts as changed and is written back.
                if (initMainTabIds != mainTabIds) {
                    log.w { "handleOnBackPressed() - Changed main tab ids. $initMainTabIds -> $mainTabIds" }
                    TabUtils.setTabIds(context, 0, mainTabIds)
                    changed = true
                }
                if (initLottoTabIds != lottoTabIds) {
                    log.w { "handleOnBackPressed() - Changed lotto tab ids. $initLottoTabIds -> $lottoTabIds" }
                    TabUtils.setTabIds(context, 1, lottoTabIds)
                    changed = true
                }
                if (initSpeettoTabIds != speettoTabIds) {
                    log.w { "handleOnBackPressed() - Changed speetto tab ids. $initSpeettoTabIds -> $speettoTabIds" }
                    TabUtils.setTabIds(context, 2, speettoTabIds)
                    changed = true
                }

                // When the ad callback runs, MainActivity is started with CLEAR_TOP and NEW_TASK,
                // which clears activities above an existing MainActivity in the task.
                if (changed) {
                    InterstitialAdLoader.getInstance(context).show {
                        startActivity(
                            Intent(context, MainActivity::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                        )
                    }
                } else {
                    // When nothing changed, no restart is needed: the ad is shown and this
                    // activity finishes at once.
                    InterstitialAdLoader.getInstance(context).show()
                    context.finish()
                }
            }
        })

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Stable ids let RecyclerView track rows across swaps by the ids from
        // TabReorderAdapter.getItemId.
        adapter = TabReorderAdapter.Builder(recyclerView).build().apply {
            setHasStableIds(true)
        }
        recyclerView.adapter = adapter

        val items = ArrayList<ItemViewable>()

        // Each group starts with its SubTitle header, whose view type differs from the tabs', so
        // tabs cannot be dragged past it.
        items.add(SubTitle(R.string.main_tab))
        TabUtils.tabIds(context, 0).forEach {
            items.add(TabData.AsMainTab(it))
        }

        // Separates the main tabs from the lottery tabs
        items.add(ItemViewable { BaseListAdapter.TYPE_AD_SMALL })

        items.add(SubTitle(R.string.lotto))
        TabUtils.tabIds(context, 1).forEach {
            items.add(TabData.AsLottoTab(it))
        }

        items.add(SubTitle(R.string.speetto))
        TabUtils.tabIds(context, 2).forEach {
            items.add(TabData.AsSpeettoTab(it))
        }

        adapter.setItems(items)
    }
}
