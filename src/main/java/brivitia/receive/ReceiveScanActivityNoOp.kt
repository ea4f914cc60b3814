/*
 * A shared function object whose invocation does nothing at all.
 */
package brivitia.receive

internal object ReceiveScanActivityNoOp : () -> Unit {

    override fun invoke() {

    }

}
