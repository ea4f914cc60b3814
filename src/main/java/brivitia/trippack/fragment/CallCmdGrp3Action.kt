/*
 * Invoked as a callback, starts the fragment's on-hand trip pack lookup and passes a refresh step
 * to run after it.
 */
package brivitia.trippack.fragment

internal class CallCmdGrp3Action(private val fragment: TripPackSummaryFragment) : () -> Unit {

    override fun invoke() {
        fragment.callX496101VLookupOnhandAllTripPack(CallCmdGrp3OnhandRefresh(fragment))
    }
}
