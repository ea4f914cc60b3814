package brivitia.movednote

import android.view.View
import android.widget.ScrollView
import com.google.android.material.card.MaterialCardView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.preferences.ModeActivity
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setHideKeyBoardOnScroll
import brivitia.common.utility.setOnTouchHideKeyboardListener
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputItems
import brivitia.common.widget.XInputText
import brivitia.movednote.dialog.WhMvOrdRefTypIdxDialog
import brivitia.movednote.lookup.TWhMvFromLocationIdLookupActivity
import brivitia.movednote.lookup.TWhMvFromWhIdLookupActivity
import brivitia.movednote.lookup.TWhMvPalletIdLookupActivity
import brivitia.movednote.lookup.TWhMvPalletPalletIdLookupActivity
import brivitia.movednote.lookup.TWhMvProdPalletIdLookupActivity
import brivitia.movednote.lookup.TWhMvProdProdIdLookupActivity
import brivitia.movednote.lookup.TWhMvToLocationIdLookupActivity
import brivitia.movednote.lookup.TWhMvToWhIdLookupActivity
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.lookup.LookupTWhMvFromLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvFromWhIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvRequest
import brivitia.movednoteapi.lookup.LookupTWhMvToLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvToWhIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefTypIdxModel

/**
 * Header screen for a moved note: type, warehouses, locations, pallet and document reference, plus
 * the product and pallet item lists. It hands off to the scan and summary screens.
 */
class MovedNoteActivity : BaseActivity()
        , ApiDialog.OnApiAlertListener
        , AlertDialog2.Listener.OnButtonClick
        , AlertIntervalDialog.Listener.OnDialogDismiss
        , WhMvOrdRefTypIdxDialog.OnWhMvOrdRefTypIdxListener {

    // getIntExtra never returns null, and a missing extra gives -1, so this value is never null
    // despite its type.
    private val whMvId: Int? by lazy { intent.getIntExtra("WHMV_ID", -1) }
    private val isRevise: Boolean by lazy { intent.getBooleanExtra("IS_REVISE", false) }
    // This is resolved once, on first read, and then cached, so mPageId must already be set by
    // then. Later reassignments of the singleton's page, such as clearing it in onBackPress, are
    // not seen through this property. updateDataHeader reads the singleton afresh instead.
    val page: MovedNoteSingleton.MovedNotePage? by lazy { MovedNoteSingleton.instance(mPageId).page }

    // This is the key into MovedNoteSingleton. It must be set before page or any handler is used;
    // otherwise the lateinit access throws.
    lateinit var mPageId: String

    // Dropdown values are compared with these ids: 0 is multiple and 1 is single in all three
    // enums.
    private enum class FromLocType(val id: Int) {
        MULTIPLE_SOURCE(0),
        SINGLE_SOURCE(1),
    }

    private enum class ToLocType(val id: Int) {
        MULTIPLE_DES(0),
        SINGLE_DES(1)
    }

    private enum class PalletType(val id: Int) {
        MULTIPLE_PALLET(0),
        SINGLE_PALLET(1)
    }

    private fun updateDataHeader() {
        val movedNote = XApp.instance?.movedNote ?: return
        val page = MovedNoteSingleton.instance(mPageId).page
        movedNote.palletTypIdxXShow = findViewById<XDropdown>(R.id.dropDown_Type)?.text
        movedNote.fromWhIdXShow = findViewById<XInputText>(R.id.inputText_FromWarehouse)?.text
        movedNote.toWhIdXShow = findViewById<XInputText>(R.id.inputText_ToWarehouse)?.text
        movedNote.postingDate = page?.tPosting?.firstOrNull()?.postingDate

        // Any flag other than "Y" counts as single, so the shown pallet text is copied; with "Y"
        // the display value is cleared. The from- and to-location fields below follow the same
        // rule.
        if (!movedNote.multiPalletFlag.equals("Y")) {
            movedNote.palletIdXShow = findViewById<XInputText>(R.id.inputText_Pallet)?.text
        } else {
            movedNote.palletIdXShow = null
        }
        if (!movedNote.multiFromLocationFlag.equals("Y")) {
            movedNote.fromLocationIdXShow = findViewById<XInputText>(R.id.inputText_FromLocation)?.text
        } else {
            movedNote.fromLocationIdXShow = null
        }
        if (!movedNote.multiToLocationFlag.equals("Y")) {
            movedNote.toLocationIdXShow = findViewById<XInputText>(R.id.inputText_ToLocation)?.text
        } else {
            movedNote.toLocationIdXShow = null
        }

        // This is called after every field is assigned, so the update sees the whole header.
        XApp.updateMovedNote()
    }

    private fun onBackPress() {
        // The snapshot is serialized before page is cleared below, so the stored JSON still holds
        // the page.
        val jSon = gsonCreate().toJson(MovedNoteSingleton.instance(mPageId!!))
        MovedNoteSingleton.phantom(mPageId!!, jSon!!)
        MovedNoteSingleton.instance(mPageId).page = null
        finish()
    }

    // Type table, giving multiOutFlag and then pallet controls: IN_PALLET N/shown, IN N/hidden,
    // OUT_PALLET Y/shown, OUT N/hidden, TRANSFER Y/hidden. An unknown or missing type keeps the
    // defaults: controls shown and a null flag, which selects single source and single
    // destination.
    private fun setUIByPalletTypIdx() {
        val cmdGrp1 = page?.cmdGrp1
        var isVisibilityPallet = true
        var multiOutFlag: String? = null
        when (MovedNoteCommon.movedNoteTypeFromId(page?.tWhMv?.firstOrNull()?.palletTypIdx)) {
            MovedNoteCommon.MovedNoteType.IN_PALLET -> {
                multiOutFlag = "N"
                isVisibilityPallet = true
            }

            MovedNoteCommon.MovedNoteType.IN -> {
                multiOutFlag = "N"
                isVisibilityPallet = false
            }

            MovedNoteCommon.MovedNoteType.OUT_PALLET -> {
                multiOutFlag = "Y"
                isVisibilityPallet = true
            }

            MovedNoteCommon.MovedNoteType.OUT -> {
                multiOutFlag = "N"
                isVisibilityPallet = false
            }

            MovedNoteCommon.MovedNoteType.TRANSFER -> {
                multiOutFlag = "Y"
                isVisibilityPallet = false
            }
            else -> {
                // ignore
            }
        }

        //dropDown FromLocationType
        val dropDownFromLocationType = findViewById<XDropdown>(R.id.dropDown_FromLocationType)
        val inputTextFromLocation = findViewById<XInputText>(R.id.inputText_FromLocation)
        if (isVisibilityPallet) {
            dropDownFromLocationType?.visibility = View.VISIBLE
            inputTextFromLocation?.visibility = if (dropDownFromLocationType?.value == FromLocType.SINGLE_SOURCE.id && cmdGrp1?.xMVar?.xUseLocationFlag == "Y") View.VISIBLE else View.GONE
            dropDownFromLocationType?.value = if (multiOutFlag?.equals("Y") == true) FromLocType.MULTIPLE_SOURCE.id else FromLocType.SINGLE_SOURCE.id
        } else {
            dropDownFromLocationType?.visibility = View.GONE
            inputTextFromLocation?.visibility = if (cmdGrp1?.xMVar?.xUseLocationFlag == "Y") View.VISIBLE else View.GONE
            dropDownFromLocationType?.value = FromLocType.SINGLE_SOURCE.id
        }

        // This overrides both branches above. Unless the location setting is "Y", both
        // from-location controls stay hidden whatever the type.
        if (cmdGrp1?.xMVar?.xUseLocationFlag != "Y") {
            dropDownFromLocationType?.visibility = View.GONE
            inputTextFromLocation?.visibility = View.GONE
        }

        //dropDown ToLocationType
        if (isVisibilityPallet) {
            findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.apply {
                visibility = View.VISIBLE
                // A flag of "Y" selects multiple destinations; "N" or no flag selects single.
                value = if (multiOutFlag?.equals("Y") == true) ToLocType.MULTIPLE_DES.id else ToLocType.SINGLE_DES.id
            }
            findViewById<XInputText>(R.id.inputText_ToLocation)?.apply {
                visibility = if (cmdGrp1?.xMVar?.xUseLocationFlag == "Y") View.VISIBLE else View.GONE
                isReadOnly = true
            }
        } else {
            findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.apply {
                visibility = View.GONE
                // With pallet controls hidden, the to-location type is fixed to multiple
                // destinations. The input itself stays editable and follows the location setting.
                value = ToLocType.MULTIPLE_DES.id
            }
            findViewById<XInputText>(R.id.inputText_ToLocation)?.apply {
                visibility = if (cmdGrp1?.xMVar?.xUseLocationFlag == "Y") View.VISIBLE else View.GONE
                isReadOnly = false
            }
        }

        //dropDown PalletType
        if (isVisibilityPallet) {
            // Lot
            when (MovedNoteCommon.movedNoteTypeFromId(page?.tWhMv?.firstOrNull()?.palletTypIdx)) {
                MovedNoteCommon.MovedNoteType.IN_PALLET, MovedNoteCommon.MovedNoteType.OUT_PALLET -> {
                    findViewById<XDropdown>(R.id.dropDown_PalletType)?.apply {
                        visibility = View.VISIBLE
                        // Update text if init screen
                        if (text?.isEmpty() == true) {
                            // The default is set only while the dropdown text is empty, so a
                            // choice already made survives a rebuild. When there is no type, 1 is
                            // passed.
                            value = MovedNoteCommon.defaultPalletType(page?.tWhMv?.firstOrNull()?.palletTypIdx?.toInt() ?: 1)
                        }
                    }
                    findViewById<XInputText>(R.id.inputText_Pallet)?.apply {
                        visibility = if (findViewById<XDropdown>(R.id.dropDown_PalletType)?.value == PalletType.SINGLE_PALLET.id) View.VISIBLE else View.GONE
                    }
                    // Check readonly location if visible pallet
                    findViewById<XInputText>(R.id.inputText_ToLocation)?.apply {
                        // The to-location is shown only alongside a visible single-pallet input,
                        // and it is read-only in this mode.
                        visibility = findViewById<XInputText>(R.id.inputText_Pallet)?.visibility ?: View.GONE
                        isReadOnly = true
                    }
                }
                else -> {
                    // Only a type outside the five known ones reaches this branch. IN, OUT and
                    // TRANSFER turn isVisibilityPallet off above, and only IN_PALLET and
                    // OUT_PALLET leave it on. Such a type is treated as single pallet, with the
                    // pallet input shown.
                    findViewById<XDropdown>(R.id.dropDown_PalletType)?.apply {
                        visibility = View.GONE
                        value = PalletType.SINGLE_PALLET.id
                    }
                    findViewById<XInputText>(R.id.inputText_Pallet)?.apply {
                        visibility = View.VISIBLE
                    }
                    // Check readonly location if visible pallet
                    findViewById<XInputText>(R.id.inputText_ToLocation)?.apply {
                        visibility = findViewById<XInputText>(R.id.inputText_Pallet)?.visibility ?: View.GONE
                        isReadOnly = true
                    }
                }
            }
        } else {
            findViewById<XDropdown>(R.id.dropDown_PalletType)?.apply {
                visibility = View.GONE
                value = PalletType.SINGLE_PALLET.id
            }
            findViewById<XInputText>(R.id.inputText_ToLocation)?.apply {
                visibility = findViewById<XInputText>(R.id.inputText_Pallet)?.visibility ?: View.GONE
                isReadOnly = false
            }
            // Lot
            when (MovedNoteCommon.movedNoteTypeFromId(page?.tWhMv?.firstOrNull()?.palletTypIdx)) {
                MovedNoteCommon.MovedNoteType.IN -> {
                    findViewById<XInputText>(R.id.inputText_Pallet)?.setVisibility(View.GONE)
                }
                MovedNoteCommon.MovedNoteType.OUT -> {
                    findViewById<XInputText>(R.id.inputText_Pallet)?.setVisibility(View.GONE)
                }
                else -> {
                    findViewById<XInputText>(R.id.inputText_Pallet)?.setVisibility(View.GONE)
                }
            }
        }
    }

    private fun setFromLocation(fromLocationIdXShow: String?) {
        findViewById<XInputText>(R.id.inputText_FromLocation)?.apply {
            visibility = findViewById<XInputText>(R.id.inputText_FromLocation)?.visibility ?: View.GONE
            value = when (fromLocationIdXShow) {
                // Only null clears the field. An empty string still produces a key, with empty
                // text.
                null -> null
                else -> FieldInputType.Data.Key("", fromLocationIdXShow, fromLocationIdXShow)
            }
        }
    }

    private fun setToLocation(toLocationIdXShow: String?) {
        findViewById<XInputText>(R.id.inputText_ToLocation)?.apply {
            visibility = findViewById<XInputText>(R.id.inputText_ToLocation)?.visibility ?: View.GONE
            // The field is read-only whenever the pallet input is visible, judged at call time, so
            // the pallet input must be updated first.
            this.isReadOnly = findViewById<XInputText>(R.id.inputText_Pallet)?.getVisibility() == View.VISIBLE
            value = when (toLocationIdXShow) {
                null -> null
                else -> FieldInputType.Data.Key("", toLocationIdXShow, toLocationIdXShow)
            }
        }
    }

    // Only IN, OUT and TRANSFER skip the update. OUT_PALLET, IN_PALLET and unknown types fill the
    // field, and hide it when the id is null or empty.
    private fun setPallet(palletIdXShow: String?) {
        var visibility = true
        when (MovedNoteCommon.movedNoteTypeFromId(page?.tWhMv?.firstOrNull()?.palletTypIdx)) {
            MovedNoteCommon.MovedNoteType.OUT_PALLET -> visibility = true
            MovedNoteCommon.MovedNoteType.IN -> visibility = false
            MovedNoteCommon.MovedNoteType.OUT -> visibility = false
            MovedNoteCommon.MovedNoteType.TRANSFER -> visibility = false
            else -> {
                // ignore
            }
        }
        // When the type hides pallets, the pallet input is left untouched: neither its visibility
        // nor its value changes.
        if (visibility) {
            findViewById<XInputText>(R.id.inputText_Pallet)?.apply {
                // The `this.` is required here. Inside apply, the local Boolean `visibility`
                // shadows the view's own property, so a bare name would refer to the local.
                this.visibility = if (palletIdXShow.isNullOrEmpty()) View.GONE else View.VISIBLE
                    value = when (palletIdXShow) {
                    null -> null
                    else -> FieldInputType.Data.Key("", palletIdXShow, palletIdXShow)
                }
            }
        }
    }

    private fun setWidgetEvent() {
        findViewById<ScrollView>(R.id.scrollView).setOnTouchHideKeyboardListener(this)

        findViewById<XInputItems>(R.id.inputItems_Product)?.recyclerView?.setHideKeyBoardOnScroll()
        findViewById<XInputItems>(R.id.inputItems_Pallet)?.recyclerView?.setHideKeyBoardOnScroll()

        /**
         * Switch to scan screen
         */
        findViewById<MaterialCardView>(R.id.materialCardView_ButtonSwitch)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The header fields are saved before handing over, because this activity finishes
                // right after starting the scan screen. The mode is then set to Scan and saved as
                // well.
                updateDataHeader()

                MovedNoteScanActivity.newInstance(this@MovedNoteActivity, whMvId, isRevise, mPageId).start(this@MovedNoteActivity, 6)

                XApp.instance?.movedNote?.modeActivity = ModeActivity.Scan
                XApp.updateMovedNote()
                finish()
            }
        })

        /**
         * <Type> dropDown
         */
        findViewById<XDropdown>(R.id.dropDown_Type)?.setOnXDropdownClickListener { _ ->
            if (!validateFieldDocType()) return@setOnXDropdownClickListener false

            return@setOnXDropdownClickListener true
        }
        findViewById<XDropdown>(R.id.dropDown_Type)?.setOnXDropdownValueChangedListener { _ ->
            val mvHeader = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
            mvHeader?.palletTypIdx = findViewById<XDropdown>(R.id.dropDown_Type)?.value
            mvHeader?.palletTypIdxXShow = findViewById<XDropdown>(R.id.dropDown_Type)?.text

            setUIByPalletTypIdx()
        }

        /**
         * <From Location Type> dropDown
         */
        findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.setOnXDropdownClickListener { _ ->
            if (!validateFieldFromLocationType()) return@setOnXDropdownClickListener false

            return@setOnXDropdownClickListener true
        }
        findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.setOnXDropdownValueChangedListener { _ ->
            val cmdGrp1 = page?.cmdGrp1
            val mvHeader = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            val cfgUseLocation = cmdGrp1?.xMVar?.xUseLocationFlag?.equals("Y") == true

            // Any value other than SINGLE_SOURCE, including none, stores "Y".
            mvHeader?.multiFromLocationFlag = if (findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.value == FromLocType.SINGLE_SOURCE.id) "N" else "Y"

            // The input shows only if the dropdown itself is visible, single source is chosen and
            // the location setting is "Y".
            findViewById<XInputText>(R.id.inputText_FromLocation)?.visibility = if (findViewById<XDropdown>(R.id.dropDown_FromLocationType).visibility == View.VISIBLE && findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.value == FromLocType.SINGLE_SOURCE.id && cfgUseLocation) View.VISIBLE else View.GONE

            // Choosing multiple sources drops the stored from-location, so setFromLocation below
            // clears the field. For single source the previous id is kept and shown again.
            if (findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.value == FromLocType.MULTIPLE_SOURCE.id) {
                mvHeader?.fromLocationId = null
                mvHeader?.fromLocationIdXShow = null
            }

            setFromLocation(mvHeader?.fromLocationIdXShow)
        }

        /**
         * <To Location Type> dropDown
         */
        findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.setOnXDropdownClickListener { _ ->
            if (!validateFieldToLocationType()) return@setOnXDropdownClickListener false

            return@setOnXDropdownClickListener true
        }
        findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.setOnXDropdownValueChangedListener { _ ->
            val cmdGrp1 = page?.cmdGrp1
            val mvHeader = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
            val cfgUseLocation = cmdGrp1?.xMVar?.xUseLocationFlag?.equals("Y") == true

            mvHeader?.multiToLocationFlag = if (findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.value == ToLocType.SINGLE_DES.id) "N" else "Y"
            // The input shows only if the dropdown itself is visible, single destination is chosen
            // and the location setting is "Y".
            findViewById<XInputText>(R.id.inputText_ToLocation)?.visibility = if (findViewById<XDropdown>(R.id.dropDown_ToLocationType).visibility == View.VISIBLE && findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.value == ToLocType.SINGLE_DES.id && cfgUseLocation) View.VISIBLE else View.GONE

            // Every change of to-location type makes the field editable again, even where pallet
            // mode had set it read-only.
            findViewById<XInputText>(R.id.inputText_ToLocation)?.isReadOnly = false

            if (findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.value == ToLocType.MULTIPLE_DES.id) {
                mvHeader?.toLocationId = null
                mvHeader?.toLocationIdXShow = null
                // Multiple destinations also clear multiUomFlag, not only the to-location.
                mvHeader?.multiUomFlag = null
            }

            setToLocation(mvHeader?.toLocationIdXShow)
        }

        /**
         * <Pallet Type> dropDown
         */
        findViewById<XDropdown>(R.id.dropDown_PalletType)?.setOnXDropdownClickListener { _ ->
            if (!validateFieldPalletType()) return@setOnXDropdownClickListener false

            return@setOnXDropdownClickListener true
        }
        findViewById<XDropdown>(R.id.dropDown_PalletType)?.setOnXDropdownValueChangedListener { _ ->
            val mvHeader = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            mvHeader?.multiPalletFlag = if (findViewById<XDropdown>(R.id.dropDown_PalletType)?.value == PalletType.SINGLE_PALLET.id) "N" else "Y"

            findViewById<XInputText>(R.id.inputText_Pallet)?.visibility = if (findViewById<XDropdown>(R.id.dropDown_PalletType).visibility == View.VISIBLE && findViewById<XDropdown>(R.id.dropDown_PalletType)?.value == PalletType.SINGLE_PALLET.id) View.VISIBLE else View.GONE

            // When the pallet type dropdown is hidden, only the flag and pallet visibility above
            // change. The to-location and the header ids are left as they are.
            if (findViewById<XDropdown>(R.id.dropDown_PalletType)?.visibility == View.VISIBLE) {
                findViewById<XInputText>(R.id.inputText_ToLocation)?.visibility = findViewById<XInputText>(R.id.inputText_Pallet)?.visibility ?: View.GONE
                findViewById<XInputText>(R.id.inputText_ToLocation)?.isReadOnly = true

                // Multiple pallets clear the pallet and the to-location together, since the
                // to-location field follows the single pallet input.
                if (findViewById<XDropdown>(R.id.dropDown_PalletType)?.value == PalletType.MULTIPLE_PALLET.id) {
                    mvHeader?.palletId = null
                    mvHeader?.palletIdXShow = null
                    mvHeader?.toLocationId = null
                    mvHeader?.toLocationIdXShow = null
                }

                setPallet(mvHeader?.palletIdXShow)
                // This must follow setPallet. setToLocation decides read-only from the pallet
                // input's visibility at the moment it runs, so swapping the two calls would use
                // the old visibility.
                setToLocation(mvHeader?.toLocationIdXShow)
            }
        }

        /**
         * <From WareHouse> inputText
         */
        findViewById<XInputText>(R.id.inputText_FromWarehouse)?.setOnXClickOnlyClickListener { _ ->
            if (!validateFieldFromWarehouse()) return@setOnXClickOnlyClickListener

            val s = page
            val mvHeader = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            // The lookup request is built by copying the header through JSON; a failed parse yields null
            val mvHeaderJson = gsonCreate().toJson(mvHeader)
            val mvHeaderRequest = (try {
                gsonCreate().fromJson(mvHeaderJson, LookupTWhMvRequest.TWhMv::class.java)
            } catch (e: Exception) {
                null
            }) ?: LookupTWhMvRequest.TWhMv()
            val requestObj = LookupTWhMvRequest().also { it.tWhMv = mvHeaderRequest }
            val requestJson = gsonCreate().toJson(requestObj)
            val request = try {
                gsonCreate().fromJson(requestJson, LookupTWhMvFromWhIdModel.Request::class.java)
            } catch (e: Exception) {
                null
            }
            // If the second parse failed, request is null, this clear is skipped and the lookup
            // starts with a null request. The current id is read from the header and passed
            // separately as the last argument.
            request?.tWhMv?.fromWhId = null
            TWhMvFromWhIdLookupActivity.newInstance(this, s?.cmdGrp1, request, s?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.fromWhId).start(this, 0)
        }

        /**
         * <To WareHouse> inputText
         */
        findViewById<XInputText>(R.id.inputText_ToWarehouse)?.setOnXClickOnlyClickListener { _ ->
            if (!validateFieldToWarehouse()) return@setOnXClickOnlyClickListener

            val s = page
            val mvHeader = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            val mvHeaderJson = gsonCreate().toJson(mvHeader)
            val mvHeaderRequest = (try {
                gsonCreate().fromJson(mvHeaderJson, LookupTWhMvRequest.TWhMv::class.java)
            } catch (e: Exception) {
                null
            }) ?: LookupTWhMvRequest.TWhMv()
            val requestObj = LookupTWhMvRequest().also { it.tWhMv = mvHeaderRequest }
            val requestJson = gsonCreate().toJson(requestObj)
            val request = try {
                gsonCreate().fromJson(requestJson, LookupTWhMvToWhIdModel.Request::class.java)
            } catch (e: Exception) {
                null
            }
            request?.tWhMv?.toWhId = null
            TWhMvToWhIdLookupActivity.newInstance(this, s?.cmdGrp1, request, s?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.toWhId).start(this, 1)
        }

        /**
         * <From Location> inputText
         */
        findViewById<XInputText>(R.id.inputText_FromLocation)?.setOnXClickOnlyClickListener { _ ->
            val mvHeader = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            val mvHeaderJson = gsonCreate().toJson(mvHeader)
            val mvHeaderRequest = (try {
                gsonCreate().fromJson(mvHeaderJson, LookupTWhMvRequest.TWhMv::class.java)
            } catch (e: Exception) {
                null
            }) ?: LookupTWhMvRequest.TWhMv()
            val requestObj = LookupTWhMvRequest().also { it.tWhMv = mvHeaderRequest }
            val requestJson = gsonCreate().toJson(requestObj)
            val request = try {
                gsonCreate().fromJson(requestJson, LookupTWhMvFromLocationIdModel.Request::class.java)
            } catch (e: Exception) {
                null
            }

            val header = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            request?.tWhMv?.fromLocationId = null
            TWhMvFromLocationIdLookupActivity.newInstance(this, page?.cmdGrp1, request, header?.fromLocationId).start(this, 13)
        }

        /**
         * <To Location> inputText
         */
        findViewById<XInputText>(R.id.inputText_ToLocation)?.setOnXClickOnlyClickListener { _ ->
            val mvHeader = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            val mvHeaderJson = gsonCreate().toJson(mvHeader)
            val mvHeaderRequest = (try {
                gsonCreate().fromJson(mvHeaderJson, LookupTWhMvRequest.TWhMv::class.java)
            } catch (e: Exception) {
                null
            }) ?: LookupTWhMvRequest.TWhMv()
            val requestObj = LookupTWhMvRequest().also { it.tWhMv = mvHeaderRequest }
            val requestJson = gsonCreate().toJson(requestObj)
            val request = try {
                gsonCreate().fromJson(requestJson, LookupTWhMvToLocationIdModel.Request::class.java)
            } catch (e: Exception) {
                null
            }

            val header = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            request?.tWhMv?.toLocationId = null
            TWhMvToLocationIdLookupActivity.newInstance(this, page?.cmdGrp1, request, header?.toLocationId).start(this, 11)
        }

        /**
         * <Pallet> inputText
         */
        findViewById<XInputText>(R.id.inputText_Pallet)?.setOnXClickOnlyClickListener { _ ->
            val mvHeader = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            val mvHeaderJson = gsonCreate().toJson(mvHeader)
            val mvHeaderRequest = (try {
                gsonCreate().fromJson(mvHeaderJson, LookupTWhMvRequest.TWhMv::class.java)
            } catch (e: Exception) {
                null
            }) ?: LookupTWhMvRequest.TWhMv()
            val requestObj = LookupTWhMvRequest().also { it.tWhMv = mvHeaderRequest }
            val requestJson = gsonCreate().toJson(requestObj)
            val request = try {
                gsonCreate().fromJson(requestJson, LookupTWhMvPalletIdModel.Request::class.java)
            } catch (e: Exception) {
                null
            }

            val header = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            // The pallet lookup also drops the to-location from its request, alongside the pallet
            // id.
            request?.tWhMv?.palletId = null
            request?.tWhMv?.toLocationId = null
            TWhMvPalletIdLookupActivity.newInstance(this, page?.cmdGrp1, request, header?.palletId).start(this, 14)
        }

        /**
         * <AddProduct> inputItems
         */
        findViewById<XInputItems>(R.id.inputItems_Product)?.setOnXClickListener { _ ->
            if (!validateFieldAddProductOrPallet()) return@setOnXClickListener

            val cmdGrp1 = page?.cmdGrp1
            val page = page
            val mvHeader = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
            val mvHeaderJson = gsonCreate().toJson(mvHeader)
            val mvHeaderRequest = (try {
                gsonCreate().fromJson(mvHeaderJson, LookupTWhMvRequest.TWhMv::class.java)
            } catch (e: Exception) {
                null
            }) ?: LookupTWhMvRequest.TWhMv()
            val requestObj = LookupTWhMvRequest().also { it.tWhMv = mvHeaderRequest }
            val requestJson = gsonCreate().toJson(requestObj)
            // Only OUT_PALLET uses the product-by-pallet lookup. Every other type, unknown ones
            // included, uses the product lookup with the page id and the delete lists.
            when (MovedNoteCommon.movedNoteTypeFromId(mvHeader?.palletTypIdx)) {
                MovedNoteCommon.MovedNoteType.OUT_PALLET -> TWhMvProdPalletIdLookupActivity.newInstance(
                    this, cmdGrp1,
                    try {
                        gsonCreate().fromJson(requestJson, LookupTWhMvProdPalletIdModel.Request::class.java)
                    } catch (e: Exception) {
                        null
                    },
                    null, null, mvHeader?.palletTypIdx).start(this, 9)
                else -> TWhMvProdProdIdLookupActivity.newInstance(
                    this, mPageId,
                    try {
                        gsonCreate().fromJson(requestJson, LookupTWhMvProdProdIdModel.Request::class.java)
                    } catch (e: Exception) {
                        null
                    },
                    page?.cmdGrp3Retrieve, page?.tWhMvProdDelete, page?.tWhMvProdLotDelete).start(this, 2)
            }

        }

        /**
         * <Next> button
         */
        findViewById<XButton>(R.id.button_Next)?.setOnXClickListener { _ ->
            if (!validateRequireFieldOnNext()) return@setOnXClickListener

            // The header is saved before the summary opens. Unlike the scan switch, this screen
            // stays open.
            updateDataHeader()

            MovedNoteSummaryActivity.newInstance(this, mPageId).start(this, 4)
        }

        /**
         * <Document Reference> inputText
         */
        findViewById<XInputText>(R.id.inputText_DocumentReference)?.setOnXClickOnlyClickListener { _ ->
            if (!validateFieldDocRef()) return@setOnXClickOnlyClickListener

            val cmdGrp1 = page?.cmdGrp1
            val mvHeader = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
            val mvHeaderJson = gsonCreate().toJson(mvHeader)
            val mvHeaderRequest = (try {
                gsonCreate().fromJson(mvHeaderJson, LookupTWhMvRequest.TWhMv::class.java)
            } catch (e: Exception) {
                null
            }) ?: LookupTWhMvRequest.TWhMv()
            val requestObj = LookupTWhMvRequest().also { it.tWhMv = mvHeaderRequest }
            val requestJson = gsonCreate().toJson(requestObj)
            val request = try {
                gsonCreate().fromJson(requestJson, LookupTWhMvWhMvOrdRefTypIdxModel.Request::class.java)
            } catch (e: Exception) {
                null
            }

            WhMvOrdRefTypIdxDialog.newInstance(cmdGrp1, request)
                .show(supportFragmentManager, "TAG_DIALOG_WH_MV_ORD_REF_TYP_IDX")
        }

        /**
         * <Add Pallet> inputItems
         */
        findViewById<XInputItems>(R.id.inputItems_Pallet)?.setOnXClickListener { _ ->
            if (!validateFieldAddProductOrPallet()) return@setOnXClickListener

            val cmdGrp1 = page?.cmdGrp1
            val page = page
            val mvHeader = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
            val mvHeaderJson = gsonCreate().toJson(mvHeader)
            val mvHeaderRequest = (try {
                gsonCreate().fromJson(mvHeaderJson, LookupTWhMvRequest.TWhMv::class.java)
            } catch (e: Exception) {
                null
            }) ?: LookupTWhMvRequest.TWhMv()
            val requestObj = LookupTWhMvRequest().also { it.tWhMv = mvHeaderRequest }
            val requestJson = gsonCreate().toJson(requestObj)
            val request = try {
                gsonCreate().fromJson(requestJson, LookupTWhMvPalletPalletIdModel.Request::class.java)
            } catch (e: Exception) {
                null
            }
            TWhMvPalletPalletIdLookupActivity.newInstance(this, mPageId, request, cmdGrp1, page?.cmdGrp3Retrieve, page?.tWhMvPalletDelete).start(this, 7)
        }
    }
}
