package brivitia.receive.singleton

import android.content.Context
import brivitia.common.utility.gsonCreate
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.R

class ReceiveLogic {

    /**
     * Adds a pallet receive: builds the receive product and lot rows from the looked-up on-hand items
     * of the pallet. Returns an empty string on success, otherwise an error message.
     */
    fun addOrPalletRcv(newData: CmdGrp3Model.Response.TRcvPallet, context: Context): String {
        // Missing on-hand lookup data ends the call with an error message before anything is
        // changed.
        val lookupList = ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllResponse ?: return context.getString(R.string.data_not_found_from_plan_receive)

        val list: List<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse> = lookupList.filter { it.toPalletId == newData.palletId }

        // copy of the current receive products made through a JSON round trip
        val rcvProdJson: String? = gsonCreate().toJson(ReceiveSingleton.getInstance()?.currentPageData?.rcvProd)
        val rcvProdArray = try { gsonCreate().fromJson(rcvProdJson, Array<ReceiveSingleton.ReceiveRcvProd>::class.java) } catch (e: Exception) { null }
        val rcvProdCopy = ArrayList<ReceiveSingleton.ReceiveRcvProd>()
        rcvProdArray?.toCollection(rcvProdCopy)

        val prod: ReceiveSingleton.ReceiveRcvProd? =
            ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.firstOrNull { it?.tRcvProd?.palletId == newData.palletId }



        val rcvProdList = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd

        // New row numbers continue from the highest existing rcvItem, e.g. existing 1 and 3 give 4
        // next; an empty or missing list starts at 1.
        val intValue: Int? = rcvProdList?.maxByOrNull { it?.tRcvProd?.rcvItem ?: 0 }?.tRcvProd?.rcvItem
        var newID: Int? = (intValue ?: 0) + 1


        // Any existing product row already on this pallet makes the scan a duplicate, and nothing
        // is added.
        if (prod == null){
            val trackRefItems = list.groupBy { it.trackRefItem } // Grouping the items by track ref item
                .keys // One key per track ref item, in order of first appearance
                .filterNotNull() // Removing any null values

            // One product row per track ref item, each with its own rcvItem; entries with a null
            // track ref item get no row.
            for (prod2 in trackRefItems) {
                val prod2s = list.filter { it -> it.trackRefItem == prod2 }

                // The first default row is copied through JSON as a template so each new row is a
                // separate object; a missing or unreadable template falls back to an empty row.
                val json: String? = gsonCreate().toJson(ReceiveSingleton.getInstance()?.mCmdGrp3Default?.tRcvProd?.firstOrNull())
                val json2 = try { gsonCreate().fromJson(json, CmdGrp3Model.Response.TRcvProd::class.java) } catch (e: Exception) { null }

                val prod3: CmdGrp3Model.Response.TRcvProd? = json2 ?: CmdGrp3Model.Response.TRcvProd()


                // The first entry of the group supplies product, barcode and unit for the whole
                // row.
                var tmp = prod2s.firstOrNull()

                prod3?.prodId            =   tmp?.prodId
                prod3?.prodName          =   ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllBarcodeResponse?.firstOrNull { it -> it.prodId == tmp?.prodId }?.prodName ?:""
                prod3?.prodBarcode       =   tmp?.prodBarcode
                prod3?.uomId             =   tmp?.uomId
                prod3?.uomIdXShow        =   ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllBarcodeResponse?.firstOrNull { it -> it.prodId == tmp?.prodId && it.uomId == tmp?.uomId }?.uomCode ?:""
                // Null balances count as zero, e.g. 2.5 and null give 2.5.
                prod3?.rcvQty            =   prod2s.sumOf { it.balQty ?: 0.0 }
                prod3?.rcvItem           =   newID
                prod3?.palletId          =   newData.palletId
                prod3?.palletIdXShow     =   newData.palletIdXShow
                prod3?.rcvOrdRefItem     =   prod2

                val prodNew = ReceiveSingleton.ReceiveRcvProd()
                prodNew.tRcvProd = prod3

                // Entries with no lot or lot id -999 add no lot row.
                val lotsM = list.filter { it -> it.trackRefItem == prod2 && it.prodLotId != null && it.prodLotId != -999 }
                for (lot in lotsM) {

                    val json3 : String? = ReceiveSingleton.getInstance()?.mCmdGrp3Default?.tRcvProdLot?.firstOrNull()?.let { gsonCreate().toJson(it) }
                    val json4 = try { gsonCreate().fromJson(json3, CmdGrp3Model.Response.TRcvProdLot::class.java) } catch (e: Exception) { null }

                    val prodLot : CmdGrp3Model.Response.TRcvProdLot = json4 ?: CmdGrp3Model.Response.TRcvProdLot()

                    prodLot.prodLotId = lot.prodLotId
                    prodLot.prodLotIdXShow =   ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllBarcodeResponse?.firstOrNull { it -> it.prodId == tmp?.prodId && it.prodLotId == lot.prodLotId }?.prodLotCode
                    prodLot.rcvQty = lot.balQty
                    // Lots share their product row's rcvItem.
                    prodLot.rcvItem = newID
                    prodLot.prodBarcode =  lot.prodBarcode
                    prodNew.tRcvProdLot?.add(prodLot)
                }



                ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.add(prodNew)
                newID = newID?.plus(1)
            }
            // The pallet row is added only when the pallet list exists, numbered one past the
            // current highest item.
            ReceiveSingleton.getInstance()?.currentPageData?.rcvPallet?.let {
                val pallet = CmdGrp3Model.Response.TRcvPallet()
                pallet.rcvId = ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.rcvId
                pallet.palletId = newData.palletId
                val maxItem = ReceiveSingleton.getInstance()?.currentPageData?.rcvPallet?.maxByOrNull {  it?.rcvPalletItem ?:0  }?.rcvPalletItem

                pallet.rcvPalletItem = (maxItem ?:0) +1
                it.add(pallet)
            }
        }else {
            return  context.getString(R.string.scan_pallet_duplicate)
        }

        return ""
    }

}
