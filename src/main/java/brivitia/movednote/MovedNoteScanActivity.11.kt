package brivitia.movednote

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.preferences.ModeActivity
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.putBoolean
import brivitia.common.utility.putInt
import brivitia.common.utility.setHideKeyBoardOnScroll
import brivitia.common.utility.start
import brivitia.common.widget.XConstraintLayout
import brivitia.common.widget.XInputText
import brivitia.common.widget.XMaterialCardView
import brivitia.masterapi.lookup.LookupMasterApi
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.movednoteapi.Module

class MovedNoteScanActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss
{
    companion object {
        /**
         * isRevise defaults to false. whMvId and pageId may be null.
         */
        fun newInstance(
            context: Context,
            whMvId: Int? = null,
            isRevise: Boolean? = false,
            pageId: String? = null
        ) =
            Intent().apply {
                this.setClass(context, MovedNoteScanActivity::class.java)
                putInt(this, "EXT_WH_MV_ID", whMvId)
                putBoolean(this, "EXT_IS_REVISE", isRevise)
                this.putExtra("EXT_PAGE_ID", pageId)
            }
    }

    // Holds the values of the current scan. Mode switches reset it field by field.
    private var mData: Data? = Data()

    private var isBarcodeDetector : Boolean = false
    private var mPageId: String? = null



    // The ids are the values passed to setActive to pick the focused scan field.
    private enum class ScanType(val id: Int) {
        WAREHOUSE_FROM(0),//收料仓
        WAREHOUSE_TO(1),//入库仓
        REF_NO(2),//入库单

        LOCATION_FROM(3),//移出站位
        LOCATION_TO(4),//移入站位

        PALLET(5),//板/筐 条码
        PRODUCT(6),//货品条码
    }

    private fun setWidgetEvent() {

        findViewById<XInputText>(R.id.inputText_Barcode)?.setOnXButtonRightInsideClickListener {
            scanBarcode()
        }

        // Always returns true, so the editor action is consumed here.
        findViewById<XInputText>(R.id.inputText_Barcode)?.setOnXEditorActionListener { _, actionId, event ->
            if (event.keyEnterDown() || actionId.actionIMESearch()) {
                // Only the hardware Enter key sets this flag. The IME search action scans without
                // setting it.
                if (event.keyEnterDown()) this.isBarcodeDetector = true
                scanBarcode()
            }
            true
        }

        findViewById<XMaterialCardView>(R.id.materialCardView_Button_OK)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The summary screen opens only after required fields pass validation.
                if(!validateRequireFieldOnNext()) return
                start(MovedNoteSummaryActivity.newInstance(this@MovedNoteScanActivity, mPageId), this@MovedNoteScanActivity, 0)
            }
        })

        findViewById<XConstraintLayout>(R.id.constraint_ButtonSwitch)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The input-mode screen starts first. Then Input mode is saved and this screen
                // closes.
                start(MovedNoteActivity.newInstance(this@MovedNoteScanActivity, this@MovedNoteScanActivity.whMvId, isRevise,mPageId), this@MovedNoteScanActivity, 999)
                XApp.getInstance()?.movedNote?.modeActivity = ModeActivity.Input
                XApp.updateMovedNote()
                this@MovedNoteScanActivity.finish()
            }
        })

        findViewById<XConstraintLayout>(R.id.constraint_Button_MultiDestination)?.setOnClickListener {
            switchToLocationType("Y")
        }

        findViewById<XConstraintLayout>(R.id.constraint_Button_SingleDestination)?.setOnClickListener {
            switchToLocationType("N")
        }

        findViewById<XConstraintLayout>(R.id.constraint_Button_MultiPallet)?.setOnClickListener {
            switchPalletType("Y")
        }

        findViewById<XConstraintLayout>(R.id.constraint_Button_SinglePallet)?.setOnClickListener {
            switchPalletType("N")
        }

        findViewById<RecyclerView>(R.id.recyclerView)?.setHideKeyBoardOnScroll()
    }

    // Changes the pallet mode to "Y" or "N". Picking the current mode does nothing. The pallet,
    // destination location and product are always cleared. The source location is cleared only
    // when multiple source locations are allowed.
    private fun switchPalletType(type: String) {
        val page = this.page
        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val isFromLocationMulti = tWhMv?.multiFromLocationFlag == "Y"
        // This check runs before validation, so tapping the mode already selected never shows the
        // error dialog.
        if (tWhMv?.multiPalletFlag == type) return

        if(!this.validateOnChangeFieldPalletType()) return

        tWhMv?.multiPalletFlag = type
        val isToLocationMulti = type == "Y"

        val data = this.mData

        if(isFromLocationMulti){
            tWhMv?.fromLocationId = null
            tWhMv?.fromLocationIdXShow = null
            data?.fromLocationId = null
            data?.fromLocationNameCN = null
        }

        data?.palletId = null
        data?.palletIdXShow = null
        tWhMv?.palletId = null
        tWhMv?.palletIdXShow = null

        data?.toLocationId = null
        data?.toLocationNameCN = null
        data?.prodId = null
        data?.prodLotId = null
        data?.uomId = null
        data?.prodBarcode = null

        if(isFromLocationMulti){
            this.setItemScanText(ScanType.LOCATION_FROM, "")
        }

        this.setItemScanText(ScanType.PALLET, "" )
        this.setItemScanText(ScanType.LOCATION_TO, "")
        this.setItemScanText(ScanType.PRODUCT, "")

        // Focus moves only after both warehouses are chosen.
        if(tWhMv?.fromWhId != null && tWhMv?.toWhId != null) {
            this.setActive(if(tWhMv?.fromLocationId == null) {
                ScanType.LOCATION_FROM.id
            }else {
                // The source location is still set only when it is single and already chosen. Next
                // focus is then the pallet in multi-pallet mode, or the product otherwise.
                if (isToLocationMulti) {
                    ScanType.PALLET.id
                } else {
                    ScanType.PRODUCT.id
                }
            })
        }
        this.setPalletType(type)
    }

    // Changes the destination mode to "Y" or "N". What gets cleared depends on the moved-note
    // type. For any type not listed, the flag and mode still change, but nothing is cleared and
    // focus stays where it is.
    private fun switchToLocationType(type :String){
        val page = this.page
        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        if(tWhMv?.multiToLocationFlag == type) return

        if(!this.validateOnChangeFieldToLocationType())return

        tWhMv?.multiToLocationFlag = type
        this.setToLocationType(type)
        val multiLocation = type == "Y"
        val multiFromLocation = tWhMv?.multiFromLocationFlag == "Y"

        when(MovedNoteCommon.movedNoteTypeFromId(tWhMv?.palletTypIdx)){
            MovedNoteCommon.MovedNoteType.PALLET -> {
                // PALLET type keeps the source location and product. Only the destination and
                // pallet are reset.
                tWhMv?.toLocationId = null
                tWhMv?.toLocationIdXShow = null
                this.mData?.toLocationId = null
                this.mData?.toLocationNameCN = null
                this.mData?.palletId = null
                this.mData?.palletIdXShow = null
                this.setItemScanText(ScanType.LOCATION_TO, "")
                this.setItemScanText(ScanType.PALLET, "")

                if(tWhMv?.fromWhId == null || tWhMv?.toWhId == null) return
                this.setActive(if (multiLocation) {
                    ScanType.LOCATION_TO
                }else{
                    ScanType.PALLET
                }.id)
            }
            // OUT_PALLET clears every scanned value in mData, but tWhMv ids stay as they are. Next
            // focus is always the pallet.
            MovedNoteCommon.MovedNoteType.OUT_PALLET -> {
                this.mData?.fromLocationId = null
                this.mData?.fromLocationNameCN = null
                this.mData?.toLocationId = null
                this.mData?.toLocationNameCN = null
                this.mData?.palletId = null
                this.mData?.palletIdXShow = null
                this.mData?.prodId = null
                this.mData?.prodLotId = null
                this.mData?.uomId = null
                this.mData?.prodBarcode = null
                this.setItemScanText(ScanType.PALLET, "")
                this.setItemScanText(ScanType.LOCATION_FROM, "")
                this.setItemScanText(ScanType.LOCATION_TO, "")
                this.setItemScanText(ScanType.PRODUCT, "")

                if(tWhMv?.fromWhId == null || tWhMv?.toWhId == null) return
                this.setActive(ScanType.PALLET.id)
            }
            MovedNoteCommon.MovedNoteType.PROD -> {
                val data = this.mData
                if(multiFromLocation){
                    tWhMv?.fromLocationId = null
                    tWhMv?.fromLocationIdXShow = null
                    data?.fromLocationId = null
                    data?.fromLocationNameCN = null
                }

                data?.toLocationId = null
                data?.toLocationNameCN = null
                data?.palletId = null
                data?.palletIdXShow = null
                data?.prodId = null
                data?.prodLotId = null
                data?.uomId = null
                data?.prodBarcode = null

                if(multiFromLocation){
                    this.setItemScanText(ScanType.LOCATION_FROM, "")
                }

                this.setItemScanText(ScanType.PALLET, "" )
                this.setItemScanText(ScanType.LOCATION_TO, "")
                this.setItemScanText(ScanType.PRODUCT, "")

                if(tWhMv?.fromWhId == null || tWhMv?.toWhId == null) return

                // With a fixed source location already set, focus goes to the destination in multi
                // mode or the product in single mode. Otherwise focus goes back to the source
                // location.
                this.setActive(
                    if(!multiFromLocation && tWhMv?.fromLocationId != null && multiLocation){
                        ScanType.LOCATION_TO
                    }else if (!multiFromLocation && tWhMv?.fromLocationId != null){
                        ScanType.PRODUCT
                    }else{
                        ScanType.LOCATION_FROM
                    }.id
                )
            }
            else -> return
        }
    }

    /** API : VLookupOnHandAll **/
    private fun vLookupOnHandAll(tag: String, onNext: (VLookupOnhandAllModel.Response)->Unit) {
        val page = this.page

        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        
        val request = VLookupOnhandAllModel.Request().apply {
            vLookupOnhandAllRequest = VLookupOnhandAllModel.Request.VLookupOnhandAllRequest().apply {
                this.objId = Module.MOVED_NOTE.id
                this.trackOrdRefTypIdx = tWhMv?.whMvOrdRefTypIdx
                // This is a one-element list, and it holds null when no tWhMv row is loaded.
                this.trackOrdRefId = arrayListOf(tWhMv?.whMvOrdRefId)
            }
        }
        // The tag is passed twice. The same activity acts as context and as the alert listener.
        LookupMasterApi().vlookupOnhandAll(this@MovedNoteScanActivity, request, VLookupOnHandAllListener(this@MovedNoteScanActivity, page, onNext, tag,
            this@MovedNoteScanActivity, tag))
    }

    // Returns false and shows an alert if grouped product items or pallet rows already exist. A
    // null or empty list counts as none.
    private fun validateOnChangeFieldPalletType(): Boolean {
        val page = this.page

        val isHasGroupProdItems = (page?.groupProdItems?.size ?: 0) > 0
        val isHasTWhMvPallet = (page?.cmdGrp3Retrieve?.tWhMvPallet?.size ?: 0) > 0

        if(isHasGroupProdItems|| isHasTWhMvPallet){
            val errMsg = getString(R.string.cannot_edit_specify_moved_into_pallets)
            AlertIntervalDialog.Builder("", errMsg).show(this@MovedNoteScanActivity.supportFragmentManager)
            return false
        }
        return true
    }

}
