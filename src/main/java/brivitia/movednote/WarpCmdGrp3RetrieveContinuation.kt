/*
 * Runs after the initial on-hand load: builds the rows, then the UI, then continues the chain.
 */
package brivitia.movednote

internal class WarpCmdGrp3RetrieveContinuation constructor(private val owner: WarpCmdGrp3RetrieveHandler) : () -> Unit {
    override fun invoke() {
        owner.activity.setScanItems()

        owner.activity.setUI()

        owner.onNext()
    }
}
