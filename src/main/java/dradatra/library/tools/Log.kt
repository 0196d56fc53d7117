/*
 * Gives each class a fixed tag and forwards its lazily built messages to shared level functions in
 * the companion. The app tag is kept there as shared state and is set once through setAppTag.
 */
package dradatra.library.tools

/**
 * Log
 *
 * @property tag String
 * @constructor
 */
class Log(private val tag: String) {
    companion object {
        private var appTag: String? = null

        /**
         * Stores the tag in the companion's shared state, then reports the change through the info
         * level.
         */
        fun setAppTag(appTag: String) {
            this.appTag = appTag

            i(Log::class.java.simpleName) { "setAppTag() - appTag: $appTag" }
        }

        // Output is disabled: messages are accepted but never evaluated or written.
        fun v(tag: String, msg: () -> String) {
        }

        fun d(tag: String, msg: () -> String) {
        }

        fun i(tag: String, msg: () -> String) {
        }

        fun w(tag: String, msg: () -> String) {
        }

        fun e(tag: String, msg: () -> String) {
        }
    }

    /**
     * Each instance level passes this object's tag, so callers supply only the message lambda.
     */
    fun v(msg: () -> String) {
        v(tag, msg)
    }

    fun d(msg: () -> String) {
        d(tag, msg)
    }

    fun i(msg: () -> String) {
        i(tag, msg)
    }

    fun w(msg: () -> String) {
        w(tag, msg)
    }

    fun e(msg: () -> String) {
        e(tag, msg)
    }
}
