package brivitia.stockcount

import brivitia.stockcountapi.StockCountModel

// Quantity totals for a product item (available and stock-count quantities) and the
// routine that turns product items into grouped items. sumDiffQty is declared with the
// other members of this class.
class StockCountCommon {
    companion object {

        /**
         * Menghitung total semua stkQty dari level item hingga lot
         */
        fun sumStkQty(prodItem: StockCountModel.ProdItems?): Double? {
            // A null prodItem yields 0.0, and each missing list or stkQty counts as zero, so the
            // result is never null. Each level is read only through its own path, and all eight
            // subtotals are added. For example, product 2, one location 3 holding a pallet 4
            // holding a lot 5 gives 2+3+4+5 = 14.
            val sumProdStkQty = prodItem?.stkQty ?: 0.0
            var sumLocStkQty = 0.0
            var sumLocPltStkQty = 0.0
            var sumPltStkQty = 0.0
            var sumLotStkQty = 0.0
            var sumLocLotStkQty = 0.0
            var sumPltLotStkQty = 0.0
            var sumPltLocLotStkQty = 0.0

            // ========== 1. stkQty di level location ==========
            prodItem?.location?.forEach { location ->
                sumLocStkQty += location.stkQty ?: 0.0
            }

            // ========== 2. stkQty di level pallet ==========
            prodItem?.pallet?.forEach { pallet ->
                sumPltStkQty += pallet.stkQty ?: 0.0
            }

            // ========== 3. stkQty di level lot ==========
            prodItem?.prodLot?.forEach { prodLot ->
                sumLotStkQty += prodLot.stkQty ?: 0.0
            }

            // ========== 4. stkQty di level location → pallet ==========
            prodItem?.location?.forEach { location ->
                var locationSubtotal = 0.0
                location.pallet?.forEach { pallet ->
                    locationSubtotal += pallet.stkQty ?: 0.0
                }
                sumLocPltStkQty += locationSubtotal
            }

            // ========== 5. stkQty di level location → lot ==========
            prodItem?.location?.forEach { location ->
                var locationSubtotal = 0.0
                location.prodLot?.forEach { prodLot ->
                    locationSubtotal += prodLot.stkQty ?: 0.0
                }
                sumLocLotStkQty += locationSubtotal
            }

            // ========== 6. stkQty di level pallet → lot ==========
            prodItem?.pallet?.forEach { pallet ->
                var palletSubtotal = 0.0
                pallet.prodLot?.forEach { prodLot ->
                    palletSubtotal += prodLot.stkQty ?: 0.0
                }
                sumPltLotStkQty += palletSubtotal
            }

            // ========== 7. stkQty di level location → pallet → lot ==========
            prodItem?.location?.forEach { location ->
                var locationSubtotal = 0.0
                // Lots under a pallet under a location are reached only here, not in steps 3 or 6,
                // which read the product-level lists.
                location.pallet?.forEach { pallet ->
                    var palletSubtotal = 0.0
                    pallet.prodLot?.forEach { prodLot ->
                        palletSubtotal += prodLot.stkQty ?: 0.0
                    }
                    locationSubtotal += palletSubtotal
                }
                sumPltLocLotStkQty += locationSubtotal
            }

            // TOTAL
            return sumProdStkQty + sumLocStkQty + sumPltStkQty + sumLotStkQty + sumLocPltStkQty + sumLocLotStkQty + sumPltLotStkQty + sumPltLocLotStkQty
        }

        /**
         * Transformasi dari Product Item ke Product Item Group
         */
        fun transformProdItemToGroup(groupProdItems: ArrayList<StockCountModel.GroupProdItems>?, prodItems: ArrayList<StockCountModel.ProdItems>?, onNext: () -> Unit) {
            // Clearing first keeps repeated calls from stacking old groups. When groupProdItems is
            // null, nothing is built but onNext still runs.
            groupProdItems?.clear()
            prodItems?.forEach { prodItem ->
                groupProdItems?.add(
                    StockCountModel.GroupProdItems().also {
                        it.prodId = prodItem.prodId
                        it.prodName = prodItem.prodName
                        it.prodBarcode = prodItem.prodBarcode
                        it.uomId = prodItem.uomId
                        it.uomCode = prodItem.uomCode
                        it.uomRatio = prodItem.uomRatio
                        it.locations = arrayListOf()
                        it.pallets = arrayListOf()
                        it.lots = arrayListOf()

                        // A null name or code is added as "", so every entry still takes a place.
                        // Repeated codes are not merged.
                        prodItem.location?.forEach { location ->
                            it.locations?.add(location.locationName ?: "")
                            location.pallet?.forEach { pallet ->
                                it.pallets?.add(pallet.palletCode ?: "")

                                pallet.prodLot?.forEach { prodLot ->
                                    it.lots?.add(prodLot.prodLotCode ?: "")
                                }
                            }
                        }

                        // Pallets and lots found under locations come first, then product-level
                        // pallets with their lots, then product-level lots.
                        prodItem.pallet?.forEach { pallet ->
                            it.pallets?.add(pallet.palletCode ?: "")

                            pallet.prodLot?.forEach { prodLot ->
                                it.lots?.add(prodLot.prodLotCode ?: "")
                            }
                        }

                        prodItem.prodLot?.forEach { prodLot ->
                            it.lots?.add(prodLot.prodLotCode ?: "")
                        }

                        // Totals are taken from the source prodItem, not from the code lists built
                        // above.
                        it.qty = sumQty(prodItem)
                        it.stkQty = sumStkQty(prodItem)
                        it.diffQty = sumDiffQty(prodItem)
                    }
                )
            }

            // This runs once, after every group has been added, on the caller's thread.
            onNext.invoke()
        }

        /**
         * Menghitung total semua qty dari level item hingga lot
         */
        fun sumQty(prodItem: StockCountModel.ProdItems?): Double? {
            // This mirrors sumStkQty but reads qty. A null prodItem gives 0.0, and any missing
            // list or qty adds nothing.
            val sumProdQty = prodItem?.qty ?: 0.0
            var sumLocQty = 0.0
            var sumLocPltQty = 0.0
            var sumPltQty = 0.0
            var sumLotQty = 0.0
            var sumLocLotQty = 0.0
            var sumPltLotQty = 0.0
            var sumPltLocLotQty = 0.0

            // ========== 1. Qty di level location ==========
            prodItem?.location?.forEach { location ->
                sumLocQty += location.qty ?: 0.0
            }

            // ========== 2. Qty di level pallet ==========
            prodItem?.pallet?.forEach { pallet ->
                sumPltQty += pallet.qty ?: 0.0
            }

            // ========== 3. Qty di level lot ==========
            prodItem?.prodLot?.forEach { prodLot ->
                sumLotQty += prodLot.qty ?: 0.0
            }

            // ========== 4. Qty di level location → pallet ==========
            prodItem?.location?.forEach { location ->
                var locationSubtotal = 0.0
                location.pallet?.forEach { pallet ->
                    locationSubtotal += pallet.qty ?: 0.0
                }
                sumLocPltQty += locationSubtotal
            }

            // ========== 5. Qty di level location → lot ==========
            prodItem?.location?.forEach { location ->
                var locationSubtotal = 0.0
                location.prodLot?.forEach { prodLot ->
                    locationSubtotal += prodLot.qty ?: 0.0
                }
                sumLocLotQty += locationSubtotal
            }

            // ========== 6. Qty di level pallet → lot ==========
            prodItem?.pallet?.forEach { pallet ->
                var palletSubtotal = 0.0
                pallet.prodLot?.forEach { prodLot ->
                    palletSubtotal += prodLot.qty ?: 0.0
                }
                sumPltLotQty += palletSubtotal
            }

            // ========== 7. Qty di level location → pallet → lot ==========
            prodItem?.location?.forEach { location ->
                var locationSubtotal = 0.0
                location.pallet?.forEach { pallet ->
                    var palletSubtotal = 0.0
                    pallet.prodLot?.forEach { prodLot ->
                        palletSubtotal += prodLot.qty ?: 0.0
                    }
                    locationSubtotal += palletSubtotal
                }
                sumPltLocLotQty += locationSubtotal
            }

            // TOTAL
            return sumProdQty + sumLocQty + sumPltQty + sumLotQty + sumLocPltQty + sumLocLotQty + sumPltLotQty + sumPltLocLotQty
        }
    }
}
