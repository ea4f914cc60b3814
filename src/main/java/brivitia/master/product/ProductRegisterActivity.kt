/*
 * Lists products by name with paging and opens the matching register screen for a picked row, a
 * new product or a scan. initial loads CmdGrp1 first and the name list only after that succeeds,
 * and every screen started from here receives mCmdGrp1. Name results fill mProdNameItems, which
 * the recycler adapter shares. The scroll listener, swipe refresh and search field all go through
 * getProdName. API failures come back through the ApiDialog callbacks by tag, where each call is
 * either retried or closes the screen.
 */
package brivitia.master.product

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.paging.Paging
import brivitia.common.paging.PagingScrollListener
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.LayoutUtil
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.pullLeftPushRight
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XInputText
import brivitia.master.R
import brivitia.master.product.adapter.ProductCentralRecyclerAdapter
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.CmdGrp3Model
import brivitia.masterapi.product.ProdBarcodeModel
import brivitia.masterapi.product.ProdNameListingModel
import brivitia.masterapi.product.ProductApi

private const val REQ_PRODUCT_REGISTER_CENTRAL = 0
private const val REQ_PRODUCT_REGISTER_SCAN = 1
private const val REQ_PRODUCT_REGISTER_MANUAL = 2

private const val SS_PROD_BARCODE_ID       = "SS_PROD_BARCODE_ID"
private const val SS_PAGING                = "SS_PAGING"
private const val SS_SAVED_RECYCLER_LAYOUT_STATE = "SS_SAVED_RECYCLER_LAYOUT_STATE"
private const val SS_PROD_NAME_ITEMS       = "SS_PROD_NAME_ITEMS"
private const val SS_CMD_GRP_1             = "SS_CMD_GRP_1"

private const val    TAG_API_CMD_GRP_1               = "TAG_API_CMD_GRP_1"
private const val    TAG_API_CMD_GRP_3_FOR_CREATE_NEW= "TAG_API_CMD_GRP_3_FOR_CREATE_NEW"
private const val    TAG_API_PROD_NAME               = "TAG_API_PROD_NAME"
private const val    TAG_API_PROD_BARCODE            = "TAG_API_PROD_BARCODE"
private const val    TAG_API_CMD_GRP_3_FOR_EDIT      = "TAG_API_CMD_GRP_3_FOR_EDIT"

class ProductRegisterActivity: BaseActivity(), ApiDialog.OnApiAlertListener {

    /**
     * Read from the intent on every access; newInstance sets both, with defaults false and true.
     */
    private val closeAfterSave get() = intent.getBooleanExtra(Param.ARG_CLOSE_AFTER_SAVE, false)
    private val showFooter get() = intent.getBooleanExtra(Param.ARG_SHOW_FOOTER, true)

    /**
     * Filled by getCmdGrp1, passed to the central, manual and scan screens, and restored after
     * recreation.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Barcode id of the row picked last. getProdBarcode and getCmdGrp3ForEdit read it, so it is
     * set before either runs, and it is kept across recreation.
     */
    private var mProdBarcodeId: Int? = null

    /**
     * The adapter is built over this same list, so the clear and addAll in getProdName change what
     * it shows once it is notified.
     */
    private var mProdNameItems = ArrayList<ProdNameListingModel.Response>()
    /**
     * Holds the requested row count, whether the current load is a scroll load, and whether the
     * last page was reached. Saved and restored with the instance.
     */
    private var mPaging = Paging()

    /**
     * Layout manager state read in onRestoreInstanceState and applied after setAdapter.
     */
    private var savedRecyclerLayoutState: Parcelable? = null

    //region Api
    private fun getCmdGrp1(success: () -> Unit) {
        // Only alertSuccess is overridden. Failures reach the ApiDialog callbacks under
        // Tag.API_CMD_GRP_1, where they are retried or close the screen.
        ProductApi().cmdGrp1(this, CmdGrp1Model.Request(),
            object : ApiAlertActivityListener<CmdGrp1Model.Response>(this, Tag.API_CMD_GRP_1) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp1Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    // data may be null; the screens opened later then receive a null CmdGrp1.
                    mCmdGrp1 = data
                    success.invoke()
                }
            }
        )
    }

    private fun getCmdGrp3ForCreateNew() {
        // The loading dialog is closed in alertSuccess after the manual screen has been started.
        showLoadingProgress(this, supportFragmentManager)
        ProductApi().cmdGrp3(this, CmdGrp3Model.Request(),
            object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, Tag.API_CMD_GRP_3_FOR_CREATE_NEW) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    // Opens the manual register screen with mCmdGrp1 and the fresh CmdGrp3
                    // response.
                    start(
                        ProductRegisterManualActivity.newInstance(
                            this@ProductRegisterActivity, mCmdGrp1, data
                        ),
                        this@ProductRegisterActivity,
                        REQ_PRODUCT_REGISTER_MANUAL
                    )
                    dismissLoadingProgress(this@ProductRegisterActivity, supportFragmentManager)
                }
            }
        )
    }

    private fun getCmdGrp3ForEdit() {
        showLoadingProgress(this, supportFragmentManager)
        // Sends controlSession when it is set, otherwise an empty list. An item click clears it,
        // and the session confirm in onApiAlertDialogAlertConfirmRightClick fills it before
        // calling again.
        ProductApi(mProdBarcodeId).cmdGrp3(this, CmdGrp3Model.Request().apply {
            controlSessionRequest = controlSession ?: ArrayList()
        }, object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, Tag.API_CMD_GRP_3_FOR_EDIT) {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // prodCentralFlag of the first product picks the screen. "Y" opens the central
                // screen in edit mode and "N" opens the manual screen. Any other value, or no
                // product, opens nothing.
                when (data?.mProduct?.firstOrNull()?.prodCentralFlag) {
                    "Y" -> {
                        start(
                            ProductRegisterCentralActivity.newInstance(
                                this@ProductRegisterActivity, mCmdGrp1, data, "Y"
                            ),
                            this@ProductRegisterActivity, REQ_PRODUCT_REGISTER_CENTRAL
                        )
                    }

                    "N" -> {
                        start(
                            ProductRegisterManualActivity.newInstance(
                                this@ProductRegisterActivity, mCmdGrp1, data
                            ),
                            this@ProductRegisterActivity, REQ_PRODUCT_REGISTER_MANUAL
                        )
                    }
                }
                // Runs for every flag value, so the loading dialog closes even when no screen
                // opens.
                dismissLoadingProgress(this@ProductRegisterActivity, supportFragmentManager)
            }
        }
        )
    }

    private fun getProdBarcode() {
        ProductApi().prodBarcode(this, ProdBarcodeModel.Request().apply {
            comId = XApp.getInstance()?.userInfo?.comId
            prodBarcodeId = mProdBarcodeId
        }, object : ApiAlertActivityListener<ProdBarcodeModel.Response>(this, Tag.API_PROD_BARCODE) {
            override fun alertSuccess(oResponse: ServiceResponse, data: ProdBarcodeModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // Copies each list of the barcode response into a new CmdGrp3 response, giving the
                // central screen the same shape that getCmdGrp3ForEdit gives it. Null lists stay
                // null.
                val cmdGP = CmdGrp3Model.Response().apply {
                    mProduct = data?.mProduct?.let { ArrayList(it) }
                    mProdBarcode = data?.mProdBarcode?.let { ArrayList(it) }
                    mProdPack = data?.mProdPack?.let { ArrayList(it) }
                    mProdLot = data?.mProdLot?.let { ArrayList(it) }
                }
                // With "N" the central screen clears the product, pack and barcode ids and stamps
                // the user's company and department, so the save is sent as a new product.
                start(
                    ProductRegisterCentralActivity.newInstance(
                        this@ProductRegisterActivity, mCmdGrp1, cmdGP, "N"
                    ),
                    this@ProductRegisterActivity, REQ_PRODUCT_REGISTER_CENTRAL
                )
            }
        }, true)
    }

    /**
     * isScrollLoad null keeps the current mode, true appends a page and false starts a fresh
     * search. isError true keeps the page size so a retry asks for the same rows.
     * isBarcodeDetector is passed on to the sound alert.
     */
    private fun getProdName(isScrollLoad: Boolean? = null, isError: Boolean? = false, isBarcodeDetector: Boolean? = null) {
        ProductApi().prodName(this, ProdNameListingModel.Request().apply {
            comId = XApp.getInstance()?.userInfo?.comId
            // Only trailing spaces are removed; leading spaces are sent as typed.
            prodName = findViewById<XInputText>(R.id.inputText_Search).text?.trimEnd()

            isScrollLoad?.let { mPaging.isScrollLoad = it }

            if (mPaging.isScrollLoad) {
                if (isError == false) {
                    if (!mPaging.isLastPage) {
                        // Each scroll load asks for 20 more rows, so 20 becomes 40. The increase
                        // is skipped on an error retry and once the last page is reached.
                        mPaging.currentPageSize += 20
                    }
                }
            } else {
                // A fresh search clears the last-page mark and shows the refresh spinner.
                // currentPageSize is left as it is, so the list reloads as many rows as were
                // already reached.
                mPaging.isLastPage = false
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply {
                    isRefreshing = true
                }
            }

            // The server is asked for rows up to currentPageSize, and the response replaces the
            // whole list rather than being appended.
            filter?.pagingTo = mPaging.currentPageSize
        }, object : ApiAlertActivityListener<Array<ProdNameListingModel.Response>>(this, Tag.API_PROD_NAME) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<ProdNameListingModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mProdNameItems.clear()
                data?.let { mProdNameItems.addAll(it) }

                // Fewer rows than requested marks the end. Asking for 40 and getting 35 sets
                // isLastPage; getting 40 leaves scrolling open.
                mPaging.isLastPage = mPaging.currentPageSize > mProdNameItems.size
                // Clearing the flag makes the next getProdName call a fresh search unless it
                // passes true.
                mPaging.isScrollLoad = false

                // An empty result plays the error sound; any rows play the success sound.
                if (mProdNameItems.isEmpty()) {
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this@ProductRegisterActivity, isBarcodeDetector)
                } else {
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@ProductRegisterActivity, isBarcodeDetector)
                }

                // setAdapter also stops the refresh spinner and switches the empty-data view.
                setAdapter()
            }
        })
    }
    //endregion

    private fun initial() {
        // The name list loads only after CmdGrp1 succeeds, so rows are never clickable while
        // mCmdGrp1 is still unloaded.
        getCmdGrp1 {
            getProdName()
        }
    }

    //region Widget
    internal fun setAdapter() {
        // Stops the swipe spinner that a fresh search in getProdName started.
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }

        // The adapter and its scroll listener are built once. Later calls only hand over the list
        // and redraw, so the listener is not added twice.
        if (findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this)

            ProductCentralRecyclerAdapter(mProdNameItems).apply {
                // registerFlag picks the path. "N" loads the barcode data and opens the central
                // screen as new; "Y" loads CmdGrp3 for editing. Other values do nothing.
                setOnItemClickListener { _, response ->
                    response?.registerFlag?.let {
                        when (it) {
                            "N" -> {
                                mProdBarcodeId = response.prodBarcodeId
                                getProdBarcode()
                            }

                            "Y" -> {
                                mProdBarcodeId = response.prodBarcodeId
                                // A new edit starts without a control session; only the session
                                // confirm sets one.
                                controlSession = null
                                getCmdGrp3ForEdit()
                            }
                        }
                    }
                }

                findViewById<RecyclerView>(R.id.recyclerView).apply {
                    addOnScrollListener(object : PagingScrollListener() {
                        // Reads the mPaging field on every call, so the object restored in
                        // onRestoreInstanceState is the one used.
                        override fun getIsLastPage(): Boolean = mPaging.isLastPage
                        override fun getIsLoading(): Boolean = lastItemLoading

                        override fun onLoadMore() {
                            // The next page is requested only when the adapter's addLoading
                            // returns true; lastItemLoading also comes from the adapter.
                            if (addLoading()) {
                                getProdName(true)
                            }
                        }
                    })
                }
                findViewById<RecyclerView>(R.id.recyclerView).adapter = this@apply
            }
        } else {
            (findViewById<RecyclerView>(R.id.recyclerView).adapter as? ProductCentralRecyclerAdapter)?.apply {
                // Points the adapter at mProdNameItems and redraws every row, because the list was
                // refilled in place.
                data = mProdNameItems
                notifyDataSetChanged()
            }
        }

        // Shows the empty-data layout instead of the list when there are no rows.
        LayoutUtil.showHideViewEmptyData(
            findViewById(R.id.recyclerView),
            findViewById(R.id.layout_Empty_Data),
            mProdNameItems.isEmpty()
        )
    }

    private fun setWidgetEvent() {
        //region SwipeRefresh
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            // Pull to refresh runs a fresh search with the current search text.
            getProdName(false)
        }
        //endregion

        //region Constraint - Button (Left, Right)
        findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                getCmdGrp3ForCreateNew()
            }
        })
        findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The left footer button opens the scanner with mCmdGrp1. Its request code is
                // passed over in onFinishAll.
                start(
                    ProductRegisterScanActivity.newInstance(this@ProductRegisterActivity, mCmdGrp1),
                    this@ProductRegisterActivity, REQ_PRODUCT_REGISTER_SCAN
                )
            }
        })
        //endregion

        //region InputText
        findViewById<XInputText>(R.id.inputText_Search).setOnXEditorActionListener { _, integer, keyEvent ->
            if (keyEnterDown(keyEvent) || actionIMESearch(integer)) {
                // A hardware Enter and the IME search action both run a fresh search. Only Enter
                // sets isBarcodeDetector for the sound alert.
                getProdName(false, isBarcodeDetector = keyEnterDown(keyEvent))
            }
            true
        }
        //endregion
    }
    //endregion

    //region Other
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the central screen is acted on here.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQ_PRODUCT_REGISTER_CENTRAL -> {
                    // With closeAfterSave, the central result, which holds the barcode and unit
                    // ids, is passed straight back to this screen's caller.
                    if (closeAfterSave) {
                        setResult(RESULT_OK, data)
                        finish()
                    } else {
                        // Otherwise the list reloads so the saved row shows its new state.
                        getProdName(false)
                    }
                }
            }
        }
    }

    override fun getOnFinishTransition() {
        pullLeftPushRight(this)
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The scan request code does not reach the base handling; every other code goes to
            // super.
            REQ_PRODUCT_REGISTER_SCAN -> {}
            else -> super.onFinishAll(requestCode, resultCode, data)
        }
    }
    //endregion

    //region Activity life cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_register)
        // setWidgetEvent must follow setContentView because it looks up the views.
        setDefaultToolbar(getString(R.string.product_register))
        setWidgetEvent()

        //region Constraint - Footer
        findViewById<View>(R.id.constraint_Footer).apply {
            // The footer is hidden when the caller passed showFooter false.
            visibility = if (!showFooter) View.GONE else View.VISIBLE
        }
        //endregion

        if (savedInstanceState == null) {
            // After recreation nothing is fetched; the list, CmdGrp1 and paging come back in
            // onRestoreInstanceState instead.
            initial()
        }
    }

    override fun onPause() {
        super.onPause()
        // The scan sound util is enabled while this screen is in the background and disabled while
        // it is visible. The scan screen does the same in onStart and onStop.
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(this)
    }

    override fun onResume() {
        super.onResume()
        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //region ArrayList
        outState.putParcelableArrayList(Param.SS_PROD_NAME_ITEMS, mProdNameItems)
        //endregion

        //region Parcelable
        outState.putParcelable(Param.SS_CMD_GRP_1, mCmdGrp1)
        //endregion

        //region Int
        outState.putInt(Param.SS_PROD_BARCODE_ID, mProdBarcodeId)
        //endregion

        //region Object
        outState.putParcelable(Param.SS_PAGING, mPaging)
        //endregion

        //region Save recycler view position
        val recycleState = findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.onSaveInstanceState()
        // The recycler position comes from the layout manager and is null when none is set.
        outState.putParcelable(Param.SS_SAVED_RECYCLER_LAYOUT_STATE, recycleState)
        //endregion
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        //region ArrayList
        mProdNameItems = savedInstanceState?.takeIf {
            // A missing list falls back to an empty one, so the adapter always gets a list.
            it.get(Param.SS_PROD_NAME_ITEMS) != null
        }?.getParcelableArrayList(Param.SS_PROD_NAME_ITEMS) ?: arrayListOf()
        //endregion

        //region Parcelable
        mCmdGrp1 = savedInstanceState?.getParcelable(Param.SS_CMD_GRP_1)
        //endregion

        setAdapter()

        //region Save recycler view position
        savedRecyclerLayoutState = savedInstanceState?.getParcelable(Param.SS_SAVED_RECYCLER_LAYOUT_STATE)
        // The saved position is applied after setAdapter has filled the list, so there are items
        // to scroll to.
        val recyclerViewState = findViewById<RecyclerView>(R.id.recyclerView).layoutManager
        recyclerViewState?.onRestoreInstanceState(savedRecyclerLayoutState)
        //endregion

        //region Int
        mProdBarcodeId = savedInstanceState?.getIntOrNull(Param.SS_PROD_BARCODE_ID)
        //endregion

        //region Object
        mPaging = savedInstanceState?.getParcelable(Param.SS_PAGING) ?: Paging()
        //endregion
    }
    //endregion

    //region ApiDialog resultListener
    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        // A null tag returns at once. Only the edit call reacts to the confirm, and only in its
        // session case.
        when (tag ?: return) {
            Tag.API_CMD_GRP_3_FOR_EDIT -> {
                responseAlert.onAlertCase(object : AlertCaseListener {
                    override fun onSession() {
                        // Retries the edit load with the control session taken from the alert's
                        // CmdGrp3.
                        controlSession = cmdGrp3?.controlSessionRequest
                        getCmdGrp3ForEdit()
                    }
                })
            }
        }
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag ?: return) {
            Tag.API_PROD_NAME -> {
                // Giving up on the name load stops the spinner, removes the loading row and sets
                // isLastPage, so scrolling stops asking for more.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

                (findViewById<RecyclerView>(R.id.recyclerView).adapter as? ProductCentralRecyclerAdapter)?.apply {
                    removeLoading()
                }

                mPaging.isLastPage = true
            }
            Tag.API_CMD_GRP_1 -> {
                // Giving up on CmdGrp1 closes the screen.
                finish()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag ?: return) {
            Tag.API_CMD_GRP_1 -> {
                // A retry repeats the whole start-up chain: CmdGrp1, then the name list.
                getCmdGrp1 {
                    getProdName()
                }
            }
            // isError true keeps currentPageSize, so a failed scroll load asks for the same rows
            // again. isScrollLoad is not passed, so the mode of the failed call is kept.
            Tag.API_PROD_NAME -> getProdName(isError = true)
            Tag.API_PROD_BARCODE -> getProdBarcode()
            Tag.API_CMD_GRP_3_FOR_EDIT -> getCmdGrp3ForEdit()
            Tag.API_CMD_GRP_3_FOR_CREATE_NEW -> getCmdGrp3ForCreateNew()
        }
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        // A service error on CmdGrp1 or on the name list closes the screen; other tags get only
        // the base handling.
        when (tag ?: return) {
            Tag.API_CMD_GRP_1,
            Tag.API_PROD_NAME -> {
                finish()
            }
        }
    }
    //endregion

    private object Tag {
        /**
         * Tags given to each ApiAlertActivityListener and handed back to the dialog callbacks to
         * tell which call failed.
         */
        const val API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
        const val API_CMD_GRP_3_FOR_EDIT = "TAG_API_CMD_GRP_3_FOR_EDIT"
        const val API_CMD_GRP_3_FOR_CREATE_NEW = "TAG_API_CMD_GRP_3_FOR_CREATE_NEW"
        const val API_PROD_BARCODE = "TAG_API_PROD_BARCODE"
        const val API_PROD_NAME = "TAG_API_PROD_NAME"
    }

    /**
     * Keys for the saved instance state and for the two intent extras read by closeAfterSave and
     * showFooter.
     */
    private object Param {
        //region Save instance
        //region Save class
        const val SS_PROD_NAME_ITEMS = "SS_PROD_NAME_ITEMS"
        const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
        const val SS_PROD_BARCODE_ID = "SS_PROD_BARCODE_ID"
        const val SS_PAGING = "SS_PAGING"
        const val SS_SAVED_RECYCLER_LAYOUT_STATE = "SS_SAVED_RECYCLER_LAYOUT_STATE"
        //endregion
        //endregion

        //region Intent
        const val ARG_SHOW_FOOTER = "ARG_SHOW_FOOTER"
        const val ARG_CLOSE_AFTER_SAVE = "ARG_CLOSE_AFTER_SAVE"
        //endregion
    }

    companion object {
        /**
         * The defaults show the footer and keep the screen open after a central save.
         */
        fun newInstance(context: Context, showFooter: Boolean = true, closeAfterSave: Boolean = false): Intent =
            Intent().apply {
                setClass(context, ProductRegisterActivity::class.java)
                putExtra(Param.ARG_SHOW_FOOTER, showFooter)
                putExtra(Param.ARG_CLOSE_AFTER_SAVE, closeAfterSave)
            }
    }
}
