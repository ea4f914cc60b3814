/*
 * Wraps the pallet type lookup so its callback always receives a mutable ArrayList instead of a
 * nullable array.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import java.util.ArrayList
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.lookup.LookupTWhMvPalletTypIdxModel

class MovedNotePalletTypIdxListener(
        private val onNext: (ArrayList<LookupTWhMvPalletTypIdxModel.Response>) -> Unit,
        activity: AppCompatActivity,
        tagApi: String
): ApiAlertActivityListener<Array<LookupTWhMvPalletTypIdxModel.Response>>(activity, tagApi) {
    override fun alertSuccess(
            oResponse: ServiceResponse,
            data: Array<LookupTWhMvPalletTypIdxModel.Response>?,
            responseAlert: BaseResponseAlert?,
            cmdGrp3: BaseCmdGrp3?
    ) {
        // A null response becomes an empty list, so onNext never sees null. The local data shadows
        // the parameter. The copy keeps the array's order, so [a, b] becomes ArrayList [a, b].
        val data = data?.toCollection(ArrayList()) ?: arrayListOf()
        onNext(data)
    }
}
