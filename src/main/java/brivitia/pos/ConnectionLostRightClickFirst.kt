package brivitia.pos

/**
 * Callback for the first connection-lost right button. Invoking it has no effect.
 */
object ConnectionLostRightClickFirst : () -> Unit {
    override fun invoke() {
    }
}
