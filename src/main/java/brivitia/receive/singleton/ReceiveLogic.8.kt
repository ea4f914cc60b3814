package brivitia.receive.singleton

import android.content.Context
import brivitia.receiveapi.R

object ReceiveLogic {

    // Merges the scanned product line into the current page data.
    // Returns an error message when the received quantity exceeds the plan, otherwise an empty string.
    fun updateRcvProd(
        mRcvProd: ReceiveSingleton.ReceiveRcvProd?,
        context: Context,
        update: Boolean?,
        hasRefDocument: Boolean?,
    ): String {

        var result = ""

        val rcvProd = getRcvProd(mRcvProd?.tRcvProd)

        if (rcvProd != null) {

            // Missing ids fall back to -999 for the plan and quantity lookups.
            val prodId = mRcvProd?.tRcvProd?.prodId ?: -999
            val uomId = mRcvProd?.tRcvProd?.uomId ?: -999

            val locationId = mRcvProd?.tRcvProd?.locationId
            val palletId = mRcvProd?.tRcvProd?.palletId
            val assortId = mRcvProd?.tRcvProd?.assortId
            val rcvOrdRefItem = mRcvProd?.tRcvProd?.rcvOrdRefItem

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

            // With no matching plan line the limit is 0.0, so any positive quantity fails the
            // check.
            val refQty = response?.balShipExtraQty ?: 0.0

            val scanQty = getReceiveQty(
                prodId = prodId,
                locationId = locationId,
                palletId = palletId,
                assortId = assortId,
                prodLotId = mRcvProd?.tRcvProd?.lotTypIdx,
                uomId = uomId,
                rcvOrdRefItem = rcvOrdRefItem
            )

            val rcvProdLots = ReceiveSingleton.instance?.currentPageData
                ?.mCmdGrp3?.tRcvProdLot
                ?.filter { it.rcvItem == rcvProd.tRcvProd?.rcvItem && it.prodLotId == mRcvProd?.tRcvProdLot?.firstOrNull()?.prodLotId }

            rcvProdLots?.firstOrNull()?.rcvItem = rcvProd.tRcvProd?.rcvItem

            if (rcvProdLots != null && rcvProdLots.isNotEmpty()) {

                // Update replaces the lot quantity, while a new scan adds to it.
                if (update == true) {
                    rcvProdLots.firstOrNull()?.rcvQty =
                        (mRcvProd?.tRcvProdLot?.firstOrNull()?.rcvQty ?: 0.0)
                } else {
                    rcvProdLots.firstOrNull()?.rcvQty = (rcvProdLots.firstOrNull()?.rcvQty ?: 0.0) +
                            (mRcvProd?.tRcvProdLot?.firstOrNull()?.rcvQty ?: 0.0)
                }

            } else {

                if (mRcvProd?.tRcvProdLot?.firstOrNull() != null) {

                    mRcvProd.tRcvProdLot?.firstOrNull()?.rcvItem = rcvProd.tRcvProd?.rcvItem
                    rcvProd.tRcvProdLot?.add(mRcvProd.tRcvProdLot?.firstOrNull()!!)

                    ReceiveSingleton.instance?.currentPageData?.mCmdGrp3?.tRcvProdLot?.add(
                        mRcvProd.tRcvProdLot?.firstOrNull()!!
                    )
                }

            }

            // This sums every lot of this rcvItem, including the one just added or changed.
            val rcvQty = ReceiveSingleton.instance?.currentPageData
                ?.mCmdGrp3?.tRcvProdLot
                ?.filter { it.rcvItem == rcvProd.tRcvProd?.rcvItem }
                ?.sumOf { it.rcvQty ?: 0.0 } ?: 0.0

            // In update mode the summed lot quantity is used as is. Otherwise scanQty is added,
            // e.g. lots summing 5 plus scanQty 3 gives 8. Without lots, the scanned line's own
            // rcvQty is the base.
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

            // The over-plan check applies only with a reference document. When it fails, rcvQty is
            // left unchanged, but the lot quantities above have already been merged.
            if (tempQty > refQty && hasRefDocument == true) {
                return context.getString(R.string.over_extra_qty)
            } else {
                rcvProd.tRcvProd?.rcvQty = tempQty
            }

        } else {

            // An unknown product line is appended as new, without an over-plan check.
            ReceiveSingleton.instance?.currentPageData?.rcvProd?.add(mRcvProd)

            if (mRcvProd?.tRcvProdLot?.firstOrNull() != null) {

                ReceiveSingleton.instance?.currentPageData?.mCmdGrp3?.tRcvProdLot?.add(
                    mRcvProd.tRcvProdLot?.firstOrNull()!!
                )
            }

        }

        return result
    }

    enum class ReceiveType(var id: Int) {
        RECEIVE_PRODUCT_REGULAR_ID(1),
        RECEIVE_PRODUCT_PALLET_ID(2)
    }
}
