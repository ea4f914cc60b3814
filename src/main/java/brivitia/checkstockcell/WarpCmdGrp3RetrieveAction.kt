/*
 * Passes the completion of the stored document's retrieve on to the outer handler's onNext.
 */
package brivitia.checkstockcell

class WarpCmdGrp3RetrieveAction(
    private val outer: WarpCmdGrp3Response
) : () -> Unit {
    override fun invoke() {
        outer.onNext()
    }
}
