/*
 * Wraps a callback as a function object that only runs onNext.
 */
package brivitia.trip

internal class WarpScanItemsAction(private val onNext: () -> Unit) : () -> Unit {
    override fun invoke() {
        onNext()
    }
}
