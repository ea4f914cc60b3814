/*
 * Lets the user edit the address of the first branch in a CmdGrp3Model.Response passed in the
 * intent, and sends it back through RegisterFSPApi.command. mCmdGrp3Model and the three lookup
 * lists are shared with the province, district, save and other action classes. Those classes read
 * and update the first mBranch entry, while the dropdowns drive chained lookups from province to
 * district to sub-district. Four load flags mark requests in flight: each is set false before its
 * request, and controlDismissProgress dismisses progress only when all are true again. Food court
 * selection, map coordinates and delete confirmation come back through activity results and dialog
 * callbacks, and this state is saved to and restored from the instance bundle.
 */
package brivitia.setting.pos

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import brivitia.common.activity.XActivity
import kotlinx.android.synthetic.main.activity_setting_address.*
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.getParcelableOrNull
import brivitia.common.utility.isNull
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText
import brivitia.register.GoogleMapActivity
import brivitia.register.lookup.FoodCourtIdLookupActivity
import brivitia.registerapi.CmdGrp3Model
import brivitia.registerapi.CommandModel
import brivitia.registerapi.MShipPlaceTypOpenAddrColModel
import brivitia.registerapi.RegisterFSPApi
import brivitia.registerapi.lookup.LookupMBranchDistrictIdModel
import brivitia.registerapi.lookup.LookupMBranchProvinceIdModel
import brivitia.registerapi.lookup.LookupMBranchRequest
import brivitia.registerapi.lookup.LookupMBranchSDistrictIdModel
import brivitia.registerapi.lookup.LookupMBranchShipPlaceIdModel
import brivitia.setting.R

private const val TAG_API_COMMAND = "TAG_API_COMMAND"

private const val TAG_API_LOOKUP_M_BRANCH_PROVINCE_ID = "TAG_API_LOOKUP_M_BRANCH_PROVINCE_ID"

private const val TAG_API_LOOKUP_M_BRANCH_DISTRICT_ID = "TAG_API_LOOKUP_M_BRANCH_DISTRICT_ID"

private const val TAG_API_LOOKUP_M_BRANCH_S_DISTRICT_ID = "TAG_API_LOOKUP_M_BRANCH_S_DISTRICT_ID"

private const val TAG_API_OPEN_COL = "TAG_API_OPEN_COL"

private const val TAG_DIALOG_COMPLETED = "TAG_DIALOG_COMPLETED"

private const val TAG_DIALOG_DELETE_FOOD_COURT = "TAG_DIALOG_DELETE_FOOD_COURT"

private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"

private const val SS_PROVINCE = "SS_PROVINCE"

private const val SS_DISTRICT = "SS_DISTRICT"

private const val SS_S_DISTRICT = "SS_S_DISTRICT"

/**
 * Request codes matched in onActivityResult to send each returned result to its binding method.
 */
private const val REQ_FOOD_COURT_ID_LOOKUP = 1

private const val REQ_GOOGLE_MAP = 2

/**
 * Implements both dialog listener interfaces, so button and dismiss events from the dialogs it
 * shows by tag come back to the when blocks below.
 */
class SettingAddressActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss {

    /**
     * The screen's working copy of the record; this activity and its action classes read and edit
     * it through the first mBranch entry, and command copies that entry into the save request.
     */
    internal var mCmdGrp3Model: CmdGrp3Model.Response? = null
    /**
     * Province lookup results; ProvinceChangeAction reads countryId from the entry that matches
     * the selected province.
     */
    internal var mLookupMBranchProvinceIdModel = ArrayList<LookupMBranchProvinceIdModel.Response>()
    internal var mLookupMBranchDistrictIdModel = ArrayList<LookupMBranchDistrictIdModel.Response>()
    /**
     * Sub-district lookup results; setZipCode finds the postal code here, so it must hold the
     * sub-districts of the current district.
     */
    internal var mLookupMBranchSDistrictIdModel =
        ArrayList<LookupMBranchSDistrictIdModel.Response>()
    /**
     * The chosen food court, if any; when set, initialValueAddress fills the address from it
     * instead of from the branch.
     */
    var mFoodCourt: LookupMBranchShipPlaceIdModel.Response? = null

    /**
     * Each flag is false while its request is pending and true once it is done; they start true so
     * that controlDismissProgress can dismiss when nothing is loading.
     */
    var loadmMBOpenColAddrModel = true
    var loadlookupMBranchProvinceId = true
    var loadlookupMBranchDistrictId = true
    var loadlookupMBranchSDistrictId = true

    companion object {
        /**
         * Builds the launching intent; the extra key must match the one getCmdGrp3 reads.
         */
        fun newInstance(context: Context, cmdGrp3: CmdGrp3Model.Response?): Intent {
            val intent = Intent()
            intent.setClass(context, SettingAddressActivity::class.java)
            intent.putExtra("EXT_CMD_GRP_3", cmdGrp3)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_address)
        setDefaultToolbar(getString(R.string.company_detail))
        setWidgetEvent()

        // Only a fresh start reads the intent and loads values; on recreation the fields come back
        // through onRestoreInstanceState, which Android calls after onCreate.
        if (savedInstanceState == null) {
            initial()
        }
    }

    /**
     * Saves the record, the three lookup lists and the four load flags; mFoodCourt goes in as a
     * Gson JSON string rather than as a Parcelable.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        with(outState) {
            putParcelable("SS_CMD_GRP_3", mCmdGrp3Model)
            putParcelableArrayList("SS_PROVINCE", mLookupMBranchProvinceIdModel)
            putParcelableArrayList("SS_DISTRICT", mLookupMBranchDistrictIdModel)
            putParcelableArrayList("SS_S_DISTRICT", mLookupMBranchSDistrictIdModel)
            putString("mFoodCourt", gsonCreate().toJson(mFoodCourt))
            putBoolean("loadmMBOpenColAddrModel", loadmMBOpenColAddrModel)
            putBoolean("loadlookupMBranchProvinceId", loadlookupMBranchProvinceId)
            putBoolean("loadlookupMBranchDistrictId", loadlookupMBranchDistrictId)
            putBoolean("loadlookupMBranchSDistrictId", loadlookupMBranchSDistrictId)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mCmdGrp3Model = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        mLookupMBranchProvinceIdModel = savedInstanceState?.getParcelableArrayList("SS_PROVINCE")
            ?: ArrayList()
        mLookupMBranchDistrictIdModel = savedInstanceState?.getParcelableArrayList("SS_DISTRICT")
            ?: ArrayList()
        mLookupMBranchSDistrictIdModel =
            savedInstanceState?.getParcelableArrayList("SS_S_DISTRICT")
                ?: ArrayList()
        // A string that fails to parse leaves mFoodCourt null instead of aborting the restore.
        mFoodCourt = try {
            gsonCreate().fromJson(
                savedInstanceState?.getString("mFoodCourt"),
                LookupMBranchShipPlaceIdModel.Response::class.java
            )
        } catch (e: Exception) {
            null
        }
        // getBoolean returns false for a missing key, so the true fallback applies only when the
        // bundle itself is null.
        loadmMBOpenColAddrModel = savedInstanceState?.getBoolean("loadmMBOpenColAddrModel") ?: true
        loadlookupMBranchProvinceId =
            savedInstanceState?.getBoolean("loadlookupMBranchProvinceId") ?: true
        loadlookupMBranchDistrictId =
            savedInstanceState?.getBoolean("loadlookupMBranchDistrictId") ?: true
        loadlookupMBranchSDistrictId =
            savedInstanceState?.getBoolean("loadlookupMBranchSDistrictId") ?: true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results change nothing; only RESULT_OK reaches the bindings, and other request
        // codes are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // REQ_FOOD_COURT_ID_LOOKUP: food court lookup, REQ_GOOGLE_MAP: map
        when (requestCode) {
            REQ_GOOGLE_MAP -> bindDataMap(data)
            REQ_FOOD_COURT_ID_LOOKUP -> bindDataFoodCourt(data)
        }
    }

    /**
     * Copies the coordinates returned from GoogleMapActivity into the first branch; a missing
     * extra sets its field to null, and with no branch nothing is written.
     */
    private fun bindDataMap(data: Intent?) {
        mCmdGrp3Model?.mBranch?.firstOrNull()?.latitude =
            data?.getStringExtra("EXT_ADD_LATITUDE")
        mCmdGrp3Model?.mBranch?.firstOrNull()?.longtitude =
            data?.getStringExtra("EXT_ADD_LONGTITUDE")
    }

    /**
     * Runs BindFoodCourtDataAction inside progress; the delete confirmation uses the default null
     * data.
     */
    private fun bindDataFoodCourt(data: Intent? = null) =
        progress(BindFoodCourtDataAction(this, data))

    private fun setWidgetEvent() {
        // The delete prompt appears only when the branch has a food court; its confirm button
        // arrives in onAlertDialog2ButtonRightClick under the same tag.
        btnDelFoodCourt.setOnXClickListener {
            if (mCmdGrp3Model?.mBranch?.firstOrNull()?.shipPlaceId != null) {
                AlertDialog2.Builder(null,
                    getString(R.string.delFoodCourt),
                    getString(R.string.cancel),
                    getString(R.string.confirm),
                    false
                ).show(supportFragmentManager, "TAG_DIALOG_DELETE_FOOD_COURT")
            }
        }

        // Province and district changes go through their action classes, which reload the lower
        // levels only when the selection differs from the branch.
        button_Save.setOnXClickListener(
            SaveClickAction(
                this
            )
        )
        dropDown_Province?.setOnXDropdownValueChangedListener(
            ProvinceChangeAction(
                this
            )
        )
        dropDown_District.setOnXDropdownValueChangedListener(
            DistrictChangeAction(
                this
            )
        )
        // Reacts only to a real change, so a value equal to the stored sDistrictId leaves the
        // postal code alone. Example: with lookup entries 3 and 5, picking 5 fills in the zipCode
        // of entry 5, while a value with no entry sets the postal code to null.
        dropDown_Sub_District.setOnXDropdownValueChangedListener { _ ->
            if (mCmdGrp3Model?.mBranch?.firstOrNull()?.sDistrictId != dropDown_Sub_District?.value) {
                setZipCode(dropDown_Sub_District?.value)
                mCmdGrp3Model?.mBranch?.firstOrNull()?.sDistrictId = dropDown_Sub_District?.value
            }
        }

        // Opens the food court lookup with the current shipPlaceId; the choice comes back through
        // onActivityResult as REQ_FOOD_COURT_ID_LOOKUP.
        inputText_FoodCourt?.setOnXClickOnlyClickListener {
            start(
                FoodCourtIdLookupActivity.newInstance(
                    this,
                    mCmdGrp3Model?.mBranch?.firstOrNull()?.shipPlaceId
                ), this,
                REQ_FOOD_COURT_ID_LOOKUP
            )
        }

        // Opens the map at the branch's stored coordinates; the chosen point comes back as
        // REQ_GOOGLE_MAP and bindDataMap writes it.
        button_map.setOnXClickListener {
            start(
                GoogleMapActivity.newInstance(this,
                    mCmdGrp3Model?.mBranch?.firstOrNull()?.latitude,
                    mCmdGrp3Model?.mBranch?.firstOrNull()?.longtitude), this,
                REQ_GOOGLE_MAP
            )
        }
    }

    /**
     * mCmdGrp3Model must be set before InitialValueAction runs, because that action is given this
     * activity.
     */
    private fun initial() {
        mCmdGrp3Model = getCmdGrp3()
        initialValue()
    }

    private fun initialValue() = progress(InitialValueAction(this))

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) =
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // A null tag returns early; only the delete-food-court tag has an action.
        when (tag ?: return) {
            "TAG_DIALOG_DELETE_FOOD_COURT" -> {
                // Confirming the delete clears the food court from memory and from the branch,
                // makes every address field editable again and rebinds with no lookup result.
                mFoodCourt = null
                mCmdGrp3Model?.mBranch?.firstOrNull()?.shipPlaceId = null
                mCmdGrp3Model?.mBranch?.firstOrNull()?.shipPlaceIdXShow = null
                mCmdGrp3Model?.mBranch?.firstOrNull()?.shipPlaceTypId = null
                disableView(false)
                bindDataFoodCourt()
            }
        }
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) =
        super.onAlertDialog2Cancel(v, tag, dialog)

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) =
        super.onAlertDialog2Close(v, tag, dialog)

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag ?: return) {
            "TAG_DIALOG_COMPLETED" -> {
                // Dismissing the save-completed dialog sets RESULT_FINISH_ALL and calls finishAll;
                // other tags get only the base handling.
                setResult(XActivity.RESULT_FINISH_ALL)
                finishAll()
            }
        }
    }

    /**
     * Returns null when the activity was started without the extra.
     */
    private fun getCmdGrp3() = intent?.getParcelableOrNull<CmdGrp3Model.Response>("EXT_CMD_GRP_3")

    /**
     * Dismisses progress only when no tracked request is pending. Example: while the district
     * lookup is still out, the open-column response alone leaves progress showing until the
     * district flag turns true.
     */
    fun controlDismissProgress() {
        if (loadmMBOpenColAddrModel && loadlookupMBranchProvinceId &&
            loadlookupMBranchDistrictId && loadlookupMBranchSDistrictId
        ) {
            dismissProgress()
        }
    }

    /**
     * Asks which address columns the ship place type of the food court allows to edit. The type
     * comes from the branch and falls back to mFoodCourt. Its flag is reset to true on error, on
     * message and on success, so progress can still be dismissed.
     */
    internal fun getFoodCourtOpenColAddr() {
        inputText_Room.setHeaderText(getString(R.string.lock_room))
        loadmMBOpenColAddrModel = false
        RegisterFSPApi().mMBOpenColAddrModel(this,
            MShipPlaceTypOpenAddrColModel.Request().apply {
                shipPlaceTypId = mCmdGrp3Model?.mBranch?.firstOrNull()?.shipPlaceTypId ?:
                        mFoodCourt?.shipPlaceTypId
            },
            object : ApiAlertActivityListener<Array<MShipPlaceTypOpenAddrColModel.Response>>(
                this,
                "TAG_API_OPEN_COL"
            ) {

                override fun alertError(
                    oResponse: ServiceResponse,
                    data: Array<MShipPlaceTypOpenAddrColModel.Response>?,
                    title: String?,
                    message: String?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    super.alertError(
                        oResponse,
                        data,
                        title,
                        message,
                        responseAlert,
                        cmdGrp3
                    )
                    loadmMBOpenColAddrModel = true
                    controlDismissProgress()
                }

                override fun alertMessage(
                    oResponse: ServiceResponse,
                    data: Array<MShipPlaceTypOpenAddrColModel.Response>?,
                    title: String?,
                    message: String?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?,
                    alertType: String?
                ) {
                    super.alertMessage(
                        oResponse,
                        data,
                        title,
                        message,
                        responseAlert,
                        cmdGrp3,
                        alertType
                    )
                    loadmMBOpenColAddrModel = true
                    controlDismissProgress()
                }

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<MShipPlaceTypOpenAddrColModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Every field is locked first, so the fields editable afterwards are exactly
                    // those the response names. Example: a response listing Room_No and Zip_Code
                    // leaves just those two editable; unknown column names are ignored, and a null
                    // response keeps all fields locked.
                    disableView(true)
                    // Unlock only the address columns the ship place type allows to edit
                    data?.map { oData ->
                        when (oData.sourceCol) {
                            "House_No" -> inputText_Number.setReadOnly(false)
                            "Moo_No" -> inputText_VillageNo.setReadOnly(false)
                            "Building_Name" -> inputText_BuildingVillageName.setReadOnly(
                                false
                            )
                            "Room_No" -> inputText_Room.setReadOnly(false)
                            "Floor_No" -> inputText_Floor.setReadOnly(false)
                            "Soi_Name" -> inputText_Alley.setReadOnly(false)
                            "Street_Name" -> inputText_Road.setReadOnly(false)
                            "Province_Id" -> dropDown_Province.readOnly = false
                            "District_Id" -> dropDown_District.readOnly = false
                            "SDistrict_Id" -> dropDown_Sub_District.readOnly = false
                            "Zip_Code" -> inputText_Postal_Code.setReadOnly(false)
                        }
                    }
                    loadmMBOpenColAddrModel = true
                    controlDismissProgress()
                }
            }
        )
    }

    /**
     * Checks province, district, sub-district and postal code in that order and reports only the
     * first one that is missing. Returns true with no dialog when all are present; otherwise it
     * shows the message and dismisses progress itself, since the caller then stops.
     */
    internal fun validateRequireFieldOnNext(): Boolean {
        val message = when {
            isNull(dropDown_Province.value) -> getString(R.string.please_specify_province)
            isNull(dropDown_District.value) -> getString(R.string.please_specify_district)
            isNull(dropDown_Sub_District.value) -> getString(R.string.please_specify_sub_district)
            inputText_Postal_Code.text.isNullOrEmpty() -> getString(R.string.please_specify_postal_code)
            else -> ""
        }
        if (message.isEmpty()) return true

        AlertIntervalDialog.Builder("", message).show(supportFragmentManager)
        dismissProgress()
        return false
    }

    /**
     * Builds the save request from the first company and the first branch, converting each to its
     * request type by writing it to JSON and reading it back as that type, so fields with matching
     * names carry over. A conversion that throws yields null for that part.
     */
    internal fun command(onNext: () -> Unit) {
        val req = CommandModel.Request().apply {
            mCompany = ArrayList()
        }
        val company = gsonCreate().toJson(
            mCmdGrp3Model?.mCompany?.firstOrNull()
        ).let {
            try {
                gsonCreate().fromJson(it, CommandModel.Request.MCompany::class.java)
            } catch (e: Exception) {
                null
            }
        }
        val branch = gsonCreate().toJson(
            mCmdGrp3Model?.mBranch?.firstOrNull()
        ).let {
            try {
                gsonCreate().fromJson(it, CommandModel.Request.MCompany.MBranch::class.java)
            } catch (e: Exception) {
                null
            }
        }

        // The widget values override whatever the branch copy carried, so the request sends what
        // is on screen rather than the stored record.
        branch?.houseNo = inputText_Number.text
        branch?.mooNo = inputText_VillageNo.text
        branch?.buildingName = inputText_BuildingVillageName.text
        branch?.roomNo = inputText_Room.text
        branch?.floorNo = inputText_Floor.text
        branch?.soiName = inputText_Alley.text
        branch?.streetName = inputText_Road.text
        branch?.provinceId = dropDown_Province.value
        branch?.districtId = dropDown_District.value
        branch?.sDistrictId = dropDown_Sub_District.value
        branch?.zipCode = inputText_Postal_Code.text
        // The request carries one company entry that holds the one edited branch.
        company?.mBranch = ArrayList()
        company?.mBranch?.add(branch)
        req.mCompany?.add(company)

        // onNext is handed to CommandAlertListener together with the API tag.
        RegisterFSPApi().command(
            this,
            req,
            CommandAlertListener(this, onNext, this, "TAG_API_COMMAND")
        )
    }

    /**
     * Marks the province load as pending before the request, so controlDismissProgress waits for
     * it.
     */
    internal fun getLookupMBranchProvinceIdModel(onNext: () -> (Unit)) {
        loadlookupMBranchProvinceId = false
        val req = LookupMBranchProvinceIdModel.Request()
        RegisterFSPApi().lookupMBranchProvinceId(
            this,
            req,
            ProvinceIdAlertListener(
                this,
                onNext,
                this,
                "TAG_API_LOOKUP_M_BRANCH_PROVINCE_ID"
            )
        )
    }

    internal fun getLookupMBranchDistrictIdModel(provinceId: Int?, onNext: () -> (Unit)) {
        // mBranch is made by writing an empty request to JSON and parsing it as
        // LookupMBranchRequest.MBranch, and is then given the province id; if parsing throws,
        // mBranch is null and no id is set.
        val req = LookupMBranchDistrictIdModel.Request().apply {

            mBranch =
                gsonCreate().toJson(
                    LookupMBranchDistrictIdModel.Request()
                ).let {
                    try {
                        gsonCreate().fromJson(it, LookupMBranchRequest.MBranch::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
            mBranch.let { it?.provinceId = provinceId }
        }
        // Set after the request body is built and before the call, so progress stays up until this
        // lookup is marked done.
        loadlookupMBranchDistrictId = false
        RegisterFSPApi().lookupMBranchDistrictId(
            this,
            req,
            DistrictIdAlertListener(
                this,
                onNext,
                this,
                "TAG_API_LOOKUP_M_BRANCH_DISTRICT_ID"
            )
        )
    }

    internal fun getLookupMBranchSDistrictIdModel(districtId: Int?, onNext: () -> (Unit)) {
        // Built the same way as the district request, but it carries the district id instead of a
        // province id.
        val req = LookupMBranchSDistrictIdModel.Request().apply {

            mBranch =
                gsonCreate().toJson(
                    LookupMBranchSDistrictIdModel.Request()
                ).let {
                    try {
                        gsonCreate().fromJson(it, LookupMBranchRequest.MBranch::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
            mBranch.let { it?.districtId = districtId }
        }
        loadlookupMBranchSDistrictId = false
        RegisterFSPApi().lookupMBranchSDistrictId(this, req, SDistrictIdAlertListener(
            this,
            onNext,
            this,
            "TAG_API_LOOKUP_M_BRANCH_S_DISTRICT_ID"
        ))
    }

    /**
     * Each dropdown filler clears first, so the new list replaces the old one; a null list leaves
     * the dropdown empty.
     */
    internal fun setProvinceId(provinceId: ArrayList<LookupMBranchProvinceIdModel.Response>?) {
        dropDown_Province?.clear()
        provinceId?.forEach {
            dropDown_Province?.addItem(it.provinceId, it.provinceNameCN)
        }
    }

    /**
     * Items are keyed by districtId and labelled with districtNameCN.
     */
    internal fun setDistrictId(districtId: ArrayList<LookupMBranchDistrictIdModel.Response>?) {
        dropDown_District?.clear()
        districtId?.forEach {
            dropDown_District?.addItem(it.districtId, it.districtNameCN)
        }
    }

    internal fun setSDistrictId(sDistrictId: ArrayList<LookupMBranchSDistrictIdModel.Response>?) {
        dropDown_Sub_District?.clear()
        sDistrictId?.forEach {
            dropDown_Sub_District?.addItem(it.sDistrictId, it.sDistrictNameCN)
        }
    }

    /**
     * Uses the zipCode of the first sub-district entry with this id, and clears the field when no
     * entry matches.
     */
    private fun setZipCode(id: Int?) {
        inputText_Postal_Code.text =
            mLookupMBranchSDistrictIdModel.firstOrNull { it.sDistrictId == id }?.zipCode
    }

    /**
     * true makes all eleven address fields read-only and false makes them editable.
     * getFoodCourtOpenColAddr locks everything with it before unlocking some fields, and the
     * delete confirmation unlocks everything.
     */
    fun disableView(disable: Boolean) {
        inputText_Number.setReadOnly(disable)
        inputText_VillageNo.setReadOnly(disable)
        inputText_BuildingVillageName.setReadOnly(disable)
        inputText_Room.setReadOnly(disable)
        inputText_Floor.setReadOnly(disable)
        inputText_Alley.setReadOnly(disable)
        inputText_Road.setReadOnly(disable)
        dropDown_District.readOnly = disable
        dropDown_Sub_District.readOnly = disable
        dropDown_Province.readOnly = disable
        inputText_Postal_Code.setReadOnly(disable)
    }

    /**
     * When a food court is chosen, its address fills the text fields; otherwise the branch's
     * address does. Dropdown selections are not set here.
     */
    fun initialValueAddress() {
        if (mFoodCourt != null) {
            inputText_FoodCourt.text = mFoodCourt?.shipPlaceName
            inputText_Number.text = mFoodCourt?.houseNo
            inputText_VillageNo.text = mFoodCourt?.mooNo
            inputText_BuildingVillageName.text = mFoodCourt?.buildingName
            inputText_Room.text = mFoodCourt?.roomNo
            inputText_Floor.text = mFoodCourt?.floorNo
            inputText_Alley.text = mFoodCourt?.soiName
            inputText_Road.text = mFoodCourt?.streetName
            inputText_Postal_Code.text = mFoodCourt?.zipCode
        } else {
            inputText_FoodCourt.text = mCmdGrp3Model?.mBranch?.firstOrNull()?.shipPlaceIdXShow
            inputText_Number.text = mCmdGrp3Model?.mBranch?.firstOrNull()?.houseNo
            inputText_VillageNo.text = mCmdGrp3Model?.mBranch?.firstOrNull()?.mooNo
            inputText_BuildingVillageName.text =
                mCmdGrp3Model?.mBranch?.firstOrNull()?.buildingName
            inputText_Room.text = mCmdGrp3Model?.mBranch?.firstOrNull()?.roomNo
            inputText_Floor.text = mCmdGrp3Model?.mBranch?.firstOrNull()?.floorNo
            inputText_Alley.text = mCmdGrp3Model?.mBranch?.firstOrNull()?.soiName
            inputText_Road.text = mCmdGrp3Model?.mBranch?.firstOrNull()?.streetName
            inputText_Postal_Code.text =
                mCmdGrp3Model?.mBranch?.firstOrNull()?.zipCode
        }
    }
}
