package brivitia.pos

/**
 * Follows the person load retried from the connection-lost dialog's right button. Invoking it
 * has no effect.
 */
object PersonRetryDone : () -> Unit {
    override fun invoke() {
    }
}
