/*
 * Callback that dismisses progress on the activity held by its owning retry action.
 */
package brivitia.trip

class ConnectionLostRetryCmdGrp1DismissAction(
    private val owner: ConnectionLostRetryCmdGrp1Action
) : () -> Unit {

    override fun invoke() {
        owner.activity.dismissProgress()
    }
}
