/*
 * Carries a sample bitmap with its aspect ratio and file path, as list view type 2.
 */
package dradatra.lottery.list.database.pojo

import android.graphics.Bitmap

import dradatra.library.base.ItemViewable

data class SpeettoSampleImage(
    val image: Bitmap,
    val aspectRatio: Float,
    val filePath: String
) :
    ItemViewable {

    override fun getItemViewType(): Int = 2
}
