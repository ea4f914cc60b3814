package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.lookup.LookupTWhMvPalletPalletIdModel

class LookupTWhMvPalletPalletIdListener(
    activity: MovedNoteScanActivity,
    private val onNext: (LookupTWhMvPalletPalletIdModel.Response?) -> Unit,
    activity1: AppCompatActivity,
    value: String
) : ApiAlertActivityListener<Array<LookupTWhMvPalletPalletIdModel.Response>>(activity1, value) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupTWhMvPalletPalletIdModel.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Only the first row reaches onNext and later rows are dropped. A null or empty array
        // passes null, so onNext must accept null.
        onNext(data?.firstOrNull())
    }
}
