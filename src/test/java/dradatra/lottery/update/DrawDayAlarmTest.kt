/*
 * Checks the weekly draw-day alarm and the work it starts. The alarm is set both at app start and
 * on BOOT_COMPLETED, as an RTC_WAKEUP repeating every seven days that falls on Saturday between
 * 20:40 and 20:50 KST. Firing it runs LottoDrawDayWorker, which retries until a draw dated this
 * Saturday is stored. The alarm is found among Robolectric's scheduled alarms by the receiver
 * class its PendingIntent names.
 */
package dradatra.lottery.update

import android.app.AlarmManager
import android.content.Intent
import androidx.work.WorkInfo
import dradatra.library.tools.dayOfWeek
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.hourOfDay
import dradatra.library.tools.minute
import dradatra.lottery.AppStart
import dradatra.lottery.SiteServer
import dradatra.lottery.update.Steps.db
import dradatra.lottery.AppStart.offMain
import dradatra.lottery.update.Steps.until
import dradatra.lottery.update.Steps.work
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DrawDayAlarmTest {

    @Before
    fun setUp() = AppStart.fresh()

    @After
    fun tearDown() = AppStart.clear()

    private val alarmManager get() = AppStart.app.getSystemService(AlarmManager::class.java)

    /**
     * singleOrNull gives null for zero matches and also for two, so a duplicate alarm would make
     * the waits on a non-null alarm time out.
     */
    private fun drawDayAlarm(): ScheduledAlarm? = shadowOf(alarmManager).scheduledAlarms
        .singleOrNull { shadowOf(it.operation).savedIntent.component?.className == LottoDrawDayReceiver::class.java.name }

    private fun bootCompleted() {
        AppStart.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        until("alarm set after boot") { drawDayAlarm() != null }
    }

    private fun assertWeeklyOnSaturdayEvening(alarm: ScheduledAlarm) {
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval)
        val now = System.currentTimeMillis()
        // The first trigger must fall within the coming week.
        assertTrue(alarm.triggerAtTime in now..now + AlarmManager.INTERVAL_DAY * 7)
        // Past the alarm time on a Saturday whose draw is not stored yet, it fires in 500 ms instead.
        if (alarm.triggerAtTime > now + 1_000) {
            val at = getKstCalendar().apply { timeInMillis = alarm.triggerAtTime }
            assertEquals(Calendar.SATURDAY, at.dayOfWeek)
            // Checked in KST: hour 20, minute 40 to 50 inclusive.
            assertTrue(at.hourOfDay == 20 && at.minute in 40..50)
        }
    }

    @Test
    fun startAndBootSetTheWeeklyAlarmForSaturdayEvening() {
        AppStart.launch()
        until("alarm set at start") { drawDayAlarm() != null }
        assertWeeklyOnSaturdayEvening(drawDayAlarm()!!)

        // Cancelling first ensures the alarm found next was set by the boot broadcast, not left
        // over from the start.
        alarmManager.cancel(drawDayAlarm()!!.operation)
        bootCompleted()
        assertWeeklyOnSaturdayEvening(drawDayAlarm()!!)
    }

    @Test
    fun alarmBeginsTheDrawDayWorkWhichRetriesUntilThisSaturdaysDrawIsStored() {
        SiteServer.start()
        AppStart.startWorkManager()
        AppStart.online()
        bootCompleted()
        val name = LottoDrawDayWorker::class.java.simpleName

        shadowOf(alarmManager).fireAlarm(drawDayAlarm()!!)
        // Retried: enqueued again after one run.
        until("first run") { work(name).single().let { it.runAttemptCount == 1 && it.state == WorkInfo.State.ENQUEUED } }
        // The app is never launched in this test, so only the site's three draws are stored.
        assertEquals(listOf(1150, 1149, 1148), offMain { db.lottoWinningDao().getAllOrders() })
        assertEquals(listOf(1148, 1149, 1150), offMain { db.lottoStoreDao().getAllOrdersWithoutDuplication() }.sorted())

        // A draw dated last Saturday meets the worker's goal, so the next firing ends in
        // SUCCEEDED; any() is used because the earlier attempt can still be listed.
        offMain { db.lottoWinningDao().insert(listOf(Steps.draw(1151, Steps.lastSaturday()))) }
        shadowOf(alarmManager).fireAlarm(drawDayAlarm()!!)
        until("complete run") { work(name).any { it.state == WorkInfo.State.SUCCEEDED } }
    }
}
