/*
 * Reduces the warehouse-barcode lookup to one result. On a successful reply, only the first record
 * of the array reaches onNext.
 */
package brivitia.checkstockcell

import androidx.appcompat.app.AppCompatActivity
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkWhBarcodeModel
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3

class CheckStockCellScanLookupWhBarcodeListener(activity: CheckStockCellScanActivity,
                                                private val onNext: (LookupTHHChkStkWhBarcodeModel.Response?) -> Unit,
                                                host: AppCompatActivity, tag: String)
    : ApiAlertActivityListener<Array<LookupTHHChkStkWhBarcodeModel.Response>>(host, tag) {

    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTHHChkStkWhBarcodeModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // Null or empty data gives null, and extra records are dropped, so onNext must handle an
        // unknown warehouse.
        onNext.invoke(data?.firstOrNull())
    }
}
