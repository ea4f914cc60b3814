/*
 * Shows the summary of one trip pack document and lets the user save, confirm, revise or cancel
 * it, remove rows, and print it. The document (cmdGrp3) and the on-hand lookup are kept in
 * TripPackModel.newInstance(). initialValueForDisplay turns them into two lists: pack rows merged
 * per customer barcode, and by-trip rows. initialValue then writes those lists and the header
 * fields into the views and adapters. Every action opens a dialog, and the dialog's tag chooses
 * the callback branch that calls getCommand. After the success alert is dismissed, callCmdGrp3
 * reloads the document, then the lookup, then rebuilds the lists and the menu. The companion
 * object keeps one instance until destroyFragment clears it, and the list and flag state is saved
 * to the Bundle as JSON.
 */
package brivitia.trippack.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.XActivity
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.addFragment
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinter.dialog.SelectReportBottomSheetFragment
import brivitia.trippack.R
import brivitia.trippack.adapter.TripPackSummaryOrderByPackAdapter
import brivitia.trippack.adapter.TripPackSummaryOrderByTripAdapter
import brivitia.trippack.dialog.DialogProdNotComplete
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.Module
import brivitia.trippackapi.api.TripPackApi
import brivitia.trippackapi.dao.CmdGrp3Dao
import brivitia.trippackapi.dao.CommandDao
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao
import brivitia.trippackapi.model.RequestApiModel

/**
 * Implements DialogProdNotComplete.OnItemClickListener, so the buttons of the "product not
 * complete" dialog come back through onDialogButtonLeftClick and onDialogButtonRightClick, with
 * the tag that isInformationValidate was given.
 */
class TripPackSummaryFragment: BaseFragmentX(), DialogProdNotComplete.OnItemClickListener {
    companion object {
        /**
         * Holds the instance that newInstance hands out. It stays set until destroyFragment passes
         * null, so the fields below survive when the screen is opened again.
         */
        private var fragment : TripPackSummaryFragment? = null
        fun getFragment() : TripPackSummaryFragment?{
            return fragment
        }
        fun setFragment(fragment : TripPackSummaryFragment?){
            Companion.fragment = fragment
        }
        /**
         * Builds a fragment only when none is cached. Each later call returns that same object.
         */
        fun newInstance(): TripPackSummaryFragment {
            if(getFragment() == null){
                setFragment(TripPackSummaryFragment())
            }
            return getFragment() as TripPackSummaryFragment
        }
    }
    private var menu: Menu? = null
    /**
     * Holds one merged row per tripPlanCusBarcode. initialValueForDisplay clears and refills this
     * list object in place, and the pack adapter is given this object when it is first built.
     */
    private var itemOfPack: ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?>? = arrayListOf()
    /**
     * Holds the by-trip rows. Like itemOfPack, it is cleared and refilled in place by
     * initialValueForDisplay.
     */
    private var itemOfTrip: ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse?>? = arrayListOf()
    /**
     * Id used by callCmdGrp3 to reload the document. It is taken from the first tTripPack of each
     * command response.
     */
    private var tripPackId: Int? = null
    /**
     * Holds the row whose delete was last confirmed. While it is non-null and processOrderComplete
     * is false, back pops with RESULT_OK so the caller can refresh.
     */
    private var mItemDelete : X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse? = null
    /**
     * Holds the row picked for removal until the delete dialog's right button copies it into
     * mItemDelete.
     */
    private var mPendingDelete : X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse? = null



    /**
     * Holds the cfmType of the last successful command. getCmdGrp3 sends it in the reload request.
     */
    private var mStatus : String? = null
    /**
     * Set to true for confirm and cancel, and when a save's success dialog is dismissed; set to
     * false by deletes and revise. When true, back pops with RESULT_FINISH_ALL.
     */
    private var processOrderComplete : Boolean = false
    /**
     * These three expand flags are saved with the state and re-applied to new views in
     * onViewReCreated.
     */
    private var showMoreDetails : Boolean = false
    private var showItemOfPack : Boolean = false
    private var showItemOfTrip : Boolean = false
    fun getTripPackId(): Int? {
        return tripPackId
    }

    fun setTripPackId(tripPackId: Int?) {
        this.tripPackId = tripPackId
    }

    fun getMStatus(): String?{
        return mStatus
    }

    fun setMStatus(mStatus: String?){
        this.mStatus = mStatus
    }

    fun getProcessOrderComplete(): Boolean{
        return processOrderComplete
    }

    fun setProcessOrderComplete(processOrderComplete: Boolean){
        this.processOrderComplete = processOrderComplete
    }

    fun getItemOfPack(): ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?>?{
        return itemOfPack
    }

    fun setItemOfPack(itemOfPack: ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?>?){
        this.itemOfPack = itemOfPack
    }

    fun getItemOfTrip(): ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse?>?{
        return itemOfTrip
    }

    fun setItemOfTrip(itemOfTrip: ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse?>?){
        this.itemOfTrip = itemOfTrip
    }

    fun getMItemDelete(): X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?{
        return mItemDelete
    }

    fun setMItemDelete(mItemDelete: X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?){
        this.mItemDelete = mItemDelete
    }

    fun getMenu() : Menu?{
        return menu
    }

    fun setMenu(menu : Menu?){
        this.menu = menu
    }

    fun getShowMoreDetails() : Boolean{
        return showMoreDetails
    }

    fun setShowMoreDetails(showMoreDetails : Boolean){
        this.showMoreDetails = showMoreDetails
    }

    fun getShowItemOfPack() : Boolean{
        return showItemOfPack
    }

    fun setShowItemOfPack(showItemOfPack : Boolean){
        this.showItemOfPack = showItemOfPack
    }

    fun getShowItemOfTrip() : Boolean{
        return showItemOfTrip
    }

    fun setShowItemOfTrip(showItemOfTrip : Boolean){
        this.showItemOfTrip = showItemOfTrip
    }


    override fun getInflateLayout(): Int {
        return R.layout.fragment_trip_pack_summary
    }

    /**
     * Order matters: filterOutOfOnHand runs first so the lookup is filtered before the lists are
     * built, and initialValue reads the sizes of the lists that initialValueForDisplay has just
     * filled.
     */
    override fun initial() {
        TripPackModel.newInstance().filterOutOfOnHand()
        initialValueForDisplay()
        initialValue()
    }

    override fun setWidgetEvent() {
        // Each toggle passes the opposite of the stored flag, and the expand method stores the new
        // value.
        requireView().findViewById<XImageView>(R.id.imageViewDropDown).setOnClickListener {
            expandMoreDetails(!getShowMoreDetails())
        }

        // The frame and the count text next to it both toggle the pack list.
        requireView().findViewById<FrameLayout>(R.id.flSpanOrderByPack).setOnClickListener {
            expandMoreDetailsOrderByPack(!getShowItemOfPack())
        }
        requireView().findViewById<XTextView>(R.id.tvOrderByPack).setOnClickListener {
            expandMoreDetailsOrderByPack(!getShowItemOfPack())
        }

        requireView().findViewById<FrameLayout>(R.id.flSpanPackProdToRoute).setOnClickListener {
            expandMoreDetailsPackProdToRoute(!getShowItemOfTrip())
        }
        requireView().findViewById<XTextView>(R.id.tvOrderPackProdToRoute).setOnClickListener {
            expandMoreDetailsPackProdToRoute(!getShowItemOfTrip())
        }

        // A failed check opens DialogProdNotComplete tagged PROD_NOT_COMPLETE_SAVE. Its right
        // button then saves as NEW anyway, through onDialogButtonRightClick.
        requireView().findViewById<XButton>(R.id.btnSave).setOnXClickListener {
            if(isInformationValidate(TripPackModel.newInstance().TAG_DIALOG_PROD_NOT_COMPLETE_SAVE)){
                getCommand(Status.Type.NEW.no)
            }
        }

        // Confirm does not send the command directly. It opens a dialog tagged TAG_DIALOG_CONFIRM,
        // and that dialog's right button sends CONFIRM from onAlertDialog2ButtonRightClick.
        requireView().findViewById<XButton>(R.id.btnConfirm).setOnXClickListener {
            if(isInformationValidate(TripPackModel.newInstance().TAG_DIALOG_PROD_NOT_COMPLETE_CONFIRM)){
                AlertDialog2.Builder(
                        null,
                        getString(R.string.need_to_confirm_the_document),
                        getString(R.string.cancel),
                        getString(R.string.confirm),
                        false
                )
                        .show(getChildFragmentManager(),TripPackModel.newInstance().TAG_DIALOG_CONFIRM)
            }

        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_trip_pack, menu)
        // The menu is stored because configOptionsMenu runs again after each reload (callCmdGrp3)
        // and needs the items.
        setMenu(menu)
        configOptionsMenu()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Each document action only opens a dialog. The real work starts in
     * onAlertDialog2ButtonRightClick, which is picked by the tag passed to show.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.editDocument -> {
                AlertDialog2.Builder("", getString(R.string.need_to_revise_the_document))
                    .show(getChildFragmentManager(),TripPackModel.newInstance().TAG_DIALOG_REVISE)
                true
            }
            R.id.cancel -> {
                AlertDialog2.Builder("", getString(R.string.need_to_cancel_the_document))
                    .show(getChildFragmentManager(),TripPackModel.newInstance().TAG_DIALOG_CANCEL)
                true
            }
            R.id.confirm -> {
                AlertDialog2.Builder("", getString(R.string.need_to_confirm_the_document))
                    .show(getChildFragmentManager(),TripPackModel.newInstance().TAG_DIALOG_CONFIRM)
                true
            }
            R.id.quickPrint ->  {
                // Quick print runs only when the read-permission check passes. Otherwise the item
                // is still reported as handled and nothing is shown.
                if(PrinterCommon().checkReadFilePermission(mActivity as Activity)) {
                    showLoadingProgress(
                        mActivity as Activity,
                        getChildFragmentManager()
                    )
                    // The trip pack id falls back to -999 when no document is loaded. The success
                    // callback hides the progress and then displays the file. The error callback
                    // shows the message and then hides the progress.
                    PrinterCommon().loadPdf2(
                        mActivity as Activity,
                        Module.TRIP_PACK.id,
                        0,
                        TripPackModel.newInstance().cmdGrp3?.tTripPack?.tripPackId?:-999,
                        { filePath ->
                            dismissLoadingProgress(
                                mActivity as Activity, getChildFragmentManager()
                            )
                            PrinterCommon().displayPdf(this.mActivity as Activity, filePath) {
                            }
                        },
                        { errMsg ->
                            AlertDialog.Builder(
                                this.requireContext().getString(brivitia.common.R.string.error),
                                errMsg,
                                this.requireContext().getString(brivitia.common.R.string.close)
                            ).show(getChildFragmentManager(),"TAG_DIALOG_LOAD_PDF")

                            dismissLoadingProgress(
                                mActivity as Activity,
                                getChildFragmentManager()
                            )
                        }
                    )
                }
                true
            }
            R.id.printAs ->  {
                // Opens the report picker for this module and trip pack id. The same -999 fallback
                // applies.
                SelectReportBottomSheetFragment
                    .newInstance(Module.TRIP_PACK.id, TripPackModel.newInstance().cmdGrp3?.tTripPack?.tripPackId?:-999)
                    .show(getChildFragmentManager(), TripPackModel.newInstance().TAG_DIALOG_SELECT_REPORT)
                true
            }
            else -> false
        }

    }

    override fun onResume() {
        // Rebuilds the lists only when coming back from the customer summary (opened by a pack row
        // click) with RESULT_OK. Returning without that result keeps the current lists.
        if (mActivityRequestCode == TripPackModel.newInstance().REQUEST_CODE_TRIP_PACK_SUMMARY_CUSTOMER && mActivityResult == Activity.RESULT_OK) {
            TripPackModel.newInstance().filterOutOfOnHand()
            initialValueForDisplay()
            initialValue()
        }
        super.onResume()
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // A pack delete removes every row with the deleted row's tripPlanCusBarcode, re-filters
        // the lookup and refreshes the views. initialValueForDisplay is not called, so the list
        // shrinks in place.
        if (tag.equals(TripPackModel.newInstance().TAG_DIALOG_DELETE_ITEM_PACK)){
            mItemDelete = mPendingDelete
            setProcessOrderComplete(false)
            TripPackModel.newInstance().deleteTripPack(mItemDelete)
            itemOfPack?.removeAll { it?.tripPlanCusBarcode == getMItemDelete()?.tripPlanCusBarcode }
            //////////////////////////////////////////////////////////////////////////
            ////////////////////////  Filter data out of onhand
            //////////////////////////////////////////////////////////////////////////
            TripPackModel.newInstance().filterOutOfOnHand()
            initialValue()
        } else if (tag.equals(TripPackModel.newInstance().TAG_DIALOG_DELETE_ITEM_TRIP)){
            // A by-trip delete works the same way but matches on prodBarcode. mPendingDelete here
            // was converted from the by-trip row in the adapter's onItemRemove.
            mItemDelete = mPendingDelete
            setProcessOrderComplete(false)
            TripPackModel.newInstance().deleteTripPackByTrip(mItemDelete)
            itemOfTrip?.removeAll { it?.prodBarcode == getMItemDelete()?.prodBarcode }
            //////////////////////////////////////////////////////////////////////////
            ////////////////////////  Filter data out of onhand
            //////////////////////////////////////////////////////////////////////////
            TripPackModel.newInstance().filterOutOfOnHand()
            initialValue()
        }else if (tag.equals(TripPackModel.newInstance().TAG_DIALOG_CONFIRM,true)){
            // The flag is set before the command, so back after a successful confirm finishes the
            // whole flow.
            setProcessOrderComplete(true)
            getCommand(Status.Type.CONFIRM.no)
        }else if (tag.equals(TripPackModel.newInstance().TAG_DIALOG_REVISE,true)){
            // Revise and cancel are checked again. A failed check opens DialogProdNotComplete with
            // this same tag, and its right button runs the command in onDialogButtonRightClick.
            if(isInformationValidate(TripPackModel.newInstance().TAG_DIALOG_REVISE)){
                setProcessOrderComplete(false)
                getCommand(Status.Type.REVISE.no)
            }
        }else if (tag.equals(TripPackModel.newInstance().TAG_DIALOG_CANCEL,true)){
            if(isInformationValidate(TripPackModel.newInstance().TAG_DIALOG_CANCEL)){
                setProcessOrderComplete(true)
                getCommand(Status.Type.CANCEL.no)
            }
        }
    }

    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
        // When an alert from the command call is acknowledged, the document is reloaded.
        // getCommand's alertMessage has already stored the returned tripPackId, so the reload uses
        // it.
        if (tag.equals(RequestApiModel.newInstance().TAG_API_COMMAND, true)){
            callCmdGrp3()
        } 
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        // These tags are set by getCommand's alertSuccess. Confirm reloads. Save first marks the
        // order complete, then reloads. Cancel leaves the flow with RESULT_FINISH_ALL without
        // reloading.
        if(tag == TripPackModel.newInstance().TAG_DIALOG_CONFIRM){
            callCmdGrp3()
        }else if(tag == TripPackModel.newInstance().TAG_DIALOG_SAVE){
            setProcessOrderComplete(true)
            callCmdGrp3()
        }else if(tag == TripPackModel.newInstance().TAG_DIALOG_CANCEL){
            popStackFragment(XActivity.RESULT_FINISH_ALL)
        }
    }
    


    override fun onBackPressed(): Boolean {
        // Checked in this order: a completed or cancelled order finishes everything, a screen with
        // a delete returns OK, and anything else uses the base behaviour.
        return if(processOrderComplete){
            popStackFragment(XActivity.RESULT_FINISH_ALL)
        }else if(mItemDelete != null){
            popStackFragment(Activity.RESULT_OK)
        }else{
            return super.onBackPressed()
        }
    }

    override fun getTitleToolbar(): String {
        return getString(R.string.summaryOfTransaction)
    }

    private fun alertMsgError(msg: String) {
        // Shown without a tag, so dismissing it matches no branch of
        // onAlertIntervalDialogDismissClick.
        AlertIntervalDialog.Builder().setMessage(msg).show(getChildFragmentManager())
    }

    /**
     * Sends the current document, the model's three delete lists and cfmType (the no of a
     * Status.Type). The progress shown here is dismissed in alertSuccess.
     */
    private fun getCommand(cfmType : String?){
        showLoadingProgress(mActivity as Activity,getChildFragmentManager())
        val tripPackId = TripPackModel.newInstance().cmdGrp3?.tTripPack?.tripPackId
        TripPackApi(tripPackId).command(
            mActivity as Context,
            RequestApiModel.newInstance().getCommandRequest(TripPackModel.newInstance().cmdGrp3,TripPackModel.newInstance().tTripPackPackTypDelete,TripPackModel.newInstance().tTripPackPackTypDetDelete,TripPackModel.newInstance().tTripPackByTripDelete,cfmType),
            object: ApiAlertFragmentListener<CommandDao.Response>(this,RequestApiModel.newInstance().TAG_API_COMMAND){
                override fun alertMessage(
                    oResponse: ServiceResponse,
                    data: CommandDao.Response?,
                    title: String?,
                    message: String?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?,
                    alertType: String?
                ) {
                    // The id is stored before the base handler runs, so a reload started from the
                    // alert uses the id the server returned.
                    setTripPackId(data?.tTripPack?.firstOrNull()?.tripPackId)
                    super.alertMessage(
                        oResponse,
                        data,
                        title,
                        message,
                        responseAlert,
                        cmdGrp3,
                        alertType
                    )
                }
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandDao.Response?,
                    responseAlert: BaseResponseAlert?,
                    grp: BaseCmdGrp3?
                ) {
                    var message = ""
                    var alertType = ""
                    // CONFIRM and CANCEL both show confirm_completed. Every other type, such as
                    // NEW or REVISE, shows save_completed with TAG_DIALOG_SAVE. A successful
                    // REVISE is therefore followed on dismiss by processOrderComplete = true and a
                    // reload.
                    when(cfmType){
                        Status.Type.CONFIRM.no-> {
                            message = getString(R.string.confirm_completed)
                            alertType = TripPackModel.newInstance().TAG_DIALOG_CONFIRM
                        }
                        Status.Type.CANCEL.no-> {
                            message = getString(R.string.confirm_completed)
                            alertType = TripPackModel.newInstance().TAG_DIALOG_CANCEL
                        }
                        else -> {
                            message = getString(R.string.save_completed)
                            alertType = TripPackModel.newInstance().TAG_DIALOG_SAVE
                        }
                    }
                    setTripPackId(data?.tTripPack?.firstOrNull()?.tripPackId)
                    // getCmdGrp3 sends this status in the next reload request.
                    setMStatus(cfmType)

                    dismissLoadingProgress(mActivity as Activity,getChildFragmentManager())
                    // The trip pack number goes in the third slot, or an empty string when the
                    // response has none.
                    AlertIntervalDialog.Builder(
                        "",
                        message,
                        data?.tTripPack?.firstOrNull()?.tripPackNo?:""
                    )
                        .setImageTop(R.drawable.success)
                        .show(getChildFragmentManager(),alertType)
                }
            })

    }

    

    /**
     * Refreshes both list sections first, then the header fields from the document held in the
     * model.
     */
    fun initialValue(){
        initialItemOfPack()
        initialItemOfTrip()
        requireView().findViewById<XStatus>(R.id.xStatus).setByNo(TripPackModel.newInstance().cfmType)
        // Before the first save there is no document number, so auto_generate_by_system is shown.
        requireView().findViewById<XTextView>(R.id.textView_DocumentNo).text = TripPackModel.newInstance().cmdGrp3?.tTripPack?.tripPackNo ?: getString(R.string.auto_generate_by_system)
        // The date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS and shown as dd/MM/yyyy.
        requireView().findViewById<XTextView>(R.id.tvDate).text = TripPackModel.newInstance().cmdGrp3?.tTripPack?.tripPackDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")
        requireView().findViewById<XTextView>(R.id.tvDepartment).text = TripPackModel.newInstance().cmdGrp3?.tTripPack?.isuDepIdXShow ?: "-"
        requireView().findViewById<XTextView>(R.id.tvTripPlanNo).text = TripPackModel.newInstance().cmdGrp3?.tTripPack?.tripPlanIdXShow ?: "-"
        requireView().findViewById<XTextView>(R.id.tvRoute).text = TripPackModel.newInstance().cmdGrp3?.tTripPack?.shipRouteIdXShow ?: "-"
        /////////////////////////////////////////////////////////////////////////////////////////////////
        requireView().findViewById<XTextView>(R.id.tvOrderByPack).text = ("${itemOfPack?.size ?: 0} ${getString(R.string.list)}")
        requireView().findViewById<XTextView>(R.id.tvOrderPackProdToRoute).text = ("${itemOfTrip?.size ?: 0} ${getString(R.string.list)}")
        /////////////////////////////////////////////////////////////////////////////////////////////////
        if (TripPackModel.newInstance().cfmType.equals(brivitia.common.widget.status.Status.Type.CONFIRM.no)
                || TripPackModel.newInstance().cfmType.equals(brivitia.common.widget.status.Status.Type.CANCEL.no)){
            // CONFIRM and CANCEL hide the footer, which holds btnSave and btnConfirm, so only the
            // menu actions remain.
            requireView().findViewById<ConstraintLayout>(R.id.clFooter).visibility = View.GONE
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.clFooter).visibility = View.VISIBLE
        }
    }

    /**
     * Both lists are rebuilt from scratch. The lookup lists are round-tripped through Gson, so the
     * quantity rewrites below change new objects rather than the ones stored in the model. If
     * parsing fails, that list is null and its section stays empty.
     */
    fun initialValueForDisplay(){
        itemOfPack?.clear()
        itemOfTrip?.clear()

        val packTypJson = gsonCreate().toJson(TripPackModel.newInstance().x496101VLookupOnhandAllTripPack?.vLookupOnhandAllTripPackPackTypResponse)
        val packTypList: ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?>? = try {
            GsonBuilder().create().fromJson<ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?>>(packTypJson, object : TypeToken<ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?>>() {}.type)
        } catch (e: Exception) {
            null
        }
        val byTripJson = gsonCreate().toJson(TripPackModel.newInstance().x496101VLookupOnhandAllTripPack?.vLookupOnhandAllTripPackByTripResponse)
        val byTripList: ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse?>? = try {
            GsonBuilder().create().fromJson<ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse?>>(byTripJson, object : TypeToken<ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse?>>() {}.type)
        } catch (e: Exception) {
            null
        }

        if (TripPackModel.newInstance().cfmType.equals(Status.Type.CONFIRM.no)
                || TripPackModel.newInstance().cfmType.equals(Status.Type.CANCEL.no)){
            // Add document lines that are missing from the on-hand lookup
            TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackPackTyp?.forEach { typ ->
                if (typ != null) {
                    // A document detail counts as missing only when no lookup row has both its
                    // prodBarcode and its parent's tripPlanCusBarcode. The copy gets the customer
                    // and code fields, whose names differ between the two classes, set by hand.
                    typ.tTripPackPackTypDet?.filter { det ->
                        (packTypList?.filter { it?.prodBarcode == det?.prodBarcode && it?.tripPlanCusBarcode == typ.tripPlanCusBarcode }?.size ?: 0) == 0
                    }?.forEach { det ->
                        val detJson = gsonCreate().toJson(det)
                        val response = try {
                            gsonCreate().fromJson(detJson, X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        response?.cusId = typ.cusId
                        response?.cusName = typ.cusName
                        response?.prodCode = det?.prodIdXShow
                        response?.tripPlanCusBarcode = typ.tripPlanCusBarcode
                        response?.tripPlanQty = det?.tripPackQty
                        response?.uomCode = det?.uomIdXShow
                        packTypList?.add(response)
                    }
                }
            }
            // By-trip lines are matched on prodBarcode only, and the fields with different names
            // are set by hand after the JSON copy.
            TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackByTrip?.let { trips ->
                trips.filter { trip ->
                    (byTripList?.filter { it?.prodBarcode == trip?.prodBarcode }?.size ?: 0) == 0
                }.forEach { trip ->
                    val tripJson = gsonCreate().toJson(trip)
                    val response = try {
                        gsonCreate().fromJson(tripJson, X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    response?.prodCode = trip?.prodIdXShow
                    response?.tripPlanQty = trip?.tripPackQty
                    response?.uomCode = trip?.uomIdXShow
                    byTripList?.add(response)
                }
            }
        }

        packTypList?.forEach { response ->
            if (response != null) {
                // Replaces the planned quantity with the document total: the sum of tripPackQty
                // over details with this prodBarcode, in every pack-type entry with this customer
                // barcode. For example, two entries for barcode C1 holding 2.0 and 3.0 of product
                // P give 5.0. No match gives 0.0, and no loaded document gives null.
                response.tripPlanQty = TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackPackTyp
                    ?.filter { it?.tripPlanCusBarcode == response.tripPlanCusBarcode }
                    ?.sumByDouble { typ ->
                        typ?.tTripPackPackTypDet
                            ?.filter { it?.prodBarcode == response.prodBarcode }
                            ?.sumByDouble { it?.tripPackQty ?: 0.0 } ?: 0.0
                    }
            }
        }

        // One row per customer barcode with summed quantities
        packTypList?.groupBy { it?.tripPlanCusBarcode }?.map { entry ->
            X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse().apply {
                // Descriptive fields come from the first row of each group. Only the two
                // quantities are summed over the group.
                tripPlanId = entry.value.firstOrNull()?.tripPlanId
                cusId = entry.value.firstOrNull()?.cusId
                tripPlanCusBarcode = entry.value.firstOrNull()?.tripPlanCusBarcode
                cusName = entry.value.firstOrNull()?.cusName
                prodId = entry.value.firstOrNull()?.prodId
                prodCode = entry.value.firstOrNull()?.prodCode
                prodName = entry.value.firstOrNull()?.prodName
                uomId = entry.value.firstOrNull()?.uomId
                uomCode = entry.value.firstOrNull()?.uomCode
                poBarcode = entry.value.firstOrNull()?.poBarcode
                prodBarcode = entry.value.firstOrNull()?.prodBarcode
                // For example, group C1 rows (tripPlanQty 5.0, onhandQty 5.0) and (4.0, 2.0) merge
                // into 9.0 and 7.0. isInformationValidate compares these two totals.
                tripPlanQty = entry.value.sumByDouble { it?.tripPlanQty ?: 0.0 }
                onhandQty = entry.value.sumByDouble { it?.onhandQty ?: 0.0 }
            }
        }?.toCollection(itemOfPack ?: arrayListOf())

        // Each by-trip row takes the tripPackQty of the first document line with the same
        // prodBarcode, or 0.0 when there is none.
        byTripList?.forEach { response ->
            response?.tripPlanQty = TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackByTrip
                ?.firstOrNull { it?.prodBarcode == response?.prodBarcode }?.tripPackQty ?: 0.0
            itemOfTrip?.add(response)
        }
    }

    fun initialItemOfPack(){
        // With no rows, the title, count and toggle are hidden. The adapter is refreshed either
        // way.
        if ((itemOfPack?.size ?: 0) > 0){
            requireView().findViewById<XTextView>(R.id.tvTitleOrderByPack).visibility = View.VISIBLE
            requireView().findViewById<XTextView>(R.id.tvOrderByPack).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.flSpanOrderByPack).visibility = View.VISIBLE
        }else{
            requireView().findViewById<XTextView>(R.id.tvTitleOrderByPack).visibility = View.GONE
            requireView().findViewById<XTextView>(R.id.tvOrderByPack).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.flSpanOrderByPack).visibility = View.GONE
        }
        notifyDataItemItemOfPackSetChanged()
    }

    fun initialItemOfTrip(){
        // Same rule as initialItemOfPack, for the by-trip section.
        if ((itemOfTrip?.size ?: 0) > 0){
            requireView().findViewById<XTextView>(R.id.tvTitlePackProdToRoute).visibility = View.VISIBLE
            requireView().findViewById<XTextView>(R.id.tvOrderPackProdToRoute).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.flSpanPackProdToRoute).visibility = View.VISIBLE
        }else{
            requireView().findViewById<XTextView>(R.id.tvTitlePackProdToRoute).visibility = View.GONE
            requireView().findViewById<XTextView>(R.id.tvOrderPackProdToRoute).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.flSpanPackProdToRoute).visibility = View.GONE
        }
        notifyDataItemItemOfTripSetChanged()
    }

    private fun notifyDataItemItemOfPackSetChanged(){
        // The adapter is built on the first call only, around the current itemOfPack. Later calls
        // hand it the list again and call notifyDataSetChanged.
        if(requireView().findViewById<RecyclerView>(R.id.recyclerViewOrderByPack).adapter == null){
            requireView().findViewById<RecyclerView>(R.id.recyclerViewOrderByPack).setLinearVertical(mActivity as Context)
            addRecyclerViewProperties(requireView().findViewById<RecyclerView>(R.id.recyclerViewOrderByPack))

            val adapter = TripPackSummaryOrderByPackAdapter(itemOfPack,object: TripPackSummaryOrderByPackAdapter.OnItemClickListener{
                override fun onItemClick(
                    view: View,
                    data: X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?
                ) {
                    (mActivity as AppCompatActivity).addFragment(
                        R.id.container,
                        this@TripPackSummaryFragment,
                        TripPackSummaryCustomerFragment.newInstance(data?.tripPlanCusBarcode),
                        "TripPackSummaryCustomerFragment",
                        TripPackModel.newInstance().REQUEST_CODE_TRIP_PACK_SUMMARY_CUSTOMER
                    )
                }

                override fun onItemRemove(
                    view: View,
                    data: X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?
                ) {
                    // The row is stored before the dialog opens, because the dialog's right-button
                    // handler reads it back from mPendingDelete.
                    mPendingDelete = data

                    AlertDialog2.Builder()
                        .setIsCancelable(false)
                        .setMessage(getString(R.string.do_you_want_to_delete_item))
                        .setButtonLeftText(getString(R.string.cancel))
                        .setButtonRightText(getString(R.string.ok))
                        .show(getChildFragmentManager(), TripPackModel.newInstance().TAG_DIALOG_DELETE_ITEM_PACK)
                }
            })
            addRecyclerViewAdapter(adapter)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewOrderByPack).adapter = adapter
        } else {
            // The item is reassigned because restoreInstanceState replaces itemOfPack with a new
            // list, which the existing adapter would not otherwise see.
            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewOrderByPack).adapter is TripPackSummaryOrderByPackAdapter){
                val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerViewOrderByPack).adapter
                (requireView().findViewById<RecyclerView>(R.id.recyclerViewOrderByPack).adapter as TripPackSummaryOrderByPackAdapter).item = itemOfPack
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun notifyDataItemItemOfTripSetChanged(){
        // Same create-once, refresh-later pattern as the pack list, for the by-trip RecyclerView.
        if(requireView().findViewById<RecyclerView>(R.id.recyclerViewPackProdToRoute).adapter == null){
            requireView().findViewById<RecyclerView>(R.id.recyclerViewPackProdToRoute).setLinearVertical(mActivity as Context)
            addRecyclerViewProperties(requireView().findViewById<RecyclerView>(R.id.recyclerViewPackProdToRoute))

            val adapter = TripPackSummaryOrderByTripAdapter(itemOfTrip,object: TripPackSummaryOrderByTripAdapter.OnItemClickListener{

                override fun onItemRemove(
                    view: View,
                    data: X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse?
                ) {
                    // mPendingDelete has the pack-type class, so the by-trip row is converted
                    // through JSON and only fields with matching names carry over. A failed
                    // conversion stores null.
                    val json = gsonCreate().toJson(data)
                    mPendingDelete = try {
                        gsonCreate().fromJson(json, X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    AlertDialog2.Builder()
                        .setIsCancelable(false)
                        .setMessage(getString(R.string.do_you_want_to_delete_item))
                        .setButtonLeftText(getString(R.string.cancel))
                        .setButtonRightText(getString(R.string.ok))
                        .show(getChildFragmentManager(), TripPackModel.newInstance().TAG_DIALOG_DELETE_ITEM_TRIP)
                }
            })
            addRecyclerViewAdapter(adapter)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewPackProdToRoute).adapter = adapter
        } else {
            // Reassigned for the same reason as in the pack list: restore swaps in a new
            // itemOfTrip.
            if(requireView().findViewById<RecyclerView>(R.id.recyclerViewPackProdToRoute).adapter is TripPackSummaryOrderByTripAdapter){
                val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerViewPackProdToRoute).adapter
                (requireView().findViewById<RecyclerView>(R.id.recyclerViewPackProdToRoute).adapter as TripPackSummaryOrderByTripAdapter).item = itemOfTrip
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onViewReCreated() {
        // New views start from the layout defaults, so the header is refilled and the saved expand
        // states are applied again.
        initialValue()
        expandMoreDetails(getShowMoreDetails())
        expandMoreDetailsOrderByPack(getShowItemOfPack())
        expandMoreDetailsPackProdToRoute(getShowItemOfTrip())
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        // The keys match those written in saveInstanceState. Each JSON value that fails to parse
        // leaves that field null.
        TripPackModel.newInstance().onRestoreInstanceState(savedInstanceState)
        tripPackId = savedInstanceState.getInt("tripPackId")
        mStatus = savedInstanceState.getString("mStatus")
        processOrderComplete = savedInstanceState.getBoolean("processOrderComplete")
        showMoreDetails = savedInstanceState.getBoolean("showMoreDetails")
        showItemOfPack = savedInstanceState.getBoolean("showItemOfPack")
        showItemOfTrip = savedInstanceState.getBoolean("showItemOfTrip")
        itemOfPack = try {
            GsonBuilder().create().fromJson<ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?>>(savedInstanceState.getString("itemOfPack"), object : TypeToken<ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?>>() {}.type)
        } catch (e: Exception) {
            null
        }
        itemOfTrip = try {
            GsonBuilder().create().fromJson<ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse?>>(savedInstanceState.getString("itemOfTrip"), object : TypeToken<ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse?>>() {}.type)
        } catch (e: Exception) {
            null
        }

        mItemDelete = try {
            gsonCreate().fromJson(savedInstanceState.getString("mItemDelete"), X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse::class.java)
        } catch (e: Exception) {
            null
        }
        mPendingDelete = try {
            gsonCreate().fromJson(savedInstanceState.getString("mPendingDelete"), X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse::class.java)
        } catch (e: Exception) {
            null
        }

    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        // The lists and rows are stored as Gson JSON strings, and restoreInstanceState reads them
        // back with the same keys.
        TripPackModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putInt("tripPackId", getTripPackId())
        savedInstanceState?.putString("mStatus", getMStatus())
        savedInstanceState?.putBoolean("processOrderComplete", getProcessOrderComplete())
        savedInstanceState?.putBoolean("showMoreDetails", getShowMoreDetails())
        savedInstanceState?.putBoolean("showItemOfPack", getShowItemOfPack())
        savedInstanceState?.putBoolean("showItemOfTrip", getShowItemOfTrip())
        savedInstanceState?.putString("itemOfPack", gsonCreate().toJson(getItemOfPack()))
        savedInstanceState?.putString("itemOfTrip", gsonCreate().toJson(getItemOfTrip()))
        savedInstanceState?.putString("mItemDelete", gsonCreate().toJson(getMItemDelete()))
        savedInstanceState?.putString("mPendingDelete", gsonCreate().toJson(mPendingDelete))

    }

    override fun destroyFragment() {
        // Lets the next newInstance create a fresh fragment instead of returning this one.
        setFragment(null)
    }

    internal fun configOptionsMenu(){
        // The three document actions are hidden first, then shown per status. NEW and REVISE allow
        // cancel. CONFIRM, HOLD and RETURN allow edit and cancel. CANCEL allows edit only. Confirm
        // is never shown from here, and with no cfmType the "other" item is hidden.
        if (TripPackModel.newInstance().cfmType != null) {
            getMenu()?.findItem(R.id.other)?.setVisible(true)
            getMenu()?.findItem(R.id.editDocument)?.setVisible(false)
            getMenu()?.findItem(R.id.cancel)?.setVisible(false)
            getMenu()?.findItem(R.id.confirm)?.setVisible(false)

            val status =  Status.fromNo(TripPackModel.newInstance().cfmType)
            status?.let {
                when(it){
                    Status.Type.NEW -> {
                        getMenu()?.findItem(R.id.editDocument)?.setVisible(false)
                        getMenu()?.findItem(R.id.cancel)?.setVisible(true)
                        getMenu()?.findItem(R.id.confirm)?.setVisible(false)
                    }
                    Status.Type.CONFIRM-> {
                        getMenu()?.findItem(R.id.editDocument)?.setVisible(true)
                        getMenu()?.findItem(R.id.cancel)?.setVisible(true)
                        getMenu()?.findItem(R.id.confirm)?.setVisible(false)
                    }
                    Status.Type.CANCEL-> {
                        getMenu()?.findItem(R.id.editDocument)?.setVisible(true)
                        getMenu()?.findItem(R.id.cancel)?.setVisible(false)
                        getMenu()?.findItem(R.id.confirm)?.setVisible(false)
                    }
                    Status.Type.REVISE -> {
                        getMenu()?.findItem(R.id.editDocument)?.setVisible(false)
                        getMenu()?.findItem(R.id.cancel)?.setVisible(true)
                        getMenu()?.findItem(R.id.confirm)?.setVisible(false)
                    }
                    Status.Type.HOLD -> {
                        getMenu()?.findItem(R.id.editDocument)?.setVisible(true)
                        getMenu()?.findItem(R.id.cancel)?.setVisible(true)
                        getMenu()?.findItem(R.id.confirm)?.setVisible(false)
                    }
                    Status.Type.RETURN -> {
                        getMenu()?.findItem(R.id.editDocument)?.setVisible(true)
                        getMenu()?.findItem(R.id.cancel)?.setVisible(true)
                        getMenu()?.findItem(R.id.confirm)?.isVisible = false
                    }
                    else -> {
                    }
                }
            }
        } else {
            getMenu()?.findItem(R.id.other)?.setVisible(false)
        }

    }

    fun expandMoreDetails(isShow:Boolean) {
        // Expanding slides down and shows an up arrow. Collapsing slides up and hides the group
        // when the animation ends.
        val slideUp: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_up)
        val slideDown: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_down)

        setShowMoreDetails(isShow)
        if(isShow){
            requireView().findViewById<ConstraintLayout>(R.id.clGroup).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.clGroup).startAnimation(slideDown)
            val drawable = R.drawable.arrow_up
            requireView().findViewById<XImageView>(R.id.imageViewDropDown).setImageResource(drawable)
        }else{
            val clGroup = requireView().findViewById<ConstraintLayout>(R.id.clGroup)
            slideUp.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    // The flag is checked again when the animation ends, so expanding during the
                    // slide-up does not leave the group hidden.
                    if (!getShowMoreDetails()) {
                        clGroup.visibility = View.GONE
                    }
                }
                override fun onAnimationRepeat(animation: Animation?) {}
            })
            clGroup.startAnimation(slideUp)
            val drawable = R.drawable.arrow_down
            requireView().findViewById<XImageView>(R.id.imageViewDropDown).setImageResource(drawable)
        }
    }
    /**
     * Shows or hides the pack RecyclerView frame without animation and stores the flag.
     */
    fun expandMoreDetailsOrderByPack(isShow:Boolean) {
        setShowItemOfPack(isShow)
        if(isShow){
            requireView().findViewById<FrameLayout>(R.id.flRvOrderByPack).visibility = View.VISIBLE
            val drawable = R.drawable.arrow_up
            requireView().findViewById<XImageView>(R.id.ivSpanOrderByPack).setImageResource(drawable)
        }else{
            requireView().findViewById<FrameLayout>(R.id.flRvOrderByPack).visibility = View.GONE
            val drawable = R.drawable.arrow_down
            requireView().findViewById<XImageView>(R.id.ivSpanOrderByPack).setImageResource(drawable)
        }
    }
    /**
     * Same as expandMoreDetailsOrderByPack, for the by-trip list.
     */
    fun expandMoreDetailsPackProdToRoute(isShow:Boolean) {
        setShowItemOfTrip(isShow)
        if(isShow){
            requireView().findViewById<FrameLayout>(R.id.flRvPackProdToRoute).visibility = View.VISIBLE
            val drawable = R.drawable.arrow_up
            requireView().findViewById<XImageView>(R.id.ivSpanPackProdToRoute).setImageResource(drawable)
        }else{
            requireView().findViewById<FrameLayout>(R.id.flRvPackProdToRoute).visibility = View.GONE
            val drawable = R.drawable.arrow_down
            requireView().findViewById<XImageView>(R.id.ivSpanPackProdToRoute).setImageResource(drawable)
        }
    }
    /**
     * Shows progress and requests the document using the current cmdGrp3 and mStatus. On success
     * it replaces the model's cmdGrp3 and continues. The progress is left open for
     * callX496101VLookupOnhandAllTripPack to close.
     */
    private fun getCmdGrp3(id: Int?, onNext:() -> Unit){
        showLoadingProgress(mActivity as Activity,getChildFragmentManager())
        TripPackApi(id).cmdGrp3(
            mActivity as Context,
            RequestApiModel.newInstance().getCmdGrp3Request(TripPackModel.newInstance().cmdGrp3,getMStatus()),
            object: ApiAlertFragmentListener<CmdGrp3Dao.Response>(this,RequestApiModel.newInstance().TAG_API_CMD_GRP_3){
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Dao.Response?,
                    responseAlert: BaseResponseAlert?,
                    grp: BaseCmdGrp3?
                ) {
                    TripPackModel.newInstance().cmdGrp3 = data
                    onNext.invoke()
                }
            }
        )
    }

    /**
     * The request reads tripPlanIdXShow from cmdGrp3, so it must run after getCmdGrp3 has stored
     * the new document. On success it stores the lookup and closes the progress.
     */
    internal fun callX496101VLookupOnhandAllTripPack(onNext:() -> Unit){
        TripPackApi().x496101VLookupOnhandAllTripPack(
            mActivity as Context,
            RequestApiModel.newInstance().getX496101VLookupOnhandAllTripPackRequest(TripPackModel.newInstance().cmdGrp3,TripPackModel.newInstance().cmdGrp3?.tTripPack?.tripPlanIdXShow),
            object: ApiAlertFragmentListener<X496101VLookupOnhandAllTripPackDao.Response>(this,RequestApiModel.newInstance().TAG_API_CMD_GRP_3){
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: X496101VLookupOnhandAllTripPackDao.Response?,
                    responseAlert: BaseResponseAlert?,
                    grp: BaseCmdGrp3?
                ) {
                    TripPackModel.newInstance().x496101VLookupOnhandAllTripPack = data
                    dismissLoadingProgress(mActivity as Activity,getChildFragmentManager())
                    onNext.invoke()
                }
            }
        )
    }

    fun callCmdGrp3(){
        // Reload chain: document, then on-hand lookup, then list rebuild (initial), then menu
        // visibility for the new cfmType.
        getCmdGrp3(getTripPackId()) {
            callX496101VLookupOnhandAllTripPack {
                initial()
                configOptionsMenu()
            }
        }
    }

    fun isInformationValidate(tag: String? = null): Boolean{
        // An empty document (no pack-type and no by-trip entries) gets an error alert and fails
        // before any quantity check.
        if(TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackPackTyp?.size?:0 == 0
            && TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackByTrip?.size?:0 == 0){
            var message = getString(R.string.please_specify_product)
            alertMsgError(message)
            return false
        }
        // Lists every pack row whose totals differ, for example (9.0, 7.0), by barcode joined with
        // commas. Comparison is exact on the double values, and two nulls count as equal.
        val itemOfPackNotComplete = itemOfPack?.filter { it?.tripPlanQty != it?.onhandQty }?.joinToString(",") { it?.prodBarcode?:"" }
        if(!itemOfPackNotComplete.isNullOrEmpty()){
            DialogProdNotComplete.newInstance(itemOfPackNotComplete).show(getChildFragmentManager(),tag)
            return false
        }
        // Only the first mismatching by-trip row is reported. The dialog carries the caller's tag,
        // so its right button knows which action to continue.
        var item = itemOfTrip?.firstOrNull{ it?.tripPlanQty != it?.onhandQty }
        if(item != null){
            DialogProdNotComplete.newInstance("${getString(R.string.barcode)} : ${item.prodBarcode}").show(getChildFragmentManager(),tag)
            return false
        }
        return true
    }


    /**
     * Cancelling the incomplete-product dialog only closes it, so the pending action is dropped.
     */
    override fun onDialogButtonLeftClick(dialog: Dialog?, tag: String?) {
        super.onDialogButtonLeftClick(dialog, tag)

    }

    /**
     * Proceeds despite mismatched quantities. The tag maps to the status whose no is sent.
     * PROD_NOT_COMPLETE_CONFIRM opens the confirm dialog instead of sending, and an unknown tag
     * returns without calling getCommand.
     */
    override fun onDialogButtonRightClick(dialog: Dialog?, tag: String?) {
        super.onDialogButtonRightClick(dialog, tag)
        getCommand(
            when(tag){
                TripPackModel.newInstance().TAG_DIALOG_REVISE->{
                    Status.Type.REVISE
                }
                TripPackModel.newInstance().TAG_DIALOG_CANCEL->{
                    Status.Type.CANCEL
                }
                TripPackModel.newInstance().TAG_DIALOG_PROD_NOT_COMPLETE_SAVE->{
                    Status.Type.NEW
                }
                TripPackModel.newInstance().TAG_DIALOG_PROD_NOT_COMPLETE_CONFIRM->{
                    AlertDialog2.Builder(
                        null,
                        getString(R.string.need_to_confirm_the_document),
                        getString(R.string.cancel),
                        getString(R.string.confirm),
                        false
                    )
                        .show(getChildFragmentManager(),TripPackModel.newInstance().TAG_DIALOG_CONFIRM)
                    return
                }
                else ->{return}
            }.no
            )

    }
}
