package brivitia.stockcount

import brivitia.common.utility.gsonCreate
import brivitia.stockcountapi.CmdGrp3Model
import brivitia.stockcountapi.StockCountModel

//------------------------------------------------------------------------------------------------------------------------
// ext
//------------------------------------------------------------------------------------------------------------------------
fun StockCountCommon.Extra?.copy(): StockCountCommon.Extra? {
    // Deep copy by a JSON round trip: a null receiver or any failure to parse gives null instead
    // of throwing.
    val model = this?.let { extra -> gsonCreate().toJson(extra) }
    return try {
        gsonCreate().fromJson(model, StockCountCommon.Extra::class.java)
    } catch (e: Exception) {
        null
    }
}

fun StockCountModel.ProdItems?.findLocation(locationId: Int?): StockCountModel.ProdItems.Location? {
    return this?.findLocation(locationId) { true }
}

/**
 * Returns the first location whose id matches and that passes the predicate. A location with the
 * same id that fails the predicate is skipped, so a later duplicate can match. A null id matches
 * only locations whose id is also null.
 */
fun StockCountModel.ProdItems?.findLocation(locationId: Int?, predicate: (locaiton: StockCountModel.ProdItems.Location) -> Boolean): StockCountModel.ProdItems.Location? {
    return this?.location?.firstOrNull {
        (it.locationId == locationId) && (predicate(it))
    }
}

fun StockCountModel.ProdItems?.findLocationPallet(locationId: Int?,
                                                  palletId: Int?): StockCountModel.ProdItems.Location? {
    // The location must hold a pallet with this id. A null pallet list counts as no match.
    return this?.findLocation(locationId) {
        it.pallet?.any { pallet ->
            pallet.palletId == palletId
        } ?: false
    }
}

fun StockCountModel.ProdItems?.findLocationProdLot(locationId: Int?,
                                                   prodLotId: Int?): StockCountModel.ProdItems.Location? {
    return this?.findLocation(locationId) {
        it.prodLot?.any { prodLot ->
            prodLot.prodLotId == prodLotId
        } ?: false
    }
}

fun StockCountModel.ProdItems.Location?.findPallet(palletId: Int?): StockCountModel.ProdItems.Pallet? {
    return this?.findPallet(palletId) { true }
}

fun StockCountModel.ProdItems.Location?.findPallet(palletId: Int?, predicate: (locaiton: StockCountModel.ProdItems.Pallet) -> Boolean): StockCountModel.ProdItems.Pallet? {
    return this?.pallet?.firstOrNull {
        (it.palletId == palletId) && (predicate(it))
    }
}

fun StockCountModel.ProdItems?.findPallet(palletId: Int?): StockCountModel.ProdItems.Pallet? {
    return this?.findPallet(palletId) { true }
}

/**
 * This searches the item's own pallet list, not the pallets inside its locations.
 */
fun StockCountModel.ProdItems?.findPallet(palletId: Int?, predicate: (locaiton: StockCountModel.ProdItems.Pallet) -> Boolean): StockCountModel.ProdItems.Pallet? {
    return this?.pallet?.firstOrNull {
        (it.palletId == palletId) && (predicate(it))
    }
}

fun StockCountModel.ProdItems.Location?.findPalletProdLot(palletId: Int?,
                                                          prodLotId: Int?): StockCountModel.ProdItems.Pallet? {
    return this?.findPallet(palletId) {
        it.prodLot?.any { prodLot ->
            prodLot.prodLotId == prodLotId
        } ?: false
    }
}

fun StockCountModel.ProdItems?.findPalletProdLot(palletId: Int?,
                                                 prodLotId: Int?): StockCountModel.ProdItems.Pallet? {
    return this?.findPallet(palletId) {
        it.prodLot?.any { prodLot ->
            prodLot.prodLotId == prodLotId
        } ?: false
    }
}

fun StockCountModel.ProdItems.Location?.findProdLot(prodLotId: Int?): StockCountModel.ProdItems.ProdLot? {
    return this?.prodLot?.firstOrNull {
        (it.prodLotId == prodLotId)
    }
}

fun StockCountModel.ProdItems.Pallet?.findProdLot(prodLotId: Int?): StockCountModel.ProdItems.ProdLot? {
    return this?.prodLot?.firstOrNull {
        (it.prodLotId == prodLotId)
    }
}

fun StockCountModel.ProdItems?.findProdLot(prodLotId: Int?): StockCountModel.ProdItems.ProdLot? {
    return this?.prodLot?.firstOrNull {
        (it.prodLotId == prodLotId)
    }
}

/**
 * All three fields must be equal, and null only matches null.
 */
fun ArrayList<StockCountModel.ProdItems>?.getProdItem(prodId: Int?, prodBarcode: String?, uomId: Int?): StockCountModel.ProdItems? {
    return this?.firstOrNull {
        (it.prodId == prodId) && (it.prodBarcode == prodBarcode) && (it.uomId == uomId)
    }
}

/**
 * Always returns a new list, which is empty when the receiver is null, so callers never get null.
 */
fun ArrayList<StockCountModel.ProdItems>?.getProdItems(prodId: Int?, prodBarcode: String?, uomId: Int?): ArrayList<StockCountModel.ProdItems> {
    return ArrayList<StockCountModel.ProdItems>().apply {
        this@getProdItems?.filterTo(this) {
            (it.prodId == prodId) && (it.prodBarcode == prodBarcode) && (it.uomId == uomId)
        }
    }
}

/**
 * Uses the same triple that getProdItem matches on, so grouping by this key agrees with those
 * lookups.
 */
fun CmdGrp3Model.Response.TChkStkProd.toKey(): StockCountCommon.TChkStkProdGroupKey {
    return StockCountCommon.TChkStkProdGroupKey(prodId, prodBarcode, uomId)
}
//------------------------------------------------------------------------------------------------------------------------
