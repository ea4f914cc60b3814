/*
 * Runs under the activity's progress call and starts the product-pack lookup with
 * ScanRefNoVLookupAction.
 */
package brivitia.trip

/**
 * Reference number scan progress action
 *
 */
class ScanRefNoProgressAction(val lookup: ScanRefNoLookupResult) : () -> Unit {
    override fun invoke() {
        lookup.action.activity.lookupVLookupShipProdPack(ScanRefNoVLookupAction(this))
    }
}
