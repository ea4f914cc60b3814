/*
 * Runs the ship product-pack lookup and passes it a callback that scans product-pack types, then
 * dismisses progress.
 */
package brivitia.trip

internal class WarpCmdGrp3RetrieveAlertSuccess (private val parent: WarpCmdGrp3RetrieveCallback):()->Unit {
    override fun invoke() {
        parent.activity.apply {

            lookupVLookupShipProdPack {
                scanProdPackTyp()
                dismissProgress()
            }
        }
    }
}
