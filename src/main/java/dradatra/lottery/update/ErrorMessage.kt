/*
 * Wraps an Error so its text is produced lazily for logging.
 */
package dradatra.lottery.update

class ErrorMessage(private val e: Error): Function0<String> {
    override fun invoke(): String = e.toString()
}
