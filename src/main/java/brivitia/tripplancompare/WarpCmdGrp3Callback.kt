/*
 * Stores the CmdGrp3 response, then branches on mTripPlanCompareId: with none set, it builds
 * mCmdGrp3Retrieve as a product-free copy, refreshes the UI and calls onNext; otherwise
 * warpCmdGrp3Retrieve fetches the stored comparison and receives onNext as its continuation.
 */
package brivitia.tripplancompare

import com.google.gson.reflect.TypeToken
import brivitia.common.utility.gsonCreate
import brivitia.tripplancompareapi.CmdGrp3Model

internal class WarpCmdGrp3Callback(
    private val activity: TripPlanCompareScanActivity,
    private val onNext: () -> Unit,
) : (CmdGrp3Model.Response) -> Unit {
    override fun invoke(p1: CmdGrp3Model.Response) {
        activity.mCmdGrp3 = p1
        if (activity.mTripPlanCompareId == null) {
            // Deep copy through a JSON round trip, then start with no products
            activity.mCmdGrp3Retrieve = try {
                // If serialising or casting throws, mCmdGrp3Retrieve becomes null, and the safe
                // calls below then skip clearing products.
                CmdGrp3Model.Response::class.java.cast(
                    gsonCreate().let { it.fromJson(it.toJson(activity.mCmdGrp3), object: TypeToken<CmdGrp3Model.Response>() {}.type) }
                )
            } catch(ignored: Exception) { null }
            // Because Gson built new objects, emptying this list leaves mCmdGrp3's products
            // untouched.
            activity.mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd = arrayListOf()
            activity.setUI()
            onNext()
        } else {
            activity.warpCmdGrp3Retrieve { onNext() }
        }
    }
}
