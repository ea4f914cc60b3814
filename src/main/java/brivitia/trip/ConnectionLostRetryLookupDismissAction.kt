/*
 * Callback that dismisses progress on the activity held by its owning retry action.
 */
package brivitia.trip

class ConnectionLostRetryLookupDismissAction(
    private val owner: ConnectionLostRetryLookupAction
) : () -> Unit {

    override fun invoke() {
        owner.activity.dismissProgress()
    }
}
