/*
 * Adapter that turns onNext into the callback for warpCmdGrp3 and calls it unchanged.
 */
package brivitia.salesordersetcompare

internal class ForwardOnNextAfterWarpCmdGrp3(private val onNext: () -> Unit) : () -> Unit {
    override fun invoke() {
        onNext.invoke()
    }
}
