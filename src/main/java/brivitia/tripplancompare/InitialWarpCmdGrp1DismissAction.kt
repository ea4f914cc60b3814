/*
 * When invoked, hides progress on the activity held by the parent action.
 */
package brivitia.tripplancompare

internal class InitialWarpCmdGrp1DismissAction(private val parent: InitialWarpCmdGrp1Action) : () -> Unit {

    override fun invoke() {
        parent.activity.dismissProgress()
    }
}
