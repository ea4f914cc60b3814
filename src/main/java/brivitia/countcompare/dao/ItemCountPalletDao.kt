package brivitia.countcompare.dao

/**
 * One summed row of the count compare summary, grouped by pallet. type is the view type the
 * adapters read (0 single, 1 location-pallet, 2 location-lot, 3 pallet-lot, 4 all).
 */
data class ItemCountPalletDao(
    var countRefIdXShow: String? = null,
    var countId: Int? = null,
    var countItem: Int? = null,
    var itemNo: Double? = null,
    var whId: Int? = null,
    var whNameCN: String? = null,
    var prodId: Int? = null,
    var itemBarcode: String? = null,
    var prodName: String? = null,
    var locationId: Int? = null,
    var locationBarcode: String? = null,
    var locationNameCN: String? = null,
    var palletId: Int? = null,
    var palletBarcode: String? = null,
    var palletCode: String? = null,
    var prodLotId: Int? = null,
    var prodLotCode: String? = null,
    var uomName: String? = null,
    var itemQty: Double? = null,
    var countQty: Double? = null,
    var xsysId: Int? = null,
    var itemCountLotDao: ArrayList<ItemCountLotDao>? = null,
    var type: Int = 0
)
