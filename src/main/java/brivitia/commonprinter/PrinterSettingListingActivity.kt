/*
 * Lists printer settings in a paged, searchable list and opens the printer setting screen to add
 * or edit one, or sends a test print. A request for a CmdGrp1 response runs first, and its result
 * is passed to every setting screen this activity opens; a fresh start then loads the list, while
 * a restore takes the rows from the saved state. Each API call carries a tag string, and the
 * dialog callbacks at the end switch on that tag to retry the right call or give up. The shared
 * controlSession is cleared before a row action and filled from a confirm dialog's response before
 * the same action is sent again.
 */
package brivitia.commonprinter

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_printer_setting_listing.*

import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.ControlSessionModel
import brivitia.common.paging.Paging
import brivitia.common.paging.PagingScrollListener
import brivitia.common.utility.start
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XInputText
import brivitia.commonprinter.adapter.PrinterSettingListingRecyclerAdapter
import brivitia.commonprinterapi.CmdGrp1Model
import brivitia.commonprinterapi.CmdGrp3Model
import brivitia.commonprinterapi.GetPrinterModel
import brivitia.commonprinterapi.ListingModel
import brivitia.commonprinterapi.PrinterApi

/**
 * Used as the request code for both adding and editing, so onActivityResult reloads the list after
 * either screen returns RESULT_OK.
 */
private const val REQ_ADD_PRINTER = 1
private const val SS_DATA_PRINTER = "SS_DATA_PRINTER"

/**
 * The calls and the dialog callbacks pass these tag values as string literals, so a renamed tag
 * must be changed in both places for retries to be routed.
 */
private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3_FOR_EDIT = "TAG_API_CMD_GRP_3_FOR_EDIT"
private const val TAG_API_CMD_GRP_3_FOR_PRINT_TEST = "TAG_API_CMD_GRP_3_FOR_PRINT_TEST"

class PrinterSettingListingActivity : BaseActivity(), ApiDialog.OnApiAlertListener {

    private var isInitialData: Boolean = false
    var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Id of the row last tapped. It is passed to PrinterApi for edit and test-print requests, and
     * retries reuse it.
     */
    private var mDestId: Int? = null
    private var mPaging = Paging()
    /**
     * Current rows. They are saved in the instance state so a recreated activity can show them
     * without a new request.
     */
    private var dataPrinter: ArrayList<ListingModel.Response.UspMDest> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer_setting_listing)
        setDefaultToolbar(getString(R.string.printer_list))
        // On a restore, only CmdGrp1 is fetched again, because mCmdGrp1 is not saved; the rows
        // come back through onRestoreInstanceState instead.
        if (savedInstanceState==null) {
            initialData()
        } else {
            getCmdGrp1 {}
        }
        setEvent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onRestoreInstanceState.
        outState.putParcelableArrayList("SS_DATA_PRINTER",dataPrinter)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing or absent bundle yields an empty list, so setAdapter always gets a non-null
        // list.
        dataPrinter = savedInstanceState?.getParcelableArrayList("SS_DATA_PRINTER") ?: ArrayList()
        setAdapter()
    }

    private fun initialData() {
        warpCmdGrp1()
    }

    private fun setEvent() {
        swipeRefresh.setOnRefreshListener {
            getListing()
        }
        inputText_Search.setOnXImageRightClickListener {
            // The right-hand icon of the search field starts the add-printer flow rather than a
            // search.
            getCmdGrp3ForNew()
        }
        inputText_Search.setOnXEditorActionListener { _, actionId, event ->
            if (keyEnterDown(event)||actionIMESearch(actionId)){
                getListing()
            }
            // Returning true consumes every editor action, including ones that are neither Enter
            // nor search.
            true
        }
    }

    private fun setAdapter(){

        // Every listing response ends here, so this is where the pull-to-refresh spinner stops.
        if (swipeRefresh.isRefreshing){
            swipeRefresh.isRefreshing = false
        }

        // The adapter and its listeners are built only once. Later calls hand the new list to the
        // existing adapter, because getListing replaces dataPrinter with a new list object.
        if (recyclerView.adapter==null){

            recyclerView.setLinearVertical(this)
            val adapter = PrinterSettingListingRecyclerAdapter(dataPrinter)
            recyclerView.adapter = adapter

            recyclerView.addOnScrollListener(object :PagingScrollListener(){
                override fun getIsLastPage(): Boolean {
                    return mPaging.isLastPage
                }
                override fun getIsLoading(): Boolean {
                    return adapter.lastItemLoading
                }
                override fun onLoadMore() {
                    // A page is requested only when addLoading() returns true. Its result also
                    // drives getIsLoading through lastItemLoading.
                    if (adapter.addLoading()) {
                        getListing(true)
                    }
                }
            })

            adapter.setOnItemClickListener{ _, data ->
                mDestId = data.destId
                // Clearing controlSession makes the first CmdGrp3 request go out with an empty
                // control-session list. Any session data comes only from a later confirm dialog.
                controlSession = null
                getCmdGrp3ForEdit()
            }

            adapter.onPrintTestListener { _, data ->
                mDestId = data.destId
                controlSession = null
                getCmdGrp3ForPrintTest()
            }

        }
        else if(recyclerView.adapter is PrinterSettingListingRecyclerAdapter){
            (recyclerView.adapter as PrinterSettingListingRecyclerAdapter).apply {
                data = dataPrinter
                notifyDataSetChanged()
            }
        }
    }

    // Prints test pages one after another, counting down to zero.
    private fun forLoopTest(printer: CmdGrp3Model.Response.MDest, count: Int, mPrinter: GetPrinterModel.Response.PrinterResponse? = null) {
        // The printer is converted once on the first call and passed down as mPrinter, so later
        // rounds reuse it. With count 2 there are three prints, toasting 2, 1 and 0. A connection
        // failure ends the chain.
        val testPrinter = mPrinter ?: run {
            val json = gsonCreate().toJson(printer)
            try {
                // The MDest is turned into a PrinterResponse by a JSON round-trip. A parse failure
                // leaves testPrinter null, and that null is still handed to printTest.
                gsonCreate().fromJson(json, GetPrinterModel.Response.PrinterResponse::class.java)
            } catch (e: Exception) {
                null
            }
        }
        PrinterCommon().printTest(this, testPrinter, object : CorePrinterCommonListener(){
            override fun onConnectionFail() {
                Toast.makeText(this@PrinterSettingListingActivity, "onConnectionFail !!", Toast.LENGTH_SHORT).show()
            }
            override fun onPrinted() {
                Toast.makeText(this@PrinterSettingListingActivity, count.toString(), Toast.LENGTH_SHORT).show()
                if (count > 0) {
                    forLoopTest(printer, count - 1, testPrinter)
                }
            }
        })
    }

    private fun warpCmdGrp1() {
        getCmdGrp1 {
            getListing()
        }
    }

    /**
     * onNext runs only after a successful response. A failure goes to the dialog callbacks under
     * the CMD_GRP_1 tag instead.
     */
    private fun getCmdGrp1(onNext :()->Unit) {
        PrinterApi().cmdGrp1(this, CmdGrp1Model.Request(), object : ApiAlertActivityListener<CmdGrp1Model.Response>(this, "TAG_API_CMD_GRP_1") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp1Model.Response?, responseAlert: BaseResponseAlert?,cmdGrp3: BaseCmdGrp3?) {
                mCmdGrp1 = data
                onNext()
            }
        })
    }

    private fun getCmdGrp3ForPrintTest() {
        showLoadingProgress(this,supportFragmentManager)
        val req = CmdGrp3Model.Request()
        // Unlike the edit request, this request sets viewMode to 0.
        req.viewMode = 0
        req.controlSessionRequest = controlSession ?: ArrayList()
        PrinterApi(mDestId).cmdGrp3(this, req, object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3_FOR_PRINT_TEST") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?,cmdGrp3: BaseCmdGrp3?) {
                // The loading dialog is dismissed before printing, so the print runs without it.
                // If the response has no MDest, nothing is printed.
                dismissLoadingProgress(this@PrinterSettingListingActivity,supportFragmentManager)
                data?.mDest?.firstOrNull()?.let { mDest ->
                    val json = gsonCreate().toJson(mDest)
                    val printer = try {
                        gsonCreate().fromJson(json, GetPrinterModel.Response.PrinterResponse::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    PrinterCommon().printTest(this@PrinterSettingListingActivity,printer,object : CorePrinterCommonListener(){
                        override fun onConnectionFail() {
                            // Whether the print succeeds or the connection fails, if a control
                            // session was sent, the Session entry matching the first item's
                            // cSXsysId is cleared. Only that first item is removed.
                            if ((controlSession?.size ?: 0)>0){
                                val removes = arrayListOf<ControlSessionModel>().apply {
                                    add(ControlSessionModel().apply {
                                        cSXsysId  = controlSession!![0].cSXsysId
                                    })
                                }
                                Session(this@PrinterSettingListingActivity).clear(removes)
                            }
                        }
                        override fun onPrinted() {
                            if ((controlSession?.size ?: 0)>0){
                                val removes = arrayListOf<ControlSessionModel>().apply {
                                    add(ControlSessionModel().apply {
                                        cSXsysId  = controlSession!![0].cSXsysId
                                    })
                                }
                                Session(this@PrinterSettingListingActivity).clear(removes)
                            }
                        }
                    })
                }
            }
        })
    }

    private fun getCmdGrp3ForNew() {
        showLoadingProgress(this,supportFragmentManager)
        val req = CmdGrp3Model.Request()
        // A new printer is always requested without a destination id and with an empty
        // control-session list. The confirm dialog's retry for this tag therefore resends the same
        // request.
        req.controlSessionRequest = ArrayList()
        PrinterApi().cmdGrp3(this, req, object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3_FOR_NEW") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?,cmdGrp3: BaseCmdGrp3?) {
                start(PrinterSettingActivity.newInstance(this@PrinterSettingListingActivity, mCmdGrp1, data), this@PrinterSettingListingActivity, REQ_ADD_PRINTER)
                dismissLoadingProgress(this@PrinterSettingListingActivity,supportFragmentManager)
            }
        })
    }

    private fun getCmdGrp3ForEdit() {
        showLoadingProgress(this,supportFragmentManager)
        val req = CmdGrp3Model.Request()
        req.controlSessionRequest = controlSession ?: ArrayList()
        PrinterApi(mDestId).cmdGrp3(this, req, object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3_FOR_EDIT") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?,cmdGrp3: BaseCmdGrp3?) {
                start(PrinterSettingActivity.newInstance(this@PrinterSettingListingActivity, mCmdGrp1, data), this@PrinterSettingListingActivity, REQ_ADD_PRINTER)
                dismissLoadingProgress(this@PrinterSettingListingActivity,supportFragmentManager)
            }
        })
    }

    private fun getListing(isScrollLoad:Boolean? = null,isError:Boolean? = false) {

        val req = ListingModel.Request()

        // If the request has no filter, neither the search text nor pagingTo is set.
        req.filter?.search = inputText_Search.text

        // Passing null keeps the scroll/refresh mode of the previous call. The connection-lost
        // retry relies on this to repeat the same kind of load.
        if (isScrollLoad!=null){
            mPaging.isScrollLoad = isScrollLoad
        }

        if (mPaging.isScrollLoad){
            // The page size grows only on a new scroll load. A retry passes isError true so the
            // size that was already raised is not raised again.
            if (isError == false && !mPaging.isLastPage) {
                mPaging.currentPageSize+=20
            }
        }
        else{
            // A refresh keeps currentPageSize, so it reloads as many rows as are already shown
            // instead of going back to the first page.
            mPaging.isLastPage = false
            swipeRefresh.isRefreshing = true
        }

        // pagingTo is an upper row count, and the response replaces the whole list rather than
        // adding a page.
        req.filter?.pagingTo = mPaging.currentPageSize

        PrinterApi().listing(this, req, object : ApiAlertActivityListener<ListingModel.Response>(this, "TAG_API_LISTING") {
            override fun alertSuccess(oResponse: ServiceResponse, data: ListingModel.Response?, responseAlert: BaseResponseAlert?,cmdGrp3: BaseCmdGrp3?) {
                dataPrinter = data?.uspMDest ?: ArrayList()
                // A short answer means there is no more data. For example, with currentPageSize 40
                // and 35 rows back, isLastPage becomes true, while 40 rows back leaves it false.
                mPaging.isLastPage = mPaging.currentPageSize>dataPrinter.size
                mPaging.isScrollLoad = false
                setAdapter()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled results leave the list as it is.
        if (requestCode == REQ_ADD_PRINTER && resultCode == Activity.RESULT_OK) getListing()
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)

        // The confirm button repeats the tagged call. For edit and test print, it first copies the
        // control-session list from the dialog's CmdGrp3 so the repeated request carries it.
        when(tag){
            "TAG_API_CMD_GRP_3_FOR_PRINT_TEST" ->{
                controlSession = cmdGrp3?.controlSessionRequest
                getCmdGrp3ForPrintTest()
            }
            "TAG_API_CMD_GRP_3_FOR_EDIT"->{
                controlSession = cmdGrp3?.controlSessionRequest
                getCmdGrp3ForEdit()
            }
            "TAG_API_CMD_GRP_3_FOR_NEW"->{
                getCmdGrp3ForNew()
            }
        }
    }


    override fun onApiAlertDialogErrorDismiss(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertErrorClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertMessageClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogServiceErrorClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        // Leaving the connection-lost dialog on the CmdGrp1 call closes the screen, since the
        // setting screens need mCmdGrp1.
        when(tag){
            "TAG_API_CMD_GRP_1"->{
                finish()
            }
            "TAG_API_LISTING"->{
                swipeRefresh.isRefreshing = false
                if (recyclerView.adapter is PrinterSettingListingRecyclerAdapter) {
                    (recyclerView.adapter as PrinterSettingListingRecyclerAdapter).removeLoading()
                }
                // Marking the last page stops the scroll listener from asking for more after the
                // loading row is removed.
                mPaging.isLastPage = true
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when(tag){
            "TAG_API_CMD_GRP_1" ->{
                warpCmdGrp1()
            }
            "TAG_API_LISTING" ->{
                // Retrying the listing keeps the earlier mode and sets isError, so the page size
                // from the failed attempt is reused.
                getListing(null,true)
            }
            "TAG_API_CMD_GRP_3_FOR_PRINT_TEST"->{
                getCmdGrp3ForPrintTest()
            }
            "TAG_API_CMD_GRP_3_FOR_EDIT"->{
                getCmdGrp3ForEdit()
            }
            "TAG_API_CMD_GRP_3_FOR_NEW"->{
                getCmdGrp3ForNew()
            }
        }
    }

}
