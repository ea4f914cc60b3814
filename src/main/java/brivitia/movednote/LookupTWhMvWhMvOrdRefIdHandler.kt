/*
 * On a successful order-reference lookup, alertSuccess hands the whole decoded Response array to
 * the onNext callback given at construction, without picking out any element.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefIdModel

class LookupTWhMvWhMvOrdRefIdHandler(
	activity: MovedNoteScanActivity,
	private val onNext: (Array<LookupTWhMvWhMvOrdRefIdModel.Response>?) -> Unit,
	alertActivity: AppCompatActivity,
	tag: String
) : ApiAlertActivityListener<Array<LookupTWhMvWhMvOrdRefIdModel.Response>>(alertActivity, tag) {
	override fun alertSuccess(
		oResponse: ServiceResponse,
		responseData: Array<LookupTWhMvWhMvOrdRefIdModel.Response>?,
		responseAlert: BaseResponseAlert?,
		receivedCmdGrp3: BaseCmdGrp3?
	) {
		// The array is passed on as it is, so onNext gets null when decoding failed and must also
		// handle an empty array.
		onNext(responseData)
	}
}
