/*
 * Shows a speetto list whose view model is built by a custom factory from the game type and game
 * order in the fragment arguments. When the view is created, the game type is appended to the
 * screen name.
 */
package dradatra.lottery.list.fragment

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import dradatra.lottery.list.BaseListFragment
import dradatra.lottery.list.BaseListViewModel
import dradatra.lottery.list.adapter.SpeettoAdapter
import dradatra.lottery.list.viewmodel.SpeettoViewModel

class SpeettoFragment : BaseListFragment<SpeettoAdapter, SpeettoViewModel>() {
    override val viewModelProviderFactory: ViewModelProvider.Factory get() {
        return object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // A missing arguments bundle gives 0, and so does a missing key, because getInt
                // returns 0 by default.
                val gameType = arguments?.getInt("KEY_GAME_TYPE") ?: 0
                val gameOrder = arguments?.getInt("KEY_GAME_ORDER") ?: 0

                // The factory ignores modelClass and always builds a SpeettoViewModel, cast to T.
                return SpeettoViewModel(requireActivity().application, gameType, gameOrder) as T
            }
        }
    }

    override fun getAdapter(): SpeettoAdapter {
        return SpeettoAdapter.Builder().build()
    }

    override fun getViewModelClass(): Class<out BaseListViewModel> {
        return SpeettoViewModel::class.java
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = arguments ?: return
        val gameType = args.getInt("KEY_GAME_TYPE")
        // For game type 2 the name becomes "SpeettoFragment2". Without arguments, screenName is
        // left as it was.
        screenName = javaClass.simpleName + gameType
    }
}
