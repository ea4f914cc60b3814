package brivitia.movednote

import android.view.View
import java.util.Collections
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XConstraintLayout
import brivitia.common.widget.XImageView
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.movednote.model.MovedNoteScan

class MovedNoteScanActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {

    /**
     * Each id is compared with MovedNoteScan.id to find a row, so it stays valid after rows are
     * swapped or moved.
     */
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
    private var mItemsScan: ArrayList<MovedNoteScan>? = arrayListOf()

    private fun setStatusButtonUI(){
        // The extra menu item is visible only while the page has no whMvId.
        getMenuOther()?.isVisible = getPage()?.data?.whMvId == null
    }

    private fun setToLocationType(type: String?) {
        // Only "Y" selects the multi-destination card. Null or any other value selects single
        // destination.
        val cardLeft = type == "Y"
        findViewById<XMaterialCardView>(R.id.materialCardView_MultiDestination)?.apply {
            setCardBackgroundColor(getColor(if (cardLeft) ColorsTheme.COLOR1 else ColorsTheme.COLOR12))
            setStrokeColor(getColor(if (cardLeft) ColorsTheme.COLOR1 else ColorsTheme.COLOR8))
        }
        findViewById<XMaterialCardView>(R.id.materialCardView_SingleDestination)?.apply {
            setCardBackgroundColor(getColor(if (cardLeft) ColorsTheme.COLOR12 else ColorsTheme.COLOR1))
            setStrokeColor(getColor(if (cardLeft) ColorsTheme.COLOR8 else ColorsTheme.COLOR1))
        }
        // From here `type` means the pallet type of the first record. The destination flag passed
        // in survives only as cardLeft.
        val typeName = getPage()?.cmdGrp3Retrieve?.tWhMv?.getOrNull(0)?.palletTypIdx
        val type = MovedNoteCommon.movedNoteTypeFromId(
            typeName
        )
        val btn = getString(
            if (type == MovedNoteCommon.MovedNoteType.PALLET)
                R.string.pallet
            else
                R.string.product
        )
        findViewById<XTextView>(R.id.textView_MultiDestinationEnd)?.text = btn
        findViewById<XTextView>(R.id.textView_SingleDestinationBegin)?.text = btn

        val textColorLeft = getColor(if (cardLeft) ColorsTheme.COLOR12 else ColorsTheme.COLOR1)
        val textColorRight = getColor(if (cardLeft) ColorsTheme.COLOR1 else ColorsTheme.COLOR12)

        val arrowLeft = if (cardLeft) R.drawable.arrow_right_white else R.drawable.arrow_right_blue
        val arrowRight = if (cardLeft) R.drawable.arrow_right_blue else R.drawable.arrow_right_white

        findViewById<XImageView>(R.id.imageView_MultiDestinationArrowRight)?.setImageResourceTheme(arrowLeft)
        findViewById<XTextView>(R.id.textView_MultiDestinationBegin)?.setTextColor(textColorLeft)
        findViewById<XTextView>(R.id.textView_MultiDestinationEnd)?.setTextColor(textColorLeft)

        findViewById<XImageView>(R.id.imageView_SingleDestinationArrowRight)?.setImageResourceTheme(arrowRight)
        findViewById<XTextView>(R.id.textView_SingleDestinationBegin)?.setTextColor(textColorRight)
        findViewById<XTextView>(R.id.textView_SingleDestinationEnd)?.setTextColor(textColorRight)

        when (type) {
            MovedNoteCommon.MovedNoteType.PROD, MovedNoteCommon.MovedNoteType.OUT_PALLET -> {
                val prodIndex = mItemsScan?.indexOfFirst { it.id == ScanType.PRODUCT.id } ?: -1
                val toIndex =
                    mItemsScan?.indexOfFirst { it.id == ScanType.LOCATION_TO.id } ?: -1
                // Rows are matched by id, not position. Multi-destination puts LOCATION_TO before
                // PRODUCT; single puts PRODUCT first. Each swap runs only when the order is wrong,
                // so repeated calls leave the list unchanged.
                if (cardLeft.not() && prodIndex > toIndex) {
                    Collections.swap(mItemsScan, toIndex, prodIndex)
                } else if (cardLeft && prodIndex < toIndex) {
                    Collections.swap(mItemsScan, prodIndex, toIndex)
                }
            }
            MovedNoteCommon.MovedNoteType.PALLET -> {
                val st = mItemsScan?.firstOrNull { it.id == ScanType.LOCATION_TO.id }
                val to = mItemsScan?.indexOfFirst { it.id == ScanType.LOCATION_TO.id } ?: -1
                val maxIndex = mItemsScan?.lastIndex ?: 0
                if (cardLeft.not()) { //单目的地，移除LOCATION_TO追加到最后
                    // The move only happens when LOCATION_TO is not already last, and below only
                    // when it is last. This keeps repeated toggles from shifting other rows.
                    if(to < maxIndex){
                        mItemsScan?.remove(st)
                        mItemsScan?.add(mItemsScan!!.lastIndex + 1, st!!)
                    }
                } else {
                    if(to == maxIndex){//多目的地，移除LOCATION_TO添加到第2，Location From为0
                        mItemsScan?.remove(st)
                        mItemsScan?.add(2, st!!)
                    }
                }
            }
            else -> {}
        }

        // The adapter is rebuilt after the reorder so the list shows the new row order.
        setScanItemsAdapter()
    }

    fun setUI() {
        val page = getPage()
        val data = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        // Flags count only when equal to "Y". A missing record makes every flag false.
        val multiToLocationFlag = data?.multiToLocationFlag == "Y"
        val multiFromLocationFlag = data?.multiFromLocationFlag == "Y"
        val multiPalletFlag = data?.multiPalletFlag == "Y"
        if (data?.fromWhId != null) {
            setItemScanText(ScanType.WAREHOUSE_FROM, data?.fromWhIdXShow)
            setNextActive()
        }
        if (data?.toWhId != null) {
            setItemScanText(ScanType.WAREHOUSE_TO, data?.toWhIdXShow)
            setNextActive()
        }
        // The reference number is shown when set. When it is unset, it is shown only if grouped
        // product items already exist.
        if (data?.whMvOrdRefId == null) {
            val sum = page?.groupProdItems?.size ?: 0
            if (sum > 0) { //表格里有数据
                setItemScanText(ScanType.REF_NO, data?.whMvOrdRefIdXShow)
                setNextActive()
            }
        } else {
            setItemScanText(ScanType.REF_NO, data?.whMvOrdRefIdXShow)
            setNextActive()
        }
        // No step is made active until both warehouses are known.
        if (data?.fromWhId == null || data.toWhId == null) {
            //nothing
        } else {
            val type = MovedNoteCommon.movedNoteTypeFromId(data.palletTypIdx)
            when (type) {
                MovedNoteCommon.MovedNoteType.IN_PALLET -> {
                    if (data.fromWhId == null || data.toWhId == null) {
                        //nothing
                    } else {
                        // For IN_PALLET the from location comes first. Once it is known, scanning
                        // goes to pallet when multiple pallets are allowed, otherwise to product.
                        if (data.fromLocationId == null) {
                            setActive(ScanType.LOCATION_FROM.id)
                        } else {
                            if (multiPalletFlag) {
                                setActive(ScanType.PALLET.id)
                            } else {
                                setActive(ScanType.PRODUCT.id)
                            }
                        }
                    }
                }
                MovedNoteCommon.MovedNoteType.OUT_PALLET -> {
                    setActive(ScanType.PALLET.id)
                }
                MovedNoteCommon.MovedNoteType.PALLET -> {
                    if (multiToLocationFlag) {//To location为多时，跳到To location
                        setActive(ScanType.LOCATION_TO.id)
                    } else {
                        setActive(ScanType.PALLET.id)
                    }
                }
                MovedNoteCommon.MovedNoteType.PROD -> {
                    // For PROD a single, known from location skips to LOCATION_TO or PRODUCT.
                    // Every other case starts at LOCATION_FROM.
                    if (multiFromLocationFlag.not() && data.fromLocationId != null && multiToLocationFlag) {
                        setActive(ScanType.LOCATION_TO.id)
                    } else if (multiFromLocationFlag.not() && data.fromLocationId != null) {
                        setActive(ScanType.PRODUCT.id)
                    } else {
                        setActive(ScanType.LOCATION_FROM.id)
                    }
                }
                else -> {}
            }
        }
        // When a location or pallet is single-valued, its value is copied into mData and
        // displayed. In multi mode it is left to be scanned.
        if (multiToLocationFlag.not() && data?.toLocationId != null) {
            mData?.toLocationId = data.toLocationId
            mData?.toLocationNameCN = data.toLocationIdXShow
            setItemScanText(ScanType.LOCATION_TO, data.toLocationIdXShow)
        }
        if (multiFromLocationFlag.not() && data?.fromLocationId != null) {
            mData?.fromLocationId = data.fromLocationId
            mData?.fromLocationNameCN = data.fromLocationIdXShow
            setItemScanText(ScanType.LOCATION_FROM, data.fromLocationIdXShow)
        }
        if (multiPalletFlag.not() && data?.palletId != null) {
            mData?.palletId = data.palletId
            mData?.palletIdXShow = data.palletIdXShow
            setItemScanText(ScanType.PALLET, data.palletIdXShow)
        }
        setUIToLocationType()//To location右侧按钮初始化显示, 获取页面状态
        setUIPalletType()
        setFocusSelected()

        setFooter()
    }

    private fun setUIPalletType() {
        val data = getPage()?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val type = MovedNoteCommon
            .movedNoteTypeFromId(data?.palletTypIdx)
        findViewById<XConstraintLayout>(R.id.constraint_PalletType)?.visibility = when (type) {
            MovedNoteCommon.MovedNoteType.IN_PALLET -> View.VISIBLE
            else -> View.GONE
        }
        // The pallet type is applied only while its panel is visible, which happens only for
        // IN_PALLET.
        if (findViewById<XConstraintLayout>(R.id.constraint_PalletType)?.visibility == View.VISIBLE) {
            setPalletType(data?.multiPalletFlag)
        }
    }

    private fun setUIToLocationType() {
        val page = getPage()
        val data = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val xUseLocationFlag = page?.cmdGrp1?.xMVar?.xUseLocationFlag
        val type = MovedNoteCommon
            .movedNoteTypeFromId(data?.palletTypIdx)
        findViewById<XConstraintLayout>(R.id.constraint_ToLocationType)?.visibility = when {
            // The destination toggle needs a non-IN_PALLET type and xUseLocationFlag "Y".
            // Otherwise it is hidden and the scan order is not changed.
            type != MovedNoteCommon.MovedNoteType.IN_PALLET && xUseLocationFlag == "Y" -> View.VISIBLE
            else -> View.GONE
        }
        if (findViewById<XConstraintLayout>(R.id.constraint_ToLocationType)?.visibility == View.VISIBLE) {
            setToLocationType(data?.multiToLocationFlag)
        }
    }
}
