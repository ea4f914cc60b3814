package brivitia.receive

internal object ReceiveManualActivityNoOp : () -> Unit {

    /**
     * Stateless handler; the left-button click does nothing and has no effect.
     */
    override fun invoke() {
        // No action needed
    }
}
