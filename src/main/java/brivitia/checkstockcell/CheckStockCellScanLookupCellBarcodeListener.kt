/*
 * Reduces the cell-barcode lookup's array result to one record. On a successful reply, only the
 * first record is passed to onNext. host and tag are handed to the base listener.
 */
package brivitia.checkstockcell

import androidx.appcompat.app.AppCompatActivity
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkCellCellBarcodeModel
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3

class CheckStockCellScanLookupCellBarcodeListener(activity: CheckStockCellScanActivity,
                                                  private val onNext: (LookupTHHChkStkCellCellBarcodeModel.Response?) -> Unit,
                                                  host: AppCompatActivity, tag: String)
    : ApiAlertActivityListener<Array<LookupTHHChkStkCellCellBarcodeModel.Response>>(host, tag) {

    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTHHChkStkCellCellBarcodeModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // A null or empty array gives null, so onNext must handle a missing cell; later records
        // are dropped.
        onNext.invoke(data?.firstOrNull())
    }
}
