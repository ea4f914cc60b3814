/*
 * Handles a successful ship product-pack lookup by copying both response lists onto the trip page.
 * When the scan activity's scan type index is 1, it also rebuilds the trip's product-pack and
 * pack-type lists from the response rows, numbering each new entry, and then refreshes the ref-no
 * total. For any other scan type it only refreshes the product-pack total. In both cases it calls
 * onNext last. If page is null, the safe calls skip every page write, but the activity refresh and
 * onNext still run.
 */
package brivitia.trip

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

class LookupVLookupShipProdPackAlertListener(
    private val scanActivity: TripScanActivity,
    private val page: TripSingleton.TripPage?,
    private val onNext: () -> Unit,
    oActivity: AppCompatActivity,
    text: String
) : ApiAlertActivityListener<LookupVLookupShipProdPackModel.Response>(oActivity, text) {


    override fun alertSuccess(oResponse : ServiceResponse,
                              data: LookupVLookupShipProdPackModel.Response?,
                              responseAlert: BaseResponseAlert?,
                              cmdGrp3: BaseCmdGrp3?) {
        // The response lists replace the page's stored lists outright, so a null data leaves them
        // null.
        page?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse = arrayListOf()
        page?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse = data?.vLookupShipProdPackResponse
        page?.lookupVLookupShipProdPackModel?.vLookupShipPackTypProdResponse = arrayListOf()
        page?.lookupVLookupShipProdPackModel?.vLookupShipPackTypProdResponse = data?.vLookupShipPackTypProdResponse

        when (scanActivity.getTripScanTypIdx() == 1) {
            true -> {
                // Both trip lists are reset to empty before the loop, so each response rebuilds
                // them from scratch rather than appending to earlier results.
                page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack = null
                if (page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack == null)
                    page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack = arrayListOf()
                page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp = null
                if (page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp == null)
                    page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp = arrayListOf()
                data?.vLookupShipProdPackResponse?.forEach {
                    // Rows with a prodId become product packs. Rows without one but with a
                    // packTypId become pack types. Rows with neither are skipped.
                    when (it.prodId != null) {
                        true -> {
                            // Any exception or null result from the JSON round trip falls back to
                            // a freshly constructed TTripProdPack.
                            val tTripProdPack = try {
                                gsonCreate().fromJson(page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack?.let { gsonCreate().toJson(
                                    it
                                ) }, CmdGrp3Model.Response.TTripProdPack::class.java)
                            } catch (e: Exception) {
                                null
                            } ?: CmdGrp3Model.Response.TTripProdPack()

                            // Barcode, display code and name come from the row's pack-type fields,
                            // not from product fields.
                            tTripProdPack.prodBarcode = it.packTypBarcode
                            tTripProdPack.prodId = it.prodId
                            tTripProdPack.prodLotId = it.prodLotId
                            tTripProdPack.prodIdXShow = it.packTypCode
                            tTripProdPack.prodName = it.packTypNameCN
                            tTripProdPack.prodLotId = it.prodLotId
                            tTripProdPack.prodPackQty = it.packTypQty
                            tTripProdPack.uomId = it.uomId
                            tTripProdPack.uomIdXShow = it.uomCode

                            // The item number is the highest existing item plus one, with null
                            // items counted as 0. For example, existing items 1 and 2 give 3, and
                            // an empty list gives 1.
                            tTripProdPack.tripProdPackItem = (page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack?.maxByOrNull { prodPack -> prodPack?.tripProdPackItem ?: 0 }?.tripProdPackItem ?: 0) + 1
                            page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack?.add(tTripProdPack)
                        }
                        else -> {
                            when {
                                it.packTypId != null -> {
                                    // Any exception or null result falls back to a freshly
                                    // constructed TTripPackTyp.
                                    val tTripPackTyp = try {
                                        gsonCreate().fromJson(page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.let { gsonCreate().toJson(
                                            it
                                        ) }, CmdGrp3Model.Response.TTripPackTyp::class.java)
                                    } catch (e: Exception) {
                                        null
                                    } ?: CmdGrp3Model.Response.TTripPackTyp()

                                    tTripPackTyp.packTypBarcode = it.packTypBarcode
                                    tTripPackTyp.packTypId = it.packTypId
                                    tTripPackTyp.packTypIdXShow = it.packTypNameCN
                                    tTripPackTyp.packTypQty = it.packTypQty
                                    tTripPackTyp.packTypUomId = it.uomId
                                    tTripPackTyp.packTypUomIdXShow = it.uomCode

                                    // Numbered the same way as product packs: the highest
                                    // tripPackTypItem plus one, starting at 1.
                                    tTripPackTyp.tripPackTypItem = (page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.maxByOrNull { packTyp -> packTyp?.tripPackTypItem ?: 0 }?.tripPackTypItem ?: 0) + 1
                                    page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.add(tTripPackTyp)
                                }
                            }
                        }
                    }
                }

                // Runs only after the loop, so the displayed total reflects the rebuilt lists.
                scanActivity.setTextTotalScanRefNo()
            }
            else -> {
                scanActivity.setTextTotalScanProdPack(null)
            }
        }
        // Runs after either branch, so the next step always follows a successful response.
        onNext()
    }
}
