/*
 * Handles a successful lot lookup by writing the stkQty of the first returned row into the input
 * activity's mData. It then runs onNext and only after that dismisses the loading progress.
 */
package brivitia.stockcount

import androidx.appcompat.app.AppCompatActivity

import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.stockcountapi.lookup.LookupTChkStkProdLotProdLotIdModel

class LookupTChkStkProdLotProdLotIdListener(
    private val inputActivity: StockCountProdDetailInputActivity,
    private val onNext: () -> Unit,
    private val tagApi: String,
    context: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<Array<LookupTChkStkProdLotProdLotIdModel.Response>>(context, tag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupTChkStkProdLotProdLotIdModel.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // An empty or null array sets stkQty to null rather than keeping the earlier value.
        inputActivity.mData.stkQty = data?.firstOrNull()?.stkQty
        onNext()
        dismissLoadingProgress(inputActivity, inputActivity.supportFragmentManager)
    }
}
