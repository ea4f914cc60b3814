/*
 * Lists products from ProductApi().prodName, narrowed by the search box and a drawer filter, lets
 * the user select class-3 rows, and registers the selection one item at a time, each through a
 * cmdGrp3 call followed by a command call. Startup loads mCmdGrp1 first and only then the list,
 * because the register, scan and save paths hand mCmdGrp1 on. Scrolling raises mPaging's page size
 * by 20 and fetches the whole list again up to that size. Results from the scan and central
 * register screens adjust the selection and reload the list. The list, selection, paging and
 * filter survive recreation through the saved state. API failures are routed back by tag.
 */
package brivitia.master.product2

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.navigation.NavigationView

import brivitia.common.activity.BaseActivity
import brivitia.common.adapter.FlexBoxFilterAdapter
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.fragment.FilterFragmentListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.paging.Paging
import brivitia.common.paging.PagingScrollListener
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.LayoutUtil
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.setFlexboxLayout
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.XInputText
import brivitia.master.R
import brivitia.master.product.ProductRegisterCentralActivity
import brivitia.master.product2.adapter.Product2RegisterRecyclerAdapter
import brivitia.master.product2.bottomsheet.Product2RegisterBottomSheetFragment
import brivitia.master.product2.common.Product2Common
import brivitia.master.product2.filter.Product2RegisterFilterFragment
import brivitia.master.product2.filter.Product2RegisterFilterListener
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.CmdGrp3Model
import brivitia.masterapi.product.ProdNameListingModel
import brivitia.masterapi.product.ProductApi

// สินค้า-2 นับสต๊อก - ลงทะเบียนสินค้า
private const val SS_FILTER = "SS_FILTER"
private const val SS_PAGING = "SS_PAGING"
private const val SS_PROD_NAME_ITEMS = "SS_PROD_NAME_ITEMS"
private const val SS_PROD_NAME_ITEMS_SELECTED = "SS_PROD_NAME_ITEMS_SELECTED"
private const val TAG_API_PROD_NAME = "TAG_API_PROD_NAME"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_PRODUCT = "TAG_API_CMD_GRP_3_PRODUCT"
private const val TAG_BOTTOM_SHEET_PRODUCT_2_REGISTER = "TAG_BOTTOM_SHEET_PRODUCT_2_REGISTER"
private const val TAG_FILTER_FRAGMENT = "TAG_FILTER_FRAGMENT"

private const val REQ_PRODUCT2_IN_SHOP = 0
private const val REQ_PRODUCT_2_REGISTER_SCAN = 1
private const val REQ_PRODUCT_REGISTER_CENTRAL = 2

/**
 * Also receives API alert dialog clicks, the bottom sheet's edit action and the filter fragment's
 * buttons, and each of these feeds back into the list load or the drawer.
 */
class Product2RegisterActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    Product2RegisterBottomSheetFragment.OnProduct2RegisterBottomSheetListener,
    Product2RegisterFilterListener {


    /**********
    ** [Companion Object]
    */
    companion object {

        /**
         * Builds an explicit intent for this screen with no extras, and the caller starts it.
         */
        fun newInstance(context: Context): Intent {
            val intent = Intent()
            intent.setClass(context, Product2RegisterActivity::class.java)
            return intent
        }

    }



    /**********
    ** [Property]
    */
    private var filter: FilterModel? = FilterModel()
    /**
     * Set from the drawer's filter fragment, and each time the drawer opens it is given the
     * current filter.
     */
    private var filterListener: FilterFragmentListener? = null
    /**
     * Loaded at start, and again on recreation, and passed to the editor, the scan screen and every
     * save command; it is not written to the saved state.
     */
    internal var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mMenu: Menu? = null
    /**
     * Holds the page size requested so far and the isScrollLoad and isLastPage flags, which
     * getProdName and the scroll listener both read and write.
     */
    internal var mPaging: Paging = Paging()
    internal var mProduct2RegisterAdapter: Product2RegisterRecyclerAdapter? = null
    /**
     * Items being registered by saveRecursive, read by index from 0 on each step; save sets it.
     */
    private var mSaveData: java.util.ArrayList<ProdNameListingModel.Response>? = null



    /**********
    ** [API Function]
    */
    internal fun cmdGrp1(onNext: (() -> Unit)) {
        // The response is stored in mCmdGrp1 before onNext runs, so code in onNext can pass it on.
        val oRequest = CmdGrp1Model.Request()
        ProductApi().cmdGrp1(this, oRequest, ApiAlertEvent.action(this, "TAG_API_CMD_GRP_1") {
            oServiceResponse, oResponse, oAlert, cmdGrp3 ->
                mCmdGrp1 = oResponse
                onNext()
        })
    }

    private fun cmdGrp3(mProdBarcodeId: Int?, onNext: ((oResponse: CmdGrp3Model.Response?) -> Unit)) {
        val oRequest = CmdGrp3Model.Request()
        // The request carries controlSession, or an empty list when that is null.
        oRequest.controlSessionRequest = controlSession ?: ArrayList()
        // The barcode id goes to the ProductApi constructor rather than to the request, and the
        // raw response is handed to onNext.
        ProductApi(mProdBarcodeId).cmdGrp3(this, oRequest, ApiAlertEvent.action(this, "TAG_API_CMD_GRP_3_PRODUCT") { oServiceResponse, oResponse, oAlert, cmdGrp3 ->
            onNext(oResponse)
        })
    }

    /**
     * Fetches the product list and replaces the adapter data with it. isScrollLoad marks a scroll
     * load, isError stops a retry from growing the page size a second time, and isBarcodeDetector
     * only goes to the alert sound.
     */
    private fun getProdName(isScrollLoad: Boolean? = null, isError: Boolean? = false, isBarcodeDetector: Boolean? = null, onNext: (() -> Unit) = {}) {
        val oRequest = ProdNameListingModel.Request()
        oRequest.comId = XApp.getInstance()?.userInfo?.comId
        // The name sent is trimmed at its end, while filter.search below gets the untrimmed text.
        findViewById<XInputText>(R.id.inputText_Search).text?.trimEnd().also { oRequest.prodName = it }
        oRequest.registerFlag = "N" // Use when Register Product

        val prodTypIds = ArrayList<Int>()
        val prodGrpIds = ArrayList<Int>()
        val brandIds = ArrayList<Int>()
        // Filter items are sorted into three id lists by tag. Items with no tag or another tag are
        // skipped, and a matching item with a null id throws.
        filter?.items?.forEach {
            when(it.tag ?: return@forEach) {
                "TAG_PROD_GRP_ID" -> prodGrpIds.add(it.id!!)
                "TAG_PROD_TYP_ID" -> prodTypIds.add(it.id!!)
                "TAG_BRAND_ID" -> brandIds.add(it.id!!)
            }
        }

        // An empty list is sent as null, not as an empty array.
        oRequest.prodTypId = if (prodTypIds.isEmpty()) null else prodTypIds.toIntArray()
        oRequest.prodGrpId = if (prodGrpIds.isEmpty()) null else prodGrpIds.toIntArray()
        oRequest.brandId = if (brandIds.isEmpty()) null else brandIds.toIntArray()

        // A null isScrollLoad keeps the mode already set, such as the true left behind by a scroll
        // load that failed, because only a success resets it.
        if(isScrollLoad != null) {
            mPaging.isScrollLoad = isScrollLoad
        }
        // Example: page size 20, not the last page, no error, so it becomes 40 and 40 rows are
        // asked for. A retry after a lost connection passes isError true, so the size already
        // grown by the failed call is used as is.
        if (mPaging.isScrollLoad) {
            if(isError == false && !mPaging.isLastPage) {
                mPaging.setCurrentPageSize(mPaging.getCurrentPageSize() + 20)
            }
        } else {
            // Any other load keeps the page size reached so far, so a refresh reloads as many rows
            // as were shown, and it clears isLastPage so scrolling can continue.
            mPaging.isLastPage = false
            setSwipeRefresh(true)
        }
        oRequest.filter?.pagingTo = mPaging.getCurrentPageSize()
        oRequest.filter?.search = findViewById<XInputText>(R.id.inputText_Search)?.text
        ProductApi().prodName(this, oRequest, object: ApiAlertActivityListener<Array<ProdNameListingModel.Response>>(this, "TAG_API_PROD_NAME") {

            override fun alertSuccess(oResponse: ServiceResponse, data: Array<ProdNameListingModel.Response>?, oAlert: BaseResponseAlert?, oCmdGrp3: BaseCmdGrp3?) {
                val items = data?.toCollection(java.util.ArrayList<ProdNameListingModel.Response>()) ?: java.util.ArrayList()
                // Fewer rows than asked means the end was reached. Asking 40 and getting 35 sets
                // isLastPage, while getting exactly 40 leaves more to load.
                mPaging.isLastPage = mPaging.getCurrentPageSize() > items.size
                // Reset so that the next call without an argument is a full reload.
                mPaging.isScrollLoad = false

                // No rows plays the error sound and any rows play the success sound.
                if(items.isEmpty())
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this@Product2RegisterActivity, isBarcodeDetector)
                else
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@Product2RegisterActivity, isBarcodeDetector)

                // The whole result replaces the adapter data, which also stops the refresh
                // spinner.
                notifyDataAdapter(items, null)
                onNext()
            }

        })
    }



    /**********
    ** [Method]
    */
    private fun drawerClose() {
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(findViewById<NavigationView>(R.id.navigationView))
    }

    private fun drawerOpen() {
        findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(findViewById<NavigationView>(R.id.navigationView))
    }

    /**
     * Only for a fresh start: installs the filter fragment, then loads mCmdGrp1 and the list.
     */
    private fun initial() {
        setDrawerFragment()
        warpCmdGrp1()
    }

    /**
     * Stops the spinner, gives data and selection to the adapter, and shows the empty view instead
     * of the list when data is null or empty.
     */
    internal fun notifyDataAdapter(data: java.util.ArrayList<ProdNameListingModel.Response>?, selected: java.util.ArrayList<ProdNameListingModel.Response>?) {
        setSwipeRefresh(false)
        mProduct2RegisterAdapter?.setData(data, selected)

        findViewById<RecyclerView>(R.id.recyclerView).also {
            LayoutUtil.showHideViewEmptyData(it, findViewById(R.id.layout_Empty_Data), (data == null || data.isEmpty()))
        }
    }

    /**
     * Fetches the cmdGrp3 response for the row's barcode id, then opens the central register
     * screen with it and mCmdGrp1. Its result comes back under REQ_PRODUCT_REGISTER_CENTRAL.
     */
    private fun openProductRegisterCentral(data: ProdNameListingModel.Response?) {
        cmdGrp3(data?.prodBarcodeId) { oResponse ->
            start(ProductRegisterCentralActivity.newInstance(this, mCmdGrp1, oResponse, "N"), this, REQ_PRODUCT_REGISTER_CENTRAL)
        }
    }

    private fun save() {
        // Nothing happens when no row is selected.
        if (mProduct2RegisterAdapter?.selectedSize() == 0) return
        mSaveData = mProduct2RegisterAdapter?.getSelected()
        // The progress shown here is dismissed when saveRecursive runs past the last item.
        progress {
            saveRecursive(0)
        }
    }

    /**
     * Registers mSaveData one item at a time: cmdGrp3 for the item's barcode, then command with
     * that response and mCmdGrp1, then the next index. With two items, indexes 0 and 1 each make
     * both calls, and index 2 finds no item and ends the run.
     */
    internal fun saveRecursive(index: Int) {
        val item = mSaveData?.getOrNull(index)
        if(item != null) {
            Product2Common.cmdGrp3(this, "TAG_API_CMD_GRP_3", item.prodBarcodeId) { oCmdGrp3Response ->
                Product2Common.command(this, "TAG_API_COMMAND", mCmdGrp1, oCmdGrp3Response) {
                    // An item leaves the selection only after its command returned, so a retry
                    // through save() takes only the items still selected.
                    saveRecursive(index + 1)
                    mProduct2RegisterAdapter?.removeSelected(item)
                }
            }

            return
        }

        // Past the last item a success dialog is shown, the list is reloaded and the progress is
        // dismissed.
        val oDialog = AlertIntervalDialog.Builder("", getString(R.string.register_product_successfully), 3000)
            .setImageTop(R.drawable.success)
        oDialog.show(supportFragmentManager)

        getProdName()
        dismissProgress()
    }

    /**
     * Creates the list adapter, wires row clicks, long clicks and scroll paging, and sets the
     * register button label to the selected count.
     */
    private fun setAdapter() {
        mProduct2RegisterAdapter = Product2RegisterRecyclerAdapter()

        (findViewById<XButton>(R.id.button_Register))?.also {
            it.text = String.format(getString(R.string.selected_items_format), mProduct2RegisterAdapter?.selectedSize())
        }

        mProduct2RegisterAdapter?.setOnItemClickListener { view, item ->
            when(item?.prodClassId) {
                1 -> {
                    openProductRegisterCentral(item)
                }

                3 -> {
                    mProduct2RegisterAdapter?.selected(item)
                }
            }

            // The label is rebuilt after every click so it matches selectedSize().
            findViewById<XButton>(R.id.button_Register)?.also {
                it.text = String.format(getString(R.string.selected_items_format), mProduct2RegisterAdapter?.selectedSize())
            }
        }

        mProduct2RegisterAdapter?.setOnItemLongClickListener { view, item ->
            when(item?.prodClassId) {
                3 -> {
                    Product2RegisterBottomSheetFragment.newInstance(item).show(supportFragmentManager, "TAG_BOTTOM_SHEET_PRODUCT_2_REGISTER")
                }
            }
            true
        }

        findViewById<RecyclerView>(R.id.recyclerView)?.also {
            it.setLinearVertical(this)
            it.adapter = mProduct2RegisterAdapter
            it.addOnScrollListener(object: PagingScrollListener() {

                override fun getIsLoading(): Boolean {
                    // A loading row at the end of the list means a load is already running.
                    return mProduct2RegisterAdapter?.getLastItemLoading() ?: false
                }

                override fun getIsLastPage(): Boolean {
                    return mPaging.isLastPage
                }

                override fun onLoadMore() {
                    // Load the next page only when the loading item was added
                    if(mProduct2RegisterAdapter?.addLoading() == true) {
                        // Passing true puts getProdName into scroll mode, so the page size grows
                        // by 20.
                        getProdName(true)
                    }
                }

            })
        }
    }

    private fun setDrawerFragment() {
        // The fragment is handed to setFilterFragmentListener directly, because commit does not
        // run at once and a lookup by tag right afterwards could miss it.
        val oTagFragment = Product2RegisterFilterFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.frame_DrawerRight, oTagFragment, "TAG_FILTER_FRAGMENT").commit()
        setFilterFragmentListener(oTagFragment)
    }

    /**
     * With a fragment given, it becomes the listener only if it is a BaseFilterFragment. Without
     * one, the fragment already held by the manager under the tag is looked up, as after
     * recreation.
     */
    private fun setFilterFragmentListener(oFragment: Fragment? = null) {
        if(oFragment != null) {
            if(oFragment is BaseFilterFragment) filterListener = oFragment
            return
        }

        (supportFragmentManager.findFragmentByTag("TAG_FILTER_FRAGMENT") as? BaseFilterFragment)?.also {
            filterListener = it
        }
    }

    /**
     * Builds the chip list of filter items on the first call and on later calls only gives it the
     * current filter. The chips are hidden when the filter has no items.
     */
    private fun setOrNotifyFilterAdapter() {
        val oAdapter = findViewById<RecyclerView>(R.id.recyclerView_FlexBoxFilter).adapter

        if(oAdapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView_FlexBoxFilter).also {
                it.setFlexboxLayout(this)

                val oAdapter = FlexBoxFilterAdapter(filter)

                // Tapping a chip removes the equal item from the filter, redraws the chips and
                // reloads the list with the smaller filter.
                oAdapter.setOnItemClickListener { view, item ->
                    filter?.items?.find { it == item }?.also {
                        filter?.items?.remove(it)
                    }
                    setOrNotifyFilterAdapter()
                    getProdName()
                }

                it.adapter = oAdapter
            }
        } else {
            findViewById<RecyclerView>(R.id.recyclerView_FlexBoxFilter).also {
                val oAdapter = it.adapter

                if (oAdapter is FlexBoxFilterAdapter) {
                    // The adapter is given the filter object itself, which can be a new one after
                    // a search or a restore.
                    oAdapter.data = filter
                    oAdapter.notifyDataSetChanged()
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView_FlexBoxFilter)
            ?.visibility = (if(filter?.items.isNullOrEmpty()) View.GONE else View.VISIBLE)
    }

    private fun setSwipeRefresh(isRefreshing: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).also {
            it.isRefreshing = isRefreshing
        }
    }

    /**
     * Wires the register button to save, swipe refresh and search to a full reload, the barcode
     * icon to the scan screen, and drawer opening to the filter fragment.
     */
    private fun setWidgetEvent() {
        findViewById<XButton>(R.id.button_Register)?.setOnXClickListener {
            save()
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            getProdName()
        }
        // The Enter key or the IME search action reloads the list, and the listener returns true
        // for every action.
        findViewById<XInputText>(R.id.inputText_Search).setOnXEditorActionListener { v, actionId, event ->
            if (keyEnterDown(event) || actionIMESearch(actionId)) {
                getProdName()
            }
            true
        }
        findViewById<XImageView>(R.id.imageView_Barcode)?.also {
            it.setOnClickListener {
                // The scan screen gets mCmdGrp1 and the current selection, and its result returns
                // under REQ_PRODUCT_2_REGISTER_SCAN.
                start(Product2RegisterScanActivity.newInstance(this, mCmdGrp1, mProduct2RegisterAdapter?.getSelected()), this, REQ_PRODUCT_2_REGISTER_SCAN)
            }
        }

        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(object: DrawerLayout.DrawerListener {

            override fun onDrawerStateChanged(newState: Int) {}

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerClosed(drawerView: View) {}

            override fun onDrawerOpened(drawerView: View) {
                // The fragment gets the current filter each time the drawer opens, so it shows
                // what the list is filtered by.
                filterListener?.onResumeFilter(filter)
            }

        })
    }

    /**
     * Shows progress, loads mCmdGrp1, then hides progress and loads the list. It is also the retry
     * after a lost connection on cmdGrp1.
     */
    private fun warpCmdGrp1() {
        progress {
            cmdGrp1 {
                dismissProgress()
                getProdName()
            }
        }
    }



    /**********
    ** [Native Method Override]
    */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled results change nothing, and the in-shop screen's request code has no branch
        // below.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {

            // Scan Barcode
            REQ_PRODUCT_2_REGISTER_SCAN -> {
                // An absent extra gives a null selection, and a present one that cannot be read
                // gives an empty list.
                val oProductItemsSelected = if (data?.getExtras()?.get("EXT_PROD_NAME_ITEMS_SELECTED") != null) {
                    data?.getParcelableArrayListExtra<ProdNameListingModel.Response>("EXT_PROD_NAME_ITEMS_SELECTED") ?: arrayListOf()
                } else {
                    null
                }

                // Keeps the rows shown, takes the selection from the scan screen, then reloads.
                mProduct2RegisterAdapter?.setData(mProduct2RegisterAdapter?.getData(), oProductItemsSelected)
                getProdName()
            }

            // Product Register Central
            REQ_PRODUCT_REGISTER_CENTRAL -> if (data != null) {
                val prodBarcodeId = data.getIntOrNull("EXT_PROD_BARCODE_ID")
                val uomId = data.getIntOrNull("EXT_UOM_ID")

                mProduct2RegisterAdapter?.also {
                    // A Response carrying only these two ids is passed to removeSelected to drop
                    // that row from the selection before the reload.
                    val prodName = ProdNameListingModel.Response()
                    prodName.prodBarcodeId = prodBarcodeId
                    prodName.uomId = uomId
                    it.removeSelected(prodName)
                }
                getProdName()
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(view: View?, tag: String?, dialog: Dialog?, oAlert: BaseResponseAlert?, oCmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(view, tag, dialog, oAlert, oCmdGrp3)
        // Closing any of these alerts stops the refresh spinner that a list load may have started.
        setSwipeRefresh(false)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(view: View?, tag: String?, dialog: Dialog?, oAlert: BaseResponseAlert?, oCmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(view, tag, dialog, oAlert, oCmdGrp3)
    }

    override fun onApiAlertDialogAlertErrorClick(view: View?, tag: String?, dialog: Dialog?, oAlert: BaseResponseAlert?, oCmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(view, tag, dialog, oAlert, oCmdGrp3)
        setSwipeRefresh(false)
    }

    override fun onApiAlertDialogAlertMessageClick(view: View?, tag: String?, dialog: Dialog?, oAlert: BaseResponseAlert?, oCmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(view, tag, dialog, oAlert, oCmdGrp3)
        setSwipeRefresh(false)
    }

    /**
     * Leaving after a lost connection: list and mCmdGrp1 failures close the screen, and save
     * failures clear the selection and reload the list. A null tag stops here.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(view, tag, dialog)
        setSwipeRefresh(false)

        when(tag ?: return) {
            "TAG_API_PROD_NAME" -> finish()
            "TAG_API_CMD_GRP_1" -> finish()
            "TAG_API_CMD_GRP_3", "TAG_API_COMMAND" -> {
                mProduct2RegisterAdapter?.clearSelected()
                getProdName()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(view, tag, dialog)
        // Retrying after a lost connection: the list load repeats with isError true, mCmdGrp1
        // loads again behind progress, and a save starts over from the items still selected.
        when(tag ?: return) {
            "TAG_API_PROD_NAME" -> getProdName(isError = true)
            "TAG_API_CMD_GRP_1" -> warpCmdGrp1()
            "TAG_API_CMD_GRP_3", "TAG_API_COMMAND" -> save()
        }
    }

    override fun onApiAlertDialogErrorDismiss(view: View?, tag: String?, dialog: Dialog?, oAlert: BaseResponseAlert?, oCmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(view, tag, dialog, oAlert, oCmdGrp3)
    }

    override fun onApiAlertDialogServiceErrorClick(view: View?, tag: String?, dialog: Dialog?, oAlert: BaseResponseAlert?, oCmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(view, tag, dialog, oAlert, oCmdGrp3)

        // Same routing as leaving after a lost connection: the screen closes on list and mCmdGrp1
        // errors, and save errors drop the selection and reload.
        when(tag ?: return) {
            "TAG_API_PROD_NAME" -> finish()
            "TAG_API_CMD_GRP_1" -> finish()
            "TAG_API_CMD_GRP_3", "TAG_API_COMMAND" -> {
                mProduct2RegisterAdapter?.clearSelected()
                getProdName()
            }
        }
    }

    override fun onBackPressed() {
        // Back closes an open filter drawer first and leaves the screen only when the drawer is
        // closed.
        if(findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(findViewById<NavigationView>(R.id.navigationView))) {
            drawerClose()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_2_register)
        setDefaultToolbar(this, getString(R.string.product_register))
        // Events and the adapter are set before any load, so the results of the first load reach
        // the adapter.
        setWidgetEvent()
        setAdapter()

        // On recreation the fragment and data come from saved state in onRestoreInstanceState, so
        // only mCmdGrp1 is loaded again.
        if(savedInstanceState == null) {
            initial()
        } else {
            cmdGrp1 {}
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_product2_register, menu)
        mMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onEditClickProduct2RegisterBottomSheet(prodNameListing: ProdNameListingModel.Response?, dialog: Dialog?) {
        openProductRegisterCentral(prodNameListing)
        dialog?.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_filter -> {
                drawerOpen()
            }
            R.id.product_in_shop -> {
                start(Product2InShopActivity.newInstance(this), this, REQ_PRODUCT2_IN_SHOP)
            }
        }

        // The action above is started and the result of super is still returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onProduct2RegisterFilterClearClick() {
        super.onProduct2RegisterFilterClearClick()
    }

    override fun onProduct2RegisterFilterCloseClick() {
        super.onProduct2RegisterFilterCloseClick()
        drawerClose()
    }

    override fun onProduct2RegisterFilterSearchClick(oFilter: FilterModel?) {
        super.onProduct2RegisterFilterSearchClick(oFilter)
        // The fragment's filter replaces the current one, then the chips are redrawn, the list is
        // reloaded and the drawer is closed.
        filter = oFilter
        setOrNotifyFilterAdapter()
        getProdName()
        drawerClose()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // State
        val ssProductItemsSelected = if (savedInstanceState?.get("SS_PROD_NAME_ITEMS_SELECTED") != null) {
            savedInstanceState?.getParcelableArrayList<ProdNameListingModel.Response>("SS_PROD_NAME_ITEMS_SELECTED")
        } else {
            null
        }

        val ssProductItems = if (savedInstanceState?.get("SS_PROD_NAME_ITEMS") != null) {
            savedInstanceState?.getParcelableArrayList<ProdNameListingModel.Response>("SS_PROD_NAME_ITEMS")
        } else {
            null
        }
        notifyDataAdapter(ssProductItems ?: ArrayList(), ssProductItemsSelected ?: ArrayList())

        // Paging is restored so that scroll loading continues from the size reached. filter
        // becomes null when its key is absent.
        mPaging = savedInstanceState?.getParcelable("SS_PAGING") ?: Paging()
        filter = savedInstanceState?.getParcelable("SS_FILTER")

        // The chips are rebuilt from the restored filter, and the listener from the fragment the
        // manager restored.
        setOrNotifyFilterAdapter()
        setFilterFragmentListener()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val oAdapter = mProduct2RegisterAdapter
        outState?.also {
            // The rows, selection, paging and filter written here are read back in
            // onRestoreInstanceState.
            it.putParcelableArrayList("SS_PROD_NAME_ITEMS", oAdapter?.getData())
            it.putParcelableArrayList("SS_PROD_NAME_ITEMS_SELECTED", oAdapter?.getSelected())
            it.putParcelable("SS_PAGING", mPaging)
            it.putParcelable("SS_FILTER", filter)
        }
    }



}
