package brivitia.checkstockcell

import brivitia.checkstockcell.model.CheckStockCellModel.GroupProdItem
import brivitia.checkstockcell.model.CheckStockCellModel.ItemDetailProdItem
import brivitia.checkstockcell.model.CheckStockCellModel.ItemDetailProdItem.Location
import brivitia.checkstockcell.model.CheckStockCellModel.ItemDetailProdItem.Pallet
import brivitia.checkstockcell.model.CheckStockCellModel.ItemDetailProdItem.ProdLot
import brivitia.checkstockcellapi.CmdGrp3Model
import brivitia.checkstockcellapi.CommandModel
import brivitia.common.utility.isNullOrEmpty

fun ArrayList<GroupProdItem>?.getGroupProdItem(
    itemBarcode: String?,
    prodId: Int?,
    uomId: Int?
): GroupProdItem? {
    var r: GroupProdItem? = null
    // get group by item
    if (this != null) {
        // Null fields match each other, so a null barcode, prodId or uomId is a valid key part.
        r = this.find { it.itemBarcode == itemBarcode && it.prodId == prodId && it.uomId == uomId }
    }
    return r
}

fun CmdGrp3Model.Response?.removeProdCellItem(
    itemBarcode: String?,
    prodId: Int?,
    uomId: Int?,
    cellId: Int?,
    mTHHChkStkCellDelete: ArrayList<CommandModel.Request.THHChkStkCellDelete>?,
    mTHHChkStkDetDelete: ArrayList<CommandModel.Request.THHChkStkDetDelete>?
) {
    // filter returns a new list, so removing from tHHChkStkDet inside this forEach does not modify
    // the list being iterated.
    this?.tHHChkStkDet?.filter {
        it.itemBarcode == itemBarcode &&
                it.prodId == prodId &&
                it.uomId == uomId &&
                it.cellId == cellId
    }?.forEach { prodDet ->
        this?.tHHChkStkDet?.remove(prodDet)
        // Details without an xsysId are dropped locally only; a delete request is queued only when
        // both the xsysId and the delete list are non-null.
        if (prodDet.xsysId != null && mTHHChkStkDetDelete != null) {
            // item detail
            mTHHChkStkDetDelete.add(
                CommandModel.Request.THHChkStkDetDelete().apply {
                    xsysId = prodDet.xsysId
                }
            )
        }
    }
    // remove host cell if detail = 0
    val tHHChkStkCellRemoveList: ArrayList<CmdGrp3Model.Response.THHChkStkCell> =
        arrayListOf()
    // A cell is dropped when isNullOrEmpty reports no remaining detail for its cellId, so removing
    // one product can also remove shared cells only if nothing else is left in them.
    this?.tHHChkStkCell?.let { thhChkStkCelList ->
        thhChkStkCelList.forEach { thhChkStkCel ->
            if (this.tHHChkStkDet?.isNullOrEmpty(
                    predicate = { it.cellId == thhChkStkCel.cellId }
                ) == true
            ) {
                tHHChkStkCellRemoveList.add(thhChkStkCel)
                if (thhChkStkCel.xsysId != null && mTHHChkStkCellDelete != null) {
                    // host cell
                    mTHHChkStkCellDelete.add(
                        CommandModel.Request.THHChkStkCellDelete().apply {
                            xsysId = thhChkStkCel.xsysId
                        }
                    )
                }
            }
        }
    }

    // Empty cells are collected first and removed after the loop, so tHHChkStkCell is never
    // changed while it is being iterated.
    tHHChkStkCellRemoveList.forEach {
        this?.tHHChkStkCell?.remove(it)
    }
}

/**
 * Same steps as removeProdCellItem, but the match ignores cellId, so the product is removed from
 * every cell.
 */
fun CmdGrp3Model.Response?.removeProdItem(
    itemBarcode: String?,
    prodId: Int?,
    uomId: Int?,
    mTHHChkStkCellDelete: ArrayList<CommandModel.Request.THHChkStkCellDelete>?,
    mTHHChkStkDetDelete: ArrayList<CommandModel.Request.THHChkStkDetDelete>?

) {
    this?.tHHChkStkDet?.filter {
        it.itemBarcode == itemBarcode &&
                it.prodId == prodId &&
                it.uomId == uomId
    }?.forEach { prodDet ->
        this?.tHHChkStkDet?.remove(prodDet)
        if (prodDet.xsysId != null && mTHHChkStkDetDelete != null) {
            // item detail
            mTHHChkStkDetDelete.add(
                CommandModel.Request.THHChkStkDetDelete().apply {
                    xsysId = prodDet.xsysId
                }
            )
        }
    }
    // remove host cell if detail = 0
    val tHHChkStkCellRemoveList: ArrayList<CmdGrp3Model.Response.THHChkStkCell> =
        arrayListOf()
    this?.tHHChkStkCell?.let { thhChkStkCelList ->
        thhChkStkCelList.forEach { thhChkStkCel ->
            if (this.tHHChkStkDet?.isNullOrEmpty(
                    predicate = { it.cellId == thhChkStkCel.cellId }
                ) == true
            ) {
                tHHChkStkCellRemoveList.add(thhChkStkCel)
                if (thhChkStkCel.xsysId != null && mTHHChkStkCellDelete != null) {
                    // host cell
                    mTHHChkStkCellDelete.add(
                        CommandModel.Request.THHChkStkCellDelete().apply {
                            xsysId = thhChkStkCel.xsysId
                        }
                    )
                }
            }
        }
    }

    tHHChkStkCellRemoveList.forEach {
        this?.tHHChkStkCell?.remove(it)
    }
}

/**
 * Details are grouped by the barcode, prodId and uomId key; only details whose cellId matches a
 * cell in tHHChkStkCell are counted, and an empty or null cell list gives an empty result.
 */
fun CmdGrp3Model.Response?.transformToGroupProdItems(): ArrayList<GroupProdItem> {
    var r = arrayListOf<GroupProdItem>()

    if (this?.tHHChkStkCell?.isNullOrEmpty() == false) {
        this.tHHChkStkCell?.forEach { cell ->
            this?.tHHChkStkDet?.filter {
                it.cellId == cell.cellId
            }?.forEach { det ->
                var groupProdItem = r.getGroupProdItem(det.itemBarcode, det.prodId, det.uomId)
                if (groupProdItem == null) {
                    groupProdItem = GroupProdItem()
                    groupProdItem.itemBarcode = det.itemBarcode
                    groupProdItem.prodId = det.prodId
                    groupProdItem.prodName =
                        if (det.prodId != null) {
                            det.prodName
                        } else {
                            // Without a prodId the barcode stands in as the name.
                            groupProdItem.itemBarcode
                        } // no prodId
                    groupProdItem.uomId = det.uomId
                    groupProdItem.uomCode = det.uomIdXShow
                    groupProdItem.uomRatio = det.uomRatio
                    groupProdItem.qty = 0.00
                    groupProdItem.cells = arrayListOf()
                    groupProdItem.lots = arrayListOf()
                    groupProdItem.locations = arrayListOf()
                    groupProdItem.pallets = arrayListOf()

                    groupProdItem.xsysIdCellDelete = intArrayOf()
                    groupProdItem.xsysIdDetDelete = intArrayOf()
                    r.add(groupProdItem)
                }
                // Quantities add up across cells, e.g. 2.0 in one cell plus 3.5 in another gives
                // 5.5; a null itemQty counts as 0.
                groupProdItem.qty = (groupProdItem.qty ?: 0.00) + (det.itemQty ?: 0.00)
                // The id arrays are copied into lists, appended to and written back, since an
                // IntArray cannot grow in place.
                val tempOldXsysIdCellDelete = groupProdItem.xsysIdCellDelete?.toCollection(arrayListOf())
                val tempOldXsysIdDetDelete = groupProdItem.xsysIdDetDelete?.toCollection(arrayListOf())
                if (det.prodLotId != null) {
                    // Lots are kept unique by display text; a null display text is stored as an
                    // empty string.
                    if (groupProdItem.lots.isNullOrEmpty(predicate = { it == (det.prodLotIdXShow ?: "") })) {
                        groupProdItem.lots?.add(det.prodLotIdXShow ?: "")
                    }
                    // A detail's xsysId is recorded only inside the lot branch, so details without
                    // a prodLotId add nothing here.
                    if (det.xsysId != null && tempOldXsysIdDetDelete != null) {
                        tempOldXsysIdDetDelete.add(det.xsysId ?: 0)
                    }
                }
                if (cell.cellId != null) {
                    if (groupProdItem.cells?.isNullOrEmpty(predicate = { it == (cell.cellBarcode ?: "") }) == true) {
                        groupProdItem.cells?.add(cell.cellBarcode ?: "")
                    }
                }
                if (cell.locationId != null) {
                    if (groupProdItem.locations?.isNullOrEmpty(predicate = { it == (cell.locationIdXShow ?: "") }) == true) {
                        groupProdItem.locations?.add(cell.locationIdXShow ?: "")
                    }
                }
                if (cell.palletId != null) {
                    if (groupProdItem.pallets?.isNullOrEmpty(predicate = { it == (cell.palletIdXShow ?: "") }) == true) {
                        groupProdItem.pallets?.add(cell.palletIdXShow ?: "")
                    }
                }
                // One cell xsysId is appended for each matching detail in that cell.
                if (cell.xsysId != null && tempOldXsysIdCellDelete != null) {
                    tempOldXsysIdCellDelete.add(cell.xsysId ?: 0)
                }
                groupProdItem.xsysIdCellDelete = tempOldXsysIdCellDelete?.toIntArray()
                groupProdItem.xsysIdDetDelete = tempOldXsysIdDetDelete?.toIntArray()
            }
        }
    }

    return r
}

/**
 * Returns null when no detail matches the key; header fields come from the first detail of the
 * first cell group.
 */
fun CmdGrp3Model.Response?.transformToItemDetailProdItem(
    itemBarcode: String?,
    prodId: Int?,
    uomId: Int?
): ItemDetailProdItem? {
    if (this?.tHHChkStkDet?.isNullOrEmpty(
            predicate = { it.itemBarcode == itemBarcode && it.prodId == prodId && it.uomId == uomId }
        ) == true
    ) {
        return null
    }
    var r: ItemDetailProdItem = ItemDetailProdItem()
    // group the matching details by cell first
    val groupCellIdDetProdList = this?.tHHChkStkDet
        ?.filter { it.itemBarcode == itemBarcode && it.prodId == prodId && it.uomId == uomId }
        ?.groupBy { it.cellId }
        ?.map { list ->
            GroupCellIdDetProd().apply {
                cellId = list.key
                tHHChkStkDet = list.value
            }
        }
    val firstDet = groupCellIdDetProdList?.firstOrNull()?.tHHChkStkDet?.firstOrNull()
    r.prodId = firstDet?.prodId
    r.prodName = firstDet?.prodName
    r.uomId = firstDet?.uomId
    r.uomCode = firstDet?.uomIdXShow
    // Total over every matching detail in all cells; a null itemQty counts as 0.
    r.qty = groupCellIdDetProdList
        ?.map { item -> item.tHHChkStkDet?.sumOf { it.itemQty ?: 0.0 } }
        ?.sumOf { it ?: 0.0 }
    r.cells = arrayListOf()
    groupCellIdDetProdList?.forEach { groupCellIdDetProd ->
        val tHHChkStkDet = groupCellIdDetProd.tHHChkStkDet?.firstOrNull()
        r.cells?.add(
            ItemDetailProdItem.Cell().apply {
                // If no host cell has this cellId, the cell, location and pallet ids stay null.
                val hostCell = this@transformToItemDetailProdItem?.tHHChkStkCell?.find { c -> c.cellId == groupCellIdDetProd.cellId }
                this.cellId = hostCell?.cellId
                this.cellIdXShow = hostCell?.cellIdXShow
                this.prodId = tHHChkStkDet?.prodId
                this.prodName = tHHChkStkDet?.prodIdXShow
                this.uomId = tHHChkStkDet?.uomId
                this.uomCode = tHHChkStkDet?.uomIdXShow
                this.qty = groupCellIdDetProd.tHHChkStkDet?.sumOf { it.itemQty ?: 0.0 } ?: 0.0
                // find location
                if (this.locations == null) {
                    this.locations = arrayListOf()
                }
                var location: Location? = this.locations?.find { it.locationId == hostCell?.locationId }
                if (location == null) {
                    location = Location().apply {
                        this.locationId = hostCell?.locationId
                        this.locationIdXShow = hostCell?.locationIdXShow
                        this.prodId = r.prodId
                        this.prodName = r.prodName
                        this.uomId = r.uomId
                        this.uomCode = r.uomCode
                    }
                    this.locations?.add(location)
                }
                location.qty = groupCellIdDetProd.tHHChkStkDet?.sumOf { it.itemQty ?: 0.0 } ?: 0.0
                // find pallet
                if (location.pallets == null) {
                    location.pallets = arrayListOf()
                }
                var pallet: Pallet? = location.pallets?.find { it.palletId == hostCell?.palletId }
                if (pallet == null) {
                    pallet = Pallet().apply {
                        this.palletId = hostCell?.palletId
                        this.palletIdXShow = hostCell?.palletIdXShow
                        this.prodId = r.prodId
                        this.prodName = r.prodName
                        this.uomId = r.uomId
                        this.uomCode = r.uomCode
                    }
                    location.pallets?.add(pallet)
                }
                pallet.qty = location.qty
                // prodlots
                if (pallet.prodlots == null) {
                    pallet.prodlots = arrayListOf()
                }
                // find prodlot
                groupCellIdDetProd.tHHChkStkDet?.forEach { det ->
                    val prodLot: ProdLot? = pallet.prodlots?.find { it.prodLotId == det.prodLotId }
                    if (prodLot == null) {
                        val newProdLot = ProdLot().apply {
                            this.prodLotId = det.prodLotId
                            this.prodLotIdXShow = det.prodLotIdXShow
                            this.prodId = r.prodId
                            this.prodName = r.prodName
                            this.uomId = r.uomId
                            this.uomCode = r.uomCode
                            this.qty = det.itemQty
                        }
                        pallet.prodlots?.add(newProdLot)
                    }
                }
            }
        )
    }

    return r
}
