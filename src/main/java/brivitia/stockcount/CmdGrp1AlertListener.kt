/*
 * Takes a successful CmdGrp1 response, stores it on the scan activity as mCmdGrp1 and then runs
 * the onNext continuation. Because the store happens first, the next step can read the new value.
 */
package brivitia.stockcount

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.stockcountapi.CmdGrp1Model

class CmdGrp1AlertListener(
    private val stockCountActivity: StockCountScanActivity,
    private val onNext: () -> Unit,
    alertActivity: AppCompatActivity, 
    tag: String,
): ApiAlertActivityListener<CmdGrp1Model.Response>(alertActivity, tag) {
    override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp1Model.Response?, 
                responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // A null data value is stored as is and overwrites any earlier response.
        stockCountActivity.mCmdGrp1 = data
        onNext()
    }
}
