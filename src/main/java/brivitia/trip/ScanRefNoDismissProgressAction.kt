/*
 * Callback that reaches the activity through three owner links and dismisses its progress.
 */
package brivitia.trip

class ScanRefNoDismissProgressAction(
    private val owner: ScanRefNoNextAction
) : () -> Unit {

    override fun invoke() {
        owner.owner.owner.activity.dismissProgress()
    }
}
