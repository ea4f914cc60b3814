/*
 * Calls the cmdGrp3 handler's onNext after the document retrieve finishes.
 */
package brivitia.movednote

internal class WarpCmdGrp3Continuation constructor(private val owner: WarpCmdGrp3Handler) : () -> Unit {
    override fun invoke() {
        owner.onNext()
    }
}
