/*
 * Handles a successful document refetch. It builds a fresh page in MovedNoteSingleton, opens a
 * listing-mode summary for that page, and then runs the caller's next step.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.start
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp3Model

internal class CmdGrp3RetrieveListener(
        private val summary: MovedNoteSummaryActivity,
        private val onNext: () -> Any,
        activity: AppCompatActivity,
        tag: String)
    : ApiAlertActivityListener<CmdGrp3Model.Response>(activity, tag) {
    override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?,
                              responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        val pageOld = summary.page
        // A new page is made rather than the old one reused; only cmdGrp1 carries over, and
        // everything else comes from the response.
        val pageNew = MovedNoteSingleton.instance.newPage()
        pageNew?.cmdGrp1 = pageOld?.cmdGrp1
        pageNew?.cmdGrp3Retrieve = data
        val palletTypIdx = pageNew?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx
        // Pallet notes keep their pallet list and only get per-pallet counts; every other type
        // needs grouped product rows for the list adapter.
        if (MovedNoteCommon.movedNoteTypeFromId(palletTypIdx) == MovedNoteCommon.MovedNoteType.PALLET) {
            calcPalletProdCount(pageNew?.cmdGrp3Retrieve)
        } else {
            pageNew?.groupProdItems = data?.transformProdItemToGroup()
        }
        // 999 is the summary request code (REQ_MOVED_NOTE_SUMMARY)
        MovedNoteSummaryActivity.newInstance(summary, pageNew?.id, true).start(summary, 999)
        // onNext runs only after the new screen has been started; for AlertDismissAction it is
        // AlertDismissFinishAction.
        onNext()
    }
}
