/*
 * Applies one scanned product-pack quantity to the trip's product-pack list on activity.page. If
 * no row matches the current barcode, a row built from the lookup result is appended with the next
 * item number. Otherwise the quantity is added to the first matching row, but only while the sum
 * stays within maxQty. Either way, the progress indicator is dismissed at the end.
 */
package brivitia.trip

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.isNullOrEmpty
import brivitia.common.utility.toDoubleFormat
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

internal class SetProdPackCallback(private val activity: TripScanActivity
                                   , private val inputQty:Double
                                   , vLookUpFirst:LookupVLookupShipProdPackModel.VLookupShipProdPackResponse?
                                   , maxQty:Double):()->Unit {

    private val vLookUpFirst =vLookUpFirst
    private  val maxQty=maxQty
    override fun invoke() {
        var fmtInputQty = ""
        try {
            // Rounds half-up to at most two decimals with grouping, e.g. 1234.5 gives "1,234.5"; a
            // formatting failure leaves the text empty.
            fmtInputQty = DecimalFormat("#,###.##").let { it.roundingMode = RoundingMode.HALF_UP; it }.format(inputQty)
        } catch (e: Exception) {}

        var sumInputQtyText = "${fmtInputQty}"

        val prodPackJson = activity.page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack?.let { gsonCreate().toJson(it) }
        // Falls back to a default TTripProdPack when the conversion throws or yields null.
        var newProdPack  = (try {
            gsonCreate().fromJson(prodPackJson, CmdGrp3Model.Response.TTripProdPack::class.java)
        } catch (e: Exception) { null }) ?: CmdGrp3Model.Response.TTripProdPack()

        // Ensures a list exists so the add in the new-row branch has a target.
        if(activity.page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack==null)
            activity.page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack= arrayListOf()

        if(activity.page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack.isNullOrEmpty { it?.prodBarcode == activity.mBarcode }) {
            //region new
            activity.alertSoundSuccess()
            newProdPack.prodBarcode=activity?.mBarcode
            newProdPack.prodId=vLookUpFirst?.prodId
            newProdPack.prodLotId=vLookUpFirst?.prodLotId
            newProdPack.prodIdXShow=vLookUpFirst?.packTypCode
            newProdPack.prodName=vLookUpFirst?.packTypNameCN
            newProdPack.prodLotId=vLookUpFirst?.prodLotId
            newProdPack.prodPackQty=inputQty
            newProdPack.uomId=vLookUpFirst?.uomId
            newProdPack.uomIdXShow=vLookUpFirst?.uomCode
            // Next item number is the highest existing one plus one, with nulls counted as 0, e.g.
            // items 1, 2, 5 give 6.
            newProdPack.tripProdPackItem = (activity.page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack?.maxByOrNull { it?.tripProdPackItem ?:0 }?.tripProdPackItem ?:0) +1
            activity.page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack?.add(newProdPack)
            // Shows only this scan's formatted quantity, not the row total.
            activity.setTextTotalScanProdPack(sumInputQtyText)
            activity.setItemScanText(TripScanActivity.ScanType.PROD_PACK,newProdPack.prodName)
            //endregion
        }else{
            //region add nonew
            val selectedList = activity.page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack?.filter{it?.prodBarcode==activity.mBarcode}
            val newProdPackQty=(selectedList?.firstOrNull()?.prodPackQty?.plus(inputQty)).toDoubleFormat()
            // A sum equal to maxQty is accepted, e.g. 3 + 2 with maxQty 5 passes; above it, the
            // row keeps its old quantity.
            if(newProdPackQty<= maxQty ){
                activity.alertSoundSuccess()
                // Only the first row with this barcode is updated, even if several match.
                selectedList?.firstOrNull()?.prodPackQty=newProdPackQty
                activity.setTextTotalScanProdPack(sumInputQtyText)
                activity.setItemScanText(TripScanActivity.ScanType.PROD_PACK,selectedList?.firstOrNull()?.prodName)
            }else{
                activity.alertSoundFail()
                AlertIntervalDialog.Builder().setMessage(activity.getString(R.string.trip_over_extra_qty)).show(activity.supportFragmentManager,"TAG_DIALOG_INTERVAL_OVER_EXTRA_QTY")
            }
            //endregion
        }
        activity.dismissProgress()
    }
}
