/*
 * Reduces the item-barcode detail lookup to one result. On a successful reply, only the first
 * record of the returned array reaches onNext.
 */
package brivitia.checkstockcell

import androidx.appcompat.app.AppCompatActivity
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkDetItemBarcodeModel
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3

class CheckStockCellScanLookupDetItemBarcodeListener(activity: CheckStockCellScanActivity,
                                                     private val onNext: (LookupTHHChkStkDetItemBarcodeModel.Response?) -> Unit,
                                                     host: AppCompatActivity, tag: String)
    : ApiAlertActivityListener<Array<LookupTHHChkStkDetItemBarcodeModel.Response>>(host, tag) {

    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTHHChkStkDetItemBarcodeModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // Null or empty data gives null, and any further records are ignored, so onNext must
        // handle a missing item.
        onNext.invoke(data?.firstOrNull())
    }
}
