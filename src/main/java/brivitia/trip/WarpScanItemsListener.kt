/*
 * Handles a successful lookup response. It copies both lookup lists onto the page's model and
 * refreshes the scan list and reference text. It then labels the product field with the first
 * product name, or else the first pack type, or else zero totals. Last, it rebinds the screen and
 * calls onNext.
 */
package brivitia.trip

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.widget.XTextView
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

internal class WarpScanItemsListener(
    private val scanActivity: TripScanActivity,
    private val page: TripSingleton.TripPage?,
    private val onNext: () -> Unit,
    context: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<LookupVLookupShipProdPackModel.Response>(context, tag) {

    override fun alertSuccess(
        oResponse: ServiceResponse, data: LookupVLookupShipProdPackModel.Response?,
        responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
    ) {
        // With a null page or model nothing is copied; otherwise each list is taken from the
        // response, and is null when the response is null.
        page?.lookupVLookupShipProdPackModel?.let { model ->
            model.vLookupShipProdPackResponse = arrayListOf()
            model.vLookupShipProdPackResponse = data?.vLookupShipProdPackResponse

            model.vLookupShipPackTypProdResponse = arrayListOf()
            model.vLookupShipPackTypProdResponse = data?.vLookupShipPackTypProdResponse
        }
        scanActivity.setScanItems()
        scanActivity.setItemScanText(
            TripScanActivity.ScanType.REF_NO,
            page?.cmdGrp3Retrieve?.tTrip?.tTripShip?.joinToString { it?.shipIdXShow ?: "" }
        )
        val prod = page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack?.firstOrNull()
        val packType = page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.firstOrNull()
        // Product wins over pack type: a trip with one product pack and one pack type shows the
        // product name.
        when {
            prod != null -> scanActivity.setItemScanText(
                TripScanActivity.ScanType.PROD_PACK, prod.prodName
            )
            packType != null -> scanActivity.setItemScanText(
                TripScanActivity.ScanType.PROD_PACK, packType.packTypIdXShow
            )
            else -> {
                // Each total is "0" followed by its string resource; a view that is not found is
                // skipped.
                scanActivity.findViewById<XTextView>(R.id.textView_TotalBox)?.text =
                    "0${scanActivity.getString(R.string.box1)}"
                scanActivity.findViewById<XTextView>(R.id.textView_TotalItems)?.text =
                    "0${scanActivity.getString(R.string.list1)}"
                scanActivity.setItemScanText(TripScanActivity.ScanType.PROD_PACK, "")
            }
        }
        // Runs after all texts are set, so the bound data sees the new lookup lists.
        scanActivity.bindData()
        onNext()
    }

}
