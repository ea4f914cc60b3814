package brivitia.pos

/**
 * Follows the menu set-up retried from the connection-lost dialog's right button. Invoking it
 * has no effect.
 */
object MenuRetryDone : () -> Unit {
    override fun invoke() {
    }
}
