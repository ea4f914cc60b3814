/*
 * Screen for entering a printer destination that is reached over an IP address or a paired
 * Bluetooth device, then submitting it through PrinterApi. The caller passes two response models
 * as intent extras through newInstance. initial reads them, lists the paired devices and, when the
 * first mDest already has a destId, fills the form from it. Save runs validate and then command,
 * which builds a request from mCmdGrp1 and appends one destination taken from the form. On success
 * it stores or clears the app's default printer, sets RESULT_OK and finishes. finish clears the
 * first control session of mCmdGrp3, and both models plus the device list are kept across
 * recreation through the saved-state bundle.
 */
package brivitia.commonprinter

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.ControlSessionModel
import brivitia.common.preferences.PrinterPreferences
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XButton
import brivitia.common.widget.XCheckBox
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText
import brivitia.common.widget.XRadioButton
import brivitia.commonprinterapi.BluetoothModel
import brivitia.commonprinterapi.CmdGrp1Model
import brivitia.commonprinterapi.CmdGrp3Model
import brivitia.commonprinterapi.CommandModel
import brivitia.commonprinterapi.PrinterApi

/**
 * These are the intent-extra and saved-state keys. newInstance, the getters and the state
 * callbacks write the same strings inline, so these constants and those literals must stay equal.
 */
private const val ARG_CMD_GRP1 = "ARG_CMD_GRP1"
private const val SS_CMD_GRP1 = "SS_CMD_GRP1"

private const val ARG_CMD_GRP3 = "ARG_CMD_GRP3"
private const val SS_CMD_GRP3 = "SS_CMD_GRP3"

private const val SS_BLUE_TOOTH = "SS_BLUE_TOOTH"

class PrinterSettingActivity : BaseActivity() {

    /**
     * Set by initial from the intent or by onRestoreInstanceState. command serialises it into the
     * request body, so a null here yields an empty CommandModel.Request.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Supplies both the control session and the existing destination. Only its first mDest entry
     * is ever read.
     */
    private var mCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Holds the paired devices in the order bondedDevices returned them. Each entry's id equals
     * its dropdown item id, which is how command and initial map between the dropdown selection
     * and a MAC address.
     */
    private var dataBluetooth: ArrayList<BluetoothModel> = arrayListOf<BluetoothModel>()

    //<editor-fold desc="Api Model">
    companion object {
        // Either model may be null. With no grp3Model the form stays empty and command sends
        // nothing.
        fun newInstance(
            context: Context,
            grp1Model: CmdGrp1Model.Response?,
            grp3Model: CmdGrp3Model.Response?
        ): Intent {
            return Intent().also {
                it.setClass(context, PrinterSettingActivity::class.java)
                it.putExtra("ARG_CMD_GRP3", grp3Model)
                it.putExtra("ARG_CMD_GRP1", grp1Model)
            }
        }
    }

    /**
     * onNext is called from here only when no destination can be built, or from alertSuccess after
     * the activity has finished.
     */
    internal fun command(onNext: () -> Unit) {

        // The request is produced by a Gson round trip: mCmdGrp1 is serialised and parsed as
        // CommandModel.Request, so only fields whose JSON names match are copied. A parse error
        // gives a fresh default request.
        val request = gsonCreate().run {
            val json = this@run.toJson(mCmdGrp1)
            try {
                fromJson(json, CommandModel.Request::class.java)
            } catch (exp: Exception) {
                null
            }
        } ?: CommandModel.Request()
        // The control session comes from mCmdGrp3 and replaces whatever the round trip copied.
        request.controlSessionRequest = mCmdGrp3?.controlSessionRequest
        // Copies the first mDest of mCmdGrp3 the same way. With no such entry the JSON is null,
        // Gson yields null, and command calls onNext and returns without sending anything.
        val dest = gsonCreate().run {
            val json = mCmdGrp3?.mDest?.firstOrNull()?.let {
                gsonCreate().toJson(it)
            }
            try {
                fromJson(json, CommandModel.Request.MDest::class.java)
            } catch (exp: Exception) {
                null
            }
        } ?: return onNext()
        // Form values overwrite the copied entry. Every field not set below keeps the value copied
        // from the first existing mDest.
        dest.destName = findViewById<XInputText>(R.id.inputText_PrinterName).getText()
        // Maps the radio index to a destination type: 0 gives 3 and 1 gives 4, the reverse of the
        // mapping in initial. Any other index, such as no selection, gives -1.
        dest.connectDestTypIdx = findViewById<XRadioButton>(R.id.radioSell_PrinterType).radioChecked.let {
            when(it)
            {
                0 -> {3 }// Ip-Address
                1 -> {4 }// Bluetooth
                else -> {-1}// Error
            }
        }
        dest.comId = XApp.instance?.userInfo?.comId
        dest.depId = XApp.instance?.userInfo?.depId
        // Only the address for the chosen type is sent and the other is nulled. For example,
        // switching from IP to Bluetooth drops the old IP.
        dest.iPAddress = if (findViewById<XRadioButton>(R.id.radioSell_PrinterType).radioChecked != 0) null else findViewById<XInputText>(R.id.inputText_IpAddress).getText()
        // The MAC is found by matching the dropdown value against BluetoothModel.id. If no id
        // matches, macAddress is null.
        dest.macAddress = if (findViewById<XRadioButton>(R.id.radioSell_PrinterType).radioChecked != 1) null else this.dataBluetooth.firstOrNull {
            it.id == findViewById<XDropdown>(R.id.dropdown_Bluetooth).getValue()
        }?.address
        dest.activeTyp = "Y"
        // If the copied request has no mDest list, the ?. call skips the add and the request goes
        // out without this destination.
        request.mDest?.add(dest)
        // PrinterApi receives the existing destId, which is null when the first mDest has none.
        val destId = mCmdGrp3?.mDest?.
        firstOrNull()?.destId
        val api = PrinterApi(destId)
        api.command(
            context = this,
            request = request,
            listener = object: ApiAlertActivityListener<CommandModel.Response>(this, ""){

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Defaults are touched only when the response holds at least one destination.
                    // Its first destId is written into dest, so the stored preference and the
                    // comparison below use the returned id.
                    if (data?.mDest?.size.let { it ?:0 } > 0)
                    {
                        dest.destId = data?.mDest!!.first().destId
                        if (findViewById<XCheckBox>(R.id.checkboxDefault).checked) {//เป็น default ให้ update default printer
                            // dest becomes PrinterPreferences through the same Gson round trip, so
                            // only fields with matching JSON names carry over.
                            val printer = gsonCreate().run {
                                val json = gsonCreate().toJson(dest)
                                try {
                                    fromJson(json, PrinterPreferences::class.java)
                                } catch (exp: Exception) {
                                    null
                                }
                            }
                            XApp.updatePrinter(printer!!)
                        } else {//ถ้าไม่ใช้ ตรวจสอบเพื่อ clear ค่า Default
                            // When the box is unchecked and this printer is the stored default,
                            // the default is removed. Any other stored default is left alone.
                            val curPrinterId = dest.destId
                            val localPrinterId = XApp.instance?.printer?.destId
                            if (curPrinterId == localPrinterId)
                                XApp.clearPrinter()
                        }
                    }
                    // setResult and finish run before onNext, so the caller's onNext runs after
                    // finish has already cleared the control session.
                    setResult(Activity.RESULT_OK)
                    finish()
                    onNext()
                }
            }
        )
    }
    //</editor-fold>


    //<editor-fold desc="Get-Api Model">
    private fun getGrp1Model():CmdGrp1Model.Response? {
        // Reads the extra written by newInstance. Returns null when the activity was started
        // without it.
        return intent?.getParcelableExtra("ARG_CMD_GRP1")
    }
    private fun getGrp3Model(): CmdGrp3Model.Response? {
        return intent?.getParcelableExtra("ARG_CMD_GRP3")
    }


    /**
     * Called only on a fresh start. scanBTHDevice must run before the form is filled so the
     * dropdown can be matched by MAC address.
     */
    private fun initial() {
        mCmdGrp1 = getGrp1Model()
        mCmdGrp3 = getGrp3Model()
        scanBTHDevice()
        mCmdGrp3?.mDest?.also {dest->
            dest.firstOrNull()?.also { printer->
                if (printer.destId != null) {
                    findViewById<XRadioButton>(R.id.radioSell_PrinterType).radioChecked = when (printer.connectDestTypIdx) {
                        3 -> 0// Ip-Address
                        4 -> 1// Bluetooth
                        else -> -1// Error
                    }

                    findViewById<XInputText>(R.id.inputText_IpAddress).setText(printer.IPAddress)
                    findViewById<XInputText>(R.id.inputText_PrinterName).setText(printer.destName)
                    // Maps the saved MAC to the device's list index. When that device is no longer
                    // paired, -99 is passed, an id that no item has, since the ids start at 0.
                    findViewById<XDropdown>(R.id.dropdown_Bluetooth).selectedById(dataBluetooth.firstOrNull { it.address == printer.macAddress }?.id ?: -99)
                    // An existing printer keeps its name, which command sends as destName.
                    findViewById<XInputText>(R.id.inputText_PrinterName).setReadOnly(true)
                    // Checked only when this destination is the app's current default.
                    findViewById<XCheckBox>(R.id.checkboxDefault).checked = XApp.instance?.printer?.destId == printer.destId
                }
            }
        }
    }
    /**
     * Rebuilds dataBluetooth and the dropdown from the paired devices, using the iteration index
     * as the id for both. For example, the second paired device gets id 1 in each. With no paired
     * devices, the old list and items are kept.
     */
    private fun scanBTHDevice(){
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        val pairedDevices = bluetoothAdapter.bondedDevices
        if (pairedDevices.size > 0) {
            findViewById<XDropdown>(R.id.dropdown_Bluetooth).clearItems()
            dataBluetooth.clear()
            pairedDevices.forEachIndexed { idx, device ->
                dataBluetooth.add(BluetoothModel().also {
                    it.id = idx
                    it.address = device.address
                    it.deviceName = device.name
                })
                findViewById<XDropdown>(R.id.dropdown_Bluetooth).addItem(idx,device.name)
            }
        }
    }

    private fun setEvent() {
        findViewById<XButton>(R.id.button_Save).setOnXClickListener {
            if (validate()) {
                showLoadingProgress(supportFragmentManager)
                command {
                    dismissLoadingProgress(supportFragmentManager)
                }
            }
        }
        // Every dropdown click rescans before returning true, so the ids follow the current
        // pairing order.
        findViewById<XDropdown>(R.id.dropdown_Bluetooth).setOnXDropdownClickListener {
            true.also {
                scanBTHDevice()
            }
        }
        // Switching type toggles which input is shown. setUI leaves both views unchanged when
        // neither index is selected.
        findViewById<XRadioButton>(R.id.radioSell_PrinterType).setOnXCheckedChangeListener { _, _ ->
            setUI()
        }
    }

    private fun setUI() {
            when (findViewById<XRadioButton>(R.id.radioSell_PrinterType).radioChecked) {
                0 -> {
                    findViewById<XInputText>(R.id.inputText_IpAddress).visibility = View.VISIBLE
                    findViewById<XDropdown>(R.id.dropdown_Bluetooth).visibility = View.GONE

                }
                1 -> {
                    findViewById<XInputText>(R.id.inputText_IpAddress).visibility = View.GONE
                    findViewById<XDropdown>(R.id.dropdown_Bluetooth).visibility = View.VISIBLE
                }
            }
    }

    /**
     * Builds at most one warning and shows it as a 3000 ms alert. The required checks apply only
     * to fields whose requireText is set. A name message is overwritten when the IP or Bluetooth
     * check also fails. With no type selected, the method returns false without any alert.
     */
    internal fun validate():Boolean{
        var result = ""
        result += if (findViewById<XInputText>(R.id.inputText_PrinterName).getRequireText().isNullOrEmpty().not()) {
            if (findViewById<XInputText>(R.id.inputText_PrinterName).getText().isNullOrEmpty()) {
                "${getString(R.string.please_specify)} ${findViewById<XInputText>(R.id.inputText_PrinterName).getHeaderText()} ${getString(R.string.correct)}"
            } else ""
        }else ""
        when(findViewById<XRadioButton>(R.id.radioSell_PrinterType).radioChecked){
            0->{
                if (findViewById<XInputText>(R.id.inputText_IpAddress).getRequireText().isNullOrEmpty().not()) {
                    if (findViewById<XInputText>(R.id.inputText_IpAddress).getText().isNullOrEmpty()) {
                        result = "${getString(R.string.please_specify)} ${findViewById<XInputText>(R.id.inputText_IpAddress).getHeaderText()} ${getString(R.string.correct)}"
                    }
                }
                if (result.isEmpty()){
                    return true
                }else{
                    AlertIntervalDialog.Builder(getString(R.string.warning),result)
                        .setInterval(3000).show(supportFragmentManager)
                }
            }
            1->{
                if (findViewById<XDropdown>(R.id.dropdown_Bluetooth).requireText.isNullOrEmpty().not()
                    && findViewById<XDropdown>(R.id.dropdown_Bluetooth).getValue()==null) {
                    result = "${getString(R.string.please_specify)} ${findViewById<XDropdown>(R.id.dropdown_Bluetooth).headerText} ${getString(R.string.correct)}"
                }
                if (result.isEmpty()){
                    return true
                }else{
                    AlertIntervalDialog.Builder(getString(R.string.warning),result)
                        .setInterval(3000).show(supportFragmentManager)
                }
            }
        }
        return false
    }
    //</editor-fold>

    override fun finish() {
        // Every path that calls finish, including the success handler, clears only the first
        // control session of mCmdGrp3 through Session.
        if (this.mCmdGrp3?.controlSessionRequest?.size ?:0 > 0){
            val lstClear = ArrayList<ControlSessionModel>().also {
                    ctrSession->
                ctrSession.add(ControlSessionModel().also {
                    it.cSXsysId = mCmdGrp3?.controlSessionRequest!!.first().cSXsysId
                })
            }
            Session(this).clear(lstClear)
        }
        super.finish()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    //<editor-fold desc="override">
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer_setting)
        setDefaultToolbar(getString(R.string.add_printer))
        // On recreation the models and device list come from onRestoreInstanceState instead, so
        // the form is not refilled here.
        if (savedInstanceState == null) {
            initial()
        }
        setEvent()
        // Runs after setEvent so the visible input matches the current radio selection.
        setUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP1", mCmdGrp1)
        outState.putParcelable("SS_CMD_GRP3", mCmdGrp3)
        outState.putParcelableArrayList("SS_BLUE_TOOTH", dataBluetooth)
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing bundle entry gives an empty model rather than null. The intent path leaves it
        // null instead.
        mCmdGrp1 = savedInstanceState?.getParcelable<CmdGrp1Model.Response>("SS_CMD_GRP1") ?: CmdGrp1Model.Response()
        mCmdGrp3 = savedInstanceState?.getParcelable<CmdGrp3Model.Response>("SS_CMD_GRP3") ?: CmdGrp3Model.Response()
        dataBluetooth = savedInstanceState?.getParcelableArrayList("SS_BLUE_TOOTH") ?: ArrayList()
    }
    //</editor-fold>

}
