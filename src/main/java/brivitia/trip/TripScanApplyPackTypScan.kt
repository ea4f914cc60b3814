/*
 * Applies one scanned pack-type barcode to the trip held in the activity's page. When the list
 * check with PackTypMatcher reports true, a new TTripPackTyp row is filled from the lookup and
 * appended. Otherwise the first row with the scanned barcode gets inputQty added, provided the sum
 * stays within mMaxQty. Success updates the sound, total-scan text and item label; overflow plays
 * the fail sound and shows a dialog, and the progress indicator is dismissed in every case.
 */
package brivitia.trip

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.isNullOrEmpty
import brivitia.common.utility.toDoubleFormat
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Runs as a no-argument function: mVLookUpFirst supplies ids and display text for a new row,
 * inputQty is added per scan, and mMaxQty caps a row's accumulated quantity.
 */
internal class TripScanApplyPackTypScan(private val activity: TripScanActivity,
                                        private val mVLookUpFirst: LookupVLookupShipProdPackModel.VLookupShipProdPackResponse?,
                                        private val inputQty: Double,
                                        private val mMaxQty: Double) : () -> Unit {
    override fun invoke() {
        val page = activity.page

        //region Create TripPackTyp

        val tTripPackTypSerialize = page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp
            ?.let { gsonCreate().toJson(it) }
        // A failed or null parse falls back to a fresh TTripPackTyp, so the clone used below is
        // never null.
        val tTripPackTypClone = try {
            gsonCreate().fromJson<CmdGrp3Model.Response.TTripPackTyp>(
                tTripPackTypSerialize,
                CmdGrp3Model.Response.TTripPackTyp::class.java)
        } catch (e: Exception) {
            null
        } ?: CmdGrp3Model.Response.TTripPackTyp()

        // The list must exist here because the add below goes through a safe call and would
        // otherwise do nothing.
        if (page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp == null && page != null) {
            page.cmdGrp3Retrieve?.tTrip?.tTripPackTyp = ArrayList()
        }

        //endregion

        //region Check TripPack

        if (page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp.isNullOrEmpty(PackTypMatcher(activity, mVLookUpFirst))) {
            activity.alertSoundSuccess()

            tTripPackTypClone.packTypBarcode = activity.mBarcode
            tTripPackTypClone.packTypId = mVLookUpFirst?.packTypId

            tTripPackTypClone.packTypIdXShow = mVLookUpFirst?.packTypNameCN

            tTripPackTypClone.packTypQty = inputQty

            tTripPackTypClone.packTypUomId = mVLookUpFirst?.uomId

            tTripPackTypClone.packTypUomIdXShow = mVLookUpFirst?.uomCode

            // The next item number is the highest existing one plus one: items 1 and 3 give 4, and
            // an empty list gives 1.
            tTripPackTypClone.tripPackTypItem =
                ((page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.maxByOrNull {
                    it?.tripPackTypItem ?: 0
                }?.tripPackTypItem ?: 0) + 1)

            page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.add(
                tTripPackTypClone)

            //region Set Total Scan

            val qty = (inputQty * page?.lookupVLookupShipProdPackModel?.vLookupShipPackTypProdResponse?.filter {
                // The total is inputQty times the shipQty of the first lookup row sharing
                // mVLookUpFirst's shipPackItem, e.g. 2 × 617.5 = 1235.
                it.shipPackItem == mVLookUpFirst?.shipPackItem
            }?.firstOrNull()?.shipQty.toDoubleFormat()).let {
                try {
                    // The pattern groups thousands and keeps at most two decimals with half-up
                    // rounding, so 1235 shows as "1,235" and 0.333 as "0.33"; separators follow
                    // the default locale.
                    val df = DecimalFormat("#,###.##")
                    df.roundingMode = RoundingMode.HALF_UP
                    df.format(it)
                } catch (e: Exception) {
                    ""
                }
            }

            activity.setTextTotalScanProdPack(qty)

            //endregion

            activity.setItemScanText(TripScanActivity.ScanType.PROD_PACK,
                                     tTripPackTypClone.packTypIdXShow)
        } else {
            //region Check Qty Prod Pack

            val qty = page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.filter {
                it?.packTypBarcode == activity.mBarcode
            }?.firstOrNull()?.packTypQty?.plus(inputQty).toDoubleFormat()

            // For example, a row holding 4 with inputQty 2 and mMaxQty 5 gives 6, which fails and
            // leaves the row unchanged.
            if (qty <= mMaxQty) {
                activity.alertSoundSuccess()

                //region Set Total Scan

                page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.filter {
                    it?.packTypBarcode == activity.mBarcode
                }?.firstOrNull()?.packTypQty = qty

                // As in the new-row branch, this uses only this scan's inputQty, not the
                // accumulated row quantity.
                val totalScan = (inputQty * page?.lookupVLookupShipProdPackModel?.vLookupShipPackTypProdResponse?.filter {
                    it.shipPackItem == mVLookUpFirst?.shipPackItem
                }?.firstOrNull()?.shipQty.toDoubleFormat()).let {
                    try {
                        val df = DecimalFormat("#,###.##")
                        df.roundingMode = RoundingMode.HALF_UP
                        df.format(it)
                    } catch (e: Exception) {
                        ""
                    }
                }

                activity.setTextTotalScanProdPack(totalScan)

                //endregion

                activity.setItemScanText(TripScanActivity.ScanType.PROD_PACK,
                                         page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.filter {
                                             it?.packTypBarcode == activity.mBarcode
                                         }?.firstOrNull()?.packTypIdXShow)
            } else {
                activity.alertSoundFail()

                AlertIntervalDialog.Builder()
                    .setMessage(activity.getString(R.string.trip_over_extra_qty))
                    .show(activity.supportFragmentManager, "TAG_DIALOG_INTERVAL_OVER_EXTRA_QTY")
            }

            //endregion
        }

        //endregion

        activity.dismissProgress()
    }
}
