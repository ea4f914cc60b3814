package brivitia.receive.singleton

import brivitia.common.utility.isNull
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.ReceiveProdModel
import brivitia.receiveapi.lookup.LookupTRcvProdProdIdModel

// Lookups over the current receive page's rows: finding the plan document, counting
// products and pallets on the basket, and searching and summing received rows.
class ReceiveLogic {

    fun getPlanDocument(prodId: Int?, uomId: Int?, barcode: String?, trackRefItem: Int?, prodLotId: Int?, locationId: Int?, palletId: Int?, assortId: Int?): List<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse>? {
        // Barcode rows of the same product and unit
        val filterProduct = ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllBarcodeResponse?.filter {
            // A row's prodId and uomId must both match the given ones to count as a barcode row
            // for this product.
            filterTRcvProd(it.prodId, prodId, it.uomId, uomId)
        }
        if (filterProduct == null) {
            return null
        }
        if (!filterProduct.isNullOrEmpty()) {
            val isLot = filterProduct.filter {
                it.lotTypIdx != null
            }.firstOrNull()
            // When any row of the product is lot-tracked, the given prodLotId must equal some
            // row's prodLotId, or there is no plan document. A null prodLotId only matches rows
            // whose prodLotId is also null.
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

    fun getProductOnBasket(): Int {
        val rcvProd = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd ?: return 0
        // Rows with the same product and unit key count once, and null rows share one null key.
        // Two rows of one product and unit plus one other row give 2.
        val result = rcvProd.groupBy {
            it?.toKeyUomProduct()
        }

        return result.count()
    }

    fun getProductOnBasketPallet(): Int {
        val rcvProd = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd ?: return 0
        // Rows without a pallet all fall under one null key, so together they count as a single
        // pallet.
        val result = rcvProd.groupBy {
            it?.tRcvProd?.palletId
        }

        return result.count()
    }

    fun getRcvProd(product: ReceiveProdModel.Item?): ArrayList<ReceiveSingleton.ReceiveRcvProd> {
        // Only product, unit, barcode and order reference item are copied. Location, pallet and
        // assort are left unset.
        val response = LookupTRcvProdProdIdModel.Response()
        response.prodId = product?.prodId
        response.uomId = product?.uomId
        response.prodBarcode = product?.prodBarcode
        response.rcvOrdRefItem = product?.rcvOrdRefItem
        return getRcvProd(response)
    }

    fun getRcvProd(product: LookupTRcvProdProdIdModel.Response?): ArrayList<ReceiveSingleton.ReceiveRcvProd> {
        val rcvProd = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd
        if (rcvProd != null) {
            val filter = rcvProd.filter {
                filterTRcvProd(it?.tRcvProd?.prodId, product?.prodId, it?.tRcvProd?.uomId, product?.uomId,
                  it?.tRcvProd?.prodBarcode, product?.prodBarcode, it?.tRcvProd?.rcvOrdRefItem, product?.rcvOrdRefItem,
                  null, null, null, null, null, null
                )
            }
            // Always a new list, empty when there is no page data.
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
            rcvItem = it?.tRcvProdLot?.filter { it?.prodBarcode == barcode }
                ?.firstOrNull()?.rcvItem
            isNull(rcvItem)
        }
        return ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.filter {
            if (!isNull(rcvItem)) {
                it?.tRcvProd?.rcvItem == rcvItem
            } else {
                it?.tRcvProd?.prodBarcode == barcode
            }
        }?.firstOrNull()?.tRcvProd
    }

    fun getReceiveQty(prodId: Int?, locationId: Int?, palletId: Int?, assortId: Int?, prodLotId: Int?, uomId: Int?, rcvOrdRefItem: Int?): Double {
        val rcvProd = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd

        // The barcode is not compared here, so rows of any barcode add to the sum.
        var filter = rcvProd?.filter {
            filterTRcvProd(it?.tRcvProd?.prodId, prodId, it?.tRcvProd?.uomId, uomId, null, null, it?.tRcvProd?.rcvOrdRefItem, rcvOrdRefItem, it?.tRcvProd?.locationId, locationId, it?.tRcvProd?.palletId, palletId, it?.tRcvProd?.assortId, assortId)
        }
        if (assortId != null) {
            filter = filter?.filter {
                it?.tRcvProd?.assortId == assortId
            }
        }
        if (prodLotId != null) {
            filter = filter?.filter {
                // A row stays when any of its lots carries the given prodLotId.
                it?.tRcvProdLot?.map {
                    it?.prodLotId
                }?.contains(prodLotId) ?: false
            }
        }
        filter?.let {
            var tempQty: Double = 0.0
            filter.forEach {
                // A missing rcvQty adds 0. For example, rows of 2.0, none and 3.5 give 5.5.
                tempQty += it?.tRcvProd?.rcvQty ?: 0.0
            }
            return tempQty
        }
        return 0.0
    }
}
