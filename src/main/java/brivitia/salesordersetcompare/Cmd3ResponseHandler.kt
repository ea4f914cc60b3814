/*
 * Stores the group 3 template response and then branches on whether a compare id is set. An
 * existing document is fetched through warpCmdGrp3Retrieve, which continues to its own handler. A
 * new one gets a JSON round-trip copy of the template with an empty product list, the UI is
 * refreshed and onNext runs at once.
 */
package brivitia.salesordersetcompare

import brivitia.common.utility.gsonCreate
import brivitia.salesorderapi.salesordersetcompare.CmdGrp3Model

internal class Cmd3ResponseHandler(private val activity: SalesOrderSetCompareScanActivity,
                                  private val onNext: () -> Unit) : (CmdGrp3Model.Response?) -> Unit {

    override fun invoke(response: CmdGrp3Model.Response?) {

        activity.mCmdGrp3 = response

        if (activity.mSoSetCompareId != null) {
            activity.warpCmdGrp3Retrieve(ForwardOnNextAfterWarpCmdGrp3Retrieve(onNext))
        } else {

            // New compare: start from a copy of the template without products
            activity.mCmdGrp3Retrieve = try {
                activity.mCmdGrp3?.let {
                    val gson = gsonCreate()
                    // The round trip through Gson makes rows added to the copy independent of the
                    // stored template in mCmdGrp3.
                    gson.fromJson<CmdGrp3Model.Response>(gson.toJson(it), CmdGrp3ResponseType().type)
                }
            } catch (ex: Exception) {
                null
            }
            activity.mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd = arrayListOf()
            activity.setUI()
            onNext()
        }
    }
}
