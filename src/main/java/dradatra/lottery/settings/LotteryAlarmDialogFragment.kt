/*
 * Lets the user turn four lottery alarms on or off in a multi-choice dialog; each alarm is keyed
 * by a number passed to SettingUtils. Taps only update a local flag array. Save writes all four
 * flags, while Cancel or dismissing the dialog leaves the stored settings as they were.
 */
package dradatra.lottery.settings

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import dradatra.library.tools.Log
import dradatra.lottery.R
import dradatra.lottery.util.SettingUtils

class LotteryAlarmDialogFragment : DialogFragment() {

    companion object {
        val TAG: String = LotteryAlarmDialogFragment::class.java.simpleName
    }

    private val log = Log(TAG)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireActivity()
        // The slot order (keys 1, 2000, 1000, 500) must match the entries of
        // R.array.lottery_alarm, because the dialog reports taps by row position.
        val enabled = booleanArrayOf(
            SettingUtils.isLotteryAlarmEnabled(context, 1),
            SettingUtils.isLotteryAlarmEnabled(context, 2000),
            SettingUtils.isLotteryAlarmEnabled(context, 1000),
            SettingUtils.isLotteryAlarmEnabled(context, 500)
        )

        return with(AlertDialog.Builder(context)) {
            setTitle(R.string.select_lottery_alarm)
            setMultiChoiceItems(
                R.array.lottery_alarm,
                enabled
            ) { _: DialogInterface, which: Int, isChecked: Boolean ->
                log.d { "onClick() - which: $which, isChecked: $isChecked" }
                // which is the tapped row, so ticking the second row sets enabled[1], which Save
                // later stores under key 2000.
                enabled[which] = isChecked
            }
            setPositiveButton(R.string.save) { _: DialogInterface, _: Int ->
                SettingUtils.putLotteryAlarm(context, 1, enabled[0])
                SettingUtils.putLotteryAlarm(context, 2000, enabled[1])
                SettingUtils.putLotteryAlarm(context, 1000, enabled[2])
                SettingUtils.putLotteryAlarm(context, 500, enabled[3])
            }
            setNegativeButton(R.string.cancel, null)
            create()
        }
    }
}
