/*
 * Shows one search fragment under a toolbar with up navigation, chosen by the "KEY_TAB_ID" intent
 * extra. The fragment is added under its tag only if no fragment with that tag is already present.
 */
package dradatra.lottery.list.search

import android.os.Bundle

import androidx.fragment.app.Fragment

import dradatra.library.tools.setSystemBarInsets
import dradatra.lottery.BaseActivity
import dradatra.lottery.R

class SearchListActivity : BaseActivity(R.layout.activity_simple_toolbar) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSystemBarInsets(this, findViewById(R.id.root_view), findViewById(R.id.status_bar_background))

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Only 101 maps to a fragment. Any other id, including the default -1, leaves the
        // container empty.
        val tabId = intent.getIntExtra("KEY_TAB_ID", -1)
        val tag: String? = when (tabId) {
            101 -> SearchListFragment.LottoStoreFragment.TAG
            else -> null
        }

        tag?.also {
            val fragmentManager = supportFragmentManager
            // On recreation the fragment manager restores the tagged fragment, so this check stops
            // a second copy from replacing it.
            if (fragmentManager.findFragmentByTag(tag) == null) {
                val fragment: Fragment? = when (tabId) {
                    101 -> SearchListFragment.LottoStoreFragment()
                    else -> null
                }

                fragment?.also {
                    val transaction = fragmentManager.beginTransaction()
                    transaction.replace(R.id.fragment, it, tag)
                    transaction.commit()
                }
            }
        }
    }
}
