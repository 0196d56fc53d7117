package dradatra.lottery.update

import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.dayOfWeek
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.hourOfDay
import dradatra.library.tools.minute
import dradatra.lottery.AppStart
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.LottoWinning
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar
import kotlin.concurrent.thread

/** Steps shared by the update tests. */
object Steps {

    val db: AppDatabase get() = AppDatabase.getInstance(AppStart.app)

    /** Lets the main looper's clock run on, so views shown later get laid out. */
    fun settle() = repeat(4) {
        Thread.sleep(40)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    fun until(what: String, seconds: Int = 60, condition: () -> Boolean) {
        repeat(seconds * 5) { if (runCatching(condition).getOrDefault(false)) return else settle() }
        assertTrue("timed out: $what", condition())
    }

    fun work(name: String): List<WorkInfo> = WorkManager.getInstance(AppStart.app).getWorkInfosForUniqueWork(name).get()

    /** The most recent Saturday (today on a Saturday), KST. */
    fun lastSaturday(): Calendar = getKstCalendar().copyUntilDate().apply {
        while (dayOfWeek != Calendar.SATURDAY) add(Calendar.DAY_OF_MONTH, -1)
    }

    /** Saturday between 20:00 and 20:40 KST: tonight's draw is due but not yet expected. */
    fun beforeTonightsDraw(): Boolean = getKstCalendar().run { dayOfWeek == Calendar.SATURDAY && hourOfDay == 20 && minute < 40 }

    /** The latest draw the periodic rule expects by now: last Saturday's, or the week before until 20:40 on a Saturday. */
    fun expectedLatestDraw(): Calendar = lastSaturday().apply {
        if (getKstCalendar().run { dayOfWeek == Calendar.SATURDAY && hourOfDay * 60 + minute < 20 * 60 + 40 }) add(Calendar.DAY_OF_MONTH, -7)
    }

    fun draw(order: Int, date: Calendar) = LottoWinning().apply {
        gameOrder = order
        drawDate = date
        winningNumber = LottoWinning.WinningNumber().apply {
            number1st = 1; number2nd = 2; number3rd = 3; number4th = 4; number5th = 5; number6th = 6; numberBonus = 7
        }
        winnerNumber = LottoWinning.WinnerNumber().apply { rank1st = 5; rank2nd = 50; rank3rd = 2000; rank4th = 100000; rank5th = 2000000 }
        prizeMoney = LottoWinning.PrizeMoney().apply { rank1st = 2_000_000_000; rank2nd = 50_000_000; rank3rd = 1_500_000; rank4th = 50_000; rank5th = 5_000 }
        winnerComposition = LottoWinning.WinnerComposition().apply { automatic = 3; manual = 1; semiautomatic = 1 }
    }
}
