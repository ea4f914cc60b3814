/*
 * Reduces the array returned by the warehouse lookup to its first element and passes that element,
 * or null, to the onNext callback.
 */
package brivitia.stockcount

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.stockcountapi.lookup.LookupTChkStkWhIdModel

class LookupTChkStkWhIdListener(
    private val stockCountActivity: StockCountScanActivity,
    private val onNext: (LookupTChkStkWhIdModel.Response?) -> Unit,
    alertActivity: AppCompatActivity,
    tag: String,
) : ApiAlertActivityListener<Array<LookupTChkStkWhIdModel.Response>>(alertActivity, tag) {

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupTChkStkWhIdModel.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // A null array and an empty array both arrive at onNext as null. When the array has
        // several rows, only the first is used.
        onNext(data?.firstOrNull())
    }
}
