package brivitia.checkstockcell

/**
 * Invokes the continuation passed to the CMD_GRP_1 request.
 */
internal class CmdGrp1NextAction(
    private val onNext: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Runs as the CMD_GRP_3 completion callback started from CmdGrp1ResponseHandler.
        onNext()
    }
}
