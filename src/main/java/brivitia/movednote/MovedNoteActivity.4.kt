package brivitia.movednote

import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputItems
import brivitia.common.widget.XInputText
import brivitia.movednote.adapter.MovedNoteGroupPalletItemsAdapter
import brivitia.movednote.dialog.WhMvOrdRefTypIdxDialog
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.lookup.LookupTWhMvPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletTypIdxModel
import brivitia.movednoteapi.lookup.LookupTWhMvToLocationIdModel

class MovedNoteActivity : BaseActivity(),
        ApiDialog.OnApiAlertListener,
        AlertDialog2.Listener.OnButtonClick,
        AlertIntervalDialog.Listener.OnDialogDismiss,
        WhMvOrdRefTypIdxDialog.OnWhMvOrdRefTypIdxListener {

    /**
     * The ids are the dropdown item keys, 0 for multiple and 1 for single; the same holds for the
     * two enums below.
     */
    enum class FromLocType(val id: Int) {
        MULTIPLE_SOURCE(0),
        SINGLE_SOURCE(1)
    }

    enum class ToLocType(val id: Int) {
        MULTIPLE_DES(0),
        SINGLE_DES(1)
    }

    enum class PalletType(val id: Int) {
        MULTIPLE_PALLET(0),
        SINGLE_PALLET(1)
    }

    private var mPalletItemDelete: CmdGrp3Model.Response.TWhMvPallet? = null
    private var mToLocation: LookupTWhMvToLocationIdModel.Response? = null
    private var mPallet: LookupTWhMvPalletIdModel.Response? = null

    private fun setMenuUI() {
        // The extra menu item shows only while the page data has no whMvId.
        getMenuOther()?.isVisible = getPage()?.data?.whMvId == null
    }

    private fun setFromLocation(fromLocationIdXShow: String?) {
        findViewById<XInputText>(R.id.inputText_FromLocation)?.setText(fromLocationIdXShow)
    }

    private fun setFromWhUI(fromWhIdXShow: String?) {
        findViewById<XInputText>(R.id.inputText_FromWarehouse)?.setText(fromWhIdXShow)
    }

    private fun setToLocation(toLocationIdXShow: String?) {
        findViewById<XInputText>(R.id.inputText_ToLocation)?.setText(toLocationIdXShow)
    }

    private fun setToWhUI(toWhIdXShow: String?) {
        findViewById<XInputText>(R.id.inputText_ToWarehouse)?.setText(toWhIdXShow)
    }

    private fun setFromLocationType() {
        findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.apply {
            // Cleared first so calling this again does not add the items twice.
            clear()
            addItem(FromLocType.MULTIPLE_SOURCE.id, getString(R.string.multiple_source))
            addItem(FromLocType.SINGLE_SOURCE.id, getString(R.string.single_source))
        }
    }

    private fun setToLocationType() {
        findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.apply {
            clear()
            addItem(ToLocType.MULTIPLE_DES.id, getString(R.string.multiple_destination))
            addItem(ToLocType.SINGLE_DES.id, getString(R.string.single_destination))
        }
    }

    private fun setPalletType() {
        findViewById<XDropdown>(R.id.dropDown_PalletType)?.apply {
            clear()
            addItem(PalletType.MULTIPLE_PALLET.id, getString(R.string.multiple_pallet))
            addItem(PalletType.SINGLE_PALLET.id, getString(R.string.single_pallet))
        }
    }

    fun setMovedNoteType(palletTypIdx: ArrayList<LookupTWhMvPalletTypIdxModel.Response>?) {
        findViewById<XDropdown>(R.id.dropDown_Type)?.apply {
            clear()
            // A null list leaves the dropdown empty after the clear.
            palletTypIdx?.forEach {
                addItem(it.palletTypIdx, it.palletTypIdxXShow)
            }
        }
    }

    private fun setPallet(palletIdXShow: String?) {
        findViewById<XInputText>(R.id.inputText_Pallet)?.setText(palletIdXShow)
    }

    private fun setDataToLocation() {
        val page = getPage()
        val mToLocation = this.mToLocation
        val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        // Picking the location that is already set clears it, along with multiUomFlag, so a second
        // tap on the same entry deselects it.
        if (mv?.toLocationId == mToLocation?.locationId) {
            mv?.toLocationId = null
            mv?.toLocationIdXShow = null
            mv?.multiUomFlag = null
        } else {
            mv?.toLocationId = mToLocation?.locationId
            mv?.toLocationIdXShow = mToLocation?.locationNameCN

            // The warehouse is filled from the location only when none is chosen yet; an existing
            // warehouse is kept even if it differs.
            if (mv?.toWhId == null && mToLocation?.whId != null) {
                mv?.toWhId = mToLocation.whId
                mv?.toWhIdXShow = mToLocation.whNameCN
                mv?.multiUomFlag = mToLocation.multiUomFlag
                setToWhUI(mv?.toWhIdXShow)
            }
        }

        setToLocation(mv?.toLocationIdXShow)
        val cmdGrp3Retrieve = page?.cmdGrp3Retrieve
        val movedNoteType = MovedNoteCommon.movedNoteTypeFromId(cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx)
        // The destination is pushed down to pallets or to product rows depending on the note type;
        // product notes then regroup, since groupProdItems is built from those rows.
        if (movedNoteType == MovedNoteCommon.MovedNoteType.PALLET) {
            cmdGrp3Retrieve.setPalletToLocationSingleDestination()
        } else {//product item
            cmdGrp3Retrieve.setProdToLocationSingleDestination()
            page?.apply {
                groupProdItems = this.cmdGrp3Retrieve.transformProdItemToGroup()
            }
        }
    }

    private fun setDataPallet() {
        val page = getPage()
        // Does nothing while no pallet has been looked up.
        mPallet?.apply {
            val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
            // Picking the same pallet again clears it, and its destination location too, because
            // that location came from the pallet.
            if (mv?.palletId == palletId) {
                mv?.palletId = null
                mv?.palletIdXShow = null
                mv?.toLocationId = null
                mv?.toLocationIdXShow = null
                setToLocation(mv?.toLocationIdXShow)

            } else {
                mv?.palletId = palletId
                mv?.palletIdXShow = palletCode
                mv?.toLocationId = locationId
                mv?.toLocationIdXShow = locationNameCN
                setToLocation(mv?.toLocationIdXShow)

                // As with the location, the pallet's warehouse is used only when no destination
                // warehouse is set.
                if (mv?.toWhId == null && whId != null) {
                    mv?.toWhId = whId
                    mv?.toWhIdXShow = whNameCN
                    setToWhUI(mv?.toWhIdXShow)
                }
            }
            setPallet(mv?.palletIdXShow)

            // Runs after both branches so the product rows and groupProdItems follow the new
            // pallet, or its removal.
            page?.cmdGrp3Retrieve.setProdPalletSingleDestination()
            page?.apply {
                groupProdItems = cmdGrp3Retrieve.transformProdItemToGroup()
            }
        }
    }

    private fun setAdapterPallet() {
        findViewById<XInputItems>(R.id.inputItems_Pallet).recyclerView.apply {
            val multiToLocationIdx = getPage()?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.multiToLocationFlag
            // The adapter is built once; later calls swap in the current pallet list and flag and
            // refresh the whole list.
            if (this?.adapter == null) {
                this?.setLinearVertical(this@MovedNoteActivity, isVertical = true)
                MovedNoteGroupPalletItemsAdapter(getPage()?.cmdGrp3Retrieve?.tWhMvPallet, isShowDetail = false, multiToLocationIdx).apply {
                    setOnItemClickListener { _, pallet ->
                        val page = getPage()
                        val palletPalletId = LookupTWhMvPalletPalletIdModel.Response()
                        palletPalletId.palletId = pallet?.palletId
                        palletPalletId.palletCode = pallet?.palletIdXShow
                        palletPalletId.fromLocationId = pallet?.fromLocationId
                        palletPalletId.fromLocationName = pallet?.fromLocationIdXShow
                        // locationNameCN takes the from-location name, the same value as
                        // fromLocationName.
                        palletPalletId.locationNameCN = pallet?.fromLocationIdXShow
                        palletPalletId.toLocationId = pallet?.toLocationId
                        palletPalletId.toLocationName = pallet?.toLocationIdXShow
                        palletPalletId.palletProdCount = pallet?.palletProdCount
                        // Request code 8 identifies this screen's result when it returns.
                        start(MovedNotePalletInputActivity.newInstance(this@MovedNoteActivity,
                                this@MovedNoteActivity.pageId,
                                palletPalletId,
                                page?.cmdGrp1,
                                page?.cmdGrp3Retrieve,
                                page?.tWhMvPalletDelete), this@MovedNoteActivity, 8)
                    }
                    setOnItemRemoveListener { _, pallet ->
                        mPalletItemDelete = pallet
                        AlertDialog2.Builder()
                                .setIsCancelable(false)
                                .setMessage(getString(R.string.do_you_want_to_delete_item))
                                .setButtonRightText(getString(R.string.ok))
                                .setButtonLeftText(getString(R.string.cancel))
                                .show(supportFragmentManager, "TAG_DIALOG_DELETE_PALLET_ITEM")
                    }
                }.also {
                    this?.adapter = it
                }
            } else if (this.adapter is MovedNoteGroupPalletItemsAdapter) {
                (this.adapter as MovedNoteGroupPalletItemsAdapter).apply {
                    data = getPage()?.cmdGrp3Retrieve?.tWhMvPallet
                    this.multiToLocationIdx = multiToLocationIdx
                    notifyDataSetChanged()
                }
            }
        }
    }

}
