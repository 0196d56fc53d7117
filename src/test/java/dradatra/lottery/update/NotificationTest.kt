/*
 * Checks the notifications that Update posts and the drawer's alarm settings. It covers the lotto
 * draw and won-ticket notifications, the scratch-card new-round and remaining-count notifications,
 * and the settings dialog, which requires POST_NOTIFICATIONS first. setUp grants that permission
 * and starts SiteServer. The Update functions are called directly through offMain, not through
 * WorkManager, and each notification is read back by its id through the shadow
 * NotificationManager.
 */
package dradatra.lottery.update

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationView
import dradatra.library.tools.PermissionUtils
import dradatra.lottery.AppStart
import dradatra.lottery.R
import dradatra.lottery.SiteServer
import dradatra.lottery.list.database.LottoQrCode
import dradatra.lottery.list.database.SpeettoGameInfo
import dradatra.lottery.list.viewpager.LottoPagerFragment
import dradatra.lottery.update.Steps.db
import dradatra.lottery.AppStart.offMain
import dradatra.lottery.update.Steps.until
import dradatra.lottery.util.SettingUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    private val app get() = AppStart.app
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * toString() on a missing extra gives the text "null", so an absent title or text fails the
     * comparison instead of throwing.
     */
    private val Notification.title get() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()
    private val Notification.text get() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Before
    fun setUp() {
        AppStart.fresh()
        SiteServer.start()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() = AppStart.clear()

    @Test
    fun newDrawsAndWonTicketsAreNotifiedAndTheTicketOneOpensTheTicketTab() {
        // Read as two-digit numbers against draw 1150's 2 9 14 28 35 40 with bonus 17 (see
        // SiteParsersTest), the first game matches five numbers plus the bonus and the second
        // matches three. That fits the "Rank 2, Rank 5" text checked below; the third game matches
        // nothing.
        val ticket = LottoQrCode().apply { gameOrder = 1150; numbers = "020914283517 020914010304 010304050607"; url = "http://m.dhlottery.co.kr/?v=1150" }
        offMain { db.lottoQrCodeDao().insert(ticket) }
        offMain { Update.lottoWinning(app) }

        // Ids 0 and 1: the draw notification first, then the ticket notification.
        assertEquals(2, notifications.allNotifications.size)
        val draws = notifications.getNotification(0)
        assertEquals("lottery_alarm", draws.channelId)
        assertEquals("Lotto 1st prize", draws.title)
        // The full text is passed as the failure message, so a mismatch shows what was actually
        // posted.
        assertTrue(draws.text, draws.text.startsWith("Draw 1150: 14 winners, about 19.9 hundred million won each"))
        val won = notifications.getNotification(1)
        assertEquals("Lotto ticket result", won.title)
        assertEquals("Draw 1150 Rank 2, Rank 5", won.text)

        // Starting the activity with the ticket notification's own intent must land on page 3 of
        // the lotto pager.
        val activity = AppStart.launch(shadowOf(won.contentIntent).savedIntent).get()
        val lottoTabs = { activity.supportFragmentManager.fragments.filterIsInstance<LottoPagerFragment>().single().requireView().findViewById<ViewPager2>(R.id.view_pager) }
        until("ticket record tab") { lottoTabs().currentItem == 3 }
    }

    @Test
    fun newScratchCardRoundAndRemainingCountChangeAreNotifiedWhereTheirSettingIsOn() {
        val old = listOf(
            SpeettoGameInfo(gameType = 2000, gameOrder = 55, rank = 1, prizeMoney = 1_000_000_000, remainCount = 2),
            SpeettoGameInfo(gameType = 1000, gameOrder = 87, rank = 1, prizeMoney = 500_000_000, remainCount = 5),
        )
        offMain { db.speettoGameInfoDao().insert(old) }
        // Type 1000 is switched off, so its site round 88 is not notified, leaving exactly two
        // notifications for type 2000.
        SettingUtils.putLotteryAlarm(app, 1000, false)
        offMain { Update.speetto(app) }

        assertEquals(2, notifications.allNotifications.size)
        val round = notifications.getNotification(2010)
        assertEquals("Speetto 2000: new game", round.title)
        assertEquals("Draw 55 to 56", round.text)
        val opens = shadowOf(round.contentIntent).savedIntent
        // The intent carries the tab id 102000 and the new round number, 56.
        assertEquals(102000 to 56, opens.getIntExtra("KEY_TAB_ID", -1) to opens.getIntExtra("KEY_GAME_ORDER", -1))
        // The id here is 100000 plus the game type plus the round: 102055.
        val remaining = notifications.getNotification(100000 + 2000 + 55)
        assertEquals("Speetto 2000 game 55: remaining prizes changed", remaining.title)
        // Rank 1 had a stored count of 2 and the site now gives 1. Ranks 2 and 3 had no stored
        // row, so only their new counts appear.
        assertEquals("Rank 1: 2 to 1 tickets / Rank 2: 2 tickets / Rank 3: 12 tickets", remaining.text)
    }

    @Test
    fun alarmSettingsFromTheDrawerAskForThePermissionFirstAndSilenceTheirNotifications() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = AppStart.launch().get()
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        activity.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.navigation_menu_alarm, 0)
        AppStart.idle()
        val fragments = { activity.supportFragmentManager.fragments }
        // With the permission denied, the settings dialog is held back and a guide dialog is shown
        // in its place.
        assertTrue(fragments().none { it.tag == "LotteryAlarmDialogFragment" })
        (fragments().filterIsInstance<PermissionUtils.GuideDialogFragment>().single().dialog as AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Robolectric only records the permission request, so the grant and its result are
        // delivered by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        AppStart.idle()

        val dialog = (fragments().single { it.tag == "LotteryAlarmDialogFragment" } as DialogFragment).dialog as AlertDialog
        // The dialog's list rows exist only once the list is laid out, and getChildAt(0) below
        // needs them.
        Steps.settle()
        assertTrue(dialog.listView.isItemChecked(0))
        // Clicking item 0 unchecks it, turning off type 1 and leaving the other three types on.
        dialog.listView.performItemClick(dialog.listView.getChildAt(0), 0, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.idle()
        assertEquals(listOf(false, true, true, true), listOf(1, 2000, 1000, 500).map { SettingUtils.isLotteryAlarmEnabled(app, it) })

        // The update still stores draw 1150, but with type 1 off no notification is posted.
        offMain { Update.lottoWinning(app) }
        assertEquals(1150, offMain { db.lottoWinningDao().getAllOrders() }.first())
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
