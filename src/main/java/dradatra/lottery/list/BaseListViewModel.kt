/*
 * A base view model for list screens: subclasses supply the items LiveData through initItems. List
 * building runs as coroutines in viewModelScope, so it is cancelled along with the view model.
 */
package dradatra.lottery.list

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import dradatra.library.tools.Log
import dradatra.library.tools.random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseListViewModel(application: Application) : AndroidViewModel(application) {

    val log by lazy { Log(javaClass.simpleName) }

    /**
     * Lazy, so the abstract initItems runs on first read, after subclass fields are initialised,
     * not during construction.
     */
    val items: LiveData<out List<*>?> by lazy { initItems() }

    protected abstract fun initItems(): LiveData<out List<*>?>

    /**
     * Holds only the latest build; launchBuild replaces it.
     */
    private var build: Job? = null

    /**
     * Launches a list build in viewModelScope, cancelling the one still running, so an older list
     * never lands last.
     */
    protected fun launchBuild(block: suspend CoroutineScope.() -> Unit) {
        build?.cancel()
        build = viewModelScope.launch(block = block)
    }

    fun nextRandom(bound: Int): Int {
        return random.nextInt(bound) + bound
    }
}
