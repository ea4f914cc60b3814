/*
 * Adapter that turns onNext into the callback for warpCmdGrp3Retrieve and simply forwards it.
 */
package brivitia.salesordersetcompare

internal class ForwardOnNextAfterWarpCmdGrp3Retrieve(private val onNext: () -> Unit) : () -> Unit {

    override fun invoke() {
        onNext()
    }
}
