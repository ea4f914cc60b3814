package brivitia.pos

/**
 * Callback for the third connection-lost right button. Invoking it has no effect.
 */
object ConnectionLostRightClickThird : () -> Unit {
    override fun invoke() {
    }
}
