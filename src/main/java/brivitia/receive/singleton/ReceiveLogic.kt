/*
 * Keeps the receive document's product lines in the current page of ReceiveSingleton up to date.
 * Scans, pallets, edits and deletes become rows of TRcvProd, each with its TRcvProdLot list.
 * Quantities are checked against the plan rows held in dataReferent's on-hand lookups.
 * filterTRcvProd is the shared field-by-field matcher behind the plan lookups (getPlanDocument,
 * then findProductFromVLookupOnhandAllResponse) and the row finders (getRcvProd, getReceiveQty). A
 * product row and its lots are tied together by a shared rcvItem, and new rows take the highest
 * rcvItem on the page plus one. setDataBeforeEdit fills a fresh page from a saved document, and
 * the other methods then read and change that page; failures come back as localized message
 * strings and success as an empty string.
 */
package brivitia.receive.singleton

import android.content.Context
import brivitia.common.utility.gsonCreate
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.R
import brivitia.receive.singleton.ReceiveSingleton.ReceiveRcvProd
import brivitia.receiveapi.CmdGrp3Model.Response.TRcvProdLot
import brivitia.receiveapi.lookup.LookupTRcvProdProdIdModel
import brivitia.common.utility.isNull
import brivitia.receiveapi.ReceiveProdModel
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.UUID
import brivitia.common.model.ControlSessionModel
import brivitia.receive.singleton.ReceiveSingleton.ReceivePage
import brivitia.receive.singleton.ReceiveSingleton.ReceiveRcvProd.KeyUomProduct
import brivitia.receiveapi.CmdGrp1Model

/**
 * Has no fields of its own, so instances are interchangeable; generateDataProdForSave creates
 * throwaway ReceiveLogic() objects just to call filterTRcvProd. All state lives in
 * ReceiveSingleton's currentPageData.
 */
class ReceiveLogic {

    /**
     * Adds a pallet receive: builds the receive product and lot rows from the looked-up on-hand items
     * of the pallet. Returns an empty string on success, otherwise an error message.
     */
    fun addOrPalletRcv(newData: CmdGrp3Model.Response.TRcvPallet, context: Context): String {
        // A missing page or a missing on-hand list stops here with a message and changes nothing.
        // An empty list goes on.
        val lookupList = ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllResponse ?: return context.getString(R.string.data_not_found_from_plan_receive)

        // When no plan row has this toPalletId, the loop below adds no product rows, but the
        // pallet row at 101 is still appended and the call returns success.
        val list: List<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse> = lookupList.filter { it.toPalletId == newData.palletId }

        // copy of the current receive products made through a JSON round trip
        val rcvProdJson: String? = gsonCreate().toJson(ReceiveSingleton.getInstance()?.currentPageData?.rcvProd)
        val rcvProdArray = try { gsonCreate().fromJson(rcvProdJson, Array<ReceiveSingleton.ReceiveRcvProd>::class.java) } catch (e: Exception) { null }
        val rcvProdCopy = ArrayList<ReceiveSingleton.ReceiveRcvProd>()
        rcvProdArray?.toCollection(rcvProdCopy)

        // Duplicate check: if any page row already has this palletId, the method returns
        // scan_pallet_duplicate at 111 and the page is left as it was. A null palletId matches
        // rows whose palletId is also null.
        val prod: ReceiveSingleton.ReceiveRcvProd? =
            ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.firstOrNull { it?.tRcvProd?.palletId == newData.palletId }



        val rcvProdList = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd

        // newID is the highest rcvItem on the page plus one. For rows numbered 3 and 7 the first
        // new row gets 8. With no rows, or only rows with a null rcvItem, it starts at 1.
        val intValue: Int? = rcvProdList?.maxByOrNull { it?.tRcvProd?.rcvItem ?: 0 }?.tRcvProd?.rcvItem
        var newID: Int? = (intValue ?: 0) + 1


        if (prod == null){
            // Plan rows whose trackRefItem is null take no part, because both the product rows and
            // the lot rows are built per non-null ref item.
            val trackRefItems = list.groupBy { it.trackRefItem } // Grouping the items by track ref item
                .keys // One key per track ref item, in order of first appearance
                .filterNotNull() // Removing any null values

            for (refItem in trackRefItems) {
                // All plan rows of this pallet that share the ref item. Together they make one
                // product row.
                val refItemEntries = list.filter { it -> it.trackRefItem == refItem }

                // The first default tRcvProd goes out to JSON and back, so each new row starts
                // from the default values in an object of its own. When there is no default, or
                // parsing fails, a blank TRcvProd is used instead (61).
                val prodTemplateJson: String? = gsonCreate().toJson(ReceiveSingleton.getInstance()?.mCmdGrp3Default?.tRcvProd?.firstOrNull())
                val prodTemplate = try { gsonCreate().fromJson(prodTemplateJson, CmdGrp3Model.Response.TRcvProd::class.java) } catch (e: Exception) { null }

                val tRcvProd: CmdGrp3Model.Response.TRcvProd? = prodTemplate ?: CmdGrp3Model.Response.TRcvProd()


                // Product, barcode and unit come from the first plan row of the group only. The
                // other rows of the group add quantity and nothing else.
                var firstEntry = refItemEntries.firstOrNull()

                tRcvProd?.prodId            =   firstEntry?.prodId
                // The name comes from the barcode lookup, matched on product alone. It is an empty
                // string when nothing matches.
                tRcvProd?.prodName          =   ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllBarcodeResponse?.firstOrNull { it -> it.prodId == firstEntry?.prodId }?.prodName ?:""
                tRcvProd?.prodBarcode       =   firstEntry?.prodBarcode
                tRcvProd?.uomId             =   firstEntry?.uomId
                // The unit display code needs both product and unit to match, and is an empty
                // string otherwise.
                tRcvProd?.uomIdXShow        =   ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllBarcodeResponse?.firstOrNull { it -> it.prodId == firstEntry?.prodId && it.uomId == firstEntry?.uomId }?.uomCode ?:""
                // Quantities in the group are summed and a null balQty counts as zero. For example
                // 4.0, null and 6.0 give 10.0.
                tRcvProd?.rcvQty            =   refItemEntries.sumOf { it.balQty ?: 0.0 }
                // The product row and every lot built below share this number, which is how lots
                // are later found for their row.
                tRcvProd?.rcvItem           =   newID
                tRcvProd?.palletId          =   newData.palletId
                tRcvProd?.palletIdXShow     =   newData.palletIdXShow
                tRcvProd?.rcvOrdRefItem     =   refItem

                val prodNew = ReceiveSingleton.ReceiveRcvProd()
                prodNew.tRcvProd = tRcvProd

                // Plan rows whose prodLotId is null or -999 still count toward the product
                // quantity at 71, but they get no lot row.
                val lotEntries = list.filter { it -> it.trackRefItem == refItem && it.prodLotId != null && it.prodLotId != -999 }
                for (lot in lotEntries) {

                    // Here a missing default lot skips serialization. Gson returns null for a null
                    // JSON string, so the blank TRcvProdLot at 86 is used.
                    val lotTemplateJson : String? = ReceiveSingleton.getInstance()?.mCmdGrp3Default?.tRcvProdLot?.firstOrNull()?.let { gsonCreate().toJson(it) }
                    val lotTemplate = try { gsonCreate().fromJson(lotTemplateJson, CmdGrp3Model.Response.TRcvProdLot::class.java) } catch (e: Exception) { null }

                    val prodLot : CmdGrp3Model.Response.TRcvProdLot = lotTemplate ?: CmdGrp3Model.Response.TRcvProdLot()

                    prodLot.prodLotId = lot.prodLotId
                    // The lot code is looked up by the group's first product and this lot id. It
                    // stays null when no barcode row matches.
                    prodLot.prodLotIdXShow =   ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllBarcodeResponse?.firstOrNull { it -> it.prodId == firstEntry?.prodId && it.prodLotId == lot.prodLotId }?.prodLotCode
                    prodLot.rcvQty = lot.balQty
                    prodLot.rcvItem = newID
                    prodLot.prodBarcode =  lot.prodBarcode
                    // The lot is added only when the new row's lot list is not null.
                    prodNew.tRcvProdLot?.add(prodLot)
                }



                // Rows go straight onto the page instead of through addProductRcv, so they are
                // never merged with existing rows.
                ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.add(prodNew)
                // Each ref item gets the next number. With newID 8, two ref items become rows 8
                // and 9.
                newID = newID?.plus(1)
            }
            // The pallet row is added only when the page has a pallet list. rcvId comes from the
            // page's receive header.
            ReceiveSingleton.getInstance()?.currentPageData?.rcvPallet?.let {
                val pallet = CmdGrp3Model.Response.TRcvPallet()
                pallet.rcvId = ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.rcvId
                pallet.palletId = newData.palletId
                // Pallet numbering works like rcvItem: the highest rcvPalletItem plus one,
                // starting at 1 for an empty list.
                val maxItem = ReceiveSingleton.getInstance()?.currentPageData?.rcvPallet?.maxByOrNull {  it?.rcvPalletItem ?:0  }?.rcvPalletItem

                pallet.rcvPalletItem = (maxItem ?:0) +1
                it.add(pallet)
            }
        }else {
            return  context.getString(R.string.scan_pallet_duplicate)
        }

        return ""
    }



    /**
     * Two paths. When the plan list has rows, the scanned quantity is converted to base units and
     * spread over the matching plan rows. A first pass fills each row up to mainBalQty, and a
     * second pass uses the leftover up to mainBalShipExtraQty. The page changes only if everything
     * fits. Without plan rows, the scan merges into an existing line or becomes a new one. newData
     * is changed in place along the way.
     */
    fun addOrUpdateProductRcv(
        newData: CmdGrp3Model.Response.TRcvProd,
        dataScan: LookupTRcvProdProdIdModel.Response?,
        context: Context,
        uomRatio: Double?
    ): String {
        val prodId = newData.prodId ?: -999
        val uomId = newData.uomId ?: -999
        val pallet = newData.palletId
        val assort = newData.assortId
        val rcvOrdRefItem = newData.rcvOrdRefItem
        val bufLocationId = newData.locationId
        val bufPalletId = newData.palletId
        val bufAssortId = newData.assortId

        // The branch is picked by whether the on-hand plan list has at least one row. A null or
        // empty list takes the no-plan path at 445.
        if ((ReceiveSingleton.instance?.currentPageData?.dataReferent?.vLookupOnhandAllResponse?.size ?: 0) > 0) {
            // ทำ Logic เดิมที่เกี่ยวข้องกับ VLookupOnhandAllResponse

            val planDocument = getPlanDocument(
                prodId,
                uomId,
                newData.prodBarcode,
                rcvOrdRefItem,
                dataScan?.prodLotId,
                bufLocationId,
                bufPalletId,
                bufAssortId
            )

            // A null result from getPlanDocument counts as no plan match, so the call ends with
            // data_not_found at 156.
            var findPO: List<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse>
            if (planDocument != null) {
                findPO = planDocument
            } else {
                findPO = mutableListOf()
            }

            if (findPO.isEmpty()) {
                return context.getString(R.string.data_not_found_from_plan_receive)
                //##EDI กรณีที่ไม่มี PO อ้างอิง
            } else {

                // The ratio is chosen in order: the uomRatio argument, then the ratio of the first
                // plan row with the same product and unit, then 1.0.
                val rateM = (uomRatio
                    ?: (ReceiveSingleton.instance?.currentPageData?.dataReferent?.vLookupOnhandAllResponse?.firstOrNull { it.prodId == newData.prodId && it.uomId == newData.uomId }?.uomRatio
                        ?: 1.0).toDouble())

                val rcvQty = newData.rcvQty?.toDouble() ?: 0.0

                // The scan quantity in base units. For example, 2 at a ratio of 12 gives 24.
                val rcvQtyEach = rcvQty * rateM
                /// rcvQtyEach = จำนวนนับรับเข้าใหม่ /10 Each
                val rcvOrdRefItemList: List<Int> = findPO.mapNotNull { it?.trackRefItem }
                /// list Ref item

                val extraQtyFromPO = findPO.sumOf { it?.mainBalShipExtraQty ?: 0.0 }
                /// extra จาก po

                val lastTotalRcv =
                    ReceiveSingleton.instance?.currentPageData?.rcvProd?.filter { rcvOrdRefItemList.contains(it?.tRcvProd?.rcvOrdRefItem) }
                        ?.sumOf { it?.tRcvProd?.rcvQty?.toDouble() ?: 0.0 } ?: 0.0

                // lastTotalRcv sums rcvQty of every page row on any of the matched ref items,
                // across all pallets and locations. The cap is the sum of mainBalShipExtraQty over
                // the matched plan rows. With a cap of 100, 90 already received and 24 new, the
                // total 114 fails at 183 before anything changes.
                val currentTotalAfterRcvQty = lastTotalRcv + rcvQtyEach
                /// total ทั้งหมดที่เพิ่ม

                if (currentTotalAfterRcvQty >   extraQtyFromPO ) {

                    return context.getString(R.string.over_extra_qty)

                } else {

                    // ใช้ Gson เพื่อคัดลอกข้อมูลจาก instance?.currentPageData?.rcvProd ไปยัง listArray
                    val rcvProdJson =
                        gsonCreate().toJson(ReceiveSingleton.instance?.currentPageData?.rcvProd)
                    // The allocation works on rows parsed anew from JSON. Page rows are replaced
                    // only at 434, so an over_extra_qty at 437 leaves them unchanged.
                    val rcvProdArray =
                        try {
                            gsonCreate()
                                .fromJson(
                                    rcvProdJson,
                                    Array<ReceiveRcvProd>::class.java
                                )
                        } catch (e: Exception) {
                            null
                        }

                    // สร้าง MutableList จาก rcvProdArray
                    val listArray = arrayListOf<ReceiveRcvProd?>()
                    rcvProdArray?.let { listArray.addAll(it) }

                    // Counts down in base units as plan rows take their share. Success needs it to
                    // reach zero or below.
                    var remainingQty = rcvQtyEach
                    /// remainingQty = rcvQtyEach = จำนวนนับรับเข้าใหม่ /10 Each

                    //วนตาม po ใช้ remainingQty > 0 แล้วจบ po ละลด remainingQty จน เป็น 0 ตามยอดคงเหลือของ po
                    findPO.forEach {
                        // This skips only the current plan row. Once the quantity is used up,
                        // every later row returns at once too.
                        if (remainingQty <= 0) return@forEach

                        val rcvOrdRcv = it?.trackRefId
                        val rcvOrdRefItem = it?.trackRefItem

                        // filter ดูใน Array ว่ามี scan เดิมใน Pallet/Location เดิม ถูก po ถูกอยู่หรือไม่ โดยใช้ list copy มา matchingItems
                        val matchingItems = listArray.filter {
                            // Working rows on this plan row's ref item and on the scanned pallet,
                            // at any location.
                            it?.tRcvProd?.rcvOrdRefItem == rcvOrdRefItem && it?.tRcvProd?.palletId == newData.palletId
                        }
                        // Of those, the rows also at the scanned location. Whether this is empty
                        // decides between a new row and a merge.
                        val matchingItemForLocation = matchingItems.filter { it?.tRcvProd?.locationId == newData.locationId }

                        var rcvOrderItemTotalQty =
                            matchingItemForLocation.sumOf { it?.tRcvProd?.rcvQty?.toDouble() ?: 0.0 }

                        // Room left on this plan row at this pallet and location. With mainBalQty
                        // 50 and 30 already held, 20 remains. Zero or less means the row is passed
                        // over.
                        var palletLocationAvailable: Double =
                            (it?.mainBalQty ?: 0.0) - rcvOrderItemTotalQty
                        /// palletLocationAvailable คือ ยอดช่อง po ที่ยังเก็บได้ถ้ามากกว่า 0 ไปต่อ 
                        if (palletLocationAvailable > 0.0) {
                            // Takes the smaller of what is left and the room. With 24 left and 20
                            // room it takes 20, leaving 4 for the next plan row or the second
                            // pass.
                            val qtyEach: Double = if (remainingQty > palletLocationAvailable) {
                                // ยอดที่นับมากกว่าหรือเท่ากับ พื้นที่ จะ นำพื้นที่เลย
                                palletLocationAvailable
                            } else if (remainingQty <= palletLocationAvailable) {
                                // ยอดที่นับน้อยกว่าหรือเท่ากับ พื้นที่ จะ นำ ยอดนับทั้งหมดใส่
                                remainingQty
                            } else {
                                0.0
                            }

                            // No working row yet for this ref item, pallet and location, so a new
                            // line is built from newData.
                            if (matchingItemForLocation.isEmpty()) {
                                //เพิ่ม ลง list ไม่ใช่ scan ซ้ำ
                                val maxRcvItem: Int =
                                    listArray.maxByOrNull { it?.tRcvProd?.rcvItem ?: 0 }?.tRcvProd?.rcvItem
                                        ?: 0

                                // copy ค่า ตำแหน่งช่อง PO
                                newData.rcvOrdRefItem = it?.trackRefItem
                                // The row quantity is stored in the plan row's unit. For example,
                                // 24 base units at ratio 12 gives 2.
                                newData.rcvQty = qtyEach / (it?.uomRatio ?: 1.0)
                                // The number is taken from the working copy, so rows added earlier
                                // in this call are counted and each new row gets a distinct
                                // rcvItem.
                                newData.rcvItem = maxRcvItem + 1
                                // Unit and ratio come from the plan row and replace what was
                                // scanned.
                                newData.uomId = it?.uomId
                                newData.uomRatio = it?.uomRatio
                                // The new line carries no xsysId. deletePalletRcv uses xsysId to
                                // tell saved rows apart.
                                newData.xsysId = null

                                // itemNo counts the page's rows, not the working copy. With 5 page
                                // rows every line added in this call gets 6.0.
                                newData.itemNo = (ReceiveSingleton.instance?.currentPageData?.rcvProd?.size
                                    ?: 0).toDouble() + 1.0

                                remainingQty -= qtyEach

                                val newItem = ReceiveRcvProd()
                                // newData goes out to JSON and back, so this row keeps its values
                                // when newData is changed again for the next plan row.
                                newItem.tRcvProd = gsonCreate().fromJson(gsonCreate().toJson(newData), CmdGrp3Model.Response.TRcvProd::class.java)
                                if (dataScan?.prodLotId != null) {
                                    // ต้อง Scan หา lotId

                                    //ใส่ค่า lotId
                                    val rcvProdLotJson = gsonCreate().toJson(dataScan)

                                    val rcvProdLot =
                                        try {
                                            gsonCreate().fromJson(
                                                rcvProdLotJson,
                                                TRcvProdLot::class.java
                                            )
                                        } catch (e: Exception) {
                                            null
                                        }
                                    rcvProdLot?.prodLotIdXShow = dataScan.prodLotCode

                                    // The lot quantity uses the same unit conversion as the row.
                                    // onhandQty is taken from the plan row's balQty.
                                    rcvProdLot?.rcvQty = qtyEach / (it?.uomRatio ?: 1.0)
                                    rcvProdLot?.onhandQty = it?.balQty
                                    rcvProdLot?.prodGrossWgt = newData?.prodGrossWgt

                                    rcvProdLot?.exceptionFlag = newData.exceptionFlag
                                    // The lot shares the new row's rcvItem, which links it to that
                                    // row.
                                    rcvProdLot?.rcvItem = maxRcvItem + 1
                                    rcvProdLot?.uomRatio = it?.uomRatio

                                    // If the parse at 267 failed, rcvProdLot is null and the !!
                                    // throws a NullPointerException.
                                    newItem.tRcvProdLot?.add(rcvProdLot!!)
                                }
                                // Added to the working copy only. The page sees it at 434.
                                listArray.add(newItem)
                            } else {
                                // กรณี scan ซ้ำ 2 กรณี เคสฟรัง & อื่นๆ
                                if (dataScan?.prodLotId == null) {
                                    // เคสฟรัง
                                    // อื่นๆ
                                    val filteredList = matchingItems.filter {
                                        it?.tRcvProd?.locationId == newData.locationId
                                    }
                                    // No lot on the scan: the converted quantity is added straight
                                    // to the existing row at this pallet and location.
                                    filteredList.forEach { prod ->
                                        prod?.tRcvProd?.rcvQty =
                                            (prod?.tRcvProd?.rcvQty ?: 0.0) + (qtyEach / (it?.uomRatio
                                                ?: 1.0))
                                        remainingQty -= qtyEach
                                    }
                                } else {
                                    // อื่นๆ
                                    val filteredList = matchingItems.filter {
                                        it?.tRcvProd?.locationId == newData.locationId
                                    }
                                    // With a lot, the scanned lot is either topped up or added,
                                    // and the row total is rebuilt from its lots.
                                    filteredList.forEach { prod ->

                                        var findItem = prod?.tRcvProdLot?.find {
                                            it?.prodLotId == dataScan?.prodLotId
                                        }
                                        // A lot with the same prodLotId already exists, so its
                                        // quantity grows. For example, 2 plus 1.5 gives 3.5.
                                        if (findItem != null) {
                                            findItem.rcvQty =
                                                (findItem.rcvQty ?: 0.0) + (qtyEach / (it?.uomRatio
                                                    ?: 1.0))
                                        } else {

                                            val rcvProdLotJson =
                                                gsonCreate().toJson(dataScan)

                                            val rcvProdLot =
                                                try {
                                                    gsonCreate().fromJson(
                                                        rcvProdLotJson,
                                                        TRcvProdLot::class.java
                                                    )
                                                } catch (e: Exception) {
                                                    null
                                                }
                                            rcvProdLot?.prodLotIdXShow = dataScan?.prodLotCode
                                            rcvProdLot?.rcvQty =
                                                qtyEach / (it?.uomRatio ?: 1.0)

                                            // A new lot takes the existing row's rcvItem, so it
                                            // belongs to that row.
                                            rcvProdLot?.rcvItem = prod?.tRcvProd?.rcvItem

                                            rcvProdLot?.onhandQty = it?.balQty

                                            prod?.tRcvProdLot?.add(rcvProdLot!!)
                                        }

                                        remainingQty -= qtyEach

                                        // The row quantity becomes the sum of its lots. Lots of 2
                                        // and 3.5 give 5.5.
                                        prod?.tRcvProd?.rcvQty = prod?.tRcvProdLot?.sumOf { it?.rcvQty ?: 0.0 }
                                    }
                                }
                            }
                        }
                    }

                    // กรณีที่ จำนวนนับยัง > 0 จะแบ่ง ไปอีก slot ของ PO ที่ tolerance
                    // และแจ้ง error ถ้าเกิน tolerance
                    if (remainingQty > 0) {

                        // Second pass over the same plan rows for what the first pass could not
                        // place. The cap is now mainBalShipExtraQty instead of mainBalQty.
                        findPO.forEach() {
                            if (remainingQty <= 0) return@forEach
                            val rcvOrdRcv = it?.trackRefId
                            val rcvOrdRefItem = it?.trackRefItem

                            // Working rows on this ref item at the scanned pallet and location.
                            // Their quantities count against the extra cap.
                            val matchingItems = listArray.filter { item ->
                                item?.tRcvProd?.rcvOrdRefItem == rcvOrdRefItem && item?.tRcvProd?.palletId == newData.palletId && item?.tRcvProd?.locationId == newData.locationId
                            }

                            var totalRcvProdLot =
                                matchingItems.sumOf { it?.tRcvProd?.rcvQty?.toDouble() ?: 0.0 }

                            // With an extra cap of 55 and 50 held here, 5 more can go onto this
                            // plan row.
                            var palletLocationAvailable: Double =
                                (it?.mainBalShipExtraQty ?: 0.0) - totalRcvProdLot

                            if (palletLocationAvailable > 0.0) {
                                // The leftover is added to working rows of this ref item on any
                                // pallet or location. If no such row exists, nothing is added and
                                // the call ends with over_extra_qty.
                                val filteredList = listArray.filter { item ->
                                    item?.tRcvProd?.rcvOrdRefItem == rcvOrdRefItem
                                }
                                filteredList.forEach { prod ->
                                    if (remainingQty <= 0) return@forEach
                                    // ทำอะไรกับแต่ละ item ที่ตรงตามเงื่อนไข
                                    val qtyEach: Double =
                                        if (remainingQty >= palletLocationAvailable) {
                                            // The same smaller-of-two rule as the first pass,
                                            // applied once per row taken.
                                            palletLocationAvailable
                                        } else {
                                            remainingQty
                                        }

                                    // Without a lot only the row quantity grows. With a lot, the
                                    // lot is found or created and the row total is rebuilt from
                                    // its lots at 420.
                                    if (dataScan?.prodLotId == null) {
                                        // เคสฟรัง
                                        // อื่นๆ
                                        prod?.tRcvProd?.rcvQty =
                                            (prod?.tRcvProd?.rcvQty ?: 0.0) + (qtyEach / (it?.uomRatio
                                                ?: 1.0))
                                    } else {
                                        // อื่นๆ
                                        val filteredList =
                                            prod?.tRcvProdLot?.find { it?.prodLotId == dataScan?.prodLotId }

                                        if (filteredList != null) {
                                            filteredList.rcvQty =
                                                (filteredList.rcvQty ?: 0.0) + (qtyEach / (it?.uomRatio
                                                    ?: 1.0))
                                        } else {

                                            val rcvProdLotJson =
                                                gsonCreate().toJson(dataScan)

                                            val rcvProdLot =
                                                try {
                                                    gsonCreate().fromJson(
                                                        rcvProdLotJson,
                                                        TRcvProdLot::class.java
                                                    )
                                                } catch (e: Exception) {
                                                    null
                                                }
                                            rcvProdLot?.prodLotIdXShow = dataScan?.prodLotCode
                                            rcvProdLot?.rcvQty =
                                                qtyEach / (it?.uomRatio ?: 1.0)

                                            // The new lot joins the row through the row's rcvItem.
                                            rcvProdLot?.rcvItem = prod?.tRcvProd?.rcvItem

                                            prod?.tRcvProdLot?.add(rcvProdLot!!)
                                        }

                                        prod?.tRcvProd?.rcvQty =
                                            prod?.tRcvProdLot?.sumOf { it?.rcvQty ?: 0.0 }

                                    }


                                    // Each row that takes a share reduces what is left.
                                    remainingQty -= qtyEach
                                }

                            }
                        }
                    }

                    // All of the quantity is placed, so the page rows are replaced with the
                    // non-null working rows. These include the rows this call did not touch.
                    if (remainingQty <= 0) {
                        ReceiveSingleton.instance?.currentPageData?.rcvProd = ArrayList(listArray.filterNotNull())
                        return ""
                    } else {
                        // Quantity is left over after both passes. The page stays as it was.
                        return context.getString(R.string.over_extra_qty)
                    }
                }
            }


        } else {
            //เคส ไม่มี PO
            val allData = ReceiveSingleton.instance?.currentPageData?.rcvProd?.find {
                // Without a plan, an existing line matches on product, unit, assort, location and
                // pallet. Null product or unit ids were turned into -999 at 125.
                it?.tRcvProd?.prodId == prodId && it?.tRcvProd?.uomId == uomId && it?.tRcvProd?.assortId == assort && it?.tRcvProd?.locationId == newData.locationId && it?.tRcvProd?.palletId == pallet
            }


            if (allData != null) {
                // The index and rcvItem are kept so the rebuilt row goes back to the same place
                // with its number, and its lots stay linked.
                val index = ReceiveSingleton.instance?.currentPageData?.rcvProd?.indexOf(allData)
                newData.rcvItem = (allData.tRcvProd?.rcvItem)
                // The row stays the same document line: once the page came back from the server
                // (X_43101_CalOnhand, or a saved document reopened) its xsysId is kept, so the
                // line is updated rather than added again.
                newData.xsysId = newData.xsysId ?: allData.tRcvProd?.xsysId

                // The old row is removed and the rebuilt one is inserted at index after the lot
                // work below. A null index would throw there.
                ReceiveSingleton.instance?.currentPageData?.rcvProd?.remove(allData)

                // newData becomes the row's TRcvProd. The old row's lot list object is reused as
                // it is.
                val rcvProd = ReceiveRcvProd()
                rcvProd.tRcvProd = (newData)
                rcvProd.tRcvProdLot = allData.tRcvProdLot

                if (dataScan?.prodLotId != null) {

                    val filteredList = allData.tRcvProdLot?.find {
                        it?.prodLotId == dataScan?.prodLotId
                    }

                    if (filteredList != null) {
                        // The same lot scanned again adds to its quantity. For example, 3 plus 2
                        // gives 5.
                        filteredList.rcvQty = (filteredList.rcvQty ?: 0.0) + (newData.rcvQty ?: 0.0)
                    } else {

                        // A new lot starts from the first default lot, or from a blank TRcvProdLot
                        // when there is none or parsing fails.
                        val rcvProdLotJson =
                            gsonCreate().toJson(ReceiveSingleton.instance?.mCmdGrp3Default?.tRcvProdLot?.firstOrNull())

                        //new จาก json
                        var rcvProdLot =
                            try {
                                gsonCreate().fromJson(
                                    rcvProdLotJson,
                                    TRcvProdLot::class.java
                                )
                            } catch (e: Exception) {
                                null
                            }

                        //ค่า default
                        if (rcvProdLot == null) {
                            rcvProdLot =
                                TRcvProdLot()
                        }

                        rcvProdLot.prodLotId = dataScan?.prodLotId
                        rcvProdLot.prodLotIdXShow = dataScan?.prodLotCode
                        rcvProdLot?.rcvQty = newData?.rcvQty
                        rcvProdLot?.rcvItem = newData?.rcvItem
                        rcvProdLot?.prodBarcode = dataScan?.prodBarcode

                        // This is the same list object as allData's lots, so the new lot lands in
                        // the reused list.
                        rcvProd.tRcvProdLot?.add(rcvProdLot)


                    }
                    // With lots, the row total is the sum of its lots, so the scan counts only
                    // through its lot. Lots of 5 and 4 give 9.
                    rcvProd.tRcvProd?.rcvQty =
                        rcvProd.tRcvProdLot?.sumOf { it?.rcvQty ?: 0.0 }

                } else {
                    // Without a lot the quantities add up. For example, 3 existing plus 2 scanned
                    // gives 5, written over newData's own rcvQty.
                    rcvProd.tRcvProd?.rcvQty = (allData.tRcvProd?.rcvQty
                        ?: 0.0) + (newData.rcvQty ?: 0.0)

                }
                // แทรกกลับที่ตำแหน่งเดิม
                ReceiveSingleton.instance?.currentPageData?.rcvProd?.add(index!!, rcvProd)

            } else {

                // No matching line exists. A lot is prepared only when the scan has a lot id, and
                // addProductRcv decides whether it merges and which rcvItem it gets.
                val rcvProd = ReceiveRcvProd()
                rcvProd.tRcvProd = newData

                var rcvProdLot: TRcvProdLot? = null
                if (dataScan?.prodLotId != null) {
                    val rcvProdLotJson =
                        gsonCreate().toJson(ReceiveSingleton.instance?.mCmdGrp3Default?.tRcvProdLot?.firstOrNull())

                    //new จาก json
                    rcvProdLot =
                        try {
                            gsonCreate().fromJson(
                                rcvProdLotJson,
                                TRcvProdLot::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }

                    //ค่า default
                    if (rcvProdLot == null) {
                        rcvProdLot =
                            TRcvProdLot()
                    }

                    rcvProdLot.prodLotId = dataScan?.prodLotId
                    rcvProdLot.prodLotIdXShow = dataScan?.prodLotCode
                    rcvProdLot.rcvQty = newData.rcvQty
                    rcvProdLot.rcvItem = newData.rcvItem
                    rcvProdLot?.prodBarcode = dataScan?.prodBarcode
                }

                addProductRcv(rcvProd, rcvProdLot)

            }
            // The no-plan path always reports success.
            return ""
        }

    }



    /**
     * The id values are the palletTypIdx codes that setDataBeforeEdit maps back to a receive type.
     * Any other code is treated as regular.
     */
    enum class ReceiveType(var id: Int) {
        RECEIVE_PRODUCT_REGULAR_ID(1),
        RECEIVE_PRODUCT_PALLET_ID(2),
    }

    // A lot joins an existing line with the same product, unit, location and pallet;
    // otherwise the line is added with the next rcvItem after the highest one on the page.
    fun addProductRcv(data: ReceiveSingleton.ReceiveRcvProd, dataLot: CmdGrp3Model.Response.TRcvProdLot?){
        // The merge match looks at product, unit, location and pallet only, not assort or ref
        // item. When a row matches, only dataLot is kept and data itself is not added.
        if (dataLot != null){
            val rcvProd = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.find {
                (it?.tRcvProd?.prodId == data.tRcvProd?.prodId
                        && it?.tRcvProd?.uomId == data.tRcvProd?.uomId
                        && it?.tRcvProd?.locationId == data.tRcvProd?.locationId
                        && it?.tRcvProd?.palletId == data.tRcvProd?.palletId)
            }
            if (rcvProd != null){
                // The lot takes the existing row's number, then the row total becomes the sum of
                // all its lots. For example, lots of 2 and 3 give 5, whatever the row held before.
                dataLot.rcvItem = rcvProd.tRcvProd?.rcvItem
                rcvProd.tRcvProdLot?.add(dataLot)
                rcvProd.tRcvProd?.rcvQty = rcvProd.tRcvProdLot?.sumOf {
                    if (it != null) it.rcvQty ?: 0.0 else 0.0
                } ?: 0.0
            }else{

                // No matching row, so the line is appended with the next number. With a highest
                // rcvItem of 4, the row and its lot both get 5.
                val lastTRcvProdId = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.maxByOrNull {
                    it?.tRcvProd?.rcvItem ?: 0
                }?.tRcvProd?.rcvItem ?: 0
                data.tRcvProd?.rcvItem = lastTRcvProdId + 1
                dataLot.rcvItem = lastTRcvProdId + 1

                data.tRcvProdLot?.add(dataLot)

                ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.add(data)
            }
        } else{
            // Without a lot there is no merge: every call appends a new line numbered after the
            // highest rcvItem.
            val lastTRcvProdId = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.maxByOrNull {
                it?.tRcvProd?.rcvItem ?: 0
            }?.tRcvProd?.rcvItem ?: 0
            data.tRcvProd?.rcvItem = lastTRcvProdId + 1

            ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.add(data)
        }
    }

    // Saved rows (with an xsysId) are kept in the delete lists before removal.
    fun deletePalletRcv(palletId: Int?){
        // filter builds a separate list, so rows can be removed from the page while looping over
        // it. A null palletId selects rows without a pallet.
        val rcvProd = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.filter {
            it?.tRcvProd?.palletId == palletId
        }

        rcvProd?.forEach {
            // Rows with an xsysId go to rcvProdDelete before removal. Rows without one are dropped
            // and leave no trace. Nothing is kept when rcvProdDelete is null.
            if(it?.tRcvProd?.xsysId != null){
                ReceiveSingleton.getInstance()?.currentPageData?.rcvProdDelete?.add(it)
            }
            ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.remove(it)
        }

        // Pallet rows follow the same rule, with rcvPalletDelete as the keep list.
        val rcvPallet = ReceiveSingleton.getInstance()?.currentPageData?.rcvPallet?.filter {
            it?.palletId == palletId
        }

        rcvPallet?.forEach {
            if(it?.xsysId != null){
                ReceiveSingleton.getInstance()?.currentPageData?.rcvPalletDelete?.add(it)
            }
            ReceiveSingleton.getInstance()?.currentPageData?.rcvPallet?.remove(it)
        }
    }

    /**
     * Returns the plan rows that match. Product, unit, ref item and assort are always compared
     * exactly, so a null trackRefItem matches only plan rows without one. Barcode counts only when
     * one is given. Pallet counts only in pallet receive mode. Location counts only in pallet mode
     * and when the plan row has a fromLocationId. A criterion is switched off by passing null on
     * both sides.
     */
    fun findProductFromVLookupOnhandAllResponse(
        prodId: Int?,
        uomId: Int?,
        barcode: String?,
        trackRefItem: Int?,
        locationId: Int?,
        palletId: Int?,
        assortId: Int?
    ): List<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse>? {
        val isReceiveProductPallet = (ReceiveSingleton.getInstance()?.currentPageData?.receiveType
                == ReceiveType.RECEIVE_PRODUCT_PALLET_ID)

        val dataVLookupOnhandAll = ReceiveSingleton.getInstance()?.currentPageData?.dataReferent

        // Returns null when the page, dataReferent or the on-hand list is missing.
        return dataVLookupOnhandAll?.vLookupOnhandAllResponse?.filter { onhandAll ->
            filterTRcvProd(
                mProdId = onhandAll.prodId,
                prodId = prodId,
                mUomId = onhandAll.uomId, uomId = uomId,
                mProdBarcode = if (barcode.isNullOrEmpty()) null else onhandAll.prodBarcode ,prodBarcode = barcode,
                mRcvOrdRefItem = onhandAll.trackRefItem, rcvOrdRefItem = trackRefItem,
                mLocationId = if (isReceiveProductPallet && onhandAll.fromLocationId != null) onhandAll.toLocationId else null , locationId = if (isReceiveProductPallet && onhandAll.fromLocationId != null) locationId else null,
                mPalletId = if (isReceiveProductPallet) onhandAll.toPalletId else null, palletId = if (isReceiveProductPallet) palletId else null,
                mAssortId = onhandAll.assortId, assortId = assortId)
        }
    }

    /**
     * Each pair is compared with Kotlin equality, so null equals null. Pairs left at their null
     * defaults never exclude anything. For example, filterTRcvProd(1, 1, 2, 2) ignores barcode,
     * ref item, location, pallet and assort.
     */
    fun filterTRcvProd(mProdId: Int?, prodId: Int?,
                       mUomId: Int?, uomId: Int?,
                       mProdBarcode: String? = null, prodBarcode: String? = null,
                       mRcvOrdRefItem: Int? = null, rcvOrdRefItem: Int? = null,
                       mLocationId: Int? = null, locationId: Int? = null,
                       mPalletId: Int? = null, palletId: Int? = null,
                       mAssortId: Int? = null, assortId: Int? = null
                       ): Boolean {
        return mProdId == prodId
                && mUomId == uomId
                && mProdBarcode == prodBarcode
                && mRcvOrdRefItem == rcvOrdRefItem
                && mLocationId == locationId
                && mPalletId == palletId
                && mAssortId == assortId
    }



    fun generateDataProdForSave(
        mRcvProd: ReceiveSingleton.ReceiveRcvProd?,
        qty: String?,
        remark: String?,
        cost: String?,
        weight: String?,
        uomId: Int?,
        rcvOrdRefItem: Int?,
        lotId: Int?,
        lotCode: String?
    ): ReceiveSingleton.ReceiveRcvProd? {
        // create new data by deep clone
        val mString =
            if (mRcvProd != null)
                // A null mRcvProd leaves mString null. Gson returns null for it, and every setter
                // below is then skipped, so the method returns null.
                gsonCreate().toJson(mRcvProd)
            else null
        val mReceiveRcvProd = try {
            gsonCreate().fromJson(
                mString,
                ReceiveSingleton.ReceiveRcvProd::class.java
            )
        } catch (e: Exception) {
            null
        }
        // set new change value
        mReceiveRcvProd?.tRcvProd?.rcvQty = try {
            // Thousands separators are stripped before parsing, so "1,250.5" becomes 1250.5.
            // Empty, null or unparseable text gives 1.0.
            if (!qty.isNullOrEmpty())
                qty.replace(",", "")
                    .toDouble()
            else
                null
        } catch (e: Exception) {
            null
        } ?: 1.0
        mReceiveRcvProd?.tRcvProd?.remark = remark
        // Cost and weight use the same parsing but fall back to 0.0.
        mReceiveRcvProd?.tRcvProd?.unitCost = try {
            if (!cost.isNullOrEmpty())
                cost.replace(",", "").toDouble()
            else
                null
        } catch (e: Exception) {
            null
        } ?: 0.0
        mReceiveRcvProd?.tRcvProd?.prodGrossWgt = try {
            if (!weight.isNullOrEmpty())
                weight.replace(",", "").toDouble()
            else
                null
        } catch (e: Exception) {
            null
        } ?: 0.0
        // exceptionFlag always comes from the first default row and replaces the copy's value,
        // even when that value is null.
        mReceiveRcvProd?.tRcvProd?.exceptionFlag =
            ReceiveSingleton.getInstance()?.mCmdGrp3Default?.tRcvProd?.firstOrNull()?.exceptionFlag
        // The uomId argument is used only for this barcode lookup. It matches product, that unit
        // and the ref item, and the copy's own uomId is not changed.
        val mProdBarcode =
            ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllResponse?.filter {
                ReceiveLogic().filterTRcvProd(
                    it.prodId,
                    mReceiveRcvProd?.tRcvProd?.prodId,
                    it.uomId,
                    uomId,
                    mRcvOrdRefItem = it.trackRefItem,
                    rcvOrdRefItem = rcvOrdRefItem
                )
            }?.firstOrNull()?.prodBarcode
        // set prod barcode
        if (!mProdBarcode.isNullOrEmpty())
            // When no plan row gives a barcode, the copied row keeps its own.
            mReceiveRcvProd?.tRcvProd?.prodBarcode = mProdBarcode
        // max rcv item running
        val mRcvItem =
            (ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.maxByOrNull { it?.tRcvProd?.rcvItem ?: 0 }?.tRcvProd?.rcvItem
                ?: 0) + 1
        // The copy gets the next rcvItem on the page, not its source row's number. With a highest
        // rcvItem of 7 it becomes 8, and itemNo becomes 8.0.
        mReceiveRcvProd?.tRcvProd?.rcvItem = mRcvItem
        mReceiveRcvProd?.tRcvProd?.itemNo = mRcvItem.toDouble()
        // prepare data lot
        lotId?.let { thisProdLotId ->
            val mTRcvProdLot = ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tRcvProdLot?.firstOrNull()
            // create new data by deep clone
            val mLotString =
                if (mTRcvProdLot != null)
                    // The lot template is the first lot of the loaded document's mCmdGrp3, not the
                    // default set. Without one, a blank lot is used.
                    gsonCreate().toJson(mTRcvProdLot)
                else null
            val mProdLot = try {
                gsonCreate().fromJson(
                    mLotString,
                    CmdGrp3Model.Response.TRcvProdLot::class.java
                )
            } catch (e: Exception) {
                null
            } ?: CmdGrp3Model.Response.TRcvProdLot()
            mProdLot.prodLotId = thisProdLotId
            mProdLot.prodLotIdXShow = lotCode
            // Same parsing and 1.0 fallback as the row quantity at 699.
            mProdLot.rcvQty = try {
                if (!qty.isNullOrEmpty())
                    qty.replace(",", "")
                        .toDouble()
                else
                    null
            } catch (e: Exception) {
                null
            } ?: 1.0
            // set lot barcode
            val mProdLotBarcode =
                ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllBarcodeResponse?.filter {
                    ReceiveLogic().filterTRcvProd(
                        it.prodId,
                        prodId = mReceiveRcvProd?.tRcvProd?.prodId,
                        mUomId = it.uomId,
                        uomId = mReceiveRcvProd?.tRcvProd?.uomId
                    ) && it.prodLotId == thisProdLotId
                }?.firstOrNull()?.prodBarcode ?: mRcvProd?.tRcvProd?.prodBarcode
            mProdLot.prodBarcode = mProdLotBarcode
            // Once a lot exists, the barcode lives on the lot and not on the row.
            // getRcvProd(barcode) searches lot barcodes first.
            mReceiveRcvProd?.tRcvProd?.prodBarcode = null
            // itemNo continues from the highest itemNo among the document's lots, starting at 1.0
            // when there are none.
            mProdLot.itemNo =
                ((ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tRcvProdLot?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo
                    ?: 0.0) + 1.0)
            mProdLot.rcvItem = mReceiveRcvProd?.tRcvProd?.rcvItem
            // update data rcv_prod_lot
            mReceiveRcvProd?.tRcvProdLot?.clear()
            mReceiveRcvProd?.tRcvProdLot?.add(mProdLot)
            // keep only the global rcv_prod_lot rows that have a lot and a rcv item
            val mReceiveRcvProdLotListTemp = mutableListOf<CmdGrp3Model.Response.TRcvProdLot>()
            // get data lot if have
            ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tRcvProdLot?.filter { it.prodLotId != null && it.rcvItem != null }
                ?.let {
                    mReceiveRcvProdLotListTemp.addAll(
                        it
                    )
                }
            // The list is emptied and refilled in place, so anything holding the same list object
            // sees the pruned rows. The new lot is not added here.
            ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tRcvProdLot?.clear()
            ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tRcvProdLot?.addAll(
                mReceiveRcvProdLotListTemp
            )
        }

        return mReceiveRcvProd
    }


    /**
     * Returns null when there is no barcode lookup list or no barcode row for this product and
     * unit. For a lot-tracked product it also returns null when no barcode row has the given
     * prodLotId, and a null prodLotId matches only barcode rows without a lot. Past these checks
     * the lot plays no further part and the plan search runs without it.
     */
    fun getPlanDocument(prodId: Int?, uomId: Int?, barcode: String?, trackRefItem: Int?, prodLotId: Int?, locationId: Int?, palletId: Int?, assortId: Int?): List<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse>? {
        // Barcode rows of the same product and unit
        val filterProduct = ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllBarcodeResponse?.filter {
            filterTRcvProd(it.prodId, prodId, it.uomId, uomId)
        }
        // A missing lookup list ends the search.
        if (filterProduct == null) {
            return null
        }
        if (!filterProduct.isNullOrEmpty()) {
            val isLot = filterProduct.filter {
                it.lotTypIdx != null
            }.firstOrNull()
            // The product counts as lot-tracked when any of its barcode rows has a lotTypIdx.
            if (isLot != null) {
                val filterWithLot = filterProduct.filter {
                    it.prodLotId == prodLotId
                }
                if (filterWithLot.isNullOrEmpty())
                    return null
            }
            return findProductFromVLookupOnhandAllResponse(prodId, uomId, barcode, trackRefItem, locationId, palletId, assortId)
        }
        return null
    }

    /**
     * Counts the distinct keys given by toKeyUomProduct. For example, 5 rows sharing 2 keys count
     * as 2. A missing page gives 0.
     */
    fun getProductOnBasket(): Int {
        val rcvProd = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd ?: return 0
        val result = rcvProd.groupBy {
            it?.toKeyUomProduct()
        }

        return result.count()
    }

    /**
     * Counts distinct pallet ids, and rows without a pallet form one group. Pallets 1, 1, 2 and
     * null count as 3.
     */
    fun getProductOnBasketPallet(): Int {
        val rcvProd = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd ?: return 0
        val result = rcvProd.groupBy {
            it?.tRcvProd?.palletId
        }

        return result.count()
    }

    /**
     * Builds a lookup response from the four summary fields and hands it on to the overload below.
     */
    fun getRcvProd(product: ReceiveProdModel.Item?): ArrayList<ReceiveSingleton.ReceiveRcvProd> {
        val response = LookupTRcvProdProdIdModel.Response()
        response.prodId = product?.prodId
        response.uomId = product?.uomId
        response.prodBarcode = product?.prodBarcode
        response.rcvOrdRefItem = product?.rcvOrdRefItem
        return getRcvProd(response)
    }

    /**
     * Matches product, unit, barcode and ref item exactly, and ignores location, pallet and
     * assort. Returns a new list, which is empty when there is no page.
     */
    fun getRcvProd(product: LookupTRcvProdProdIdModel.Response?): ArrayList<ReceiveSingleton.ReceiveRcvProd> {
        val rcvProd = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd
        if (rcvProd != null) {
            val filter = rcvProd.filter {
                filterTRcvProd(it?.tRcvProd?.prodId, product?.prodId, it?.tRcvProd?.uomId, product?.uomId,
                  it?.tRcvProd?.prodBarcode, product?.prodBarcode, it?.tRcvProd?.rcvOrdRefItem, product?.rcvOrdRefItem,
                  null, null, null, null, null, null
                )
            }
            return ArrayList(filter)
        }
        return arrayListOf()
    }

    // The barcode only takes part in the match when the given row has one
    fun getRcvProd(product: CmdGrp3Model.Response.TRcvProd?): ReceiveSingleton.ReceiveRcvProd? {
        val rcvProd = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd
        if (rcvProd != null) {
            return rcvProd.find {
                filterTRcvProd(it?.tRcvProd?.prodId, product?.prodId, it?.tRcvProd?.uomId, product?.uomId, if (!product?.prodBarcode.isNullOrEmpty()) it?.tRcvProd?.prodBarcode else null, product?.prodBarcode, it?.tRcvProd?.rcvOrdRefItem, product?.rcvOrdRefItem, it?.tRcvProd?.locationId, product?.locationId, it?.tRcvProd?.palletId, product?.palletId, it?.tRcvProd?.assortId, product?.assortId)
            }
        }
        return null
    }

    // Matches by the lot's receive item when a lot carries the barcode, else by the row's barcode
    fun getRcvProd(barcode: String?): CmdGrp3Model.Response.TRcvProd? {
        var rcvItem: Int? = null
        ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.forEach {
            // The first lot carrying the barcode decides; a later product without one must not
            // reset it to null.
            if (rcvItem.isNull()) rcvItem = it?.tRcvProdLot?.filter { it?.prodBarcode == barcode }
                ?.firstOrNull()?.rcvItem
        }
        // When a lot carried the barcode, the first row with that lot's rcvItem is returned.
        // Otherwise it is the first row whose own barcode matches. Returns null when neither is
        // found.
        return ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.filter {
            if (!rcvItem.isNull()) {
                it?.tRcvProd?.rcvItem == rcvItem
            } else {
                it?.tRcvProd?.prodBarcode == barcode
            }
        }?.firstOrNull()?.tRcvProd
    }

    /**
     * Adds up the rcvQty of page rows matching product, unit, ref item, location, pallet and
     * assort exactly. The barcode is not compared.
     */
    fun getReceiveQty(prodId: Int?, locationId: Int?, palletId: Int?, assortId: Int?, prodLotId: Int?, uomId: Int?, rcvOrdRefItem: Int?): Double {
        val rcvProd = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd

        var filter = rcvProd?.filter {
            filterTRcvProd(it?.tRcvProd?.prodId, prodId, it?.tRcvProd?.uomId, uomId, null, null, it?.tRcvProd?.rcvOrdRefItem, rcvOrdRefItem, it?.tRcvProd?.locationId, locationId, it?.tRcvProd?.palletId, palletId, it?.tRcvProd?.assortId, assortId)
        }
        if (assortId != null) {
            filter = filter?.filter {
                it?.tRcvProd?.assortId == assortId
            }
        }
        // With a lot id, only rows holding that lot are counted, but the whole row quantity is
        // added. A row of 10 with lots of 4 and 6 adds 10 for either lot.
        if (prodLotId != null) {
            filter = filter?.filter {
                it?.tRcvProdLot?.map {
                    it?.prodLotId
                }?.contains(prodLotId) ?: false
            }
        }
        filter?.let {
            var tempQty: Double = 0.0
            filter.forEach {
                tempQty += it?.tRcvProd?.rcvQty ?: 0.0
            }
            return tempQty
        }
        // Returns 0.0 when the page has no row list.
        return 0.0
    }


    /**
     * Groups the received products of the current page by product and unit
     * and builds one summary item per group. Returns null when there is no current page data.
     */
    fun getSummaryOfProduct(): List<ReceiveProdModel.Item>? {
        return ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.let { rcvProd ->
            val listSumReq = ArrayList<ReceiveProdModel.Item>()
            // Product id, unit, name, barcode and ref item of each summary line come from the
            // group key.
            val rcvProdGroup: Map<KeyUomProduct?, List<ReceiveRcvProd?>> = rcvProd.groupBy { entry -> entry?.toKeyUomProduct() }
            for ((key, value) in rcvProdGroup) {
                val item = ReceiveProdModel.Item()
                item.prodId = key?.prodId
                item.uomId = key?.uomId
                item.name = key?.prodName
                // The group's row quantities are summed, and a null counts as zero.
                item.qty = value.map { entry -> entry?.tRcvProd?.rcvQty ?: 0.0 }.sumOf { it }
                // Location display names are joined with commas, repeats included. For example,
                // "A1,A1,B2". Rows without a name are skipped.
                item.locations = value.filter { entry -> entry?.tRcvProd?.locationIdXShow != null }.map { entry -> entry?.tRcvProd?.locationIdXShow }.joinToString(",")
                item.pallets = value.filter { entry -> entry?.tRcvProd?.palletIdXShow != null }.map { entry -> entry?.tRcvProd?.palletIdXShow }.joinToString(",")
                // The entries' lot names as one list; a lot name that several entries carry is listed once.
                item.lots = value.asSequence().filter { entry -> !entry?.tRcvProdLot.isNullOrEmpty() }.mapNotNull { entry -> entry?.tRcvProdLot?.mapNotNull { lot -> lot?.prodLotIdXShow } }.flatten().groupBy { it }.mapNotNull { it.key }.joinToString(",")
                item.prodBarcode = key?.prodBarcode
                // Each itemNo is formatted with grouping, up to two decimals, rounded half-up. For
                // example, 3.0 gives "3" and 1234.567 gives "1,234.57". A null itemNo still leaves
                // an empty slot, as in ",3".
                item.itemNo = value.map { entry -> "${entry?.tRcvProd?.itemNo?.let { DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(it) } ?: ""}" }.joinToString(",")
                // The ref item number shown is taken from the first row of the group.
                item.rcvOrdRefItemNo = value.getOrNull(0)?.tRcvProd?.rcvOrdRefItemNo
                item.rcvOrdRefItem = key?.rcvOrdRefItem
                listSumReq.add(item)
            }
            listSumReq
        }
    }

    fun setDataBeforeEdit(
        controlSession: ArrayList<ControlSessionModel>?,
        mCmdGrp1: CmdGrp1Model.Response?,
        mCmdGrp3: CmdGrp3Model.Response?,
        onNext:()->Unit
    ) {
        // Only the first tRcv header is used. Rows and lots are matched to each other later
        // through rcvItem.
        val rcv = mCmdGrp3?.tRcv?.getOrNull(0)
        val rcvProd = mCmdGrp3?.tRcvProd
        val rcvProdLot = mCmdGrp3?.tRcvProdLot
        val rcvPallet = mCmdGrp3?.tRcvPallet

        // These are read before the page is replaced at 978, because the new page would otherwise
        // lose them.
        val oldDataReferent: VLookupOnhandAllModel.Response? = ReceiveSingleton.getInstance()?.currentPageData?.dataReferent
        val oldRcvPalletDelete = ReceiveSingleton.getInstance()?.currentPageData?.rcvPalletDelete
        val oldProdDelete = ReceiveSingleton.getInstance()?.currentPageData?.rcvProdDelete

        // The current page is set aside first, and the document then goes into a fresh page with a
        // new random index.
        ReceiveSingleton.getInstance()?.addCurrentPageToTemp()
        ReceiveSingleton.getInstance()?.currentPageData = ReceivePage()
        ReceiveSingleton.getInstance()?.currentPageData?.index = UUID.randomUUID().toString()

        // Without a header the new page stays empty, and onNext still runs at 1016.
        if (rcv != null) {
            ReceiveSingleton.getInstance()?.currentPageData?.dataReferent = oldDataReferent
            ReceiveSingleton.getInstance()?.currentPageData?.rcvPalletDelete = oldRcvPalletDelete ?: arrayListOf()
            ReceiveSingleton.getInstance()?.currentPageData?.rcvProdDelete = oldProdDelete

            // Deep copy through JSON so the page keeps its own instance
            ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv = gsonCreate().toJson(rcv).let { json -> try { gsonCreate().fromJson(json, CmdGrp3Model.Response.TRcv::class.java) } catch (e: Exception) {null} }

            ReceiveSingleton.getInstance()?.currentPageData?.whName = rcv.whIdXShow ?: ""
            ReceiveSingleton.getInstance()?.currentPageData?.locationName = rcv.locationIdXShow ?: ""
            // mCmdGrp3 is stored as given. generateDataProdForSave and updateRcvProd later change
            // its tRcvProdLot list in place, while the page rows below hold separate copies.
            ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3 = mCmdGrp3
            ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1 = mCmdGrp1
            ReceiveSingleton.getInstance()?.currentPageData?.controlSession = controlSession
            ReceiveSingleton.getInstance()?.currentPageData?.rcvId = rcv.rcvId
            ReceiveSingleton.getInstance()?.currentPageData?.isEdit = true
            // The pallet rows are the response's own list when present, not copies.
            ReceiveSingleton.getInstance()?.currentPageData?.rcvPallet = rcvPallet ?: arrayListOf()

            // palletTypIdx is mapped to a receive type, and an unknown or null code means regular
            // receive.
            ReceiveSingleton.getInstance()?.currentPageData?.receiveType =
                if (rcv.palletTypIdx == ReceiveType.RECEIVE_PRODUCT_REGULAR_ID.id) ReceiveType.RECEIVE_PRODUCT_REGULAR_ID
                else if (rcv.palletTypIdx == ReceiveType.RECEIVE_PRODUCT_PALLET_ID.id) ReceiveType.RECEIVE_PRODUCT_PALLET_ID
                else ReceiveType.RECEIVE_PRODUCT_REGULAR_ID
            if (rcvProd != null) {
                for (prod in rcvProd) {
                    val pageProd = ReceiveRcvProd()
                    // Each saved row goes out to JSON and back, so page edits do not reach
                    // mCmdGrp3's rows.
                    pageProd.tRcvProd = gsonCreate().toJson(prod).let { json -> try { gsonCreate().fromJson(json, CmdGrp3Model.Response.TRcvProd::class.java) } catch (e: Exception) {null} }
                    // A row's lots are the saved lots with the same rcvItem. For example, row 2
                    // collects every lot whose rcvItem is 2.
                    val lotFiltered = rcvProdLot?.filter { lot -> lot.rcvItem == prod.rcvItem }
                    // The row gets a fresh lot list only when it has lots. Otherwise it keeps
                    // whatever ReceiveRcvProd starts with.
                    if ((lotFiltered?.size ?: 0) > 0) {
                        pageProd.tRcvProdLot = ArrayList()
                        val lotCopies = gsonCreate().toJson(lotFiltered).let { json -> try { gsonCreate().fromJson(json, Array<CmdGrp3Model.Response.TRcvProdLot>::class.java) } catch (e: Exception) {null} }
                        if (lotCopies != null) for (lot in lotCopies) pageProd.tRcvProdLot?.add(lot)
                    }
                    ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.add(pageProd)
                }
            }
        }
        // Called in every case, right after the page is built.
        onNext()
    }


    fun updateProductRcv(oldData:ReceiveSingleton.ReceiveRcvProd?,
                         newData : CmdGrp3Model.Response.TRcvProd?,
                         newDataLot : CmdGrp3Model.Response.TRcvProdLot?
    ){
        //상품 리스트를 순회하여 일치하는 상품을 찾고 입력 파라미터에 따라 적절하게 데이터를 교체
        val listProd = ReceiveSingleton.instance?.currentPageData?.rcvProd?.filter {
            // Finds every page row on the same product, unit, assort, location and pallet as the
            // row being edited.
            it?.tRcvProd?.prodId == oldData?.tRcvProd?.prodId
                    && it?.tRcvProd?.uomId == oldData?.tRcvProd?.uomId
                    && it?.tRcvProd?.assortId == oldData?.tRcvProd?.assortId
                    && it?.tRcvProd?.locationId == oldData?.tRcvProd?.locationId
                    && it?.tRcvProd?.palletId == oldData?.tRcvProd?.palletId
        }

        if(listProd.isNullOrEmpty()){
            return
        }

        // With exactly one match, the row is taken out, given newData and the merged lot, and put
        // back at its old index. The same object is reused.
        if(listProd.size == 1){
            val jobIdx = ReceiveSingleton.instance?.currentPageData?.rcvProd?.indexOf(listProd[0])
            ReceiveSingleton.instance?.currentPageData?.rcvProd?.remove(listProd[0])

            val listLot = ArrayList<CmdGrp3Model.Response.TRcvProdLot>()
            listProd[0]?.tRcvProdLot?.toCollection(listLot)
            // newData keeps the row's rcvItem so the existing lots stay linked to it.
            newData?.apply { this.rcvItem = listProd[0]?.tRcvProd?.rcvItem }
            listProd[0]?.tRcvProd = newData

            if(newDataLot != null){
                //배열에 새 데이터를 추가하기 전 이미 배열을 돌려서 Lot 리비전으로 들어온 데이터가 기존 데이터들 중에 있는지 한번 찾아서 제거
                if(listLot.map { it?.prodLotId }.contains(newDataLot.prodLotId)) {
                    newDataLot.rcvItem =  newData?.rcvItem
                    val findData = listLot.first{ it?.prodLotId == newDataLot.prodLotId  }
                    listLot.remove(findData)
                }

                listLot.add(newDataLot)
                listProd[0]?.tRcvProdLot?.clear()
                listProd[0]?.tRcvProdLot = listLot
            }

            var sumTotal : Double? = null
            // When the row has lots, its quantity becomes their sum. For example, 2 and 3 give 5.
            // Otherwise newData's own rcvQty stands.
            if((listProd[0]?.tRcvProdLot?.size ?: 0) > 0 ){
                listProd[0]?.tRcvProd?.apply {
                    if(listProd[0]?.tRcvProdLot == null)
                        this.rcvQty = sumTotal
                    else {
                        sumTotal = 0.0
                        listProd[0]?.tRcvProdLot?.forEach { sumTotal = sumTotal!! + (it?.rcvQty ?: 0.0) }
                        this.rcvQty = sumTotal
                    }
                }
            }

            ReceiveSingleton.instance?.currentPageData?.rcvProd?.add(jobIdx!!,listProd[0])

        } else {

            // With several matches, a lot edit goes to the first row that has lots. An edit
            // without a lot goes to the first row without lots. The !! throws when no such row
            // exists.
            if (newDataLot != null) {

                val listProdLot = listProd.find { (it?.tRcvProdLot?.size ?: 0) > 0 }!!

                // copy of the lot list, since the product's own list is cleared below
                val dataIdx = listProdLot.tRcvProdLot?.let { ArrayList(it) }
                val jobIdx = ReceiveSingleton.instance?.currentPageData?.rcvProd?.indexOf(listProdLot)
                ReceiveSingleton.instance?.currentPageData?.rcvProd?.remove(listProdLot)
                newData?.apply { this.rcvItem = listProdLot.tRcvProd?.rcvItem }
                listProdLot.tRcvProd = newData

                // A new lot id is appended with the row's rcvItem. An existing id has all its lots
                // removed before newDataLot is appended. The row's rcvQty is not recomputed on
                // this path.
                if (dataIdx != null && !dataIdx.map { it?.prodLotId }.contains(newDataLot.prodLotId)) {
                    newDataLot.rcvItem = newData?.rcvItem
                    dataIdx.add(newDataLot)
                } else {
                    dataIdx?.removeAll { it?.prodLotId == newDataLot.prodLotId }
                    dataIdx?.add(newDataLot)
                }
                listProdLot.tRcvProdLot?.clear()
                listProdLot.tRcvProdLot = dataIdx

                ReceiveSingleton.instance?.currentPageData?.rcvProd?.add(jobIdx!!, listProdLot)

            } else {
                val listProdLot = listProd.find { (it?.tRcvProdLot?.size ?: 0) == 0 }!!

                val jobIdx = ReceiveSingleton.instance?.currentPageData?.rcvProd?.indexOf(listProdLot)
                ReceiveSingleton.instance?.currentPageData?.rcvProd?.remove(listProdLot)
                newData?.apply { this.rcvItem = listProdLot.tRcvProd?.rcvItem }
                listProdLot.tRcvProd = newData

                ReceiveSingleton.instance?.currentPageData?.rcvProd?.add(jobIdx!!, listProdLot)
            }

        }

    }



    // Merges the scanned product line into the current page data.
    // Returns an error message when the received quantity exceeds the plan, otherwise an empty string.
    fun updateRcvProd(
        mRcvProd: ReceiveSingleton.ReceiveRcvProd?,
        context: Context,
        update: Boolean? = null,
        hasRefDocument: Boolean? = null,
    ): String {

        var result = ""

        // The existing line is matched on product, unit, barcode (when given), ref item, location,
        // pallet and assort.
        val rcvProd = getRcvProd(mRcvProd?.tRcvProd)

        if (rcvProd != null) {

            val prodId = mRcvProd?.tRcvProd?.prodId ?: -999
            val uomId = mRcvProd?.tRcvProd?.uomId ?: -999

            val locationId = mRcvProd?.tRcvProd?.locationId
            val palletId = mRcvProd?.tRcvProd?.palletId
            val assortId = mRcvProd?.tRcvProd?.assortId
            val rcvOrdRefItem = mRcvProd?.tRcvProd?.rcvOrdRefItem

            // The plan row is the first result of getPlanDocument for this row and its first lot.
            val response = getPlanDocument(
                prodId,
                uomId,
                mRcvProd?.tRcvProd?.prodBarcode,
                rcvOrdRefItem,
                mRcvProd?.tRcvProdLot?.firstOrNull()?.prodLotId,
                locationId,
                palletId,
                assortId
            )?.firstOrNull()

            // The limit is balShipExtraQty of that plan row. Without a plan row it is 0.0, so with
            // hasRefDocument any positive total is rejected.
            val refQty = response?.balShipExtraQty ?: 0.0

            // The quantity already on page rows for the same keys, including the matched row
            // itself. It is added to the total when update is not set.
            val scanQty = getReceiveQty(
                prodId = prodId,
                locationId = locationId,
                palletId = palletId,
                assortId = assortId,
                prodLotId = mRcvProd?.tRcvProdLot?.firstOrNull()?.prodLotId,
                uomId = uomId,
                rcvOrdRefItem = rcvOrdRefItem
            )

            // The document's lots that belong to the matched row and have the incoming first lot's
            // id.
            val rcvProdLots = ReceiveSingleton.instance?.currentPageData
                ?.mCmdGrp3?.tRcvProdLot
                ?.filter { it.rcvItem == rcvProd.tRcvProd?.rcvItem && it.prodLotId == mRcvProd?.tRcvProdLot?.firstOrNull()?.prodLotId }

            rcvProdLots?.firstOrNull()?.rcvItem = rcvProd.tRcvProd?.rcvItem

            if (rcvProdLots != null && rcvProdLots.isNotEmpty()) {

                // When update is set, the lot quantity is replaced by the incoming one. Otherwise
                // it is added, so 3 and 2 give 5.
                if (update == true) {
                    rcvProdLots.firstOrNull()?.rcvQty =
                        (mRcvProd?.tRcvProdLot?.firstOrNull()?.rcvQty ?: 0.0)
                } else {
                    rcvProdLots.firstOrNull()?.rcvQty = (rcvProdLots.firstOrNull()?.rcvQty ?: 0.0) +
                            (mRcvProd?.tRcvProdLot?.firstOrNull()?.rcvQty ?: 0.0)
                }

            } else {

                // No such lot yet, so the incoming first lot is linked to the row and added to
                // both the row's lots and the document's lot list. Both lists hold the same
                // object.
                if (mRcvProd?.tRcvProdLot?.firstOrNull() != null) {

                    mRcvProd.tRcvProdLot?.firstOrNull()?.rcvItem = rcvProd.tRcvProd?.rcvItem
                    rcvProd.tRcvProdLot?.add(mRcvProd.tRcvProdLot?.firstOrNull()!!)

                    ReceiveSingleton.instance?.currentPageData?.mCmdGrp3?.tRcvProdLot?.add(
                        mRcvProd.tRcvProdLot?.firstOrNull()!!
                    )
                }

            }

            // The sum of all the document's lots on the matched row's rcvItem, across every lot
            // id.
            val rcvQty = ReceiveSingleton.instance?.currentPageData
                ?.mCmdGrp3?.tRcvProdLot
                ?.filter { it.rcvItem == rcvProd.tRcvProd?.rcvItem }
                ?.sumOf { it.rcvQty ?: 0.0 } ?: 0.0

            // When update is set, the total is that lot sum, or the incoming row quantity when the
            // sum is zero. Otherwise scanQty is added to it. A lot sum of 5 and a scanQty of 10
            // give 15.
            val tempQty = if (update == true) {
                if (rcvQty > 0) {
                    rcvQty
                } else {
                    mRcvProd?.tRcvProd?.rcvQty ?: 0.0
                }
            } else {
                if (rcvQty > 0) {
                    rcvQty + scanQty
                } else {
                    (mRcvProd?.tRcvProd?.rcvQty ?: 0.0) + scanQty
                }
            }

            // The check applies only when hasRefDocument is true. The lot changes above are
            // already made when this rejection returns.
            if (tempQty > refQty && hasRefDocument == true) {
                return context.getString(R.string.over_extra_qty)
            } else {
                rcvProd.tRcvProd?.rcvQty = tempQty
            }

        } else {

            // No matching line, so the incoming row is appended as it is, and its first lot also
            // goes into the document's lot list.
            mRcvProd?.let { ReceiveSingleton.instance?.currentPageData?.rcvProd?.add(it) }

            if (mRcvProd?.tRcvProdLot?.firstOrNull() != null) {

                ReceiveSingleton.instance?.currentPageData?.mCmdGrp3?.tRcvProdLot?.add(
                    mRcvProd.tRcvProdLot?.firstOrNull()!!
                )
            }

        }

        // Always an empty string here. Errors leave only through the early return at 1212.
        return result
    }

}
