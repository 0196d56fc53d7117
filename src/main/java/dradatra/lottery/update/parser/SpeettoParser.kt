/*
 * Scrapes details, sales progress and winner lists for Speetto games from HTML pages, and saves
 * sample images into the app's files directory. Each parser walks a page line by line. A small
 * counter (index) says which table cell the next line holds, and the parser fills the record it
 * created last. parseGameInfos returns rank rows plus image entries. parseReleaseRateRemainCount
 * takes game infos and images such as those, adds rows for any game order the list lacks, and sets
 * standard time, release rate and remaining count on them. parseWinnings collects the winning rows
 * for one order, and parseStoreAddress then fills in their store addresses.
 */
package dradatra.lottery.update.parser

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.consumeTime
import dradatra.library.tools.containsAll
import dradatra.library.tools.joinToNewLine
import dradatra.library.tools.numberOnly
import dradatra.library.tools.removeHtmlTag
import dradatra.library.tools.substring
import dradatra.library.tools.toCalendar
import dradatra.lottery.list.database.SpeettoGameInfo
import dradatra.lottery.list.database.SpeettoWinning

/**
 * Holds no parser state between calls, since every counter is local to its method; downloadImage
 * opens a URL stream, which blocks, so callers must run these methods off the main thread on
 * Android.
 */
@Suppress("MemberVisibilityCanBePrivate")
object SpeettoParser {

    /**
     * The log tag is the object's simple class name.
     */
    private val log = Log(javaClass.simpleName)

    /**
     * One sample image found on the game page, keyed by game type and order.
     */
    class Image(val gameType: Int, val gameOrder: Int, val url: String) {
        // Value equality over all three fields; hashCode combines the same fields, so equal images
        // hash alike in sets and maps.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Image) return false

            if (gameType != other.gameType) return false
            if (gameOrder != other.gameOrder) return false
            if (url != other.url) return false

            return true
        }

        override fun hashCode(): Int {
            var result = gameType
            result = 31 * result + gameOrder
            result = 31 * result + url.hashCode()
            return result
        }

        override fun toString(): String {
            return "Image(gameType=$gameType, gameOrder=$gameOrder, url=$url)"
        }
    }

    /**
     * Relies on line order: an image line sets gameType and gameOrder for the rank rows below it.
     * Each rank line starts a new SpeettoGameInfo and sets index to 1. The next three lines are
     * then read as probability, prize and winning count.
     */
    fun parseGameInfos(context: Context): Pair<List<SpeettoGameInfo>, List<Image>> {
        val startTime = System.currentTimeMillis()
        log.d { "parseGameInfos() - url: https://m.dhlottery.co.kr/gameInfo.do?method=speettoGameMethod" }

        val gameInfoList = mutableListOf<SpeettoGameInfo>()
        val allImageList = mutableListOf<Image>()

        var gameType = -1
        var gameOrder = -1
        var index = -1
        HtmlParser.parse("https://m.dhlottery.co.kr/gameInfo.do?method=speettoGameMethod", "euc-kr").forEach {
            when {
                // Lines containing "--" are skipped, so only image lines with both the 제 and 회
                // markers update the current game.
                it.contains("<div class=\"img\">") && it.containsAll("제", "회") && !it.contains("--") -> {
                    gameOrder = it.substring("제", "회").numberOnly().toInt()
                    gameType = it.substring("스피또", "제").trim().toInt()

                    val url = "https://m.dhlottery.co.kr${it.substring("<img src=\"", "\" alt=")}"
                    allImageList.add(Image(gameType, gameOrder, url))
                }

                // A rank row before any image line keeps gameType and gameOrder at -1.
                it.contains("<td class=\"rank\">") -> {
                    gameInfoList.add(SpeettoGameInfo().also { gi ->
                        gi.gameType = gameType
                        gi.gameOrder = gameOrder
                        gi.rank = it.numberOnly().toInt()
                    })
                    index = 1
                }

                index == 1 -> {
                    gameInfoList.last().winningProbability = it.removeHtmlTag()
                    index++
                }

                // If the prize cell has no number to parse, toLong throws, and the cell text is
                // stored as an in-kind prize instead of prize money.
                index == 2 -> {
                    try {
                        gameInfoList.last().prizeMoney = it.numberOnly().toLong()
                    } catch (e: NumberFormatException) {
                        gameInfoList.last().inKindPrize = it.removeHtmlTag()
                    }
                    index++
                }

                index == 3 -> {
                    gameInfoList.last().winningCount = it.numberOnly().toInt()
                    // Setting index to 0 leaves the counter idle until the next rank line.
                    index = 0
                    return@forEach
                }

                else -> {
                    // Do nothing.
                }
            }
        }

        // distinctBy keeps the first image seen for each game type, in page order.
        val onlyLatestImages = allImageList.distinctBy { it.gameType }

        // Removes stored images whose file names contain the type's prefix before the new
        // downloads, so files from earlier orders of that type don't pile up.
        onlyLatestImages.map { it.gameType }
            .forEach { gameType ->
                val prefix = "speetto_sample_image_$gameType"
                context.filesDir.listFiles { _, name -> name.contains(prefix) }?.forEach { file ->
                    file.delete()
                }
            }
        // The suffix is the image's position in the whole list, so names stay distinct even when
        // one type and order has several images; for example, the fourth image of type 58, order
        // 12 becomes speetto_sample_image_58_12_3.png.
        allImageList.forEachIndexed { index, image ->
            downloadImage(context, image.url, imageFileName(image.gameType, image.gameOrder, index.toString()))
        }

        gameInfoList.forEach { log.d { it.toString() } }
        log.d { "parseGameInfos() - ${consumeTime(startTime)}" }
        return Pair(gameInfoList, allImageList)
    }

    /**
     * Works on a mutable copy of the given list, so the caller's list is not changed. Game infos
     * matched by gameType and gameOrder are updated in place through filter and onEach, which
     * works because the filtered list holds the same objects.
     */
    fun parseReleaseRateRemainCount(context: Context, onlyLatestGameInfos: List<SpeettoGameInfo>, onlyLatestImages: List<Image>): List<SpeettoGameInfo> {
        val startTime = System.currentTimeMillis()
        log.d { "parseReleaseRateRemainCount() - url: https://m.dhlottery.co.kr/common.do?method=main" }

        // A queue of ranks in page order; each remaining-count line takes the oldest entry, so
        // ranks and counts must appear in the same order.
        val rankList = mutableListOf<Int>()
        val allGameInfoList = onlyLatestGameInfos.toMutableList()
        var index = -1
        var gameType = -1
        var gameOrder = -1

        run parse@{
            HtmlParser.parse("https://m.dhlottery.co.kr/common.do?method=main", "euc-kr").forEach {
                when {
                    it.containsAll("round key_clr1", "스피또") -> {
                        gameType = it.numberOnly().toInt()
                    }

                    // When this type and order is not yet in the list, every latest row of the
                    // same type is passed through copy(), given the new gameOrder and appended,
                    // and an image for that order is downloaded.
                    it.contains("회</span></span>") -> {
                        gameOrder = it.numberOnly().toInt()

                        // 중복 다운로드 대응을 위해.
                        if (allGameInfoList.find { gi -> gi.gameType == gameType && gi.gameOrder == gameOrder } == null) {
                            onlyLatestGameInfos
                                .filter { gi -> gi.gameType == gameType }
                                .map { gi -> gi.copy() }
                                .onEach { gi -> gi.gameOrder = gameOrder }
                                .also { list -> allGameInfoList.addAll(list) }

                            downloadPrevImage(context, gameType, gameOrder, onlyLatestImages)
                        }
                    }

                    it.contains("등</span><br/>") -> {
                        rankList.add(it.removeHtmlTag().substring(null, "등").trim().toInt())
                    }

                    // This marker line arms index so that only the next line is read as the
                    // standard time.
                    it.startsWith("<td colspan=") && it.endsWith("class=\"sp\">") -> {
                        index = 2
                    }

                    index == 2 -> {
                        // Puts "20" in front of the digits before converting them to a Calendar.
                        val calendar = "20${it.numberOnly()}".toCalendar()
                        allGameInfoList.filter { gi -> gi.gameType == gameType && gi.gameOrder == gameOrder }
                            .onEach { gi -> gi.standardTime = calendar }
                        index = -1
                    }

                    it.containsAll("rate", "%") -> {
                        val releaseRate = it.numberOnly().toFloat()
                        allGameInfoList.filter { gi -> gi.gameType == gameType && gi.gameOrder == gameOrder }
                            .onEach { gi -> gi.releaseRate = releaseRate }
                    }

                    it.contains("매</td>") -> {
                        val remainCount = it.numberOnly().toInt()
                        val rank = rankList.first()
                        rankList.removeAt(0)
                        allGameInfoList.find { gi -> gi.gameType == gameType && gi.gameOrder == gameOrder && gi.rank == rank }
                            ?.also { gi -> gi.remainCount = remainCount }
                    }

                    // Leaving the labelled run block ends the whole scan, so lines after this
                    // marker are never examined.
                    it.contains("popup_wrap popup_clause") -> {
                        return@parse
                    }
                    else -> {
                        // Do nothing.
                    }
                }
            }
        }

        allGameInfoList.forEach { log.d { it.toString() } }
        log.d { "parseReleaseRateRemainCount() - ${consumeTime(startTime)}" }
        return allGameInfoList
    }

    /**
     * The default suffix "00" names the single image saved from the basic URL in
     * downloadPrevImage.
     */
    private fun imageFileName(gameType: Int, gameOrder: Int, suffix: String = "00"): String {
        return "speetto_sample_image_${gameType}_${gameOrder}_$suffix.png"
    }

    /**
     * Decodes the stream into a Bitmap and re-encodes it as PNG, whatever the source format. The
     * quality value has no effect on PNG. Any existing file with the same name is overwritten.
     */
    private fun downloadImage(context: Context, url: String, fileName: String) {
        val startTime = System.currentTimeMillis()
        log.d { "downloadImage() - url: $url" }

        URL(url).openStream().use { input ->
            val bitmap = BitmapFactory.decodeStream(input)
            FileOutputStream(File(context.filesDir, fileName)).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
        }

        log.d { "downloadImage() - ${consumeTime(startTime)}" }
    }

    /**
     * Derives an older order's image URL from the type's latest image. It does nothing when no
     * latest image has that gameType.
     */
    private fun downloadPrevImage(context: Context, gameType: Int, gameOrder: Int, onlyLatestImages: List<Image>) {
        onlyLatestImages.find { it.gameType == gameType }?.let { image ->
            val latestImage = image.url.replace("_m_", "").replace("_m", "")
            // Cuts the stripped URL at the game type text and appends the type and the requested
            // order, joined by an underscore.
            val urlPrefix = latestImage.substring(null, gameType.toString()) + "${gameType}_$gameOrder"
            // The extension keeps its leading dot, for example ".png".
            val extension = latestImage.substring(latestImage.lastIndexOf("."))
            log.w { "downloadPrevImage()\n" + listOf("latestImage: $latestImage", "urlPrefix: $urlPrefix", "extension: $extension").joinToNewLine() }

            try {
                downloadImage(context, "$urlPrefix$extension", imageFileName(gameType, gameOrder))
            } catch (e: Exception) {
                log.e { "downloadPrevImage() - Fail to download with basic url. $e" }

                // Tries every suffix in turn, each in its own try, so one failure does not stop
                // the rest. Every success is saved under its own index, 0 to 4.
                listOf(
                    "_m",
                    "_m_1",
                    "_m_2",
                    "_m_3",
                    "_m_4"
                ).forEachIndexed { index, suffix ->
                    try {
                        downloadImage(context, "$urlPrefix$suffix$extension", imageFileName(gameType, gameOrder, index.toString()))
                    } catch (e: Exception) {
                        log.e { "downloadPrevImage() - Fail to download with atypical url. $e" }
                    }
                }
            }
        }
    }

    /**
     * Reads result pages from page 1 upward. Rows come as five td cells, tracked by index 0 to 4:
     * order, rank, prize money, pay date and store name. Rows are treated as listed newest order
     * first, so the first order below gameOrder ends the search.
     */
    fun parseWinnings(gameType: Int, gameOrder: Int): List<SpeettoWinning> {
        val startTime = System.currentTimeMillis()
        log.d { "parseWinnings() - gameType: $gameType, gameOrder: $gameOrder" }

        var page = 1
        val winnings = mutableListOf<SpeettoWinning>()
        var isFind = true
        var inScope = false
        // index is not reset between pages, so a row is assumed never to split across pages.
        var index = 0
        while (isFind) {
            val url = Url.winning(gameType, page)
            log.d { "parseWinnings() - url: $url" }
            val pageRead = page
            run lines@{
                HtmlParser.parse(url, "euc-kr").forEach { line ->
                    when {
                        // Only td lines between this table marker and the closing tbody are read.
                        line.contains("tbl_data tbl_data_col") -> {
                            inScope = true
                        }

                        line.contains("</tbody>") -> {
                            page++
                            inScope = false
                            return@lines
                        }

                        !inScope || !line.contains("<td") -> {
                            // Do nothing.
                        }

                        index == 0 -> {
                            // A first cell without digits is skipped and index stays at 0, so the
                            // next td line is tried as the order cell.
                            line.numberOnly()
                                .also { if (it.isEmpty()) return@forEach }
                                .toInt()
                                .also {
                                    when {
                                        it < gameOrder -> {
                                            isFind = false
                                            return@lines
                                        }

                                        // Only rows of the requested order create a
                                        // SpeettoWinning; the cells that follow fill fields on the
                                        // last one created.
                                        it == gameOrder -> {
                                            SpeettoWinning().also { winning ->
                                                winning.gameType = gameType
                                                winning.gameOrder = it
                                                winnings.add(winning)
                                            }
                                            index++
                                        }

                                        else -> {
                                            index++
                                        }
                                    }
                                }
                        }

                        index == 1 -> {
                            winnings.lastOrNull()?.rank = line.numberOnly().toInt()
                            index++
                        }

                        index == 2 -> {
                            winnings.lastOrNull()?.prizeMoney = line.numberOnly().toLong()
                            index++
                        }

                        index == 3 -> {
                            winnings.lastOrNull()?.payDate = line.numberOnly().toCalendar()
                            index++
                        }

                        index == 4 -> {
                            winnings.lastOrNull()?.storeName = line.removeHtmlTag()
                            index = 0
                        }
                    }
                }
            }

            // page only grows at "</tbody>", so at most pages 1 to 9 are read. A page with no table
            // end ends the search.
            if (page == pageRead) isFind = false
            // Stops once the counter reaches page 10.
            if (page == 10) {
                break
            }
        }

        log.d { "parseWinnings() - page: $page, ${consumeTime(startTime)}\n${TextUtils.join("\n", winnings)}" }
        return winnings
    }

    /**
     * Fetches one store page per distinct gameOrder, using the gameType of the first winning with
     * that order. The winnings are updated in place.
     */
    fun parseStoreAddress(winnings: List<SpeettoWinning>) {
        val startTime = System.currentTimeMillis()

        winnings.distinctBy { it.gameOrder }.forEach { curr ->
            val url = Url.winningAddress(curr.gameType, curr.gameOrder)
            log.d { "parseStoreAddress() - url: $url" }
            val lines = HtmlParser.parse(url, "euc-kr")
            // For each winning, the first address line that also contains its store name gives the
            // address, with the tags and the name removed. Without a match, storeAddress is left
            // as it was.
            winnings.filter { it.gameOrder == curr.gameOrder }
                .forEach { winning ->
                    lines.find { it.contains("<p class=\"address\">") && it.contains(winning.storeName) }
                        ?.let { winning.storeAddress = it.removeHtmlTag().replace(winning.storeName, "").trim() }
                }
        }

        log.d { "parseStoreAddress() - ${consumeTime(startTime)}\n${TextUtils.join("\n", winnings)}" }
    }

    /**
     * Builds the result-list and store page URLs, prefixing the game type with SP.
     */
    private object Url {
        fun winning(gameType: Int, page: Int): String {
            return "https://dhlottery.co.kr/gameResult.do?method=speettoWin&lottoId=SP$gameType&currentPage=$page"
        }

        fun winningAddress(gameType: Int, gameOrder: Int): String {
            return "https://m.dhlottery.co.kr/store.do?method=topStore&pageGubun=SP$gameType&drwNo=$gameOrder"
        }
    }

}
