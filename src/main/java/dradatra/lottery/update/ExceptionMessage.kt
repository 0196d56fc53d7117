/*
 * Wraps an Exception so its text is produced lazily for logging.
 */
package dradatra.lottery.update

class ExceptionMessage(private val e: Exception): Function0<String> {
    override fun invoke(): String = e.toString()
}
