/*
 * Runs a background update job under WorkManager that refreshes lottery data only when the local
 * data looks stale. Each run checks four sources in a fixed order: winning numbers, stores,
 * expected prize money and speetto. For each source, a should-update check reads the Room database
 * or a saved timestamp, and the matching `Update` call runs only if that check returns true. Every
 * update's result or failure is collected, and one nonzero result marks the whole run as failed.
 * The draw-date checks use KST calendars and the Saturday 20:40 cut-off to decide which draw
 * should already be stored.
 */
package dradatra.lottery.update

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.Calendar
import java.util.concurrent.TimeUnit
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.dayOfWeek
import dradatra.library.tools.getKstCalendar
import dradatra.library.tools.hourOfDay
import dradatra.library.tools.minute
import dradatra.library.tools.toDebug
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.util.RecordUtils

class PeriodicUpdateWorker(context: Context, workerParams: WorkerParameters): Worker(context, workerParams) {
    companion object {
        private val TAG = PeriodicUpdateWorker::class.java.simpleName
        private val log = Log(TAG)
    
        /**
         * Schedules the job as unique work named after the class, with a 12-hour interval.
         * `CANCEL_AND_REENQUEUE` replaces any existing schedule with this request on every call.
         */
        fun beginPeriodic(context: Context) {
            log.d { "beginPeriodic()" }
            // The job runs only when a network connection is available.
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val request
                    = PeriodicWorkRequest.Builder(PeriodicUpdateWorker::class.java,
                                                  12L, TimeUnit.HOURS)
                                         .setConstraints(constraints)
                                         .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(TAG,
                    ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, request)
        }
    }
    
    /**
     * Sources that need no update add nothing to `results`, so a run with nothing to do returns
     * success.
     */
    override fun doWork(): Result {
        val startTime = System.currentTimeMillis()
        log.i { "doWork()" }
        val context = applicationContext
        val results = ArrayList<Int>()
        
        if (shouldUpdateLottoWinning(context)) {
            // Exceptions and Errors both become -1. A failing source is therefore recorded, and
            // the remaining sources are still updated.
            val resultLottoWinning = try { Update.lottoWinning(context) }
            catch (e: Exception) { Log.e("TryBlock Exception", ExceptionMessage(e)); -1 }
            catch (e: Error) { Log.e("TryBlock Error", ErrorMessage(e)); -1 }
            results.add(resultLottoWinning)
        }
        
        if (shouldUpdateLottoStore(context)) {
            val resultLottoStore = try { Update.lottoStore(context) }
            catch (e: Exception) { Log.e("TryBlock Exception", ExceptionMessage(e)); -1 }
            catch (e: Error) { Log.e("TryBlock Error", ErrorMessage(e)); -1 }
            results.add(resultLottoStore)
        }
        
        if (shouldUpdateLottoExpectedPrizeMoney(context)) {
            val resultLottoExpectedPrizeMoney = try { Update.lottoExpectedPrizeMoney(context) }
            catch (e: Exception) { Log.e("TryBlock Exception", ExceptionMessage(e)); -1 }
            catch (e: Error) { Log.e("TryBlock Error", ErrorMessage(e)); -1 }
            results.add(resultLottoExpectedPrizeMoney)
        }
        
        if (shouldUpdateSpeetto(context)) {
            val resultSpeetto = try { Update.speetto(context) }
            catch (e: Exception) { Log.e("TryBlock Exception", ExceptionMessage(e)); -1 }
            catch (e: Error) { Log.e("TryBlock Error", ErrorMessage(e)); -1 }
            results.add(resultSpeetto)
        }
        
        // Zero counts as success for each update. Any other value, including the -1 from a caught
        // throwable, fails the whole run.
        val result = if (results.any { it != 0 }) { Result.failure() } else { Result.success() }
        log.i { "doWork() - result: $result, results: $results, ${consumeTime(startTime)}" }
        return result
    }
    
    private fun shouldUpdateLottoWinning(context: Context): Boolean {
        val lottoWinningDao = AppDatabase.getInstance(context).lottoWinningDao()
        
        val latestDrawDate = lottoWinningDao.getLatestDrawDate()
        
        // An empty table has no latest draw date, so a full update is needed.
        if (latestDrawDate == null) {
            return true
        }
        
        if (checkLatestDrawDate(latestDrawDate)) {
            return true
        }
        
        val latestGameOrder = lottoWinningDao.getLatestGameOrder()
        val gameCount = lottoWinningDao.getGameOrderCount()
        
        log.d { "shouldUpdateLottoWinning() - latestGameOrder: $latestGameOrder, gameOrderCount: $gameCount" }

        // Game orders are expected to run from 1 without gaps. For example, if the latest order is
        // 1100 but only 1098 rows exist, the count differs and an update is triggered.
        if (latestGameOrder != gameCount) {
            return true
        }
        
        // Rows whose winner composition the DAO reports as invalid also force a refresh, even when
        // no games are missing.
        val invalidWinnerCompositionCount = lottoWinningDao.getInvalidWinnerCompositionOrders().size
        
        log.d { "shouldUpdateLottoWinning() - invalidWinnerCompositionCount: $invalidWinnerCompositionCount" }
        
        if (invalidWinnerCompositionCount > 0) {
            return true
        }

        log.w { "shouldUpdateLottoWinning() - This doesn't need update." }
        return false
    }
    
    private fun shouldUpdateLottoStore(context: Context): Boolean {
        val lottoStoreDao = AppDatabase.getInstance(context).lottoStoreDao()

        val latestDrawDate = lottoStoreDao.getLatestDrawDate()

        if (checkLatestDrawDate(latestDrawDate)) {
            return true
        }

        val lottoWinningDao = AppDatabase.getInstance(context).lottoWinningDao()

        val winningLatestGameOrder = lottoWinningDao.getLatestGameOrder()
        val none1stWinnerGameCount = lottoWinningDao.getNone1stWinnerGameCount()
        // Distinct store orders are compared with the expected count below. For example, a latest
        // game of 1100 with 5 games lacking a 1st-prize winner gives 1100 - 262 - 5 + 1 = 834.
        val storeOrderCount = lottoStoreDao.getAllOrdersWithoutDuplication().size

        // Expected store order count: games 262 up to the latest, minus those without a 1st-prize winner
        val shouldUpdate = winningLatestGameOrder - 262 - none1stWinnerGameCount + 1 != storeOrderCount

        log.d { "shouldUpdateLottoStore() - " +
                listOf( "shouldUpdate: $shouldUpdate",
                        "winningLatestGameOrder: $winningLatestGameOrder",
                        "none1stWinnerGameCount: $none1stWinnerGameCount",
                        "storeOrderCount: $storeOrderCount")
                    .joinToString() }

        return shouldUpdate
    }
    
    /**
     * Returns true when the stored latest draw date does not match the draw that should exist by
     * now in KST.
     */
    private fun checkLatestDrawDate(latestDrawDate: Calendar): Boolean {
        // Starts from today's KST date and steps back one day at a time until it reaches Saturday.
        // On a Saturday it stays on today.
        val lastSaturday = getKstCalendar().copyUntilDate()
        
        while (lastSaturday.dayOfWeek != Calendar.SATURDAY) {
            lastSaturday.add(Calendar.DAY_OF_WEEK, -1)
        }
        
        val shouldUpdate = getKstCalendar().let { kstCalendar ->
            if (kstCalendar.dayOfWeek == Calendar.SATURDAY) {
                // From 20:40 on Saturday, tonight's draw counts as done, so today's date must
                // already be stored.
                if (kstCalendar.hourOfDay > 20 || (kstCalendar.hourOfDay == 20 && 40 <= kstCalendar.minute)) {
                    // For example, at 21:00 on a Saturday with last week's date stored, the dates
                    // differ and an update is requested.
                    lastSaturday != latestDrawDate
                } else {
                    // Before tonight's draw, last week's draw is expected to be the latest one
                    lastSaturday != latestDrawDate.apply { add(Calendar.DAY_OF_MONTH, 7) }
                }
            } else {
                // On other days, the most recent Saturday must be the stored draw date.
                lastSaturday != latestDrawDate
            }
        }
        
        log.d { "checkLatestDrawDate() - " +
                listOf("shouldUpdate: $shouldUpdate",
                       "latestDrawDate: ${latestDrawDate.toDebug()}",
                       "lastSaturday: ${lastSaturday.toDebug()}")
                    .joinToString() }
        
        return shouldUpdate
    }
    
    private fun shouldUpdateLottoExpectedPrizeMoney(context: Context): Boolean {
        val db = AppDatabase.getInstance(context)
        
        // With no stored standard time, there is nothing to compare against, so an update is
        // always requested.
        val standardTime = db.lottoExpectedPrizeMoneyDao().getStandardTime() ?: return true
        
        val now = getKstCalendar()
        
        val timeDiff = now.timeInMillis - standardTime.timeInMillis

        // Data less than an hour old is never refreshed.
        val shouldUpdate = if (timeDiff > 60 * 60 * 1000L) {
            // From 20:00 on Saturday, an update waits until the winning table holds today's draw.
            // For example, standard time 18:30 and now 20:10 is over an hour old, but while the
            // latest draw is still last week, the check returns false.
            if (now.dayOfWeek == Calendar.SATURDAY && now.hourOfDay >= 20) {
                db.lottoWinningDao().getLatestDrawDate() == now.copyUntilDate()
            } else {
                true
            }
        } else {
            false
        }
        
        log.w { "shouldUpdateLottoExpectedPrizeMoney() - " +
                listOf("shouldUpdate: $shouldUpdate",
                       "standardTime: ${standardTime.toDebug()}",
                       "now: ${now.toDebug()}",
                       "diff: ${timeDiff / 3.6E06}")
                .joinToString() }
        
        return shouldUpdate
    }
    
    private fun shouldUpdateSpeetto(context: Context): Boolean {
        // Converts the saved millisecond timestamp into a KST calendar so it can be compared and
        // logged in the same form as `now`.
        val lastUpdatedTime = getKstCalendar().apply { timeInMillis = RecordUtils.lastSpeettoUpdatedTime(context) }
        val now = getKstCalendar()
        val timeDiff = now.timeInMillis - lastUpdatedTime.timeInMillis
        
        // Speetto data is refreshed when the last update is more than 8 hours old. The logged diff
        // divides by 3.6E06 to show that gap in hours.
        val shouldUpdate = timeDiff > 8 * 60 * 60 * 1000L
        
        log.w { "shouldUpdateSpeetto() - " +
                listOf("shouldUpdate: $shouldUpdate",
                       "lastUpdatedTime: ${lastUpdatedTime.toDebug()}",
                       "now: ${now.toDebug()}",
                       "diff: ${timeDiff / 3.6E06}")
                .joinToString() }
        
        return shouldUpdate
    }
}
