/*
 * Handles the group 1 command response. It stores the response on the activity, then shows or
 * hides the quantity incrementer according to the only-scan-barcode flag. Last, it chains into the
 * group 3 request, passing onNext through so that onNext runs only after that call completes.
 */
package brivitia.salesordersetcompare

import android.view.View
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.salesorderapi.salesordersetcompare.CmdGrp1Model

internal class Cmd1ResponseHandler(private val activity: SalesOrderSetCompareScanActivity,
                                  private val onNext: () -> Unit) : (CmdGrp1Model.Response?) -> Unit {

    override fun invoke(response: CmdGrp1Model.Response?) {

        activity.mCmdGrp1 = response
        var isOnlyScanBarcode = false
        // Only the exact value "Y" switches to scan-only mode; null, a missing xMVar or any other
        // value keeps the incrementer visible.
        if (activity.mCmdGrp1?.xMVar?.onlyScanBarcodeFlag == "Y"){
            isOnlyScanBarcode = true
        }

        when (isOnlyScanBarcode) {
            true -> {
                activity.findViewById<XInputNumberIncrementer>(R.id.inputIncrement).visibility = View.GONE
                activity.findViewById<XInputNumberIncrementer>(R.id.inputIncrement).setText("")
            }
            false -> {
                activity.findViewById<XInputNumberIncrementer>(R.id.inputIncrement).visibility = View.VISIBLE
            }
        }
        activity.warpCmdGrp3(ForwardOnNextAfterWarpCmdGrp3(onNext))
    }
}
