/*
 * Wraps a continuation as a function object that simply calls it.
 */
package brivitia.receive

internal class ReceiveScanActivityRunOnNext(private val onNext: () -> Unit) : () -> Unit {

    override fun invoke() {
        onNext()
    }

}
