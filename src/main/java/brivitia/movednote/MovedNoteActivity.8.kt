package brivitia.movednote

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.start
import brivitia.movednote.dialog.WhMvOrdRefTypIdxDialog

class MovedNoteActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss,
    WhMvOrdRefTypIdxDialog.OnWhMvOrdRefTypIdxListener {

    private var mMenu: Menu? = null

    /**
     * Returns true only when origin, destination and the type's item list are all present.
     * Otherwise it shows an alert for the first missing field and returns false.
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
                // Pallet documents need at least one pallet row. Every other type needs at least
                // one grouped product item.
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

    internal fun warpCmdGrp1(onNext: () -> Unit) {
        MovedNoteCommon.cmdGrp1(this, API_CMD_GRP_1) {
            page?.cmdGrp1 = it
            onNext()
        }
    }

    internal fun warpCmdGrp3(onNext: () -> Unit) {
        MovedNoteCommon.cmdGrp3(this, API_CMD_GRP_3) {
            page?.cmdGrp3 = it
            onNext()
        }
    }

    internal fun warpCmdGrp3Retrieve(onNext: () -> Unit) {
        // The page is captured before the request, so the result is stored on the page that was
        // current when the call started.
        val state = page

        MovedNoteCommon.cmdGrp3Retrieve(
            this,
            state?.data?.whMvId,
            state?.controlSession,
            API_CMD_GRP_3_RETRIEVE
        ) {
            state?.cmdGrp3Retrieve = it
            onNext()
        }
    }

    internal fun warpPalletTypIdx(onNext: () -> Unit) {
        MovedNoteCommon.palletTypIdx(this, API_PALLET_TYP_IDX) {
            page?.palletTypIdx = it
            onNext()
        }
    }

    internal fun warpVLookupOnHandAll(onNext: () -> Unit) {
        vLookupOnHandAll(API_V_LOOKUP_ON_HAND_ALL) {
            // Only the first lookup row is used. Each warehouse is overwritten only when the
            // lookup returns its id, and the caller's next step runs even when the response is
            // empty.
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

    internal fun warpVLookupOnHandAllInitial(onNext: () -> Unit) {
        // The lookup response is ignored here. Only the continuation runs.
        vLookupOnHandAll(API_V_LOOKUP_ON_HAND_ALL_INITIAL) {
            onNext()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            0 -> bindDataFromWh(data)
            1 -> bindDataToWh(data)
            2 -> bindDataProd(data)
            3 -> bindDataDetail(data)
            4 -> bindGroupItems()
            // Code 6 also redraws the whole screen after rebinding the grouped items.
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
     * On the save-confirm dialog the left button is "not save". It drops the held session and
     * closes with RESULT_OK without validating.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)

        // Dialogs shown without a tag are ignored.
        when (tag ?: return) {
            TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> {
                val session = Session(this)
                session.clear(page?.cmdGrp3Retrieve)
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        when (tag ?: return) {
            TAG_DIALOG_DELETE_PROD_ITEM -> removeProdItem()
            TAG_DIALOG_CHANGE_TO_LOCATION -> setDataToLocation()
            TAG_DIALOG_CHANGE_PALLET -> setDataPallet()
            TAG_DIALOG_DELETE_PALLET_ITEM -> removePalletItem()

            // The right button is "save". The document is created only after the required-field
            // check passes.
            TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> {
                if (validateRequireFieldOnNext()) {
                    commandNew()
                }
            }
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)

        when (tag ?: return) {
            TAG_DIALOG_INTERVAL_NEW -> finish()
        }
    }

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
                    // The left button on a session alert gives up and leaves the screen.
                    override fun onSession() {
                        finish()
                    }
                })
            }
        }
    }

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

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        // Failing to load the screen's base data closes the screen. A failed non-initial lookup
        // leaves it open.
        when (tag ?: return) {
            API_CMD_GRP_3_RETRIEVE, API_PALLET_TYP_IDX, API_CMD_GRP_1, API_CMD_GRP_3,
            API_V_LOOKUP_ON_HAND_ALL_INITIAL -> finish()
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        // Retries rerun only the call that failed. Loads other than the initial lookup pass an
        // empty continuation, so the screen is not redrawn afterwards.
        fun retry() {
            when (tag ?: return) {
                API_V_LOOKUP_ON_HAND_ALL -> progress { warpVLookupOnHandAll { } }
                API_V_LOOKUP_ON_HAND_ALL_INITIAL -> progress {
                    // If both warehouse names are already shown, the initial lookup is skipped and
                    // the rest of the chain continues. The chain order is pallet type index, then
                    // group 1, then group 3, then the UI.
                    if (page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.fromWhIdXShow != null &&
                        page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.toWhIdXShow != null
                    ) {
                        warpPalletTypIdx { warpCmdGrp1 { warpCmdGrp3 { setUI() } } }
                    } else {
                        warpVLookupOnHandAllInitial { warpPalletTypIdx { warpCmdGrp1 { warpCmdGrp3 { setUI() } } } }
                    }
                }
                API_CMD_GRP_1 -> progress { warpCmdGrp1 { } }
                API_CMD_GRP_3 -> progress { warpCmdGrp3 { } }
                API_PALLET_TYP_IDX -> progress { warpPalletTypIdx { } }
                API_CMD_GRP_3_RETRIEVE -> progress { warpCmdGrp3Retrieve { setUI() } }
            }
        }

        retry()
    }

    override fun onApiAlertDialogErrorDismiss(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag ?: return) {
            // After an error on any of the four base loads the screen cannot be used, so it
            // closes. Lookup errors keep it open.
            API_CMD_GRP_3_RETRIEVE, API_PALLET_TYP_IDX, API_CMD_GRP_1, API_CMD_GRP_3 -> finish()
        }
    }

    override fun onBackPressed() {
        val itemSize = page?.groupProdItems?.size ?: 0
        val palletSize = page?.cmdGrp3Retrieve?.tWhMvPallet?.size ?: 0

        // Unsaved products or pallets trigger a save prompt. With neither, the held session is
        // released before leaving.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moved_note)
        setDefaultToolbar(getString(R.string.moving_products))
        setWidgetEvent()

        // Initial loading runs only on first creation, not after the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_moved_note, menu)
        // The menu is kept so menu items can be updated after later loads.
        mMenu = menu
        setMenuUI()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // A missing intent or a missing flag counts as "not a new document".
        val isNewDoc = data?.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") ?: false

        // A revision that was not sent on to a new document closes with RESULT_OK. Otherwise the
        // form is cleared for a new entry.
        if (isNewDoc.not().and(isRevise)) {
            setResult(RESULT_OK)
            finish()
        } else {
            clearNewUI()
        }
    }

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

    companion object {
        private const val API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
        private const val API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
        private const val API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
        private const val API_V_LOOKUP_ON_HAND_ALL = "TAG_API_V_LOOKUP_ON_HAND_ALL"
        private const val API_V_LOOKUP_ON_HAND_ALL_INITIAL = "TAG_API_V_LOOKUP_ON_HAND_ALL_INITIAL"
        private const val API_PALLET_TYP_IDX = "TAG_API_PALLET_TYP_IDX"

        private const val TAG_DIALOG_DELETE_PROD_ITEM = "TAG_DIALOG_DELETE_PROD_ITEM"
        private const val TAG_DIALOG_CHANGE_TO_LOCATION = "TAG_DIALOG_CHANGE_TO_LOCATION"
        private const val TAG_DIALOG_CHANGE_PALLET = "TAG_DIALOG_CHANGE_PALLET"
        private const val TAG_DIALOG_DELETE_PALLET_ITEM = "TAG_DIALOG_DELETE_PALLET_ITEM"
        private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
        private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE =
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
    }
}
