/*
 * Stores a successful retrieve response on the summary activity, then has the activity look up the
 * set ids to show, handing on onNext.
 */
package brivitia.salesordersetcompare

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.salesorderapi.salesordersetcompare.CmdGrp3Model

internal class CmdGrp3RetrieveListener(private val owner: SalesOrderSetCompareSummaryActivity, private val onNext: () -> Unit, context: AppCompatActivity, tag: String) : ApiAlertActivityListener<CmdGrp3Model.Response>(context, tag) {
  override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
    owner.mCmdGrp3Retrieve = data
    // Must follow the assignment above; a null response or tSoSetCompare passes null ids.
    owner.lookupTSoSetCompareSoSetIds(owner.mCmdGrp3Retrieve?.tSoSetCompare?.soSetIdXShow, onNext)
  }
}
