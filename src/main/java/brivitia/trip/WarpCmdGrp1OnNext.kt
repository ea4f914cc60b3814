/*
 * Continuation that runs its parent WarpCmdGrp1Callback's onNext when invoked.
 */
package brivitia.trip

internal class WarpCmdGrp1OnNext(private val parent:WarpCmdGrp1Callback): ()->Unit {

    override fun invoke() {
        parent.onNext()
    }
}
