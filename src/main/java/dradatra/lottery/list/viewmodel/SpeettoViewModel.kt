/*
 * Builds the screen list for one Speetto game type and order by merging two database LiveData
 * sources, game info and winning history, into one flat list of mixed item objects. initItems
 * hooks both sources into a MediatorLiveData, and whenever either one changes while the other
 * already holds a value, it runs createItems inside launchBuild and sets the result as the
 * mediator's value. createItems runs in the context from defaultContext() and lays out the
 * sections in a fixed order: order header, remaining counts, small ad, sample images from app
 * storage, winning history, prize structure and large ad.
 */
package dradatra.lottery.list.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import kotlinx.coroutines.withContext

import dradatra.library.base.ItemViewable
import dradatra.library.tools.consumeTime
import dradatra.library.tools.defaultContext
import dradatra.lottery.R
import dradatra.lottery.list.BaseListAdapter.Companion.TYPE_AD_LARGE
import dradatra.lottery.list.BaseListAdapter.Companion.TYPE_AD_SMALL
import dradatra.lottery.list.BaseListViewModel
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.SpeettoGameInfo
import dradatra.lottery.list.database.pojo.SpeettoGameOrder
import dradatra.lottery.list.database.pojo.SpeettoRemainCount
import dradatra.lottery.list.database.pojo.SpeettoSampleImage
import dradatra.lottery.list.database.pojo.SubTitle

/**
 * gameType and gameOrder choose both the rows the two DAO queries load and the sample image files
 * that are matched by name.
 */
class SpeettoViewModel(application: Application, private val gameType: Int, private val gameOrder: Int)
    : BaseListViewModel(application) {

    override fun initItems(): LiveData<List<Any>?>{
        log.d{"initItems() - gameType: $gameType, gameOrder: $gameOrder"}

        val database = AppDatabase.getInstance(getApplication<Application>())
        val gameInfoDao = database.speettoGameInfoDao()
        val winningDao = database.speettoWinningDao()
        val gameInfoList = gameInfoDao.loadAll(gameType, gameOrder)
        val winningList = winningDao.loadAll(gameType, gameOrder)
        return MediatorLiveData<List<Any>?>().apply {
            // Both observers use the same both-non-null check, so nothing is emitted until each
            // source has produced a value, and after that a change in either source rebuilds the
            // whole list.
            addSource(gameInfoList){ infoList ->
                val winning = winningList.value
                if(infoList != null && winning != null){
                    launchBuild{
                        value = createItems(infoList, winning)
                    }
                }
            }
            addSource(winningList){ winning ->
                val infoList = gameInfoList.value
                if(infoList != null && winning != null){
                    launchBuild{
                        value = createItems(infoList, winning)
                    }
                }
            }
        }
    }

    private suspend fun createItems(
            infoList: List<SpeettoGameInfo>,
            winningList: List<Any>
    ) : List<Any>? {
        return withContext(defaultContext()){
            // An empty info list makes the mediator's value null, even when winning history
            // exists, because the header is built from the first info row.
            if(infoList.isEmpty())
                return@withContext null

            val startTime = System.currentTimeMillis()

            ArrayList<Any>().apply {
                val firstGame = infoList.first()
                add(
                        firstGame.run{
                            SpeettoGameOrder(
                                    gameOrder, releaseRate, standardTime)
                        }
                )
                add(SubTitle(R.string.remain_count))
                // Rows whose remainCount is -1 are left out of this section but still appear in
                // the prize structure section below.
                addAll(
                        infoList.filter{item-> item.remainCount != -1}.map{item->
                            item.run{
                                SpeettoRemainCount(
                                        gameType, rank, remainCount, winningCount, prizeMoney)
                            }
                        }
                )
                // Items carrying only a view type act as separators/placeholders in the list
                add(ItemViewable{TYPE_AD_SMALL})
                val appFilesPath = getApplication<Application>().filesDir
                // For gameType 2 and gameOrder 1 the pattern is "speetto_sample_image_2_1_", and
                // the trailing underscore keeps it from matching files that start with
                // "speetto_sample_image_2_15_".
                val fileName = "speetto_sample_image_${gameType}_${gameOrder}_"
                val options = BitmapFactory.Options().apply {
                    // RGB_565 stores two bytes per pixel and has no alpha channel.
                    inPreferredConfig = Bitmap.Config.RGB_565
                }
                // If listFiles returns null, no images are added. sorted() shows the images in
                // file path order. A file that does not decode is left out.
                appFilesPath.listFiles { _, name ->
                    name.contains(fileName)
                }?.sorted()?.forEach { file ->
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath, options) ?: return@forEach
                    add(
                            SpeettoSampleImage(
                            bitmap, bitmap.height.toFloat() / bitmap.width, file.absolutePath
                    ))
                }
                add(SubTitle(R.string.winning_history))
                // Non-empty history is followed by an item of view type 5, and empty history is
                // replaced by a single item of view type 4.
                if(winningList.isNotEmpty()){
                    addAll(winningList)
                    add(ItemViewable{5})
                }else{
                    add(ItemViewable{4})
                }
                add(SubTitle(R.string.prize_money_structure))
                // The raw SpeettoGameInfo rows go into the list unchanged, including the rows
                // filtered out above.
                addAll(infoList)
                add(ItemViewable{TYPE_AD_LARGE})
            }.apply{
                log.d{"createItems() - gameType: $gameType, gameOrder: $gameOrder, items: $size, ${consumeTime(startTime)}"}
            }
        }
    }
}
