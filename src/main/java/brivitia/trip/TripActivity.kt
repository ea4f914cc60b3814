/*
 * Runs a form for creating or revising a trip: choosing a vehicle type, vehicle, driver and
 * delivery route, then moving on to a scan screen or saving. All edits go into a page object held
 * by TripSingleton under mPageId, and the widgets are refilled from that page. On start, initial()
 * loads the vehicle-type dropdown, then for a new page fetches cmdGrp1 and cmdGrp3, and fetches
 * the stored trip when a trip id was passed. Lookup screens return results through
 * onActivityResult. Dialog and API-alert callbacks match on tag strings to decide whether to
 * retry, save or finish.
 */
package brivitia.trip

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import java.util.ArrayList
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.utility.isNull
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XDatePicker
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText
import brivitia.common.widget.status.Status
import brivitia.trip.lookup.TTripDriverIdLookupActivity
import brivitia.trip.lookup.TTripShipRouteIdLookupActivity
import brivitia.trip.lookup.TTripVehicleIdLookupActivity
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.CommandModel
import brivitia.tripapi.TripApi
import brivitia.tripapi.lookup.LookupTTripDriverIdModel
import brivitia.tripapi.lookup.LookupTTripRequest
import brivitia.tripapi.lookup.LookupTTripShipRouteldModel
import brivitia.tripapi.lookup.LookupTTripVehicleIdModel
import brivitia.tripapi.lookup.LookupTTripVehicleTypIdxModel

/**
 * The class body uses string literals with the same values as these tags and keys, not the
 * constants. A changed value has to be changed in both places.
 */
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_COMMAND_SAVE = "TAG_API_COMMAND_SAVE"
private const val TAG_API_VEHICLE_TYP_IDX = "TAG_API_VEHICLE_TYP_IDX"

private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"

private const val EXT_PAGE_ID = "EXT_PAGE_ID"
private const val EXT_REVISE = "EXT_REVISE"
private const val EXT_TRIP_ID = "EXT_TRIP_ID"

private const val SS_PAGE_ID = "SS_PAGE_ID"

/**
 * These request codes are how onActivityResult tells lookup results apart. Only the three lookup
 * codes are handled there.
 */
private const val REQ_TRIP_LISTING = 3
private const val REQ_TRIP_SCAN = 4
private const val REQ_T_TRIP_VEHICLE_ID_LOOKUP = 0
private const val REQ_T_TRIP_DRIVER_ID_LOOKUP = 1
private const val REQ_T_TRIP_SHIP_ROUTE_ID_LOOKUP = 2

/**
 * Acts as the listener for API connection-lost alerts, two-button confirm dialogs and timed alert
 * dialogs. Each callback branches on the tag passed to show() or to the API listener.
 */
class TripActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss {

    companion object {
        fun newInstance(
            context: Context,
            isRevise: Boolean? = false,
            pageId: String? = null,
            tripId: Int? = null
        ): Intent {
            // Uses the same extra keys that getRevise, getPageId and getTripId read back. Passing
            // a pageId reuses an existing TripSingleton page, and passing a tripId makes the
            // start-up load that stored trip.
            val intent = Intent()
            intent.setClass(context, TripActivity::class.java)
            intent.putExtra("EXT_REVISE", isRevise)
            intent.putExtra("EXT_PAGE_ID", pageId)
            intent.putInt("EXT_TRIP_ID", tripId)
            return intent
        }
    }

    /**
     * Set only in onCreateOptionsMenu, so menu updates made before the menu exists are skipped by
     * the safe calls.
     */
    private var mMenu: Menu? = null
    /**
     * Key of this screen's page in TripSingleton. It is restored from the saved-instance bundle
     * because initial() may create a new page that the intent does not record.
     */
    private var mPageId: String? = null
    /**
     * A non-null value means an existing trip is being edited. It drives warpCmdGrp3 into
     * warpCmdGrp3Retrieve and hides the other menu item.
     */
    private var mTripId: Int? = null
    private var mRevise: Boolean? = false

    private fun bindDataFromDriver(data: Intent?) {
        // Bind data from driver
        val page = getPage()

        // Picking the driver that is already set works as a toggle and clears it. For example,
        // current driverId 7 and returned 7 clears it; returned 9 replaces it. Two null ids also
        // count as equal and take the clearing branch.
        val driverModel = data?.getParcelableExtra<LookupTTripDriverIdModel.Response>("EXT_DRIVER_MODEL")
        if (driverModel != null) {
            val tTrip = page?.cmdGrp3Retrieve?.tTrip
            if (tTrip?.driverId == driverModel.driverId) {
                // Clear Old Driver
                tTrip?.driverId = null
                tTrip?.driverIdXShow = null
            } else {
                // Change Old Driver
                tTrip?.driverId = driverModel.driverId
                tTrip?.driverIdXShow = driverModel.driverName
                tTrip?.driverMobile = driverModel.driverMobile

                if (tTrip?.driverId == null && driverModel.driverId != null) {
                    tTrip?.driverId = driverModel.driverId
                    tTrip?.driverIdXShow = driverModel.driverName
                    tTrip?.driverMobile = driverModel.driverMobile

                    setDriverUI(tTrip?.driverIdXShow, tTrip?.driverMobile)
                }
            }

            // Binding
            setDriverUI(tTrip?.driverIdXShow, tTrip?.driverMobile)
        }
    }

    private fun bindDataFromShipRoute(data: Intent?) {
        // Bind Delivery Route
        val page = getPage()

        // Uses the same toggle rule as the driver: returning the current shipRouteId clears the
        // route, and any other id replaces both the id and its display text.
        val shipRouteModel = data?.getParcelableExtra<LookupTTripShipRouteldModel.Response>("EXT_SHIP_ROUTE_MODEL")
        if (shipRouteModel != null) {
            val tTrip = page?.cmdGrp3Retrieve?.tTrip
            if (tTrip?.shipRouteId == shipRouteModel.shipRouteId) {
                tTrip?.shipRouteId = null
                tTrip?.shipRouteIdXShow = null
            } else {
                // Change Ship Route
                tTrip?.shipRouteId = shipRouteModel.shipRouteId
                tTrip?.shipRouteIdXShow = shipRouteModel.shipRouteIdXShow

                if (tTrip?.shipRouteId == null && shipRouteModel.shipRouteId != null) {
                    tTrip?.shipRouteId = shipRouteModel.shipRouteId
                    tTrip?.shipRouteIdXShow = shipRouteModel.shipRouteIdXShow

                    setShipRouteUI(tTrip?.shipRouteIdXShow)
                }
            }

            // Binding
            setShipRouteUI(tTrip?.shipRouteIdXShow)
        }
    }

    private fun bindDataFromVehicle(data: Intent?) {
        // Bind Vehicle
        val page = getPage()

        val vehicleModel = data?.getParcelableExtra<LookupTTripVehicleIdModel.Response>("EXT_VEHICLE_MODEL")
        // The vehicle lookup may also return a driver model. Only its display name and mobile are
        // copied onto the trip; driverId is not changed here.
        val driverModel = data?.getParcelableExtra<LookupTTripDriverIdModel.Response>("EXT_DRIVER_MODEL")
        if (vehicleModel != null) {
            val tTrip = page?.cmdGrp3Retrieve?.tTrip
            if (tTrip?.vehicleId == vehicleModel.vehicleId) {
                tTrip?.vehicleId = null
                tTrip?.vehicleIdXShow = null
                tTrip?.vehicleLicenseNo = null
            } else {
                // Change Vehicle
                tTrip?.vehicleId = vehicleModel.vehicleId
                tTrip?.vehicleIdXShow = vehicleModel.vehicleIdXShow
                tTrip?.vehicleLicenseNo = vehicleModel.vehicleLicenseNo

                // A missing driver model sets both driver display fields to null, which clears the
                // driver text shown for the new vehicle.
                tTrip?.driverIdXShow = driverModel?.driverName
                tTrip?.driverMobile = driverModel?.driverMobile

                if (tTrip?.vehicleId == null && vehicleModel.vehicleId != null) {
                    tTrip?.vehicleId = vehicleModel.vehicleId
                    tTrip?.vehicleIdXShow = vehicleModel.vehicleIdXShow
                    tTrip?.vehicleLicenseNo = vehicleModel.vehicleLicenseNo

                    tTrip?.driverIdXShow = driverModel?.driverName
                    tTrip?.driverMobile = driverModel?.driverMobile

                    setVehicleUI(tTrip?.vehicleIdXShow, tTrip?.vehicleLicenseNo, tTrip?.driverIdXShow, tTrip?.driverMobile)
                }
            }

            // Binding
            setVehicleUI(tTrip?.vehicleIdXShow, tTrip?.vehicleLicenseNo, tTrip?.driverIdXShow, tTrip?.driverMobile)
        }
    }

    private fun clearNewUI() {
        // Clear New UI
        findViewById<XInputText>(R.id.inputText_DocumentNo).requireText = ""
        findViewById<XInputText>(R.id.inputText_DocumentNo).hint = getString(R.string.create_auto)
        findViewById<XInputText>(R.id.inputText_DocumentNo).isReadOnly = true

        findViewById<XDropdown>(R.id.dropDown_Type)?.clear()

        findViewById<XInputText>(R.id.inputText_MotorVehicle)?.text = ""
        findViewById<XInputText>(R.id.inputText_VehicleRegistration)?.text = ""
        findViewById<XInputText>(R.id.inputText_DriverName)?.text = ""
        findViewById<XInputText>(R.id.inputText_MobileDriver)?.text = ""
        findViewById<XInputText>(R.id.inputText_DeliveryRoute)?.text = ""
        findViewById<XInputText>(R.id.inputText_Remark)?.text = ""

        // Clear Page
        TripSingleton.instance.clear(mPageId)

        // New
        val intent = this.intent
        // Removing these extras makes initial() read null ids and false for revise. It then
        // creates a fresh page, and warpVehicleTypIdx goes through cmdGrp1 and cmdGrp3 as for a
        // brand-new trip.
        intent?.removeExtra("EXT_PAGE_ID")
        intent?.removeExtra("EXT_TRIP_ID")
        intent?.removeExtra("EXT_REVISE")

        initial()
    }

    private fun command(type: Status.Type, tag: String) {
        progress {
            // Header Data
            val page = getPage()
            val tTrip = page?.cmdGrp3Retrieve?.tTrip
            // Copies the page trip into the request type through a JSON round-trip, so only fields
            // whose names match are carried over. A parse failure or a missing trip gives an empty
            // request trip instead of null.
            val tTripJson = gsonCreate().toJson(tTrip)
            val requestTTrip: CommandModel.Request.TTrip = try {
                gsonCreate().fromJson(tTripJson, CommandModel.Request.TTrip::class.java)
            } catch (exception: Exception) {
                null
            } ?: CommandModel.Request.TTrip()
            // These values are taken from the widgets at send time and override whatever the
            // copied trip held.
            requestTTrip.cfmTyp = type.no
            requestTTrip.tripDate = findViewById<XDatePicker>(R.id.datePicker_TransactionDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            requestTTrip.tripNo = findViewById<XInputText>(R.id.inputText_DocumentNo)?.text
            requestTTrip.driverName = findViewById<XInputText>(R.id.inputText_DriverName)?.text
            requestTTrip.remark = findViewById<XInputText>(R.id.inputText_Remark)?.text

            // Prepare Request
            val cmdGrp1 = page?.cmdGrp1
            // cmdGrp1 is copied into the request the same way. Then the session, a one-element
            // trip list and the page's three delete lists are set on top of it.
            val cmdGrp1Json = gsonCreate().toJson(cmdGrp1)
            val cmdModel: CommandModel.Request = try {
                gsonCreate().fromJson(cmdGrp1Json, CommandModel.Request::class.java)
            } catch (exception: Exception) {
                null
            } ?: CommandModel.Request()
            cmdModel.controlSessionRequest = controlSession ?: arrayListOf()
            cmdModel.tTrip = arrayListOf()
            cmdModel.tTrip?.add(requestTTrip)
            cmdModel.tTripShipDelete = page?.tTripShipDelete
            cmdModel.tTripPackTypDelete = page?.tTripPackTypDelete
            cmdModel.tTripProdPackDelete = page?.tTripProdPackDelete

            // Command
            TripApi().command(this, cmdModel, object :
                ApiAlertActivityListener<CommandModel.Response>(this, "TAG_API_COMMAND") {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Only a NEW confirmation shows the success dialog with the returned trip
                    // number. Its dismissal finishes the activity through
                    // onAlertIntervalDialogDismissClick.
                    when(type) {
                        Status.Type.NEW -> {
                            AlertIntervalDialog.Builder("", getString(R.string.save_completed), data?.tTrip?.firstOrNull()?.tripNo)
                                .setImageTop(R.drawable.success)
                                .show(supportFragmentManager, "TAG_DIALOG_INTERVAL_NEW")
                        }
                        else -> {}
                    }
                }
            })

            dismissProgress()
        }
    }

    private fun commandBackPressed() {
        // Reached from the save button of the back-press confirm dialog. It saves with the NEW
        // confirmation type.
        command(Status.Type.NEW, "TAG_API_COMMAND_SAVE")
    }

    private fun getMenuOther(): MenuItem? {
        return mMenu?.findItem(R.id.action_other)
    }

    fun getPage(): TripSingleton.TripPage? {
        // Looks the page up by mPageId, not by the intent, so it sees the page created in
        // initial() or restored from the bundle.
        return TripSingleton.instance.getPage(mPageId)
    }

    fun getPageId(): String? {
        // Reads only the intent, so it stays null for a page that initial() created itself.
        // warpVehicleTypIdx relies on this to decide whether cmdGrp1 must still be fetched.
        return this.intent?.getStringExtra("EXT_PAGE_ID")
    }

    private fun getRevise(): Boolean {
        // An absent extra or a missing intent gives false.
        return this.intent?.getBooleanExtra("EXT_REVISE", false) ?: false
    }

    private fun getTripId(): Int? {
        return this.intent?.getIntOrNull("EXT_TRIP_ID")
    }

    /**
     * Ids are read from the intent first, and a page is created only when none was passed. This
     * must happen before any load step, because each step reads and writes through getPage().
     */
    private fun initial() {
        // Page Id
        mPageId = getPageId()

        // Trip Id
        mTripId = getTripId()

        // Revise
        mRevise = getRevise()

        // New Page
        if (mPageId == null) {
            val page = TripSingleton.instance.newPage()
            mPageId = page?.id
        }

        // Load dropdown before load data from origin.
        progress {
            // The chain runs in this order: vehicle types; for a new page, cmdGrp1 then cmdGrp3,
            // plus the stored trip when mTripId is set; then the progress is dismissed. Filling
            // the dropdown first lets setUI select the trip's vehicle type among items that
            // already exist.
            warpVehicleTypIdx {
                dismissProgress()
            }
        }
    }

    /**
     * Builds a LookupTTripRequest whose tTrip is a copy of the page trip, then converts it through
     * JSON into the caller's type T. T therefore has to share field names with LookupTTripRequest
     * for the values to survive. A failed conversion returns null.
     */
    private inline fun <reified T> prepareRequest(): T? {
        // Header Data
        val page = getPage()
        val cmdGrp3Retrieve = page?.cmdGrp3Retrieve
        val tTrip = cmdGrp3Retrieve?.tTrip
        val tTripJson = if (page != null && cmdGrp3Retrieve != null && tTrip != null) {
            gsonCreate().toJson(tTrip)
        } else {
            null
        }
        // With no trip on the page, tTripJson is null and Gson returns null, so the elvis still puts
        // an empty trip in the request.
        val requestTTrip: LookupTTripRequest.TTrip? = try {
            gsonCreate().fromJson(tTripJson, LookupTTripRequest.TTrip::class.java)
        } catch (exception: Exception) {
            null
        } ?: LookupTTripRequest.TTrip()

        // Request
        val requestData = LookupTTripRequest()
        requestData.tTrip = requestTTrip

        // Request Name
        val json = gsonCreate().toJson(requestData)
        return try {
            gsonCreate().fromJson(json, T::class.java)
        } catch (exception: Exception) {
            null
        }
    }

    private fun setDriverUI(driverNameShow: String?, driverMobileShow: String?) {
        findViewById<XInputText>(R.id.inputText_DriverName)?.text = driverNameShow
        findViewById<XInputText>(R.id.inputText_MobileDriver)?.text = driverMobileShow
    }

    private fun setMenuUI() {
        // The other item is visible only for a new trip. Editing an existing trip, for example
        // with mTripId 12, hides it.
        getMenuOther()?.isVisible = (mTripId == null)
    }

    private fun setShipRouteUI(shipRouteIdXShow: String?) {
        findViewById<XInputText>(R.id.inputText_DeliveryRoute)?.text = shipRouteIdXShow
    }

    /**
     * Fills every header widget from page.cmdGrp3Retrieve. It is called after each load step and
     * on re-entry with an existing page id.
     */
    fun setUI() {
        // Header Data
        val page = getPage()
        val cmdGrp3Retrieve = page?.cmdGrp3Retrieve
        val tTrip = cmdGrp3Retrieve?.tTrip

        findViewById<XDatePicker>(R.id.datePicker_TransactionDate)?.date = tTrip?.tripDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
        // The document-number mode is decided from cmdGrp3, not from the retrieved trip, and only
        // when that trip has no id. A runNoFlag of "N" marks the number as required and typed by
        // the user. Any other value, including null, makes it read-only and auto-created.
        if (page?.cmdGrp3?.tTrip?.tripId == null) {
            val xMDepObjRunNoFlag = page?.cmdGrp1?.xMDepObj?.runNoFlag
            if (xMDepObjRunNoFlag == "N") {
                findViewById<XInputText>(R.id.inputText_DocumentNo).requireText = getString(R.string.star)
            } else {
                findViewById<XInputText>(R.id.inputText_DocumentNo).requireText = ""
                findViewById<XInputText>(R.id.inputText_DocumentNo).hint = getString(R.string.create_auto)
                findViewById<XInputText>(R.id.inputText_DocumentNo).isReadOnly = true
            }
        }
        // The trip number is written after the mode is set, so an existing number is still shown
        // in a read-only field.
        findViewById<XInputText>(R.id.inputText_DocumentNo)?.text = tTrip?.tripNo

        findViewById<XDropdown>(R.id.dropDown_Type)?.selectedByIdAndValueChanged(tTrip?.vehicleTypIdx)

        findViewById<XInputText>(R.id.inputText_MotorVehicle)?.text = tTrip?.vehicleIdXShow
        findViewById<XInputText>(R.id.inputText_VehicleRegistration)?.text = tTrip?.vehicleLicenseNo

        findViewById<XInputText>(R.id.inputText_DriverName)?.text = tTrip?.driverIdXShow
        findViewById<XInputText>(R.id.inputText_MobileDriver)?.text = tTrip?.driverMobile

        findViewById<XInputText>(R.id.inputText_DeliveryRoute)?.text = tTrip?.shipRouteIdXShow

        findViewById<XInputText>(R.id.inputText_Remark)?.text = tTrip?.remark
    }

    /**
     * Replaces all dropdown items with the given list. A null list leaves the dropdown empty.
     */
    fun setVehicleTypeIdx(vehicleTypeIdx: ArrayList<LookupTTripVehicleTypIdxModel.Response>?) {
        // Dropdown Vehicle Type Idx
        val dropdown = findViewById<XDropdown>(R.id.dropDown_Type)
        dropdown?.clear()

        for (model in vehicleTypeIdx.orEmpty()) {
            dropdown?.addItem(model.vehicleTypIdx, model.vehicleTypIdxXShow)
        }
    }

    private fun setVehicleUI(
        vehicleIdXShow: String?,
        vehicleLicenseNo: String?,
        driverNameShow: String?,
        driverMobileShow: String?
    ) {
        findViewById<XInputText>(R.id.inputText_MotorVehicle)?.text = vehicleIdXShow
        findViewById<XInputText>(R.id.inputText_VehicleRegistration)?.text = vehicleLicenseNo

        findViewById<XInputText>(R.id.inputText_DriverName)?.text = driverNameShow
        findViewById<XInputText>(R.id.inputText_MobileDriver)?.text = driverMobileShow
    }

    private fun setWidgetEvent() {
        // Button Next
        findViewById<XButton>(R.id.button_Next)?.setOnXClickListener {
            // The typed fields are copied into the page before validation, so the scan screen
            // opened with the same page id sees the current header values.
            updateDataHeader()

            if (!validateField()) {
                return@setOnXClickListener
            }

            val intent = TripScanActivity.newInstance(this, mRevise, mPageId, mTripId)
            start(intent, this, REQ_TRIP_SCAN)
        }

        // Dropdown Vehicle Type Idx
        findViewById<XDropdown>(R.id.dropDown_Type)?.setOnXDropdownValueChangedListener { item ->
            val page = getPage()
            val cmdGrp3Retrieve = page?.cmdGrp3Retrieve
            val tTrip = cmdGrp3Retrieve?.tTrip
            // Keeps the page trip's vehicle type in step with the dropdown. validateField checks
            // this page value, not the widget.
            tTrip?.vehicleTypIdx = findViewById<XDropdown>(R.id.dropDown_Type)?.value
            tTrip?.vehicleTypIdxXShow = findViewById<XDropdown>(R.id.dropDown_Type)?.text
        }

        // Text Vehicle
        findViewById<XInputText>(R.id.inputText_MotorVehicle)?.setOnXClickOnlyClickListener {
            // Request
            val request = prepareRequest<LookupTTripVehicleIdModel.Request>()

            // Intent
            request?.tTrip?.vehicleId = null
            val intent = TTripVehicleIdLookupActivity.newInstance(this, mPageId, request)
            start(intent, this, REQ_T_TRIP_VEHICLE_ID_LOOKUP)
        }

        // Text Driver Name
        findViewById<XInputText>(R.id.inputText_ButtonDriverName)?.setOnXClickOnlyClickListener {
            // The driver and route lookups get only the page id, not a prepared request.
            val intent = TTripDriverIdLookupActivity.newInstance(this, mPageId)
            start(intent, this, REQ_T_TRIP_DRIVER_ID_LOOKUP)
        }

        // Text Delivery Route
        findViewById<XInputText>(R.id.inputText_DeliveryRoute).setOnXClickOnlyClickListener {
            val intent = TTripShipRouteIdLookupActivity.newInstance(this, mPageId)
            start(intent, this, REQ_T_TRIP_SHIP_ROUTE_ID_LOOKUP)
        }
    }

    /**
     * Copies only the typed fields: date, document number, driver display name and remark.
     * Vehicle, driver id, route and type are already written to the page by the lookups and the
     * dropdown listener.
     */
    private fun updateDataHeader() {
        // Header Data
        val page = getPage()
        val cmdGrp3Retrieve = page?.cmdGrp3Retrieve
        val tTrip = cmdGrp3Retrieve?.tTrip

        // Set to Page
        tTrip?.tripDate = findViewById<XDatePicker>(R.id.datePicker_TransactionDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
        tTrip?.tripNo = findViewById<XInputText>(R.id.inputText_DocumentNo)?.text

        // Driver
        tTrip?.driverIdXShow = findViewById<XInputText>(R.id.inputText_DriverName)?.text

        // Remark
        tTrip?.remark = findViewById<XInputText>(R.id.inputText_Remark)?.text
    }

    private fun validateField(): Boolean {
        // Header Data
        val page = getPage()
        val cmdGrp3Retrieve = page?.cmdGrp3Retrieve
        val tTrip = cmdGrp3Retrieve?.tTrip

        // Validate
        if (tTrip?.vehicleTypIdx == null) {
            AlertIntervalDialog.Builder("", getString(R.string.please_specify_motor_vehicle_owner)).show(supportFragmentManager)
            return false
        }

        if (tTrip?.vehicleId == null) {
            AlertIntervalDialog.Builder("", getString(R.string.please_specify_motor_vehicle)).show(supportFragmentManager)
            return false
        }

        return true
    }

    fun warpCmdGrp1(onNext: (() -> Unit)) {
        TripCommon.cmdGrp1(this, "TAG_API_CMD_GRP_1") { response ->
            // Bind to Page
            val page = getPage()
            // Stores the response before cmdGrp3 runs, because warpCmdGrp3 later reads cmdGrp1's
            // default vehicle type.
            page?.cmdGrp1 = response

            // Next Flow
            warpCmdGrp3 {
                onNext.invoke()
            }
        }
    }

    fun warpCmdGrp3(onNext: (() -> Unit)) {
        TripCommon.cmdGrp3(this, "TAG_API_CMD_GRP_3") { response ->
            // Bind to Page
            val page = getPage()
            page?.cmdGrp3 = response

            // For an existing trip, the stored trip from warpCmdGrp3Retrieve replaces the cmdGrp3
            // copy, and setUI runs there instead.
            if (mTripId != null) {
                warpCmdGrp3Retrieve { onNext.invoke() }
                return@cmdGrp3
            }

            // Mapping
            val cmdGrp3 = page?.cmdGrp3
            val cmdGrp3Json = if (cmdGrp3 != null) gsonCreate().toJson(cmdGrp3) else null
            // The JSON round-trip makes cmdGrp3Retrieve a separate object from cmdGrp3. Edits to
            // the working trip then leave cmdGrp3 untouched. A failed conversion leaves the
            // working copy null.
            page?.cmdGrp3Retrieve = try {
                gsonCreate().fromJson(cmdGrp3Json, CmdGrp3Model.Response::class.java)
            } catch (exception: Exception) {
                null
            }

            // Clear Trip Pack Typ Retrieve
            val cmdGrp3RetrieveModel = page?.cmdGrp3Retrieve
            // A new trip starts with no pack types, product packs or shipments, even if cmdGrp3
            // carried some.
            cmdGrp3RetrieveModel?.tTrip?.tTripPackTyp?.clear()

            // Clear Trip Prod Pack Retrieve
            cmdGrp3RetrieveModel?.tTrip?.tTripProdPack?.clear()

            // Clear Trip Ship Retrieve
            cmdGrp3RetrieveModel?.tTrip?.tTripShip?.clear()

            // New Default Dropdown Type Idx
            val dropdown = findViewById<XDropdown>(R.id.dropDown_Type)
            // Preselects the default vehicle type from cmdGrp1 before setUI refills the other
            // widgets.
            dropdown?.selectedByIdAndValueChanged(page?.cmdGrp1?.xMVar?.vehicleTypIdx)

            // Set UI
            setUI()

            // Next Flow
            onNext.invoke()
        }
    }

    fun warpCmdGrp3Retrieve(onNext: (() -> Unit)) {
        // Page
        val page = getPage()

        // Request
        val request = CmdGrp3Model.Request()
        request.controlSessionRequest = controlSession ?: arrayListOf()

        // CmdGrp3
        TripApi(mTripId).cmdGrp3(this, request, object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3_RETRIEVE") {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: CmdGrp3Model.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                // Page
                page?.cmdGrp3Retrieve = data

                // Set UI
                setUI()

                // Next Flow
                onNext.invoke()
            }
        })
    }

    fun warpVehicleTypIdx(onNext: (() -> Unit)) {
        TripCommon().vehicleTypeIdx(this, "TAG_API_VEHICLE_TYP_IDX") { vehicleTypIdx ->
            setVehicleTypeIdx(vehicleTypIdx)

            // A page id passed by the caller means the page already holds loaded data, so only the
            // UI is refilled. Otherwise the cmdGrp1 chain loads it.
            if (getPageId() == null) {
                warpCmdGrp1 { onNext.invoke() }
                return@vehicleTypeIdx
            }

            // Set UI
            setUI()
            onNext.invoke()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored. Other request codes, including listing and scan, do
        // nothing here.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Vehicle.
                REQ_T_TRIP_VEHICLE_ID_LOOKUP -> { bindDataFromVehicle(data) }

                // Driver Name.
                REQ_T_TRIP_DRIVER_ID_LOOKUP -> { bindDataFromDriver(data) }

                // Delivery Route.
                REQ_T_TRIP_SHIP_ROUTE_ID_LOOKUP -> { bindDataFromShipRoute(data) }

                else -> { return }
            }
        }
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        // The left button of the back-press dialog leaves without saving. It clears the session
        // for the working trip and still returns RESULT_OK to the caller.
        when (tag) {
            // Confirm Save
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                // Clear Session
                Session(this).clear(getPage()?.cmdGrp3Retrieve)

                // Result
                setResult(Activity.RESULT_OK)

                // Finish.
                finish()
            }

            else -> { return }
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // The right button saves through commandBackPressed instead of leaving at once.
        when (tag) {
            // Confirm Save
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> { commandBackPressed() }

            else -> { return }
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            // New Document.
            "TAG_DIALOG_INTERVAL_NEW" -> { finish() }

            else -> { return }
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        // Giving up after a lost connection closes the screen only for cmdGrp1 and cmdGrp3. For
        // the retrieve and vehicle-type calls the screen stays open.
        when(tag) {
            // CmdGrp1
            "TAG_API_CMD_GRP_1" -> {
                finish()
            }

            // CmdGrp3
            "TAG_API_CMD_GRP_3" -> {
                finish()
            }

            else -> { return }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Retrying repeats the failed step with its own continuation. A cmdGrp1 retry therefore
        // also runs cmdGrp3 and, for an existing trip, the retrieve.
        when(tag) {
            // CmdGrp1
            "TAG_API_CMD_GRP_1" -> {
                progress { warpCmdGrp1 { dismissProgress() } }
            }

            // CmdGrp3
            "TAG_API_CMD_GRP_3" -> {
                progress { warpCmdGrp3 { dismissProgress() } }
            }

            // CmdGrp3 Retrieve
            "TAG_API_CMD_GRP_3_RETRIEVE" -> {
                progress { warpCmdGrp3Retrieve { dismissProgress() } }
            }

            // Vehicle Typ Idx
            "TAG_API_VEHICLE_TYP_IDX" -> {
                progress { warpVehicleTypIdx { dismissProgress() } }
            }

            else -> {
                return
            }
        }
    }

    override fun onBackPressed() {
        // Header Data
        val page = getPage()
        val cmdGrp3Retrieve = page?.cmdGrp3Retrieve
        val tTrip = cmdGrp3Retrieve?.tTrip
        // With no vehicle chosen and no shipments, there is nothing to lose, so the screen closes
        // without asking. Choosing a vehicle or adding one shipment brings up the save dialog
        // instead.
        if (tTrip?.vehicleId.isNull() &&
            (cmdGrp3Retrieve?.tTrip?.tTripShip?.size ?: 0) <= 0) {
            // Clear Session
            Session(this).clear(getPage()?.cmdGrp3Retrieve)

            super.onBackPressed()
            return
        }

        AlertDialog2.Builder(
            getString(R.string.data_change),
            getString(R.string.question_confirm_save),
            getString(R.string.not_save),
            getString(R.string.save),
            true
        ).show(supportFragmentManager, "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip)
        setDefaultToolbar(this, getString(R.string.car_arrangement))

        // Widget Event
        setWidgetEvent()

        // Initial
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_trip, menu)
        mMenu = menu
        // Applied here because the menu does not exist yet when initial() sets mTripId.
        setMenuUI()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // Done.
        if (data?.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") != true && getRevise()) {
            setResult(Activity.RESULT_OK)
            finish()
            return
        }

        // Clear New UI
        clearNewUI()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.action_listing -> {
                val intent = TripListingActivity.newInstance(this, mPageId)
                start(intent, this, REQ_TRIP_LISTING)
            }
        }
        // Every item, including listing, also goes to the base class, and its return value is
        // used.
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // State
        mPageId = savedInstanceState?.getString("SS_PAGE_ID")
        // Only the page id is kept in the bundle. The trip id and revise flag are read again from
        // the intent, which still holds them.
        mTripId = getTripId()
        mRevise = getRevise()
        setMenuUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // State
        outState.putString("SS_PAGE_ID", mPageId)
    }
}
