/*
 * Schedules a repeating AlarmManager alarm that broadcasts to LottoDrawDayReceiver every seven
 * days, on Saturday at a random time from 20:40:00.000 to 20:50:59.999 on the calendar from
 * getKstCalendar(). For example, nextInt(11) returning 7 sets the minute to 47. The first trigger
 * is the coming Saturday at that time. When today is Saturday and that time has passed, the first
 * trigger is either the same time next week or half a second from now, depending on whether the
 * database already holds today's draw. Each call builds the PendingIntent with the same request
 * code and Intent, so AlarmManager treats it as the same alarm and replaces the earlier one.
 */
package dradatra.lottery.tools

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import java.util.Calendar
import kotlin.concurrent.thread
import dradatra.library.tools.Log
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.dayOfWeek
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.getPendingIntentFlags
import dradatra.library.tools.random
import dradatra.library.tools.toDebug
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.update.LottoDrawDayReceiver

object LottoDrawDayRegister {

    private val log = Log(LottoDrawDayRegister::class.java.simpleName)

    /**
     * 동행복권 추첨 알람 등록
     */
    fun register(context: Context) {
        // register() returns at once, because the database query and the alarm setup both run on
        // this new thread.
        thread {
            ContextCompat.getSystemService(context, AlarmManager::class.java)?.let { alarmManager ->
                getKstCalendar().run {
                    set(Calendar.HOUR_OF_DAY, 20)
                    set(Calendar.MINUTE, 40 + random.nextInt(11))
                    set(Calendar.SECOND, random.nextInt(60))
                    set(Calendar.MILLISECOND, random.nextInt(1_000))

                    // The time fields are set first and this loop then changes only the day,
                    // moving forward one day at a time to Saturday; on a Saturday it stays on
                    // today even if that time has already passed.
                    while (this.dayOfWeek != Calendar.SATURDAY) {
                        add(Calendar.DAY_OF_WEEK, 1)
                    }
                    this
                }.let {
                    val todayCalendar = getKstCalendar()
                    val triggerAtMillis = if (Calendar.SATURDAY == todayCalendar.dayOfWeek) {
                        log.w { "register() - Today is saturday." }
                        if (todayCalendar < it) {
                            log.d { "register() - Register alarm as it is. ${it.toDebug()}" }
                            it.timeInMillis
                        } else {
                            val previousDrawDate =
                                AppDatabase.getInstance(context).lottoWinningDao().getLatestDrawDate()
                            // Today's draw is already stored, so this week's alarm is skipped and
                            // the first trigger moves seven days ahead.
                            if (previousDrawDate != null && previousDrawDate == getKstCalendar().copyUntilDate()) {
                                it.add(Calendar.WEEK_OF_MONTH, 1)
                                log.d { "register() - Register alarm to next week because complete update. ${it.toDebug()}" }
                                it.timeInMillis
                            } else {
                                log.d { "register() - Register alarm after 500ms because didn't complete update." }
                                todayCalendar.timeInMillis + 500L
                            }
                        }
                    } else {
                        log.d { "register() - Register alarm as it is. ${it.toDebug()}" }
                        it.timeInMillis
                    }

                    alarmManager.setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        triggerAtMillis,
                        AlarmManager.INTERVAL_DAY * 7L,
                        PendingIntent.getBroadcast(
                            context,
                            0,
                            Intent(context, LottoDrawDayReceiver::class.java),
                            getPendingIntentFlags()
                        )
                    )
                }
            }
        }
    }
}
