package brivitia.stockcount

import android.content.Context
import brivitia.common.model.BaseCmdGrp1
import brivitia.stockcountapi.CmdGrp3Model
import brivitia.stockcountapi.StockCountModel

class StockCountCommon {

    /**
     * Every field defaults to null, so a result can carry just the warehouse fields or just
     * errMsg.
     */
    data class CheckWarehouseResult(
        val warehouseId: Int? = null,
        val warehouseCode: String? = null,
        val warehouseName: String? = null,
        val errMsg: String? = null
    )

    /**
     * Data class equality covers all five fields, nulls included. Rows whose keys match on every
     * field fall into one group; a row differing in any field, such as assort, starts a new group.
     */
    data class TChkStkProdGroupKey(
        val prodId: Int?,
        val uomId: String?,
        val pallet: Int?,
        val prodLot: Int?,
        val assort: Int?
    )

    companion object {
        /**
         * Rebuilds prodItems from a retrieve response. Rows of tChkStkProd are grouped by key.
         * Each group becomes either one entry per row (quick count) or one header whose locations,
         * pallets and lots are filled according to the group's flag. Every argument may be null.
         */
        fun transformRetrieveToProdItems(
            context: Context?, cmdGrp3Retrieve: CmdGrp3Model.Response?,
            prodItems: ArrayList<StockCountModel.ProdItems?>?, xmVar: BaseCmdGrp1.XMVar?
        ) {
            // The output list is emptied first. A null response, or one without tChkStkProd,
            // therefore leaves it empty instead of keeping earlier rows.
            prodItems?.clear()
            var tChkStkProdGroupMap: LinkedHashMap<TChkStkProdGroupKey, ArrayList<CmdGrp3Model.Response.TChkStkProd>?>? =
                null
            if (cmdGrp3Retrieve != null && cmdGrp3Retrieve.tChkStkProd != null) {
                // LinkedHashMap keeps groups in the order their first row appears, so headers come
                // out in response order. Rows inside a group also keep their response order.
                tChkStkProdGroupMap =
                    LinkedHashMap<TChkStkProdGroupKey, ArrayList<CmdGrp3Model.Response.TChkStkProd>?>()
                // The !! relies on the null check just above, since the property is read again
                // here.
                for (tItem in cmdGrp3Retrieve.tChkStkProd!!) {
                    val groupKey = tItem.toKey()
                    if (!tChkStkProdGroupMap.containsKey(groupKey)) {
                        tChkStkProdGroupMap[groupKey] =
                            ArrayList<CmdGrp3Model.Response.TChkStkProd>()
                    }
                    tChkStkProdGroupMap[groupKey]?.add(tItem)
                }

            }
            // These labels replace the code or name of any id stored as -1. With a null context
            // they are null too, so such entries show no text.
            val noLocationWording: String? =
                context?.getString(R.string.no_location_specified)
            val noPalletWording: String? = context?.getString(R.string.no_pallet_specified)
            val noProdLotWording: String? = context?.getString(R.string.no_lot_specified)
            // With no XMVar, lot, pallet and location are all treated as off.
            val useProdLotFlag: String? = if (xmVar == null) "N" else xmVar.xUseProdLotFlag
            val usePalletFlag: String? = if (xmVar == null) "N" else xmVar.xUsePalletFlag
            val useLocationFlag: String? = if (xmVar == null) "N" else xmVar.xUseLocationFlag
            if (tChkStkProdGroupMap != null) {
                for (tKey in tChkStkProdGroupMap.keys) {
                    val tProds: ArrayList<CmdGrp3Model.Response.TChkStkProd>? =
                        tChkStkProdGroupMap[tKey]
                    val tProdsFirstRc: CmdGrp3Model.Response.TChkStkProd? =
                        tProds?.firstOrNull()
                    // The flag is chosen once per group from the first row's lotTypIdx. Every row
                    // of the group is then laid out the same way, even if later rows carry a
                    // different lotTypIdx.
                    val processFlag: Int = getFlag(xmVar, tProdsFirstRc?.lotTypIdx)
                    // Lots count as in use only when the setting is "Y" and the group's first row
                    // has a lotTypIdx. A group whose first row has none never gets lot entries in
                    // modes 0 and 1.
                    val useProdLot: Boolean = useProdLotFlag == "Y" &&
                            tProdsFirstRc != null && tProdsFirstRc.lotTypIdx != null
                    val usePallet: Boolean = usePalletFlag == "Y"
                    val useLocation: Boolean = useLocationFlag == "Y"
                    //ProcessFlag 0=Prod with one level (Location, Pallet or ProdLot)
                    //ProcessFlag 1=Prod with two levels
                    //ProcessFlag 2=Prod + LocationId + PalletId + ProdLotId
                    //ProcessFlag -1=Quick count mode
                    if (processFlag == -1) {     //Quick count mode
                        // Quick count makes one entry per row, copying the row's own ids. The
                        // location, lot, pallet and assort lists stay null, since there is no
                        // breakdown.
                        if (tProds != null) {
                            for (tProdItem in tProds) {
                                val beanProdItemTmp = StockCountModel.ProdItems()
                                beanProdItemTmp.xsysId = tProdItem.xsysId
                                beanProdItemTmp.chkStkItem = tProdItem.chkStkItem
                                beanProdItemTmp.itemNo = tProdItem.itemNo
                                beanProdItemTmp.prodId = tProdItem.prodId
                                beanProdItemTmp.prodName = tProdItem.prodName
                                beanProdItemTmp.prodBarcode = tProdItem.prodBarcode
                                beanProdItemTmp.uomId = tProdItem.uomId
                                beanProdItemTmp.uomCode = tProdItem.uomIdXShow
                                beanProdItemTmp.uomRatio = tProdItem.uomRatio
                                beanProdItemTmp.location = null
                                beanProdItemTmp.prodLot = null
                                beanProdItemTmp.pallet = null
                                beanProdItemTmp.assort = null
                                beanProdItemTmp.lotTypIdx = tProdItem.lotTypIdx
                                beanProdItemTmp.qty = tProdItem.chkStkQty
                                beanProdItemTmp.stkQty = tProdItem.cfQty
                                // Missing quantities count as 0. Counted 8 with stock 10 gives -2;
                                // counted 5 with no stock figure gives 5; both missing gives 0.
                                beanProdItemTmp.diffQty =
                                    (beanProdItemTmp.qty ?: 0.0) - (beanProdItemTmp.stkQty ?: 0.0)
                                beanProdItemTmp.weight = tProdItem.prodGrossWgt
                                beanProdItemTmp.remark = tProdItem.remark
                                prodItems?.add(beanProdItemTmp)
                            }

                        }
                    } else {
                        //Create new ProdItem
                        val beanProdItemTmp = StockCountModel.ProdItems()
                        beanProdItemTmp.prodId = tProdsFirstRc?.prodId
                        beanProdItemTmp.prodName = tProdsFirstRc?.prodName
                        beanProdItemTmp.prodBarcode = tProdsFirstRc?.prodBarcode
                        beanProdItemTmp.uomId = tProdsFirstRc?.uomId
                        beanProdItemTmp.uomCode = tProdsFirstRc?.uomIdXShow
                        beanProdItemTmp.uomRatio = tProdsFirstRc?.uomRatio
                        // All four child lists start empty rather than null, so the safe-call adds
                        // below really store entries. A header that gets no children ends up with
                        // empty lists, not null ones.
                        beanProdItemTmp.location = ArrayList()
                        beanProdItemTmp.prodLot = ArrayList()
                        beanProdItemTmp.pallet = ArrayList()
                        beanProdItemTmp.assort = ArrayList()
                        beanProdItemTmp.lotTypIdx = tProdsFirstRc?.lotTypIdx
                        // The header copies row ids from the first row only in mode 0 with lots in
                        // use. In other modes the header ids stay unset, and the ids are carried
                        // by the child entries instead.
                        if (processFlag == 0 && useProdLot) {
                            beanProdItemTmp.xsysId = tProdsFirstRc?.xsysId
                            beanProdItemTmp.chkStkItem = tProdsFirstRc?.chkStkItem
                            beanProdItemTmp.itemNo = tProdsFirstRc?.itemNo
                        }

                        // The header is added before its children are filled. The list holds this
                        // same object, so later additions to its location, pallet and lot lists
                        // still show up through prodItems.
                        prodItems?.add(beanProdItemTmp)

                        //Process location, pallet, prodLot
                        when (processFlag) {
                            0 -> {   //Prod
                                if (tProds != null) {
                                    for (tProdItem in tProds) {
                                        // Each row fills only one level, tried in the order
                                        // location, then pallet, then lot. With location on, the
                                        // pallet and lot settings have no effect here. If none of
                                        // the three is on, the header is still added, with empty
                                        // lists, and the rows add nothing.
                                        if (useLocation) {
                                            val tmpLoc = StockCountModel.ProdItems.Location()
                                            tmpLoc.xsysId = tProdItem.xsysId
                                            tmpLoc.chkStkItem = tProdItem.chkStkItem
                                            tmpLoc.itemNo = tProdItem.itemNo
                                            // A null location id is stored as -1, which the next
                                            // two lines turn into the placeholder wording.
                                            // Otherwise code and name both take locationIdXShow.
                                            tmpLoc.locationId = if (tProdItem.locationId == null)
                                                -1
                                            else
                                                tProdItem.locationId
                                            tmpLoc.locationCode =
                                                if (tmpLoc.locationId == -1) noLocationWording
                                                else
                                                    tProdItem.locationIdXShow
                                            tmpLoc.locationName =
                                                if (tmpLoc.locationId == -1) noLocationWording
                                                else
                                                    tProdItem.locationIdXShow
                                            tmpLoc.qty = tProdItem.chkStkQty
                                            tmpLoc.stkQty = tProdItem.cfQty
                                            tmpLoc.diffQty =
                                                (tmpLoc.qty ?: 0.0) - (tmpLoc.stkQty ?: 0.0)
                                            tmpLoc.weight = tProdItem.prodGrossWgt
                                            tmpLoc.remark = tProdItem.remark
                                            beanProdItemTmp.location?.add(tmpLoc)
                                        } else if (usePallet) {
                                            val tmpPallet = StockCountModel.ProdItems.Pallet()
                                            tmpPallet.xsysId = tProdItem.xsysId
                                            tmpPallet.chkStkItem = tProdItem.chkStkItem
                                            tmpPallet.itemNo = tProdItem.itemNo
                                            tmpPallet.palletId =
                                                if (tProdItem.palletId == null) -1 else tProdItem.palletId
                                            tmpPallet.palletCode =
                                                if (tmpPallet.palletId == -1) noPalletWording else tProdItem.palletIdXShow
                                            tmpPallet.qty = tProdItem.chkStkQty
                                            tmpPallet.stkQty = tProdItem.cfQty
                                            tmpPallet.diffQty =
                                                (tmpPallet.qty ?: 0.0) - (tmpPallet.stkQty ?: 0.0)
                                            tmpPallet.weight = tProdItem.prodGrossWgt
                                            tmpPallet.remark = tProdItem.remark
                                            beanProdItemTmp.pallet?.add(tmpPallet)
                                        } else if (useProdLot) {
                                            // Lot rows belong to this stock row when both chkStkId
                                            // and chkStkItem match. The full lot list is filtered
                                            // once for every row. A null lot list adds no lots.
                                            val tmpProdLotList: List<CmdGrp3Model.Response.TChkStkProdLot>? =
                                                cmdGrp3Retrieve?.tChkStkProdLot?.filter { x ->
                                                    x.chkStkId == tProdItem.chkStkId &&
                                                            x.chkStkItem == tProdItem.chkStkItem
                                                }
                                            if (tmpProdLotList != null) {
                                                for (tmpProdLot in tmpProdLotList) {
                                                    val beanProdLotTmp =
                                                        StockCountModel.ProdItems.ProdLot()
                                                    beanProdLotTmp.xsysId = tmpProdLot.xsysId
                                                    beanProdLotTmp.chkStkItem = tmpProdLot.chkStkItem
                                                    beanProdLotTmp.itemNo = tmpProdLot.itemNo
                                                    beanProdLotTmp.prodLotId =
                                                        if (tmpProdLot.prodLotId == null) -1 else tmpProdLot.prodLotId
                                                    beanProdLotTmp.prodLotCode =
                                                        if (beanProdLotTmp.prodLotId == -1) noProdLotWording else tmpProdLot.prodLotIdXShow
                                                    beanProdLotTmp.qty = tmpProdLot.chkStkQty
                                                    beanProdLotTmp.stkQty = tmpProdLot.cfQty
                                                    beanProdLotTmp.diffQty =
                                                        (beanProdLotTmp.qty ?: 0.0) - (beanProdLotTmp.stkQty ?: 0.0)
                                                    beanProdLotTmp.weight = tmpProdLot.prodGrossWgt
                                                    beanProdLotTmp.remark = tmpProdLot.remark
                                                    beanProdItemTmp.prodLot?.add(beanProdLotTmp)
                                                }
                                            }
                                        }

                                    }

                                }
                            }
                            1 -> {   //Prod with two levels
                                if (tProds != null) {
                                    for (tProdItem in tProds) {

                                        //UseLocation is true and usePallet is true
                                        if (useLocation && usePallet) {       //Location -> Pallet
                                            // A null location id is looked up as -1, the same
                                            // value a new Location stores. A later row with no
                                            // location can then reach the entry created for an
                                            // earlier one.
                                            var tmpLoc = findLocation(
                                                beanProdItemTmp,
                                                if (tProdItem.locationId == null) -1 else tProdItem.locationId!!
                                            )
                                            // When nothing is found, a new Location is created and
                                            // appended to the header. Later rows that reach it add
                                            // their pallets beside the earlier ones.
                                            if (tmpLoc == null) {
                                                tmpLoc = StockCountModel.ProdItems.Location()
                                                tmpLoc.locationId =
                                                    if (tProdItem.locationId == null) -1 else tProdItem.locationId
                                                tmpLoc.locationCode =
                                                    if (tmpLoc.locationId == -1) noLocationWording
                                                    else
                                                        tProdItem.locationIdXShow
                                                tmpLoc.locationName =
                                                    if (tmpLoc.locationId == -1) noLocationWording else
                                                        tProdItem.locationIdXShow
                                                // The pallet list is created only together with a
                                                // new Location, so a Location that is reached again
                                                // keeps the pallets already added.
                                                tmpLoc.pallet = ArrayList()
                                                beanProdItemTmp.location?.add(tmpLoc)
                                            }
                                            val tmpPallet = StockCountModel.ProdItems.Pallet()
                                            tmpPallet.xsysId = tProdItem.xsysId
                                            tmpPallet.chkStkItem = tProdItem.chkStkItem
                                            tmpPallet.itemNo = tProdItem.itemNo
                                            tmpPallet.palletId =
                                                if (tProdItem.palletId == null) -1 else tProdItem.palletId
                                            tmpPallet.palletCode =
                                                if (tmpPallet.palletId == -1) noPalletWording else tProdItem.palletIdXShow
                                            tmpPallet.qty = tProdItem.chkStkQty
                                            tmpPallet.stkQty = tProdItem.cfQty
                                            tmpPallet.diffQty =
                                                (tmpPallet.qty ?: 0.0) - (tmpPallet.stkQty ?: 0.0)
                                            tmpPallet.weight = tProdItem.prodGrossWgt
                                            tmpPallet.remark = tProdItem.remark
                                            tmpLoc.pallet?.add(tmpPallet)
                                            continue

                                            //UseLocation is true and useProdLot is true
                                        } else if (useLocation && useProdLot) {
                                            var tmpLoc = findLocation(
                                                beanProdItemTmp,
                                                if (tProdItem.locationId == null) -1 else tProdItem.locationId!!
                                            )
                                            if (tmpLoc == null) {     // -> ProdLot
                                                tmpLoc = StockCountModel.ProdItems.Location()
                                                // The new Location takes its ids from the row that
                                                // created it; rows that reach it later add only
                                                // lots.
                                                tmpLoc.xsysId = tProdItem.xsysId
                                                tmpLoc.chkStkItem = tProdItem.chkStkItem
                                                tmpLoc.itemNo = tProdItem.itemNo
                                                tmpLoc.locationId =
                                                    if (tProdItem.locationId == null) -1 else tProdItem.locationId
                                                tmpLoc.locationCode =
                                                    if (tmpLoc.locationId == -1) noLocationWording
                                                    else
                                                        tProdItem.locationIdXShow
                                                tmpLoc.locationName =
                                                    if (tmpLoc.locationId == -1) noLocationWording
                                                    else
                                                        tProdItem.locationIdXShow
                                                // Lots from every row that reaches this Location
                                                // collect in this one list.
                                                tmpLoc.prodLot = ArrayList()
                                                beanProdItemTmp.location?.add(tmpLoc)
                                            }

                                            val tmpProdLotList: List<CmdGrp3Model.Response.TChkStkProdLot>? =
                                                cmdGrp3Retrieve?.tChkStkProdLot?.filter { x ->
                                                    x.chkStkId == tProdItem.chkStkId &&
                                                            x.chkStkItem == tProdItem.chkStkItem
                                                }
                                            if (tmpProdLotList != null) {
                                                for (tmpProdLot in tmpProdLotList) {
                                                    val beanProdLotTmp =
                                                        StockCountModel.ProdItems.ProdLot()
                                                    beanProdLotTmp.xsysId = tmpProdLot.xsysId
                                                    beanProdLotTmp.chkStkItem = tmpProdLot.chkStkItem
                                                    beanProdLotTmp.itemNo = tmpProdLot.itemNo
                                                    beanProdLotTmp.prodLotId =
                                                        if (tmpProdLot.prodLotId == null) -1 else tmpProdLot.prodLotId
                                                    beanProdLotTmp.prodLotCode =
                                                        if (beanProdLotTmp.prodLotId == -1) noProdLotWording else tmpProdLot.prodLotIdXShow
                                                    beanProdLotTmp.qty = tmpProdLot.chkStkQty
                                                    beanProdLotTmp.stkQty = tmpProdLot.cfQty
                                                    beanProdLotTmp.diffQty =
                                                        (beanProdLotTmp.qty ?: 0.0) - (beanProdLotTmp.stkQty ?: 0.0)
                                                    beanProdLotTmp.weight = tmpProdLot.prodGrossWgt
                                                    beanProdLotTmp.remark = tmpProdLot.remark
                                                    //Add the ProdLot to the location
                                                    tmpLoc.prodLot?.add(beanProdLotTmp)
                                                }
                                            }
                                            continue

                                        } else if (usePallet && useProdLot) {       //Pallet -> ProdLot
                                            // In this mode pallets hang directly off the header,
                                            // with a null pallet id looked up as -1.
                                            var tmpPallet = findPallet(
                                                beanProdItemTmp,
                                                if (tProdItem.palletId == null) -1 else tProdItem.palletId!!
                                            )
                                            if (tmpPallet == null) {
                                                tmpPallet = StockCountModel.ProdItems.Pallet()
                                                tmpPallet.xsysId = tProdItem.xsysId
                                                tmpPallet.chkStkItem = tProdItem.chkStkItem
                                                tmpPallet.itemNo = tProdItem.itemNo
                                                tmpPallet.palletId =
                                                    if (tProdItem.palletId == null) -1 else tProdItem.palletId
                                                tmpPallet.palletCode =
                                                    if (tmpPallet.palletId == -1) noPalletWording else tProdItem.palletIdXShow
                                                // Lots of every row that reaches this pallet collect
                                                // here, matched per row by chkStkId and chkStkItem.
                                                tmpPallet.prodLot = ArrayList()
                                                beanProdItemTmp.pallet?.add(tmpPallet)
                                            }

                                            val tmpProdLotList: List<CmdGrp3Model.Response.TChkStkProdLot>? =
                                                cmdGrp3Retrieve?.tChkStkProdLot?.filter { x ->
                                                    x.chkStkId == tProdItem.chkStkId &&
                                                            x.chkStkItem == tProdItem.chkStkItem
                                                }

                                            if (tmpProdLotList != null) {
                                                for (tmpProdLot in tmpProdLotList) {
                                                    val beanProdLotTmp =
                                                        StockCountModel.ProdItems.ProdLot()
                                                    beanProdLotTmp.xsysId = tmpProdLot.xsysId
                                                    beanProdLotTmp.chkStkItem = tmpProdLot.chkStkItem
                                                    beanProdLotTmp.itemNo = tmpProdLot.itemNo
                                                    beanProdLotTmp.prodLotId =
                                                        if (tmpProdLot.prodLotId == null) -1 else tmpProdLot.prodLotId
                                                    beanProdLotTmp.prodLotCode =
                                                        if (beanProdLotTmp.prodLotId == -1) noProdLotWording else tmpProdLot.prodLotIdXShow
                                                    beanProdLotTmp.qty = tmpProdLot.chkStkQty
                                                    beanProdLotTmp.stkQty = tmpProdLot.cfQty
                                                    beanProdLotTmp.diffQty =
                                                        (beanProdLotTmp.qty ?: 0.0) - (beanProdLotTmp.stkQty ?: 0.0)
                                                    beanProdLotTmp.weight = tmpProdLot.prodGrossWgt
                                                    beanProdLotTmp.remark = tmpProdLot.remark
                                                    tmpPallet.prodLot?.add(beanProdLotTmp)
                                                }
                                            }
                                            continue
                                        }
                                    }
                                }
                            }
                            // This mode always nests location, then pallet, then lot for every
                            // row, without reading the use flags.
                            2 -> {   //Prod + LocationId + PalletId + ProdLotId
                                if (tProds != null) {
                                    for (tProdItem in tProds) {
                                        var tmpLoc = findLocation(
                                            beanProdItemTmp,
                                            if (tProdItem.locationId == null) -1 else tProdItem.locationId!!
                                        )
                                        // A new Location takes its ids from the row that created
                                        // it, and starts with an empty pallet list to hold that
                                        // row's pallet.
                                        if (tmpLoc == null) {
                                            tmpLoc = StockCountModel.ProdItems.Location()
                                            tmpLoc.xsysId = tProdItem.xsysId
                                            tmpLoc.chkStkItem = tProdItem.chkStkItem
                                            tmpLoc.itemNo = tProdItem.itemNo
                                            tmpLoc.locationId =
                                                if (tProdItem.locationId == null) -1 else tProdItem.locationId
                                            tmpLoc.locationCode =
                                                if (tmpLoc.locationId == -1) noLocationWording
                                                else
                                                    tProdItem.locationIdXShow
                                            tmpLoc.locationName =
                                                if (tmpLoc.locationId == -1) noLocationWording
                                                else
                                                    tProdItem.locationIdXShow
                                            tmpLoc.pallet = ArrayList()
                                            beanProdItemTmp.location?.add(tmpLoc)
                                        }
                                        // The search is given this location rather than the
                                        // header, so pallets are kept per location. The same
                                        // pallet id under two locations gives two Pallet entries.
                                        var tmpPallet = findPallet(
                                            tmpLoc,
                                            tProdItem.palletId
                                        )
                                        if (tmpPallet === null) {
                                            tmpPallet = StockCountModel.ProdItems.Pallet()
                                            tmpPallet.xsysId = tProdItem.xsysId
                                            tmpPallet.chkStkItem = tProdItem.chkStkItem
                                            tmpPallet.itemNo = tProdItem.itemNo
                                            tmpPallet.palletId =
                                                if (tProdItem.palletId == null) -1 else tProdItem.palletId
                                            tmpPallet.palletCode =
                                                if (tmpPallet.palletId == -1) noPalletWording else tProdItem.palletIdXShow
                                            // The lot list starts empty so the lots below have
                                            // somewhere to go; a pallet with no matching lot rows
                                            // keeps an empty list.
                                            tmpPallet.prodLot = ArrayList()
                                            tmpLoc.pallet?.add(tmpPallet)
                                        }
                                        val tmpProdLotList: List<CmdGrp3Model.Response.TChkStkProdLot>? =
                                            cmdGrp3Retrieve?.tChkStkProdLot?.filter { x ->
                                                x.chkStkId == tProdItem.chkStkId &&
                                                        x.chkStkItem == tProdItem.chkStkItem
                                            }
                                        if (tmpProdLotList != null) {
                                            for (tmpProdLot in tmpProdLotList) {
                                                val beanProdLotTmp =
                                                    StockCountModel.ProdItems.ProdLot()
                                                beanProdLotTmp.xsysId = tmpProdLot.xsysId
                                                beanProdLotTmp.chkStkItem = tmpProdLot.chkStkItem
                                                beanProdLotTmp.itemNo = tmpProdLot.itemNo
                                                beanProdLotTmp.prodLotId =
                                                    if (tmpProdLot.prodLotId == null) -1 else tmpProdLot.prodLotId
                                                beanProdLotTmp.prodLotCode =
                                                    if (beanProdLotTmp.prodLotId == -1) noProdLotWording else tmpProdLot.prodLotIdXShow
                                                beanProdLotTmp.qty = tmpProdLot.chkStkQty
                                                beanProdLotTmp.stkQty = tmpProdLot.cfQty
                                                beanProdLotTmp.diffQty =
                                                    (beanProdLotTmp.qty ?: 0.0) - (beanProdLotTmp.stkQty ?: 0.0)
                                                beanProdLotTmp.weight = tmpProdLot.prodGrossWgt
                                                beanProdLotTmp.remark = tmpProdLot.remark
                                                tmpPallet.prodLot?.add(beanProdLotTmp)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }
}
