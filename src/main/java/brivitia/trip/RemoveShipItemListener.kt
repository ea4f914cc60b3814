/*
 * Takes a successful delete response for a trip's product packs and pack types, writes it into the
 * shared trip page, then redraws the summary screen. Inside the activity's progress block it
 * appends delete rows for removed product packs and pack types and replaces the page's
 * ship-product-pack lookup list with the returned rows. It also replaces the retrieved trip with
 * the one in the response. Every copied row or trip passes through a Gson round trip, and a null
 * or failed parse falls back to a default instance or to null. After the block, the activity
 * reloads mCmdGrp3Retrieve from the page, rebinds its adapter and toggles the empty-data view.
 */
package brivitia.trip

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.CommandModel
import brivitia.tripapi.DelTripShipProdPackModel
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

/**
 * tripActivity supplies the page and the refresh methods; activity and tag are passed only to the
 * base listener.
 */
class RemoveShipItemListener(
    private val tripActivity : TripSummaryActivity,
    activity               : AppCompatActivity,
    tag                    : String
) : ApiAlertActivityListener<DelTripShipProdPackModel.Response>(
    activity, tag
) {
    override fun alertSuccess(
        oResponse     : ServiceResponse,
        data          : DelTripShipProdPackModel.Response?,
        responseAlert : BaseResponseAlert?,
        cmdGrp3       : BaseCmdGrp3?
    ) {
        tripActivity.progress {
            // When page is null, every write below is skipped, because each one goes through a
            // safe call on page.
            val page = tripActivity.page

            // 1. TTripProdPackDelete
            if (data?.tTripProdPackDelete != null)
                data.tTripProdPackDelete?.let {
                    it.forEach {
                        // If the page has no delete list, add is skipped and the row is lost. The
                        // row is built by parsing the page list's JSON as a single row. Gson
                        // returns null for a null string, and a throwing parse is caught, so
                        // either case yields an empty row. Only xsysId is then copied from the
                        // response row.
                        page?.tTripProdPackDelete?.add(
                            (try {
                                gsonCreate().fromJson(
                                    page?.tTripProdPackDelete?.let { list -> gsonCreate().toJson(list) },
                                    CommandModel.Request.TTripProdPackDelete::class.java
                                )
                            } catch (ex: Exception) { null } ?: CommandModel.Request.TTripProdPackDelete())
                                .also { deleteRow -> deleteRow.xsysId = it.xsysId }
                        )
                    }
                }

            // 2. TTripPackTypDelete
            if (data?.tTripPackTypDelete != null)
                data.tTripPackTypDelete?.let {
                    it.forEach {
                        // Built the same way as the product-pack delete rows: an empty
                        // TTripPackTypDelete is the fallback, and only xsysId comes from the
                        // response.
                        page?.tTripPackTypDelete?.add(
                            (try {
                                gsonCreate().fromJson(
                                    page?.tTripPackTypDelete?.let { list -> gsonCreate().toJson(list) },
                                    CommandModel.Request.TTripPackTypDelete::class.java
                                )
                            } catch (ex: Exception) { null }
                                ?: CommandModel.Request.TTripPackTypDelete()).also { deleteRow -> deleteRow.xsysId = it.xsysId }
                        )
                    }
                }

            // 3. VLookupShipProdPackResponse
            page?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse = ArrayList()
            // The list was just reset to an empty one, so afterwards it holds one entry per
            // response row, in response order; a null response list leaves it empty.
            data?.vLookupShipProdPackResponse?.forEach {
                page?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse?.add(
                    (try {
                        // The parse source is the list being filled, so its JSON grows with each
                        // row; whatever the parse yields, the sixteen fields below are then copied
                        // from the response row.
                        gsonCreate().fromJson(
                            page?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse
                                ?.let { list -> gsonCreate().toJson(list) },
                            LookupVLookupShipProdPackModel.VLookupShipProdPackResponse::class.java
                        )
                    } catch (ex: Exception) { null }
                        ?:
                    LookupVLookupShipProdPackModel.VLookupShipProdPackResponse()).also { item ->
                        item.itemNo      = it.itemNo
                        item.packTypBarcode = it.packTypBarcode
                        item.packTypCode = it.packTypCode
                        item.packTypId   = it.packTypId
                        item.packTypNameCN = it.packTypNameCN
                        item.packTypQty  = it.packTypQty
                        item.prodId      = it.prodId
                        item.prodLotCode = it.prodLotCode
                        item.prodLotId   = it.prodLotId
                        item.shipId      = it.shipId
                        item.shipPackItem = it.shipPackItem
                        item.trackRefId  = it.trackRefId
                        item.trackRefNo  = it.trackRefNo
                        item.uomCode     = it.uomCode
                        item.uomId       = it.uomId
                        item.uomName     = it.uomName
                    }
                )
            }

            // 4. TTrip
            page?.cmdGrp3Retrieve?.tTrip = null
            // The response trip becomes the retrieve model's TTrip through JSON. A null response
            // trip or a throwing parse leaves tTrip null, and the empty-data check then treats the
            // trip as having no rows.
            page?.cmdGrp3Retrieve?.also { model ->
                model.tTrip = try {
                    gsonCreate().fromJson(
                        data?.tTrip?.let { trip -> gsonCreate().toJson(trip) },
                        CmdGrp3Model.Response.TTrip::class.java
                    )
                } catch (ex: Exception) { null }
            }

            tripActivity.dismissProgress()
        }

        // refresh UI
        tripActivity.let { activity ->
            activity.mCmdGrp3Retrieve = activity.getCmdGrp3Retrieve
            // The line above reloads mCmdGrp3Retrieve from the page that step 4 rewrites.
            // setAdapter rebuilds its rows from that field, and the empty view shows when both
            // pack lists are null or empty.
            activity.setAdapter()
            activity.showHideViewEmptyData(
                activity.findViewById<ConstraintLayout>(R.id.Constraint_Summary_Empty_Data),
                activity.mCmdGrp3Retrieve
            )
        }
    }
}
