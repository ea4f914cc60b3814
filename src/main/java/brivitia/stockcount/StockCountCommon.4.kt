package brivitia.stockcount

import brivitia.common.model.BaseCmdGrp1
import brivitia.stockcountapi.CommandModel
import brivitia.stockcountapi.StockCountModel

class StockCountCommon {
    companion object {
        fun setXSysRemoveProdItem(
            prodItems: StockCountModel.ProdItems?,
            chkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>?,
            chkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>?,
            xmVar: BaseCmdGrp1.XMVar?
        ) {
            val lotTypIdx = prodItems?.lotTypIdx
            val flag = getFlag(xmVar, lotTypIdx)
            // Only an exact "Y" turns a level on; a null xmVar leaves all three off.
            val useLocation = xmVar?.xUseLocationFlag == "Y"
            val usePallet = xmVar?.xUsePalletFlag == "Y"
            val useProdLot = xmVar?.xUseProdLotFlag == "Y"

            // Flag values other than -1, 0, 1 and 2 fall through without queuing anything.
            when (flag) {
                -1 -> {
                    // At flag -1 only the item's own id is queued, and its child lists are
                    // ignored.
                    prodItems?.xsysId?.let { addXsysChkStkProdDelete(it, chkStkProdDelete) }
                }

                0 -> {
                    // location, pallet, prod_lot 삭제
                    prodItems?.location?.forEach { addXsysChkStkProdDelete(it.xsysId, chkStkProdDelete) }
                    prodItems?.pallet?.forEach { addXsysChkStkProdDelete(it.xsysId, chkStkProdDelete) }
                    prodItems?.prodLot?.forEach {
                        addXsysChkStkProdDelete(prodItems.xsysId, chkStkProdDelete)
                        if (it.xsysId != null) addXsysChkStkProdLotDelete(it.xsysId, chkStkProdLotDelete)
                    }
                }

                1 -> {
                    // location 사용 시 location 하위 항목, 아니면 pallet 하위 항목 삭제
                    if (useLocation) {
                        prodItems?.location?.forEach {
                            if (usePallet) it.pallet?.forEach { pallet -> addXsysChkStkProdDelete(pallet.xsysId, chkStkProdDelete) }
                            if (useProdLot) {
                                // A location's own id is queued only when lots are in use; with
                                // pallets alone, only pallet ids are queued.
                                addXsysChkStkProdDelete(it.xsysId, chkStkProdDelete)
                                it.prodLot?.forEach { lot -> addXsysChkStkProdLotDelete(lot.xsysId, chkStkProdLotDelete) }
                            }
                        }
                    } else {
                        // Without locations, nothing is queued unless pallets and lots are both
                        // on.
                        if (usePallet && useProdLot) {
                            prodItems?.pallet?.forEach { pallet ->
                                addXsysChkStkProdDelete(pallet.xsysId, chkStkProdDelete)
                                pallet.prodLot?.forEach { lot -> addXsysChkStkProdLotDelete(lot.xsysId, chkStkProdLotDelete) }
                            }
                        }
                    }
                }

                // Only the location tree is walked here; top-level pallet and prodLot lists are
                // not read.
                2 -> {
                    // location > pallet > prod_lot 삭제
                    prodItems?.location?.forEach { location ->
                        addXsysChkStkProdDelete(location.xsysId, chkStkProdDelete)
                        location.pallet?.forEach { pallet ->
                            addXsysChkStkProdDelete(pallet.xsysId, chkStkProdDelete)
                            pallet.prodLot?.forEach { lot -> addXsysChkStkProdLotDelete(lot.xsysId, chkStkProdLotDelete) }
                        }
                    }
                }
            }
        }

        /**
         * Adds diffQty at every nesting level, counting null values and lists as 0. It never
         * returns null: a null item gives 0.0. For example, an item of 2 with one location of -1
         * holding a pallet of 3 gives 4.0.
         */
        fun sumDiffQty(prodItem: StockCountModel.ProdItems?): Double? {
            var sum = 0.0
            sum += prodItem?.diffQty ?: 0.0
            sum += prodItem?.location?.sumOf { it.diffQty ?: 0.0 } ?: 0.0
            sum += prodItem?.pallet?.sumOf { it.diffQty ?: 0.0 } ?: 0.0
            sum += prodItem?.prodLot?.sumOf { it.diffQty ?: 0.0 } ?: 0.0
            sum += prodItem?.location?.sumOf { it.pallet?.sumOf { pallet -> pallet.diffQty ?: 0.0 } ?: 0.0 } ?: 0.0
            sum += prodItem?.location?.sumOf { it.prodLot?.sumOf { lot -> lot.diffQty ?: 0.0 } ?: 0.0 } ?: 0.0
            sum += prodItem?.pallet?.sumOf { it.prodLot?.sumOf { lot -> lot.diffQty ?: 0.0 } ?: 0.0 } ?: 0.0
            sum += prodItem?.location?.sumOf { location -> location.pallet?.sumOf { pallet -> pallet.prodLot?.sumOf { lot -> lot.diffQty ?: 0.0 } ?: 0.0 } ?: 0.0 } ?: 0.0
            return sum
        }
    }
}
