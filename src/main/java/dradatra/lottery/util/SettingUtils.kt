/*
 * Reads and writes user settings in the default SharedPreferences. Each getter lambda supplies its
 * own default when the key is absent. Each put function commits through the androidx edit block.
 * Tab order and alarm keys are suffixed with their category or alarm id, so every suffix is stored
 * separately.
 */
package dradatra.lottery.util

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager

object SettingUtils {
    /**
     * The default sets bit 16 and bit 0, which equals 65537. Callers can test these bits with
     * isShifted.
     */
    val lottoWinningFilter = { context: Context -> PreferenceManager.getDefaultSharedPreferences(context).getInt("setting_lotto_winning_filter", 1 shl 16 or (1 shl 0)) }
    val lottoStoreFilter = { context: Context -> PreferenceManager.getDefaultSharedPreferences(context).getInt("setting_lotto_store_filter", 0) }
    /**
     * Defaults to 2 when the user has never chosen a mode.
     */
    val darkMode = { context: Context -> PreferenceManager.getDefaultSharedPreferences(context).getInt("setting_dark_mode", 2) }
    /**
     * Null when nothing is saved; TabUtils.tabIds then falls back to its built-in order.
     */
    val tabOrder = { context: Context, tabCategory: Int -> PreferenceManager.getDefaultSharedPreferences(context).getString("setting_tab_order_$tabCategory", null) }
    /**
     * Each alarm id has its own key, and an alarm counts as enabled until it is switched off.
     */
    val isLotteryAlarmEnabled = { context: Context, whichAlarm: Int -> PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_lottery_alarm_$whichAlarm", true) }

    fun putLottoWinningFilter(context: Context, filter: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putInt("setting_lotto_winning_filter", filter)
        }
    }

    fun putLottoStoreFilter(context: Context, filter: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putInt("setting_lotto_store_filter", filter)
        }
    }

    fun putDarkMode(context: Context, mode: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putInt("setting_dark_mode", mode)
        }
    }

    fun putLotteryAlarm(context: Context, whichAlarm: Int, enabled: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putBoolean("setting_lottery_alarm_$whichAlarm", enabled)
        }
    }

    /**
     * order is expected as space-separated integers, the format setTabIds writes and tabIds
     * parses.
     */
    fun putTabOrder(context: Context, tabCategory: Int, order: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putString("setting_tab_order_$tabCategory", order)
        }
    }
}
