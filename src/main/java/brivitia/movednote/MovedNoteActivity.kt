/*
 * Edits one warehouse move document: a header (type, warehouses, locations, pallet, reference,
 * date, remark) plus a list of either product groups or pallet rows. The document lives in a
 * MovedNoteSingleton page keyed by mPageId, so child activities get the page id or copies of
 * cmdGrp3Retrieve and hand back updated copies. Those results arrive in onActivityResult, whose
 * request code picks one bindData method. Header edits go into the first tWhMv row and are
 * mirrored into widgets by setUI and the small set helpers, while list edits rebuild
 * groupProdItems and refresh setAdapter or setAdapterPallet. initial must run before anything
 * reads page, and dialogs and API alerts report back by tag to the listener overrides.
 */
package brivitia.movednote

import android.content.Intent
import android.view.Menu
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.getIntOrNull
import brivitia.movednote.dialog.WhMvOrdRefTypIdxDialog
import brivitia.movednote.model.MovedNoteModel
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.CommandModel
import brivitia.movednoteapi.lookup.LookupTWhMvFromLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletToLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvToLocationIdModel
import android.view.MenuItem
import android.widget.ScrollView
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.start
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputItems
import brivitia.common.widget.XInputText
import brivitia.common.widget.status.Status
import brivitia.movednote.lookup.TWhMvProdProdIdLookupActivity
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.lookup.LookupTWhMvRequest
import brivitia.common.utility.setLinearVertical
import brivitia.movednote.MovedNoteCommon.Companion.movedNoteTypeFromId
import brivitia.movednote.MovedNoteCommon.MovedNoteType
import brivitia.movednote.adapter.MovedNoteGroupProdItemsAdapter
import brivitia.movednote.lookup.TWhMvProdPalletIdLookupActivity
import brivitia.movednoteapi.lookup.LookupTWhMvProdPalletIdModel
import brivitia.movednote.adapter.MovedNoteGroupPalletItemsAdapter
import brivitia.movednoteapi.lookup.LookupTWhMvPalletTypIdxModel
import android.view.View
import brivitia.common.utility.toDateFormat
import brivitia.common.widget.XDatePicker
import com.google.android.material.card.MaterialCardView
import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.preferences.ModeActivity
import brivitia.common.utility.setHideKeyBoardOnScroll
import brivitia.common.utility.setOnTouchHideKeyboardListener
import brivitia.common.widget.XButton
import brivitia.movednote.lookup.TWhMvFromLocationIdLookupActivity
import brivitia.movednote.lookup.TWhMvFromWhIdLookupActivity
import brivitia.movednote.lookup.TWhMvPalletIdLookupActivity
import brivitia.movednote.lookup.TWhMvPalletPalletIdLookupActivity
import brivitia.movednote.lookup.TWhMvToLocationIdLookupActivity
import brivitia.movednote.lookup.TWhMvToWhIdLookupActivity
import brivitia.movednoteapi.lookup.LookupTWhMvFromWhIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvToWhIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefTypIdxModel
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.utility.toStringFormat
import brivitia.masterapi.lookup.LookupMasterApi
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.movednoteapi.Module
import android.app.Dialog
import android.os.Bundle
import brivitia.authenticationapi.Session
import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.putBoolean
import brivitia.common.utility.putInt
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefIdModel

/**
 * The screen implements four listener interfaces, and each callback tells its sources apart only
 * by the tag string it receives, so the tag constants in the companion object must match the tags
 * used when showing dialogs and starting API calls.
 */
class MovedNoteActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss,
    WhMvOrdRefTypIdxDialog.OnWhMvOrdRefTypIdxListener {

    /**
     * Held so setMenuUI can change the visibility of action_other; it stays null until
     * onCreateOptionsMenu runs, and setMenuUI then does nothing.
     */
    private var mMenu: Menu? = null
    /**
     * Pallet picked in the pallet lookup (request 14). It is kept here while the change-pallet
     * confirm dialog is open, so setDataPallet can apply it after the user agrees; it is saved
     * under SS_T_WH_MV_TO_PALLET to survive recreation.
     */
    private var mPallet: LookupTWhMvPalletIdModel.Response? = null
    /**
     * Pallet row waiting for the delete confirm dialog; removePalletItem reads it when the right
     * button is pressed and returns early while it is null.
     */
    private var mPalletItemDelete: CmdGrp3Model.Response.TWhMvPallet? = null
    /**
     * Product remembered when an OUT_PALLET row needs a pallet lookup first;
     * bindDataProdPalletEdit reopens the detail screen with it when request 10 returns.
     */
    private var mProd: LookupTWhMvProdProdIdModel.Response? = null
    /**
     * Product group waiting for the delete confirm dialog; removeProdItem uses its product,
     * barcode, unit and first pallet as the removal key.
     */
    private var mProdItemDelete: MovedNoteModel.GroupProdItem? = null
    /**
     * Destination location waiting for the change-location confirm dialog; setDataToLocation
     * applies it after confirmation.
     */
    private var mToLocation: LookupTWhMvToLocationIdModel.Response? = null

    /**
     * Handles request 3 (product detail screen, also used for REQUEST_PROD_DETAIL_EDIT). The
     * page's retrieve data and both product delete lists are replaced by the returned copies, then
     * the groups are rebuilt and the product list refreshed.
     */
    private fun bindDataDetail(data: Intent?) {
        val page = page
        with(page) {
            this?.cmdGrp3Retrieve = data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")
        }
        with(page) {
            // The delete list becomes null when the extra is absent and an empty list when the
            // extra is present but cannot be read as that list, so "not sent" and "sent but empty"
            // stay different states.
            this?.tWhMvProdDelete = if (data != null && data.extras?.get("EXT_T_WH_MV_PROD_DELETE") != null) {
                data.getParcelableArrayListExtra<CommandModel.Request.TWhMvProdDelete>("EXT_T_WH_MV_PROD_DELETE") ?: arrayListOf()
            } else null
            this?.tWhMvProdLotDelete = if (data != null && data.extras?.get("EXT_T_WH_MV_PROD_LOT_DELETE") != null) {
                data.getParcelableArrayListExtra<CommandModel.Request.TWhMvProdLotDelete>("EXT_T_WH_MV_PROD_LOT_DELETE") ?: arrayListOf()
            } else null
        }
        with(page) {
            // Runs after the retrieve data was replaced, so the groups are derived from the
            // returned copy rather than the old one.
            this?.groupProdItems = transformProdItemToGroup(this?.cmdGrp3Retrieve)
        }
        setAdapter()
    }

    /**
     * Handles request 13 (from-location lookup). Choosing the location already set clears it: with
     * fromLocationId 5, picking 5 again sets it to null, while picking 7 sets 7 and its name.
     */
    private fun bindDataFromLocation(data: Intent?) {
        val page = page
        val tempLocation = data?.getParcelableExtra<LookupTWhMvFromLocationIdModel.Response>("EXT_FROM_LOCATION_MODEL")
        if (tempLocation != null) {
            val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
            when {
                tWhMv?.fromLocationId == tempLocation.locationId -> {
                    tWhMv?.fromLocationId = null
                    tWhMv?.fromLocationIdXShow = null
                }
                else -> {
                    tWhMv?.fromLocationId = tempLocation.locationId
                    tWhMv?.fromLocationIdXShow = tempLocation.locationNameCN
                    // The from-warehouse is only filled in from the location when the header has
                    // none; a warehouse already chosen is never replaced here.
                    if (tWhMv?.fromWhId == null && tempLocation.whId != null) {
                        tWhMv?.fromWhId = tempLocation.whId
                        tWhMv?.fromWhIdXShow = tempLocation.whNameCN
                        setFromWhUI(tWhMv?.fromWhIdXShow)
                    }
                }
            }

            // The field is refreshed from the header after either branch, so it shows the cleared
            // or the new value.
            setFromLocation(tWhMv?.fromLocationIdXShow)
        }
    }

    /**
     * Handles request 0 (from-warehouse lookup). The warehouse id is read from the EXT_PROD_LOT_ID
     * extra, and the shown text is the code and name joined by one space.
     */
    private fun bindDataFromWh(data: Intent?) {
        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        tWhMv?.fromWhId = data?.getIntOrNull("EXT_PROD_LOT_ID")
        tWhMv?.fromWhIdXShow =
            "${data?.getStringExtra("EXT_WH_CODE")} ${data?.getStringExtra("EXT_WH_NAME")}"
        setFromWhUI(tWhMv?.fromWhIdXShow)
    }

    /**
     * Handles request 14 (pallet lookup). If products or pallet rows are already listed, the
     * change needs confirmation first; otherwise it is applied at once. A missing extra leaves
     * mPallet null and nothing happens.
     */
    private fun bindDataPallet(data: Intent?) {
        val page = page
        mPallet = data?.getParcelableExtra("EXT_PALLET_MODEL")
        if (mPallet != null) {
            if ((page?.groupProdItems?.size ?: 0) > 0 || (page?.cmdGrp3Retrieve?.tWhMvPallet?.size
                    ?: 0) > 0
            ) {
                // Must equal TAG_DIALOG_CHANGE_PALLET, because onAlertDialog2ButtonRightClick
                // matches this tag to call setDataPallet.
                val id = "TAG_DIALOG_CHANGE_PALLET"
                val builder = AlertDialog2.Builder(
                    getString(R.string.pallet_changed),
                    getString(R.string.do_you_want_to_edit_the_original_information)
                )
                builder.show(supportFragmentManager, id)
            } else {
                setDataPallet()
            }
        }
    }

    /**
     * Handles request 8 (pallet input screen opened from a pallet row). The page takes the
     * returned retrieve data and pallet delete list; the destination warehouse and multiUomFlag
     * come from the returned to-location when the header has no destination warehouse.
     */
    private fun bindDataPalletInput(data: Intent?) {
        val currentPage = page
        with(currentPage) {
            this?.cmdGrp3Retrieve =
                data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")
        }

        with(currentPage) {
            this?.tWhMvPalletDelete =
                if (data != null && data.extras?.get("EXT_T_WH_MV_PALLET_DELETE") != null) {
                    data.getParcelableArrayListExtra<CommandModel.Request.TWhMvPalletDelete>(
                        "EXT_T_WH_MV_PALLET_DELETE"
                    ) ?: arrayListOf()
                } else null
        }
        // This local page shadows the property and is the retrieve data just stored, not the page
        // object.
        val page = page?.cmdGrp3Retrieve

        val tWhMv = page?.tWhMv?.firstOrNull()
        val tWhMvPalletToLocation =
            data?.getParcelableExtra<LookupTWhMvPalletToLocationIdModel.Response>(
                "EXT_T_WH_MV_PALLET_TO_LOCATION"
            )
        // Only fills a blank destination warehouse; an existing choice is kept.
        if (tWhMv?.toWhId == null && tWhMvPalletToLocation?.whId != null) {
            tWhMv?.toWhId = tWhMvPalletToLocation.whId
            tWhMv?.toWhIdXShow = tWhMvPalletToLocation.whNameCN
            tWhMv?.multiUomFlag = tWhMvPalletToLocation.multiUomFlag
            setToWhUI(tWhMv?.toWhIdXShow)
        }

        // Only the pallet list is refreshed; groupProdItems is not touched on this path.
        setAdapterPallet()
    }

    /**
     * Handles request 7 (add-pallet lookup). Like bindDataPalletInput, but it also fills a blank
     * from-warehouse from the pallet, and reads the to-location under the
     * EXT_T_WH_MV_PALLET_TO_LOCATION_ID key.
     */
    private fun bindDataPalletPallet(data: Intent?) {
        val currentPage = page
        with(currentPage) {
            this?.cmdGrp3Retrieve =
                data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")
        }

        with(currentPage) {
            this?.tWhMvPalletDelete =
                if (data != null && data.extras?.get("EXT_T_WH_MV_PALLET_DELETE") != null) {
                    data.getParcelableArrayListExtra<CommandModel.Request.TWhMvPalletDelete>(
                        "EXT_T_WH_MV_PALLET_DELETE"
                    ) ?: arrayListOf()
                } else null
        }
        val page = page?.cmdGrp3Retrieve

        val tWhMv = page?.tWhMv?.firstOrNull()
        val tWhMvPallet =
            data?.getParcelableExtra<LookupTWhMvPalletPalletIdModel.Response>("EXT_T_WH_MV_PALLET")
        // Source warehouse comes from the pallet only when the header has none.
        if (tWhMv?.fromWhId == null && tWhMvPallet?.whId != null) {
            tWhMv?.fromWhId = tWhMvPallet.whId
            tWhMv?.fromWhIdXShow = tWhMvPallet.whNameCN
            setFromWhUI(tWhMv?.fromWhIdXShow)
        }
        val tWhMvPalletToLocation =
            data?.getParcelableExtra<LookupTWhMvPalletToLocationIdModel.Response>(
                "EXT_T_WH_MV_PALLET_TO_LOCATION_ID"
            )
        // Destination warehouse and multiUomFlag come from the pallet's to-location only when no
        // destination warehouse is set.
        if (tWhMv?.toWhId == null && tWhMvPalletToLocation?.whId != null) {
            tWhMv?.toWhId = tWhMvPalletToLocation.whId
            tWhMv?.toWhIdXShow = tWhMvPalletToLocation.whNameCN
            tWhMv?.multiUomFlag = tWhMvPalletToLocation.multiUomFlag
            setToWhUI(tWhMv?.toWhIdXShow)
        }

        setAdapterPallet()
    }

    /**
     * Handles request 2 (product lookup): replaces the retrieve data and product delete lists with
     * the returned copies, then regroups and refreshes the product list.
     */
    private fun bindDataProd(data: Intent?) {
        val page = page
        with(page) {
            this?.cmdGrp3Retrieve = data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")
        }
        with(page) {
            this?.tWhMvProdDelete = if (data != null && data.extras?.get("EXT_T_WH_MV_PROD_DELETE") != null) {
                data.getParcelableArrayListExtra<CommandModel.Request.TWhMvProdDelete>("EXT_T_WH_MV_PROD_DELETE") ?: arrayListOf()
            } else null
            this?.tWhMvProdLotDelete = if (data != null && data.extras?.get("EXT_T_WH_MV_PROD_LOT_DELETE") != null) {
                data.getParcelableArrayListExtra<CommandModel.Request.TWhMvProdLotDelete>("EXT_T_WH_MV_PROD_LOT_DELETE") ?: arrayListOf()
            } else null
        }

        with(page) {
            this?.groupProdItems = transformProdItemToGroup(this?.cmdGrp3Retrieve)
        }

        setAdapter()
    }

    /**
     * Handles request 12 (quantity input screen), with the same replace, regroup and refresh steps
     * as the other product results.
     */
    private fun bindDataProdDetailInput(data: Intent?) {
        val page = page
        with(page) {
            this?.cmdGrp3Retrieve = data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")
        }
        with(page) {
            this?.tWhMvProdDelete = if (data != null && data.extras?.get("EXT_T_WH_MV_PROD_DELETE") != null) {
                    data.getParcelableArrayListExtra<CommandModel.Request.TWhMvProdDelete>("EXT_T_WH_MV_PROD_DELETE") ?: arrayListOf()
                } else null
            this?.tWhMvProdLotDelete = if (data != null && data.extras?.get("EXT_T_WH_MV_PROD_LOT_DELETE") != null) {
                    data.getParcelableArrayListExtra<CommandModel.Request.TWhMvProdLotDelete>("EXT_T_WH_MV_PROD_LOT_DELETE") ?: arrayListOf()
                } else null
        }
        with(page) {
            this?.groupProdItems = transformProdItemToGroup(this?.cmdGrp3Retrieve)
        }
        setAdapter()
    }
    /**
     * Key of this screen's page in MovedNoteSingleton. Set by initial or restored from SS_PAGE_ID,
     * and passed to child screens so they read and write the same page; every page access goes
     * through it.
     */
    internal var mPageId: String? = null


    /**
     * Handles request 9, the pallet lookup opened by Add Product for OUT_PALLET documents. The
     * chosen pallet and its location go into a PalletOutParam, and the product lookup is then
     * opened with request code 2 so its result lands in bindDataProd.
     */
    private fun bindDataProdPallet(data: Intent?) {
        val page = page
        val palletOutParam = MovedNoteCommon.PalletOutParam()
            .also {
                it.palletId = data?.let { it.getIntOrNull("EXT_PALLET_ID") }
                it.palletCode = data?.getStringExtra("EXT_PALLET_CODE")
                it.locationId = data?.let { it.getIntOrNull("EXT_LOCATION_ID") }
                it.locationNameCN = data?.getStringExtra("EXT_LOCATION_NAME_CN")
            }
        // The header is copied by serialising it to JSON and reading it back as a lookup TWhMv, so
        // fields with matching names carry over; with no header row or a parse failure an empty
        // TWhMv is used.
        val requestWhMv = (page?.cmdGrp3Retrieve?.tWhMv?.takeIf { page != null && page.cmdGrp3Retrieve != null }
            ?.firstOrNull()?.let { gsonCreate().toJson(it) }?.let { tWhMvJson ->
                try { gsonCreate().fromJson(tWhMvJson, LookupTWhMvRequest.TWhMv::class.java) } catch (e: Exception) { null }
            }?: LookupTWhMvRequest.TWhMv())
            .let { tWhMv -> LookupTWhMvRequest().also { it.tWhMv = tWhMv }}
        // A second JSON round trip turns the generic request into the typed product lookup
        // request. If that parse fails the request is null, no tWhMvProd is attached, and null is
        // passed on.
        val request: LookupTWhMvProdProdIdModel.Request? = (gsonCreate().toJson(requestWhMv)?.let { tWhMvJson ->
            try { gsonCreate().fromJson(tWhMvJson, LookupTWhMvProdProdIdModel.Request::class.java) } catch (e: Exception) { null } })
            ?.also { it.tWhMvProd = LookupTWhMvRequest.TWhMvProd().also { tWhMvProd ->
                tWhMvProd.palletId = palletOutParam.palletId
                tWhMvProd.fromLocationId = palletOutParam.locationId }
            }
        // Request code 2 routes the product lookup's result to bindDataProd.
        start(TWhMvProdProdIdLookupActivity
            .newInstance(
                this, mPageId, request, page?.cmdGrp3Retrieve, page?.tWhMvProdDelete, page?.tWhMvProdLotDelete
                , palletOutParam
            )
            , this, 2
        )
    }

    /**
     * Handles request 10, the pallet lookup started from an OUT_PALLET product row. The chosen
     * pallet and location go into a PalletOutParam and the detail screen is reopened for mProd.
     */
    private fun bindDataProdPalletEdit(data: Intent?) {
        val page = page
        val palletOutParam = MovedNoteCommon.PalletOutParam()
            .also {
                it.palletId = data?.let { it.getIntOrNull("EXT_PALLET_ID") }
                it.palletCode = data?.getStringExtra("EXT_PALLET_CODE")
                it.locationId = data?.let { it.getIntOrNull("EXT_LOCATION_ID") }
                it.locationNameCN = data?.getStringExtra("EXT_LOCATION_NAME_CN")
            }
        val requestWhMv = (page?.cmdGrp3Retrieve?.tWhMv?.takeIf { page != null && page.cmdGrp3Retrieve != null }
            ?.firstOrNull()?.let { gsonCreate().toJson(it) }?.let { tWhMvJson ->
                try { gsonCreate().fromJson(tWhMvJson, LookupTWhMvRequest.TWhMv::class.java) } catch (e: Exception) { null } }?: LookupTWhMvRequest.TWhMv())
            .let { tWhMv -> LookupTWhMvRequest().also { it.tWhMv = tWhMv }}
        val request: LookupTWhMvProdProdIdModel.Request? = (gsonCreate().toJson(requestWhMv)?.let { tWhMvJson ->
            try { gsonCreate().fromJson(tWhMvJson, LookupTWhMvProdProdIdModel.Request::class.java) }   catch (e: Exception) { null } })
            ?.also { it.tWhMvProd = LookupTWhMvRequest.TWhMvProd().also { tWhMvProd ->
                tWhMvProd.palletId = palletOutParam.palletId
                tWhMvProd.fromLocationId = palletOutParam.locationId }
            }
        // REQUEST_PROD_DETAIL_EDIT is 3, so the detail screen's result is handled by
        // bindDataDetail like a normal detail edit.
        start(MovedNoteProdDetailActivity.newInstance(this, mPageId, mProd, page?.cmdGrp3Retrieve, page?.tWhMvProdDelete, page?.tWhMvProdLotDelete, palletOutParam ), this, REQUEST_PROD_DETAIL_EDIT)
    }

    /**
     * Handles request 11 (to-location lookup), with the same confirm-first pattern as
     * bindDataPallet but tagged TAG_DIALOG_CHANGE_TO_LOCATION.
     */
    private fun bindDataToLocation(data: Intent?) {
        mToLocation = data?.getParcelableExtra<LookupTWhMvToLocationIdModel.Response>("EXT_TO_LOCATION_MODEL")

        val page = page
        if (mToLocation != null) {
            val size = page?.groupProdItems?.size ?: 0
            if (size > 0 || (page?.cmdGrp3Retrieve?.tWhMvPallet?.size ?: 0) > 0) {
                AlertDialog2.Builder(
                    getString(R.string.destination_position_changed),
                    getString(R.string.do_you_want_to_edit_the_original_information)
                ).show(supportFragmentManager, "TAG_DIALOG_CHANGE_TO_LOCATION")
                // Returning here leaves the change pending in mToLocation until the dialog's right
                // button calls setDataToLocation.
                return
            }
            setDataToLocation()
        }
    }

    /**
     * Handles request 1 (to-warehouse lookup). The id again comes from the EXT_PROD_LOT_ID extra,
     * and multiUomFlag is taken from the same result.
     */
    private fun bindDataToWh(data: Intent?) {
        val page = page

        (page?.cmdGrp3Retrieve?.tWhMv?.takeIf { page != null && it != null }?.firstOrNull())
            ?.apply {
                toWhId = data?.let { it.getIntOrNull("EXT_PROD_LOT_ID") }
                toWhIdXShow = "${data?.getStringExtra("EXT_WH_CODE")} ${data?.getStringExtra("EXT_WH_NAME")}"
                multiUomFlag = data?.getStringExtra("EXT_MULTI_UOM_FLAG")
            }

        // The shown text is read back from the header, so with no header row the field is set to
        // null.
        val toWhIdXShow: String? = (page?.cmdGrp3Retrieve?.tWhMv?.takeIf { page != null && it != null }?.firstOrNull())?.toWhIdXShow
        setToWhUI(toWhIdXShow)
    }

    /**
     * Used for requests 4 and 6. A PALLET document only refreshes the pallet list; every other
     * type, including a type id that maps to no known value, rebuilds the product groups.
     */
    private fun bindGroupItems() {
        val page = page
        val palletTypIdx: Int? = (page?.cmdGrp3Retrieve?.tWhMv?.takeIf { page != null && page.cmdGrp3Retrieve != null && it != null }?.firstOrNull())?.palletTypIdx
        val palletTyp: MovedNoteCommon.MovedNoteType? = MovedNoteCommon.movedNoteTypeFromId(palletTypIdx)
        palletTyp?.let {
            when (it) {
                MovedNoteCommon.MovedNoteType.PALLET -> {
                    setAdapterPallet()
                    return
                }
                else -> {}
            }
        }

        // Groups are derived data, so they are recomputed from the retrieve data before the
        // adapter is refreshed.
        page?.groupProdItems = transformProdItemToGroup(page?.cmdGrp3Retrieve)
        setAdapter()
    }

    /**
     * The clear helpers null the id and its display text on the header and then refresh the
     * matching field; with a null header they just blank the field.
     */
    private fun clearFromLocation(tWhMv: CmdGrp3Model.Response.TWhMv?) {
        tWhMv?.fromLocationId = null
        tWhMv?.fromLocationIdXShow = null
        setFromLocation(tWhMv?.fromLocationIdXShow)
    }

    private fun clearFromWH(tWhMv: CmdGrp3Model.Response.TWhMv?) {
        tWhMv?.fromWhId = null
        tWhMv?.fromWhIdXShow = null
        setFromWhUI(tWhMv?.fromWhIdXShow)
    }

    /**
     * Resets the screen for a fresh document. Widgets and list adapters are emptied, the old
     * singleton page is dropped, and initial then creates a new page.
     */
    private fun clearNewUI() {
        findViewById<XDropdown>(R.id.dropDown_Type).clear()
        findViewById<XInputText>(R.id.inputText_DocumentNo).setText("")
        setFromWhUI("")
        setToWhUI("")
        findViewById<XInputText>(R.id.inputText_DocumentReference).setText("")
        // Adapters are dropped so setAdapter and setAdapterPallet build new ones on the new page's
        // lists instead of updating the old ones.
        findViewById<XInputItems>(R.id.inputItems_Product).getRecyclerView()?.adapter = null
        findViewById<XInputItems>(R.id.inputItems_Pallet).getRecyclerView()?.adapter = null
        findViewById<XInputText>(R.id.inputText_Remark).setText("")

        MovedNoteSingleton.getInstance().clear(mPageId)
        // Without removing it, pageId would still return the old id and initial would attach to
        // the page that was just cleared.
        intent?.removeExtra("EXT_PAGE_ID")

        initial()

        // Posted so the scroll runs after the cleared views are laid out again.
        findViewById<ScrollView>(R.id.scrollView)?.post {
            findViewById<ScrollView>(R.id.scrollView)?.smoothScrollTo(0, 0)
        }
    }

    /**
     * Clears the header pallet and refreshes the pallet field; the to-location the pallet may have
     * set is left as it is.
     */
    private fun clearPallet(tWhMv: CmdGrp3Model.Response.TWhMv?) {
        tWhMv?.palletId = null
        tWhMv?.palletIdXShow = null
        setPallet(tWhMv?.palletIdXShow)
    }

    /**
     * multiUomFlag is cleared with the to-location because setDataToLocation sets it together with
     * the location's warehouse.
     */
    private fun clearToLocation(tWhMv: CmdGrp3Model.Response.TWhMv?) {
        tWhMv?.toLocationId = null
        tWhMv?.toLocationIdXShow = null
        tWhMv?.multiUomFlag = null
        setToLocation(tWhMv?.toLocationIdXShow)
    }

    private fun clearToWH(tWhMv: CmdGrp3Model.Response.TWhMv?) {
        tWhMv?.toWhId = null
        tWhMv?.toWhIdXShow = null
        setToWhUI(tWhMv?.toWhIdXShow)
    }


    /**
     * Runs a CommandTask through progress. The tag is the value the alert callbacks later receive,
     * so it must match the constants they check.
     */
    private fun command(type: Status.Type, tag: String) {
        progress(CommandTask(this, type, tag))
    }
    /**
     * Used by the save choice of the back-press dialog after validateRequireFieldOnNext passes.
     */
    private fun commandNew(){ command(Status.Type.NEW, "TAG_API_COMMAND_NEW") }

    /**
     * True only when the intent carries EXT_IS_REVISE as true; a missing extra counts as false.
     * onFinishAll uses it to pick between finishing and starting a new document.
     */
    private val isRevise: Boolean get() = intent?.getBooleanExtra("EXT_IS_REVISE", false) == true

    private val menuOther: MenuItem? get() = mMenu?.findItem(R.id.action_other)

    /**
     * Looked up again on each access, so it always reflects the singleton's current page; methods
     * copy it into a local val to avoid repeated lookups and allow smart casts.
     */
    internal val page: MovedNoteSingleton.MovedNotePage? get() = MovedNoteSingleton.getInstance().getPage(mPageId)

    /**
     * Read only by initial; clearNewUI removes the extra so the next initial makes a new page.
     */
    internal val pageId: String? get() = intent?.getStringExtra("EXT_PAGE_ID")

    /**
     * Document id from the intent; null means the screen was opened without one.
     */
    private val whMvId: Int? get() = intent?.let { it.getIntOrNull("EXT_WH_MV_ID") }

    /**
     * Must run before anything reads page. It attaches to the page named in the intent or creates
     * a new one, fills the three location and pallet dropdowns, and then starts InitialTask.
     */
    private fun initial() {
        mPageId = pageId
        // A new page is only created when the intent named none; if newPage returns null, mPageId
        // stays null.
        if(mPageId == null) {
            MovedNoteSingleton.getInstance().newPage()
                ?.apply {
                    mPageId = id
                    // Qualified so the activity's intent-backed whMvId is read, not a member of
                    // the page receiver.
                    data?.whMvId = this@MovedNoteActivity.whMvId
                }
        }

        setFromLocationType()
        setToLocationType()
        setPalletType()
        progress(InitialTask(this))
    }

    /**
     * Builds any typed lookup request from the current header by two JSON round trips. T must be a
     * type whose fields match LookupTWhMvRequest by name; a parse failure returns null.
     */
    private inline fun <reified T> prepareRequest(): T? {
        val page = page
        val tWhMvRequest = if(page == null || page.cmdGrp3Retrieve == null) LookupTWhMvRequest.TWhMv()
        else (page.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.let { gsonCreate().toJson(it) }?.let { tWhMvJson ->
            try { gsonCreate().fromJson(tWhMvJson, LookupTWhMvRequest.TWhMv::class.java) } catch (e: Exception) { null } }?: LookupTWhMvRequest.TWhMv())

        val request = LookupTWhMvRequest()
        request.tWhMv = tWhMvRequest

        return gsonCreate().toJson(request)?.let { requestJson: String ->
            try { gsonCreate().fromJson(requestJson, T::class.java) } catch (e: Exception) { null } }
    }

    /**
     * Returns early when no pallet is pending. The pallet id and from-location identify the row,
     * and the page's three delete lists are passed so the removal can be recorded; the list is
     * refreshed even when page is null.
     */
    private fun removePalletItem() {
        if (mPalletItemDelete == null) {return}
        val page = page
        if(page != null) {
            page.cmdGrp3Retrieve?.let {
                removePalletItem(it, mPalletItemDelete?.palletId, mPalletItemDelete?.fromLocationId, page.tWhMvPalletDelete, page.tWhMvProdDelete, page.tWhMvProdLotDelete)
            }
        }
        setAdapterPallet()
    }


companion object {
    /**
     * Same value as the code used for the detail screen, so both detail paths share the
     * bindDataDetail handler.
     */
    private const val REQUEST_PROD_DETAIL_EDIT = 3

        /**
         * API tags identify which call an alert came from; the connection-lost and error callbacks
         * use them to choose between finishing the screen and retrying.
         */
        private const val API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
        private const val API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
        private const val API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
        private const val API_V_LOOKUP_ON_HAND_ALL = "TAG_API_V_LOOKUP_ON_HAND_ALL"
        private const val API_V_LOOKUP_ON_HAND_ALL_INITIAL = "TAG_API_V_LOOKUP_ON_HAND_ALL_INITIAL"
        private const val API_PALLET_TYP_IDX = "TAG_API_PALLET_TYP_IDX"

        /**
         * Dialog tags; each must match the tag passed to show and the branch in the dialog
         * callbacks.
         */
        private const val TAG_DIALOG_DELETE_PROD_ITEM = "TAG_DIALOG_DELETE_PROD_ITEM"
        private const val TAG_DIALOG_CHANGE_TO_LOCATION = "TAG_DIALOG_CHANGE_TO_LOCATION"
        private const val TAG_DIALOG_CHANGE_PALLET = "TAG_DIALOG_CHANGE_PALLET"
        private const val TAG_DIALOG_DELETE_PALLET_ITEM = "TAG_DIALOG_DELETE_PALLET_ITEM"
        private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
        private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE =
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"

        /**
         * Builds the launch intent. whMvId opens an existing document, isRevise changes what
         * onFinishAll does, and a pageId makes initial reuse that singleton page.
         */
        fun newInstance(context: Context, whMvId: Int? = null, isRevise: Boolean? = false, pageId: String? = null, isSwitch: Boolean? = false): Intent {
            return Intent().apply {
                setClass(context, MovedNoteActivity::class.java)

                putInt("EXT_WH_MV_ID", whMvId)
                putBoolean("EXT_IS_REVISE", isRevise)
                putExtra("EXT_PAGE_ID", pageId)
            }
        }

}

  /**
   * Returns early when nothing is pending. The group is removed by product id, barcode, unit and
   * its first pallet, and the product delete lists are passed so the removal can be recorded.
   */
  private fun removeProdItem() {
    val prodItemDelete = mProdItemDelete ?: return

    val page = page
    page?.apply {
      cmdGrp3Retrieve?.removeProdItem(
        prodItemDelete.prodId
        , prodItemDelete.prodBarcode
        , prodItemDelete.uomId
        , prodItemDelete.pallet?.firstOrNull()?.palletId
        , tWhMvProdDelete
        , tWhMvProdLotDelete
      )
    }

    // Reload Prod Group
    page?.apply {
      // Groups do not update by themselves, so they are rebuilt from the changed retrieve data
      // before the adapter is refreshed.
      groupProdItems = transformProdItemToGroup(cmdGrp3Retrieve)
    }

    setAdapter()
  }

  /**
   * Builds the product adapter on the first call and only updates it afterwards. Flags given to
   * the adapter are read now, but the click handler reads the header again on each click, so later
   * header edits count.
   */
  private fun setAdapter() {
    val page = page
    val wsDeliveryNoteProd: CmdGrp3Model.Response.TWhMv? = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

    val palletTypeIdx = wsDeliveryNoteProd?.palletTypIdx
    // Location use is on only for the exact value "Y"; null or any other value turns it off.
    val useLocationFlag = page?.cmdGrp1?.xMVar?.xUseLocationFlag == "Y"
    val multiToLocationFlag = wsDeliveryNoteProd?.multiToLocationFlag
    val multiFromLocationFlag = wsDeliveryNoteProd?.multiFromLocationFlag
    val multiPalletFlag = wsDeliveryNoteProd?.multiPalletFlag

    val products = findViewById<XInputItems>(R.id.inputItems_Product).getRecyclerView()
    val palletPickProdAdapter = products?.adapter
    // No adapter yet means first use or a reset by clearNewUI; the else branch updates the
    // existing one.
    if (palletPickProdAdapter == null) {
      products?.setLinearVertical(this, true)

      products?.adapter = MovedNoteGroupProdItemsAdapter(
        page?.groupProdItems
        , false
        , palletTypeIdx
        , multiToLocationFlag
        , multiFromLocationFlag
        , multiPalletFlag
      )
        .apply {
          // A row click rebuilds a product lookup response from the group and opens the detail
          // screen, the quantity input screen or a pallet lookup, depending on type and flags.
          setOnItemClickListener { _, item ->
            val prod = LookupTWhMvProdProdIdModel.Response()
            prod.prodLotOrdFlag = item?.prodLotOrdFlag
            prod.prodId = item?.prodId
            prod.prodName = item?.prodName
            prod.prodBarcode = item?.prodBarcode
            prod.uomId = item?.uomId
            prod.uomCode = item?.uomCode
            prod.uomRatio = item?.uomRatio
            prod.lotTypIdx = item?.lotTypIdx
            prod.trackRefItem = item?.trackRefItem

            // Read at click time rather than captured, so changes made after the adapter was built
            // are used.
            val wsDeliveryNoteProd: CmdGrp3Model.Response.TWhMv? = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            val movedNoteType = movedNoteTypeFromId(wsDeliveryNoteProd?.palletTypIdx)
            // Flags become booleans where only "Y" is true, so a null flag counts as single.
            val multiToLocationFlag = wsDeliveryNoteProd?.multiToLocationFlag == "Y"
            val multiFromLocationFlag = wsDeliveryNoteProd?.multiFromLocationFlag == "Y"
            val multiPalletFlag = wsDeliveryNoteProd?.multiPalletFlag == "Y"

            // 出棧板:品項只有一個棧板且該棧板只有一個來源儲位時,直接帶入棧板與儲位
            if (movedNoteType == MovedNoteType.OUT_PALLET) {

              // With exactly one pallet holding exactly one from-location, the pallet and location
              // are known and the pallet lookup is skipped.
              if ((item?.pallet?.size ?: 0) == 1
                && item != null
                && item.pallet?.firstOrNull()?.fromLocation?.size == 1
              ) {
                val pallet = item.pallet?.firstOrNull()
                val location = item.fromLocation?.firstOrNull()

                val palletOutParam = MovedNoteCommon.PalletOutParam()
                palletOutParam.palletId = pallet?.palletId
                palletOutParam.palletCode = pallet?.palletIdXShow
                palletOutParam.locationId = location?.locationId
                palletOutParam.locationNameCN = location?.locationIdXShow

                // && binds tighter than ||, so this is (locations used and multiple destinations)
                // or a lot-tracked product; either case goes to the detail screen with request 3,
                // otherwise straight to quantity input with request 12.
                if (useLocationFlag && multiToLocationFlag
                  || prod.lotTypIdx != null
                ) {
                  start(
                    activity = this@MovedNoteActivity
                    , intent = MovedNoteProdDetailActivity.newInstance(
                      this@MovedNoteActivity
                      , mPageId
                      , prod
                      , page?.cmdGrp3Retrieve
                      , page?.tWhMvProdDelete
                      , page?.tWhMvProdLotDelete
                      , palletOutParam
                    )
                    , requestCode = 3
                  )
                } else {
                  // 直接跳至輸入數量頁面
                  val wsDeliveryNoteProdDetailInput = MovedNoteCommon.WhMvProdDetailItem()

                  // With a single destination the header's to-location is fixed for the item; with
                  // multiple it is left for the input screen.
                  if (!multiToLocationFlag) {
                    wsDeliveryNoteProdDetailInput.toLocationId = wsDeliveryNoteProd?.toLocationId
                    wsDeliveryNoteProdDetailInput.toLocationIdXShow = wsDeliveryNoteProd?.toLocationIdXShow
                  }

                  start(
                    activity = this@MovedNoteActivity
                    , intent = MovedNoteProdDetailInputActivity.newInstance(
                      this@MovedNoteActivity
                      , mPageId
                      , prod
                      , wsDeliveryNoteProdDetailInput
                      , page?.cmdGrp3Retrieve
                      , page?.tWhMvProdDelete
                      , page?.tWhMvProdLotDelete
                      , palletOutParam
                    )
                    , requestCode = 12
                  )
                }
              } else {
                // 先查詢棧板
                mProd = prod

                // mProd, set just above, is what bindDataProdPalletEdit reopens the detail screen
                // with when request 10 returns.
                val cmdGrp1 = page?.cmdGrp1

                val request = LookupTWhMvRequest()
                // Serialising a null header gives "null", which parses back to null, so the elvis
                // falls back to an empty TWhMv.
                request.tWhMv = try {
                  gsonCreate().fromJson(
                    gsonCreate().toJson(page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull())
                    , LookupTWhMvRequest.TWhMv::class.java
                  )
                } catch (e: Exception) {
                  null
                } ?: LookupTWhMvRequest.TWhMv()

                val palletIdRequest: LookupTWhMvProdPalletIdModel.Request? = try {
                  gsonCreate().fromJson(gsonCreate().toJson(request), LookupTWhMvProdPalletIdModel.Request::class.java)
                } catch (e: Exception) {
                  null
                }

                // Request 10 sends the chosen pallet to bindDataProdPalletEdit; the group's own
                // pallets are passed along with the type.
                start(
                  activity = this@MovedNoteActivity
                  , intent = TWhMvProdPalletIdLookupActivity.newInstance(
                    this@MovedNoteActivity
                    , cmdGrp1
                    , palletIdRequest
                    , null
                    , null
                    , wsDeliveryNoteProd?.palletTypIdx
                    , item?.pallet
                  )
                  , requestCode = 10
                )
              }
            }

            else {
              // Example: locations used with multiFromLocationFlag "Y" opens the detail screen;
              // locations unused, no lot type and a PROD document go straight to quantity input.
              if ((useLocationFlag && (multiFromLocationFlag || multiToLocationFlag))
                || prod.lotTypIdx != null
                || (movedNoteType == MovedNoteType.IN_PALLET && multiPalletFlag)
              ) {
                // 有啟用儲位則至細節頁面輸入棧板與至儲位
                start(
                  activity = this@MovedNoteActivity
                  , intent = MovedNoteProdDetailActivity.newInstance(
                    this@MovedNoteActivity
                    , mPageId
                    , prod
                    , page?.cmdGrp3Retrieve
                    , page?.tWhMvProdDelete
                    , page?.tWhMvProdLotDelete
                  )
                  , requestCode = 3
                )
              } else {
                // 直接跳至輸入數量頁面
                val wsDeliveryNoteProdDetailInput = MovedNoteCommon.WhMvProdDetailItem()

                // The tracking reference line travels with the item so the input screen can keep
                // it.
                wsDeliveryNoteProdDetailInput.trackRefItem = item?.trackRefItem

                // Each of from-location, to-location and pallet is copied from the header only
                // when that side is single; in multiple mode it is left for the input screen.
                if (!multiFromLocationFlag) {
                  wsDeliveryNoteProdDetailInput.fromLocationId = wsDeliveryNoteProd?.fromLocationId
                  wsDeliveryNoteProdDetailInput.fromLocationIdXShow = wsDeliveryNoteProd?.fromLocationIdXShow
                }

                if (!multiToLocationFlag) {
                  wsDeliveryNoteProdDetailInput.toLocationId = wsDeliveryNoteProd?.toLocationId
                  wsDeliveryNoteProdDetailInput.toLocationIdXShow = wsDeliveryNoteProd?.toLocationIdXShow
                }

                if (!multiPalletFlag) {
                  wsDeliveryNoteProdDetailInput.palletId = wsDeliveryNoteProd?.palletId
                  wsDeliveryNoteProdDetailInput.palletIdXShow = wsDeliveryNoteProd?.palletIdXShow
                }

                start(
                  activity = this@MovedNoteActivity
                  , intent = MovedNoteProdDetailInputActivity.newInstance(
                    this@MovedNoteActivity
                    , mPageId
                    , prod
                    , wsDeliveryNoteProdDetailInput
                    , page?.cmdGrp3Retrieve
                    , page?.tWhMvProdDelete
                    , page?.tWhMvProdLotDelete
                  )
                  , requestCode = 12
                )
              }
            }
          }
          // Stores the group before asking, since the dialog's callback receives only the tag. The
          // dialog cannot be cancelled, so one of the two buttons decides.
          setOnItemRemoveListener { _, item ->
            mProdItemDelete = item
            AlertDialog2.Builder()
              .setIsCancelable(false)
              .setMessage(getString(R.string.do_you_want_to_delete_item))
              .setButtonRightText(getString(R.string.ok))
              .setButtonLeftText(getString(R.string.cancel))
              .show(supportFragmentManager, "TAG_DIALOG_DELETE_PROD_ITEM")
          }
        }
    } else {
      (palletPickProdAdapter as? MovedNoteGroupProdItemsAdapter)?.run {
        // Update path: the list and flags are replaced and the whole list rebinds. The safe cast
        // skips the update if another adapter type is set.
        data = page?.groupProdItems
        this.palletTypIdx = palletTypeIdx
        this.multiToLocationFlag = multiToLocationFlag
        this.multiFromLocationFlag = multiFromLocationFlag
        this.multiPalletFlag = multiPalletFlag
        notifyDataSetChanged()
      }
    }
  }

    /**
     * The extra menu entry is only shown when the page has no whMvId, that is when the screen was
     * opened without EXT_WH_MV_ID.
     */
    private fun setMenuUI() {
        menuOther?.isVisible = page?.data?.whMvId == null
    }

    /**
     * These setters only write widget text; callers change the header model first and pass its
     * display value.
     */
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

    /**
     * Option ids are the enum ids: 0 for multiple and 1 for single. The value-changed handlers
     * turn 1 into "N" and anything else into "Y".
     */
    private fun setFromLocationType() {
        findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.apply {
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

    /**
     * Fills the type dropdown with one option per lookup row, keyed by palletTypIdx; a null list
     * leaves it empty after the clear.
     */
    fun setMovedNoteType(palletTypIdx: ArrayList<LookupTWhMvPalletTypIdxModel.Response>?) {
        findViewById<XDropdown>(R.id.dropDown_Type)?.apply {
            clear()
            palletTypIdx?.forEach {
                addItem(it.palletTypIdx, it.palletTypIdxXShow)
            }
        }
    }

    private fun setPallet(palletIdXShow: String?) {
        findViewById<XInputText>(R.id.inputText_Pallet)?.setText(palletIdXShow)
    }

    /**
     * Applies the confirmed destination. Choosing the current location again clears it with
     * multiUomFlag; otherwise it is set and a blank destination warehouse is filled in. The new
     * destination is then pushed to the pallet rows or the product rows.
     */
    private fun setDataToLocation() {
        val page = page
        // Local copy so the nullable field can be smart-cast after the null checks.
        val mToLocation = this.mToLocation
        val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        if (mv?.toLocationId == mToLocation?.locationId) {
            mv?.toLocationId = null
            mv?.toLocationIdXShow = null
            mv?.multiUomFlag = null
        } else {
            mv?.toLocationId = mToLocation?.locationId
            mv?.toLocationIdXShow = mToLocation?.locationNameCN

            // multiUomFlag is taken from the location only together with an auto-filled warehouse,
            // matching bindDataToWh, which sets both.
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
        // PALLET documents carry destinations on pallet rows; every other type updates product
        // rows and rebuilds the groups from them.
        if (movedNoteType == MovedNoteCommon.MovedNoteType.PALLET) {
            cmdGrp3Retrieve.setPalletToLocationSingleDestination()
        } else {//product item
            cmdGrp3Retrieve.setProdToLocationSingleDestination()
            page?.apply {
                groupProdItems = this.cmdGrp3Retrieve.transformProdItemToGroup()
            }
        }
    }

    /**
     * Applies the confirmed pallet. The pallet brings its location as the destination: with header
     * pallet 12, picking 12 clears pallet and to-location, while picking 15 sets pallet 15 and its
     * location, then fills a blank destination warehouse.
     */
    private fun setDataPallet() {
        val page = page
        mPallet?.apply {
            val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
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

                if (mv?.toWhId == null && whId != null) {
                    mv?.toWhId = whId
                    mv?.toWhIdXShow = whNameCN
                    setToWhUI(mv?.toWhIdXShow)
                }
            }
            setPallet(mv?.palletIdXShow)

            // The chosen pallet is pushed to the product rows and the groups are rebuilt from
            // them.
            page?.cmdGrp3Retrieve.setProdPalletSingleDestination()
            page?.apply {
                groupProdItems = cmdGrp3Retrieve.transformProdItemToGroup()
            }
        }
    }

    /**
     * Same create-once, update-later pattern as setAdapter, for the pallet rows in tWhMvPallet.
     */
    private fun setAdapterPallet() {
        findViewById<XInputItems>(R.id.inputItems_Pallet).getRecyclerView().apply {
            val multiToLocationIdx = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.multiToLocationFlag
            if (this?.adapter == null) {
                this?.setLinearVertical(this@MovedNoteActivity)
                MovedNoteGroupPalletItemsAdapter(page?.cmdGrp3Retrieve?.tWhMvPallet, readOnly = false, multiToLocationIdx).apply {
                    // A pallet row click copies the row into a pallet lookup response and opens
                    // the pallet input screen with request 8, whose result goes to
                    // bindDataPalletInput.
                    setOnItemClickListener { _, pallet ->
                        val page = page
                        val palletPalletId = LookupTWhMvPalletPalletIdModel.Response()
                        palletPalletId.palletId = pallet?.palletId
                        palletPalletId.palletCode = pallet?.palletIdXShow
                        palletPalletId.fromLocationId = pallet?.fromLocationId
                        palletPalletId.fromLocationName = pallet?.fromLocationIdXShow
                        // locationNameCN is also given the from-location name, so screens reading
                        // that field see the source.
                        palletPalletId.locationNameCN = pallet?.fromLocationIdXShow
                        palletPalletId.toLocationId = pallet?.toLocationId
                        palletPalletId.toLocationName = pallet?.toLocationIdXShow
                        palletPalletId.palletProdCount = pallet?.palletProdCount
                        start(MovedNotePalletInputActivity.newInstance(this@MovedNoteActivity,
                                this@MovedNoteActivity.mPageId,
                                palletPalletId,
                                page?.cmdGrp1,
                                page?.cmdGrp3Retrieve,
                                page?.tWhMvPalletDelete), this@MovedNoteActivity, 8)
                    }
                    // Stores the row before asking; the right button of
                    // TAG_DIALOG_DELETE_PALLET_ITEM then calls removePalletItem.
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
                    // Update path: takes the current pallet list and flag and rebinds every row.
                    data = page?.cmdGrp3Retrieve?.tWhMvPallet
                    this.multiToLocationIdx = multiToLocationIdx
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Writes the whole header into the widgets and rebuilds the matching list. The date is parsed
     * with the same pattern updateDataHeader writes, so the two stay in step.
     */
    fun setUI() {
        val page = page
        val moveNoteTable = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        findViewById<XDatePicker>(R.id.datePicker_TransactionDate)?.date =
            moveNoteTable?.whMvDate.toDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS"
            )

        // Selecting the stored type also goes through the dropdown's value-changed path rather
        // than only setting text.
        findViewById<XDropdown>(R.id.dropDown_Type)?.selectedByIdAndValueChanged(moveNoteTable?.palletTypIdx)

        // Number rules apply only when there is no whMvId: runNoFlag "N" marks the number as
        // required, and any other value shows the auto-number hint and locks the field.
        val newRunNo = page?.data?.whMvId
        if (newRunNo == null) {
            if (page?.cmdGrp1?.xMDepObj?.runNoFlag == "N") {
                findViewById<XInputText>(R.id.inputText_DocumentNo).setRequireText(getString(R.string.star))
            } else {
                findViewById<XInputText>(R.id.inputText_DocumentNo).setRequireText("")
                findViewById<XInputText>(R.id.inputText_DocumentNo).hint =
                    getString(R.string.create_auto)
                findViewById<XInputText>(R.id.inputText_DocumentNo).setReadOnly(true)
            }
        }
        findViewById<XInputText>(R.id.inputText_DocumentNo)?.setText(moveNoteTable?.whMvNo)

        setFromWhUI(moveNoteTable?.fromWhIdXShow)
        setToWhUI(moveNoteTable?.toWhIdXShow)

        findViewById<XInputText>(R.id.inputText_DocumentReference)?.setText(
            moveNoteTable?.whMvOrdRefIdXShow
        )

        findViewById<XInputText>(R.id.inputText_Remark)?.setText(
            moveNoteTable?.remark
        )

        setToLocation(moveNoteTable?.toLocationIdXShow)
        setFromLocation(moveNoteTable?.fromLocationIdXShow)
        setPallet(moveNoteTable?.palletIdXShow)

        // PALLET documents compute each pallet's product count before the pallet list is shown;
        // other types rebuild product groups.
        when (MovedNoteCommon.movedNoteTypeFromId(moveNoteTable?.palletTypIdx)) {
            MovedNoteCommon.MovedNoteType.PALLET -> {
                calcPalletProdCount(page?.cmdGrp3Retrieve)
                setAdapterPallet()
            }
            else -> {
                page?.groupProdItems = page?.cmdGrp3Retrieve?.transformProdItemToGroup()
                setAdapter()
            }
        }

        // Only hides the location type dropdowns; setUIByPalletTypIdx decides their visibility
        // when the type changes.
        if (page?.cmdGrp1?.xMVar?.xUseLocationFlag != "Y") {
            findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.visibility = View.GONE
            findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.visibility = View.GONE
        }
    }

    /**
     * Applies a document type change: it swaps the visible list, clears header fields the new type
     * does not use, sets dropdown visibility and reselects each mode from the stored flags.
     */
    private fun setUIByPalletTypIdx() {
        val page = page
        val moveNoteTable = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        val _palletTypId = MovedNoteCommon.movedNoteTypeFromId(moveNoteTable?.palletTypIdx)
        val _multiPallet = moveNoteTable?.multiPalletFlag == "Y"

        when (_palletTypId) {
            MovedNoteCommon.MovedNoteType.PALLET -> {
                findViewById<XInputItems>(R.id.inputItems_Product).visibility = View.GONE
                findViewById<XInputItems>(R.id.inputItems_Pallet).visibility = View.VISIBLE
                findViewById<XInputText>(R.id.inputText_DocumentReference)?.visibility =
                    View.GONE
                // PALLET documents have no reference, so it is cleared in the model as well as in
                // the field.
                moveNoteTable?.whMvOrdRefIdXShow = null
                moveNoteTable?.whMvOrdRefId = null
                moveNoteTable?.whMvOrdRefTypIdxXShow = null
                moveNoteTable?.whMvOrdRefTypIdx = null
                findViewById<XInputText>(R.id.inputText_DocumentReference)?.setText("")
            }

            else -> {
                findViewById<XInputItems>(R.id.inputItems_Product)?.visibility = View.VISIBLE
                findViewById<XInputItems>(R.id.inputItems_Pallet)?.visibility = View.GONE
                findViewById<XInputText>(R.id.inputText_DocumentReference)?.visibility =
                    View.VISIBLE

                // OUT_PALLET and IN_PALLET hide the reference field but keep any stored value.
                if (_palletTypId == MovedNoteCommon.MovedNoteType.OUT_PALLET || _palletTypId == MovedNoteCommon.MovedNoteType.IN_PALLET) {
                    findViewById<XInputText>(R.id.inputText_DocumentReference)?.visibility =
                        View.GONE
                }
            }
        }

        // case change pallet type
        when (_palletTypId) {

            // OUT_PALLET and PALLET drop the source location and the pallet; IN_PALLET drops the
            // destination only in multiple-pallet mode; PROD drops the pallet.
            MovedNoteCommon.MovedNoteType.OUT_PALLET,
            MovedNoteCommon.MovedNoteType.PALLET -> {
                clearFromLocation(moveNoteTable)
                clearPallet(moveNoteTable)
            }

            MovedNoteCommon.MovedNoteType.IN_PALLET -> {
                if (_multiPallet) {
                    clearToLocation(moveNoteTable)
                }
            }

            MovedNoteCommon.MovedNoteType.PROD -> {
                clearPallet(moveNoteTable)
            }

            else -> {}
        }

        // Location dropdowns can only appear when locations are used, that is xUseLocationFlag is
        // exactly "Y".
        val _multiFrom = page?.cmdGrp1?.xMVar?.xUseLocationFlag == "Y"

        // The value named fromLocation sets the to-location type dropdown: shown for every type
        // except IN_PALLET. The source type dropdown appears only for PROD and IN_PALLET.
        val fromLocation = if (_palletTypId != MovedNoteCommon.MovedNoteType.IN_PALLET && _multiFrom) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val fromLocationType =
            if ((_palletTypId == MovedNoteCommon.MovedNoteType.PROD || _palletTypId == MovedNoteCommon.MovedNoteType.IN_PALLET) && _multiFrom) {
                View.VISIBLE
            } else {
                View.GONE
            }

        findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.visibility = fromLocation
        findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.visibility = fromLocationType
        // The pallet type dropdown only applies to IN_PALLET documents.
        findViewById<XDropdown>(R.id.dropDown_PalletType)?.visibility =
            if (_palletTypId == MovedNoteCommon.MovedNoteType.IN_PALLET) View.VISIBLE else View.GONE

        // Only "N" selects single; null or "Y" selects multiple, so a new header starts in
        // multiple mode.
        findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.selectedByIdAndValueChanged(
            if (moveNoteTable?.multiToLocationFlag == "N") {
                ToLocType.SINGLE_DES.id
            } else {
                ToLocType.MULTIPLE_DES.id
            }
        )

        findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.selectedByIdAndValueChanged(
            if (moveNoteTable?.multiFromLocationFlag == "N") {
                FromLocType.SINGLE_SOURCE.id
            } else {
                FromLocType.MULTIPLE_SOURCE.id
            }
        )

        findViewById<XDropdown>(R.id.dropDown_PalletType)?.selectedByIdAndValueChanged(
            if (moveNoteTable?.multiPalletFlag == "N") {
                PalletType.SINGLE_PALLET.id
            } else {
                PalletType.MULTIPLE_PALLET.id
            }
        )
    }

    /**
     * Called in onCreate before initial. The handlers read page at event time, so they work with
     * whatever page is attached later.
     */
    private fun setWidgetEvent() {
        findViewById<ScrollView>(R.id.scrollView).setOnTouchHideKeyboardListener(this)

        findViewById<XInputItems>(R.id.inputItems_Product)?.getRecyclerView()?.setHideKeyBoardOnScroll()
        findViewById<XInputItems>(R.id.inputItems_Pallet)?.getRecyclerView()?.setHideKeyBoardOnScroll()

        /**
         * Switch to scan screen
         */
        findViewById<MaterialCardView>(R.id.materialCardView_ButtonSwitch)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Widget-only header values are saved before leaving, so the scan screen sees them
                // in the shared page.
                updateDataHeader()

                MovedNoteScanActivity.newInstance(this@MovedNoteActivity, whMvId, isRevise, mPageId).start(this@MovedNoteActivity, 6)

                // Records Scan as the moved-note mode on the app object and calls updateMovedNote.
                XApp.instance?.movedNote?.modeActivity = ModeActivity.Scan
                XApp.updateMovedNote()
                // This screen is closed and replaced; the same page id is handed on, so the
                // document data stays in the singleton.
                finish()
            }
        })

        /**
         * <Type> dropDown
         */
        findViewById<XDropdown>(R.id.dropDown_Type)?.setOnXDropdownClickListener { _ ->
            if (!validateFieldDocType()) return@setOnXDropdownClickListener false

            // Returns true only when validateFieldDocType passed; when it fails, false is returned
            // after its alert is shown.
            return@setOnXDropdownClickListener true
        }
        // Stores the chosen type and its text on the header before setUIByPalletTypIdx reads them.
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

            // Any value other than the single-source id 1 stores "Y".
            mvHeader?.multiFromLocationFlag = if (findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.value == FromLocType.SINGLE_SOURCE.id) "N" else "Y"

            // The fixed source field shows only when the type dropdown is visible, set to single
            // source and locations are used.
            findViewById<XInputText>(R.id.inputText_FromLocation)?.visibility = if (findViewById<XDropdown>(R.id.dropDown_FromLocationType).visibility == View.VISIBLE && findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.value == FromLocType.SINGLE_SOURCE.id && cfgUseLocation) View.VISIBLE else View.GONE

            // Switching to multiple sources drops the fixed source location.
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

            // Any value other than the single-destination id 1 stores "Y".
            mvHeader?.multiToLocationFlag = if (findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.value == ToLocType.SINGLE_DES.id) "N" else "Y"
            findViewById<XInputText>(R.id.inputText_ToLocation)?.visibility = if (findViewById<XDropdown>(R.id.dropDown_ToLocationType).visibility == View.VISIBLE && findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.value == ToLocType.SINGLE_DES.id && cfgUseLocation) View.VISIBLE else View.GONE

            // Editing is turned back on here because the pallet type handler can make this field
            // read-only.
            findViewById<XInputText>(R.id.inputText_ToLocation)?.isReadOnly = false

            // Switching to multiple destinations drops the fixed destination and its multiUomFlag.
            if (findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.value == ToLocType.MULTIPLE_DES.id) {
                mvHeader?.toLocationId = null
                mvHeader?.toLocationIdXShow = null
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

            // Any value other than the single-pallet id 1 stores "Y".
            mvHeader?.multiPalletFlag = if (findViewById<XDropdown>(R.id.dropDown_PalletType)?.value == PalletType.SINGLE_PALLET.id) "N" else "Y"

            findViewById<XInputText>(R.id.inputText_Pallet)?.visibility = if (findViewById<XDropdown>(R.id.dropDown_PalletType).visibility == View.VISIBLE && findViewById<XDropdown>(R.id.dropDown_PalletType)?.value == PalletType.SINGLE_PALLET.id) View.VISIBLE else View.GONE

            if (findViewById<XDropdown>(R.id.dropDown_PalletType)?.visibility == View.VISIBLE) {
                // While the pallet type applies, the destination field follows the pallet field
                // and is read-only, since picking a pallet sets the destination in setDataPallet.
                findViewById<XInputText>(R.id.inputText_ToLocation)?.visibility = findViewById<XInputText>(R.id.inputText_Pallet)?.visibility ?: View.GONE
                findViewById<XInputText>(R.id.inputText_ToLocation)?.isReadOnly = true

                // Multiple-pallet mode drops the header pallet and the destination it set.
                if (findViewById<XDropdown>(R.id.dropDown_PalletType)?.value == PalletType.MULTIPLE_PALLET.id) {
                    mvHeader?.palletId = null
                    mvHeader?.palletIdXShow = null
                    mvHeader?.toLocationId = null
                    mvHeader?.toLocationIdXShow = null
                }

                setPallet(mvHeader?.palletIdXShow)
                setToLocation(mvHeader?.toLocationIdXShow)
            }
        }

        /**
         * <From WareHouse> inputText
         */
        findViewById<XInputText>(R.id.inputText_FromWarehouse)?.setOnXClickOnlyClickListener { _ ->
            if (!validateFieldFromWarehouse()) return@setOnXClickOnlyClickListener

            // The lookup request is blanked on fromWhId, while the current id is passed
            // separately; request 0 sends the result to bindDataFromWh.
            val currentPage = page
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
            // Clearing fromWhId in the request copy leaves the header itself unchanged.
            request?.tWhMv?.fromWhId = null
            TWhMvFromWhIdLookupActivity.newInstance(this, currentPage?.cmdGrp1, request, currentPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.fromWhId).start(this, 0)
        }

        /**
         * <To WareHouse> inputText
         */
        findViewById<XInputText>(R.id.inputText_ToWarehouse)?.setOnXClickOnlyClickListener { _ ->
            if (!validateFieldToWarehouse()) return@setOnXClickOnlyClickListener

            // Mirrors the source-warehouse lookup for the destination, with request 1 handled by
            // bindDataToWh.
            val currentPage = page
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
            // Only the request copy loses toWhId; the current id is still passed as an argument.
            request?.tWhMv?.toWhId = null
            TWhMvToWhIdLookupActivity.newInstance(this, currentPage?.cmdGrp1, request, currentPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.toWhId).start(this, 1)
        }

        /**
         * <From Location> inputText
         */
        findViewById<XInputText>(R.id.inputText_FromLocation)?.setOnXClickOnlyClickListener { _ ->
            val mvHeader = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            // The from-location lookup runs without a validation step; its result comes back as
            // request 13.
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

            // Clears only the request copy and passes the current source location separately.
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

            // Clears only the request copy; request 11 returns to bindDataToLocation and its
            // confirm step.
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

            // Both pallet and destination are cleared in the request, since the pallet brings its
            // own destination; request 14 goes to bindDataPallet.
            request?.tWhMv?.palletId = null
            request?.tWhMv?.toLocationId = null
            TWhMvPalletIdLookupActivity.newInstance(this, page?.cmdGrp1, request, header?.palletId).start(this, 14)
        }

        /**
         * <AddProduct> inputItems
         */
        findViewById<XInputItems>(R.id.inputItems_Product)?.setOnXClickListener { _ ->
            if (!validateFieldAddProductOrPallet()) return@setOnXClickListener

            // cmdGrp1 is read before the local page shadows the property. OUT_PALLET documents
            // pick a pallet first (request 9, then bindDataProdPallet opens the product lookup);
            // other types go straight to the product lookup (request 2).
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

            // Widget-only values are saved into the header before the summary screen reads the
            // page; request 4 then calls bindGroupItems.
            updateDataHeader()

            MovedNoteSummaryActivity.newInstance(this, mPageId).start(this, 4)
        }

        /**
         * <Document Reference> inputText
         */
        findViewById<XInputText>(R.id.inputText_DocumentReference)?.setOnXClickOnlyClickListener { _ ->
            if (!validateFieldDocRef()) return@setOnXClickOnlyClickListener

            // Its selection comes back through onWhMvOrdRefTypIdxDialogResult, matched by the
            // TAG_DIALOG_WH_MV_ORD_REF_TYP_IDX tag.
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

            // Request 7 sends the returned pallet rows to bindDataPalletPallet.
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

    /**
     * Copies only the number, date and remark from widgets; the other header fields are already
     * written by their handlers when they change.
     */
    private fun updateDataHeader() {
        // get page
        val currentPage = this.page
        val whMv = currentPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        // header
        whMv?.whMvNo = this.findViewById<XInputText>(R.id.inputText_DocumentNo)?.text
        // Uses the same pattern setUI parses, so the date survives a save and reload unchanged.
        whMv?.whMvDate = this.findViewById<XDatePicker>(R.id.datePicker_TransactionDate)?.date
            .toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
        whMv?.remark = this.findViewById<XInputText>(R.id.inputText_Remark)?.text
    }

    /**
     * Asks the master lookup for on-hand data of this module's reference document; onNext gets the
     * response, and the tag lets alert callbacks recognise this call.
     */
    private fun vLookupOnHandAll(tag: String, onNext: (VLookupOnhandAllModel.Response?) -> Unit) {
        // get activity
        val act: AppCompatActivity = this
        val ctx: Context = this

        // get page
        val currentPage = this.page
        val whMv = currentPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        // request
        val req = VLookupOnhandAllModel.Request().apply {
            vLookupOnhandAllRequest = VLookupOnhandAllModel.Request.VLookupOnhandAllRequest().apply {
                objId = Module.MOVED_NOTE.id
                trackOrdRefTypIdx = whMv?.whMvOrdRefTypIdx
                // The single reference id is wrapped in a one-element list; with no header row or
                // no id the list is empty (the model holds non-null ids).
                trackOrdRefId = whMv?.whMvOrdRefId?.let { arrayListOf(it) } ?: arrayListOf()
            }
        }

        // The tag is passed twice along with the page and callback, so the listener can report it
        // in either role.
        LookupMasterApi().vlookupOnhandAll(ctx, req, MovedNoteVLookupOnHandAllListener(this, currentPage, onNext, tag, act, tag))
    }

    /**
     * PALLET documents skip these checks; every other type needs both warehouses, the source
     * checked first.
     */
    private fun validateFieldAddProductOrPallet(): Boolean {
        // get page
        val currentPage = this.page
        val whMv = currentPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        if (MovedNoteCommon.movedNoteTypeFromId(whMv?.palletTypIdx) != MovedNoteCommon.MovedNoteType.PALLET) {
            // check required fields
            val alert = when {
                whMv?.fromWhId == null -> AlertIntervalDialog.Builder(
                    "", this.getString(R.string.please_specify_origin_warehouse)
                )
                // whMv is known non-null here because the first branch would have matched a null
                // header.
                whMv.toWhId == null -> AlertIntervalDialog.Builder(
                    "", this.getString(R.string.please_specify_destination_warehouse)
                )
                else -> return true
            }
            alert.show(this.supportFragmentManager)

            return false
        }

        return true
    }

    /**
     * Ids at or below zero count as missing: fromWhId 0 gives the source-warehouse alert. The
     * reference is also locked once any product group exists.
     */
    private fun validateFieldDocRef(): Boolean {
        // get page
        val currentPage = this.page
        val whMv = currentPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        // check required fields
        val alert = when {
            (whMv?.fromWhId ?: 0) <= 0 -> AlertIntervalDialog.Builder(
                "", this.getString(R.string.please_specify_origin_warehouse)
            )
            (whMv?.toWhId ?: 0) <= 0 -> AlertIntervalDialog.Builder(
                "", this.getString(R.string.please_specify_destination_warehouse)
            )
            !currentPage?.groupProdItems.isNullOrEmpty() -> AlertIntervalDialog.Builder(
                "", this.getString(R.string.cannot_edit_reference_document)
            )
            else -> return true
        }
        alert.show(this.supportFragmentManager)

        return false
    }

    /**
     * The type is locked once any product group or pallet row exists, because the rows depend on
     * it.
     */
    private fun validateFieldDocType(): Boolean {
        // get page
        val currentPage = this.page

        // if any doc in group prod item or pallet is found
        // will cancel editing
        if (!currentPage?.groupProdItems.isNullOrEmpty() || !currentPage?.cmdGrp3Retrieve?.tWhMvPallet.isNullOrEmpty()) {
            AlertIntervalDialog.Builder(
                "", this.getString(R.string.cannot_edit_product_moving_products_type)
            ).show(this.supportFragmentManager)

            return false
        }

        return true
    }

    private fun validateFieldFromLocationType(): Boolean {
        // get page
        val currentPage = this.page

        // if any doc in group prod item or pallet is found
        // will cancel editing
        if (!currentPage?.groupProdItems.isNullOrEmpty() || !currentPage?.cmdGrp3Retrieve?.tWhMvPallet.isNullOrEmpty()) {
            AlertIntervalDialog.Builder(
                "", this.getString(R.string.cannot_edit_specify_source_location)
            ).show(this.supportFragmentManager)

            return false
        }

        return true
    }

    /**
     * Allowed when no source warehouse is set or the list is empty, and then only if the source
     * type dropdown is hidden, not single (id 1, also ToLocType.SINGLE_DES.id) or has no source
     * location. Example: warehouse 3, empty list, single source, location 8 gives the alert.
     */
    private fun validateFieldFromWarehouse(): Boolean {
        // get page
        val currentPage = this.page
        val whMv = currentPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        // if any doc in group prod item or pallet is found
        // will cancel editing
        if ((whMv?.fromWhId == null) ||
            (currentPage?.groupProdItems.isNullOrEmpty() && (currentPage?.cmdGrp3Retrieve?.tWhMvPallet?.size ?: 0) <= 0)
        ) {
            if (this.findViewById<XDropdown>(R.id.dropDown_FromLocationType).visibility != View.VISIBLE) return true
            if (this.findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.value != ToLocType.SINGLE_DES.id) return true
            if (whMv?.fromLocationId == null) return true
        }

        AlertIntervalDialog.Builder(
            "", this.getString(R.string.cannot_edit_the_warehouse)
        ).show(this.supportFragmentManager)

        return false
    }

    /**
     * The pallet mode is locked once any product group or pallet row exists.
     */
    private fun validateFieldPalletType(): Boolean {
        // get page
        val currentPage = this.page

        // if any doc in group prod item or pallet is found
        // will cancel editing
        if (!currentPage?.groupProdItems.isNullOrEmpty() || !currentPage?.cmdGrp3Retrieve?.tWhMvPallet.isNullOrEmpty()) {
            AlertIntervalDialog.Builder(
                "", this.getString(R.string.cannot_edit_specify_moved_into_pallets)
            ).show(this.supportFragmentManager)

            return false
        }

        return true
    }

    /**
     * The destination mode is locked once any product group or pallet row exists.
     */
    private fun validateFieldToLocationType(): Boolean {
        // get page
        val currentPage = this.page

        // if any doc in group prod item or pallet is found
        // will cancel editing
        if (!currentPage?.groupProdItems.isNullOrEmpty() || !currentPage?.cmdGrp3Retrieve?.tWhMvPallet.isNullOrEmpty()) {
            AlertIntervalDialog.Builder(
                "", this.getString(R.string.cannot_edit_specify_destination)
            ).show(this.supportFragmentManager)

            return false
        }

        return true
    }

    /**
     * Requires a source warehouse first. Then, as for the source, a change is allowed when no
     * destination is set or the list is empty, unless a single fixed destination location is
     * already chosen; otherwise the alert shows.
     */
    private fun validateFieldToWarehouse(): Boolean {
        // get page
        val currentPage = this.page
        val whMv = currentPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        // check required fields
        val alert = when {
            whMv?.fromWhId == null -> AlertIntervalDialog.Builder(
                "", this.getString(R.string.please_specify_origin_warehouse)
            )
            (whMv.toWhId == null) || (currentPage?.groupProdItems.isNullOrEmpty() && (currentPage?.cmdGrp3Retrieve?.tWhMvPallet?.size ?: 0) <= 0) -> {
                if (this.findViewById<XDropdown>(R.id.dropDown_ToLocationType).visibility != View.VISIBLE) return true
                if (this.findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.value != ToLocType.SINGLE_DES.id) return true
                if (whMv.toLocationId == null) return true
                AlertIntervalDialog.Builder(
                    "", this.getString(R.string.cannot_edit_the_warehouse)
                )
            }
            else -> AlertIntervalDialog.Builder(
                "", this.getString(R.string.cannot_edit_the_warehouse)
            )
        }
        alert.show(this.supportFragmentManager)

        return false
    }

    /**
     * Checks in order: source warehouse, destination warehouse, then at least one pallet row for
     * PALLET or one product group otherwise. Only that last check can return true; each failure
     * shows one alert.
     */
    private fun validateRequireFieldOnNext(): Boolean {
        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        when {
            tWhMv?.fromWhId == null -> AlertIntervalDialog.Builder(
                "",
                getString(R.string.please_specify_origin_warehouse)
            ).show(supportFragmentManager)

            tWhMv.toWhId == null -> AlertIntervalDialog.Builder(
                "",
                getString(R.string.please_specify_destination_warehouse)
            ).show(supportFragmentManager)

            else -> {
                when (MovedNoteCommon.movedNoteTypeFromId(tWhMv.palletTypIdx)) {
                    MovedNoteCommon.MovedNoteType.PALLET -> {
                        if (page?.cmdGrp3Retrieve?.tWhMvPallet.isNullOrEmpty()) {
                            AlertIntervalDialog.Builder(
                                "",
                                getString(R.string.please_specify_pallet)
                            ).show(supportFragmentManager)
                        } else {
                            return true
                        }
                    }

                    else -> {
                        if (page?.groupProdItems.isNullOrEmpty()) {
                            AlertIntervalDialog.Builder(
                                "",
                                getString(R.string.please_specify_product),
                            ).show(supportFragmentManager)
                        } else {
                            return true
                        }
                    }
                }
            }
        }

        return false
    }

    /**
     * Each warp method starts one API call with its tag and runs onNext from the listener, so
     * calls can be chained as in the initial retry.
     */
    internal fun warpCmdGrp1(onNext: () -> Unit) {
        MovedNoteCommon.cmdGrp1(this, API_CMD_GRP_1, WarpCmdGrp1Listener(this, onNext))
    }

    internal fun warpCmdGrp3(onNext: () -> Unit) {
        MovedNoteCommon.cmdGrp3(this, API_CMD_GRP_3, WarpCmdGrp3Listener(this, onNext))
    }

    /**
     * Retrieves the document by the page's whMvId together with the page's controlSession.
     */
    internal fun warpCmdGrp3Retrieve(onNext: () -> Unit) {
        val state = page

        MovedNoteCommon.cmdGrp3Retrieve(
            this,
            state?.data?.whMvId,
            state?.controlSession,
            API_CMD_GRP_3_RETRIEVE,
            WarpCmdGrp3RetrieveListener(this, state, onNext)
        )
    }

    internal fun warpPalletTypIdx(onNext: () -> Unit) {
        MovedNoteCommon.palletTypIdx(this, API_PALLET_TYP_IDX, WarpPalletTypIdxListener(this, onNext))
    }

    /**
     * Takes only the first on-hand row; each warehouse it carries replaces the header's, and
     * onNext runs whether or not any row came back.
     */
    internal fun warpVLookupOnHandAll(onNext: () -> Unit) {
        vLookupOnHandAll(API_V_LOOKUP_ON_HAND_ALL) {
            val data = it?.vLookupOnhandAllResponse?.firstOrNull()
            val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            if (data?.fromWhId != null) {
                tWhMv?.fromWhId = data.fromWhId
                tWhMv?.fromWhIdXShow = data.fromWhNameCN
                setFromWhUI(tWhMv?.fromWhIdXShow)
            }

            if (data?.toWhId != null) {
                tWhMv?.toWhId = data.toWhId
                tWhMv?.toWhIdXShow = data.toWhNameCN
                setToWhUI(tWhMv?.toWhIdXShow)
            }

            onNext()
        }
    }

    /**
     * Initial variant with its own tag, so connection-lost handling can rerun the full initial
     * chain.
     */
    internal fun warpVLookupOnHandAllInitial(onNext: () -> Unit) {
        vLookupOnHandAll(API_V_LOOKUP_ON_HAND_ALL_INITIAL, WarpVLookupOnHandAllInitialListener(onNext))
    }

    /**
     * Only RESULT_OK results are handled; the request code picks the handler: 0/1 warehouses,
     * 2/3/12 products, 4 summary, 6 scan screen, 7/8 pallets, 9/10 OUT_PALLET pallet picks, 11/13
     * locations, 14 pallet.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            0 -> bindDataFromWh(data)
            1 -> bindDataToWh(data)
            2 -> bindDataProd(data)
            3 -> bindDataDetail(data)
            4 -> bindGroupItems()
            // Coming back from the scan screen the whole header may have changed, so groups and
            // all widgets are rebuilt.
            6 -> {
                bindGroupItems()
                setUI()
            }

            7 -> bindDataPalletPallet(data)
            8 -> bindDataPalletInput(data)
            9 -> bindDataProdPallet(data)
            10 -> bindDataProdPalletEdit(data)
            11 -> bindDataToLocation(data)
            12 -> bindDataProdDetailInput(data)
            13 -> bindDataFromLocation(data)
            14 -> bindDataPallet(data)
        }
    }

    /**
     * The left button of the back-press dialog means leaving without saving: the held session is
     * cleared and RESULT_OK returned.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)

        when (tag ?: return) {
            TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> {
                val session = Session(this)
                session.clear(page?.cmdGrp3Retrieve)
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Confirm buttons run the pending action stored before the dialog; the save choice only sends
     * the command when the required fields pass.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        when (tag ?: return) {
            TAG_DIALOG_DELETE_PROD_ITEM -> removeProdItem()
            TAG_DIALOG_CHANGE_TO_LOCATION -> setDataToLocation()
            TAG_DIALOG_CHANGE_PALLET -> setDataPallet()
            TAG_DIALOG_DELETE_PALLET_ITEM -> removePalletItem()

            TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> {
                if (validateRequireFieldOnNext()) {
                    commandNew()
                }
            }
        }
    }

    /**
     * The interval dialog tagged TAG_DIALOG_INTERVAL_NEW closes the screen when dismissed.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)

        when (tag ?: return) {
            TAG_DIALOG_INTERVAL_NEW -> finish()
        }
    }

    /**
     * For a retrieve alert the left button closes the screen in the session case.
     */
    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag ?: return) {
            API_CMD_GRP_3_RETRIEVE -> {
                responseAlert.onAlertCase(object : AlertCaseListener {
                    override fun onSession() {
                        finish()
                    }
                })
            }
        }
    }

    /**
     * Only retrieve alerts are handled; in the session case the right button retries the load
     * instead of closing.
     */
    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag ?: return) {
            API_CMD_GRP_3_RETRIEVE -> responseAlert.onAlertCase(object : AlertCaseListener {
                override fun onSession() {
                    // drop the held session, then load the document again
                    Session(this@MovedNoteActivity).clear(cmdGrp3)
                    warpCmdGrp3Retrieve { setUI() }
                }
            })
        }
    }

    /**
     * Giving up on a connection loss closes the screen for the loading calls; the plain on-hand
     * lookup is not listed, so the screen stays open.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        when (tag ?: return) {
            API_CMD_GRP_3_RETRIEVE, API_PALLET_TYP_IDX, API_CMD_GRP_1, API_CMD_GRP_3,
            API_V_LOOKUP_ON_HAND_ALL_INITIAL -> finish()
        }
    }

    /**
     * The right button retries the call named by the tag. retry is a local function, so a null tag
     * returns only from it.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        fun retry() {
            when (tag ?: return) {
                API_V_LOOKUP_ON_HAND_ALL -> progress(MovedNoteConnectionLostVLookupOnHandAllAction(this))
                API_V_LOOKUP_ON_HAND_ALL_INITIAL -> progress {
                    // If both warehouse texts are already set, the on-hand step is skipped and the
                    // chain resumes at the type list.
                    if (page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.fromWhIdXShow != null &&
                        page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.toWhIdXShow != null
                    ) {
                        warpPalletTypIdx { warpCmdGrp1 { warpCmdGrp3 { setUI() } } }
                    } else {
                        warpVLookupOnHandAllInitial { warpPalletTypIdx { warpCmdGrp1 { warpCmdGrp3 { setUI() } } } }
                    }
                }
                API_CMD_GRP_1 -> progress(MovedNoteConnectionLostCmdGrp1Action(this))
                API_CMD_GRP_3 -> progress(MovedNoteConnectionLostCmdGrp3Action(this))
                API_PALLET_TYP_IDX -> progress(MovedNoteConnectionLostPalletTypAction(this))
                API_CMD_GRP_3_RETRIEVE -> progress(MovedNoteConnectionLostCmdGrp3RetrieveAction(this))
            }
        }

        retry()
    }

    /**
     * A failed setup call closes the screen when its error alert is dismissed.
     */
    override fun onApiAlertDialogErrorDismiss(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag ?: return) {
            API_CMD_GRP_3_RETRIEVE, API_PALLET_TYP_IDX, API_CMD_GRP_1, API_CMD_GRP_3 -> finish()
        }
    }

    /**
     * With any product group or pallet row listed, leaving asks about saving; with none, the
     * session is cleared and the screen closes normally.
     */
    override fun onBackPressed() {
        val itemSize = page?.groupProdItems?.size ?: 0
        val palletSize = page?.cmdGrp3Retrieve?.tWhMvPallet?.size ?: 0

        if (itemSize > 0 || palletSize > 0) {
            AlertDialog2.Builder(
                getString(R.string.data_change),
                getString(R.string.question_confirm_save),
                getString(R.string.not_save),
                getString(R.string.save),
                true
            ).show(supportFragmentManager, TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)
        } else {
            val session = Session(this)
            session.clear(page?.cmdGrp3Retrieve)
            super.onBackPressed()
        }
    }

    /**
     * Listeners are set before initial so they exist once data arrives. On recreation initial is
     * skipped and onRestoreInstanceState restores mPageId instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moved_note)
        setDefaultToolbar(getString(R.string.moving_products))
        setWidgetEvent()

        if (savedInstanceState == null) {
            initial()
        }
    }

    /**
     * The menu is kept so setMenuUI can show or hide entries later.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_moved_note, menu)
        mMenu = menu
        setMenuUI()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Example: a revision with no new-document flag returns RESULT_OK and closes; any other case
     * resets the screen for a new document.
     */
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        val isNewDoc = data?.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") ?: false

        if (isNewDoc.not().and(isRevise)) {
            setResult(RESULT_OK)
            finish()
        } else {
            clearNewUI()
        }
    }

    /**
     * Opens the listing with request 5 and the page's command data; every item also goes to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_listing -> {
                start(
                    MovedNoteListingActivity.newInstance(
                        this,
                        page?.cmdGrp1,
                        page?.cmdGrp3,
                    ),
                    this,
                    5
                )
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // region instance state

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Only the page id is restored because the document itself stays in the singleton; pending
        // items are restored so confirm dialogs still act after recreation.
        super.onRestoreInstanceState(savedInstanceState)

        mPageId = savedInstanceState?.getString("SS_PAGE_ID")

        mProdItemDelete = savedInstanceState?.getParcelable<MovedNoteModel.GroupProdItem>("SS_ITEM_DELETE")
        mPalletItemDelete = savedInstanceState?.getParcelable<CmdGrp3Model.Response.TWhMvPallet>("SS_PALLET_ITEM_DELETE")

        mProd = savedInstanceState?.getParcelable<LookupTWhMvProdProdIdModel.Response>("SS_PROD")
        mToLocation = savedInstanceState?.getParcelable<LookupTWhMvToLocationIdModel.Response>("SS_T_WH_MV_TO_LOCATION")
        mPallet = savedInstanceState?.getParcelable<LookupTWhMvPalletIdModel.Response>("SS_T_WH_MV_TO_PALLET")

        setAdapter()
    }

    /**
     * Saves the page id and every pending value so a recreated screen can finish open dialogs and
     * lookups.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("SS_PAGE_ID", mPageId)

        outState.putParcelable("SS_ITEM_DELETE", mProdItemDelete)
        outState.putParcelable("SS_PALLET_ITEM_DELETE", mPalletItemDelete)

        outState.putParcelable("SS_PROD", mProd)
        outState.putParcelable("SS_T_WH_MV_TO_LOCATION", mToLocation)
        outState.putParcelable("SS_T_WH_MV_TO_PALLET", mPallet)

    }

    // endregion

    // region brivitia.movednote: WhMvOrdRefTypIdxDialog.OnWhMvOrdRefTypIdxListener

    override fun onWhMvOrdRefTypIdxDialogResult(v: View?, tag: String?, dialog: Dialog?,
        data: LookupTWhMvWhMvOrdRefIdModel.Response?
    ) {
        // Copies the chosen reference into the header. A pallet type carried with it is applied to
        // the type dropdown, and the on-hand lookup then runs under progress.
        super.onWhMvOrdRefTypIdxDialogResult(v, tag, dialog, data)

        val dialogTag = tag ?: return

        when (dialogTag) {
            "TAG_DIALOG_WH_MV_ORD_REF_TYP_IDX" -> {
                val page = page

                // region table value

                val cmdGrp3 = page?.cmdGrp3Retrieve
                val tableList = cmdGrp3?.tWhMv
                // The header row is only taken when the page has retrieve data and a tWhMv list.
                val table: CmdGrp3Model.Response.TWhMv? = page?.takeIf { cmdGrp3 != null && tableList != null }
                    ?.run { tableList?.firstOrNull() }

                // endregion table value

                table?.whMvOrdRefTypIdx = data?.whMvOrdRefTypIdx

                table?.whMvOrdRefTypIdxXShow = data?.whMvOrdRefTypIdxXShow

                // The reference's trackRefId and trackRefNo become the header's reference id and
                // display text.
                table?.whMvOrdRefId = data?.trackRefId
                table?.whMvOrdRefIdXShow = data?.trackRefNo

                // the selected reference also carries a pallet type: apply it to the dropdown
                if (data?.palletTypIdx != null) {
                    table?.palletTypIdx = data.palletTypIdx

                    findViewById<XDropdown>(R.id.dropDown_Type).selectedByIdAndValueChanged(table?.palletTypIdx)
                }

                findViewById<XInputText>(R.id.inputText_DocumentReference)?.setText(table?.whMvOrdRefIdXShow)

                progress {
                    setAdapter()
                    // loads the reference's on-hand rows and warehouses, then closes the loader
                    MovedNoteWhMvOrdRefTypIdxAction(this).invoke()
                }
            }
        }
    }

    // endregion

    // region companion object


    // endregion

    // region enum

    private enum class FromLocType(val id: Int) {
        /**
         * 多來源
         */
        MULTIPLE_SOURCE(0),

        /**
         * 單一來源
         */
        SINGLE_SOURCE(1),
    }

    /**
     * Ids are the dropdown option keys; the value-changed handler stores "N" for id 1 and "Y"
     * otherwise.
     */
    private enum class ToLocType(val id: Int) {
        /**
         * 多目的
         */
        MULTIPLE_DES(0),

        /**
         * 單一目的
         */
        SINGLE_DES(1),
    }

    /**
     * Ids are the dropdown option keys; id 1 stores multiPalletFlag "N" and id 0 stores "Y".
     */
    private enum class PalletType(val id: Int) {
        /**
         * 多庫存單位
         */
        MULTIPLE_PALLET(0),

        /**
         * 單一庫存單位
         */
        SINGLE_PALLET(1),
    }

    // endregion

}
