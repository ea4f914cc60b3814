/*
 * Retry action that reruns lookupVLookupShipProdPack on the activity, passing a
 * progress-dismissing callback.
 */
package brivitia.trip

class ConnectionLostRetryLookupAction(
    val activity: TripScanActivity
) : () -> Unit {

    override fun invoke() {
        activity.lookupVLookupShipProdPack(ConnectionLostRetryLookupDismissAction(this))
    }
}
