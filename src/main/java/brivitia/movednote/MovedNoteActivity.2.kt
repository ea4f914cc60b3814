package brivitia.movednote

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.widget.ScrollView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.start
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputItems
import brivitia.common.widget.XInputText
import brivitia.common.widget.status.Status
import brivitia.movednote.dialog.WhMvOrdRefTypIdxDialog
import brivitia.movednote.lookup.TWhMvProdProdIdLookupActivity
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvRequest
import brivitia.movednoteapi.lookup.LookupTWhMvToLocationIdModel

class MovedNoteActivity : BaseActivity()
    , ApiDialog.OnApiAlertListener
    , AlertDialog2.Listener.OnButtonClick
    , AlertIntervalDialog.Listener.OnDialogDismiss
    , WhMvOrdRefTypIdxDialog.OnWhMvOrdRefTypIdxListener
{

    private var mMenu: Menu? = null
    internal var mPageId: String? = null
    private var mPalletItemDelete: CmdGrp3Model.Response.TWhMvPallet? = null
    private var mProd: LookupTWhMvProdProdIdModel.Response? = null
    private var mToLocation: LookupTWhMvToLocationIdModel.Response? = null


    private fun bindDataProdPallet(data: Intent?) {
        val page = page
        val palletOutParam = MovedNoteCommon.PalletOutParam()
            .also {
                it.palletId = data?.let { getIntOrNull(it, "EXT_PALLET_ID") }
                it.palletCode = data?.getStringExtra("EXT_PALLET_CODE")
                it.locationId = data?.let { getIntOrNull(it, "EXT_LOCATION_ID") }
                it.locationNameCN = data?.getStringExtra("EXT_LOCATION_NAME_CN")
            }
        // Copies the first tWhMv into the lookup request type by a JSON round trip. With no page,
        // no retrieve, an empty list or a parse failure, an empty TWhMv is sent instead.
        val requestWhMv = (page?.cmdGrp3Retrieve?.tWhMv?.takeIf { page != null && page.cmdGrp3Retrieve != null }
            ?.firstOrNull()?.let { gsonCreate().toJson(it) }?.let { tWhMvJson ->
                try { gsonCreate().fromJson(tWhMvJson, LookupTWhMvRequest.TWhMv::class.java) } catch (e: Exception) { null }
            }?: LookupTWhMvRequest.TWhMv())
            .let { tWhMv -> LookupTWhMvRequest().also { it.tWhMv = tWhMv }}
        // A second round trip turns the whole request into the prod lookup type. If it fails,
        // request is null and the lookup still starts with a null request.
        val request: LookupTWhMvProdProdIdModel.Request? = (gsonCreate().toJson(requestWhMv)?.let { tWhMvJson ->
            try { gsonCreate().fromJson(tWhMvJson, LookupTWhMvProdProdIdModel.Request::class.java) } catch (e: Exception) { null } })
            ?.also { it.tWhMvProd = LookupTWhMvRequest.TWhMvProd().also { tWhMvProd ->
                tWhMvProd.palletId = palletOutParam.palletId
                tWhMvProd.fromLocationId = palletOutParam.locationId }
            }
        // Request code 2 identifies this lookup's result in the result handler.
        start(TWhMvProdProdIdLookupActivity
            .newInstance(
                this, mPageId, request, page?.cmdGrp3Retrieve, page?.tWhMvProdDelete, page?.tWhMvProdLotDelete
                , palletOutParam
            )
            , this, 2
        )
    }

    private fun bindDataProdPalletEdit(data: Intent?) {
        val page = page
        val palletOutParam = MovedNoteCommon.PalletOutParam()
            .also {
                it.palletId = data?.let { getIntOrNull(it, "EXT_PALLET_ID") }
                it.palletCode = data?.getStringExtra("EXT_PALLET_CODE")
                it.locationId = data?.let { getIntOrNull(it, "EXT_LOCATION_ID") }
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
        // Edits the product held in mProd. It uses the same pallet parameters as the lookup path,
        // under REQUEST_PROD_DETAIL_EDIT.
        start(MovedNoteProdDetailActivity.newInstance(this, mPageId, mProd, page?.cmdGrp3Retrieve, page?.tWhMvProdDelete, page?.tWhMvProdLotDelete, palletOutParam ), this, REQUEST_PROD_DETAIL_EDIT)
    }

    private fun bindDataToLocation(data: Intent?) {
        mToLocation = data?.getParcelableExtra<LookupTWhMvToLocationIdModel.Response>("EXT_TO_LOCATION_MODEL")

        val page = page
        if (mToLocation != null) {
            val size = page?.groupProdItems?.size ?: 0
            // A new destination while products or pallets are listed is not applied here. The user
            // is asked first in the dialog tagged TAG_DIALOG_CHANGE_TO_LOCATION.
            if (size > 0 || (page?.cmdGrp3Retrieve?.tWhMvPallet?.size ?: 0) > 0) {
                AlertDialog2.Builder(
                    getString(R.string.destination_position_changed),
                    getString(R.string.do_you_want_to_edit_the_original_information)
                ).show(supportFragmentManager, "TAG_DIALOG_CHANGE_TO_LOCATION")
                return
            }
            // With no listed items, the destination is applied at once.
            setDataToLocation()
        }
    }

    private fun bindDataToWh(data: Intent?) {
        val page = page

        (page?.cmdGrp3Retrieve?.tWhMv?.takeIf { page != null && it != null }?.firstOrNull())
            ?.apply {
                toWhId = data?.let { getIntOrNull(it, "EXT_PROD_LOT_ID") }
                toWhIdXShow = "${data?.getStringExtra("EXT_WH_CODE")} ${data?.getStringExtra("EXT_WH_NAME")}"
                multiUomFlag = data?.getStringExtra("EXT_MULTI_UOM_FLAG")
            }

        // Read back after the update so the UI shows the stored text. With no tWhMv, the UI gets
        // null.
        val toWhIdXShow: String? = (page?.cmdGrp3Retrieve?.tWhMv?.takeIf { page != null && it != null }?.firstOrNull())?.toWhIdXShow
        setToWhUI(toWhIdXShow)
    }

    private fun bindGroupItems() {
        val page = page
        val palletTypIdx: Int? = (page?.cmdGrp3Retrieve?.tWhMv?.takeIf { page != null && page.cmdGrp3Retrieve != null && it != null }?.firstOrNull())?.palletTypIdx
        // Only the pallet type takes the pallet list. Every other type, or an unknown index,
        // rebuilds the grouped product items.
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

        page?.groupProdItems = transformProdItemToGroup(page?.cmdGrp3Retrieve)
        setAdapter()
    }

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

    private fun clearNewUI() {
        findViewById<XDropdown>(R.id.dropDown_Type).clear()
        findViewById<XInputText>(R.id.inputText_DocumentNo).setText("")
        setFromWhUI("")
        setToWhUI("")
        findViewById<XInputText>(R.id.inputText_DocumentReference).setText("")
        findViewById<XInputItems>(R.id.inputItems_Product).recyclerView?.adapter = null
        findViewById<XInputItems>(R.id.inputItems_Pallet).recyclerView?.adapter = null
        findViewById<XInputText>(R.id.inputText_Remark).setText("")

        // The page and EXT_PAGE_ID are both dropped so initial() finds no page id and creates a
        // fresh page.
        MovedNoteSingleton.getInstance().clear(mPageId)
        intent?.removeExtra("EXT_PAGE_ID")

        initial()

        // Posted so the scroll runs after the cleared views are laid out.
        findViewById<ScrollView>(R.id.scrollView)?.post {
            findViewById<ScrollView>(R.id.scrollView)?.smoothScrollTo(0, 0)
        }
    }

    private fun clearPallet(tWhMv: CmdGrp3Model.Response.TWhMv?) {
        tWhMv?.palletId = null
        tWhMv?.palletIdXShow = null
        setPallet(tWhMv?.palletIdXShow)
    }

    private fun clearToLocation(tWhMv: CmdGrp3Model.Response.TWhMv?) {
        tWhMv?.toLocationId = null
        tWhMv?.toLocationIdXShow = null
        // multiUomFlag is set together with the destination, so it is cleared with it.
        tWhMv?.multiUomFlag = null
        setToLocation(tWhMv?.toLocationIdXShow)
    }

    private fun clearToWH(tWhMv: CmdGrp3Model.Response.TWhMv?) {
        tWhMv?.toWhId = null
        tWhMv?.toWhIdXShow = null
        setToWhUI(tWhMv?.toWhIdXShow)
    }


    private fun command(type: Status.Type, tag: String) {
        progress(CommandTask(this, type, tag))
    }
    private fun commandNew(){ command(Status.Type.NEW, "TAG_API_COMMAND_NEW") }

    // A missing extra counts as not a revision.
    private val isRevise: Boolean get() = intent?.getBooleanExtra("EXT_IS_REVISE", false) == true

    private val menuOther: MenuItem? get() = mMenu?.findItem(R.id.action_other)

    // The page is fetched from the singleton on every access, so callers copy it to a local first.
    internal val page: MovedNoteSingleton.MovedNotePage? get() = MovedNoteSingleton.getInstance().getPage(mPageId)

    internal val pageId: String? get() = intent?.getStringExtra("EXT_PAGE_ID")

    private val whMvId: Int? get() = intent?.let { getIntOrNull(it, "EXT_WH_MV_ID") }

    private fun initial() {
        mPageId = pageId
        // With no page id passed in, a new page is created and the incoming whMvId is stored on
        // it. If newPage() returns null, mPageId stays null.
        if(mPageId == null) {
            MovedNoteSingleton.getInstance().newPage()
                ?.apply {
                    mPageId = id
                    data?.whMvId = this@MovedNoteActivity.whMvId
                }
        }

        setFromLocationType()
        setToLocationType()
        setPalletType()
        progress(InitialTask(this))
    }

    // Builds a lookup request of type T from the first tWhMv. Returns null if the JSON cannot be
    // read as T. It is reified so T::class.java is available.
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

    private fun removePalletItem() {
        // Does nothing unless a pallet item was chosen for deletion.
        if (mPalletItemDelete == null) {return}
        val page = page
        if(page != null) {
            page.cmdGrp3Retrieve?.let {
                // Runs only when the page and its retrieve data exist. The pallet adapter is still
                // rebuilt either way.
                removePalletItem(it, mPalletItemDelete?.palletId, mPalletItemDelete?.fromLocationId, page.tWhMvPalletDelete, page.tWhMvProdDelete, page.tWhMvProdLotDelete)
            }
        }
        setAdapterPallet()
    }


companion object {
    private const val REQUEST_PROD_DETAIL_EDIT = 3
}
}
