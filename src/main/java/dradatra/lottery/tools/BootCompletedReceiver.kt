/*
 * Re-registers the weekly draw alarm through LottoDrawDayRegister once the device finishes
 * booting, because AlarmManager alarms do not survive a reboot.
 */
package dradatra.lottery.tools

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 폰 부팅 시, 동행복권 추첨 일자를 복귀
 */
class BootCompletedReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent != null) {
            if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
                LottoDrawDayRegister.register(context)
            }
        }
    }
}
