package dradatra.lottery

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithTheTwoTopTabs() {
        AppStart.launch().use { controller ->
            val activity = controller.get()
            val tabs = activity.findViewById<TabLayout>(R.id.main_tab_layout)
            assertEquals(2, tabs.tabCount)
        }
    }
}
