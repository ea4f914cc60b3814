package brivitia.trip

/**
 * Reference number scan: runs once the product pack lookup of the trip's ships has answered, and
 * redraws the scan screen from the page.
 */
class ScanRefNoVLookupAction(progress: ScanRefNoProgressAction) : () -> Unit {
    val owner: ScanRefNoAction = progress.lookup.action

    override fun invoke() {
        owner.activity.bindData()
        ScanRefNoNextAction(this).invoke()
    }
}
