/*
 * Collects shared helpers for string parsing and highlighting, Calendar building and formatting,
 * dark mode and system-bar handling, lifecycle-bound preference listeners, screen size and drawer
 * closing. Most functions are independent extensions. The shared state is the KST zone and the
 * debug formatter built on first use. getKstCalendar changes the process-wide default time zone,
 * which later Calendar.getInstance calls in toCalendar and the copy helpers then pick up.
 * registerPreferenceListener reads a Fragment's view lifecycle, so it can only be called while
 * that view exists.
 */
package dradatra.library.tools

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.text.HtmlCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.ThreadLocalRandom
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import android.view.LayoutInflater

//===========================================================================================================

/**
 * LayoutInflater
 */
val Context.layoutInflater: LayoutInflater
    get() {
        // getSystemService can return null when the service is unavailable; the getter turns that
        // into an exception so callers always get a non-null inflater.
        return ContextCompat.getSystemService(this, LayoutInflater::class.java)
            ?: throw IllegalStateException("Null system service.")
    }

//===========================================================================================================

/**
 * 소요시간 (단위: 밀리초)
 */
fun consumeTime(startTime: Long): String {
    // Delegates to consumeTimeRaw so both read the clock the same way; a start 1500 ms ago yields
    // "consumeTime: 1500ms".
    return "consumeTime: ${consumeTimeRaw(startTime)}ms"
}

/**
 * 소요시간 (단위: 밀리초) → 숫자
 */
fun consumeTimeRaw(startTime: Long): Long {
    // Wall-clock difference: startTime must come from System.currentTimeMillis, and a clock change
    // in between can make the result negative.
    return System.currentTimeMillis() - startTime
}

//===========================================================================================================

/**
 * 기본 코루틴 구문
 */
fun ViewModel.defaultContext(): CoroutineContext {
    // The plus keeps viewModelScope's Job and other elements and replaces only the dispatcher with
    // Dispatchers.Default.
    return viewModelScope.coroutineContext + Dispatchers.Default
}

//===========================================================================================================

/**
 * String 다중 포함 여부
 */
fun String.containsAll(vararg others: String): Boolean {
    // Stops at the first word not found and is case-sensitive. With no arguments the loop is
    // skipped and the result is true.
    for (word in others) {
        if (word in this)
            continue
        return false
    }
    return true
}

//===========================================================================================================

/**
 * String 태그 제거
 */
fun String.removeHtmlTag(): String {
    // Parses the text as HTML, so tags are dropped and entities such as &amp; decoded, then
    // flattens the spans to plain text.
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
}

/**
 * String 숫자만 추출
 */
fun String.numberOnly(): String {
    // Tags are stripped first so digits inside tag attributes are not kept; every non-digit run is
    // then deleted, e.g. "<b>1,2</b>3" becomes "123".
    return removeHtmlTag().replace("\\D+".toRegex(), "")
}

/**
 * String 원하는 문자열 영역 자르기
 */
fun String.substring(startWord: String? = null, endWord: String? = null): String {
    // A missing startWord starts at 0, as a null one does.
    val startIndex = if (startWord == null) 0 else indexOf(startWord).let { if (it < 0) 0 else it + startWord.length }
    // endWord is searched from startIndex, after startWord, and must be present. Otherwise endIndex
    // is -1 and substring throws. Example: "a[b]c".substring("[", "]") gives startIndex=2,
    // endIndex=3, result "b".
    val endIndex = if (endWord == null) length else indexOf(endWord, startIndex)
    // Int arguments resolve to the standard library overload, not to this function, so there is no
    // recursion.
    return substring(startIndex, endIndex)
}

//===========================================================================================================

/**
 * List<String> 줄바꿈 메서드
 */
fun List<String>.joinToNewLine(): String {
    // An empty list yields an empty string, and no trailing newline is added.
    return this.joinToString("\n")
}

//===========================================================================================================

/**
 * yyyyMMdd[HH[mm]] 간편 포맷을 Calendar 객체로 변환 (24시는 다음 날 0시로 처리)
 */
fun String?.toCalendar(): Calendar {
    // Only 8, 10 or 12 characters (yyyyMMdd, yyyyMMddHH, yyyyMMddHHmm) are parsed. Null or any
    // other length falls back to the current time from getKstCalendar, which also switches the
    // default zone to KST. Non-digit characters throw NumberFormatException.
    return if (this == null || (length != 12 && length != 10 && length != 8)) {
        getKstCalendar()
    } else {
        val year = substring(0, 4).toInt()
        // Months 01 to 12 map to Calendar's zero-based constants; any other value throws.
        val month = substring(4, 6).toInt().toMonthConstant()
        val day = substring(6, 8).toInt()
        val hour = if (length != 8) substring(8, 10).toInt() else 0
        val minute = if (length == 12) substring(10, 12).toInt() else 0
        // Uses the default time zone and a lenient calendar. Seconds and milliseconds are zeroed,
        // so equal strings give equal instants.
        val calendar = Calendar.getInstance()

        calendar.set(year, month, day, hour, minute, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        // 24시는 다음 날 0시로 처리한다.
        if (hour == 24) {
            // The hour is reset before the day is added, because the lenient calendar has already
            // rolled hour 24 into the next day and the add alone would land two days ahead. With
            // the reset, yyyyMMdd24 becomes the next day at 00:00, rolling month and year as
            // needed.
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.add(Calendar.DATE, 1)
        }

        return calendar
    }
}

/**
 * 밀리초 타임으로 부터 Calendar 객체로 변환
 */
fun Long.toCalendar(): Calendar {
    // Only the instant is set, so the fields reflect whatever default zone is in effect when they
    // are read.
    val calendar = Calendar.getInstance()

    calendar.timeInMillis = this

    return calendar
}

/**
 * 월 Int to Constant
 */
private fun Int.toMonthConstant(): Int {
    return when (this) {
        1 -> Calendar.JANUARY
        2 -> Calendar.FEBRUARY
        3 -> Calendar.MARCH
        4 -> Calendar.APRIL
        5 -> Calendar.MAY
        6 -> Calendar.JUNE
        7 -> Calendar.JULY
        8 -> Calendar.AUGUST
        9 -> Calendar.SEPTEMBER
        10 -> Calendar.OCTOBER
        11 -> Calendar.NOVEMBER
        12 -> Calendar.DECEMBER
        else -> throw IllegalStateException("Wrong value.")
    }
}

/**
 * 현재 요일
 */
val Calendar.dayOfWeek: Int
    get() {
        // Follows Calendar's constants, Sunday = 1 through Saturday = 7.
        return this[Calendar.DAY_OF_WEEK]
    }

/**
 * 현재 시각
 */
val Calendar.hourOfDay: Int
    get() {
        // 24-hour clock value, 0 to 23.
        return this[Calendar.HOUR_OF_DAY]
    }

/**
 * 현재 분
 */
val Calendar.minute: Int
    get() {
        return this[Calendar.MINUTE]
    }

/**
 * Calendar → Calendar 복사
 **/
fun Calendar.copy(): Calendar {
    // clone copies the fields and the time zone, so changing the copy leaves the original
    // untouched.
    return this.clone() as Calendar
}

/**
 * Calendar → Calendar 일자까지만 복사
 **/
fun Calendar.copyUntilDate(): Calendar {
    // Zeroes the time fields of the copy, giving the start of the same day in the copy's own zone.
    return copy().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}

/**
 * Calendar → 디버그용 문자열
 **/
private val debugTimeFormat: SimpleDateFormat by lazy { kstDateFormat("yyyy-MM-dd HH:mm:ss") }

fun Calendar?.toDebug(): String {
    // Formats in KST whatever the calendar's own zone is; a null receiver yields the literal text
    // "null".
    return this?.let { debugTimeFormat.format(it.time) } ?: "null"
}

//===========================================================================================================

/**
 * Calendar 객체를 빈 값으로 시작하기
 */
val emptyCalendar: Calendar
    get() = Calendar.getInstance().apply { clear() }

/**
 * Calendar 객체를 KST(Korea Standard Time)로 표준화해주는 함수
 */
private val kstTimeZone: TimeZone = TimeZone.getTimeZone("Asia/Seoul")

/**
 * Builds a new formatter on each call with the Korean locale and the KST zone, so output does not
 * depend on the device zone.
 */
val kstDateFormat: (String) -> SimpleDateFormat = { SimpleDateFormat(it, Locale.KOREA).apply { timeZone = kstTimeZone } }

private var prevTimeZone = kstTimeZone

fun getKstCalendar(): Calendar {
    // The default zone is compared on each call. When it differs, the change is logged and KST
    // becomes the default for the whole process, which affects every later Calendar.getInstance
    // and toCalendar call.
    val currentTimeZone = TimeZone.getDefault()

    if (currentTimeZone != kstTimeZone) {
        Log.w("Utils") { "kstCalendar() - TimeZone: ${currentTimeZone.id} → ${kstTimeZone.id}" }

        prevTimeZone = currentTimeZone
        TimeZone.setDefault(kstTimeZone)
    }

    // The returned calendar uses the now-default KST zone.
    return Calendar.getInstance()
}

//===========================================================================================================

/**
 * Random 객체를 가져온다.
 */
val random: Random
    get() {
        // ThreadLocalRandom belongs to the calling thread, so the value should be used on the
        // thread that read it rather than stored and shared.
        return ThreadLocalRandom.current()
    }

//===========================================================================================================

/**
 * 다크모드 설정
 * @param status: 0 = 라이트, 1 = 다크, 2 = 시스템 설정
 */
fun setDarkMode(status: Int) {
    // Only 0, 1 and 2 are accepted; anything else throws.
    val darkMode = when (status) {
        0 -> AppCompatDelegate.MODE_NIGHT_NO
        1 -> AppCompatDelegate.MODE_NIGHT_YES
        2 -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        else -> throw IllegalStateException("Wrong mode.")
    }

    // Applies to every AppCompat activity, and running ones may be recreated to match.
    AppCompatDelegate.setDefaultNightMode(darkMode)
}

/**
 * 시스템바 아이콘 색상 설정
 * @param isDarkMode: 다크모드 여부 (null 이면 현재 설정을 따른다)
 */
fun setSystemBarIconColor(activity: Activity, isDarkMode: Boolean? = null) {
    // With null, reads the night bits of the activity's current configuration, so it reflects the
    // mode actually applied, including one forced through setDarkMode.
    val darkMode = isDarkMode ?: (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)

    Log.v(activity.javaClass.simpleName) { "setSystemBarIconColor() - isDarkMode: $darkMode" }

    WindowInsetsControllerCompat(activity.window, activity.window.decorView).run {
        // A light appearance means dark icons, so a dark theme gets light icons and a light theme
        // gets dark ones.
        isAppearanceLightStatusBars = !darkMode
        isAppearanceLightNavigationBars = !darkMode
    }
}

//===========================================================================================================

/**
 * InsetApply
 */
fun setSystemBarInsets(
    activity: Activity,
    view: View,
    topView: View? = null,
    bottomApply: Boolean = true,
    hasKeyboard: Boolean = false,
    onInsets: ((rootView: View, insets: Insets) -> Unit)? = null,
) {
    // 안드로이드 15 이상에서만 시스템바 인셋을 처리한다.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        return
    }

    // Turns off the system scrim behind a transparent navigation bar so edge-to-edge content shows
    // through.
    activity.window.isNavigationBarContrastEnforced = false

    // The cutout is included so content also keeps clear of notches in landscape.
    val types = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()

    ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, windowInsets: WindowInsetsCompat ->
        val insets = windowInsets.getInsets(if (hasKeyboard) types or WindowInsetsCompat.Type.ime() else types)

        // With hasKeyboard the IME inset is merged in, so the bottom margin grows to the keyboard
        // height while it is shown.
        Log.v(activity.javaClass.simpleName) { "onApplyWindowInsets() - $insets" }

        // Insets become margins, not padding. The cast requires the parent to supply
        // MarginLayoutParams, otherwise it throws. Reassigning layoutParams requests a new layout.
        v.layoutParams = (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // topView 가 있는 경우에는 해당 View 에서 처리하는 것으로.
            if (topView == null) {
                topMargin = insets.top
            }
            if (bottomApply) {
                bottomMargin = insets.bottom
            }
            leftMargin = insets.left
            rightMargin = insets.right
        }

        // topView acts as a spacer of the top inset's height and is hidden when that inset is 0.
        topView?.let {
            it.layoutParams = it.layoutParams.apply {
                height = insets.top
            }
            it.isVisible = insets.top > 0
        }

        // Called after the margins are assigned, so the callback sees the updated layout params.
        onInsets?.let {
            it(v, insets)
        }

        // Returned unconsumed, so child views still receive the same insets.
        windowInsets
    }
}

/**
 * StatusBar Height
 */
fun getStatusBarHeight(activity: Activity): Int {
    // From API 30 the inset comes from the current window metrics. Below that, the framework
    // dimension is read, with 28dp as a fallback, e.g. 84 px at density 3.0.
    return when {
        Build.VERSION_CODES.R <= Build.VERSION.SDK_INT -> {
            activity.windowManager.currentWindowMetrics.windowInsets.getInsets(WindowInsets.Type.statusBars()).top
        }
        else -> {
            val resources = activity.resources
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")

            if (0 < resourceId) {
                resources.getDimensionPixelSize(resourceId)
            } else {
                (28 * resources.displayMetrics.density).toInt()
            }
        }
    }
}

//===========================================================================================================

/**
 * Preferences 변화감지 Listener
 */
fun registerPreferenceListener(
    fragment: Fragment,
    listenOnResume: Boolean = true,
    key: String? = null,
    fileKey: String? = null,
    listener: (SharedPreferences, String) -> Unit
) {
    // Uses the view lifecycle, so registrations end when the view is destroyed, not when the
    // fragment is.
    fragment.requireContext().registerPreferenceListener(fragment.viewLifecycleOwner.lifecycle, listenOnResume, key, fileKey, listener)
}

private fun Context.registerPreferenceListener(
    lifecycle: Lifecycle,
    listenOnResume: Boolean,
    key: String?,
    fileKey: String?,
    listener: (SharedPreferences, String) -> Unit
) {
    // fileKey selects a named private file; null uses the default preferences file.
    val sharedPreferences = if (fileKey == null) {
        PreferenceManager.getDefaultSharedPreferences(this)
    } else {
        getSharedPreferences(fileKey, Context.MODE_PRIVATE)
    }
    // One listener instance is created and captured by the observers, so register and unregister
    // always get the same object. With a key, only that key triggers the callback. Without one,
    // every change with a non-null key does, and a null changedKey from clearing the file is
    // ignored.
    val onSharedPreferenceChangedListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, changedKey ->
        if (key != null) {
            if (key == changedKey) {
                listener(sharedPreferences, key)
            }
        } else if (changedKey != null) {
            // Preferences 전체 변화에 반응 (changedKey 가 null 인 경우는 무시한다.)
            listener(sharedPreferences, changedKey)
        }
    }

    // In this mode, changes made while the view is paused are not reported, so the callback must
    // re-read values on resume if it needs them.
    if (listenOnResume) {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangedListener)
            }

            override fun onPause(owner: LifecycleOwner) {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangedListener)
            }
        })
    } else {
        // Registered at once and kept until the view is destroyed, so changes made in the
        // background are reported too.
        sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangedListener)

        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangedListener)
            }
        })
    }
}

//===========================================================================================================

/**
 * PendingIntent 플래그
 */
fun getPendingIntentFlags(): Int = if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
    // From API 31 a mutability flag is required when creating a PendingIntent. UPDATE_CURRENT
    // replaces the extras of a matching existing intent.
    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
} else {
    PendingIntent.FLAG_UPDATE_CURRENT
}
//===========================================================================================================

/**
 * 화면 크기
 */
fun Activity.getScreenSize(excludeBars: Boolean = false): ScreenSize {
    return if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
        this.windowManager.currentWindowMetrics.let {
            val width = it.bounds.width()
            val height = it.bounds.height()

            if (excludeBars) {
                // 내비게이션바와 디스플레이 컷아웃 영역을 제외한다.
                val types = WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
                // getInsetsIgnoringVisibility counts the bars even when hidden, so the size stays
                // the same when they are toggled. The status bar is not subtracted. Example:
                // 1080x2400 with a 132 px navigation bar and no cutout gives 1080x2268.
                val insets = it.windowInsets.getInsetsIgnoringVisibility(types)

                val stripWidth = insets.run { left + right }
                val stripHeight = insets.run { top + bottom }

                ScreenSize(width - stripWidth, height - stripHeight)
            } else {
                ScreenSize(width, height)
            }
        }
    } else {
        // Below API 30, getMetrics reports the area given to the app and getRealMetrics the full
        // display.
        DisplayMetrics().also {
            val display = this.windowManager.defaultDisplay

            if (excludeBars) {
                display.getMetrics(it)
            } else {
                display.getRealMetrics(it)
            }
        }.let { ScreenSize(it.widthPixels, it.heightPixels) }
    }
}

//===========================================================================================================

/**
 * Drawer 닫기
 */
fun DrawerLayout.close(gravity: Int = GravityCompat.START, onAfter: (() -> Unit)? = null) {
    // When the drawer at that gravity is already closed, nothing happens and onAfter is never
    // called.
    if (isDrawerOpen(gravity)) {
        onAfter?.let {
            addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
                override fun onDrawerClosed(drawerView: View) {
                    // Removes itself first, so it runs only for this one close.
                    removeDrawerListener(this)

                    it()
                }
            })
        }
        closeDrawer(gravity)
    }
}

//===========================================================================================================

/**
 * 특정 키워드에 하이라이트 주기
 */
fun toHighlightedText(text: String, keyword: String, @ColorInt keywordColor: Int): CharSequence {
    if (text.isEmpty()) {
        return text
    }
    // An empty keyword would never advance start in the loop below, so it returns the text
    // unchanged.
    if (keyword.isEmpty()) {
        return text
    }

    val keywordIndexes = mutableListOf<Int>()

    var start = 0
    while (start < text.length) {
        // Case-insensitive search. start jumps past each match so hits never overlap, e.g. "aa" in
        // "aaa" matches only at 0.
        val index = text.indexOf(keyword, start, true)

        if (index == -1) {
            break
        } else {
            keywordIndexes += index
        }
        start = index + keyword.length
    }

    // Each match gets a new span, because setting an already attached span instance again moves it
    // instead of adding a second one.
    return SpannableString(text).apply {
        for (startIndex in keywordIndexes) {
            setSpan(
                ForegroundColorSpan(keywordColor),
                startIndex,
                startIndex + keyword.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}
