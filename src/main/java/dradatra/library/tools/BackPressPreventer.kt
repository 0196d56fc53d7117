/*
 * Back-press callback that finishes the activity only when two presses come less than two seconds
 * apart; any other press records its time and shows a toast instead.
 */
package dradatra.library.tools

import android.app.Activity
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import dradatra.library.R

class BackPressPreventer(private val activity: Activity, enabled: Boolean) : OnBackPressedCallback(enabled) {
    private val log = Log(BackPressPreventer::class.java.simpleName)

    private var prevBackPressedTime: Long = 0

    override fun handleOnBackPressed() {
        val currTime = System.currentTimeMillis()
        val diff = (currTime - prevBackPressedTime)

        log.d { "handleOnBackPressed() - difference: $diff" }

        // E.g. presses at t and t+1500 ms finish the activity, while a press at t+2500 ms shows
        // the toast again and becomes the new reference.
        if (diff < 2000) {
            activity.finish()
        } else {
            prevBackPressedTime = currTime
            Toast
                .makeText(
                    activity,
                    R.string.will_close_if_press_back_button_once_more,
                    Toast.LENGTH_SHORT
                )
                .show()
        }
    }
}
