package brivitia.movednote

import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.movednoteapi.CmdGrp3Model

class MovedNoteScanActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss {

    enum class ScanType(val id: Int) {
        WAREHOUSE_FROM(0),
        WAREHOUSE_TO(1),
        REF_NO(2),
        LOCATION_FROM(3),
        LOCATION_TO(4),
        PALLET(5),
        PRODUCT(6),

    }

    private var mBarcode: String? = null
    var isBarcodeDetector = false
    var mData: Data? = Data()

    fun putProdRef() {

        val page = this.page
        var response = page?.onHand
        val prodItems = ArrayList<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse>()

        response?.vLookupOnhandAllResponse?.toCollection(prodItems)

        var prodItem = response?.vLookupOnhandAllBarcodeResponse?.firstOrNull {
            it.prodBarcode == mBarcode
        }

        mData?.prodId = prodItem?.prodId

        var increment =
            findViewById<XInputNumberIncrementer>(R.id.inputIncrement)?.text?.toDoubleOrNull() ?: 1.0

        // A single scan (increment 1) counts as one barcode pack, so it is scaled by barcodeRatio.
        // Any other entered value is used as is. For example, barcodeRatio 12 turns 1 into 12.
        if (increment == 1.0) increment *= prodItem?.barcodeRatio ?: 1.0
        // Converts to base units so it can be compared with mainBalQty. For example, increment 2
        // with uomRatio 6 gives 12.
        var sumBalQty = increment * (prodItem?.uomRatio ?: 1.0)

        val _prodItems = ArrayList<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse>()

        // Only on-hand rows for the current from/to locations and the scanned product and lot can
        // take quantity.
        prodItems.forEach { _prodItem ->
            if (_prodItem.fromLocationId == mData?.fromLocationId
                && _prodItem.toLocationId == mData?.toLocationId
                && _prodItem.prodId == prodItem?.prodId
                && _prodItem.prodLotId == prodItem?.prodLotId
            ) {
                _prodItems.add(_prodItem)
            }
        }

        // The item with the scanned unit of measure comes first
        val _prodItem = _prodItems.firstOrNull { it.uomId == prodItem?.uomId }
        val sortedProdItems = ArrayList<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse>()

        if (_prodItem != null) {
            sortedProdItems.add(_prodItem)
            _prodItems.remove(_prodItem)
        }

        // The other rows keep their original order after the matching-unit row.
        for (restItem in _prodItems) {
            sortedProdItems.add(restItem)
        }

        // A JSON round trip gives a separate object to edit. The page only receives it after every
        // unit has been placed. A parse failure leaves result null.
        var result: CmdGrp3Model.Response?
        val json = gsonCreate().toJson(page?.cmdGrp3Retrieve)
        try {
            result = gsonCreate().fromJson(json, CmdGrp3Model.Response::class.java)
        } catch (_: Exception) {
            result = null
        }

        var items = result?.tWhMvProd
        var avaQty: Double
        var usedQty: Double

        if (sortedProdItems.isNotEmpty()) {

            for (_prodItem in sortedProdItems) {
                // prodItem is reassigned for every row, even skipped ones, so the header shows the
                // last row's product.
                prodItem = response?.vLookupOnhandAllBarcodeResponse?.firstOrNull {
                    it.prodBarcode == _prodItem.prodBarcode
                }
                // Once the whole quantity is allocated, the remaining rows add nothing.
                if (sumBalQty == 0.0) {
                    continue
                }
                // For lot-tracked rows, usage comes from lot segments, weighted by the parent
                // item's uomRatio.
                usedQty = if (_prodItem.prodLotId != null) {
                    items?.filter { it.whMvOrdRefItem ==  _prodItem.trackRefItem }?.sumOf { master ->
                        result?.tWhMvProdLot?.filter { it.whMvItem == master.whMvItem
                                && it.prodLotId == _prodItem.prodLotId }?.sumOf { segment ->
                            (segment.whMvQty ?: 0.0) * (master.uomRatio ?: 1.0)
                        } ?: 0.0
                    } ?: 0.0
                } else {
                    items?.filter { it.whMvOrdRefItem ==  _prodItem.trackRefItem }?.sumOf { master ->
                        (master.whMvQty ?: 0.0) * (master.uomRatio ?: 1.0)
                    } ?: 0.0
                }
                avaQty = (_prodItem.mainBalQty ?: 0.0) - usedQty

                if (avaQty == 0.0) {
                    continue
                }

                // Takes the smaller of remaining and available. With 12 remaining and 5 available,
                // 5 is taken and 7 remains.
                val qty = if (sumBalQty >= avaQty) avaQty else sumBalQty
                sumBalQty -= qty
                var item = MovedNoteCommon.WhMvProdItem().apply {
                    trackRefItem = _prodItem.trackRefItem
                    prodId = prodItem?.prodId
                    prodBarcode = if (prodItem?.prodLotId != null) prodItem?.prodCode else prodItem?.prodBarcode
                    prodIdXShow = prodItem?.prodName
                    prodName = prodItem?.prodName
                    uomId = prodItem?.uomId
                    uomIdXShow = prodItem?.uomCode
                    uomRatio = prodItem?.uomRatio
                    palletId = mData?.palletId
                    palletIdXShow = mData?.palletIdXShow
                    prodLotId = prodItem?.prodLotId
                    prodLotCode = prodItem?.prodLotCode
                    lotTypIdx = prodItem?.lotTypIdx
                    fromLocationId = mData?.fromLocationId
                    fromLocationIdXShow = mData?.fromLocationNameCN
                    toLocationId = mData?.toLocationId
                    toLocationIdXShow = mData?.toLocationNameCN
                    // Converts base units back to this row's unit. For example, 12 with uomRatio 6
                    // gives 2.
                    whMvQty = qty / (_prodItem.uomRatio ?: 1.0)
                    prodGrossWgt = 0.0
                    remark = ""
                }
                MovedNoteCommon.putWhMvProd(pageId, result, item, true)
            }

            // A leftover quantity means the source rows cannot cover the scan.
            // page.cmdGrp3Retrieve is not assigned.
            if (sumBalQty > 0.0) {

                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(
                    this,
                    isBarcodeDetector
                )

                AlertIntervalDialog.Builder("", getString(R.string.cannot_move_more_than_the_source_document))
                    .show(supportFragmentManager)

                return
            }

            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(
                this,
                isBarcodeDetector
            )

            // Shows the increment, not base units. For example, 1234.5 becomes "1,234.5".
            val qtyText = try {
                DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(increment)
            } catch (_: Exception) {
                ""
            }

            setHeaderSubText(
                "${prodItem?.prodName} ${if(prodItem?.uomCode != null) "(${prodItem?.uomCode})" else ""}",
                "${getString(R.string.qty)} ${getString(R.string.colon)} $qtyText"
            )
            setItemScanText(ScanType.PRODUCT, prodItem?.prodName)

            page?.cmdGrp3Retrieve = result
            page?.groupProdItems = page?.cmdGrp3Retrieve?.transformProdItemToGroup()
            setFooterTextRef()
        } else {

            // No on-hand row matched the locations, product and lot.
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(
                this,
                isBarcodeDetector
            )

            AlertIntervalDialog.Builder()
                .setMessage(getString(R.string.product_not_found))
                .show(supportFragmentManager)
        }
    }

}
