/*
 * Calls LottoParser and SpeettoParser directly on the SiteServer pages and checks each parsed
 * field, including the sample images that SpeettoParser writes to filesDir. The app is never
 * launched, so there is no fresh or clear step. Each test body runs inside offMain.
 */
package dradatra.lottery.update

import dradatra.library.tools.getKstCalendar
import dradatra.lottery.AppStart
import dradatra.lottery.SiteServer
import dradatra.lottery.AppStart.offMain
import dradatra.lottery.update.parser.LottoParser
import dradatra.lottery.update.parser.SpeettoParser
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The parsers on the pages of the site replacement (stubs/site/Server.java). */
@RunWith(RobolectricTestRunner::class)
class SiteParsersTest {

    @Before
    fun setUp() {
        SiteServer.start()
        // The app's first getKstCalendar() makes KST the default zone, in which the parsers read dates.
        getKstCalendar()
    }

    private fun kst(calendar: Calendar) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).apply { timeZone = getKstCalendar().timeZone }.format(calendar.time)

    @Test
    fun lottoPagesGiveDrawsTheirStoresAndTheExpectedPrize() = offMain {
        assertEquals(listOf(1150, 1149, 1148), LottoParser.parseAllWinningOrders())
        val draw = LottoParser.parseEachWinning(1150)
        assertEquals(1150, draw.gameOrder)
        // The draw date is midnight KST of the draw day.
        assertEquals("2024-12-14 00:00", kst(draw.drawDate))
        // The six numbers come first in ascending order, with the bonus number last.
        draw.winningNumber.run { assertEquals(listOf(2, 9, 14, 28, 35, 40, 17), listOf(number1st, number2nd, number3rd, number4th, number5th, number6th, numberBonus)) }
        draw.prizeMoney.run { assertEquals(listOf(1987654321L, 48765432, 1398765, 50000, 5000), listOf(rank1st, rank2nd, rank3rd, rank4th, rank5th)) }
        draw.winnerNumber.run { assertEquals(listOf(14, 95, 3310, 160222, 2601345), listOf(rank1st, rank2nd, rank3rd, rank4th, rank5th)) }
        // Automatic, manual and semiautomatic winners sum to 9 + 4 + 1 = 14, the number of
        // first-prize winners above.
        draw.winnerComposition.run { assertEquals(listOf(9, 4, 1), listOf(automatic, manual, semiautomatic)) }

        assertEquals(listOf(1150, 1149, 1148), LottoParser.parseAllStoreOrders())
        val stores = LottoParser.parseEachStore(1149)
        // Both stores belong to draw 1149, the round that was asked for.
        assertEquals(listOf(1149, 1149), stores.map { it.gameOrder })
        // Each name is "N. name(method)".
        assertEquals(listOf("1. 로또명당(", "2. 행운복권방("), stores.map { it.name.substringBefore('(') + "(" })
        assertEquals(listOf("대구 중구 동성로 7", "서울 강남구 테헤란로 101"), stores.map { it.address })

        val expected = LottoParser.parseExpectedPrizeMoney()
        assertEquals("2024-12-20 18:00", kst(expected.standardTime))
        assertEquals(2345678900L to 98765432000L, expected.prizeMoney1st to expected.cumulativeSaleMoney)
    }

    @Test
    fun scratchCardPagesGiveGamesRoundsImagesAndWinners() = offMain {
        val context = AppStart.app
        val (games, images) = SpeettoParser.parseGameInfos(context)
        // One image per game type, each for that type's latest round.
        assertEquals(listOf(2000 to 56, 1000 to 88, 500 to 70), images.map { it.gameType to it.gameOrder })
        val latest2000 = games.filter { it.gameType == 2000 }
        assertEquals(listOf(56, 56, 56), latest2000.map { it.gameOrder })
        assertEquals(listOf(1_000_000_000L, 10_000_000, 1_000_000), latest2000.map { it.prizeMoney })
        // Round 56 of type 2000 has three prize rows, ranks 1 to 3.
        assertEquals(listOf(4, 10, 200), latest2000.map { it.winningCount })
        assertEquals("1/5,000,000", latest2000.first().winningProbability)

        // A round on the main page but not in the prize structure (2000/55) takes its type's rows and its own image.
        val rounds = SpeettoParser.parseReleaseRateRemainCount(context, games, images)
        // Four rounds (2000/55, 2000/56, 1000/88 and 500/70, as the image files below show) times
        // three ranks gives 12 rows.
        assertEquals(12, rounds.size)
        val round55 = rounds.filter { it.gameType == 2000 && it.gameOrder == 55 }
        assertEquals(listOf(1 to 1, 2 to 2, 3 to 12), round55.map { it.rank to it.remainCount })
        assertEquals(listOf(1_000_000_000L, 10_000_000, 1_000_000), round55.map { it.prizeMoney })
        assertEquals(99f, round55.first().releaseRate)
        assertEquals("2024-12-19 18:00", kst(rounds.first { it.gameType == 1000 }.standardTime))
        assertEquals(listOf(3, 8, 150), rounds.filter { it.gameType == 2000 && it.gameOrder == 56 }.map { it.remainCount })
        // Each of the four rounds has its own image file, including 2000/55, which has no row in
        // the prize structure.
        assertEquals(listOf("speetto_sample_image_1000_88_1.png", "speetto_sample_image_2000_55_00.png", "speetto_sample_image_2000_56_0.png", "speetto_sample_image_500_70_2.png"),
            context.filesDir.list()!!.filter { it.startsWith("speetto_sample_image") }.sorted())

        // Winners are read newest first until an older round.
        val winners = SpeettoParser.parseWinnings(2000, 56)
        // Fills in storeAddress on the winners list in place; the assertion below reads it from
        // the same objects.
        SpeettoParser.parseStoreAddress(winners)
        assertEquals(listOf("1 1000000000 2024-12-16 00:00 행운슈퍼 서울 종로구 종로 1", "2 10000000 2024-12-12 00:00 대박복권방 부산 중구 중앙대로 10"),
            winners.map { "${it.rank} ${it.prizeMoney} ${kst(it.payDate)} ${it.storeName} ${it.storeAddress}" })
        // Asking for round 55 returns only round 55's winners.
        assertEquals(listOf(55), SpeettoParser.parseWinnings(2000, 55).map { it.gameOrder })
    }
}
