/*
 * Picks one prepare-id record from the lookup result and reports it together with the array size.
 * With no requested count group, it passes the first record. Otherwise it passes the first record
 * whose countGrpIdx matches, or null if none does. The size lets the caller tell a null array from
 * a miss.
 */
package brivitia.checkstockcell

import androidx.appcompat.app.AppCompatActivity
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkChkStkPrepareIdModel
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.isNull

class CheckStockCellScanLookupChkStkPrepareIdListener(activity: CheckStockCellScanActivity,
                                                      private val countGrpIdx: Int?,
                                                      private val onNext: (LookupTHHChkStkChkStkPrepareIdModel.Response?, Int?) -> Unit,
                                                      host: AppCompatActivity, tag: String)
    : ApiAlertActivityListener<Array<LookupTHHChkStkChkStkPrepareIdModel.Response>>(host, tag) {

    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTHHChkStkChkStkPrepareIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        if (countGrpIdx.isNull()) {
            // For example, 3 records give (data[0], 3), and null data gives (null, null).
            onNext.invoke(data?.firstOrNull(), data?.size)
        } else {
            // Pass the entry of the requested count group, or null when none matches
            if (data != null) {
                for (i in data.indices) {
                    val response = data[i]
                    // Both sides are Int? and == compares values, so the first record with an
                    // equal index wins.
                    if (response.countGrpIdx == countGrpIdx) {
                        onNext.invoke(response, data.size)
                        return
                    }
                }
            }
            // This is reached on null data or on no match; for example, indexes 1 and 2 with a
            // request for 5 give (null, 2).
            onNext.invoke(null, data?.size)
        }
    }
}
