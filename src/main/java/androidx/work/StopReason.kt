/*
 * Wraps an integer stop code in an inline value class, with named constants and a readable
 * toString.
 */
package androidx.work

/**
 * Describes why a work was stopped.
 */
@JvmInline
public value class StopReason(private val value: Int) {
    public companion object {
        public val Undefined: StopReason = StopReason(0)
        public val ConstraintBatteryNotLow: StopReason = StopReason(5)
        public val ConstraintCharging: StopReason = StopReason(6)
        public val ConstraintConnectivity: StopReason = StopReason(7)
        public val ConstraintStorageNotLow: StopReason = StopReason(9)
    }

    /**
     * Prints the raw code, so ConstraintCharging gives StopReason(value=6).
     */
    override fun toString(): String {
        return "StopReason(value=${this.value})"
    }
}
