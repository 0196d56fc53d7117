/*
 * Fetches lottery data through LottoParser and SpeettoParser, saves it through AppDatabase DAOs,
 * and posts notifications about what changed. Each public method of Update runs one update pass
 * and returns an Int code from the private constants at the bottom. The lotto winning and store
 * passes first read what is already saved, then parse only the game orders the web lists that the
 * database lacks or holds as flawed, and write the results before deciding on alarms. The speetto
 * pass reads stored rows inside its loop and replaces them only afterwards, which is how it
 * detects changes in game order and remaining count. Every notification goes to one shared
 * channel, created on demand before each notify call.
 */
package dradatra.lottery.update

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.SparseArray
import android.util.SparseIntArray
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.io.FileNotFoundException
import java.net.MalformedURLException
import java.util.Locale
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.getPendingIntentFlags
import dradatra.lottery.MainActivity
import dradatra.lottery.R
import dradatra.lottery.constant.COMMA_FORMAT
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.LottoStore
import dradatra.lottery.list.database.LottoWinning
import dradatra.lottery.list.database.SpeettoGameInfo
import dradatra.lottery.list.database.SpeettoWinning
import dradatra.lottery.update.parser.LottoParser
import dradatra.lottery.update.parser.SpeettoParser
import dradatra.lottery.util.RecordUtils
import dradatra.lottery.util.SettingUtils
import dradatra.lottery.util.afterTaxRaw
import dradatra.lottery.util.getLottoTicketPrice
import dradatra.lottery.util.toLottoRank
import dradatra.library.tools.emptyCalendar
import dradatra.library.tools.getKstCalendar

object Update {

    private val log = Log(Update::class.java.simpleName)

    /**
     * Posts one notification summarising how the saved QR-code ticket lines fared against the
     * newly fetched winnings. It narrows the winnings to orders that have QR codes, scores each
     * stored line with toLottoRank, and counts hits per order and rank. It returns early, posting
     * nothing, at any stage that leaves nothing to report.
     */
    private fun notifyLottoQrCode(context: Context, winnings: List<LottoWinning>) {
        val manager = ContextCompat.getSystemService(context, NotificationManager::class.java) ?: return

        val dao = AppDatabase.getInstance(context).lottoQrCodeDao()
        val qrCodeOrders = dao.getAllOrders()
        if (qrCodeOrders.isEmpty()) {
            return
        }

        // Keyed by game order, so the QR lookup below is a key test; a later duplicate order in
        // winnings overwrites the earlier one.
        val orderedWinnings = SparseArray<LottoWinning.WinningNumber>()
        for (winning in winnings) {
            if (winning.gameOrder in qrCodeOrders) {
                orderedWinnings.put(winning.gameOrder, winning.winningNumber)
            }
        }

        if (orderedWinnings.size() == 0) {
            return
        }

        val orderedRanks = SparseArray<SparseIntArray>()
        val qrCodeNumbers = dao.getAllNumbers()
        for (qrCodeNumber in qrCodeNumbers) {
            if (orderedWinnings.indexOfKey(qrCodeNumber.gameOrder) >= 0) {
                // Each stored entry holds space-separated sets of twelve digits, read as six
                // two-digit numbers; for example "010203040506" becomes 1, 2, 3, 4, 5, 6. A set
                // shorter than twelve characters, or one with non-digits, throws here.
                val numberSets = qrCodeNumber.numbers.split(" ")
                for (numberSet in numberSets) {
                    val rankNumbers = intArrayOf(
                        numberSet.substring(0, 2).toInt(),
                        numberSet.substring(2, 4).toInt(),
                        numberSet.substring(4, 6).toInt(),
                        numberSet.substring(6, 8).toInt(),
                        numberSet.substring(8, 10).toInt(),
                        numberSet.substring(10, 12).toInt(),
                    ).toList()
                    // The warning below treats -1 as a losing set; any other value is counted.
                    val winningRank = rankNumbers.toLottoRank(orderedWinnings[qrCodeNumber.gameOrder])

                    if (winningRank != -1) {
                        // Per order, a SparseIntArray from rank to the number of sets that hit
                        // that rank, created on the first hit for that order.
                        var ranks = orderedRanks[qrCodeNumber.gameOrder, null]
                        if (ranks == null) {
                            ranks = SparseIntArray()
                            orderedRanks.put(qrCodeNumber.gameOrder, ranks)
                        }
                        ranks.put(winningRank, ranks[winningRank, 0] + 1)
                    }
                }
            }
        }

        if (orderedRanks.size() == 0) {
            log.w { "notifyLottoQrCode() - All of qr code games are losing." }
            return
        }

        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra(KEY_TAB_ID, 104)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pendingIntent = PendingIntent.getActivity(context, 2, intent, getPendingIntentFlags())

        val rankText = buildString {
            // SparseArray keeps its keys ascending, so walking the indices downward lists the
            // newest order first; the separator goes before every group except the first one
            // appended.
            for (i in orderedRanks.size() - 1 downTo 0) {
                if (i < orderedRanks.size() - 1) {
                    append(" / ")
                }
                append(
                    context.getString(R.string.n_order).format(orderedRanks.keyAt(i))
                )
                append(" ")

                val ranks = orderedRanks.valueAt(i)
                // Ranks come out ascending. A rank hit once uses the plain format and a rank hit
                // more than once uses the multiple format with its count, so rank 5 hit twice in
                // one order is formatted with 5 and 2.
                for (j in 0 until ranks.size()) {
                    if (j > 0) {
                        append(", ")
                    }

                    val rank = ranks.keyAt(j)
                    val rankAppearance = ranks.valueAt(j)
                    if (rankAppearance > 1) {
                        append(context.getString(R.string.n_rank_multiple_n).format(rank, rankAppearance))
                    } else {
                        append(context.getString(R.string.n_rank).format(rank))
                    }
                }
            }
        }

        val themeColor = ContextCompat.getColor(context, R.color.lotto_number_21_to_30)
        val notification = NotificationCompat.Builder(context, LOTTERY_ALARM_CHANNEL_ID)
            .setContentTitle(context.getString(R.string.lotto_winning_qr_code))
            .setContentText(rankText)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.notification_icon)
            .setColor(themeColor)
            .setAutoCancel(true)
            .build()

        // On API 26 and up the channel must exist before notify; the fixed id 1 means a newer QR
        // summary replaces the previous one.
        createNotificationChannelIfNecessary(context, manager, themeColor)
        manager.notify(1, notification)
    }

    /**
     * Lists a summary line per winning in the expanded inbox style and shows the first winning's
     * summary as the collapsed text, so winnings must not be empty; lottoWinning checks this
     * before calling.
     */
    private fun notifyLottoWinning(context: Context, winnings: List<LottoWinning>) {
        val manager = ContextCompat.getSystemService(context, NotificationManager::class.java) ?: return

        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra(KEY_TAB_ID, 100)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The request codes differ between the notifications in this object, because
        // PendingIntents whose intents differ only in extras would otherwise be treated as the
        // same one.
        val pendingIntent = PendingIntent.getActivity(context, 1, intent, getPendingIntentFlags())

        val style = NotificationCompat.InboxStyle()
        for (winning in winnings) {
            style.addLine(getLottoWinningSummary(context, winning))
        }

        val themeColor = ContextCompat.getColor(context, R.color.lotto_number_21_to_30)
        val notification = NotificationCompat.Builder(context, LOTTERY_ALARM_CHANNEL_ID)
            .setContentTitle(context.getString(R.string.lotto_1st_prize_money))
            .setContentText(getLottoWinningSummary(context, winnings.first()))
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.notification_icon)
            .setColor(themeColor)
            .setAutoCancel(true)
            .setStyle(style)
            .build()

        createNotificationChannelIfNecessary(context, manager, themeColor)
        // Fixed id 0, so a later lotto result notification replaces the earlier one.
        manager.notify(0, notification)
    }

    /**
     * Maps the three known speetto game types to the tab id put on the intent; a type missing here
     * makes both speetto notifiers return without posting.
     */
    private val tabIdsFromSpeettoType: Map<Int, Int> by lazy {
        mapOf(
            2000 to 102000,
            1000 to 101000,
            500 to 10500,
        )
    }

    /**
     * Tells the user that a speetto type moved to a newer game order. The request code and
     * notification id are both offset by gameType; type 500 uses request code 503 and id 510, so
     * each type keeps one such notification.
     */
    private fun notifySpeettoChangeOrder(context: Context, gameType: Int, oldOrder: Int, newOrder: Int) {
        val manager = ContextCompat.getSystemService(context, NotificationManager::class.java) ?: return
        val tabId = tabIdsFromSpeettoType[gameType] ?: return

        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra(KEY_TAB_ID, tabId)
        intent.putExtra(KEY_GAME_ORDER, newOrder)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pendingIntent = PendingIntent.getActivity(context, 3 + gameType, intent, getPendingIntentFlags())

        val themeColor = ContextCompat.getColor(context, R.color.lotto_number_21_to_30)
        val notification = NotificationCompat.Builder(context, LOTTERY_ALARM_CHANNEL_ID)
            .setContentTitle(context.getString(R.string.speetto_n_change_game_order).format(gameType))
            .setContentText(context.getString(R.string.n_order_to_n_order).format(oldOrder, newOrder))
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.notification_icon)
            .setColor(themeColor)
            .setAutoCancel(true)
            .build()

        createNotificationChannelIfNecessary(context, manager, themeColor)
        manager.notify(10 + gameType, notification)
    }

    /**
     * Lists every rank in the new game's infos and marks the ranks whose count differs from the
     * stored one. Type and order come from the first new info, so the list must not be empty;
     * speetto only calls this after finding a match in it.
     */
    private fun notifySpeettoChangeRemainCount(
        context: Context,
        oldGameInfos: List<SpeettoGameInfo>,
        newGameInfos: List<SpeettoGameInfo>
    ) {
        val manager = ContextCompat.getSystemService(context, NotificationManager::class.java) ?: return

        val gameType = newGameInfos.first().gameType
        val gameOrder = newGameInfos.first().gameOrder

        val tabId = tabIdsFromSpeettoType[gameType] ?: return

        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra(KEY_TAB_ID, tabId)
        intent.putExtra(KEY_GAME_ORDER, gameOrder)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pendingIntent = PendingIntent.getActivity(
            context,
            4 + gameType + gameOrder,
            intent,
            getPendingIntentFlags()
        )

        val oldFormat = context.getString(R.string.n_rank_n_sheet)
        val oldNewFormat = context.getString(R.string.n_rank_n_to_n_sheet)

        val remainCounts = mutableListOf<String>()
        for (newInfo in newGameInfos) {
            // An old entry with the same rank but a different count switches the line to the
            // old-to-new format; a rank whose count is unchanged, or that is not stored, shows
            // only the new count.
            val oldInfo = oldGameInfos.firstOrNull { oldInfo ->
                oldInfo.rank == newInfo.rank && oldInfo.remainCount != newInfo.remainCount
            }

            val remainCount = if (oldInfo != null) {
                oldNewFormat.format(newInfo.rank, COMMA_FORMAT.format(oldInfo.remainCount), COMMA_FORMAT.format(newInfo.remainCount))
            } else {
                oldFormat.format(newInfo.rank, COMMA_FORMAT.format(newInfo.remainCount))
            }
            remainCounts += remainCount
        }

        val style = NotificationCompat.InboxStyle()
        remainCounts.forEach { style.addLine(it) }

        val themeColor = ContextCompat.getColor(context, R.color.lotto_number_21_to_30)
        val notification = NotificationCompat.Builder(context, LOTTERY_ALARM_CHANNEL_ID)
            .setContentTitle(context.getString(R.string.speetto_n_n_order_change_remain_count).format(gameType, gameOrder))
            .setContentText(remainCounts.joinToString(" / "))
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.notification_icon)
            .setColor(themeColor)
            .setAutoCancel(true)
            .setStyle(style)
            .build()

        createNotificationChannelIfNecessary(context, manager, themeColor)
        // The id folds type and order together, so type 1000 with order 52 gives 101052, and
        // repeated changes to the same game replace one notification.
        manager.notify(100000 + gameType + gameOrder, notification)
    }

    /**
     * Synchronized on the Update object, so this pass and lottoStore never run at the same time.
     * An interruption during the pauses between requests propagates, and because the delete and
     * insert both come after the loop, the database is left unchanged.
     */
    @Throws(InterruptedException::class)
    @Synchronized
    fun lottoWinning(context: Context): Int {
        val startTime = System.currentTimeMillis()
        log.v { "lottoWinning()" }

        // Parse all winning orders from the web.
        val webOrders = LottoParser.parseAllWinningOrders()

        val lottoDao = AppDatabase.getInstance(context).lottoWinningDao()

        // Orders not saved yet.
        val savedOrders = lottoDao.getAllOrders()
        val invalidWinnerCompositionOrders = lottoDao.getInvalidWinnerCompositionOrders()

        // Targets are web orders that are not yet saved, followed by stored orders with an invalid
        // composition, each added only once. With web orders 1 to 1100, orders 1 to 1099 saved and
        // 1050 flagged, the result is [1100, 1050].
        val targetOrders = mutableListOf<Int>()
        for (gameOrder in webOrders) {
            if (gameOrder !in savedOrders) {
                targetOrders += gameOrder
            }
        }

        // Update to replace automatic, manual, semiautomatic winners.
        for (order in invalidWinnerCompositionOrders) {
            if (order !in targetOrders) {
                targetOrders += order
            }
        }

        val winnings = mutableListOf<LottoWinning>()
        for (targetOrder in targetOrders) {
            // Pauses 300 ms before each parse, spacing out requests to the site.
            Thread.sleep(300)

            val winning = LottoParser.parseEachWinning(targetOrder)

            // Skip winnings that have only winning numbers without any prize money.
            if (winning.prizeMoney.rank1st == 0L &&
                winning.prizeMoney.rank2nd == 0L &&
                winning.prizeMoney.rank3rd == 0L &&
                winning.prizeMoney.rank4th == 0L &&
                winning.prizeMoney.rank5th == 0L
            ) {
                log.w { "lottoWinning() - Exist only winning numbers. gameOrder: ${winning.gameOrder}" }
                continue
            }

            winnings += winning
        }

        val winningNotifications = mutableListOf<LottoWinning>()
        val webInvalidWinnerCompositionOrders = mutableListOf<Int>()
        for (winning in winnings) {
            // A flagged order's old row is deleted only if its re-parse passed the prize-money
            // check above; otherwise the old row stays until a later pass.
            if (winning.gameOrder in invalidWinnerCompositionOrders) {
                lottoDao.delete(winning.gameOrder)
            }

            // From order 262 on, a 1st prize with all three composition counts at -1 is logged and
            // kept out of notifications. It is still inserted, and the method returns
            // UPDATE_RESULT_FAILURE_WINNER_COMPOSITION.
            if (winning.gameOrder >= 262 &&
                winning.prizeMoney.rank1st > 0L &&
                winning.winnerComposition.automatic == -1 &&
                winning.winnerComposition.manual == -1 &&
                winning.winnerComposition.semiautomatic == -1
            ) {
                log.w { "lottoWinning() - Exist invalid winner composition. gameOrder: ${winning.gameOrder}" }
                webInvalidWinnerCompositionOrders += winning.gameOrder
            } else {
                winningNotifications += winning
            }
        }

        // Every surviving winning is written, including those whose composition is still invalid;
        // only the notifications leave them out.
        lottoDao.insert(winnings)

        // Setting key 1 gates both lotto notifications, and the QR summary is only considered when
        // at least one winning can be notified.
        if (SettingUtils.isLotteryAlarmEnabled(context, 1)) {
            if (winningNotifications.isNotEmpty()) {
                notifyLottoWinning(context, winningNotifications)
                notifyLottoQrCode(context, winningNotifications)
            }
        }

        log.v {
            "lottoWinning() - " + consumeTime(startTime) + "\n" + listOf(
                "targetOrders: $targetOrders",
                "dbInvalidWinnerCompositionOrders: $invalidWinnerCompositionOrders",
                "webInvalidWinnerCompositionsOrders: $webInvalidWinnerCompositionOrders",
                "notifyWinnings: $winningNotifications",
                "\nparsed winnings: ${winnings.size}",
                "webOrders: ${webOrders.size}",
                "dbOrders: ${savedOrders.size}"
            ).joinToString()
        }

        if (webInvalidWinnerCompositionOrders.isNotEmpty()) {
            return UPDATE_RESULT_FAILURE_WINNER_COMPOSITION
        }

        return UPDATE_RESULT_SUCCESS
    }

    /**
     * Formats the order, the number of 1st-place winners, and the 1st prize before and after tax,
     * each amount divided by 100,000,000 and formatted with Locale.KOREA; for example,
     * 2,500,000,000 gives 25.0 before tax. The tax step uses the ticket price for that order.
     */
    private fun getLottoWinningSummary(context: Context, item: LottoWinning): String {
        return context.getString(R.string.n_order_n_person_about_prize_money).format(
            Locale.KOREA,
            item.gameOrder,
            item.winnerNumber.rank1st,
            item.prizeMoney.rank1st.toFloat() / 100_000_000,
            item.prizeMoney.rank1st.afterTaxRaw(getLottoTicketPrice(item.gameOrder)).toFloat() / 100_000_000,
        )
    }

    /**
     * Fetches 1st-place store lists for orders that have a 1st winner but no valid saved stores.
     * It shares the Update lock with lottoWinning, and its result flags stores saved for orders
     * that the winning table does not yet hold as valid.
     */
    @Throws(InterruptedException::class)
    @Synchronized
    fun lottoStore(context: Context): Int {
        val startTime = System.currentTimeMillis()
        log.v { "lottoStore()" }

        // Parse winning store orders.
        val webOrders = LottoParser.parseAllStoreOrders()

        val appDatabase = AppDatabase.getInstance(context)
        val lottoStoreDao = appDatabase.lottoStoreDao()
        val lottoWinningDao = appDatabase.lottoWinningDao()

        // Update only 1st rank winning stores.
        val savedOrders = lottoStoreDao.getValid1stWinnerOrders()
        val none1stWinnerOrders = lottoWinningDao.getNone1stWinnerOrders()

        // An order is skipped when its stores are already valid or when the winning table records
        // no 1st winner for it.
        val targetOrders = mutableListOf<Int>()
        for (gameOrder in webOrders) {
            if (gameOrder in savedOrders) {
                continue
            }

            if (gameOrder in none1stWinnerOrders) {
                continue
            }

            targetOrders += gameOrder
        }

        val storeList = mutableListOf<LottoStore>()
        for (targetOrder in targetOrders) {
            Thread.sleep(300)

            val stores = LottoParser.parseEachStore(targetOrder)
            // An order's stores are kept only if every store name contains one of the two marker
            // constants. A single unmatched name drops the whole order, while an empty list passes
            // all() without adding anything.
            if (stores.all { it.name.contains(STORE_AUTOMATIC) || it.name.contains(STORE_MANUAL) }) {
                storeList += stores
            }
        }

        // Inserted before the check below, so stores are saved even when the pass reports a
        // failure.
        lottoStoreDao.insert(storeList)

        var errorState = UPDATE_RESULT_SUCCESS

        // Check that every parsed store's order has a valid 1st winner.
        val ordersWithWinning = lottoWinningDao.getValid1stWinnerOrders()
        // Checked per store rather than per order, so an order with several stores logs a warning
        // for each one; any such store sets the result to the store-list failure code.
        for (store in storeList) {
            if (store.gameOrder in ordersWithWinning) {
                continue
            }

            log.w { "lottoStore() - Exist winning but not publish store yet. gameOrder: ${store.gameOrder}" }
            errorState = UPDATE_RESULT_FAILURE_LOTTO_WINNING_STORE_LIST
        }

        log.v { "lottoStore() - " + consumeTime(startTime) + ", " + listOf(
            "targetOrders: $targetOrders",
            "parsed stores: ${storeList.size}",
            "webOrders: ${webOrders.size}",
            "dbOrders: ${savedOrders.size}",
            "dbNone1stWinnerOrders: ${none1stWinnerOrders.size}",
        ).joinToString() }

        return errorState
    }

    /**
     * Parses the expected prize money and replaces the stored value in one step, with no
     * comparison and no notification.
     */
    fun lottoExpectedPrizeMoney(context: Context): Int {
        val startTime = System.currentTimeMillis()
        log.v { "lottoExpectedPrizeMoney()" }

        val item = LottoParser.parseExpectedPrizeMoney()

        val dao = AppDatabase.getInstance(context).lottoExpectedPrizeMoneyDao()
        dao.replace(item)

        log.v { "lottoExpectedPrizeMoney() - " + consumeTime(startTime) }

        return UPDATE_RESULT_SUCCESS
    }

    @Throws(
        FileNotFoundException::class,
        MalformedURLException::class,
    )
    /**
     * Refreshes speetto game infos and winnings. When the parser finds no games it returns
     * ERROR_UPDATE_SPEETTO_GAME_INFO_EMPTY and leaves the stored data as it is, but the sample
     * image files have already been deleted by then.
     */
    fun speetto(context: Context): Int {
        val startTime = System.currentTimeMillis()
        log.v { "speetto()" }

        val appDatabase = AppDatabase.getInstance(context)
        val gameInfoDao = appDatabase.speettoGameInfoDao()
        val winningDao = appDatabase.speettoWinningDao()

        // Maps each game type to its alarm setting key; the continue below skips any type absent
        // here entirely, including its winnings.
        val alarmKeys = mapOf(
            2000 to 2000,
            1000 to 1000,
            500 to 500
        )

        // Delete all files related to the speetto sample images.
        context.filesDir.listFiles { _, name -> name.contains("speetto_sample_image") }
            ?.forEach {
                it.delete()
            }

        // The first list of the returned pair holds the game infos, and both lists are passed on
        // to the remaining-count parse.
        val parsedGameInfos = SpeettoParser.parseGameInfos(context)

        // Not exist any usable speetto games.
        if (parsedGameInfos.first.isEmpty()) {
            return ERROR_UPDATE_SPEETTO_GAME_INFO_EMPTY
        }

        // Infos whose standardTime is still emptyCalendar are dropped, so they are neither
        // compared nor saved.
        val allGameInfos = SpeettoParser.parseReleaseRateRemainCount(context, parsedGameInfos.first, parsedGameInfos.second)
            .filterNot { it.standardTime == emptyCalendar }

        val allWinnings = mutableListOf<SpeettoWinning>()
        val gameTypes = allGameInfos.distinctBy { it.gameType }.map { it.gameType }
        for (gameType in gameTypes) {
            val notify = SettingUtils.isLotteryAlarmEnabled(context, alarmKeys[gameType] ?: continue)
            val gameInfos = allGameInfos.filter { it.gameType == gameType }
            if (notify) {
                // maxBy cannot fail here, because gameInfos comes from the same list that produced
                // gameType. A stored latest order of 0 suppresses the notice; a stored 51 with a
                // parsed 52 notifies with 51 and 52.
                val latestOrder = gameInfos.maxBy { it.gameOrder }.gameOrder
                val oldLatestOrder = gameInfoDao.getLatestGameOrder(gameType)
                if (latestOrder > oldLatestOrder && oldLatestOrder != 0) {
                    notifySpeettoChangeOrder(context, gameType, oldLatestOrder, latestOrder)
                }
            }

            val gameOrders = gameInfos.distinctBy { it.gameOrder }.map { it.gameOrder }
            for (order in gameOrders) {
                // Get winnings by game type, game order.
                val winnings = SpeettoParser.parseWinnings(gameType, order)
                // Winnings are parsed for every order whether or not alarms are on; store
                // addresses are filled in only when there are winnings to look up.
                if (winnings.isNotEmpty()) {
                    SpeettoParser.parseStoreAddress(winnings)
                }
                allWinnings += winnings

                if (!notify) {
                    continue
                }

                // Infos with remainCount -1 are left out of both the match and the notification
                // lines.
                val newGameInfos = allGameInfos.filter { it.gameType == gameType && it.gameOrder == order && it.remainCount != -1 }

                val oldGameInfos = gameInfoDao.getAllValidRemainCount(gameType, order)
                // At most one notification per game order. The first stored rank whose count
                // changed on a prize of at least 1,000,000, or on an in-kind prize, triggers it
                // and ends the loop. A change in a smaller prize alone posts nothing, although the
                // notification still lists every rank.
                loop@ for (oldInfo in oldGameInfos) {
                    newGameInfos.firstOrNull { newInfo ->
                        newInfo.gameType == oldInfo.gameType &&
                                newInfo.gameOrder == oldInfo.gameOrder &&
                                newInfo.rank == oldInfo.rank &&
                                newInfo.remainCount != oldInfo.remainCount &&
                                (newInfo.prizeMoney >= 1_000_000 || newInfo.inKindPrize != null)
                    } ?: continue

                    notifySpeettoChangeRemainCount(context, oldGameInfos, newGameInfos)
                    break@loop
                }
            }
        }

        // Both tables are replaced with this pass's lists only after all the comparisons above,
        // which read the previous rows through gameInfoDao; if filtering left allGameInfos empty,
        // empty lists are passed.
        gameInfoDao.replace(allGameInfos)
        winningDao.replace(allWinnings)

        // The time is recorded, as KST milliseconds, only when the pass completes; the early
        // return for empty games skips it.
        RecordUtils.putLastSpeettoUpdatedTime(context, getKstCalendar().timeInMillis)

        log.v { "speetto() - " + consumeTime(startTime) }

        return UPDATE_RESULT_SUCCESS
    }

}

/**
 * The channel shared by all four notifications in this file.
 */
private const val LOTTERY_ALARM_CHANNEL_ID = "lottery_alarm"

private const val KEY_TAB_ID = "KEY_TAB_ID"
private const val KEY_GAME_ORDER = "KEY_GAME_ORDER"

/**
 * Result codes returned by the update passes; codes 2 and 3 are returned after the parsed data has
 * already been written.
 */
private const val UPDATE_RESULT_SUCCESS = 0
private const val UPDATE_RESULT_FAILURE_LOTTO_WINNING_STORE_LIST = 2
private const val UPDATE_RESULT_FAILURE_WINNER_COMPOSITION = 3
private const val ERROR_UPDATE_SPEETTO_GAME_INFO_EMPTY = -1

/**
 * lottoStore keeps an order's stores only if each store name contains one of these two strings.
 */
private const val STORE_AUTOMATIC = "\uc790\ub3d9"
private const val STORE_MANUAL = "\uc218\ub3d9"

/**
 * Notification channels exist only from API 26, so older versions skip this. The channel is
 * created once, and Android keeps the settings of a channel that already exists, so changing the
 * values here does not alter it on devices that already have it. The vibration pattern waits 0 ms,
 * then vibrates for 300 ms.
 */
private fun createNotificationChannelIfNecessary(context: Context, manager: NotificationManager, color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (manager.getNotificationChannel(LOTTERY_ALARM_CHANNEL_ID) == null) {
            val channel = NotificationChannel(
                LOTTERY_ALARM_CHANNEL_ID,
                context.getString(R.string.lottery_alarm),
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.enableLights(true)
            channel.lightColor = color
            channel.enableVibration(true)
            channel.vibrationPattern = longArrayOf(0, 300)
            manager.createNotificationChannel(channel)
        }
    }
}
