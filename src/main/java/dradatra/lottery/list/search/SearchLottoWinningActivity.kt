/*
 * Hosts SearchLottoWinningFragment under a toolbar, applies system bar insets to the root view,
 * and enables the up button.
 */
package dradatra.lottery.list.search

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import dradatra.library.tools.setSystemBarInsets
import dradatra.lottery.BaseActivity
import dradatra.lottery.R

class SearchLottoWinningActivity : BaseActivity(R.layout.activity_simple_toolbar) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSystemBarInsets(this, findViewById<View>(R.id.root_view), findViewById(R.id.status_bar_background))

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportFragmentManager.apply {
            // The tag lookup finds a fragment the manager has already restored after recreation,
            // so a second copy is not added on top of it.
            if(findFragmentByTag(SearchLottoWinningFragment.TAG) == null) {
                beginTransaction()
                    .replace(R.id.fragment, SearchLottoWinningFragment(), SearchLottoWinningFragment.TAG)
                    .commit()
            }
        }
    }
}
