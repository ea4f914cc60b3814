/*
 * Extends ApiAlertActivityListener to handle a successful on-hand lookup: the response data is
 * saved on the page first and then handed to the caller's onNext callback.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.movednote.singleton.MovedNoteSingleton

class MovedNoteVLookupOnHandAllListener(
    activity: MovedNoteActivity,
    private val page: MovedNoteSingleton.MovedNotePage?,
    private val onNext: (oResponseData: VLookupOnhandAllModel.Response?) -> Unit,
    tag: String,
    context: AppCompatActivity,
    alertTag: String
) : ApiAlertActivityListener<VLookupOnhandAllModel.Response>(context, alertTag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        oResponseData: VLookupOnhandAllModel.Response?,
        oResponseAlert: BaseResponseAlert?,
        oCmdGrp3: BaseCmdGrp3?
    ) {

        // Saving before onNext lets the callback read page.onHand already updated; with a null
        // page nothing is saved, yet onNext still runs, possibly with null data.
        page?.onHand = oResponseData
        onNext.invoke(oResponseData)
    }
}
