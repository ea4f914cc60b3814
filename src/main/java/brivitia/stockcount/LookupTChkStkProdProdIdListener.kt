package brivitia.stockcount

import androidx.appcompat.app.AppCompatActivity

import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.stockcountapi.lookup.LookupTChkStkProdProdIdModel

class LookupTChkStkProdProdIdListener(
    private val activity: StockCountProdDetailInputActivity,
    private val onNext: () -> Unit,
    private val tagApi: String,
    context: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<Array<LookupTChkStkProdProdIdModel.Response>>(context, tag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupTChkStkProdProdIdModel.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // All three fields come from the first row. A null or empty response clears all three to
        // null rather than keeping earlier values.
        activity.mData.lotTypIdx = data?.firstOrNull()?.lotTypIdx
        activity.mData.prodBarcode = data?.firstOrNull()?.prodBarcode
        activity.mData.stkQty = data?.firstOrNull()?.stkQty
        // The fields are filled before onNext runs, so the next step sees the new lookup result.
        onNext()
        dismissLoadingProgress(activity, activity.supportFragmentManager)
    }
}
