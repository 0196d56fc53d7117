/*
 * Pager for tab category 1 that jumps to tabs requested through an activity-scoped navigation
 * event, handling each event once.
 */
package dradatra.lottery.list.viewpager

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import dradatra.lottery.list.viewmodel.EventViewModel.NavigateLottoPager

class LottoPagerFragment: ViewPagerFragment()
{
	override val tabCategory = 1
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		
		requireActivity().run {
			// The ViewModel belongs to the activity, so other screens of that activity can post
			// tab IDs here.
			ViewModelProvider(this)[NavigateLottoPager::class.java].tabId.observe(viewLifecycleOwner, { event ->
				event.contentIfNotHandled?.let {
					setPosition(it, null, true)
				}
			})
		}
	}
}
