/*
 * Hosts TabReorderFragment under a toolbar with an up button, after applying system bar insets to
 * the root view and the status bar background.
 */
package dradatra.lottery.settings

import android.os.Bundle
import android.view.View
import dradatra.library.tools.setSystemBarInsets
import dradatra.lottery.BaseActivity
import dradatra.lottery.R

class TabReorderActivity : BaseActivity(R.layout.activity_simple_toolbar) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSystemBarInsets(
            this,
            findViewById<View>(R.id.root_view),
            findViewById<View>(R.id.status_bar_background)
        )

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val manager = supportFragmentManager
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only when none carries the tag.
        if (manager.findFragmentByTag(TabReorderFragment.TAG) == null) {
            manager.beginTransaction()
                .replace(R.id.fragment, TabReorderFragment(), TabReorderFragment.TAG)
                .commit()
        }
    }
}
