/*
 * Callback that dismisses progress on the activity held by its owning retry action.
 */
package brivitia.trip

class ConnectionLostRetryCmdGrp3DismissAction(
    private val owner: ConnectionLostRetryCmdGrp3Action
) : () -> Unit {

    override fun invoke() {
        owner.activity.dismissProgress()
    }
}
