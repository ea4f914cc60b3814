/*
 * Continuation that runs its parent WarpCmdGrp3Callback's onNext when invoked.
 */
package brivitia.trip

internal class WarpCmdGrp3OnNext(private val parent: WarpCmdGrp3Callback):()->Unit {
    override fun invoke() {
        parent.onNext()
    }
}
