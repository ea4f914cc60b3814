/*
 * On a successful reply, passes the whole count-group lookup array to onNext rather than one
 * record. The caller then sees every group returned for the barcode.
 */
package brivitia.checkstockcell

import androidx.appcompat.app.AppCompatActivity
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkCountGrpIdxModel
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3

class CheckStockCellScanLookupCountGrpIdxBarcodeListener(activity: CheckStockCellScanActivity,
                                                         private val onNext: (Array<LookupTHHChkStkCountGrpIdxModel.Response>?) -> Unit,
                                                         host: AppCompatActivity, tag: String)
    : ApiAlertActivityListener<Array<LookupTHHChkStkCountGrpIdxModel.Response>>(host, tag) {

    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTHHChkStkCountGrpIdxModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // Null stays null, and an empty array passes through unchanged, so the caller decides what
        // no groups means.
        onNext.invoke(data)
    }
}
