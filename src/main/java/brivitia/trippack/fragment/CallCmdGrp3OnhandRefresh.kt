/*
 * Calls filterOutOfOnHand on a TripPackModel from newInstance, then the fragment's initial and
 * configOptionsMenu, in that order.
 */
package brivitia.trippack.fragment

import brivitia.trippack.model.TripPackModel

internal class CallCmdGrp3OnhandRefresh(private val fragment: TripPackSummaryFragment) : () -> Unit {

    override fun invoke() {
        TripPackModel.newInstance().filterOutOfOnHand()
        fragment.initial()
        fragment.configOptionsMenu()
    }
}
