/*
 * Summarises one draw as a list row; the emptyCalendar and -1 defaults let a row be built from its
 * game order alone.
 */
package dradatra.lottery.list.database.pojo

import java.util.Calendar
import dradatra.library.base.ItemViewable
import dradatra.library.tools.emptyCalendar
import dradatra.lottery.list.BaseListAdapter

data class BriefGameInfo(
        val gameOrder: Int,
        val drawDate: Calendar = emptyCalendar,
        val winnerNumber: Int = -1,
        val prizeMoney: Long = -1
) : ItemViewable {
    override fun getItemViewType() = BaseListAdapter.TYPE_BRIEF_GAME_INFO
}
