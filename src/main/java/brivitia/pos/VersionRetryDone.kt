package brivitia.pos

/**
 * Follows the version check retried from the connection-lost dialog's right button. Invoking it
 * has no effect.
 */
object VersionRetryDone : () -> Unit {
    override fun invoke() {
    }
}
