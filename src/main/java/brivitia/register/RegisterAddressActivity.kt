/*
 * Collects and saves the address of the first branch in the CmdGrp3Model.Response passed in
 * through the intent. On first creation the model is read and InitialValueAction fills the form
 * and starts lookups for the province, district and sub-district ids the branch already holds. The
 * change actions reload the next level down when a selection changes. Four load flags are set
 * false when a call starts, and controlDismissProgress hides the progress only once all four are
 * true again. When the branch has a ship place, getFoodCourtOpenColAddr makes the address fields
 * read-only and then reopens only the columns the server names. On save, command copies the
 * company and branch into a request and lays the screen's values over them; the model, lookup
 * lists, food court and flags are kept across recreation.
 */
package brivitia.register

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.activity_register_address.*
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
import brivitia.common.utility.setBackButtonText
import brivitia.common.utility.start
import brivitia.common.widget.XButton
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

private const val EXT_CMD_GRP_3: String = "EXT_CMD_GRP_3"

private const val TAG_API_GET_COMPANY: String = "TAG_API_GET_COMPANY"
private const val TAG_API_COMMAND: String = "TAG_API_COMMAND"
private const val SS_CMD_GRP_3: String = "SS_CMD_GRP_3"

private const val TAG_DIALOG_DELETE_FOOD_COURT: String = "TAG_DIALOG_DELETE_FOOD_COURT"

/**
 * Request codes for the two screens started from setWidgetEvent; onActivityResult tells their
 * results apart only by these values, so they must differ.
 */
private const val REQ_FOOD_COURT_ID_LOOKUP: Int = 1

private const val REQ_GOOGLE_MAP: Int = 2

// call M_Branch_Province_ID
private const val TAG_API_LOOKUP_M_BRANCH_PROVINCE_ID: String = "TAG_API_LOOKUP_M_BRANCH_PROVINCE_ID"
private const val SS_PROVINCE: String = "SS_PROVINCE"

// call M_Branch_District_ID
private const val TAG_API_LOOKUP_M_BRANCH_DISTRICT_ID: String = "TAG_API_LOOKUP_M_BRANCH_DISTRICT_ID"
private const val SS_DISTRICT: String = "SS_DISTRICT"

// call M_Branch_S_District_ID
private const val TAG_API_LOOKUP_M_BRANCH_S_DISTRICT_ID: String = "TAG_API_LOOKUP_M_BRANCH_S_DISTRICT_ID"
private const val SS_S_DISTRICT: String = "SS_S_DISTRICT"

private const val TAG_API_OPEN_COL: String = "TAG_API_OPEN_COL"

class RegisterAddressActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss {

    /**
     * Working copy of the screen's data. The first entry of mBranch is the branch every read and
     * write here targets. When it is null or has no branch, every ?. chain that uses it does
     * nothing.
     */
    internal var mCmdGrp3Model : CmdGrp3Model.Response? = null

    //region Service Response
    var mFoodCourt: LookupMBranchShipPlaceIdModel.Response? = null
    /**
     * Cached lookup results, kept in the saved state. ProvinceChangeAction reads countryId from
     * the province list for the selected province, and setZipCode reads zipCode from the
     * sub-district list.
     */
    internal var mLookupMBranchProvinceIdModel = arrayListOf<LookupMBranchProvinceIdModel.Response>()
    internal var mLookupMBranchDistrictIdModel = arrayListOf<LookupMBranchDistrictIdModel.Response>()
    internal var mLookupMBranchSDistrictIdModel = arrayListOf<LookupMBranchSDistrictIdModel.Response>()
    /**
     * Load flags: true means no call of that kind is pending. Each request method sets its flag
     * false before calling the API, and controlDismissProgress needs all four true.
     */
    var loadmMBOpenColAddrModel = true
    var loadlookupMBranchProvinceId = true
    var loadlookupMBranchDistrictId = true
    var loadlookupMBranchSDistrictId = true
    //endregion

    //region Navigate to another page
    private fun bindDataFoodCourt(data: Intent? = null) = progress(BindFoodCourtAction(this,data))


    /**
     * Stores the map result's coordinates on the branch, and command copies them into the next
     * save. A missing extra writes null over any earlier value.
     */
    private fun bindDataMap(data: Intent?) {
        mCmdGrp3Model?.mBranch?.firstOrNull()?.latitude = data?.getStringExtra("EXT_ADD_LATITUDE")
        mCmdGrp3Model?.mBranch?.firstOrNull()?.longtitude = data?.getStringExtra("EXT_ADD_LONGTITUDE")
    }
    //endregion

    //region Service

    internal fun command(onNext: () -> Unit) {
        // Builds the save request by round-tripping the company and branch through Gson JSON into
        // the request's own types. Fields with matching JSON names carry over, and a failed parse
        // gives null.
        val request = CommandModel.Request()
        request.mCompany = arrayListOf()

        val company = gsonCreate().toJson(mCmdGrp3Model?.mCompany?.firstOrNull()).let { try { gsonCreate().fromJson(it, CommandModel.Request.MCompany::class.java) } catch (e: Exception) { null } }
        val branch = gsonCreate().toJson(mCmdGrp3Model?.mBranch?.firstOrNull()).let { try { gsonCreate().fromJson(
            it,
            CommandModel.Request.MCompany.MBranch::class.java
        ) } catch (e: Exception) { null } }

        // Typed and selected values override what the copied branch held, so the save carries what
        // the screen shows rather than the model.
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


        // The company is sent with only this one branch, whatever its copied mBranch held.
        company?.mBranch = arrayListOf()
        company?.mBranch?.add(branch)

        request.mCompany?.add(company)

        // onNext goes to CommandSuccessListener; NextClickAction passes the step that closes the
        // whole flow.
        RegisterFSPApi().command(this, request, CommandSuccessListener(this, onNext,this,"TAG_API_COMMAND"))
    }


    /**
     * Returns null when the activity has no intent.
     */
    private fun getCmdGrp3(): CmdGrp3Model.Response? {
        intent?.let { return it.getParcelableOrNull<CmdGrp3Model.Response>("EXT_CMD_GRP_3") }
        return null
    }

    /**
     * Asks which address columns stay editable for the ship place type, taken from the branch or,
     * when that is null, from mFoodCourt.
     */
    internal fun getFoodCourtOpenColAddr() {
        inputText_Room.headerText = getString(R.string.lock_room)
        val request = MShipPlaceTypOpenAddrColModel.Request()
        request.shipPlaceTypId =
            mCmdGrp3Model?.mBranch?.firstOrNull()?.shipPlaceTypId ?: mFoodCourt?.shipPlaceTypId
        // Every callback below sets this flag back to true before it calls controlDismissProgress.
        // Error and message replies leave the fields' read-only states as they were.
        loadmMBOpenColAddrModel = false
        RegisterFSPApi().mMBOpenColAddrModel(this, request, object :
            ApiAlertActivityListener<Array<MShipPlaceTypOpenAddrColModel.Response>>(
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
                super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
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
                // Every field is locked first, then those named by sourceCol are unlocked. A name
                // not in this list leaves its field locked, and a null or empty array leaves all
                // of them locked.
                disableView(true)
                data?.forEach {
                    when (it.sourceCol) {
                        "Moo_No" ->{inputText_VillageNo.readOnly=false}
                        "Street_Name" -> {inputText_Road.readOnly=false}
                        "District_Id" ->{dropDown_District.readOnly=false}
                        "Room_No" -> { inputText_Room.readOnly=false}
                        "Province_Id" -> {dropDown_Province.readOnly=false}
                        "House_No" -> {inputText_Number.readOnly=false}
                        "Zip_Code" ->{inputText_Postal_Code.readOnly=false}
                        "Building_Name" -> {inputText_BuildingVillageName.readOnly=false}
                        "SDistrict_Id" -> {dropDown_Sub_District.readOnly=false}
                        "Soi_Name" -> {inputText_Alley.readOnly=false}
                        "Floor_No" -> {inputText_Floor.readOnly=false}
                    }
                }
                loadmMBOpenColAddrModel = true
                controlDismissProgress()
            }
        })
    }

    /**
     * Serializes an empty district request and parses it as MBranch to get a blank branch filter.
     * If that parse fails, mBranch stays null and the province id is not set.
     */
    internal fun getLookupMBranchDistrictIdModel(provinceId: Int?, onNext: () -> Unit) {
        val request = LookupMBranchDistrictIdModel.Request()
        request.mBranch = gsonCreate().toJson(LookupMBranchDistrictIdModel.Request()).let { try { gsonCreate().fromJson(it, LookupMBranchRequest.MBranch::class.java) } catch (e: Exception) { null } }
        request.mBranch?.provinceId = provinceId
        loadlookupMBranchDistrictId = false
        RegisterFSPApi().lookupMBranchDistrictId(this, request, DistrictIdListener(this, onNext, this,"TAG_API_LOOKUP_M_BRANCH_DISTRICT_ID"))
    }

    /**
     * The province lookup has no filter. InitialValueAction passes an onNext that selects the
     * prefilled province once the list is back.
     */
    internal fun getLookupMBranchProvinceIdModel(onNext: () -> Unit) {
        val request = LookupMBranchProvinceIdModel.Request()
        loadlookupMBranchProvinceId = false
        RegisterFSPApi().lookupMBranchProvinceId(this, request, ProvinceIdListener(this, onNext,this,"TAG_API_LOOKUP_M_BRANCH_PROVINCE_ID"))
    }

    /**
     * Same pattern as the district lookup, filtered by district id. DistrictChangeAction uses its
     * onNext to clear the postal code.
     */
    internal fun  getLookupMBranchSDistrictIdModel(districtId: Int?, onNext: () -> Unit) {
        val request =  LookupMBranchSDistrictIdModel.Request()
        request.mBranch = gsonCreate().toJson(LookupMBranchSDistrictIdModel.Request()).let { try { gsonCreate().fromJson(it, LookupMBranchRequest.MBranch::class.java) } catch (e: Exception) { null } }
        request.mBranch?.districtId = districtId
        loadlookupMBranchSDistrictId = false
        RegisterFSPApi().lookupMBranchSDistrictId(this, request, SubDistrictIdListener(this, onNext,this,"TAG_API_LOOKUP_M_BRANCH_S_DISTRICT_ID"))
    }

    //endregion
    private fun initial() {
        // Runs only on first creation. On recreation the model comes from onRestoreInstanceState
        // instead.
        this.mCmdGrp3Model = getCmdGrp3()
        initialValue()
    }

    /**
     * InitialValueAction runs inside progress and starts the lookups. Their flags keep the
     * progress shown until every lookup has come back.
     */
    private fun initialValue() = progress(InitialValueAction(this))

    //region Dropdown
    internal fun setDistrictId(districtId: ArrayList<LookupMBranchDistrictIdModel.Response>?) {
        // Replaces the district items. A null list leaves the dropdown empty, and each item is
        // added by its id with its CN name.
        dropDown_District?.let {
            it.clear()
            districtId?.forEach { s -> it.addItem(s.districtId, s.districtNameCN) }
        }
    }

    internal fun setProvinceId(provinceId: ArrayList<LookupMBranchProvinceIdModel.Response>?) {
        dropDown_Province?.let {
            it.clear()
            provinceId?.forEach { p -> it.addItem(p.provinceId, p.provinceNameCN) }
        }
    }

    internal fun setSDistrictId(sDistrictId: ArrayList<LookupMBranchSDistrictIdModel.Response>?) {
        dropDown_Sub_District?.let {
            it.clear()
            sDistrictId?.forEach { s -> it.addItem(s.sDistrictId, s.sDistrictNameCN) }
        }
    }
    //endregion

    //region Widget Event
    private fun setWidgetEvent() {
        // Called on every onCreate, including recreations, so the listeners are in place even when
        // initial is skipped.
        findViewById<XButton>(R.id.button_Save).setOnXClickListener(NextClickAction(this))

        dropDown_Province?.setOnXDropdownValueChangedListener(ProvinceChangeAction(this))

        dropDown_District.setOnXDropdownValueChangedListener(DistrictChangeAction(this))

        // Example: the branch holds sDistrictId 5 and the user picks 7. The postal code becomes
        // the zipCode of entry 7 in the cached list, or empty if that entry is absent, and the
        // branch takes 7.
        dropDown_Sub_District.setOnXDropdownValueChangedListener {
            val sDistrictId = mCmdGrp3Model?.mBranch?.firstOrNull()?.sDistrictId
            // The zip code is refilled only when the selected value differs from the branch's
            // sDistrictId, which then takes it. Otherwise the current postal code is kept.
            if (sDistrictId != dropDown_Sub_District?.value) {
                setZipCode(dropDown_Sub_District?.value)
                mCmdGrp3Model?.mBranch?.firstOrNull()?.sDistrictId = dropDown_Sub_District?.value
            }
        }

        inputText_FoodCourt?.setOnXClickOnlyClickListener {
            // The current shipPlaceId is passed to the lookup, and its result comes back through
            // onActivityResult under REQ_FOOD_COURT_ID_LOOKUP.
            FoodCourtIdLookupActivity.newInstance(this, mCmdGrp3Model?.mBranch?.firstOrNull()?.shipPlaceId).start(this, REQ_FOOD_COURT_ID_LOOKUP)
        }

        // The stored coordinates are passed to the map, and the result returns under
        // REQ_GOOGLE_MAP to bindDataMap.
        button_map.setOnXClickListener { GoogleMapActivity.newInstance(this, mCmdGrp3Model?.mBranch?.firstOrNull()?.latitude, mCmdGrp3Model?.mBranch?.firstOrNull()?.longtitude).start(this, REQ_GOOGLE_MAP) }
    }

    /**
     * A null id or an id not in the cached sub-district list clears the postal code.
     */
    private fun setZipCode(sDistrictId: Int?) {
        inputText_Postal_Code.text =
            mLookupMBranchSDistrictIdModel.firstOrNull { it.sDistrictId == sDistrictId }?.zipCode
    }
    //endregion

    //region Validation
    internal fun validateRequireFieldOnNext(): Boolean {
        //Required Alert
        when {
            // The fields are checked in the order province, district, sub-district, postal code,
            // and only the first missing one is reported. Each failure calls
            // controlDismissProgress to release the progress NextClickAction opened, unless a
            // lookup is still pending. No other field is required here.
            isNull(dropDown_Province.value) -> {
                AlertIntervalDialog.Builder(
                    "", getString(R.string.please_specify_province)
                ).show(supportFragmentManager)
                controlDismissProgress()
                return false
            }
            isNull(dropDown_District.value) -> {
                AlertIntervalDialog.Builder(
                    "", getString(R.string.please_specify_district)
                ).show(supportFragmentManager)
                controlDismissProgress()
                return false
            }
            isNull(dropDown_Sub_District.value) -> {
                AlertIntervalDialog.Builder(
                    "", getString(R.string.please_specify_sub_district)
                ).show(supportFragmentManager)
                controlDismissProgress()
                return false
            }
            inputText_Postal_Code.text.isNullOrEmpty() -> {
                AlertIntervalDialog.Builder(
                    "", getString(R.string.please_specify_postal_code)
                ).show(supportFragmentManager)
                controlDismissProgress()
                return false
            }
            else -> return true
        }
    }
    //endregion

    //region Supporting
    fun controlDismissProgress() {
        // Example: while a district lookup is pending, loadlookupMBranchDistrictId is false, so an
        // open-column reply that arrives first leaves the progress showing.
        if (loadmMBOpenColAddrModel && loadlookupMBranchProvinceId && loadlookupMBranchDistrictId
            && loadlookupMBranchSDistrictId
        ) {
            dismissProgress()
        }
    }


    /**
     * Covers the address fields but not inputText_FoodCourt. After a food court is deleted,
     * disableView(false) reopens all of them.
     */
    fun disableView(disable: Boolean){
        inputText_Number.readOnly = disable
        inputText_VillageNo.readOnly = disable
        inputText_BuildingVillageName.readOnly = disable
        inputText_Room.readOnly = disable
        inputText_Floor.readOnly = disable
        inputText_Alley.readOnly = disable
        inputText_Road.readOnly = disable
        dropDown_District.readOnly = disable
        dropDown_Sub_District.readOnly = disable
        dropDown_Province.readOnly = disable
        inputText_Postal_Code.readOnly = disable
    }

    fun initialValueAddress() {
        // A chosen food court's address takes precedence over the branch's stored address. The
        // dropdowns are not set here; InitialValueAction selects them after their lookups return.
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
            inputText_Postal_Code.text = mCmdGrp3Model?.mBranch?.firstOrNull()?.zipCode
        }
    }
    //endregion

    //region EVENT onActivityResult, OnClick, Lifecycle, Override
    //region onActivityResult
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored. REQ_FOOD_COURT_ID_LOOKUP comes from the food court
        // lookup and REQ_GOOGLE_MAP from the map, as started in setWidgetEvent.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_FOOD_COURT_ID_LOOKUP -> {
                    bindDataFoodCourt(data)
                }
                REQ_GOOGLE_MAP -> {
                    bindDataMap(data)
                }
            }
        }
    }
    //endregion

    //region OnClick Listener
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // A null tag is ignored. Deleting the food court clears mFoodCourt and the branch's three
        // ship place fields, unlocks every field, then runs bindDataFoodCourt with no intent.
        tag ?: return
        when (tag) {
            "TAG_DIALOG_DELETE_FOOD_COURT" -> {
                mFoodCourt = null
                mCmdGrp3Model?.mBranch?.firstOrNull()?.shipPlaceId = null
                mCmdGrp3Model?.mBranch?.firstOrNull()?.shipPlaceIdXShow = null
                mCmdGrp3Model?.mBranch?.firstOrNull()?.shipPlaceTypId = null
                disableView(false)
                bindDataFoodCourt()
            }
        }
    }
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_address)
        setBackButtonText()
        setWidgetEvent()
        // On recreation initial is skipped. The model, lists and flags come back in
        // onRestoreInstanceState, which Android calls after onCreate.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        this.mCmdGrp3Model = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        // Each list falls back to an empty list when absent, so later firstOrNull lookups need no
        // null check.
        mLookupMBranchProvinceIdModel =
            (if (savedInstanceState?.get("SS_PROVINCE") != null) {
                savedInstanceState.getParcelableArrayList<LookupMBranchProvinceIdModel.Response>(
                    "SS_PROVINCE"
                )
            } else null) ?: arrayListOf()

        mLookupMBranchDistrictIdModel =
            (if (savedInstanceState?.get("SS_DISTRICT") != null) {
                savedInstanceState.getParcelableArrayList<LookupMBranchDistrictIdModel.Response>(
                    "SS_DISTRICT"
                )
            } else null) ?: arrayListOf()
        mLookupMBranchSDistrictIdModel =
            (if (savedInstanceState?.get("SS_S_DISTRICT") != null) {
                savedInstanceState.getParcelableArrayList<LookupMBranchSDistrictIdModel.Response>(
                    "SS_S_DISTRICT"
                )
            } else null) ?: arrayListOf()
        // Gson returns null for a null string, and a parse failure is caught, so mFoodCourt is
        // null in both cases.
        this.mFoodCourt =
            try {
                gsonCreate().fromJson(
                    savedInstanceState?.getString("mFoodCourt"),
                    LookupMBranchShipPlaceIdModel.Response::class.java
                )
            } catch (e: Exception) { null }

        // Bundle.getBoolean gives false for a missing key, so the ?: true fallback applies only
        // when the bundle itself is null.
        loadmMBOpenColAddrModel = savedInstanceState?.getBoolean("loadmMBOpenColAddrModel") ?: true
        loadlookupMBranchProvinceId =
            savedInstanceState?.getBoolean("loadlookupMBranchProvinceId") ?: true
        loadlookupMBranchDistrictId =
            savedInstanceState?.getBoolean("loadlookupMBranchDistrictId") ?: true
        loadlookupMBranchSDistrictId =
            savedInstanceState?.getBoolean("loadlookupMBranchSDistrictId") ?: true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_3", this.mCmdGrp3Model)
        outState.putParcelableArrayList("SS_PROVINCE", mLookupMBranchProvinceIdModel)
        outState.putParcelableArrayList("SS_DISTRICT", mLookupMBranchDistrictIdModel)
        outState.putParcelableArrayList("SS_S_DISTRICT", mLookupMBranchSDistrictIdModel)
        // mFoodCourt is stored as JSON text; a null model is written as the text null, which reads
        // back as null.
        outState.putString("mFoodCourt", gsonCreate().toJson(mFoodCourt))
        outState.putBoolean("loadmMBOpenColAddrModel", loadmMBOpenColAddrModel)
        outState.putBoolean("loadlookupMBranchProvinceId", loadlookupMBranchProvinceId)
        outState.putBoolean("loadlookupMBranchDistrictId", loadlookupMBranchDistrictId)
        outState.putBoolean("loadlookupMBranchSDistrictId", loadlookupMBranchSDistrictId)
    }
    //endregion

    companion object {
        /**
         * Builds the intent that getCmdGrp3 reads; the model travels as a parcelable extra.
         */
        fun newInstance(context: Context, cmdGrp3 : CmdGrp3Model.Response?):Intent {
            val i = Intent()
            i.setClass(context, RegisterAddressActivity::class.java)
            i.putExtra("EXT_CMD_GRP_3", cmdGrp3)
            return i
        }

    }
}
