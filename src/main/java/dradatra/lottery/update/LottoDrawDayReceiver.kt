/*
 * Schedules LottoDrawDayWorker whenever a broadcast arrives, without reading the intent.
 */
package dradatra.lottery.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dradatra.library.tools.Log

class LottoDrawDayReceiver : BroadcastReceiver() {

    private val log = Log(LottoDrawDayReceiver::class.java.simpleName)

    override fun onReceive(context: Context?, intent: Intent?) {
        log.d { "onReceive()" }
        // A null context means nothing is scheduled.
        context?.run { LottoDrawDayWorker.beginUnique(this) }
    }
}
