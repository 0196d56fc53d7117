/*
 * Moves preference values from old key names to new ones, once per install. A stored flag
 * short-circuits later calls. Otherwise local helpers copy each old value to its new key through
 * one editor and remove the old key. The flag is written in that same editor before a synchronous
 * commit, so the moved values and the flag are saved together.
 */
package dradatra.lottery.tools.migrate

import android.content.Context
import androidx.preference.PreferenceManager
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime

object PreferenceMigrate {

    private val log: Log by lazy(LazyThreadSafetyMode.NONE) { Log(PreferenceMigrate::class.java.simpleName) }

    fun legacyKey(context: Context) {
        val millis = System.currentTimeMillis()
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        // 마이그레이션 여부 확인
        if (sharedPreferences.getBoolean("migrate_legacy_key", false)) return

        val editor = sharedPreferences.edit()

        // Int.MIN_VALUE marks a missing key, so only other stored values are copied. The old key
        // is removed either way, and the Long and String helpers follow the same pattern.
        fun putInt(oldKey: String, newKey: String) {
            val value = sharedPreferences.getInt(oldKey, Int.MIN_VALUE)
            if (value != Int.MIN_VALUE) {
                editor.putInt(newKey, value)
            }
            editor.remove(oldKey)
        }

        fun putLong(oldKey: String, newKey: String) {
            val value = sharedPreferences.getLong(oldKey, Long.MIN_VALUE)
            if (value != Long.MIN_VALUE) {
                editor.putLong(newKey, value)
            }
            editor.remove(oldKey)
        }

        fun putString(oldKey: String, newKey: String) {
            val value = sharedPreferences.getString(oldKey, null)
            if (value != null) {
                editor.putString(newKey, value)
            }
            editor.remove(oldKey)
        }

        // Unlike the other helpers, this always writes the new key, falling back to the given
        // default when the old key is absent.
        fun putBoolean(oldKey: String, newKey: String, default: Boolean) {
            val value = sharedPreferences.getBoolean(oldKey, default)
            editor.putBoolean(newKey, value)
            editor.remove(oldKey)
        }

        // setting
        putInt("KEY_LOTTO_WINNING_FILTER", "setting_lotto_winning_filter")
        putInt("KEY_LOTTO_STORE_FILTER", "setting_lotto_store_filter")
        // Ids 0 to 2 each give one key pair, so KEY_LAST_TAB_ID_2 moves to record_last_tab_id_2.
        for (id in listOf(0, 1, 2)) {
            putInt("KEY_LAST_TAB_ID_$id", "record_last_tab_id_$id")
        }
        for (id in listOf(0, 1, 2)) {
            putInt("KEY_LAST_SUB_ID_$id", "record_last_sub_id_$id")
        }
        // The dark mode value is dropped rather than moved.
        editor.remove("KEY_DARK_MODE")
        for (id in listOf(0, 1, 2)) {
            putString("KEY_TAB_ORDER_$id", "setting_tab_order_$id")
        }
        // Each listed number gives one pair, so KEY_LOTTERY_ALARM_500 moves to
        // setting_lottery_alarm_500 and is true when the old key was never set.
        for (paperNumber in listOf(1, 2000, 1000, 500)) {
            putBoolean("KEY_LOTTERY_ALARM_$paperNumber", "setting_lottery_alarm_$paperNumber", true)
        }
        // record
        putLong("KEY_LAST_SPEETTO_UPDATED_TIME", "record_speeto_last_updated_time")
        putInt("KEY_LAST_VERSION_CODE", "record_app_last_version_code")
        putLong("KEY_LAST_APP_UPDATE_CHECKED_TIME", "record_app_update_last_checked_time")

        // 마이그레이션 완료
        editor.putBoolean("migrate_legacy_key", true)
        // commit writes synchronously, so reads after this call see the migrated keys and the
        // flag.
        editor.commit()

        log.w { "legacyKey() - ${consumeTime(millis)}" }
    }

}
