/*
 * Takes a successful CmdGrp3 response, stores it in mCmdGrp3Retrieve, which is separate from
 * mCmdGrp3, and then calls onNext. Because the store happens first, the continuation can read it.
 */
package brivitia.stockcount

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.stockcountapi.CmdGrp3Model

class CmdGrp3RetrieveAlertListener(
    private val stockCountActivity: StockCountScanActivity,
    private val onNext: () -> Unit,
    alertActivity: AppCompatActivity,
    tag: String,
): ApiAlertActivityListener<CmdGrp3Model.Response>(alertActivity, tag) {
    override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, 
                responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // A null data value is assigned too and overwrites any earlier retrieved response.
        stockCountActivity.mCmdGrp3Retrieve = data
        onNext()
    }
}
