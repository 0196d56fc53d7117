/*
 * Shows six distinct lottery numbers between 1 and 45 in a dialog and reveals them with a
 * staggered pop-in animation. On first creation onCreateDialog hides the six views, draws and
 * sorts the numbers, then posts a delayed message whose handler calls startAnimation. On
 * recreation the numbers come back from the saved state and the views are shown straight away at
 * full size with no animation. onSaveInstanceState and onCreateDialog share the numbers field,
 * which keeps the values stable across recreation.
 */
package dradatra.lottery.list.tools

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import dradatra.library.tools.Log
import dradatra.library.tools.random
import dradatra.lottery.R
import dradatra.lottery.util.toLottoNumberBackground

class RandomNumberDialogFragment : DialogFragment() {
  private val log = Log(TAG)
  /**
   * Set in onCreateDialog on both paths before onSaveInstanceState reads it, so a restored dialog
   * shows the same values instead of drawing new ones.
   */
  private lateinit var numbers: ArrayList<Int>

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putIntegerArrayList(KEY_NUMBERS, numbers)
    super.onSaveInstanceState(outState)
  }

  override fun onResume() {
    super.onResume()

    // Clears the dialog window's own background, so only the inflated layout draws anything behind
    // the numbers.
    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val activity: FragmentActivity = requireActivity()
    val root: View = activity.layoutInflater.inflate(R.layout.dialog_random_number, null)
    val views: List<TextView> = listOf(
      root.findViewById(R.id.random_number_1),
      root.findViewById(R.id.random_number_2),
      root.findViewById(R.id.random_number_3),
      root.findViewById(R.id.random_number_4),
      root.findViewById(R.id.random_number_5),
      root.findViewById(R.id.random_number_6)
    )

    // A null bundle means first creation, the only case that draws new numbers and animates them.
    if (null == savedInstanceState) {
      views.forEach {
        it.alpha = 0F
        it.scaleX = 0F
        it.scaleY = 0F
      }

      // The numbers are drawn at once, so a recreation before the reveal keeps them. The reveal
      // runs 300 ms later on the main looper; until then the views stay hidden at zero scale.
      numbers = generateRandomNumber()
      object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
          startAnimation(views, numbers)
        }
      }.sendEmptyMessageDelayed(0, 300)
    } else {
      val newNumbers: ArrayList<Int> = savedInstanceState.getIntegerArrayList(KEY_NUMBERS) ?: return super.onCreateDialog(savedInstanceState)
      numbers = newNumbers
      // Restored views are forced to full alpha and scale, because the fresh path had left them
      // hidden at zero.
      for (i: Int in newNumbers.indices) {
        views[i].apply {
          if (alpha != 1F) alpha = 1F
          if (scaleX != 1F) scaleX = 1F
          if (scaleY != 1F) scaleY = 1F
          text = newNumbers[i].toString()
          setBackgroundResource(newNumbers[i].toLottoNumberBackground())
        }
      }
    }

    return AlertDialog.Builder(activity)
      .setView(root)
      .create().apply {
      // The dialog cannot be dismissed by a tap outside it, which could otherwise close it before
      // the reveal finishes.
      setCanceledOnTouchOutside(false)
    }
  }

  private fun startAnimation(views: List<TextView>, numbers: ArrayList<Int>) {
    // 숫자 표시 순서를 랜덤하게 고르기 위한 인덱스(0부터 5까지)
    val selectedIndex: MutableList<Int> = mutableListOf()

    // 나열된 순서대로 나타나지 않게 하기 위한 기본 index
    var index = 0

    // 중복이 없는 0~5까지의 난수 생성
    do {
      // Indices are drawn until all six distinct values appear and repeats are discarded, so
      // selectedIndex ends up as a random permutation of the six views.
      val newIndex = random.nextInt(6)
      if (!selectedIndex.contains(newIndex)) {
        selectedIndex.add(newIndex)
      }
    } while (selectedIndex.size != 6)

    // 숫자 세팅
    for (i: Int in numbers.indices) {
      val number = numbers[i]
      views[i].text = number.toString()
      views[i].setBackgroundResource(number.toLottoNumberBackground())
    }

    // Start delays grow by 130 ms per step (0, 130, … 650 ms), and each pop-in lasts 250 ms. The
    // last one ends 900 ms after startAnimation runs, or 1200 ms after the dialog is created.
    selectedIndex.forEach {
      views[it]
        .animate()
        .alpha(1F)
        .scaleX(1F)
        .scaleY(1F)
        .setDuration(250)
        .setStartDelay(index++.times(130).toLong())
        .setInterpolator(FastOutSlowInInterpolator())
    }
  }

  private fun generateRandomNumber(): ArrayList<Int> {
    var tryCount = 0
    val numbers: ArrayList<Int> = ArrayList()
    // Repeats are rejected rather than replaced, so tryCount counts every draw; one duplicate
    // gives a tryCount of 7.
    do {
      tryCount++
      val number: Int = random.nextInt(45) + 1
      if (!numbers.contains(number)) {
        numbers.add(number)
      }
    } while (numbers.size != 6)
    numbers.sort()

    log.d{"generateRandomNumber() - tryCount: $tryCount, numbers:$numbers"}

    return numbers
  }

  companion object {
    /**
     * Also serves as the tag passed to the logger.
     */
    val TAG: String = RandomNumberDialogFragment::class.java.simpleName
    private const val KEY_NUMBERS = "KEY_NUMBERS"
  }
}
