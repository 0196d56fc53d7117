/*
 * Robolectric tests of the Firebase Analytics events the app logs, read from the instance's events
 * list of name and Bundle pairs. Each test records the event count before launch and looks only at
 * later events, so events logged during setup don't count.
 */
package dradatra.lottery.settings

import androidx.preference.PreferenceManager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import dradatra.lottery.AppStart
import dradatra.lottery.R
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.SpeettoGameInfo
import dradatra.lottery.list.tools.QrCodeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    private val analytics get() = FirebaseAnalytics.getInstance(AppStart.app)

    @Before
    fun setUp() = AppStart.fresh()

    @After
    fun tearDown() = AppStart.clear()

    /**
     * Returns the Bundles of events after index start that have the given name, in logged order.
     */
    private fun eventsSince(start: Int, name: String) = analytics.events.drop(start).filter { it.first == name }.map { it.second }

    @Test
    fun listTabsSendScreenViews() {
        // One Speetto 1000 game is stored before launch so that the second main tab has a page to
        // report.
        AppStart.offMain {
            AppDatabase.getInstance(AppStart.app).speettoGameInfoDao()
                .insert(listOf(SpeettoGameInfo(gameType = 1000, gameOrder = 30, rank = 1, prizeMoney = 500_000_000)))
        }
        val start = analytics.events.size
        val activity = AppStart.launch().get()
        activity.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(1)!!.select()
        repeat(10) { AppStart.idle() }
        // Opening the app reports the lotto winning screen, and switching to main tab 1 reports
        // the Speetto 1000 page.
        assertEquals(listOf("LottoWinning", "Speetto1000"), eventsSince(start, "screen_view").map { it.getString("screen_name") })
    }

    @Test
    fun settingsSnapshotIsSentAtStart() {
        PreferenceManager.getDefaultSharedPreferences(AppStart.app).edit()
            .putInt("setting_dark_mode", 1).putBoolean("setting_lottery_alarm_2000", false).commit()
        AppStart.offMain {
            AppDatabase.getInstance(AppStart.app).lottoQrCodeDao()
                .insert(QrCodeActivity.parseUrl("http://m.dhlottery.co.kr/?v=1150m020914283540m0102030405061234567890"))
        }
        val start = analytics.events.size
        AppStart.launch()
        // Idles up to 60 times and stops once a settings event appears; single then requires
        // exactly one such event.
        repeat(60) { if (eventsSince(start, "settings").isEmpty()) AppStart.idle() }
        val settings = eventsSince(start, "settings").single()
        // Dark mode 1 is reported as dark, the disabled 2000 alarm as false, the unset alarms as
        // true, and the one stored QR code as a count of 1.
        assertEquals(
            mapOf("dark_mode" to "dark", "lotto_alarm" to "true", "speetto_2000_alarm" to "false",
                "speetto_1000_alarm" to "true", "speetto_500_alarm" to "true", "qr_code_count" to "1"),
            settings.keySet().associateWith { settings.getString(it) }
        )
    }
}
