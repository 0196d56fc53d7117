/*
 * Checks whether the Play Store lists a newer version than the running app, and offers an update
 * dialog if so. check() skips all work when less than three hours have passed since the time
 * stored in default SharedPreferences. Otherwise it launches a coroutine in the activity's
 * lifecycleScope that fetches the store page through HtmlParser on the IO dispatcher. It parses
 * the page with parseVersionV2 and falls back to parseVersionV3, then filters the result through
 * isValid and shouldUpdate. The checked time is written in a finally block, so a failed or
 * fruitless check still postpones the next one by three hours.
 */
package dradatra.library.tools

import android.content.Context
import android.text.format.DateUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dradatra.library.R

internal object AppUpdateChecker {
    private val log = Log(AppUpdateChecker::class.java.simpleName)

    /**
     * Two calls made before the first coroutine reaches putCheckedTime both pass the time gate,
     * because the timestamp is written only after the fetch ends.
     */
    fun check(activity: FragmentActivity, currentVersionName: String) {
        if (!hasPassedEnoughTime(context = activity)) return

        activity.lifecycleScope.launch {
            val start = System.currentTimeMillis()
            val debugDialogFragmentShow = lazy {{
                debugDialogMessage: String ->

                try {
                    DebugDialogFragment.show(
                        fragmentManager = activity.supportFragmentManager,
                        message = debugDialogMessage
                    )
                } catch (e: Exception) {
                    log.e { "check() - While show debug dialog. $e" }
                }
            }}

            try {
                // The hl=ko parameter requests the Korean page, whose label texts the two parsers
                // search for.
                val url = "https://play.google.com/store/apps/details" +
                        "?id=${activity.packageName}" +
                        "&hl=ko"
                val pair = getLatestVersionInfo(url = url)
                if (pair != null) {
                    val (storeVersionName, updateMessage) = pair

                    // isValid runs first so that shouldUpdate only receives digits and dots; any
                    // exception shouldUpdate still throws is caught below.
                    if (isValid(storeVersionName) && shouldUpdate(storeVersionName, currentVersionName = currentVersionName)) {
                        AppUpdateDialogFragment.show(
                            fragmentManager = activity.supportFragmentManager,
                            title = activity.getString(R.string.there_is_a_new_version),
                            message = updateMessage
                        )
                    }
                }
            } catch (e: Exception) {
                log.e { "check() - $e" }
            } finally {
                // Runs on success, on exception and on coroutine cancellation, so every attempt
                // resets the three-hour wait.
                putCheckedTime(activity)
            }

            val duration = consumeTime(start)
            log.d { "check() - $duration" }
        }
    }

    /**
     * True only when now is strictly later than the stored time plus three hours; e.g. a check
     * stored at 10:00 allows the next one just after 13:00.
     */
    private fun hasPassedEnoughTime(context: Context): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        val lastCheckedTime = preferences.getLong(
                "record_app_update_last_checked_time",
                emptyCalendar.timeInMillis
            ).toCalendar()

        // Three hours. With no stored value, the emptyCalendar time is compared instead.
        val hasPassed = getKstCalendar().timeInMillis > (lastCheckedTime.timeInMillis + DateUtils.HOUR_IN_MILLIS * 3)

        log.d { "hasPassedEnoughTime() - $hasPassed, lastCheckedTime: ${lastCheckedTime.toDebug()}" }
        return hasPassed
    }

    /**
     * Must use the same key that hasPassedEnoughTime reads; apply() writes to disk asynchronously,
     * but later reads in this process see the new value.
     */
    internal fun putCheckedTime(context: Context) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        editor.putLong("record_app_update_last_checked_time", getKstCalendar().timeInMillis)
        editor.apply()
    }

    /**
     * Returns the version name with an optional message, or null when no version was found. A
     * NoSuchElementException from parseVersionV3 is not caught here and propagates to check().
     */
    internal suspend fun getLatestVersionInfo(url: String): Pair<String, String?>? = withContext(Dispatchers.IO) {
        val lines = HtmlParser.parse(url = url)
        log.d { "getLatestVersionInfo() - url: $url, lines: ${lines.size}" }

        val pair = lazy {
            val parseAsV3 = lazy { parseVersionV3(lines) }

            // V2 is tried first; V3 is used when V2 finds no version or throws.
            try {
                val versionFromV2 = parseVersionV2(lines)
                if (versionFromV2.first != null)
                    versionFromV2
                else
                    parseAsV3.value
            } catch (e: Exception) {
                log.e { "getLatestVersionInfo() - While parse as v2." }
                parseAsV3.value
            }
        }

        val (versionName, message) = pair.value

        if (versionName == null) {
            log.e { "getLatestVersionInfo() - Fail to parse version name." }
            null
        } else {
            log.i { "getLatestVersionInfo() - versionName: $versionName\n$message" }
            Pair(first = versionName, second = message)
        }
    }

    /**
     * Returns (null, null) when no line holds the marker; otherwise the version may still be null
     * if nothing follows the marker.
     */
    internal fun parseVersionV2(lines: List<String>) : Pair<String?, String?> {
        val line = lines.firstOrNull { it.contains("새로운 기능") } ?: return Pair(null, null)

        val text = line.removeHtmlTag()

        // 0 = before the marker, 1 = the next line is the version, 2 = collecting message lines.
        // E.g. lines "새로운 기능", "v1.2.3", "Bug fixes", "부적절한 앱으로 신고" yield ("1.2.3", "v1.2.3\nBug
        // fixes").
        var state = 0
        var versionName: String? = null
        var updateMessage: String? = null

        val tags = text
            .split("\n")
            .filter { it.isNotEmpty() }

        for (tag in tags) {
            when {
                // Branch order matters: the marker check precedes the state tests, and the stop
                // marker precedes state 2, so the stop line is never appended.
                tag.contains("새로운 기능") -> {
                    state = 1
                }
                state == 1 -> {
                    // Removes every lowercase v, not just a leading one, while the message keeps
                    // the line unchanged.
                    versionName = tag.replace("v", "")
                    state++
                    updateMessage = tag
                }
                tag.contains("부적절한 앱으로 신고") -> {
                    break
                }
                state == 2 -> {
                    updateMessage += "\n$tag"
                }
            }
        }
        return Pair(first = versionName, second = updateMessage)
    }

    /**
     * Throws NoSuchElementException when no line contains the quoted marker, and always returns a
     * null message.
     */
    internal fun parseVersionV3(lines: List<String>) : Pair<String?, String?> {
        val versionLine = lines.first { it.contains("\"데이터를 삭제할 수 없음\"") }
        val versionPartial = versionLine.substring("\"데이터를 삭제할 수 없음\"")

        var firstQuoteChecked = false
        var versionName: String? = null

        val versionPartialChar = versionPartial
            .toCharArray()

        // Collects the characters between the first two quotes and stops at the closing one; e.g.
        // ,"1.4.0",[ gives 1.4.0.
        for (char in versionPartialChar) {
            when {
                char == '"' -> {
                    if (versionName == null) {
                        firstQuoteChecked = true
                    } else {
                        break
                    }
                }
                firstQuoteChecked && versionName == null -> {
                    versionName = char.toString()
                }
                firstQuoteChecked && versionName != null -> {
                    versionName += char
                }
            }
        }
        return Pair(first = versionName, second = null)
    }

    /**
     * Compares the first three dot-separated parts in order, major first; extra parts are ignored.
     * A part that is not a number throws NumberFormatException, and fewer than three parts throws
     * IndexOutOfBoundsException. E.g. store 1.10.0 against device 1.9.5 gives true, and 1.2.3
     * against 2.0.0 gives false.
     */
    internal fun shouldUpdate(storeVersion: String, currentVersionName: String): Boolean {
        // version name: major.minor.patch
        val storeVersionArray = storeVersion.split(".")
        val storeVersionMajor = storeVersionArray[0].toInt()
        val storeVersionMinor = storeVersionArray[1].toInt()
        val storeVersionPatch = storeVersionArray[2].toInt()

        val currentVersionArray = currentVersionName.split(".")
        val currentVersionMajor = currentVersionArray[0].toInt()
        val currentVersionMinor = currentVersionArray[1].toInt()
        val currentVersionPatch = currentVersionArray[2].toInt()

        val majorUpdate = (storeVersionMajor > currentVersionMajor)
        val minorUpdate = (storeVersionMajor == currentVersionMajor && storeVersionMinor > currentVersionMinor)
        val patchUpdate = (storeVersionMajor == currentVersionMajor && storeVersionMinor == currentVersionMinor && storeVersionPatch > currentVersionPatch)
        val needUpdate = (majorUpdate || minorUpdate || patchUpdate)

        log.d { "shouldUpdate() - $needUpdate, Store($storeVersion) > Device($currentVersionName)" }
        return needUpdate
    }

    /**
     * True only when every character is a digit or a dot; an empty string passes, since 0 equals
     * 0.
     */
    internal fun isValid(versionName: String): Boolean {
        val charArray = versionName
            .toCharArray()

        var matchCount = 0
        for (char: Char in charArray) {
            if (char.isDigit() || char == '.') matchCount++
        }
        val isValid = (charArray.size == matchCount)

        if (!isValid)
            log.e { "isValid() - Invalid version name. $versionName" }

        return isValid
    }
}
