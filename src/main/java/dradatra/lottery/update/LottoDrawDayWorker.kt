/*
 * Refreshes draw-day data and keeps retrying until this week's Saturday draw is fully stored for
 * both winning and store records. beginUnique enqueues unique work with REPLACE, so a new
 * broadcast cancels any pending run and starts over. doWork runs the winning and store updates and
 * ignores their return values. It then judges completeness from each DAO's latest draw-date info
 * via isComplete. Incomplete data, or any thrown Exception or Error, returns retry, which follows
 * the linear backoff.
 */
package dradatra.lottery.update

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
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
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.pojo.LottoWinningLatestDrawDateInfo

class LottoDrawDayWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    companion object {
        private val TAG = LottoDrawDayWorker::class.java.simpleName
        private val log = Log(TAG)

        fun beginUnique(context: Context) {
            log.d { "beginUnique()" }

            val constraints: Constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            OneTimeWorkRequest.Builder(LottoDrawDayWorker::class.java)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.MINUTES)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()
                .run {
                    WorkManager.getInstance(context).beginUniqueWork(TAG, ExistingWorkPolicy.REPLACE, this).enqueue()
                }
        }
    }

    override fun doWork(): Result {
        return try {
            val currentTimeMillis = System.currentTimeMillis()
            log.i { "doWork()" }

            val appDatabase = AppDatabase.getInstance(applicationContext)
            Update.lottoWinning(applicationContext)
            Update.lottoStore(applicationContext)
            // Both DAOs return LottoWinningLatestDrawDateInfo, so one check serves both tables.
            // Completeness comes from what is stored, not from the update calls.
            val completeWinning = isComplete(appDatabase.lottoWinningDao().getLatestDrawDateInfo())
            val completeStore = isComplete(appDatabase.lottoStoreDao().getLatestDrawDateInfo())
            val result = if (completeWinning && completeStore) Result.success()
            else {
                Result.retry()
            }
            log.i {
                val results = listOf(
                    "result: $result",
                    "completeWinning: $completeWinning",
                    "completeStore: $completeStore"
                )
                "doWork() - ${results.joinToString()}, ${consumeTime(currentTimeMillis)}"
            }
            result
        } catch (e: Exception) {
            log.e { "doWork() - $e" }
            Result.retry()
        } catch (e: Error) {
            log.e { "doWork() - $e" }
            Result.retry()
        }
    }

    /**
     * True only when the stored latest draw date equals the most recent Saturday on or before
     * today in KST. It also requires either zero first-prize money or a winner composition with no
     * -1 count. For example, on Wednesday the loop steps back four days, while on Saturday it does
     * not move.
     */
    private fun isComplete(info: LottoWinningLatestDrawDateInfo): Boolean {
        // Step back to the most recent Saturday (draw day)
        val dateOfSaturday = getKstCalendar().copyUntilDate().apply {
            while (dayOfWeek != Calendar.SATURDAY) {
                add(Calendar.DAY_OF_WEEK, -1)
            }
        }

        val isLatestDrawDate = dateOfSaturday == info.drawDate
        val none1stWinning = info.prizeMoneyRank1st == 0L
        // A null composition counts as valid, and a -1 in any of the automatic, manual or
        // semiautomatic counts makes it invalid.
        val validWinnerComposition = info.winnerComposition?.run { automatic != -1 && manual != -1 && semiautomatic != -1 } ?: true
        // When the first-prize money is 0, the composition is not checked at all.
        val isComplete = isLatestDrawDate && (none1stWinning || validWinnerComposition)

        log.d { "isComplete() - ${listOf("isComplete: $isComplete", "drawDate: $isLatestDrawDate", "none1stWinning: $none1stWinning", "validWinnerComposition: $validWinnerComposition").joinToString()}" }

        return isComplete
    }
}
