/*
 * Keeps the issue screen's in-memory basket of issue rows in step with scans and edits, reading
 * and writing the shared IssueSingleton page (currentPageData) instead of holding state of its
 * own. Pallet and product scans are checked against the onhand plan rows in dataReferent, split
 * over plan reference items, and appended as product rows with optional lot rows. Edits take a row
 * out and put the new one back at the same index, so list order is kept. New row numbers (isuItem)
 * are the current maximum plus one, and lot rows carry their parent's number. setDataBeforeEdit
 * builds the page the other methods read when an existing document is opened. The adding methods
 * return an empty string on success or a localized message.
 */
package brivitia.issue.datalayer

import android.content.Context
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.gsonCreate
import brivitia.issue.IssueActivity
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.R
import brivitia.issueapi.lookup.LookupTIsuProdProdIdModel
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import java.util.UUID

/**
 * Deep copy through the JSON text, as the rest of the module copies rows; null when it does not
 * parse.
 */
private inline fun <reified T> Any?.gsonCreate(): T? =
    try { brivitia.common.utility.gsonCreate().let { it.fromJson(it.toJson(this), T::class.java) } } catch (e: Exception) { null }

/**
 * Stateless helper: every method works on IssueSingleton.instance, so results depend on which page
 * is current when it is called.
 */
class IssueLogic {

    /**
     * Turns every onhand plan row of the scanned pallet into product rows, one per non-null
     * trackRefItem, then records the pallet itself. A pallet with no plan rows gets
     * data_not_found_from_plan_issue. A pallet already in the basket gets scan_pallet_duplicate.
     * In both cases nothing is added. Example: the highest isuItem in the basket is 3 and the
     * pallet's rows have ref items A and B, so A becomes item 4 and B becomes item 5.
     */
    fun addOrPalletIsu(newData: CmdGrp3Model.Response.TIsuPallet, context: Context): String {
        val dataSp = IssueSingleton.instance?.currentPageData?.dataReferent?.vLookupOnhandAllResponse?.filter {
            it.fromPalletId == newData.palletId
        }

        // The not-found check comes before the duplicate check, so a pallet missing from the plan
        // always reports not-found.
        if (dataSp.isNullOrEmpty()) return context.getString(R.string.data_not_found_from_plan_issue)

        val data = IssueSingleton.instance?.currentPageData?.isuProd?.gsonCreate<Array<IssueSingleton.IssueIsuProd>>()?.toCollection(ArrayList()) ?: ArrayList()

        // Duplicates are found by palletId on the live list, so each pallet can be issued once per
        // page.
        val palletDuplicate = IssueSingleton.instance?.currentPageData?.isuProd?.firstOrNull {
            it.tIsuProd?.palletId == newData.palletId
        }
        // Numbering starts above the highest existing isuItem. A null isuItem counts as 0, and an
        // empty basket starts at 1.
        val maxItem = IssueSingleton.instance?.currentPageData?.isuProd?.maxByOrNull {
            it.tIsuProd?.isuItem ?: 0
        }?.tIsuProd?.isuItem ?: 0
        var newItem = maxItem + 1

        data?.let {
            if (palletDuplicate == null) {
                // groupBy keeps first-appearance order, so items are numbered in the order the ref
                // items first show up in the plan rows.
                val refItems = dataSp.groupBy {
                    it.trackRefItem
                }.keys
                // Plan rows whose trackRefItem is null produce no product row. The pallet row
                // below is still added.
                refItems.filterNotNull().forEach { refItem ->

                    val subSp = dataSp.filter {
                        it.trackRefItem == refItem
                    }

                    // Starts from a JSON copy of the first default TIsuProd, so server defaults
                    // are carried over without sharing the template object. Falls back to an empty
                    // row when there is no template or the copy fails.
                    val newTpis = IssueSingleton.instance?.mCmdGrp3Default?.tIsuProd?.firstOrNull()?.gsonCreate<CmdGrp3Model.Response.TIsuProd>() ?: CmdGrp3Model.Response.TIsuProd()
                    newTpis.prodId = subSp.firstOrNull()?.prodId
                    // Display name comes from the barcode lookup for the same product and is empty
                    // when that lookup has no match.
                    newTpis.prodName = IssueSingleton.instance?.currentPageData?.dataReferent?.vLookupOnhandAllBarcodeResponse?.firstOrNull {
                        it.prodId == subSp.firstOrNull()?.prodId
                    }?.prodName ?: ""
                    newTpis.uomId = subSp.firstOrNull()?.uomId
                    newTpis.prodBarcode = subSp.firstOrNull()?.prodBarcode
                    newTpis.uomIdXShow = IssueSingleton.instance?.currentPageData?.dataReferent?.vLookupOnhandAllBarcodeResponse?.firstOrNull {
                        it.prodId == subSp.firstOrNull()?.prodId && it.uomId == subSp.firstOrNull()?.uomId
                    }?.uomCode ?: ""
                    // The quantity is the whole balance of this ref item on the pallet, with null
                    // balances counted as 0. For example, rows of 2.0 and 3.0 give 5.0. isuQtyBase
                    // below sums mainBalQty the same way.
                    newTpis.isuQty = subSp.sumOf { it.balQty ?: 0.0 }
                    newTpis.isuItem = newItem
                    newTpis.palletId = newData.palletId
                    newTpis.palletIdXShow = newData.palletIdXShow
                    newTpis.isuQtyBase = subSp.sumOf { it.mainBalQty ?: 0.0 }

                    newTpis.isuOrdRefItem = refItem

                    val newTpi = IssueSingleton.IssueIsuProd()
                    newTpi.tIsuProd = newTpis

                    // Only rows with a real lot id get lot rows. A null lot or -999 leaves the
                    // product row without lots.
                    dataSp.filter {
                        it.trackRefItem == refItem && it.prodLotId != null && it.prodLotId != -999
                    }.forEach { subLot ->
                        val newTpkl = IssueSingleton.instance?.mCmdGrp3Default?.tIsuProdLot?.firstOrNull()?.gsonCreate<CmdGrp3Model.Response.TIsuProdLot>() ?: CmdGrp3Model.Response.TIsuProdLot()
                        newTpkl.prodLotId = subLot.prodLotId
                        newTpkl.prodLotIdXShow = IssueSingleton.instance?.currentPageData?.dataReferent?.vLookupOnhandAllBarcodeResponse?.firstOrNull {
                            it.prodId == subSp.firstOrNull()?.prodId && it.prodLotId == subLot.prodLotId
                        }?.prodLotCode
                        newTpkl.isuQty = subLot.balQty
                        // Lot rows share the parent's isuItem. setDataBeforeEdit uses that number
                        // to regroup lots under their product.
                        newTpkl.isuItem = newItem
                        newTpkl.prodBarcode = subLot.prodBarcode
                        newTpkl.isuQtyBase = subLot.mainBalQty

                        newTpi.tIsuProdLot?.add(newTpkl)
                    }

                    // Appends to the live list, so rows built for earlier ref items stay even if a
                    // later step throws.
                    IssueSingleton.instance?.currentPageData?.isuProd?.add(newTpi)
                    newItem++
                }

                IssueSingleton.instance?.currentPageData?.isuPallet?.let {
                    val newPallet = CmdGrp3Model.Response.TIsuPallet()
                    newPallet.isuId = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuId
                    newPallet.palletId = newData.palletId
                    // Pallet row numbers work like product numbers: the highest isuPalletItem plus
                    // one, or 1 when there are no pallets yet.
                    newPallet.isuPalletItem = (IssueSingleton.instance?.currentPageData?.isuPallet?.maxByOrNull {
                        it.isuPalletItem ?: 0
                    }?.isuPalletItem ?: 0) + 1
                    it.add(newPallet)
                }
            }
            else {
                // Reached only when the pallet is already in the basket.
                return context.getString(R.string.scan_pallet_duplicate)
            }
        }

        return ""
    }

    /**
     * Adds a scanned or keyed product quantity. When onhand plan rows are loaded, the quantity is
     * checked against the plan and spread over the plan's reference items. When none are loaded,
     * it is merged into a matching row or added as a new row. In plan mode, all changes are made
     * on a JSON copy of the basket, and the copy replaces the live list only when the whole
     * quantity has been placed.
     */
    fun addOrUpdateProductIsu(newData: CmdGrp3Model.Response.TIsuProd, dataScan: LookupTIsuProdProdIdModel.Response? = null, context: Context): String {
        // Missing ids become -999, so they match only plan rows or basket rows that carry -999.
        var prodId = newData.prodId ?: -999
        var uomId = newData.uomId ?: -999
        var palletId = newData.palletId
        var assortId = newData.assortId

        if ((IssueSingleton.instance?.currentPageData?.dataReferent?.vLookupOnhandAllResponse?.size ?: 0) > 0) {

            // The lot id comes from the scan, so a lot scan only matches plan rows of that exact
            // lot, and a plain scan only matches plan rows without a lot.
            val dataSp = getPlanDocument(prodId, uomId, palletId, assortId, dataScan?.prodLotId) ?: emptyList()
            val balQtyIsu = newData.isuQty ?: 0.0
            var tempBalQtyIsu = balQtyIsu
            if (dataSp.isEmpty()) {
                return context.getString(R.string.data_not_found_from_plan_issue)
            }

            // The extra-ship allowance of the first plan row is the ceiling for the whole key. The
            // check adds what is already issued for this key to the new quantity. Example: 8
            // issued, 3 new, allowance 10 gives 11, which is over_extra_qty.
            val shipQty = dataSp.firstOrNull()?.balShipExtraQty ?: 0.0

            val qtyIsuPlan = getIssueQty(prodId, uomId, palletId, assortId, dataScan?.prodLotId) + (newData.isuQty ?: 0.0)
            if (qtyIsuPlan > shipQty) {
                return context.getString(R.string.over_extra_qty)
            }

            // From here on, `it` is this copy. Mutating its rows leaves the live basket unchanged
            // until the assignment in the success branch.
            val data = IssueSingleton.instance?.currentPageData?.isuProd?.gsonCreate<Array<IssueSingleton.IssueIsuProd>>()?.toCollection(ArrayList()) ?: ArrayList()

            data?.let {
                // First pass: fill each plan row up to its plain balQty, in plan order, until the
                // remainder (tempBalQtyIsu) is used up.
                dataSp.forEach { plan ->
                    val refId = plan.trackRefId
                    val refItem = plan.trackRefItem

                    if (tempBalQtyIsu <= 0.0) {
                        return@forEach
                    }

                    // Basket rows count against a plan row when they share its ref item, the
                    // scanned pallet and the location.
                    val searchItem = it.filter {
                        it.tIsuProd?.isuOrdRefItem == refItem && it.tIsuProd?.palletId == newData.palletId && it.tIsuProd?.locationId == newData.locationId
                    }
                    val isuQty = searchItem.sumOf { it.tIsuProd?.isuQty ?: 0.0 }
                    // What is left of this plan row after earlier issues. Zero or less means
                    // nothing more goes here in this pass.
                    val balPlan = (plan.balQty ?: 0.0) - isuQty
                    var qtyIsu = 0.0
                    // Takes the smaller of the remainder and the plan balance. With plan balances
                    // of 10 and 5, nothing issued yet, and 12 requested, the first row gets 10 and
                    // the second row gets 2.
                    if (balPlan > 0) {
                        if (tempBalQtyIsu > balPlan) {
                            qtyIsu = balPlan
                        }

                        if (tempBalQtyIsu <= balPlan) {
                            qtyIsu = tempBalQtyIsu
                        }
                    }

                    if (qtyIsu <= 0) {
                        return@forEach
                    }
                    // A new row is created only when nothing has been issued against this ref item
                    // yet. Otherwise the share is added to the matching rows.
                    if (isuQty == 0.0) {
                        val maxItem = it.maxByOrNull {
                            it.tIsuProd?.isuItem ?: 0
                        }?.tIsuProd?.isuItem ?: 0

                        val itemIsu = maxItem + 1

                        // newData is reused for each new row, so it is changed here and then
                        // copied. Without the copy, every row created in this loop would share one
                        // object and show the last share. When the copy fails, newData itself is
                        // stored.
                        newData.isuOrdRefItem = plan.trackRefItem
                        newData.isuQty = qtyIsu
                        newData.isuItem = itemIsu
                        tempBalQtyIsu -= qtyIsu

                        val newIsuProd = IssueSingleton.IssueIsuProd()
                        newIsuProd.tIsuProd = newData.gsonCreate<CmdGrp3Model.Response.TIsuProd>() ?: newData

                        if (dataScan?.prodLotId != null) {
                            // The lot row is a JSON conversion of the scan result, so fields with
                            // matching names carry over. `!!` below throws if the conversion
                            // fails.
                            val newLot = dataScan.gsonCreate<CmdGrp3Model.Response.TIsuProdLot>()
                            newLot?.prodLotIdXShow = dataScan.prodLotCode
                            newLot?.isuQty = qtyIsu
                            newLot?.onhandQty = plan.balQty
                            newLot?.prodGrossWgt = newData.prodGrossWgt
                            newLot?.isuItem = itemIsu

                            newIsuProd.tIsuProdLot?.add(newLot!!)
                        }

                        it.add(newIsuProd)
                    }
                    else {
                        if (dataScan?.prodLotId == null) {
                            // Each matched row gets the share added, and the remainder drops by
                            // the share once per matched row.
                            searchItem.forEach { itemSub ->
                                itemSub.tIsuProd?.isuQty = (itemSub.tIsuProd?.isuQty ?: 0.0) + qtyIsu
                                tempBalQtyIsu -= qtyIsu
                            }
                        }
                        else {
                            searchItem.forEach { itemSub ->
                                val lotSearch = itemSub.tIsuProdLot?.firstOrNull {
                                    it.prodLotId == dataScan.prodLotId
                                }

                                if (lotSearch != null) {
                                    lotSearch.isuQty = (lotSearch.isuQty ?: 0.0) + qtyIsu

                                    tempBalQtyIsu -= qtyIsu
                                }
                                else {
                                    val newLot = dataScan.gsonCreate<CmdGrp3Model.Response.TIsuProdLot>()
                                    newLot?.prodLotIdXShow = dataScan.prodLotCode
                                    newLot?.isuQty = qtyIsu
                                    newLot?.isuItem = itemSub.tIsuProd?.isuItem
                                    newLot?.onhandQty = plan.balQty

                                    itemSub.tIsuProdLot?.add(newLot!!)

                                    tempBalQtyIsu -= qtyIsu
                                }

                                // After a lot change, the row quantity is the sum of its lots, so
                                // lot and product totals agree.
                                itemSub.tIsuProd?.isuQty = itemSub.tIsuProdLot?.sumOf { it.isuQty ?: 0.0 }
                            }
                        }
                    }
                }


                // Second pass: a remainder left after plain balances may use the extra-ship
                // allowance (balShipExtraQty) of each plan row. Example: balQty 10, allowance 12,
                // request 11. Pass one places 10, and here balPlan is 12 − 10 = 2, so the last 1
                // is added.
                if (tempBalQtyIsu > 0) {
                    dataSp.forEach { plan ->
                        val refId = plan.trackRefId
                        val refItem = plan.trackRefItem

                        if (tempBalQtyIsu <= 0.0) {
                            return@forEach
                        }

                        val searchItem = it.filter {
                            it.tIsuProd?.isuOrdRefItem == refItem && it.tIsuProd?.palletId == newData.palletId && it.tIsuProd?.locationId == newData.locationId
                        }
                        val isuQty = searchItem.sumOf { it.tIsuProd?.isuQty ?: 0.0 }
                        val balPlan = (plan.balShipExtraQty ?: 0.0) - isuQty
                        var qtyIsu = 0.0
                        if (balPlan > 0) {
                            // Only basket rows that already exist for this ref item, on any pallet
                            // or location, can take the extra. When there are none, the remainder
                            // stays. Inside the loop, `plan` names a basket row and hides the
                            // outer plan row.
                            val plans = it.filter {
                                it.tIsuProd?.isuOrdRefItem == refItem
                            }
                            for (plan in plans) {
                                // Each basket row takes the smaller of the remainder and balPlan.
                                // The loop stops as soon as the remainder reaches zero.
                                if (tempBalQtyIsu >= balPlan) {
                                    qtyIsu = balPlan
                                } else {
                                    qtyIsu = tempBalQtyIsu
                                }

                                if (dataScan?.prodLotId == null) {
                                    plan.tIsuProd?.isuQty = (plan.tIsuProd?.isuQty ?: 0.0) + qtyIsu
                                } else {
                                    val lotSearch = plan.tIsuProdLot?.firstOrNull {
                                        it.prodLotId == dataScan?.prodLotId
                                    }

                                    if (lotSearch != null) {
                                        lotSearch.isuQty = (lotSearch.isuQty ?: 0.0) + qtyIsu
                                    } else {
                                        val newLot = dataScan?.gsonCreate<CmdGrp3Model.Response.TIsuProdLot>()
                                        newLot?.prodLotIdXShow = dataScan?.prodLotCode
                                        newLot?.isuQty = qtyIsu
                                        newLot?.isuItem = plan.tIsuProd?.isuItem

                                        plan.tIsuProdLot?.add(newLot!!)
                                    }

                                    plan.tIsuProd?.isuQty = plan.tIsuProdLot?.sumOf { it.isuQty ?: 0.0 }
                                }

                                tempBalQtyIsu -= qtyIsu
                                if (tempBalQtyIsu <= 0) {
                                    break
                                }
                            }
                        }
                    }
                }

                // The copy becomes the live basket only when everything was placed. Otherwise
                // over_extra_qty is returned and the live list is left as it was, though newData
                // may already have been changed.
                if (tempBalQtyIsu <= 0.0) {
                    IssueSingleton.instance?.currentPageData?.isuProd = it
                    return ""
                }
                else {
                    return context.getString(R.string.over_extra_qty)
                }
            }
        }
        else {
            // Without plan rows there is no quantity check. The scan merges into the first row
            // with the same product, unit, assortment, location and pallet.
            val curAllItem = IssueSingleton.instance?.currentPageData?.isuProd?.firstOrNull {
                it.tIsuProd?.prodId == prodId &&
                        it.tIsuProd?.uomId == uomId &&
                        it.tIsuProd?.assortId == assortId &&
                        it.tIsuProd?.locationId == newData.locationId &&
                        it.tIsuProd?.palletId == palletId
            }

            if (curAllItem != null) {
                // The old row is swapped for a new wrapper at the same index, so list position and
                // isuItem stay the same while the header becomes newData.
                val index = IssueSingleton.instance?.currentPageData?.isuProd?.indexOf(curAllItem)
                newData.isuItem = curAllItem.tIsuProd?.isuItem
                IssueSingleton.instance?.currentPageData?.isuProd?.remove(curAllItem)

                val newTpi = IssueSingleton.IssueIsuProd()
                newTpi.tIsuProd = newData

                // The old lot list object is moved over as it is, so lot changes below affect it
                // directly.
                newTpi.tIsuProdLot = curAllItem.tIsuProdLot

                if (dataScan?.prodLotId != null) {
                    val searchItem = curAllItem.tIsuProdLot?.firstOrNull { it.prodLotId == dataScan.prodLotId }
                    if (searchItem != null) {
                        // A scanned lot already on the row has its quantity raised. Otherwise a
                        // lot row is built from the default template, and the row quantity is then
                        // recalculated as the lot sum.
                        searchItem.isuQty = (searchItem.isuQty ?: 0.0) + (newData.isuQty ?: 0.0)
                    }
                    else {
                        val newSubTpkl = IssueSingleton.instance?.mCmdGrp3Default?.tIsuProdLot?.firstOrNull()?.gsonCreate<CmdGrp3Model.Response.TIsuProdLot>() ?: CmdGrp3Model.Response.TIsuProdLot()
                        newSubTpkl.prodLotId = dataScan.prodLotId
                        newSubTpkl.prodLotIdXShow = dataScan.prodLotCode
                        newSubTpkl.isuQty = newData.isuQty
                        newSubTpkl.isuItem = newData.isuItem
                        newSubTpkl.prodBarcode = dataScan.prodBarcode

                        newTpi.tIsuProdLot?.add(newSubTpkl)
                    }

                    newTpi.tIsuProd?.isuQty = newTpi.tIsuProdLot?.sumOf { it.isuQty ?: 0.0 }
                }
                else {
                    // Without a lot, the old and new quantities are added. Example: 4.0 on the row
                    // and 1.5 scanned gives 5.5.
                    newTpi.tIsuProd?.isuQty = (curAllItem.tIsuProd?.isuQty ?: 0.0) + (newData.isuQty ?: 0.0)
                }

                IssueSingleton.instance?.currentPageData?.isuProd?.add(index!!, newTpi)
            }
            else {
                val newTpi = IssueSingleton.IssueIsuProd()
                newTpi.tIsuProd = newData
                // A lot row is built only when the scan carries a lot id. Otherwise addProductIsu
                // receives null and adds a row without lots.
                val newSubTpkl = dataScan?.prodLotId?.run {
                    val newRdtl = IssueSingleton.instance?.mCmdGrp3Default?.tIsuProdLot?.firstOrNull()
                    val newRdtlListString = newRdtl?.gsonCreate<CmdGrp3Model.Response.TIsuProdLot>() ?: CmdGrp3Model.Response.TIsuProdLot()
                    newRdtlListString.prodLotId = dataScan.prodLotId
                    newRdtlListString.prodLotIdXShow = dataScan.prodLotCode
                    newRdtlListString.isuQty = newData.isuQty
                    newRdtlListString.isuItem = newData.isuItem
                    newRdtlListString.prodBarcode = dataScan.prodBarcode

                    newRdtlListString
                }
                // addProductIsu assigns the final isuItem to both the row and the lot, replacing
                // what was set here.
                addProductIsu(newTpi, newSubTpkl)
            }
        }
        return ""
    }

    /**
     * Edits a row tied to one plan ref item. The row is matched on product, unit, assortment,
     * location, pallet and isuOrdRefItem, and must also contain newDataLot's lot when one is
     * given. When the match is not exactly one row, nothing changes and an empty string is
     * returned.
     */
    fun updateProductIsuRefDocument(oldData: IssueSingleton.IssueIsuProd, newData: CmdGrp3Model.Response.TIsuProd, newDataLot: CmdGrp3Model.Response.TIsuProdLot? = null, context: Context) : String {
        var dataFilterTemp = IssueSingleton.instance?.currentPageData?.isuProd?.filter {
            it.tIsuProd?.prodId == oldData.tIsuProd?.prodId && it.tIsuProd?.uomId == oldData.tIsuProd?.uomId &&
                    it.tIsuProd?.assortId == oldData.tIsuProd?.assortId &&
                    it.tIsuProd?.locationId == oldData.tIsuProd?.locationId && it.tIsuProd?.palletId == oldData.tIsuProd?.palletId &&
                    it.tIsuProd?.isuOrdRefItem == oldData.tIsuProd?.isuOrdRefItem
        }
        if (newDataLot != null) {
            dataFilterTemp = dataFilterTemp?.filter {
                it.tIsuProdLot?.any { it.prodLotId == newDataLot.prodLotId } == true
            }
        }

        if (dataFilterTemp != null && dataFilterTemp.isNotEmpty() && dataFilterTemp.size == 1) {

            val prodId = oldData.tIsuProd?.prodId ?: -999
            val uomId = oldData.tIsuProd?.uomId ?: -999
            val palletId = oldData.tIsuProd?.palletId
            val assortId = oldData.tIsuProd?.assortId

            // With no plan rows for the key, shipQty is 0, so any positive net quantity is
            // refused.
            val dataSp = getPlanDocument(prodId, uomId, palletId, assortId, newDataLot?.prodLotId) ?: emptyList()
            val shipQty = dataSp.firstOrNull()?.balShipExtraQty ?: 0.0

            // The old row quantity is subtracted because it is being replaced. Example: 8 issued,
            // old 3, new 6, allowance 10 gives 11, which is over the limit. When a lot is given,
            // getIssueQty returns that lot's quantity.
            val qtyIsuPlan = getIssueQty(prodId, uomId, palletId, assortId, newDataLot?.prodLotId) + (newData.isuQty ?: 0.0) - (oldData.tIsuProd?.isuQty ?: 0.0)
            if (qtyIsuPlan > shipQty) {
                return context.getString(R.string.over_extra_qty)
            }

            val index = IssueSingleton.instance?.currentPageData?.isuProd?.indexOf(dataFilterTemp[0])
            IssueSingleton.instance?.currentPageData?.isuProd?.remove(dataFilterTemp[0])

            var calISuItem = dataFilterTemp[0].tIsuProdLot

            // The same wrapper object is reused. newData takes over its isuItem and isuOrdRefItem,
            // so numbering and the plan link survive the edit.
            val newTpi = dataFilterTemp[0]
            newData.isuItem = newTpi.tIsuProd?.isuItem
            newData.isuOrdRefItem = newTpi.tIsuProd?.isuOrdRefItem

            newTpi.tIsuProd = newData

            if (newDataLot != null) {
                // The lot entry with the same id is replaced in the row's own list, and the row
                // quantity becomes the sum of its lots.
                if (calISuItem?.any { it.prodLotId == newDataLot.prodLotId } == true) {
                    newDataLot.isuItem = newData.isuItem
                    val lotRemove = calISuItem.firstOrNull { it.prodLotId == newDataLot.prodLotId }
                    if (lotRemove != null) {
                        calISuItem.remove(lotRemove)
                    }
                    calISuItem.add(newDataLot)
                }
                newTpi.tIsuProdLot = calISuItem
                newTpi.tIsuProd?.isuQty = newTpi.tIsuProdLot?.sumOf { it.isuQty ?: 0.0 }
            }

            // Put back at the index it was taken from. `!!` relies on the row having been found in
            // the live list.
            IssueSingleton.instance?.currentPageData?.isuProd?.add(index!!, newTpi)
        }

        return ""
    }

    /**
     * Removes every product row and pallet row of one pallet. A null palletId matches rows without
     * a pallet. Rows with a non-null xsysId are also queued in isuProdDelete or isuPalletDelete.
     * filter makes a separate list first, so removing from the live list while looping does not
     * break the loop.
     */
    fun deletePalletIsu(palletId: Int?) {
        val createIsuProdDelete = IssueSingleton.instance?.currentPageData?.isuProd?.filter {
            it.tIsuProd?.palletId == palletId
        }
        createIsuProdDelete?.forEach {
            if (it.tIsuProd?.xsysId != null) {
                IssueSingleton.instance?.currentPageData?.isuProdDelete?.add(it)
            }
            IssueSingleton.instance?.currentPageData?.isuProd?.remove(it)
        }

        val createIsuPallet = IssueSingleton.instance?.currentPageData?.isuPallet?.filter {
            it.palletId == palletId
        }
        createIsuPallet?.forEach {
            if (it.xsysId != null) {
                IssueSingleton.instance?.currentPageData?.isuPalletDelete?.add(it)
            }
            IssueSingleton.instance?.currentPageData?.isuPallet?.remove(it)
        }
    }

    /**
     * Adds a product row. When a lot is given and a row with the same product, unit, location and
     * pallet exists (assortment is not compared), only the lot is appended to that row, the row's
     * quantity becomes the lot sum, and `data` is discarded.
     */
    fun addProductIsu(data: IssueSingleton.IssueIsuProd, dataLot: CmdGrp3Model.Response.TIsuProdLot? = null) {
        dataLot?.run {
            val deupProResult = IssueSingleton.instance?.currentPageData?.isuProd?.firstOrNull {
                it.tIsuProd?.prodId == data.tIsuProd?.prodId &&
                        it.tIsuProd?.uomId == data.tIsuProd?.uomId &&
                        it.tIsuProd?.locationId == data.tIsuProd?.locationId &&
                        it.tIsuProd?.palletId == data.tIsuProd?.palletId
            }

            if (deupProResult != null) {
                this.isuItem = deupProResult.tIsuProd?.isuItem

                deupProResult.tIsuProdLot?.add(this)
                deupProResult.tIsuProd?.isuQty = deupProResult.tIsuProdLot?.sumOf { it.isuQty ?: 0.0 } ?: 0.0
                return
            }
        }

        // New rows get the highest isuItem plus one, or 1 in an empty basket. The lot takes the
        // same number so it belongs to this row.
        val newItem = (IssueSingleton.instance?.currentPageData?.isuProd?.maxByOrNull { it.tIsuProd?.isuItem ?: 0 }?.tIsuProd?.isuItem ?: 0) + 1

        data.tIsuProd?.isuItem = newItem

        dataLot?.run {
            this.isuItem = newItem
            data.tIsuProdLot?.add(this)
        }

        IssueSingleton.instance?.currentPageData?.isuProd?.add(data)
    }

    /**
     * Replaces the header of a row matched on product, unit, assortment, location and pallet,
     * keeping its isuItem and list position. A given lot replaces any lot entry with the same id.
     * Does nothing when no row matches.
     */
    fun updateProductIsu(oldData: IssueSingleton.IssueIsuProd, newData: CmdGrp3Model.Response.TIsuProd, newDataLot: CmdGrp3Model.Response.TIsuProdLot? = null) {
        val dataFilter = IssueSingleton.instance?.currentPageData?.isuProd?.filter {
            it.tIsuProd?.prodId == oldData.tIsuProd?.prodId && it.tIsuProd?.uomId == oldData.tIsuProd?.uomId &&
                    it.tIsuProd?.assortId == oldData.tIsuProd?.assortId &&
                    it.tIsuProd?.locationId == oldData.tIsuProd?.locationId && it.tIsuProd?.palletId == oldData.tIsuProd?.palletId
        }

        if (dataFilter != null && dataFilter.isNotEmpty()) {
            if (dataFilter.size == 1) {
                val index = IssueSingleton.instance?.currentPageData?.isuProd?.indexOf(dataFilter[0])

                IssueSingleton.instance?.currentPageData?.isuProd?.remove(dataFilter[0])

                // The lots are copied into a separate list, so clearing the old list below does
                // not empty the list that gets attached.
                var calISuItem = ArrayList<CmdGrp3Model.Response.TIsuProdLot>()
                dataFilter[0].tIsuProdLot?.toCollection(calISuItem)

                var newTpi = dataFilter[0]
                newData.isuItem = newTpi.tIsuProd?.isuItem
                newTpi.tIsuProd = newData
                newDataLot?.let {
                    // isuItem is set only when the lot replaces an existing entry. A new lot keeps
                    // the isuItem it came with.
                    if (calISuItem.any { it.prodLotId == newDataLot.prodLotId }) {
                        newDataLot.isuItem = newData.isuItem

                        val lotRemove = calISuItem.first { it.prodLotId == newDataLot.prodLotId }
                        calISuItem.remove(lotRemove)
                    }

                    calISuItem.add(newDataLot)
                    newTpi.tIsuProdLot?.clear()

                    newTpi.tIsuProdLot = calISuItem
                }

                // The Elvis operator binds tighter than `>`, so this reads (size ?: 0) > 0. A row
                // without lots keeps newData's own quantity.
                if (newTpi.tIsuProdLot?.size ?: 0 > 0) {
                    newTpi.tIsuProd?.isuQty = newTpi.tIsuProdLot?.sumOf { it.isuQty ?: 0.0 }
                }

                IssueSingleton.instance?.currentPageData?.isuProd?.add(index!!, newTpi)
            }
            else {
                // With several matches, a lot edit goes to the first row that has lots, replaces
                // any entry for the same lot, and the row's quantity becomes the sum of its lots.
                // `!!` throws if no matching row has lots.
                newDataLot?.let {
                    val newTpi = dataFilter.firstOrNull { (it.tIsuProdLot?.size ?: 0) > 0 }!!

                    val allLot = newTpi.tIsuProdLot

                    val index = IssueSingleton.instance?.currentPageData?.isuProd?.indexOf(newTpi)
                    IssueSingleton.instance?.currentPageData?.isuProd?.remove(newTpi)

                    newData.isuItem = newTpi.tIsuProd?.isuItem
                    newTpi.tIsuProd = newData

                    allLot?.let {
                        newDataLot.isuItem = newData.isuItem
                        it.removeAll { lot -> lot.prodLotId == newDataLot.prodLotId }

                        it.add(newDataLot)

                        newTpi.tIsuProdLot = it
                        newTpi.tIsuProd?.isuQty = it.sumOf { lot -> lot.isuQty ?: 0.0 }
                    }

                    IssueSingleton.instance?.currentPageData?.isuProd?.add(index!!, newTpi)
                } ?: run {
                    // Without a lot, the first matching row that has no lots takes newData. `!!`
                    // throws when every match has lots.
                    val newTpi = dataFilter.firstOrNull { (it.tIsuProdLot?.size ?: 0) == 0 }!!

                    val index = IssueSingleton.instance?.currentPageData?.isuProd?.indexOf(newTpi)
                    IssueSingleton.instance?.currentPageData?.isuProd?.remove(newTpi)
                    newData.isuItem = newTpi.tIsuProd?.isuItem
                    newTpi.tIsuProd = newData
                    IssueSingleton.instance?.currentPageData?.isuProd?.add(index!!, newTpi)
                }
            }
        }
    }

    /**
     * Finds one row by exact key, with nulls matching only nulls. With a lot id, the row must
     * contain that lot. Without one, the lot list must be empty, and a null list does not match.
     */
    fun getIsuProd(prodId: Int, uomId: Int, locationId: Int? = null, palletId: Int? = null, assortId: Int?, prodLotId: Int? = null): IssueSingleton.IssueIsuProd? {
        val data = IssueSingleton.instance?.currentPageData?.isuProd

        var result: IssueSingleton.IssueIsuProd? = prodLotId?.run {
            data?.firstOrNull {
                it.tIsuProd?.prodId == prodId && it.tIsuProd?.uomId == uomId && it.tIsuProd?.locationId == locationId && it.tIsuProd?.palletId == palletId &&
                        it.tIsuProd?.assortId == assortId &&
                        it.tIsuProdLot?.any { it.prodLotId == prodLotId } == true
            }
        }

        if (prodLotId == null) {
            result = data?.firstOrNull {
                it.tIsuProd?.prodId == prodId && it.tIsuProd?.uomId == uomId && it.tIsuProd?.locationId == locationId && it.tIsuProd?.palletId == palletId &&
                        it.tIsuProd?.assortId == assortId &&
                        it.tIsuProdLot?.size == 0
            }
        }

        return result
    }

    /**
     * Same lookup as getIsuProd, but a search without a lot also requires the same barcode, so one
     * product can have separate lot-less rows per barcode.
     */
    fun hasIsuProd(prodId: Int, prodBarcode: String?, uomId: Int, locationId: Int? = null, palletId: Int? = null, assortId: Int?, prodLotId: Int? = null): IssueSingleton.IssueIsuProd? {
        val data = IssueSingleton.instance?.currentPageData?.isuProd

        var result: IssueSingleton.IssueIsuProd? = prodLotId?.run {
            data?.firstOrNull {
                it.tIsuProd?.prodId == prodId && it.tIsuProd?.uomId == uomId && it.tIsuProd?.locationId == locationId && it.tIsuProd?.palletId == palletId &&
                        it.tIsuProd?.assortId == assortId &&
                        it.tIsuProdLot?.any { it.prodLotId == prodLotId } == true
            }
        }

        if (prodLotId == null) {
            result = data?.firstOrNull {
                it.tIsuProd?.prodId == prodId && it.tIsuProd?.uomId == uomId && it.tIsuProd?.locationId == locationId && it.tIsuProd?.palletId == palletId &&
                        it.tIsuProd?.assortId == assortId &&
                        it.tIsuProd?.prodBarcode == prodBarcode &&
                        it.tIsuProdLot?.size == 0
            }
        }

        return result
    }

    /**
     * Issued quantity for a product and unit. Assortment and lot narrow the search only when
     * given, so a null assortId counts every assortment. With a lot, the result is that lot's
     * quantity in the first matching row, or 0. Otherwise the row quantities are summed, for
     * example 3.0 and 4.5 give 7.5.
     */
    fun getIssueQty(prodId: Int, uomId: Int, palletId: Int? = null, assortId: Int? = null, prodLotId: Int? = null): Double {
        var searchItem = IssueSingleton.instance?.currentPageData?.isuProd?.filter {
            it.tIsuProd?.prodId == prodId && it.tIsuProd?.uomId == uomId
        }

        assortId?.let {
            searchItem = searchItem?.filter {
                it.tIsuProd?.assortId == assortId
            }
        }

        prodLotId?.let {
            searchItem = searchItem?.filter {
                it.tIsuProdLot?.any { it.prodLotId == prodLotId } == true
            }
        }

        prodLotId?.let {
            return searchItem?.firstOrNull()?.tIsuProdLot?.firstOrNull { it.prodLotId == prodLotId }?.isuQty ?: 0.0
        }

        return searchItem?.sumOf {
            it.tIsuProd?.isuQty ?: 0.0
        } ?: 0.0
    }

    /**
     * Number of distinct toKeyUomProduct() values in the basket, or 0 when there is no page.
     */
    fun getProductOnBasket(): Int {
        return IssueSingleton.instance?.currentPageData?.isuProd
            ?.groupBy { it.toKeyUomProduct() }
            ?.size ?: 0
    }

    /**
     * Number of distinct palletIds. Rows without a pallet count together as one group.
     */
    fun getProductOnBasketPallet(): Int {
        return IssueSingleton.instance?.currentPageData?.isuProd
            ?.groupBy { it.tIsuProd?.palletId }
            ?.size ?: 0
    }

    /**
     * Plan rows matching every id exactly. A null lot, assortment or pallet matches only plan rows
     * with null in that field. Returns null when no lookup is loaded, and callers turn that into
     * an empty list.
     */
    fun getPlanDocument(prodId: Int, uomId: Int, palletId: Int? = null, assortId: Int? = null, prodLotId: Int? = null): List<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse>? {
        return IssueSingleton.instance?.currentPageData?.dataReferent?.vLookupOnhandAllResponse?.filter {
            it.prodId == prodId && it.uomId == uomId &&
                    it.prodLotId == prodLotId &&
                    it.assortId == assortId &&
                    it.fromPalletId == palletId
        }
    }

    /**
     * Same filter as the overload above without the unit, so every unit of the product is
     * returned.
     */
    fun getPlanDocument(prodId: Int, palletId: Int? = null, assortId: Int? = null, prodLotId: Int? = null): List<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse>? {
        return IssueSingleton.instance?.currentPageData?.dataReferent?.vLookupOnhandAllResponse?.filter {
            it.prodId == prodId &&
                    it.prodLotId == prodLotId &&
                    it.assortId == assortId &&
                    it.fromPalletId == palletId
        }
    }

    /**
     * Opens an existing document for editing. The current page is set aside with
     * addCurrentPageToTemp, then a fresh page with a random UUID index is filled from the first
     * tIsu row and its product, lot and pallet rows. When there is no header row, the page stays
     * empty. onNext runs in either case.
     */
    fun setDataBeforeEdit(controlSession: ArrayList<ControlSessionModel>?, mCmdGrp1: CmdGrp1Model.Response?, mCmdGrp3: CmdGrp3Model.Response?, onNext: () -> Unit) {
        val isu = mCmdGrp3?.tIsu?.firstOrNull()
        val tpid = mCmdGrp3?.tIsuProd
        val tpkl = mCmdGrp3?.tIsuProdLot
        val tpi = mCmdGrp3?.tIsuPallet

        // current page to temp
        IssueSingleton.instance?.addCurrentPageToTemp()

        IssueSingleton.instance?.currentPageData = IssueSingleton.IssuePage().apply {
            index = UUID.randomUUID().toString()
        }

        isu?.let {
            // The target type of the JSON copy is inferred from the tIsu property, so the page
            // does not share the response's header object.
            IssueSingleton.instance?.currentPageData?.issue?.tIsu = isu.gsonCreate()

            IssueSingleton.instance?.currentPageData?.whName = isu.whIdXShow ?: ""
            IssueSingleton.instance?.currentPageData?.locationName = isu.locationIdXShow ?: ""

            IssueSingleton.instance?.currentPageData?.mCmdGrp3 = mCmdGrp3
            IssueSingleton.instance?.currentPageData?.mCmdGrp1 = mCmdGrp1

            IssueSingleton.instance?.currentPageData?.controlSession = controlSession
            IssueSingleton.instance?.currentPageData?.isuId = it.isuId

            IssueSingleton.instance?.currentPageData?.isEdit = true

            IssueSingleton.instance?.currentPageData?.isuPallet = tpi ?: ArrayList()

            // Any palletTypIdx that matches neither id, including null, opens as a regular issue.
            IssueSingleton.instance?.currentPageData?.issueType = when(isu.palletTypIdx) {
                IssueActivity.IssueType.ISSUE_REGULAR_ID.id -> IssueActivity.IssueType.ISSUE_REGULAR_ID
                IssueActivity.IssueType.ISSUE_PALLET_ID.id -> IssueActivity.IssueType.ISSUE_PALLET_ID
                else -> IssueActivity.IssueType.ISSUE_REGULAR_ID
            }

            tpid?.forEach { mTpid ->
                val newTisuProdId = IssueSingleton.IssueIsuProd()

                newTisuProdId.tIsuProd = mTpid.gsonCreate()

                // Lots are regrouped under their product by matching isuItem, the same number the
                // add methods give both sides. Products without lots keep the default lot list of
                // a new IssueIsuProd.
                val subIsuProdLot = tpkl?.filter { it.isuItem == mTpid.isuItem }
                if((subIsuProdLot?.size ?: 0) > 0) {
                    newTisuProdId.tIsuProdLot = subIsuProdLot.gsonCreate<Array<CmdGrp3Model.Response.TIsuProdLot>>()?.toCollection(ArrayList()) ?: ArrayList()
                }

                IssueSingleton.instance?.currentPageData?.isuProd?.add(newTisuProdId)
            }
        }

        onNext()
    }

    /**
     * Compares the five key fields only. Lots, quantities and isuOrdRefItem are ignored, and two
     * null rows count as equal.
     */
    fun equalIsuProd(data1: IssueSingleton.IssueIsuProd?, data2: IssueSingleton.IssueIsuProd?): Boolean {
        return data1?.tIsuProd?.prodId == data2?.tIsuProd?.prodId &&
                data1?.tIsuProd?.uomId == data2?.tIsuProd?.uomId &&
                data1?.tIsuProd?.locationId == data2?.tIsuProd?.locationId &&
                data1?.tIsuProd?.palletId == data2?.tIsuProd?.palletId &&
                data1?.tIsuProd?.assortId == data2?.tIsuProd?.assortId
    }
}
