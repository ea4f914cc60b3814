/*
 * Success listener for the on-hand lookup. It stores the response on the page, even a null one,
 * then calls onNext, so code run from onNext already sees page.onHand. The tag is passed to
 * ApiAlertActivityListener as its name, and the activity's alert callbacks switch on those tag
 * strings.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.movednote.singleton.MovedNoteSingleton

// on hand all listener
internal class VLookupOnHandAllListener constructor(activity  : MovedNoteScanActivity,
                                                    private val page      : MovedNoteSingleton.MovedNotePage?,
                                                    private val onNext    : (VLookupOnhandAllModel.Response?) -> Unit,
                                                         tag              : String,
                                                         context          : AppCompatActivity, name: String) : ApiAlertActivityListener<VLookupOnhandAllModel.Response>(context, name) {
    override fun alertSuccess(oResponse: ServiceResponse, data: VLookupOnhandAllModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // Written before onNext so that the continuation reads the new rows.
        page?.onHand = data

        onNext(data)
    }
}
