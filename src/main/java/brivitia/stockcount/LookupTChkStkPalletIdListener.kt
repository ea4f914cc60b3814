/*
 * Receives the array returned by the pallet lookup and passes its first element, or null, to
 * onNext. Callers such as ScanPalletResultHandler therefore handle one result instead of a list.
 */
package brivitia.stockcount

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.stockcountapi.lookup.LookupTChkStkProdPalletIdModel

class LookupTChkStkPalletIdListener(
    private val stockCountActivity: StockCountScanActivity,
    private val onNext: (LookupTChkStkProdPalletIdModel.Response?) -> Unit,
    alertActivity: AppCompatActivity,
    tag: String,
) : ApiAlertActivityListener<Array<LookupTChkStkProdPalletIdModel.Response>>(alertActivity, tag) {

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupTChkStkProdPalletIdModel.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Both a missing array and an empty one give null here. For example, an empty array makes
        // firstOrNull return null, and any extra rows are ignored.
        onNext(data?.firstOrNull())
    }
}
