package brivitia.receive.singleton

import android.content.Context
import brivitia.common.utility.gsonCreate
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.receive.singleton.ReceiveSingleton.ReceiveRcvProd
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.CmdGrp3Model.Response.TRcvProdLot
import brivitia.receiveapi.R
import brivitia.receiveapi.lookup.LookupTRcvProdProdIdModel

class ReceiveLogic {

    /**
     * Returns "" on success, or a localized error message; on an error the current page list is
     * not replaced. With on-hand lookup data, the scan is spread across matching plan lines;
     * without it, it is merged by key.
     */
    fun addOrUpdateProductRcv(
        newData: CmdGrp3Model.Response.TRcvProd,
        dataScan: LookupTRcvProdProdIdModel.Response?,
        context: Context,
        uomRatio: Double?
    ): String {
        // A null prodId or uomId becomes -999, so getPlanDocument and the key match at 343 always
        // get a non-null Int.
        val prodId = newData.prodId ?: -999
        val uomId = newData.uomId ?: -999
        val pallet = newData.palletId
        val assort = newData.assortId
        val rcvOrdRefItem = newData.rcvOrdRefItem
        val lotTypIdx = newData.lotTypIdx
        val bufLocationId = newData.locationId
        val bufPalletId = newData.palletId
        val bufAssortId = newData.assortId

        // When the on-hand lookup list is null or empty, no quantity check is made; the scan is
        // merged by product, unit, assort, location and pallet in the else branch.
        if ((ReceiveSingleton.instance?.currentPageData?.dataReferent?.vLookupOnhandAllResponse?.size ?: 0) > 0) {
            // ทำ Logic เดิมที่เกี่ยวข้องกับ VLookupOnhandAllResponse

            val planDocument = getPlanDocument(
                prodId,
                uomId,
                newData.prodBarcode,
                rcvOrdRefItem,
                lotTypIdx,
                bufLocationId,
                bufPalletId,
                bufAssortId
            )

            var findPO: List<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse>
            // A null plan result is treated the same as an empty one.
            if (planDocument != null) {
                findPO = planDocument
            } else {
                findPO = mutableListOf()
            }

            if (findPO.isEmpty()) {
                return context.getString(R.string.data_not_found_from_plan_receive)
                //##EDI กรณีที่ไม่มี PO อ้างอิง
            } else {

                // An explicit uomRatio wins. Otherwise the first lookup row with the same prodId
                // and uomId is used, else 1.0. Example: rcvQty 3 at ratio 12 gives rcvQtyEach 36.
                val rateM = (uomRatio
                    ?: (ReceiveSingleton.instance?.currentPageData?.dataReferent?.vLookupOnhandAllResponse?.firstOrNull { it.prodId == newData.prodId && it.uomId == newData.uomId }?.uomRatio
                        ?: 1.0).toDouble())

                val rcvQty = newData.rcvQty?.toDouble() ?: 0.0

                val rcvQtyEach = rcvQty * rateM
                /// rcvQtyEach = จำนวนนับรับเข้าใหม่ /10 Each
                val rcvOrdRefItemList: List<Int> = findPO.mapNotNull { it?.trackRefItem }
                /// list Ref item

                val extraQtyFromPO = findPO.sumOf { it?.mainBalShipExtraQty ?: 0.0 }
                /// extra จาก po

                val lastTotalRcv =
                    ReceiveSingleton.instance?.currentPageData?.rcvProd?.filter { rcvOrdRefItemList.contains(it?.tRcvProd?.rcvOrdRefItem) }
                        ?.sumOf { it?.tRcvProd?.rcvQty?.toDouble() ?: 0.0 } ?: 0.0

                // Reject when existing rows on these ref items plus the new quantity exceed the
                // summed mainBalShipExtraQty. Example: 40 + 36 = 76 > 70 is rejected, while
                // exactly 70 passes.
                val currentTotalAfterRcvQty = lastTotalRcv + rcvQtyEach
                /// total ทั้งหมดที่เพิ่ม

                if (currentTotalAfterRcvQty >   extraQtyFromPO ) {

                    return context.getString(R.string.over_extra_qty)

                } else {

                    // ใช้ Gson เพื่อคัดลอกข้อมูลจาก instance?.currentPageData?.rcvProd ไปยัง listArray
                    val rcvProdJson =
                        gsonCreate().toJson(ReceiveSingleton.instance?.currentPageData?.rcvProd)
                    // The Gson round trip gives a deep copy, so all allocation edits happen on
                    // listArray and reach the singleton only at the commit below. If the copy
                    // fails, listArray starts empty.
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

                    var remainingQty = rcvQtyEach
                    /// remainingQty = rcvQtyEach = จำนวนนับรับเข้าใหม่ /10 Each

                    //วนตาม po ใช้ remainingQty > 0 แล้วจบ po ละลด remainingQty จน เป็น 0 ตามยอดคงเหลือของ po
                    findPO.forEach {
                        // return@forEach only skips this element. The loop still visits every
                        // remaining PO line but does nothing once remainingQty is used up.
                        if (remainingQty <= 0) return@forEach

                        val rcvOrdRcv = it?.trackRefId
                        val rcvOrdRefItem = it?.trackRefItem

                        // filter ดูใน Array ว่ามี scan เดิมใน Pallet/Location เดิม ถูก po ถูกอยู่หรือไม่ โดยใช้ list copy มา matchingItems
                        val matchingItems = listArray.filter {
                            it?.tRcvProd?.rcvOrdRefItem == rcvOrdRefItem && it?.tRcvProd?.palletId == newData.palletId
                        }
                        val matchingItemForLocation = matchingItems.filter { it?.tRcvProd?.locationId == newData.locationId }

                        var rcvOrderItemTotalQty =
                            matchingItemForLocation.sumOf { it?.tRcvProd?.rcvQty?.toDouble() ?: 0.0 }

                        // First pass, capped by mainBalQty minus what already sits on this ref
                        // item at the same pallet and location. Example: 50 - 20 = 30 free;
                        // remaining 36 puts 30 here and carries 6.
                        var palletLocationAvailable: Double =
                            (it?.mainBalQty ?: 0.0) - rcvOrderItemTotalQty
                        /// palletLocationAvailable คือ ยอดช่อง po ที่ยังเก็บได้ถ้ามากกว่า 0 ไปต่อ 
                        if (palletLocationAvailable > 0.0) {
                            // The final 0.0 branch is only reached when remainingQty is NaN.
                            val qtyEach: Double = if (remainingQty > palletLocationAvailable) {
                                // ยอดที่นับมากกว่าหรือเท่ากับ พื้นที่ จะ นำพื้นที่เลย
                                palletLocationAvailable
                            } else if (remainingQty <= palletLocationAvailable) {
                                // ยอดที่นับน้อยกว่าหรือเท่ากับ พื้นที่ จะ นำ ยอดนับทั้งหมดใส่
                                remainingQty
                            } else {
                                0.0
                            }

                            // No row yet for this ref item, pallet and location, so a new row is
                            // appended.
                            if (matchingItemForLocation.isEmpty()) {
                                //เพิ่ม ลง list ไม่ใช่ scan ซ้ำ
                                val maxRcvItem: Int =
                                    listArray.maxByOrNull { it?.tRcvProd?.rcvItem ?: 0 }?.tRcvProd?.rcvItem
                                        ?: 0

                                // copy ค่า ตำแหน่งช่อง PO
                                newData.rcvOrdRefItem = it?.trackRefItem
                                // Row quantities are stored in the PO line's unit: 30 each at
                                // ratio 12 is stored as 2.5.
                                newData.rcvQty = qtyEach / (it?.uomRatio ?: 1.0)
                                // New rcvItem is the highest in listArray plus one, or 1 when the
                                // list is empty.
                                newData.rcvItem = maxRcvItem + 1
                                newData.uomId = it?.uomId
                                newData.uomRatio = it?.uomRatio
                                newData.xsysId = null

                                // itemNo counts the singleton's list, not listArray, so rows added
                                // earlier in this call are not counted.
                                newData.itemNo = (ReceiveSingleton.instance?.currentPageData?.rcvProd?.size
                                    ?: 0).toDouble() + 1.0

                                remainingQty -= qtyEach

                                val newItem = ReceiveRcvProd()
                                newItem.tRcvProd = newData
                                // The lot row is built from the scan response through Gson, so
                                // fields with matching names carry over before the overrides
                                // below.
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

                                    rcvProdLot?.rcvQty = qtyEach / (it?.uomRatio ?: 1.0)
                                    rcvProdLot?.onhandQty = it?.balQty
                                    rcvProdLot?.prodGrossWgt = newData?.prodGrossWgt

                                    rcvProdLot?.exceptionFlag = newData.exceptionFlag
                                    rcvProdLot?.rcvItem = maxRcvItem + 1
                                    rcvProdLot?.uomRatio = it?.uomRatio

                                    // `!!` throws NullPointerException if the Gson conversion
                                    // returned null. If tRcvProdLot is null, nothing is added.
                                    newItem.tRcvProdLot?.add(rcvProdLot!!)
                                }
                                listArray.add(newItem)
                            } else {
                                // กรณี scan ซ้ำ 2 กรณี เคสฟรัง & อื่นๆ
                                if (dataScan?.prodLotId == null) {
                                    // เคสฟรัง
                                    // อื่นๆ
                                    val filteredList = matchingItems.filter {
                                        it?.tRcvProd?.locationId == newData.locationId
                                    }
                                    // remainingQty is reduced once for every row in filteredList.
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
                                    filteredList.forEach { prod ->

                                        var findItem = prod?.tRcvProdLot?.find {
                                            it?.prodLotId == dataScan?.prodLotId
                                        }
                                        // A lot already on this row gets the quantity added;
                                        // otherwise a new lot row is appended under the parent's
                                        // rcvItem.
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

                                            rcvProdLot?.rcvItem = prod?.tRcvProd?.rcvItem

                                            rcvProdLot?.onhandQty = it?.balQty

                                            prod?.tRcvProdLot?.add(rcvProdLot!!)
                                        }

                                        remainingQty -= qtyEach

                                        // The parent quantity is recomputed as the sum of its
                                        // lots, so it always equals the lot total after a lot
                                        // scan.
                                        prod?.tRcvProd?.rcvQty = prod?.tRcvProdLot?.sumOf { it?.rcvQty ?: 0.0 }
                                    }
                                }
                            }
                        }
                    }

                    // กรณีที่ จำนวนนับยัง > 0 จะแบ่ง ไปอีก slot ของ PO ที่ tolerance
                    // และแจ้ง error ถ้าเกิน tolerance
                    if (remainingQty > 0) {

                        // Second pass for leftover quantity. Capacity is mainBalShipExtraQty minus
                        // what sits at this pallet and location. Example: extra 60, existing 50,
                        // leftover 6 fits.
                        findPO.forEach() {
                            if (remainingQty <= 0) return@forEach
                            val rcvOrdRcv = it?.trackRefId
                            val rcvOrdRefItem = it?.trackRefItem

                            val matchingItems = listArray.filter { item ->
                                item?.tRcvProd?.rcvOrdRefItem == rcvOrdRefItem && item?.tRcvProd?.palletId == newData.palletId && item?.tRcvProd?.locationId == newData.locationId
                            }

                            var totalRcvProdLot =
                                matchingItems.sumOf { it?.tRcvProd?.rcvQty?.toDouble() ?: 0.0 }

                            var palletLocationAvailable: Double =
                                (it?.mainBalShipExtraQty ?: 0.0) - totalRcvProdLot

                            if (palletLocationAvailable > 0.0) {
                                // Unlike the capacity check above, this spreads into every row on
                                // the ref item, whatever its pallet or location. If there are
                                // none, nothing is placed here.
                                val filteredList = listArray.filter { item ->
                                    item?.tRcvProd?.rcvOrdRefItem == rcvOrdRefItem
                                }
                                filteredList.forEach { prod ->
                                    if (remainingQty <= 0) return@forEach
                                    // ทำอะไรกับแต่ละ item ที่ตรงตามเงื่อนไข
                                    val qtyEach: Double =
                                        if (remainingQty >= palletLocationAvailable) {
                                            palletLocationAvailable
                                        } else {
                                            remainingQty
                                        }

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

                                            rcvProdLot?.rcvItem = prod?.tRcvProd?.rcvItem

                                            prod?.tRcvProdLot?.add(rcvProdLot!!)
                                        }

                                        // Keeps the parent quantity equal to the sum of its lots.
                                        prod?.tRcvProd?.rcvQty =
                                            prod?.tRcvProdLot?.sumOf { it?.rcvQty ?: 0.0 }

                                    }


                                    remainingQty -= qtyEach
                                }

                            }
                        }
                    }

                    // The list is replaced only when the whole scanned quantity was placed.
                    // Otherwise the singleton list is left as it was, though newData may already
                    // have been changed above.
                    if (remainingQty <= 0) {
                        ReceiveSingleton.instance?.currentPageData?.rcvProd = listArray
                        return ""
                    } else {
                        return context.getString(R.string.over_extra_qty)
                    }
                }
            }


        } else {
            //เคส ไม่มี PO
            val allData = ReceiveSingleton.instance?.currentPageData?.rcvProd?.find {
                // No-PO key: product, unit, assort, location and pallet must all match for a scan
                // to be merged.
                it?.tRcvProd?.prodId == prodId && it?.tRcvProd?.uomId == uomId && it?.tRcvProd?.assortId == assort && it?.tRcvProd?.locationId == newData.locationId && it?.tRcvProd?.palletId == pallet
            }


            if (allData != null) {
                // The index is captured before removal so the rebuilt row can be inserted back at
                // the same position.
                val index = ReceiveSingleton.instance?.currentPageData?.rcvProd?.indexOf(allData)
                // The existing rcvItem is kept so lot rows already linked to it still point at
                // this row.
                newData.rcvItem = (allData.tRcvProd?.rcvItem)

                ReceiveSingleton.instance?.currentPageData?.rcvProd?.remove(allData)

                val rcvProd = ReceiveRcvProd()
                rcvProd.tRcvProd = (newData)
                // The lot list is the same instance as allData's, so the edits made through
                // allData.tRcvProdLot below show up in the new row.
                rcvProd.tRcvProdLot = allData.tRcvProdLot

                if (dataScan?.prodLotId != null) {

                    val filteredList = allData.tRcvProdLot?.find {
                        it?.prodLotId == dataScan?.prodLotId
                    }

                    if (filteredList != null) {
                        // In this branch quantities are added as scanned, with no unit ratio
                        // applied.
                        filteredList.rcvQty = (filteredList.rcvQty ?: 0.0) + (newData.rcvQty ?: 0.0)
                    } else {

                        // Template comes from the default first lot. When there is none, Gson
                        // writes "null", which reads back as null, and the default constructor is
                        // used instead.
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

                        rcvProd.tRcvProdLot?.add(rcvProdLot)


                    }
                    rcvProd.tRcvProd?.rcvQty =
                        rcvProd.tRcvProdLot?.sumOf { it?.rcvQty ?: 0.0 }

                } else {
                    // Without a lot, the new quantity is added to the old row's quantity.
                    rcvProd.tRcvProd?.rcvQty = (allData.tRcvProd?.rcvQty
                        ?: 0.0) + (newData.rcvQty ?: 0.0)

                }
                // แทรกกลับที่ตำแหน่งเดิม
                ReceiveSingleton.instance?.currentPageData?.rcvProd?.add(index!!, rcvProd)

            } else {

                // rcvItem is taken from newData as passed in; it is not numbered here.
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
            // The no-PO path has no quantity limit and always reports success.
            return ""
        }

    }

}
