package brivitia.movednote

import android.view.SurfaceHolder
import com.google.android.gms.vision.CameraSource
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.XCameraPreview
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvRequest

class MovedNoteScanActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {

    enum class ScanType(val id: Int) {
        WAREHOUSE_FROM(0),
        WAREHOUSE_TO(1),
        REF_NO(2),
        LOCATION_FROM(3),
        LOCATION_TO(4),
        PALLET(5),
        PRODUCT(6)
    }

    var mData: Data? = Data()

    private var cameraSource: CameraSource? = null
    private var callBackCamera: SurfaceHolder.Callback? = null

    /**
     * Maps the first retrieved move header into T through a Gson round trip. With no header,
     * toJson gives "null", which parses back to null, so an empty TWhMv is used instead. Returns
     * null if T cannot be read from the request JSON.
     */
    private inline fun <reified T> prepareRequest(): T? {
        // map the first move header to the lookup request
        val page = getPage()
        val mH1 = if (page != null && page.cmdGrp3Retrieve != null
            && page.cmdGrp3Retrieve?.tWhMv != null) {
            page.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        } else null


        val hCopy = gsonCreate().toJson(mH1)
        val reqH = try { gsonCreate().fromJson(hCopy, LookupTWhMvRequest.TWhMv::class.java) } catch (e: Exception) { null }

        val request = LookupTWhMvRequest()
        request.tWhMv = reqH ?: LookupTWhMvRequest.TWhMv()
        val requestSnp = gsonCreate().toJson(request)
        val requestCopy = try { gsonCreate().fromJson(requestSnp, T::class.java) } catch (e: Exception) { null }
        return requestCopy
    }

    /**
     * Same as prepareRequest, but also copies the first product row. Its from/to locations and
     * pallet are then replaced by the values scanned into mData.
     */
    private inline fun <reified T> prepareRequestProd(): T? {
        // map the first move header to the lookup request
        val page = getPage()
        val mH1 = if (page != null && page.cmdGrp3Retrieve != null
            && page.cmdGrp3Retrieve?.tWhMv != null) {
            page.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        } else null
        val hCopy = gsonCreate().toJson(mH1)
        val reqH = try { gsonCreate().fromJson(hCopy, LookupTWhMvRequest.TWhMv::class.java) } catch (e: Exception) { null }
        // map the first move product to the lookup request
        val mD1 = if (page != null && page.cmdGrp3 != null
            && page.cmdGrp3?.tWhMvProd != null) {
            page.cmdGrp3?.tWhMvProd?.firstOrNull()
        } else null
        val dCopy = gsonCreate().toJson(mD1)
        var reqD = try { gsonCreate().fromJson(dCopy, LookupTWhMvRequest.TWhMvProd::class.java) } catch (e: Exception) { null }

        val request = LookupTWhMvRequest()
        request.tWhMv = reqH ?: LookupTWhMvRequest.TWhMv()

        request.tWhMvProd = reqD ?: LookupTWhMvRequest.TWhMvProd()
        request.tWhMvProd?.fromLocationId = mData?.fromLocationId
        request.tWhMvProd?.toLocationId = mData?.toLocationId
        request.tWhMvProd?.palletId = mData?.palletId

        // Lot is always sent as an empty object.
        request.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()

        val requestSnp = gsonCreate().toJson(request)
        val requestCopy = try { gsonCreate().fromJson(requestSnp, T::class.java) } catch (e: Exception) { null }
        return requestCopy
    }

    private fun protectedCamera() {
        // only when scanning with the camera
        val isCameraScan = XApp.getInstance()?.movedNote?.modeScan == ModeScan.Camera

        // Other scan modes never set up the camera, so there is nothing to tear down.
        if (isCameraScan) {
            // The callback sees the surface as destroyed before the source is released. It is
            // removed last so later surface events no longer reach it.
            callBackCamera?.surfaceDestroyed(findViewById<XCameraPreview>(R.id.cameraView).holder)
            cameraSource?.release()
            findViewById<XCameraPreview>(R.id.cameraView).holder.removeCallback(callBackCamera)
        }
    }

    fun putPallet() {
        val isUseLocation = getPage()?.cmdGrp1?.xmVar?.xUseLocationFlag == "Y"
        val isMultiToLocation = getPage()?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.multiToLocationFlag == "Y"

        // mapping data
        val page = getPageId() // #get page id
        val g3Retrieve = getPage()?.cmdGrp3Retrieve // #get group product
        val pallItem = MovedNoteCommon.WhMvPalletItem() // #new pallet object
        pallItem.toLocationId = mData?.toLocationId
        pallItem.toLocationIdXShow = mData?.toLocationNameCN
        pallItem.fromLocationId = mData?.fromLocationId
        pallItem.fromLocationIdXShow = mData?.fromLocationNameCN
        pallItem.palletId = mData?.palletId
        pallItem.palletIdXShow = mData?.palletIdXShow
        pallItem.palletProdCount = mData?.palletProdCount
        MovedNoteCommon.putWhMvPallet(page, g3Retrieve, pallItem)

        var activePosition = ScanType.PALLET

        // With several to-locations, locations and pallet are cleared so the next pallet starts
        // again from the to-location. Otherwise they stay and the pallet scan becomes active.
        if (isMultiToLocation) {
            //reset
            mData?.toLocationId = null
            mData?.toLocationNameCN = null
            mData?.fromLocationId = null
            mData?.fromLocationNameCN = null
            mData?.palletId = null
            mData?.palletIdXShow = null
            // Scan texts are only shown, and so only cleared, when locations are used.
            if (isUseLocation) {
                //clean
                setItemScanText(ScanType.PALLET, "")
                setItemScanText(ScanType.LOCATION_FROM, "")
                setItemScanText(ScanType.LOCATION_TO, "")
            }

            activePosition = ScanType.LOCATION_TO
        }

        // set active
        setActive(activePosition.id)
        setFocusSelected()
        setFooterTextPallet()
    }

    fun putProdItem(prod: LookupTWhMvProdProdIdModel.Response?) {
        // mapping data
        val page = getPage() // #get page
        val inputInc = findViewById<XInputNumberIncrementer>(R.id.inputIncrement)
        var qty = inputInc?.text?.toDoubleOrNull() ?: 1.0

        // A quantity of exactly 1.0, whether the default or typed in, is taken as one barcode unit
        // and scaled by barcodeRatio, e.g. ratio 12 gives 12.0. Any other typed quantity is used
        // as is. Empty or non-numeric input counts as 1.0.
        if (qty == 1.0) {
            qty *= prod?.barcodeRatio ?: 1.0
        }

        val item = MovedNoteCommon.WhMvProdItem()
        item.prodId = prod?.prodId
        item.prodBarcode = prod?.prodBarcode
        item.prodIdXShow = prod?.prodName
        item.prodName = prod?.prodName
        item.uomId = prod?.uomId
        item.uomIdXShow = prod?.uomCode
        item.uomRatio = prod?.uomRatio
        item.palletId = mData?.palletId
        item.palletIdXShow = mData?.palletIdXShow
        item.prodLotId = prod?.prodLotId
        item.prodLotCode = prod?.prodLotCode
        item.lotTypIdx = prod?.lotTypIdx
        item.frmStkQty = prod?.frmStkQty
        item.toStkQty = prod?.toStkQty
        item.onHandQty = 0.0
        item.fromLocationId = mData?.fromLocationId
        item.fromLocationIdXShow = mData?.fromLocationNameCN
        item.toLocationId = mData?.toLocationId
        item.toLocationIdXShow = mData?.toLocationNameCN
        item.whMvQty = qty
        item.prodGrossWgt = 0.0
        item.remark = ""
        val productItem = MovedNoteCommon.putWhMvProd(getPageId(), page?.cmdGrp3Retrieve, item, true)

        val suffix = if (prod?.uomCode != null) "(${prod?.uomCode})" else ""
        val prefix = "${prod?.prodName} $suffix"
        // an unformattable quantity shows as empty text
        val qtyText = try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            // Shows the quantity of the row putWhMvProd returns, not qty. A null quantity throws
            // and shows as empty text. With this pattern, 1234.5 gives "1,234.5" and 0.125 gives
            // "0.13".
            df.format(productItem?.whMvQty)
        } catch (e: Exception) {
            ""
        }
        val qtyTv = "${getString(R.string.qty)} ${getString(R.string.colon)} $qtyText"

        // set view
        setHeaderSubText(prefix, qtyTv)
        setItemScanText(ScanType.PRODUCT, prod?.prodName)

        // Regrouped after the put so the groups include the new row. It is null when there is no
        // retrieve group.
        page?.groupProdItems = page?.cmdGrp3Retrieve?.let { transformProdItemToGroup(it) }
        setFooterText()
    }
}
