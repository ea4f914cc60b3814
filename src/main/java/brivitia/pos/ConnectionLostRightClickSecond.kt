package brivitia.pos

/**
 * Callback for the second connection-lost right button. Invoking it has no effect.
 */
object ConnectionLostRightClickSecond : () -> Unit {
    override fun invoke() {
    }
}
