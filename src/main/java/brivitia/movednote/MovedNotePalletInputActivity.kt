/*
 * Handles one pallet move entry. The screen shows the pallet's from-location, lets the user pick a
 * to-location through a lookup screen and type a remark, then hands the item to MovedNoteCommon
 * and returns to the caller. On a fresh start, onCreate calls initial, which loads the launch
 * extras, may pre-fill the to-location, and calls bindPallet to fill the views. Clicking the
 * to-location builds a request with prepareRequest and starts the lookup, whose result comes back
 * through onActivityResult to bindDataToLocation. Confirm runs putPallet and then setDataResult.
 * The four m-fields carry state between these steps and are saved and restored across recreation.
 */
package brivitia.movednote

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.ScrollView
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.utility.setOnTouchHideKeyboardListener
import brivitia.common.utility.slideBottomTop
import brivitia.common.utility.slideTopBottom
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.movednote.lookup.TWhMvPalletToLocationIdLookupActivity
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.CommandModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletToLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvRequest

/**
 * Launch extra keys; newInstance and the getters also spell these strings out as literals, so a
 * rename must change both.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_LOOKUP_T_WH_MV_PALLET_PALLET_ID =
    "EXT_LOOKUP_T_WH_MV_PALLET_PALLET_ID"
private const val EXT_PAGE_ID = "EXT_PAGE_ID"

/**
 * Request code that onActivityResult matches to recognise the to-location lookup result.
 */
private const val REQ_T_WH_MV_PALLET_TO_LOCATION_ID_LOOKUP = 0

/**
 * Bundle keys for the saved fields; onSaveInstanceState and onRestoreInstanceState spell the same
 * strings out as literals.
 */
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_DATA = "SS_DATA"
private const val SS_T_WH_MV_PALLET_DELETE = "SS_T_WH_MV_PALLET_DELETE"
private const val SS_T_WH_MV_PALLET_TO_LOCATION_ID =
    "SS_T_WH_MV_PALLET_TO_LOCATION_ID"

class MovedNotePalletInputActivity : BaseActivity() {

    companion object {
        /**
         * Public keys: setDataResult returns all three, and bindDataToLocation reads the lookup
         * screen's result under EXT_T_WH_MV_PALLET_TO_LOCATION.
         */
        const val EXT_T_WH_MV_PALLET_DELETE = "EXT_T_WH_MV_PALLET_DELETE"
        const val EXT_CMD_GRP_3_RETRIEVE = "EXT_CMD_GRP_3_RETRIEVE"
        const val EXT_T_WH_MV_PALLET_TO_LOCATION = "EXT_T_WH_MV_PALLET_TO_LOCATION"

        /**
         * Every argument may be null. A null delete list is stored under its key with a null
         * value, which getTWhMvPalletDelete turns into an empty list.
         */
        fun newInstance(
            context: Context,
            pageId: String?,
            lookupTWhMvPalletPalletId: LookupTWhMvPalletPalletIdModel.Response?,
            cmdGrp1Response: CmdGrp1Model.Response?,
            cmdGrp3RetrieveResponse: CmdGrp3Model.Response?,
            delTWhMvPallet: ArrayList<CommandModel.Request.TWhMvPalletDelete>?
        ): Intent {
            val intent = Intent()
            intent.setClass(context, MovedNotePalletInputActivity::class.java)
            intent.putExtra("EXT_PAGE_ID", pageId)
            intent.putExtra("EXT_LOOKUP_T_WH_MV_PALLET_PALLET_ID", lookupTWhMvPalletPalletId)
            intent.putExtra("EXT_CMD_GRP_1", cmdGrp1Response)
            intent.putExtra(EXT_CMD_GRP_3_RETRIEVE, cmdGrp3RetrieveResponse)
            intent.putExtra(EXT_T_WH_MV_PALLET_DELETE, delTWhMvPallet)
            return intent
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // SavedInstanceState
    ///////////////////////////////////////////////////////////////////////////////////////

    private var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    /**
     * Last result from the to-location lookup; it stays null until one returns, and setDataResult
     * hands it back as is.
     */
    private var mTWhMvPalletToLocationId: LookupTWhMvPalletToLocationIdModel.Response? = null

    /**
     * Delete list from the launch intent; setDataResult passes it back unchanged.
     */
    private var mTWhMvPalletDelete: ArrayList<CommandModel.Request.TWhMvPalletDelete>? = arrayListOf()
    /**
     * The to-location currently chosen; putPallet reads it when building the item.
     */
    private var mData: Data? = Data()

    ///////////////////////////////////////////////////////////////////////////////////////
    // Class
    ///////////////////////////////////////////////////////////////////////////////////////

    private class Data() : Parcelable {
        var toLocationId: Int? = null
        var toLocationNameCN: String? = null

        constructor(parcel: Parcel) : this() {
            // readValue and writeValue box the Int, so a null location id stays null instead of
            // turning into 0.
            toLocationId = parcel.readValue(Int::class.java.classLoader) as? Int
            toLocationNameCN = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(toLocationId)
            parcel.writeString(toLocationNameCN)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////////////////

    // <editor-fold defaultstate="collapsed" desc="Methods">

    private fun bindDataToLocation(data: Intent?) {
        // If data is null the lookup result becomes null, so the comparison below then works
        // against a null id.
        mTWhMvPalletToLocationId =
            data?.getParcelableExtra<LookupTWhMvPalletToLocationIdModel.Response>(EXT_T_WH_MV_PALLET_TO_LOCATION)

        // Acts as a toggle: picking a different id adopts it, and picking the current id again
        // clears it. Example: current 5, pick 7 gives 7; current 5, pick 5 gives null; both null
        // also clears.
        if (mTWhMvPalletToLocationId?.locationId != mData?.toLocationId) {
            mData?.toLocationId = mTWhMvPalletToLocationId?.locationId
            mData?.toLocationNameCN = mTWhMvPalletToLocationId?.locationNameCN
        } else {
            mData?.toLocationId = null
            mData?.toLocationNameCN = null
        }

        // The field shows mData's name, so a cleared choice blanks it.
        setToLocationUI(mData?.toLocationNameCN)
    }

    private fun bindPallet() {
        val lookupTWhMvPalletPalletId = getLookupTWhMvPalletPalletId()
        val cmdGrp3RetrieveResponse = mCmdGrp3Retrieve

        // Passes MovedNoteCommon a probe item holding only the launch pallet id and from-location
        // id, together with the retrieve response.
        val whMvPalletItem = MovedNoteCommon.getTWhMvPalletItem(
            cmdGrp3RetrieveResponse, MovedNoteCommon.WhMvPalletItem().apply {
                this.palletId = lookupTWhMvPalletPalletId?.palletId
                this.fromLocationId = lookupTWhMvPalletPalletId?.fromLocationId
            }
        )

        findViewById<XInputText>(R.id.inputText_FromLocation)?.text = lookupTWhMvPalletPalletId?.locationNameCN

        if (whMvPalletItem != null) {
            findViewById<XInputText>(R.id.inputText_ToLocation)?.text = whMvPalletItem.toLocationIdXShow
            findViewById<XInputText>(R.id.inputText_Remark)?.text = whMvPalletItem.remark

            // A returned item overrides any header default set earlier in initial, because initial
            // calls this method last.
            mData?.toLocationId = whMvPalletItem.toLocationId
            mData?.toLocationNameCN = whMvPalletItem.toLocationIdXShow
        }

        val cmdGrp1Response = getCmdGrp1()
        // Only the exact value "Y" shows the location fields; null or any other value hides both.
        val isDefaultLocation = cmdGrp1Response?.xMVar?.xUseLocationFlag == "Y"

        // Only "N" counts as a single to-location; a null flag or missing header is treated as
        // multiple.
        val isSingleToLocation = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.multiToLocationFlag == "N"

        findViewById<XInputText>(R.id.inputText_FromLocation)?.visibility =
            if (isDefaultLocation) View.VISIBLE else View.GONE

        // Example: use flag "Y" with multiToLocationFlag "N" shows the from-location and hides the
        // to-location, since that location comes from the header.
        findViewById<XInputText>(R.id.inputText_ToLocation)?.visibility =
            if (isDefaultLocation && !isSingleToLocation) View.VISIBLE else View.GONE
    }

    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        return intent?.getParcelableExtra("EXT_CMD_GRP_1")
    }

    private fun getCmdGrp3Retrieve(): CmdGrp3Model.Response? {
        return intent?.getParcelableExtra(EXT_CMD_GRP_3_RETRIEVE)
    }

    private fun getLookupTWhMvPalletPalletId(): LookupTWhMvPalletPalletIdModel.Response? {
        return intent?.getParcelableExtra("EXT_LOOKUP_T_WH_MV_PALLET_PALLET_ID")
    }

    private fun getPage(): MovedNoteSingleton.MovedNotePage? {
        return MovedNoteSingleton.getInstance().getPage(getPageId())
    }

    private fun getPageId(): String? {
        return intent?.getStringExtra("EXT_PAGE_ID")
    }

    /**
     * Always returns a list. An absent intent, absent key, null value or failed read all give an
     * empty list.
     */
    private fun getTWhMvPalletDelete(): ArrayList<CommandModel.Request.TWhMvPalletDelete> {
        return intent?.let {
            if (it.extras?.get(EXT_T_WH_MV_PALLET_DELETE) == null) {
                null
            } else {
                it.getParcelableArrayListExtra(EXT_T_WH_MV_PALLET_DELETE)
                    ?: arrayListOf()
            }
        } ?: arrayListOf()
    }

    /**
     * Runs only when there is no saved state; after recreation onRestoreInstanceState supplies
     * these fields instead.
     */
    private fun initial() {
        mCmdGrp3Retrieve = getCmdGrp3Retrieve()
        mTWhMvPalletDelete = getTWhMvPalletDelete()

        val isSingleToLocation = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.multiToLocationFlag == "N"
        val whMvItem = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val movedNoteType = MovedNoteCommon.movedNoteTypeFromId(whMvItem?.palletTypIdx)

        // Pre-fills the to-location from the first header row only for the PALLET type with a
        // single to-location.
        if (movedNoteType == MovedNoteCommon.MovedNoteType.PALLET && isSingleToLocation) {
            mData?.toLocationId = whMvItem?.toLocationId
            mData?.toLocationNameCN = whMvItem?.toLocationIdXShow
        }

        bindPallet()
    }

    /**
     * Builds a lookup request by JSON round-trip. The page's first header row and first pallet row
     * are serialised and parsed into LookupTWhMvRequest types, so only fields whose names match
     * carry over. The whole request is then re-parsed as Request. Reified Request needs inline to
     * get Request::class.
     */
    private inline fun <reified Request> prepareRequest(): Request? {
        // Reads the page singleton, not mCmdGrp3Retrieve, so the request reflects whatever the
        // page currently holds.
        val page = getPage()

        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val tWhMvJson = gsonCreate()
            .toJson(tWhMv)
        // A missing row serialises to "null", which parses to null. That case and any parse error
        // fall back to an empty object, so both sections are never null.
        val gsonLookupTWhMv = try {
            gsonCreate()
                .fromJson(
                    tWhMvJson,
                    LookupTWhMvRequest.TWhMv::class.java
                )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMv()

        val tWhMvPallet = page?.cmdGrp3?.tWhMvPallet?.firstOrNull()
        val tWhMvPalletJson = gsonCreate()
            .toJson(tWhMvPallet)
        val gsonLookupTWhMvPallet = try {
            gsonCreate()
                .fromJson(
                    tWhMvPalletJson,
                    LookupTWhMvRequest.TWhMvPallet::class.java
                )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMvPallet()

        val lookupTWhMvPallet = getLookupTWhMvPalletPalletId()

        val request = LookupTWhMvRequest().apply {
            this.tWhMv = gsonLookupTWhMv
            this.tWhMvPallet = gsonLookupTWhMvPallet
            // Pallet id and from-location always come from the launch lookup and override the
            // values copied from the page.
            this.tWhMvPallet?.palletId = lookupTWhMvPallet?.palletId
            this.tWhMvPallet?.fromLocationId = lookupTWhMvPallet?.fromLocationId
        }

        val requestJson = gsonCreate()
            .toJson(request)

        // On a failed conversion the lookup screen is started with a null request.
        return try {
            gsonCreate()
                .fromJson(
                    requestJson,
                    Request::class.java
                )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Merges the chosen to-location, the launch lookup's pallet data and the typed remark into one
     * item.
     */
    private fun putPallet() {
        val lookupTWhMvPalletPalletId = getLookupTWhMvPalletPalletId()
        val pageId = getPageId()
        val cmdGrp3RetrieveResponse = mCmdGrp3Retrieve

        val whMvPalletItem = MovedNoteCommon.WhMvPalletItem().apply {
            this.toLocationId = mData?.toLocationId
            this.toLocationIdXShow = mData?.toLocationNameCN
            this.fromLocationId = lookupTWhMvPalletPalletId?.fromLocationId
            this.fromLocationIdXShow = lookupTWhMvPalletPalletId?.locationNameCN
            this.palletId = lookupTWhMvPalletPalletId?.palletId
            this.palletIdXShow = lookupTWhMvPalletPalletId?.palletCode
            this.remark = findViewById<XInputText>(R.id.inputText_Remark)?.text
            this.palletProdCount = lookupTWhMvPalletPalletId?.palletProdCount
        }

        // The retrieve response given here is the same object that setDataResult later returns.
        MovedNoteCommon.putWhMvPallet(
            pageId,
            cmdGrp3RetrieveResponse,
            whMvPalletItem
        )

        setDataResult()
    }

    /**
     * Returns RESULT_OK with the lookup result, the retrieve response and the delete list, then
     * closes. The lookup result is null if no lookup came back.
     */
    private fun setDataResult() {
        Intent().also { intent ->
            intent.putExtra(EXT_T_WH_MV_PALLET_TO_LOCATION, mTWhMvPalletToLocationId)
            intent.putExtra(EXT_CMD_GRP_3_RETRIEVE, mCmdGrp3Retrieve)
            intent.putExtra(EXT_T_WH_MV_PALLET_DELETE, mTWhMvPalletDelete)
            setResult(Activity.RESULT_OK, intent)
            // finish is called here, so callers must not expect code after setDataResult to run on
            // a live screen.
            finish()
        }
    }

    private fun setToLocationUI(locationNameCN: String?) {
        findViewById<XInputText>(R.id.inputText_ToLocation)?.text = locationNameCN
    }

    private fun setWidgetEvent() {
        // Touching the scroll area hides the soft keyboard.
        findViewById<ScrollView>(R.id.scrollView)?.let {
            it.setOnTouchHideKeyboardListener(this)
        }

        // Starts the to-location lookup with the current toLocationId, which may be null.
        findViewById<XInputText>(R.id.inputText_ToLocation)?.setOnXClickOnlyClickListener {
            val activity = this
            val context: Context = activity

            // Taken from the page singleton, unlike getCmdGrp1, which reads the launch intent.
            val cmdGrp1Response = getPage()?.cmdGrp1

            val lookupTWhMvRequest = prepareRequest<LookupTWhMvPalletToLocationIdModel.Request>()

            start(
                TWhMvPalletToLocationIdLookupActivity.newInstance(
                    context,
                    cmdGrp1Response,
                    lookupTWhMvRequest,
                    mData?.toLocationId
                ),
                this@MovedNotePalletInputActivity,
                REQ_T_WH_MV_PALLET_TO_LOCATION_ID_LOOKUP
            )
        }

        // Confirm saves the item and finishes with a result.
        findViewById<XButton>(R.id.button_Confirm)?.setOnXClickListener {
            putPallet()
        }
    }

    // </editor-fold>

    ///////////////////////////////////////////////////////////////////////////////////////
    // OnXXXXXX
    ///////////////////////////////////////////////////////////////////////////////////////

    // <editor-fold defaultstate="collapsed" desc="OnXXXXXX">

    override fun getOnFinishTransition() {
        slideTopBottom()
    }

    override fun getOnStartTransition() {
        slideBottomTop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or unrelated results are ignored, so the current to-location stays as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_T_WH_MV_PALLET_TO_LOCATION_ID_LOOKUP) {
            bindDataToLocation(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moved_note_pallet_input)
        setDefaultToolbar(this, getString(R.string.pallet_moving_details))
        setHomeAsUpIndicator(this, R.drawable.ic_close)
        setWidgetEvent()
        // Views are bound only on a fresh start; on recreation fields come from
        // onRestoreInstanceState, which runs after onCreate.
        if (savedInstanceState == null) initial()
    }

    /**
     * Overwrites the fields with saved values. A missing key yields null, including for mData,
     * after which the mData?. writes elsewhere do nothing.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mCmdGrp3Retrieve =
            savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        mTWhMvPalletDelete =
            if (savedInstanceState == null || savedInstanceState.get("SS_T_WH_MV_PALLET_DELETE") == null) {
                null
            } else {
                savedInstanceState.getParcelableArrayList("SS_T_WH_MV_PALLET_DELETE")
            }
        mData = savedInstanceState?.getParcelable("SS_DATA")
        mTWhMvPalletToLocationId =
            savedInstanceState?.getParcelable("SS_T_WH_MV_PALLET_TO_LOCATION_ID")
    }

    /**
     * Keys must match those read in onRestoreInstanceState; mData is saved whole through its
     * Parcelable form.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
        outState.putParcelableArrayList("SS_T_WH_MV_PALLET_DELETE", mTWhMvPalletDelete)
        outState.putParcelable("SS_DATA", mData)
        outState.putParcelable("SS_T_WH_MV_PALLET_TO_LOCATION_ID", mTWhMvPalletToLocationId)
    }

    // </editor-fold>

}
