package brivitia.receive.singleton

import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.receiveapi.CmdGrp3Model

class ReceiveLogic {

    enum class ReceiveType(var id: Int) {
        RECEIVE_PRODUCT_REGULAR_ID(1),
        RECEIVE_PRODUCT_PALLET_ID(2),
    }

    // A lot joins an existing line with the same product, unit, location and pallet;
    // otherwise the line is added with the next rcvItem after the highest one on the page.
    fun addProductRcv(data: ReceiveSingleton.ReceiveRcvProd, dataLot: CmdGrp3Model.Response.TRcvProdLot?){
        if (dataLot != null){
            val rcvProd = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.find {
                (it?.tRcvProd?.prodId == data.tRcvProd?.prodId
                        && it?.tRcvProd?.uomId == data.tRcvProd?.uomId
                        && it?.tRcvProd?.locationId == data.tRcvProd?.locationId
                        && it?.tRcvProd?.palletId == data.tRcvProd?.palletId)
            }
            if (rcvProd != null){
                // The lot takes the matched line's rcvItem so it stays linked to that line.
                dataLot.rcvItem = rcvProd.tRcvProd?.rcvItem
                rcvProd.tRcvProdLot?.add(dataLot)
                // The line's quantity is recomputed from all its lots, with a null lot or quantity
                // counting as 0: lots of 2.0, null and 3.5 give 5.5.
                rcvProd.tRcvProd?.rcvQty = rcvProd.tRcvProdLot?.sumOf {
                    if (it != null) it.rcvQty ?: 0.0 else 0.0
                } ?: 0.0
            }else{

                // The next rcvItem is the highest on the page plus one: items 1, 2 and 4 give 5,
                // and an empty page gives 1.
                val lastTRcvProdId = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.maxByOrNull {
                    it?.tRcvProd?.rcvItem ?: 0
                }?.tRcvProd?.rcvItem ?: 0
                data.tRcvProd?.rcvItem = lastTRcvProdId + 1
                dataLot.rcvItem = lastTRcvProdId + 1

                data.tRcvProdLot?.add(dataLot)

                ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.add(data)
            }
        } else{
            // Without a lot, no match is tried; the product is always added as a new line.
            val lastTRcvProdId = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.maxByOrNull {
                it?.tRcvProd?.rcvItem ?: 0
            }?.tRcvProd?.rcvItem ?: 0
            data.tRcvProd?.rcvItem = lastTRcvProdId + 1

            ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.add(data)
        }
    }

    // Saved rows (with an xsysId) are kept in the delete lists before removal.
    fun deletePalletRcv(palletId: Int?){
        // filter returns a new list, so removing from the page list inside forEach doesn't disturb
        // the loop. A null palletId selects rows with no pallet.
        val rcvProd = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.filter {
            it?.tRcvProd?.palletId == palletId
        }

        rcvProd?.forEach {
            if(it?.tRcvProd?.xsysId != null){
                ReceiveSingleton.getInstance()?.currentPageData?.rcvProdDelete?.add(it)
            }
            ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.remove(it)
        }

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

        return dataVLookupOnhandAll?.vLookupOnhandAllResponse?.filter { onhandAll ->
            filterTRcvProd(
                mProdId = onhandAll.prodId,
                prodId = prodId,
                mUomId = onhandAll.uomId, uomId = uomId,
                mProdBarcode = if (barcode.isNullOrEmpty()) null else onhandAll.prodBarcode ,barcode,
                mRcvOrdRefItem = onhandAll.trackRefItem, rcvOrdRefItem = trackRefItem,
                mLocationId = if (isReceiveProductPallet && onhandAll.fromLocationId != null) onhandAll.toLocationId else null , locationId = if (isReceiveProductPallet && onhandAll.fromLocationId != null) locationId else null,
                mPalletId = if (isReceiveProductPallet) onhandAll.toPalletId else null, palletId = if (isReceiveProductPallet) palletId else null,
                mAssortId = onhandAll.assortId, assortId = assortId)
        }
    }

    /**
     * Every pair must be equal, and null equals null, so passing null on both sides turns that
     * check off.
     */
    fun filterTRcvProd(mProdId: Int?, prodId: Int?,
                       mUomId: Int?, uomId: Int?,
                       mProdBarcode: String?, prodBarcode: String?,
                       mRcvOrdRefItem: Int?, rcvOrdRefItem: Int?,
                       mLocationId: Int?, locationId: Int?,
                       mPalletId: Int?, palletId: Int?,
                       mAssortId: Int?, assortId: Int?
                       ): Boolean {
        return mProdId == prodId
                && mUomId == uomId
                && mProdBarcode == prodBarcode
                && mRcvOrdRefItem == rcvOrdRefItem
                && mLocationId == locationId
                && mPalletId == palletId
                && mAssortId == assortId
    }

}
