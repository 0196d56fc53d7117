/*
 * Keeps last-seen state in the default SharedPreferences. Each getter lambda reads the key that
 * its matching put function writes. Tab keys carry the tab category as a suffix, so each category
 * remembers its own selection.
 */
package dradatra.lottery.util

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager

object RecordUtils {
    val lastTabId = { context: Context, tabCategory: Int -> PreferenceManager.getDefaultSharedPreferences(context).getInt("record_last_tab_id_$tabCategory", 0) }
    /**
     * -1 is the stored value for "nothing saved" and maps to null. So if putLastSubId writes -1,
     * it is later read back as null.
     */
    val lastSubId = { context: Context, tabCategory: Int -> PreferenceManager.getDefaultSharedPreferences(context).getInt("record_last_sub_id_$tabCategory", -1).takeIf { id -> id != -1 } }
    /**
     * Returns 0 until putLastSpeettoUpdatedTime has been called.
     */
    val lastSpeettoUpdatedTime = { context: Context -> PreferenceManager.getDefaultSharedPreferences(context).getLong("record_speeto_last_updated_time", 0) }
    val appLastVersionCode = { context: Context -> PreferenceManager.getDefaultSharedPreferences(context).getInt("record_app_last_version_code", 0) }

    fun putLastTabId(context: Context, tabCategory: Int, tabId: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putInt("record_last_tab_id_$tabCategory", tabId)
        }
    }

    fun putLastSubId(context: Context, tabCategory: Int, subId: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putInt("record_last_sub_id_$tabCategory", subId)
        }
    }

    fun putLastSpeettoUpdatedTime(context: Context, time: Long) {
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putLong("record_speeto_last_updated_time", time)
        }
    }

    /**
     * Writes the constant 71, not a value passed in. After this runs, appLastVersionCode returns
     * 71.
     */
    fun putAppLastVersionCode(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            // Version code of this build
            putInt("record_app_last_version_code", 71)
        }
    }
}
