/*
 * Holds a search keyword for subclasses, whose initItems must assign keyword before setKeyword or
 * keywordValue are used.
 */
package dradatra.lottery.list.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import dradatra.lottery.list.BaseListViewModel

abstract class SearchListViewModel(application: Application) : BaseListViewModel(application) {
    protected lateinit var keyword: MutableLiveData<String>

    val keywordValue: String?
        get() {
            return keyword.value
        }

    fun setKeyword(keyword: String) {
        this.keyword.value = keyword
    }
}
