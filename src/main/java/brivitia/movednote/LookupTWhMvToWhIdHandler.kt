/*
 * When the base listener reports a successful to-warehouse lookup through alertSuccess, this
 * handler passes only the first decoded Response to the onNext callback given at construction.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.lookup.LookupTWhMvToWhIdModel

class LookupTWhMvToWhIdHandler(
	activity: MovedNoteScanActivity,
	private val onNext: (LookupTWhMvToWhIdModel.Response?) -> Unit,
	alertActivity: AppCompatActivity,
	tag: String
) : ApiAlertActivityListener<Array<LookupTWhMvToWhIdModel.Response>>(alertActivity, tag) {
	override fun alertSuccess(
		oResponse: ServiceResponse,
		responseData: Array<LookupTWhMvToWhIdModel.Response>?,
		responseAlert: BaseResponseAlert?,
		receivedCmdGrp3: BaseCmdGrp3?
	) {
		// firstOrNull gives null for both a null and an empty array, so onNext must treat null as
		// no match.
		val response = responseData?.firstOrNull()
		onNext(response)
	}
}
