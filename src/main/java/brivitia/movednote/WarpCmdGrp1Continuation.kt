/*
 * Continues the start-up chain by calling the cmdGrp1 handler's onNext once cmdGrp3 is done.
 */
package brivitia.movednote

internal class WarpCmdGrp1Continuation constructor(private val owner: WarpCmdGrp1Handler) : () -> Unit {
    override fun invoke() {
        owner.onNext()
    }
}
