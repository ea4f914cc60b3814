/*
 * Shows the summary of one trip held in a shared TripSingleton page, whose id arrives in the
 * intent, and drives the save, confirm, revise, cancel and item-delete commands. Data flows from
 * the page into mCmdGrp3Retrieve, and from there into the header fields, the status-driven buttons
 * and menu items, and the summary list built by setData. Server calls for retrieve, ship-pack
 * lookup and delete go through TripApi. Their alert listeners store the result on success and then
 * continue with a passed callback. Dialog results come back through the AlertDialog2 and
 * interval-dialog callbacks, which either redraw the screen or finish the flow.
 */
package brivitia.trip

import android.app.Activity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.ApiAlertActivityListener
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuCompat
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toDoubleFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.Status.Type
import brivitia.common.widget.status.getNewStatus
import brivitia.trip.adapter.TripSummaryAdapter
import brivitia.trip.model.TripSummaryInCompleteModel
import brivitia.trip.model.TripSummaryModel
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.CmdGrp1Model
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.DelTripShipProdPackModel
import brivitia.tripapi.Module
import brivitia.tripapi.TripApi
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

/**
 * Intent extra keys; newInstance and the getters below use string literals with these same values.
 */
private const val EXT_LISTING_MODE = "EXT_LISTING_MODE"
private const val EXT_PAGE_ID = "EXT_PAGE_ID"
private const val EXT_REVISE = "EXT_REVISE"
/**
 * Request code passed by startRevise when TripActivity is opened for revision.
 */
private const val REQ_TRIP_REVISE = 1
private const val REQ_TRIP_SUMMARY = 3
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_COMMAND_CANCEL = "TAG_API_COMMAND_CANCEL"
private const val TAG_API_COMMAND_CONFIRM = "TAG_API_COMMAND_CONFIRM"
private const val TAG_API_COMMAND_REVISE = "TAG_API_COMMAND_REVISE"
private const val TAG_API_COMMAND_SAVE = "TAG_API_COMMAND_SAVE"
private const val TAG_API_DEL_TRIP_SHIP_PROD_PACK = "TAG_API_DEL_TRIP_SHIP_PROD_PACK"
private const val TAG_COMMAND = "TAG_COMMAND"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_INTERVAL_CANCEL = "TAG_DIALOG_INTERVAL_CANCEL"
/**
 * The value differs from the name; the interval dismiss handler matches this value,
 * "TAG_DIALOG_INTERVAL_DIALOG".
 */
private const val TAG_DIALOG_INTERVAL_CONFIRM = "TAG_DIALOG_INTERVAL_DIALOG"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
private const val TAG_DIALOG_INTERVAL_RETURN = "TAG_DIALOG_INTERVAL_RETURN"
private const val TAG_DIALOG_REMOVE_SHIP_PROD_PACK = "TAG_DIALOG_REMOVE_SHIP_PROD_PACK"

/**
 * Receives AlertDialog2 right-button clicks and interval-dialog dismissals; each handler switches
 * on the dialog tag.
 */
class TripSummaryActivity : BaseActivity, ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick
    , AlertIntervalDialog.Listener.OnDialogDismiss {
    // Set in onCreateOptionsMenu. Until then the menu getters return null, and setStatusButtonUI's
    // safe calls skip the menu items.
    private var mMenu: Menu? = null

    // Trip id sent to TripApi on retrieve; taken from the loaded trip in initial and
    // onRestoreInstanceState.
    internal var mIdTrip: Int? = null
    // Confirmation type numbers compared by the interval dismiss handler; going from NEW to CANCEL
    // finishes all screens.
    internal var mOldCfmTyp: String? = null
    internal var mNewCfmTyp: String? = null
    // Row chosen in the adapter's remove callback; removeShipItem reads it after the user confirms
    // the delete dialog.
    private var mTTripShipRemove: TripSummaryModel? = null

    // Page id handed to TripActivity when revising.
    private var mPageId: String? = null
    constructor(): super()

    // Loads the working state from the shared page, then draws the header, the list and the empty
    // view. It must run after setContentView because it looks views up.
    private fun initial() {
        mCmdGrp3Retrieve = getCmdGrp3Retrieve
        mIdTrip = mCmdGrp3Retrieve?.tTrip?.tripId
        mCmdGrp1 = getCmdGrp1()
        mPageId = getPageId
        mRevise = getRevise
        setDataUI()
        setAdapter()
     showHideViewEmptyData(findViewById<ConstraintLayout>(R.id.Constraint_Summary_Empty_Data),mCmdGrp3Retrieve)

    }

    // Removes this page from the singleton only when the screen was opened in listing mode;
    // otherwise nothing is cleared.
    internal fun clearPage() {
        if (getListingMode)
            TripSingleton.getInstance().clear(id = getPageId)
    }

    private fun setWidgetEvent() {
        findViewById<XButton>(R.id.button_Save).setOnXClickListener {
            commandSave()
        }

        // Confirm only after the planned quantities have been checked
        findViewById<XButton>(R.id.button_Confirm).setOnXClickListener {
            // checkIncompleteOnPlan reads the lookup that this call stores on the page. onNext
            // runs only from the lookup's alertSuccess, so confirm is never sent without a fresh
            // lookup.
            lookupVLookupShipProdPack(getPage()) {
                checkIncompleteOnPlan {
                    commandConfirm()
                }
            }
        }


    }

    // Read from the page on every access. mCmdGrp3Retrieve, by contrast, keeps whatever was last
    // assigned to it.
    internal val getCmdGrp3Retrieve: CmdGrp3Model.Response?
        get() = getPage()?.cmdGrp3Retrieve

    // Looks the page up on every call, so later changes in the singleton are seen.
    private fun getPage(): TripSingleton.TripPage? = TripSingleton.getInstance().getPage(getPageId)
    internal val page get() = getPage()
    private fun getCmdGrp1() = getPage()?.cmdGrp1

    private val getPageId: String? get() = intent?.getStringExtra("EXT_PAGE_ID")
    // Gives false when the extra is absent; newInstance puts no such extra.
    private val getRevise: Boolean? get() = intent?.getBooleanExtra("EXT_REVISE", false) ?: false
    private val getListingMode: Boolean
        get() = intent?.getBooleanExtra(
            "EXT_LISTING_MODE",
            false
        ) ?: false


    internal var mCmdGrp1: CmdGrp1Model.Response? = null
    // Working model read by setData, setDataUI and the empty-data check. It is assigned from the
    // page, from cmdGrp3Retrieve's response or from saved state.
    internal var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    // Set to true just before startRevise and passed to TripActivity as isRevise.
    internal var mRevise: Boolean? = false

    // Fetches the trip for mIdTrip and stores the response only in mCmdGrp3Retrieve, not on the
    // page. onNext runs only on success. The request always has viewMode 0 and an empty session
    // list.
    internal fun cmdGrp3Retrieve(onNext: () -> Unit) {
        val requestModel = CmdGrp3Model.Request()
        requestModel.controlSessionRequest = arrayListOf()
        requestModel.viewMode = 0
        TripApi(mIdTrip).cmdGrp3(
            context = this,
            request = requestModel,
            listener = object : ApiAlertActivityListener<CmdGrp3Model.Response>(
                this@TripSummaryActivity,
                "TAG_API_CMD_GRP_3_RETRIEVE"
            ) {
                override fun alertSuccess(oResponse: ServiceResponse, response: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, grp3: BaseCmdGrp3?) {
                    mCmdGrp3Retrieve = response
                    onNext.invoke()
                }
            }
        )
    }

    private fun commandSave() {
        command(type = Type.NEW, "TAG_API_COMMAND_SAVE")
    }

    // Internal so that SetWidgetEventListener and the confirm button can send confirm after the
    // plan check.
    internal fun commandConfirm() {
        command(type = Type.CONFIRM, "TAG_API_COMMAND_CONFIRM")
    }


    private fun commandRevise() {
        command(type = Type.REVISE, "TAG_API_COMMAND_REVISE")
    }

    // Only asks the question. The cancel command is sent from onAlertDialog2ButtonRightClick when
    // this dialog's right button is pressed.
    private fun commandCancel() {
        AlertDialog2.Builder(
            header = "",
            message = getString(R.string.need_to_cancel_the_document)
        ).show(supportFragmentManager, "TAG_DIALOG_CANCEL")
    }

    private fun command(type: Type, tag: String?) {
        progress {
            // Save, confirm and cancel are sent by CommandAction; its dialog's dismiss reloads.
            if (type != Type.REVISE) return@progress CommandAction(this, type).invoke()
            // REVISE reloads the trip first. On success mRevise becomes true and TripActivity
            // opens for mIdTrip with request code REQ_TRIP_REVISE.
            cmdGrp3Retrieve {
                if (type == Type.REVISE) {
                    mRevise = true
                    startRevise(mIdTrip)
                } else {
                    setAdapter()
                    showHideViewEmptyData(
                        findViewById<ConstraintLayout>(R.id.Constraint_Summary_Empty_Data),
                        mCmdGrp3Retrieve
                    )
                }
            }
        }
    }


    private fun getMenuOther() = mMenu?.findItem(R.id.action_other)
    private val getMenuRevise get() = mMenu?.findItem(R.id.action_revise)
    private val getMenuCancel get() = mMenu?.findItem(R.id.action_cancel)
    // Hides every action, then shows only the statuses getNewStatus allows for the trip's cfmTyp
    // and cfmUsrId. A trip without tripId shows Save and Confirm. For example, [CONFIRM, CANCEL]
    // shows the Confirm button and the Cancel item; Save and Return stay gone, so
    // constraint_ButtonLeft hides while the footer stays. It needs mMenu, which is why it runs
    // from onCreateOptionsMenu.
    private fun setStatusButtonUI() {
        val page = getPage()
        val cfmUsrId = page?.cmdGrp3Retrieve?.tTrip?.cfmUsrId
        val tTrip = page?.cmdGrp3Retrieve?.tTrip?.takeIf { it.tripId != null }
        getMenuRevise?.isVisible = false
        getMenuCancel?.isVisible = false
        findViewById<XButton>(R.id.button_Return)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Save)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Confirm)?.visibility = View.GONE
        if (tTrip != null) {
            val type = Status.fromNo(tTrip.cfmTyp)
            findViewById<XStatus>(R.id.status)?.setByType(statusType = type)
            type?.getNewStatus(cfmUsrId = cfmUsrId)?.forEach { status ->
                when (status) {
                    Type.CANCEL -> getMenuCancel?.isVisible = true
                    Type.REVISE -> getMenuRevise?.isVisible = true
                    Type.NEW -> findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
                    Type.CONFIRM -> findViewById<XButton>(R.id.button_Confirm)?.visibility =
                        View.VISIBLE
                    Type.RETURN -> findViewById<XButton>(R.id.button_Return)?.visibility =
                        View.VISIBLE
                    else -> {}
                }
            }
        } else {
            findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
            findViewById<XButton>(R.id.button_Confirm)?.visibility = View.VISIBLE
        }
        val buttonLeftVisibility = findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft)
        // The left group hides only when both Return and Save are gone.
        buttonLeftVisibility?.visibility =
            if ((findViewById<XButton>(R.id.button_Return))?.isGone == true && (findViewById<XButton>(R.id.button_Save)?.isGone == true)) View.GONE else View.VISIBLE

        // This check reads constraint_ButtonLeft's visibility, so it must follow the assignment
        // above. The footer hides only when Confirm and the whole left group are gone.
        findViewById<ConstraintLayout>(R.id.constraint_Footer).visibility =
            if (findViewById<XButton>(R.id.button_Confirm)?.isGone == true && findViewById<ConstraintLayout>(
                    R.id.constraint_ButtonLeft
                )?.isGone == true
            ) View.GONE else View.VISIBLE


        // The Other menu is shown only when one of its entries, Cancel or Revise, is visible.
        getMenuOther()?.isVisible =
            getMenuCancel?.isVisible == true || getMenuRevise?.isVisible == true


    }

    // Fills the header from the page's trip; the document references come from mCmdGrp3Retrieve
    // instead, so that field must already be set.
    private fun setDataUI() {
        val page = getPage()
        val tTrip = page?.cmdGrp3Retrieve?.tTrip
        findViewById<XTextView>(R.id.textView_DocumentNo)?.text = tTrip?.tripNo
        findViewById<XTextView>(R.id.textView_DocumentDate)?.text = tTrip?.tripDate
            .toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            .toStringFormat("dd/MM/yyyy")

        findViewById<XTextView>(R.id.textView_MotorVehicleOwner)?.text = tTrip?.vehicleTypIdxXShow
        findViewById<XTextView>(R.id.textView_MotorVehicle)?.text = tTrip?.vehicleIdXShow
        findViewById<XTextView>(R.id.textView_VehicleRegistration)?.text = tTrip?.vehicleLicenseNo

        findViewById<XTextView>(R.id.textView_DriverName)?.text = tTrip?.driverIdXShow
        findViewById<XTextView>(R.id.textView_MobileDriver)?.text = tTrip?.driverMobile



        findViewById<XTextView>(R.id.textView_DeliveryRoute)?.text = tTrip?.shipRouteIdXShow

        val getTTripShip = mCmdGrp3Retrieve?.tTrip?.tTripShip
        // joinToString separates entries with ", " and shows a null ship as empty text; a null
        // ship list leaves the view text null.
        findViewById<XTextView>(R.id.textView_DocumentRef)?.text =
            getTTripShip?.joinToString { it?.shipIdXShow ?: "" }

        val unitProdPack =
            (page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack?.sumOf { (
                it?.prodPackQty
            ).toDoubleFormat() }).toDoubleFormat()
        val unitPackType =
            (page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.sumOf { (
                it?.packTypQty
            ).toDoubleFormat() }).toDoubleFormat()

        // Groups thousands and rounds half-up to at most two decimals: 1234.567 shows as
        // "1,234.57" and 12.0 as "12". A thrown exception leaves the count empty.
        val textCount = try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(unitProdPack + unitPackType)
        } catch (e: Exception) {
            ""
        }

        // The label is the sum text, a space, the count and the box1 text.
        findViewById<XTextView>(R.id.textView_TripListCount)?.text = getString(R.string.sum) + " " +
                textCount + getString(R.string.box1)

            findViewById<XTextView>(R.id.textView_Remark)?.setText(tTrip?.remark)
    }

    // Reports RESULT_OK on back press, with no data intent.
    private fun setDataResult() {
        setResult(Activity.RESULT_OK)
    }


    // Scan type index copied into every summary row by setData.
    private val getTripScanTypIdx: Int?
        get() = getPage()?.cmdGrp1?.xMVar?.tripScanTypIdx

    // Compares planned quantities from the page's lookup with quantities loaded on the trip,
    // grouped by pack-type barcode. Example: lookup rows of 4 and 6 for one barcode give planQty
    // 10; trip pack types with that barcode totalling 7 give qty 7; 10 − 7 = 3 > 0, so the detail
    // screen opens and onNext is not called. With no lookup model the list stays empty and onNext
    // runs.
    internal fun checkIncompleteOnPlan(onNext: () -> Unit) {
        val page = getPage()
        val tripSummaryInCompleteList = arrayListOf<TripSummaryInCompleteModel>()
        page?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse?.groupBy { it.packTypBarcode }
            ?.map {
                TripSummaryInCompleteModel().apply {
                    barcode = it.key
                    // The name, id and unit come from the group's first row; groupBy yields no
                    // empty groups, so first() does not throw.
                    it.value.first().let { vLookupShipProdPackResponse ->
                        itemName = vLookupShipProdPackResponse.packTypNameCN
                        packTypId = vLookupShipProdPackResponse.packTypId
                        // A group whose first row has packTypId is matched against the trip's pack
                        // types; otherwise it is matched against product packs by prodBarcode.
                        qty = if (vLookupShipProdPackResponse.packTypId != null)
                            page.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.filter { packTyp ->  packTyp?.packTypBarcode == it.key }?.sumOf { packTyp -> packTyp?.packTypQty ?: 0.0 } ?: 0.0
                        else
                            page.cmdGrp3Retrieve?.tTrip?.tTripProdPack?.filter { prodPack ->  prodPack?.prodBarcode == it.key }?.sumOf { prodPack -> prodPack?.prodPackQty ?: 0.0} ?: 0.0
                        uomName = vLookupShipProdPackResponse.uomCode
                    }
                    // Null lookup quantities count as 0 in the plan.
                    planQty = it.value.sumOf { lookupRow -> lookupRow.packTypQty ?: 0.0 }
                }
            }?.apply {
                tripSummaryInCompleteList.addAll(this)
            }
        // A group blocks only when its plan exceeds its loaded qty; equal or higher loaded amounts
        // pass, and null quantities count as 0.
        if (tripSummaryInCompleteList.any { (it.planQty ?: 0.0) - (it.qty ?: 0.0) > 0.0})
            TripSummaryIncompleteDetailActivity.newInstance(
                context = this,
                pageId = getPageId,
                dataShow = tripSummaryInCompleteList
            ).start(this)
        else
            onNext.invoke()
    }


    // Opens TripActivity for the same page in revise mode, with request code REQ_TRIP_REVISE.
    internal fun startRevise(tTripId: Int?) {
        TripActivity.newInstance(
            context = this,
            isRevise = mRevise,
            pageId = mPageId,
            tripId = tTripId
        ).start(this, REQ_TRIP_REVISE)
    }

    // Sends every ship id of the page's trip as trackRefId, with objId Module.TRIP.id, then stores
    // the response on the page and runs onNext. A null ship entry or shipId throws
    // NullPointerException before the request is built. A null trip or ship list sends an empty
    // array. The listener reuses the retrieve call's tag.
    internal fun lookupVLookupShipProdPack(page: TripSingleton.TripPage?, onNext: () -> Unit) {
        val requestModel = LookupVLookupShipProdPackModel.Request()
        val tripIds = arrayListOf<Int>()
        page?.cmdGrp3Retrieve?.tTrip?.tTripShip?.map { it?.shipId ?: throw NullPointerException() }?.forEach {
            tripIds.add(element = it)
        }
        requestModel.vLookupShipProdPackRequest = LookupVLookupShipProdPackModel.VLookupShipProdPackRequest()
        requestModel.vLookupShipProdPackRequest?.objId = Module.TRIP.id
        requestModel.vLookupShipProdPackRequest?.trackRefId = tripIds.toIntArray()

        TripApi().lookupVLookupShipProdPack(
            context = this,
            request = requestModel,
            listener = object : ApiAlertActivityListener<LookupVLookupShipProdPackModel.Response>(
                this@TripSummaryActivity,
                "TAG_API_CMD_GRP_3_RETRIEVE"
            ) {
                override fun alertSuccess(oResponse: ServiceResponse, response: LookupVLookupShipProdPackModel.Response?, responseAlert: BaseResponseAlert?, grp3: BaseCmdGrp3?) {
                    page?.lookupVLookupShipProdPackModel = response
                    onNext.invoke()
                }
            }
        )
    }

    // The first call sets a vertical layout and an adapter whose remove callback records the row
    // and opens the delete dialog. Later calls only swap in new data and notify a full change.
    // setData reads mCmdGrp3Retrieve, so callers assign it first.
    internal fun setAdapter() {
        if (findViewById<RecyclerView>(R.id.recyclerView_Summary)?.adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView_Summary)?.setLinearVertical(this)

            val tripSummaryAdapter = TripSummaryAdapter(data = setData())
            tripSummaryAdapter.setOnItemRemoveListener { _: View, tripSummaryModel: TripSummaryModel? ->
                mTTripShipRemove = tripSummaryModel
                AlertDialog2.Builder("", getString(R.string.do_you_want_to_delete_item))
                    .show(
                        supportFragmentManager,
                        "TAG_DIALOG_REMOVE_SHIP_PROD_PACK"
                    )
            }
            findViewById<RecyclerView>(R.id.recyclerView_Summary)?.adapter = tripSummaryAdapter
        } else if (findViewById<RecyclerView>(R.id.recyclerView_Summary)?.adapter is TripSummaryAdapter)
            (findViewById<RecyclerView>(R.id.recyclerView_Summary)?.adapter as TripSummaryAdapter).run {
                data = setData()
                notifyDataSetChanged()
            }
    }


    // Product-pack rows come first, then pack-type rows, each in the trip's order. Product rows
    // carry prodId and pack-type rows carry packTypId, which removeShipItem uses to tell them
    // apart.
    private fun setData(): ArrayList<TripSummaryModel> {
        val prodInfoList: ArrayList<TripSummaryModel> = arrayListOf()
        // Inside this lambda, mCmdGrp3Retrieve names the product-pack row, not the field.
        mCmdGrp3Retrieve?.tTrip?.tTripProdPack?.forEach { mCmdGrp3Retrieve ->
            TripSummaryModel().run {
                prodId = mCmdGrp3Retrieve?.prodId
                prodIdXShow = mCmdGrp3Retrieve?.prodIdXShow
                prodName = mCmdGrp3Retrieve?.prodName
                prodPackQty = mCmdGrp3Retrieve?.prodPackQty
                uomId = mCmdGrp3Retrieve?.uomId
                uomIdXShow = mCmdGrp3Retrieve?.uomIdXShow
                barcode = mCmdGrp3Retrieve?.prodBarcode
                tripScanTypIdx = getTripScanTypIdx
                prodInfoList.add(element = this)
            }

        }
        mCmdGrp3Retrieve?.tTrip?.tTripPackTyp?.forEach {
            TripSummaryModel().run {
                packTypId = it?.packTypId
                packTypIdXShow = it?.packTypIdXShow
                barcode = it?.packTypBarcode
                tripScanTypIdx = getTripScanTypIdx
                prodInfoList.add(element = this)
            }
        }


        return prodInfoList

    }

    // The view shows only when both pack lists are null or empty; a null trip counts as empty. For
    // example, two pack types and no product packs hide it. A null view is ignored.
    internal fun showHideViewEmptyData(viewSource: View?, mCmdGrp3Retrieve:  CmdGrp3Model.Response?){
        viewSource?.run {
                    val getPackTypId = mCmdGrp3Retrieve?.tTrip?.tTripPackTyp
                    val getProdId = mCmdGrp3Retrieve?.tTrip?.tTripProdPack

                    val isTProdPackNullOrEmpty = getProdId.isNullOrEmpty()
                    val isTPackTypNullOrEmpty = getPackTypId.isNullOrEmpty()



                    visibility =
                        if (isTPackTypNullOrEmpty && isTProdPackNullOrEmpty)
                            View.VISIBLE
                        else
                            View.GONE
                }
    }

    // A row with prodId sends a product-pack delete; otherwise its packTypId goes into a pack-type
    // delete. A null row, or one with neither id, throws NullPointerException. On success the trip
    // is fetched again into mCmdGrp3Retrieve only, and the list and empty view are redrawn.
    private fun removeShipItem() {
        val requestModel = DelTripShipProdPackModel.Request()
        val prodIdList = arrayListOf<Int>()
        // The delete request carries a copy of the loaded trip
        if(mTTripShipRemove?.prodId != null)
        {
        val getProdId = mTTripShipRemove?.prodId ?: throw NullPointerException()
        prodIdList.add(element = getProdId)

        val tripData = mCmdGrp3Retrieve?.tTrip
        val tripJson = gsonCreate().toJson(tripData)
        // With a null trip, toJson gives "null", which parses to null, so an empty TTrip is sent;
        // a throwing parse falls back the same way.
        val getTrip = try {
            gsonCreate().fromJson(
                tripJson,
                DelTripShipProdPackModel.Request.TTrip::class.java
            )
        } catch (e: Exception) {
            null
        }
        requestModel.tTrip = getTrip ?: DelTripShipProdPackModel.Request.TTrip()
        requestModel.delTTripShipProdPackRequest = DelTripShipProdPackModel.Request.DelTTripShipProdPackRequest()
        requestModel.delTTripShipProdPackRequest?.prodId = prodIdList.toIntArray()
    }
        else{
            // In this branch prodIdList holds the pack-type id.
            val packTypIdx = mTTripShipRemove?.packTypId ?: throw NullPointerException()
            prodIdList.add(element = packTypIdx)

            val tripData = mCmdGrp3Retrieve?.tTrip
            val tripJson = gsonCreate().toJson(tripData)
            val getTrip = try {
                gsonCreate().fromJson(
                    tripJson,
                    DelTripShipProdPackModel.Request.TTrip::class.java
                )
            } catch (e: Exception) {
                null
            }
            requestModel.tTrip = getTrip ?: DelTripShipProdPackModel.Request.TTrip()
            requestModel.delTTripShipPackTypRequest = DelTripShipProdPackModel.Request.DelTTripShipPackTypRequest()
            requestModel.delTTripShipPackTypRequest?.packTypId = prodIdList.toIntArray()
        }
        TripApi().delTripShipProdPack(
            context = this,
            request = requestModel,
            listener = object : ApiAlertActivityListener<DelTripShipProdPackModel.Response>(
                this@TripSummaryActivity,
                "TAG_API_DEL_TRIP_SHIP_PROD_PACK"
            ) {
                override fun alertSuccess(oResponse: ServiceResponse, response: DelTripShipProdPackModel.Response?, responseAlert: BaseResponseAlert?, grp3: BaseCmdGrp3?) {
                    cmdGrp3Retrieve {
                        setAdapter()
                        showHideViewEmptyData(
                            findViewById<ConstraintLayout>(R.id.Constraint_Summary_Empty_Data),
                            mCmdGrp3Retrieve
                        )
                    }
                }
            }
        )
    }

    // The content view must be set before initial and setWidgetEvent look up views.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_summary)
        setDefaultToolbar(getString(R.string.summary_trip))
        // initial() runs only on a fresh start. On recreation the fields and views come from
        // onRestoreInstanceState, which runs later and replaces mCmdGrp3Retrieve with the saved
        // parcel.
        if (savedInstanceState == null)
            initial()
        mCmdGrp3Retrieve = null
        // Whether or not initial ran, the field now points at the page's model before the
        // listeners are attached.
        mCmdGrp3Retrieve = getCmdGrp3Retrieve
        setWidgetEvent()
    }


    // Button and menu visibility is settled only once the menu exists; menu!! throws if the
    // framework passes null.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_trip_summary, menu)
        mMenu = menu
        setStatusButtonUI()
        MenuCompat.setGroupDividerEnabled(menu!!, true)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_revise -> commandRevise()
            R.id.action_cancel -> commandCancel()
        }
        return super.onOptionsItemSelected(item)
    }


    // The result is set before super so that it is in place when the activity finishes.
    override fun onBackPressed() {
        setDataResult()
        super.onBackPressed()
    }


    // Saves only mCmdGrp3Retrieve; the other fields are rebuilt from the intent and the page in
    // onRestoreInstanceState.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
    }

    // Rebuilds the fields as initial does, but takes the model from the saved parcel; the status
    // buttons are set later by onCreateOptionsMenu.
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mCmdGrp3Retrieve =
            savedInstanceState?.getParcelable<CmdGrp3Model.Response>("SS_CMD_GRP_3_RETRIEVE")
        mIdTrip = mCmdGrp3Retrieve?.tTrip?.tripId
        mCmdGrp1 = getCmdGrp1()
        mPageId = getPageId
        mRevise = getRevise
        setDataUI()
        setAdapter()
    }

    // For the four interval-dialog tags: a change from NEW to CANCEL finishes all screens. Any
    // other change redraws from the page model inside progress, then hands off to
    // AlertIntervalDismissAction.
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_INTERVAL_CANCEL", "TAG_DIALOG_INTERVAL_DIALOG", "TAG_DIALOG_INTERVAL_RETURN", "TAG_DIALOG_INTERVAL_NEW" -> {
                val page = getPage()
                if (Status.fromNo(mOldCfmTyp) == Type.NEW && Status.fromNo(mNewCfmTyp) == Type.CANCEL)
                    Intent().run {
                        // True when the page's trip has no tripId.
                        putExtra("BASE_FINISH_ALL_TO_NEW_DOC", page?.cmdGrp3Retrieve?.tTrip?.tripId == null)
                        finishAll(data = this)
                    }
                else {
                    progress {
                        mCmdGrp3Retrieve = page?.cmdGrp3Retrieve
                        setAdapter()
                        showHideViewEmptyData(
                            findViewById<ConstraintLayout>(R.id.Constraint_Summary_Empty_Data),
                            mCmdGrp3Retrieve
                        )
                        AlertIntervalDismissAction(this, page).invoke()
                    }
                }
            }
        }
    }

    // Right button means yes. The remove dialog sends the delete for mTTripShipRemove, and the
    // cancel dialog sends CANCEL through command, which passes it to CommandAction.
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_REMOVE_SHIP_PROD_PACK"->{
                removeShipItem()
            }
            "TAG_DIALOG_CANCEL" ->
                command(type = Type.CANCEL, tag = "TAG_API_COMMAND_CANCEL")
        }

    }

    companion object {
        /**
         * The caller must already have stored the page in TripSingleton under pageId, because
         * every read in this activity looks it up by that id.
         */
        fun newInstance(
            context: Context,
            pageId: String? = null,
            listingMode: Boolean? = false
        ) = Intent(context, TripSummaryActivity::class.java).apply {
            putExtra("EXT_PAGE_ID", pageId)
            putExtra("EXT_LISTING_MODE", listingMode)
        }
    }
}
