/*
 * Shows a dialog where the user types a lottery game order and up to five games of six numbers (A
 * to E), and saves them as a QR code record. onCreateDialog builds a 5×6 grid of number fields,
 * chains their focus order and attaches checks for range and duplicates. onStart sets the Save
 * button's click handler, which validates all fields, encodes them into a URL, parses that URL
 * with QrCodeActivity and inserts the result on a background thread. Typed values survive
 * recreation: onSaveInstanceState stores them, onCreateDialog reads them back, and onResume writes
 * them into the fields once.
 */
package dradatra.lottery.list.tools

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import kotlin.concurrent.thread
import dradatra.library.tools.Log
import dradatra.lottery.R
import dradatra.lottery.list.database.AppDatabase

class QrCodeAddDialogFragment : DialogFragment() {

    companion object {
        val TAG = QrCodeAddDialogFragment::class.java.simpleName
    }

    private val log = Log(TAG)

    /**
     * One list of six number fields per game, in A to E order. mapOf keeps insertion order, so
     * index 0 is game A.
     */
    private val numberViews = ArrayList<List<TextView>>()

    private lateinit var gameOrder: TextView
    private var savedGameOrder: String? = null
    private val savedNumbers = ArrayList<String>()

    private val itemIds = mapOf(
        R.id.qr_code_add_item_1 to "A",
        R.id.qr_code_add_item_2 to "B",
        R.id.qr_code_add_item_3 to "C",
        R.id.qr_code_add_item_4 to "D",
        R.id.qr_code_add_item_5 to "E"
    )
    private val numberIds = listOf(
        R.id.qr_code_add_number_1,
        R.id.qr_code_add_number_2,
        R.id.qr_code_add_number_3,
        R.id.qr_code_add_number_4,
        R.id.qr_code_add_number_5,
        R.id.qr_code_add_number_6
    )

    // Unique ids given to the first number of games B to E so focus can move down between games.
    private val focusIds = listOf(
        R.id.qr_code_add_number_1_b,
        R.id.qr_code_add_number_1_c,
        R.id.qr_code_add_number_1_d,
        R.id.qr_code_add_number_1_e
    )

    override fun onSaveInstanceState(outState: Bundle) {
        // The numbers are flattened row by row, so game B's third number is at index 1 * 6 + 2 =
        // 8. onResume reads them back with the same index.
        outState.putString("KEY_GAME_ORDER", gameOrder.text.toString())
        val numberList = ArrayList<String>().apply {
            numberViews.forEach { it.forEach { add(it.text.toString()) } }
        }
        outState.putStringArrayList("KEY_NUMBERS", numberList)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val view = activity.layoutInflater.inflate(R.layout.dialog_qr_code_add, null)
        itemIds.forEach { (itemId, itemName) ->
            val item = view.findViewById<View>(itemId)
            item.findViewById<TextView>(R.id.qr_code_add_item_title).text = itemName
            numberViews.add(numberIds.map { item.findViewById<TextView>(it) })
        }
        gameOrder = view.findViewById(R.id.qr_code_add_game_order)
        // Focus runs from the game order field to game A's first number. The last number of each
        // game then leads to the first number of the next game.
        gameOrder.nextFocusDownId = numberViews.first().first().id
        numberViews.forEachIndexed { index, item ->
            if (index != numberViews.size - 1) {
                val nextFocusDownId = focusIds[index]
                // The item layouts share their child ids, so games B to E get the ids in focusIds
                // before those ids are used as focus targets. Game E is last and has no next
                // target.
                numberViews[index + 1].first().id = nextFocusDownId
                item.last().nextFocusDownId = nextFocusDownId
            }
        }
        numberViews.forEach { item ->
            item.forEach { number ->
                number.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // The listener is removed while the text is cleared so that clearing does
                        // not call it again. Only 1 to 45 is kept, so "46" or "0" is cleared.
                        // Empty or non-numeric text gives null and is left as it is.
                        number.removeTextChangedListener(this)
                        val value = number.toIntOrNull()
                        if (value != null && (1 > value || value >= 46)) {
                            number.text = ""
                            Toast.makeText(activity, R.string.can_only_enter_numbers_between_1_and_45, Toast.LENGTH_SHORT).show()
                        }
                        number.addTextChangedListener(this)
                    }
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                })
                number.setOnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus) {
                        // Passing this field as the target means that, if any game has a
                        // duplicate, this field is the one cleared.
                        if (hasDuplicateNumber(numberViews, number)) {
                            Toast.makeText(activity, R.string.cannot_enter_the_duplicate_number, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
        // The saved values are only held here. onResume writes them into the fields.
        savedInstanceState?.apply {
            savedGameOrder = getString("KEY_GAME_ORDER")
            getStringArrayList("KEY_NUMBERS")?.let {
                savedNumbers.clear()
                savedNumbers.addAll(it)
            }
        }
        isCancelable = false
        val builder = AlertDialog.Builder(activity).apply {
            setView(view)
            // The listener is null here so that the real handler can be set in onStart. There it
            // dismisses the dialog only after validation passes.
            setPositiveButton(R.string.save, null)
            setNegativeButton(R.string.cancel, null)
        }
        return builder.create().apply {
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as AlertDialog
        // The button exists only after the dialog is shown, which is why the handler is set here
        // and not in onCreateDialog. The checks run in order, and the first failure shows a toast
        // and keeps the dialog open.
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener {
            val context = requireContext()
            when {
                gameOrder.text.isEmpty() -> {
                    Toast.makeText(context, R.string.enter_the_game_order, Toast.LENGTH_SHORT).show()
                    log.w { "onClick() - Empty game order." }
                    return@setOnClickListener
                }
                isEmptyAll(numberViews) -> {
                    Toast.makeText(context, R.string.enter_the_number, Toast.LENGTH_SHORT).show()
                    log.w { "onClick() - Empty all number." }
                    return@setOnClickListener
                }
                hasIncompleteNumber(numberViews) -> {
                    Toast.makeText(context, R.string.must_enter_all_six_numbers_per_game, Toast.LENGTH_SHORT).show()
                    log.w { "onClick() - Has incomplete number." }
                    return@setOnClickListener
                }
                hasDuplicateNumber(numberViews) -> {
                    Toast.makeText(context, R.string.cannot_enter_the_duplicate_number, Toast.LENGTH_SHORT).show()
                    log.w { "onClick() - Has duplicate number." }
                    return@setOnClickListener
                }
            }
            val url = createUrl()
            val lottoQrCode = QrCodeActivity.parseUrl(url)
            // The insert runs off the main thread, because Room rejects main-thread queries by
            // default. The dialog is dismissed without waiting for it.
            thread {
                AppDatabase.getInstance(context).lottoQrCodeDao().insert(lottoQrCode)
            }
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        savedGameOrder?.let {
            gameOrder.text = it
            // Saved values are cleared after one use, so a later resume does not overwrite the
            // user's edits.
            savedGameOrder = null
        }
        if (savedNumbers.isNotEmpty()) {
            numberViews.forEachIndexed { gameIndex, items ->
                items.forEachIndexed { numberIndex, number ->
                    number.text = savedNumbers[gameIndex * items.size + numberIndex]
                }
            }
            savedNumbers.clear()
        }
    }

    private fun createUrl(): String {
        // The game order is zero-padded to four digits, so 123 becomes "0123".
        var url = "http://m.dhlottery.co.kr/?v=${gameOrder.toIntOrNull().let { String.format("%04d", it) }}"
        numberViews.forEach { items ->
            // Games with an unreadable number are left out of the URL.
            val numbers = items.mapNotNull { it.toIntOrNull() }
            if (numbers.size != items.size) {
                return@forEach
            }
            // Each complete game adds "m" and its numbers, sorted and padded to two digits. For
            // example, 5,1,12,45,30,7 becomes "m010507123045".
            val text = numbers.sorted().joinToString("") { String.format("%02d", it) }
            url += "m${text}"
        }
        url += "0000000000"
        log.d { "createUrl() - url: $url" }
        return url
    }

    fun TextView.toIntOrNull() = text.toString().toIntOrNull()

    /**
     * Returns true only when no field in any game holds a number.
     */
    private fun isEmptyAll(list: ArrayList<List<TextView>>): Boolean {
        list.forEach { items ->
            items.forEach { number ->
                if (number.toIntOrNull() != null) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * A game with one to five non-empty fields counts as incomplete. A game with all six fields
     * empty or all six filled passes.
     */
    private fun hasIncompleteNumber(list: ArrayList<List<TextView>>): Boolean {
        list.forEach { items ->
            val size = items.size
            val count = items.count { it.text.isNotEmpty() }
            if (1 <= count && count < size) {
                return true
            }
        }
        return false
    }

    /**
     * Only compares numbers within the same game. When a duplicate is found, the target is
     * cleared, or the first field of the matching pair if there is no target.
     */
    private fun hasDuplicateNumber(list: ArrayList<List<TextView>>, target: TextView? = null): Boolean {
        list.forEach { items ->
            items.forEach { number ->
                val duplicate = items.find { equalsAsInt(it, number) }
                if (duplicate != null) {
                    (target ?: number).text = ""
                    return true
                }
            }
        }
        return false
    }

    /**
     * A field is never counted as a duplicate of itself. Empty or non-numeric fields never match.
     */
    private fun equalsAsInt(a: TextView, b: TextView): Boolean {
        if (a == b) {
            return false
        }
        return a.toIntOrNull()?.let { aValue ->
            b.toIntOrNull()?.let { bValue ->
                return aValue == bValue
            }
        } ?: false
    }
}
