/*
 * Runs four update routines from Update in turn and reports WorkManager failure if any of them
 * returns a nonzero value. beginUnique enqueues a one-time request that needs a connected network,
 * using unique work named after this class. Each routine has its own try block, so a thrown
 * Exception or Error is logged and recorded as -1. The remaining routines still run after such a
 * failure.
 */
package dradatra.lottery.update

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime

class AllUpdateWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        val TAG = AllUpdateWorker::class.java.simpleName
        private val log = Log(TAG)

        /**
         * Uses ExistingWorkPolicy.KEEP, so calling this while work named TAG is already pending or
         * running leaves that request in place and drops the new one.
         */
        fun beginUnique(context: Context) {
            log.d { "beginUnique()" }

            val constraints: Constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            OneTimeWorkRequest.Builder(AllUpdateWorker::class.java).apply {
                setConstraints(constraints)
            }.build().run {
                WorkManager.getInstance(context).beginUniqueWork(TAG, ExistingWorkPolicy.KEEP, this).enqueue()
            }
        }
    }

    override fun doWork(): Result {
        val currentTimeMillis = System.currentTimeMillis()
        log.i { "doWork()" }

        // List order is winning, store, expected prize money, then speetto. Each call is isolated
        // so one crash cannot skip the later updates.
        val results = listOf(
                try {
                    Update.lottoWinning(applicationContext)
                } catch (e: Exception) {
                    Log.e("TryBlock Exception") { "$e" }
                    -1
                } catch (e: Error) {
                    Log.e("TryBlock Error") { "$e" }
                    -1
                },
                try {
                    Update.lottoStore(applicationContext)
                } catch (e: Exception) {
                    Log.e("TryBlock Exception") { "$e" }
                    -1
                } catch (e: Error) {
                    Log.e("TryBlock Error") { "$e" }
                    -1
                },
                try {
                    Update.lottoExpectedPrizeMoney(applicationContext)
                } catch (e: Exception) {
                    Log.e("TryBlock Exception") { "$e" }
                    -1
                } catch (e: Error) {
                    Log.e("TryBlock Error") { "$e" }
                    -1
                },
                try {
                    Update.speetto(applicationContext)
                } catch (e: Exception) {
                    Log.e("TryBlock Exception") { "$e" }
                    -1
                } catch (e: Error) {
                    Log.e("TryBlock Error") { "$e" }
                    -1
                })
        // Success requires every routine to return 0. For example, results [0, 0, -1, 0] yield
        // failure. A failure result is not retried by WorkManager, unlike retry.
        val result = if (results.any { it != 0 }) Result.failure() else Result.success()

        log.i { "doWork() - result: $result, results: $results, ${consumeTime(currentTimeMillis)}" }

        return result
    }
}
