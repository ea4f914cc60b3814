package brivitia.movednote

import android.app.Activity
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
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.start
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText

class MovedNoteScanActivity : BaseActivity(),
        ApiDialog.OnApiAlertListener,
        AlertDialog2.Listener.OnButtonClick,
        AlertIntervalDialog.Listener.OnDialogDismiss {

    private var mMenu: Menu? = null

    private enum class ScanType(val id: Int) {
        WAREHOUSE_FROM(0),
        WAREHOUSE_TO(1),
        REF_NO(2),
        LOCATION_FROM(3),
        LOCATION_TO(4),
        PALLET(5),
        PRODUCT(6)
    }

    // Copies the warehouses of the first on-hand lookup result into the first movement.
    fun warpVLookupOnHandAll(onNext: () -> Unit) {
        vLookupOnHandAll("TAG_API_V_LOOKUP_ON_HAND_ALL") { response ->

            val resp = response?.vLookupOnhandAllResponse?.firstOrNull()
            val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            // Each side is copied only when its id is non-null, so a null id keeps the current
            // warehouse and text. An empty response changes nothing, but onNext still runs.
            resp?.fromWhId?.let {
                tWhMv?.fromWhId = resp.fromWhId
                tWhMv?.fromWhIdXShow = resp.fromWhNameCN
                setItemScanText(ScanType.WAREHOUSE_FROM, tWhMv?.fromWhIdXShow)
            }
            resp?.toWhId?.let {
                tWhMv?.toWhId = resp.toWhId
                tWhMv?.toWhIdXShow = resp.toWhNameCN
                setItemScanText(ScanType.WAREHOUSE_TO, tWhMv?.toWhIdXShow)
            }

            onNext()
        }
    }

    /**
     * The response is ignored here. The separate tag lets a connection-lost retry rerun initial().
     */
    fun warpVLookupOnHandAllInitial(onNext: () -> Unit) {
        vLookupOnHandAll("TAG_API_V_LOOKUP_ON_HAND_ALL_INITIAL") {
            onNext()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moved_note_scan)
        setDefaultToolbar(getString(R.string.scan_barcode))
        setCameraUI()
        setWidgetEvent()

        // initial() runs only on a fresh start. When the activity is recreated from saved state it
        // is skipped, so the setup is not run a second time.
        if (savedInstanceState == null) {
            initial()
        }

        // Focus is taken off the incrementer and put on the barcode field, so typed or scanned
        // input lands in the barcode field.
        findViewById<XInputNumberIncrementer>(R.id.inputIncrement).clearFocus()
        findViewById<XInputText>(R.id.inputText_Barcode).requestFocusText()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_moved_note_scan, menu)
        mMenu = menu
        setStatusButtonUI()
        // When mode switching is enabled, only the button for the other mode is shown. When it is
        // disabled, both buttons stay hidden.
        if (XApp.instance?.movedNote?.useSwitchModeScan == true) {
            if (XApp.instance?.movedNote?.modeScan == ModeScan.Camera) {
                menu?.findItem(R.id.action_camera)?.isVisible = false
                menu?.findItem(R.id.action_scanner)?.isVisible = true
            } else {
                menu?.findItem(R.id.action_camera)?.isVisible = true
                menu?.findItem(R.id.action_scanner)?.isVisible = false
            }
        } else {
            menu?.findItem(R.id.action_camera)?.isVisible = false
            menu?.findItem(R.id.action_scanner)?.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    fun actionScanner() {
        XApp.instance?.movedNote?.modeScan = ModeScan.Scanner

        XApp.updateMovedNote()

        // Unlike the camera action, switching to scanner mode calls protectedCamera() before the
        // UI is refreshed.
        protectedCamera()

        setCameraUI()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_scanner -> {
                actionScanner()
            }
            R.id.action_camera -> {

                XApp.instance?.movedNote?.modeScan = ModeScan.Camera

                XApp.updateMovedNote()

                setCameraUI()
            }
            R.id.action_listing -> {
                // Request code 1 is not handled in onActivityResult, so the listing's result is
                // ignored here.
                MovedNoteListingActivity.newInstance(this, page?.cmdGrp1, page?.cmdGrp3).start(this, 1)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are used only with RESULT_OK. Code 0 rebinds the group items and code 2 reads
        // the ref id from data.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> bindGroupItems()
                2 -> bindOrdRefId(data)
            }
        }
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // A new document, or any non-revise flow, resets the screen and stays open. A revise flow
        // returns RESULT_OK and closes.
        if (data?.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") == true || !getIsRevise()) {
            clearNewUI()
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        // The activity leaves without asking only when both the product groups and the pallets are
        // null or empty. The session is cleared first.
        var size = page?.groupProdItems?.size ?: 0
        if (size <= 0) {
            size = page?.cmdGrp3Retrieve?.tWhMvPallet?.size ?: 0
            if (size <= 0) {
                Session(this).clear(page?.cmdGrp3Retrieve)

                super.onBackPressed()
                return
            }
        }

        // The left button discards and the right button saves. The tag must match the one checked
        // in both button handlers.
        AlertDialog2.Builder(
                getString(R.string.data_change),
                getString(R.string.question_confirm_save),
                getString(R.string.not_save),
                getString(R.string.save),
                true
        ).show(supportFragmentManager, "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE")
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                // Discarding still reports RESULT_OK to the caller.
                Session(this).clear(page?.cmdGrp3Retrieve)

                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                // If required fields fail validation, nothing is saved and the activity stays
                // open.
                if (validateRequireFieldOnNext()) {
                    commandNew()
                }
            }
        }
    }

    /**
     * An error on the retrieve or either command closes the activity, because the screen cannot
     * continue without them.
     */
    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            "TAG_API_CMD_GRP_3_RETRIEVE",
            "TAG_API_CMD_GRP_1",
            "TAG_API_CMD_GRP_3" -> {
                finish()
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag) {
            "TAG_API_CMD_GRP_3_RETRIEVE" -> {
                // Confirming with the right button clears the session of the returned cmdGrp3
                // before closing. The left button closes without clearing it.
                onAlertCase(responseAlert, object : AlertCaseListener {
                    override fun onSession() {
                        Session(this@MovedNoteScanActivity).clear(cmdGrp3)
                        finish()
                    }
                })
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag) {
            "TAG_API_CMD_GRP_3_RETRIEVE" -> {
                onAlertCase(responseAlert, object : AlertCaseListener {
                    override fun onSession() {
                        finish()
                    }
                })
            }
        }
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)

        // After an alert or service error, scanning resumes with an empty barcode field, ready for
        // the next scan.
        continueBarcodeScan()
        findViewById<XInputText>(R.id.inputText_Barcode).setText("")
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)

        continueBarcodeScan()
        findViewById<XInputText>(R.id.inputText_Barcode).setText("")
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        // Commands are retried behind the progress dialog, lookups are rescanned directly.
        when (tag) {
            "TAG_API_CMD_GRP_3_RETRIEVE" -> progress { initial() }
            "TAG_API_CMD_GRP_1" -> progress { commandNew() }
            "TAG_API_CMD_GRP_3" -> progress { commandNew() }
            "TAG_API_V_LOOKUP_ON_HAND_ALL_INITIAL" -> progress { initial() }
            "TAG_API_LOOKUP_T_WH_MV_FROM_WH_ID" -> scanWarehouseFrom()
            "TAG_API_LOOKUP_T_WH_MV_TO_WH_ID" -> scanWarehouseTo()
            "TAG_API_LOOKUP_T_WH_MV_FROM_LOCATION_ID" -> scanLocationFrom()
            "TAG_API_LOOKUP_T_WH_MV_TO_LOCATION_ID" -> scanLocationTo()
            "TAG_API_LOOKUP_T_WH_MV_PROD_PROD_ID" -> scanProduct()
            "TAG_API_LOOKUP_T_WH_MV_PROD_PALLET_ID" -> scanPallet()
            "TAG_API_LOOKUP_T_WH_MV_PALLET_PALLET_ID" -> scanPallet()
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        // Giving up on the retrieve, the initial lookup or a command closes the activity. A lost
        // lookup leaves the screen open.
        when (tag) {
            "TAG_API_CMD_GRP_3_RETRIEVE",
            "TAG_API_V_LOOKUP_ON_HAND_ALL_INITIAL",
            "TAG_API_CMD_GRP_1",
            "TAG_API_CMD_GRP_3" -> {
                finish()
            }
        }
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(v, tag, dialog)
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)

        when (tag) {
            "TAG_DIALOG_INTERVAL_NEW" -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // protectedCamera() runs before super.onDestroy().
        protectedCamera()
        super.onDestroy()
    }
}
