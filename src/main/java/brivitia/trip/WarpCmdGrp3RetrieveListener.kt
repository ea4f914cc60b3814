/*
 * Handles a successful retrieve response. It stores the data on the current trip page, refreshes
 * the scan list and reference text, and keeps the first product barcode. It then starts the next
 * call under a progress indicator and calls onNext.
 */
package brivitia.trip

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.CmdGrp3Model

internal class WarpCmdGrp3RetrieveListener(
    private val scanActivity: TripScanActivity,
    private val page: TripSingleton.TripPage?,
    private val onNext: () -> Unit,
    context: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<CmdGrp3Model.Response>(context, tag) {

    override fun alertSuccess(
        oResponse: ServiceResponse, data: CmdGrp3Model.Response?,
        responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
    ) {
        page?.cmdGrp3Retrieve = data
        scanActivity.setScanItems()
        // The text is the shipment display ids joined with commas; a null shipment adds an empty
        // entry, and a null page or trip gives a null text.
        scanActivity.setItemScanText(
            TripScanActivity.ScanType.REF_NO,
            page?.cmdGrp3Retrieve?.tTrip?.tTripShip?.joinToString { it?.shipIdXShow ?: "" }
        )
        val prod = data?.tTrip?.tTripProdPack?.firstOrNull()
        // With no product pack the barcode becomes null.
        scanActivity.mBarcode = prod?.prodBarcode
        // dismissProgress is passed as the completion, so the indicator closes when that call
        // finishes; onNext below is called directly rather than from that completion.
        scanActivity.progress { scanActivity.warpCmdGrp3(scanActivity::dismissProgress) }
        onNext()
    }

}
