package brivitia.movednote

import brivitia.common.utility.gsonCreate
import brivitia.common.utility.isNullOrEmpty
import brivitia.movednote.model.MovedNoteModel
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.CommandModel

/**
 * Sets palletProdCount to the number of prod rows sharing the pallet's palletId and
 * fromLocationId.
 */
fun CmdGrp3Model.Response?.calcPalletProdCount(){
    val palletItems = this?.tWhMvPallet
    val prodItems = this?.tWhMvProd
    if (palletItems != null) {
        for (palletItem in palletItems) {
            // Only pallets with an xsysId get a count; others keep their existing palletProdCount.
            if (palletItem.xsysId != null) {    //update - don't care
                var prodCount: Double? = null
                if (prodItems != null) {
                    val prodFilter = prodItems.filter {
                        it.palletId == palletItem.palletId
                                && it.fromLocationId == palletItem.fromLocationId
                    }
                    // Zero matching prod rows gives 0.0; null is set only when the prod list
                    // itself is null.
                    prodCount = prodFilter.count().toDouble()
                }
                palletItem.palletProdCount = prodCount
            }
        }
    }
}
/**
 * Removes the pallet rows for this palletId and fromLocationId. Rows with an xsysId are queued on
 * the delete lists; rows without one are only dropped from the response. A null list skips the
 * queueing.
 */
fun CmdGrp3Model.Response?.removePalletItem(
    palletId: Int?,
    fromLocationId: Int?,
    tWhMvPalletDelete: ArrayList<CommandModel.Request.TWhMvPalletDelete>? = arrayListOf(),
    tWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>?,
    tWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>?
) {
    val palletItems = this?.tWhMvPallet
    // filter returns a new list, so removing from palletItems while looping over this snapshot
    // does not disturb the loop.
    val palletItem = palletItems?.filter {
        it.palletId == palletId
                && it.fromLocationId == fromLocationId
    }
    val prodItems = this?.tWhMvProd
    val prodItems1 = this?.tWhMvProdLot
    if (palletItem != null) {
        for (p in palletItem) {
            palletItems.remove(p)
            // The cascade to prod and lot rows runs only for pallets with an xsysId; a pallet
            // without one is removed alone and its prod rows stay.
            if (p.xsysId != null) { //update - don't care
                tWhMvPalletDelete?.add(
                    CommandModel.Request.TWhMvPalletDelete().also {
                        it.xsysId = p.xsysId
                    }
                )
                val prodItem = prodItems?.filter {
                    it.palletId == p.palletId
                            && it.fromLocationId == p.fromLocationId
                }
                if (prodItem != null) {
                    for (pp in prodItem) {
                        prodItems.remove(pp)
                        if (pp.xsysId != null) { //update - don't care
                            tWhMvProdDelete?.add(
                                CommandModel.Request.TWhMvProdDelete().also {
                                    it.xsysId = pp.xsysId
                                }
                            )
                        }
                        // Lot rows are matched by whMvItem alone and removed whether or not their
                        // prod row had an xsysId.
                        val prodItem1 = prodItems1?.filter {
                            it.whMvItem == pp.whMvItem
                        }
                        if (prodItem1 != null) {
                            for (ppp in prodItem1) {
                                prodItems1.remove(ppp)
                                if (ppp.xsysId != null) { //update - don't care
                                    tWhMvProdLotDelete?.add(
                                        CommandModel.Request.TWhMvProdLotDelete().also {
                                            it.xsysId = ppp.xsysId
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
fun CmdGrp3Model.Response?.removeProdDetailItem(
    prodDetailItem: MovedNoteCommon.WhMvProdDetailItem?,
    tWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>?,
    tWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>?
) {
    val prodItems = this?.tWhMvProd
    val prodItems1 = this?.tWhMvProdLot
    // The first tWhMv row is the header; with none, palletType is null and no fan-out happens.
    val whmv = this?.tWhMv?.firstOrNull()
    val palletType: MovedNoteCommon.MovedNoteType? =
        MovedNoteCommon.movedNoteTypeFromId(whmv?.palletTypIdx)
    val dtl = arrayListOf<MovedNoteCommon.WhMvProdDetailItem?>()
    // In pallet modes a detail item without a palletId is fanned out into one copy per matching
    // prod row, each carrying that row's palletId, so the removal below runs per pallet.
    if ((palletType == MovedNoteCommon.MovedNoteType.IN_PALLET
                || palletType == MovedNoteCommon.MovedNoteType.OUT_PALLET)
        && prodDetailItem?.palletId == null
    ) {
        // one copy of the detail item per matching pallet
        val prodItem2 = prodItems?.filter {
            it.prodId == prodDetailItem?.prodId
                    && it.prodBarcode == prodDetailItem?.prodBarcode
                    && it.uomId == prodDetailItem?.uomId
                    && it.fromLocationId == prodDetailItem?.fromLocationId
                    && it.toLocationId == prodDetailItem?.toLocationId
        }
        if (prodItem2 != null) {
            for (ppp in prodItem2) {
                // The JSON round trip gives each copy its own object, so setting palletId does not
                // change the caller's item; a failed parse adds a null entry, which takes the
                // non-lot branch below with every key compared against null.
                val dtlItemGson = gsonCreate().toJson(prodDetailItem)
                val dtlItem = try {
                    gsonCreate().fromJson(
                        dtlItemGson,
                        MovedNoteCommon.WhMvProdDetailItem::class.java
                    )
                } catch (e: Exception) {
                    null
                }
                dtlItem?.palletId = ppp.palletId
                dtl.add(dtlItem)
            }
        }
    } else {
        dtl.add(prodDetailItem)
    }

    for (d in dtl) {
        // With a lot id, only that lot is removed under each matching prod row; the prod row
        // itself goes only when the isNullOrEmpty check reports no lot rows left for its whMvItem.
        if (d?.prodLotId != null) {
            val prodItem2 = prodItems?.filter {
                it.prodId == d.prodId
                        && it.prodBarcode == d.prodBarcode
                        && it.uomId == d.uomId
                        && it.palletId == d.palletId
                        && it.fromLocationId == d.fromLocationId
                        && it.toLocationId == d.toLocationId
            }
            if (prodItem2 != null) {
                for (ppp in prodItem2) {
                    val prodItem3 = prodItems1?.filter {
                        it.whMvItem == ppp.whMvItem
                                && it.prodLotId == d.prodLotId
                    }
                    if (prodItem3 != null) {
                        for (pppp in prodItem3) {
                            prodItems1.remove(pppp)
                            if (pppp.xsysId != null) { //update - don't care
                                tWhMvProdLotDelete?.add(
                                    CommandModel.Request.TWhMvProdLotDelete().also {
                                        it.xsysId = pppp.xsysId
                                    }
                                )
                            }
                        }
                    }
                    //delete prod
                    if (prodItems1 != null && prodItems1.isNullOrEmpty { it.whMvItem == ppp.whMvItem }) {
                        prodItems.remove(ppp)
                        if (ppp.xsysId != null) { //update - don't care
                            tWhMvProdDelete?.add(
                                CommandModel.Request.TWhMvProdDelete().also { it.xsysId = ppp.xsysId }
                            )
                        }
                    } else {
                        //get prod tot qty
                        var prodTotQty: Double? = null
                        if (prodItems1 != null) {
                            val prodTotQtyFilter =
                                prodItems1.filter { it.whMvItem == ppp.whMvItem }
                            // This d shadows the detail item d of the outer loop; within this
                            // block it is only the running lot total.
                            var d = 0.0
                            for (dd in prodTotQtyFilter) {
                                d += dd.whMvQty ?: 0.0
                            }
                            prodTotQty = d
                        }
                        // Otherwise the prod row is kept and its quantity is recomputed from the
                        // remaining lots: lots of 3.0 and 2.0 with the 2.0 lot removed leave 3.0.
                        // A null lot list leaves the quantity null.
                        ppp.whMvQty = prodTotQty
                    }
                }
            }
        } else {
            // Without a lot id every matching prod row is removed outright.
            val prodItem2 = prodItems?.filter {
                it.prodId == d?.prodId
                        && it.prodBarcode == d?.prodBarcode
                        && it.uomId == d?.uomId
                        && it.palletId == d?.palletId
                        && it.fromLocationId == d?.fromLocationId
                        && it.toLocationId == d?.toLocationId
            }
            if (prodItem2 != null) {
                for (ppp in prodItem2) {
                    prodItems.remove(ppp)
                    if (ppp.xsysId != null) { //update - don't care
                        tWhMvProdDelete?.add(
                            CommandModel.Request.TWhMvProdDelete().also { it.xsysId = ppp.xsysId }
                        )
                    }
                    // Here d.prodLotId is null, so only lot rows with a null prodLotId under the
                    // removed prod row are removed and queued.
                    val prodItem3 = prodItems1?.filter {
                        it.whMvItem == ppp.whMvItem
                                && it.prodLotId == d?.prodLotId
                    }
                    if (prodItem3 != null) {
                        for (pppp in prodItem3) {
                            prodItems1.remove(pppp)
                            if (pppp.xsysId != null) { //update - don't care
                                tWhMvProdLotDelete?.add(
                                    CommandModel.Request.TWhMvProdLotDelete().also {
                                        it.xsysId = pppp.xsysId
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Removes prod rows by product, barcode and unit. The default lists are new on each call, so
 * queued deletions reach the caller only when it passes its own lists; a null list skips the
 * queueing.
 */
fun CmdGrp3Model.Response?.removeProdItem(
    prodId: Int?,
    prodBarcode: String?,
    uomId: Int?,
    palletId: Int?,
    tWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>? = arrayListOf(),
    tWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>? = arrayListOf()
) {
    val prodItems = this?.tWhMvProd
    val prodItems1 = this?.tWhMvProdLot
    val whmv = this?.tWhMv?.firstOrNull()
    val palletType: MovedNoteCommon.MovedNoteType? =
        MovedNoteCommon.movedNoteTypeFromId(whmv?.palletTypIdx)
    // Outside OUT_PALLET the palletId argument is ignored and matching rows on every pallet are
    // removed, together with all their lot rows.
    val prodItem2 = prodItems?.filter {
        it.prodId == prodId
                && it.prodBarcode == prodBarcode
                && it.uomId == uomId
                && ((palletType == MovedNoteCommon.MovedNoteType.OUT_PALLET
                && it.palletId == palletId)
                || (palletType != MovedNoteCommon.MovedNoteType.OUT_PALLET))
    }
    if (prodItem2 != null) {
        for (ppp in prodItem2) {
            prodItems.remove(ppp)
            if (ppp.xsysId != null) { //update - don't care
                tWhMvProdDelete?.add(
                    CommandModel.Request.TWhMvProdDelete().also {
                        it.xsysId = ppp.xsysId
                    }
                )
            }
            val prodItem3 = prodItems1?.filter {
                it.whMvItem == ppp.whMvItem
            }
            if (prodItem3 != null) {
                for (pppp in prodItem3) {
                    prodItems1.remove(pppp)
                    if (pppp.xsysId != null) { //update - don't care
                        tWhMvProdLotDelete?.add(
                            CommandModel.Request.TWhMvProdLotDelete().also {
                                it.xsysId = pppp.xsysId
                            }
                        )
                    }
                }
            }
        }
    }
}
/**
 * Copies the header's destination onto every pallet; with no header row every pallet's destination
 * becomes null.
 */
fun CmdGrp3Model.Response?.setPalletToLocationSingleDestination() {
    val whMv = this?.tWhMv?.firstOrNull()
    val toLocationId = whMv?.toLocationId
    val toLocationIdXShow = whMv?.toLocationIdXShow
    val whMvPallet = this?.tWhMvPallet
    if (whMvPallet != null) {
        for (m in whMvPallet) {
            m.toLocationId = toLocationId
            m.toLocationIdXShow = toLocationIdXShow
        }
    }
}

/**
 * Copies the header's source onto every prod row; with no header row the source becomes null.
 */
fun CmdGrp3Model.Response?.setProdFromLocationSingleDestination() {
    val whMv = this?.tWhMv?.firstOrNull()
    val fromLocationId = whMv?.fromLocationId
    val fromLocationIdXShow = whMv?.fromLocationIdXShow
    val whMvProd = this?.tWhMvProd
    if (whMvProd != null) {
        for (m in whMvProd) {
            m.fromLocationId = fromLocationId
            m.fromLocationIdXShow = fromLocationIdXShow
        }
    }
}
/**
 * Copies the header's destination and pallet onto every prod row; with no header row both become
 * null.
 */
fun CmdGrp3Model.Response?.setProdPalletSingleDestination() {
    val whMv = this?.tWhMv?.firstOrNull()
    val toLocationId = whMv?.toLocationId
    val toLocationIdXShow = whMv?.toLocationIdXShow
    val palletId = whMv?.palletId
    val palletIdXShow = whMv?.palletIdXShow
    val whMvProd = this?.tWhMvProd
    if (whMvProd != null) {
        for (m in whMvProd) {
            m.toLocationId = toLocationId
            m.toLocationIdXShow = toLocationIdXShow
            m.palletId = palletId
            m.palletIdXShow = palletIdXShow
        }
    }
}

/**
 * Copies the header's destination onto every prod row; with no header row it becomes null.
 */
fun CmdGrp3Model.Response?.setProdToLocationSingleDestination() {
    val whMv = this?.tWhMv?.firstOrNull()
    val toLocationId = whMv?.toLocationId
    val toLocationIdXShow = whMv?.toLocationIdXShow
    val whMvProd = this?.tWhMvProd
    if (whMvProd != null) {
        for (m in whMvProd) {
            m.toLocationId = toLocationId
            m.toLocationIdXShow = toLocationIdXShow
        }
    }
}
/**
 * palletId and locations are left out of the key, so rows on different pallets or locations merge
 * into one group.
 */
fun CmdGrp3Model.Response.TWhMvProd.toKey() = MovedNoteCommon.TWhMvProdGroupKey(
    prodId, prodBarcode, uomId, assortId, whMvOrdRefItem
)
fun CmdGrp3Model.Response?.transformProdItemToGroup(): ArrayList<MovedNoteModel.GroupProdItem> {
    val dtl = arrayListOf<MovedNoteModel.GroupProdItem>()
    //===========main
    val whMv = this?.tWhMv?.firstOrNull()
    //===========dtl
    val whMvProd = this?.tWhMvProd
    if (whMvProd != null) {
        // groupBy keeps first-seen order, so groups come out in the order of their first prod row.
        val whMvProdGrp = whMvProd.groupBy { it.toKey() }
        for (g in whMvProdGrp.keys) {
            var newItem = MovedNoteModel.GroupProdItem()
            //key
            newItem.prodId = g.prodId
            newItem.prodBarcode = g.prodBarcode
            newItem.assortId = g.assortId
            newItem.uomId = g.uomId
            //prodqty (sum)
            var prodQty: Double? = null
            val gv = whMvProdGrp[g]
            val gvFirst = gv?.firstOrNull()
            // Same value as the key's barcode, taken from the first row.
            newItem.prodBarcode = gvFirst?.prodBarcode
            newItem.prodLotOrdFlag = gvFirst?.prodLotOrdFlag
            newItem.prodName = gvFirst?.prodName
            newItem.uomCode = gvFirst?.uomIdXShow
            newItem.uomRatio = gvFirst?.uomRatio ?: 1.0     //1.0 when no ratio is set
            newItem.assortName = gvFirst?.assortIdXShow
            //sum qty
            if (gv != null) {
                var d = 0.0
                for (w in gv) {
                    // A null row quantity counts as 0; rows of 2.0, null and 3.0 give 5.0.
                    d += w.whMvQty ?: 0.0
                }
                prodQty = d
            }
            newItem.qty = prodQty
            //work value
            newItem.fromLocation =
                arrayListOf()
            newItem.toLocation =
                arrayListOf()
            newItem.pallet =
                arrayListOf()
            newItem.prodLot =
                arrayListOf()
            newItem.lotTypIdx = gvFirst?.lotTypIdx
            newItem.trackRefItem = g.whMvOrdRefItem
            if (gv != null) {
                for (w in gv) {
                    //fromLocationId
                    if (newItem.fromLocation.isNullOrEmpty { it.locationId == w.fromLocationId }
                        && w.fromLocationId != null
                    ) {
                        newItem.fromLocation?.add(
                            MovedNoteModel.GroupProdItem.Location().also {
                                it.locationId = w.fromLocationId
                                it.locationIdXShow = w.fromLocationIdXShow
                            }
                        )
                    }
                    //toLocationId
                    if (newItem.toLocation.isNullOrEmpty { it.locationId == w.toLocationId }
                        && w.toLocationId != null
                    ) {
                        newItem.toLocation?.add(
                            MovedNoteModel.GroupProdItem.Location().also {
                                it.locationId = w.toLocationId
                                it.locationIdXShow = w.toLocationIdXShow
                            }
                        )
                    }
                    //pallet
                    val palletType: MovedNoteCommon.MovedNoteType? =
                        MovedNoteCommon.movedNoteTypeFromId(
                            whMv?.palletTypIdx
                        )
                    // Unlike locations, a null palletId is not skipped here and can appear once in
                    // the list.
                    if (palletType == MovedNoteCommon.MovedNoteType.IN_PALLET
                        && newItem.pallet.isNullOrEmpty { it.palletId == w.palletId }
                    ) {
                        newItem.pallet?.add(
                            MovedNoteModel.GroupProdItem.Pallet().also {
                                it.palletId = w.palletId
                                it.palletIdXShow = w.palletIdXShow
                            }
                        )
                    }
                    // In OUT_PALLET each pallet entry also keeps its own distinct list of from
                    // locations.
                    if (palletType == MovedNoteCommon.MovedNoteType.OUT_PALLET) {
                        val wp = newItem.pallet?.find { it.palletId == w.palletId }
                        (wp ?: run {
                            val wp1 = MovedNoteModel.GroupProdItem.Pallet()
                            wp1.palletId = w.palletId
                            wp1.palletIdXShow = w.palletIdXShow
                            newItem.pallet?.add(wp1)
                            //assign
                            wp1
                        }).apply {
                            // grp from location
                            if (fromLocation.isNullOrEmpty()) {
                                fromLocation = arrayListOf()
                            }
                            if (fromLocation.isNullOrEmpty { it.locationId == w.fromLocationId }) {
                                fromLocation?.add(
                                    MovedNoteModel.GroupProdItem.Location().also {
                                        it.locationId = w.fromLocationId
                                        it.locationIdXShow = w.fromLocationIdXShow
                                    }
                                )
                            }
                        }
                    }
                    //lot filter
                    if (w.lotTypIdx == null) continue
                    val whMvProdLotItem = this?.tWhMvProdLot?.filter { it.whMvItem == w.whMvItem }
                    if (whMvProdLotItem != null) {
                        for (l in whMvProdLotItem) {
                            if (newItem.prodLot.isNullOrEmpty { it.prodLotId == l.prodLotId }) {
                                newItem.prodLot?.add(
                                    MovedNoteModel.GroupProdItem.ProdLot().also {
                                        it.prodLotId = l.prodLotId
                                        it.prodLotIdXShow = l.prodLotIdXShow
                                    }
                                )
                            }
                        }
                    }
                }
            }
            dtl.add(newItem)
        }
    }
    return dtl
}

fun CmdGrp3Model.Response?.transformProdItemToItemDetail(
    prodId: Int?,
    prodBarcode: String?,
    trackRefItem: Int?,
    palletId: Int?,
    fromLocationId: Int?
): ArrayList<MovedNoteModel.ItemDetailProdItem> {
    val dtl = arrayListOf<MovedNoteModel.ItemDetailProdItem>()
    //===========parent
    val whMv = this?.tWhMv?.firstOrNull()
    val palletType: MovedNoteCommon.MovedNoteType? =
        MovedNoteCommon.movedNoteTypeFromId(
            whMv?.palletTypIdx
        )
    //===========dtl
    val whMvProd = this?.tWhMvProd
    // Only OUT_PALLET narrows by palletId and fromLocationId; other types take all rows of the
    // product and reference.
    val whMvProdFiltered = whMvProd?.filter {
        it.prodId == prodId
                && it.prodBarcode == prodBarcode
                && it.whMvOrdRefItem == trackRefItem
                && ((palletType == MovedNoteCommon.MovedNoteType.OUT_PALLET
                && (it.palletId == palletId && it.fromLocationId == fromLocationId))
                || palletType != MovedNoteCommon.MovedNoteType.OUT_PALLET)
    }
    if (whMvProdFiltered != null) {
        for (w in whMvProdFiltered) {
            //need to put it outside, so it can be populated if it needed more than 1 of whMvProd
            var newItem = dtl.find {
                it.prodId == w.prodId
                        && it.prodBarcode == w.prodBarcode
                        && it.uomId == w.uomId
                        && it.fromLocationId == w.fromLocationId
                        && it.toLocationId == w.toLocationId
                        && it.whMvOrdRefItem == w.whMvOrdRefItem
            }
            if (newItem == null) {
                newItem = MovedNoteModel.ItemDetailProdItem()
                //track
                newItem.whMvOrdRefItem = w.whMvOrdRefItem
                newItem.prodLotOrdFlag = w.prodLotOrdFlag
                //prod
                newItem.prodId = w.prodId
                newItem.prodName = w.prodName
                newItem.prodBarcode = w.prodBarcode
                //location
                newItem.fromLocationId = w.fromLocationId
                newItem.fromLocationIdXShow = w.fromLocationIdXShow
                newItem.toLocationId = w.toLocationId
                newItem.toLocationIdXShow = w.toLocationIdXShow
                newItem.lotTypIdx = w.lotTypIdx
                //move uom
                newItem.uomId = w.uomId
                newItem.uomCode = w.uomIdXShow
                dtl.add(newItem)
            }
            //qty (sum)
            var qty: Double? = null
            //check qty by type
            when (
                palletType
            ) {
                // Any other or null type skips the quantity step, leaving the item in the result
                // with qty unset.
                MovedNoteCommon.MovedNoteType.PROD -> {
                    //lot detail
                    if (w.lotTypIdx != null) {
                        val whMvProdLotItem =
                            MovedNoteCommon.getTWhMvProdLotItem(
                                this,
                                w.whMvItem
                            )
                        if (whMvProdLotItem != null) {
                            for (l in whMvProdLotItem) {
                                if (newItem.prodLot.isNullOrEmpty()) {
                                    newItem.prodLot =
                                        arrayListOf()
                                }
                                newItem.prodLot?.add(
                                    MovedNoteModel.ItemDetailProdItem.ProdLot().also {
                                        it.prodLotId = l.prodLotId
                                        it.prodLotCode = l.prodLotIdXShow
                                        it.uomId = w.uomId
                                        it.uomCode = w.uomIdXShow
                                        it.qty = l.whMvQty
                                    }
                                )
                            }
                        }
                        // Lots accumulate across merged rows, so this sum covers every lot
                        // gathered for the item so far; with no lot rows found qty stays null.
                        if (newItem.prodLot != null) {
                            var d = 0.0
                            for (dd in newItem.prodLot!!) {
                                d += dd.qty ?: 0.0
                            }
                            qty = d
                        }
                    } else qty = w.whMvQty
                }
                MovedNoteCommon.MovedNoteType.IN_PALLET,
                MovedNoteCommon.MovedNoteType.OUT_PALLET -> {
                    if (newItem.pallet == null) {
                        newItem.pallet =
                            arrayListOf()
                    }
                    // One pallet entry per palletId; further rows on the same pallet add their
                    // lots to it and its qty is recomputed.
                    val wp = newItem.pallet?.find { it.palletId == w.palletId }
                    (wp ?: run {
                        val wp1 = MovedNoteModel.ItemDetailProdItem.Pallet()
                        wp1.palletId = w.palletId
                        wp1.palletIdXShow = w.palletIdXShow
                        wp1.uomCode = w.uomIdXShow
                        newItem.pallet?.add(wp1)
                        //assign
                        wp1
                    }).apply {
                        // With lots the pallet gets the sum of all its lots so far; otherwise it
                        // takes this row's whMvQty.
                        var palletQty: Double? = null
                        //lot detail
                        if (w.lotTypIdx != null) {
                            val whMvProdLotItem =
                                MovedNoteCommon.getTWhMvProdLotItem(
                                    this@transformProdItemToItemDetail,
                                    w.whMvItem
                                )
                            if (whMvProdLotItem != null) {
                                for (l in whMvProdLotItem) {
                                    if (prodLot.isNullOrEmpty()) {
                                        prodLot =
                                            arrayListOf()
                                    }
                                    prodLot?.add(
                                        MovedNoteModel.ItemDetailProdItem.ProdLot().also {
                                            it.prodLotId = l.prodLotId
                                            it.prodLotCode = l.prodLotIdXShow
                                            it.uomId = w.uomId
                                            it.uomCode = w.uomIdXShow
                                            it.qty = l.whMvQty
                                        }
                                    )
                                }
                            }
                            if (prodLot != null) {
                                var d = 0.0
                                for (dd in prodLot!!) {
                                    d += dd.qty ?: 0.0
                                }
                                palletQty = d
                            }
                        } else palletQty = w.whMvQty
                        this.qty = palletQty
                    }

                    newItem.pallet?.apply {
                        var d = 0.0
                        for (dd in this) {
                            d += dd.qty ?: 0.0
                        }
                        // Inside this apply, qty resolves to the local qty declared above, not a
                        // list member, so the item total becomes the sum of its pallet quantities;
                        // pallets at 4.0 and 6.0 give 10.0.
                        qty = d
                    }
                }

                else -> continue
            }
            //assign to parent
            newItem.qty = qty
        }
    }
    return dtl
}
