package brivitia.receive

internal object ReceiveManualActivityIntNoOp : (Int?) -> Unit {

    /**
     * Stateless handler; the click does nothing and the argument is ignored.
     */
    override fun invoke(p1: Int?) {
        // No action needed
    }
}
