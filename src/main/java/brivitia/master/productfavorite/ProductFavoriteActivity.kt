/*
 * Shows favourite product groups as a horizontal list, with a product fragment for the selected
 * group below it and a filter drawer. Loading runs as a chain passed to progress: the group-1 and
 * group-3 fetches cache their responses, then the listing loads and a group is selected. Selecting
 * a group swaps the product fragment and updates icons and menu items; the id -999 marks the "All"
 * entry. Create, rename, reorder and delete first store their request data in the activity's
 * fields, and connection-lost dialogs route retries by tag. Selection and cached responses are
 * saved to and rebuilt from the Bundle.
 */
package brivitia.master.productfavorite

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_product_favorite.*
import brivitia.common.activity.BaseActivity
import brivitia.common.adapter.FlexBoxFilterAdapter
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.fragment.FilterFragmentListener
import brivitia.common.listener.LongPressDragItemTouchHorizontalCallback
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.paging.Paging
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.isNullOrEmpty
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setFlexboxLayout
import brivitia.common.utility.setLinearHorizontal
import brivitia.common.utility.start
import brivitia.commonprinter.dialog.TypePrintBottomSheetFragment
import brivitia.master.R
import brivitia.master.product2.adapter.Product2InShopProdChkStkTypAdapter
import brivitia.master.product2.common.ProdChkTypCommon
import brivitia.master.product2.dialog.Product2ProdChkStkDialogFragment
import brivitia.master.product2.filter.Product2InShopFilterFragment
import brivitia.master.product2.filter.Product2InShopFilterListener
import brivitia.master.productfavorite.fragment.ProductFavoriteProdFragment
import brivitia.masterapi.prodchkstktyp.CmdGrp1Model
import brivitia.masterapi.prodchkstktyp.CmdGrp3Model
import brivitia.masterapi.prodchkstktyp.CommandModel
import brivitia.masterapi.prodchkstktyp.ListingModel
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypApi

/**
 * Request codes for the add and edit product screens; onActivityResult handles both the same way
 * and ignores resultCode.
 */
private const val REQ_IN_SHOP_ADD_PROD = 0
private const val REQ_IN_SHOP_EDIT_PROD = 1

/**
 * These SS_ values match the literal Bundle keys used in onSaveInstanceState and
 * onRestoreInstanceState.
 */
private const val SS_TAG_FRAGMENT_PROD = "SS_TAG_FRAGMENT_PROD"
private const val SS_FILTER = "SS_FILTER"
private const val SS_PROD_PROPERTY_ITEMS = "SS_PROD_PROPERTY_ITEMS"
private const val SS_PROD_PROPERTY_ITEMS_RESTORE = "SS_PROD_PROPERTY_ITEMS_RESTORE"
private const val SS_DEL_PROD_FLAG = "SS_DEL_PROD_FLAG"

private const val SS_COMMAND_PROD_CHK_STK_TYP = "SS_COMMAND_PROD_CHK_STK_TYP"
private const val SS_PROD_CHK_STK_TYP_ID = "SS_PROD_CHK_STK_TYP_ID"
private const val SS_PROD_CHK_STK_TYP_DELETE = "SS_PROD_CHK_STK_TYP_DELETE"
private const val SS_PROD_CHK_STK_TYP_NAME = "SS_PROD_CHK_STK_TYP_NAME"
private const val SS_CMD_GRP1_PROD_CHK_STK_TYP = "SS_CMD_GRP1_PROD_CHK_STK_TYP"
private const val SS_CMD_GRP3_PROD_CHK_STK_TYP = "SS_CMD_GRP3_PROD_CHK_STK_TYP"
private const val SS_CMD_GRP_3_PROD_CHK_STK_TYP_RETRIEVE = "SS_CMD_GRP_3_PROD_CHK_STK_TYP_RETRIEVE"

/**
 * These TAG_ values match the literal fragment, dialog and API tags; the connection-lost handlers
 * switch on the API tags.
 */
private const val TAG_FILTER_FRAGMENT = "TAG_FILTER_FRAGMENT"
private const val TAG_PRINT_BOTTOM_SHEET = "TAG_PRINT_BOTTOM_SHEET"
private const val TAG_DIALOG_PROD_CHK_STK = "TAG_DIALOG_PROD_CHK_STK"
private const val TAG_DIALOG_REMOVE_GROUP_ONLY = "TAG_DIALOG_REMOVE_GROUP_ONLY"
private const val TAG_DIALOG_REMOVE_GROUP_ALL = "TAG_DIALOG_REMOVE_GROUP_ALL"
private const val TAG_DIALOG_REMOVE_GROUP_HAS_PROD = "TAG_DIALOG_REMOVE_GROUP_HAS_PROD"

private const val TAG_API_PROD_PROPERTY = "TAG_API_PROD_PROPERTY"
private const val TAG_API_DEL_MMB_PROD_PROPERTY = "TAG_API_DEL_MMB_PROD_PROPERTY"
private const val TAG_API_COMMAND_PROD_CHK_TYP_NEW = "TAG_API_COMMAND_PROD_CHK_TYP_NEW"
/**
 * The EDIT constant holds the "_UPDATE" string, which is the tag the EDIT dialog path and the
 * retry handler use.
 */
private const val TAG_API_COMMAND_PROD_CHK_TYP_EDIT = "TAG_API_COMMAND_PROD_CHK_TYP_UPDATE"
private const val TAG_API_COMMAND_PROD_CHK_TYP_SORT = "TAG_API_COMMAND_PROD_CHK_TYP_SORT"
private const val TAG_API_COMMAND_PROD_CHK_TYP_DELETE = "TAG_API_COMMAND_PROD_CHK_TYP_DELETE"
private const val TAG_API_CMD_GRP1_PROD_CHK_TYP = "TAG_API_CMD_GRP1_PROD_CHK_TYP"
private const val TAG_API_CMD_GRP3_PROD_CHK_TYP = "TAG_API_CMD_GRP3_PROD_CHK_TYP"
private const val TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE = "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE"
private const val TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE_REMOVE = "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE_REMOVE"


class ProductFavoriteActivity : BaseActivity()
        , ApiDialog.OnApiAlertListener
        , AlertDialog2.Listener.OnButtonClick
        , Product2ProdChkStkDialogFragment.Product2ProdChkStkDialogListener
        , Product2InShopFilterListener {

    // Set in onCreateOptionsMenu so later selection changes can toggle menu items; while it is
    // null those updates do nothing.
    private var mMenu: Menu? = null
    // Taken from the filter drawer fragment; it receives the current filter each time the drawer
    // opens.
    private var filterListener: FilterFragmentListener? = null

    // Id of the selected group: -999 is the "All" entry, and null means nothing is selected yet.
    internal var mProdChkStkTypId: Int? = null
    internal var mProdChkStkTypName: String? = null
    // Holds the group list and its checked item, which several methods read through getIsChecked.
    internal var mProdChkStkTypAdapter: Product2InShopProdChkStkTypAdapter? = null
    // Drag-to-reorder helper; it is attached to the list only after a listing with data arrives.
    private var mProdChkStkTypTouchHelper: ItemTouchHelper? = null
    // Request payload for the next create, rename or sort command; it is rebuilt as a new list
    // before each one.
    internal var mCommandProdChkStkTyp: ArrayList<CommandModel.Request.MProdChkStkTyp>? = null
    internal var mCmdGrp1ProdChkStkTyp: CmdGrp1Model.Response? = null
    // Group-3 response whose mProdChkStkTyp is copied as the starting template when a group is
    // created.
    internal var mCmdGrp3ProdChkStkTyp: CmdGrp3Model.Response? = null
    // Record fetched for the selected group; it is copied as the base when renaming.
    internal var mCmdGrp3ProdChkStkTypRetrieve: CmdGrp3Model.Response? = null
    internal var mProdChkStkTypDelete: ArrayList<CommandModel.Request.MProdChkStkTypDelete>? = null

    private var mPaging: Paging = Paging()
    // Current search filter; it can become null after a restore or when the drawer returns null.
    internal var filter: FilterModel? = FilterModel()

    // Delete mode: null when the group has no products, "Y" to remove its products too, "N" to
    // keep them.
    internal var mDelProdFlag: String? = null

    // Fragment tag of the current product fragment, built from the selected group id.
    private var mTagFragmentProd: String? = null

    companion object {
        /**
         * Builds an explicit intent for this screen; the caller starts it.
         */
        fun newInstance(context: Context): Intent {
            val intent = Intent()
            intent.setClass(context, ProductFavoriteActivity::class.java)
            return intent
        }
    }

    // The connection-lost right-click handler calls this again with the same tag.
    private fun commandProdChkStk(tag: String) {
        progress(CommandProdChkStkAction(this, tag))
    }

    private fun deleteProdChkStkTyp() {
        progress(DeleteProdChkStkTypAction(this))
    }

    private fun drawerClose() {
        drawerLayout.closeDrawer(navigationView)
    }

    private fun drawerOpen() {
        drawerLayout.openDrawer(navigationView)
    }

    // Loads the group list, limited to any group ids chosen in the filter, then fills the adapter
    // and calls onNext.
    internal fun getChkStkTypListing(onNext: () -> Unit) {
        val request = ListingModel.Request()
        request.listingFilter = ListingModel.Request.ListingFilter()
        val listingFilter = request.listingFilter
        // Collects ids of filter items tagged as group ids, e.g. items with ids 4 and 9 give [4,
        // 9]; a tagged item with a null id throws here.
        val prodChkStkTypIdList = filter?.items?.filter { it.tag == "TAG_PROD_CHK_STK_TYP_ID" }?.map { it.id!! } ?: ArrayList()
        // An empty selection is sent as null rather than as an empty array.
        listingFilter?.prodChkStkTypId = if (prodChkStkTypIdList.isNotEmpty()) prodChkStkTypIdList.toIntArray() else null
        ProdChkStkTypApi().listing(this, request, ApiAlertEvent.action(this, "TAG_API_PROD_PROPERTY") { _, response, _, _ ->

            // the "All" entry is only offered when no group filter is set
            var tagCount = 0
            filter?.items?.let { list -> list.forEach { listingModel -> listingModel.tag?.let { if (it == "TAG_PROD_CHK_STK_TYP_ID") tagCount++ } } }
            if (tagCount == 0) {
                // Nothing is inserted when the response list itself is null.
                if (response?.uspMProdChkStkTyp != null) {
                    val element = ListingModel.Response.UspMProdChkStkTyp()
                    // -999 is the value every other method checks for "All"; placing it at index 0
                    // makes it the first-item fallback in selectedProdProperty.
                    element.prodChkStkTypId = -999
                    element.prodChkStkTypName = getString(R.string.all)
                    response.uspMProdChkStkTyp?.add(0, element)
                }
            }

            mProdChkStkTypAdapter?.setData(response?.uspMProdChkStkTyp)
            val hasData = response?.uspMProdChkStkTyp?.isNullOrEmpty { it.prodChkStkTypId == -999 } == false
            // Drag reordering is on only when hasData is true; otherwise attaching to null
            // detaches the helper.
            if (hasData) mProdChkStkTypTouchHelper?.attachToRecyclerView(recyclerView_ProdProperty) else mProdChkStkTypTouchHelper?.attachToRecyclerView(null)
            // The count includes the "All" entry, so the empty state shows only when the list is
            // null or still empty; e.g. an empty server list with no filter still shows one entry.
            setUIEmpty(response?.uspMProdChkStkTyp?.size ?: 0 == 0)
            // onNext runs after the adapter is filled, so callers can select from its data.
            onNext()
        })
    }

    // Fetches one group by id and stores it in mCmdGrp3ProdChkStkTypRetrieve before onNext; the
    // edit dialog and the rename command read it from there.
    internal fun getProdChkStkTyp(prodChkStkTypId: Int?, tag: String, onNext: () -> Unit) {
        ProdChkTypCommon.cmdGrp3Retrieve(this, prodChkStkTypId, controlSession, tag) { response ->
            mCmdGrp3ProdChkStkTypRetrieve = response
            onNext()
        }
    }

    private fun initial() {
        // The drawer fragment is installed only on a fresh start; after a restore the fragment
        // manager recreates it and onRestoreInstanceState links it again.
        setDrawerFragment()
        progress(InitialAction(this))
    }

    // Applies a new selection to the header, icons, product fragment and menu: "All" shows
    // add-group, while a real group shows add-product and the group menu actions.
    private fun onProdPropertyChanged(item: ListingModel.Response.UspMProdChkStkTyp?) {

        val prodChkStkTypId = item?.prodChkStkTypId
        val defaultProdChkStkTypId = -999

        setProdChkStkTypName(item?.prodChkStkTypName)

        imageView_AddProduct?.visibility = if (prodChkStkTypId == defaultProdChkStkTypId) View.GONE else View.VISIBLE
        // The edit icon stays hidden here; renaming is reached through the menu.
        imageView_EditGroup?.visibility = View.GONE
        imageView_AddGroup?.visibility = if (prodChkStkTypId == defaultProdChkStkTypId) View.VISIBLE else View.GONE

        setFragmentProd(item)

        // mMenu can still be null on the first selection; onCreateOptionsMenu then sets the same
        // visibility from the checked item.
        mMenu?.findItem(R.id.action_printer)?.isVisible = prodChkStkTypId != defaultProdChkStkTypId
        mMenu?.findItem(R.id.action_remove_group)?.isVisible = prodChkStkTypId != defaultProdChkStkTypId
        mMenu?.findItem(R.id.action_edit_group_name)?.isVisible = item?.prodChkStkTypId != defaultProdChkStkTypId

    }

    private fun openEditProdChkStkType() {
        progress(OpenEditProdChkStkType(this))
    }

    // Reloads the current product fragment with the current filter instead of replacing it.
    private fun refreshDataFragmentProd() {
        val fragment = supportFragmentManager.findFragmentByTag(mTagFragmentProd)
        if (fragment is ProductFavoriteProdFragment) {
            fragment.refresh(filter)
        }
    }

    // Does nothing until the product fragment has loaded; then it deletes an empty group directly
    // or asks what to do with its products.
    private fun removeProdChkStkType() {
        val fragment = supportFragmentManager.findFragmentByTag(mTagFragmentProd)
        if (fragment is ProductFavoriteProdFragment) {
            if (!fragment.getIsLoaded()) return
            if ((fragment.getData()?.size ?: 0) > 0) {
                // This dialog's two buttons lead to the ALL and ONLY confirmations handled in the
                // AlertDialog2 callbacks below.
                val dialog2 = AlertDialog2.Builder(mProdChkStkTypName, "${getString(R.string.unable_to_delete_group)}\n${getString(R.string.because_there_are_products_in_the_group)}", getString(R.string.remove_group_and_product), getString(R.string.remove_group_no_remove_product))
                dialog2.show(supportFragmentManager, "TAG_DIALOG_REMOVE_GROUP_HAS_PROD")
            } else {
                // A null flag marks a delete with no products to handle.
                mDelProdFlag = null
                deleteProdChkStkTyp()
            }
        }
    }

    // Checks the group with the given id, or the first group when that id is null or missing; e.g.
    // id 5 against [-999, 3, 7] selects -999.
    internal fun selectedProdProperty(prodChkStkTypId: Int?) {
        val data = mProdChkStkTypAdapter?.getData()
        val id = data?.find { it.prodChkStkTypId == prodChkStkTypId }?.prodChkStkTypId ?: data?.firstOrNull()?.prodChkStkTypId
        val item = data?.find { it.prodChkStkTypId == id }
        // With no data at all, the empty state shows and the previous selection is kept.
        if (item == null) {
            setUIEmpty(true)
        } else {
            // All other items are unchecked so only the chosen id stays checked for getIsChecked.
            data?.filter { it.prodChkStkTypId != id }?.forEach { it.isChecked = false }
            item.isChecked = true
            mProdChkStkTypAdapter?.setData(data)
            // A changed id rebuilds the product fragment; the same id only refreshes it, e.g.
            // after a filter search or a restore.
            if (item.prodChkStkTypId != mProdChkStkTypId) {
                mProdChkStkTypId = item.prodChkStkTypId
                onProdPropertyChanged(item)
            } else {
                refreshDataFragmentProd()
            }
        }
    }

    private fun setDrawerFragment() {
        val fragment = Product2InShopFilterFragment.newInstance()
        val fragmentManager = supportFragmentManager.beginTransaction()
        fragmentManager.replace(R.id.frame_DrawerRight, fragment, "TAG_FILTER_FRAGMENT")
        fragmentManager.commit()
        setFilterFragmentListener(fragment)
    }

    // Uses the given fragment, or after a restore finds the drawer fragment by tag; it ignores any
    // fragment that is not a BaseFilterFragment.
    private fun setFilterFragmentListener(fragment: Fragment? = null) {
        if (fragment != null) {
            if (fragment is BaseFilterFragment) {
                filterListener = fragment
            }
        } else {
            supportFragmentManager.findFragmentByTag("TAG_FILTER_FRAGMENT")?.let {
                if (it is BaseFilterFragment) {
                    filterListener = it
                }
            }
        }
    }

    private fun setFragmentProd(item: ListingModel.Response.UspMProdChkStkTyp?) {
        // One tag per group: id 12 gives TAG_FRAGMENT_PROD_12, "All" gives TAG_FRAGMENT_PROD_-999,
        // and a null item gives TAG_FRAGMENT_PROD_N999.
        mTagFragmentProd = "TAG_FRAGMENT_PROD_${item?.prodChkStkTypId ?: "N999"}"
        // The fragment gets null for "All" or no item, otherwise the group id.
        val id = if (item?.prodChkStkTypId == -999 || item == null) null else item.prodChkStkTypId
        val fragment = ProductFavoriteProdFragment.newInstance(id, filter)
        val fragmentManager = supportFragmentManager.beginTransaction()
        fragmentManager.replace(R.id.frameLayout_Prod, fragment, mTagFragmentProd)
        fragmentManager.commit()
    }

    // The first call creates the filter-chip list; later calls swap in the current filter and
    // notify the adapter.
    internal fun setOrNotifyFilterAdapter() {
        if (recyclerView_FlexBoxFilter.adapter == null) {
            recyclerView_FlexBoxFilter.setFlexboxLayout(this)

            val adapter = FlexBoxFilterAdapter(filter)
            // Tapping a chip removes it from the filter and redraws the chips only; the groups are
            // not reloaded here.
            adapter.setOnItemClickListener { _, item ->
                item?.let { filter?.items?.remove(it) }
                setOrNotifyFilterAdapter()
            }

            recyclerView_FlexBoxFilter.adapter = adapter
        } else {
            if (recyclerView_FlexBoxFilter.adapter is FlexBoxFilterAdapter) {
                val adapter = recyclerView_FlexBoxFilter.adapter as FlexBoxFilterAdapter
                adapter.data = filter
                adapter.notifyDataSetChanged()
            }
        }

        // The chips are hidden when filter is null or has no items.
        recyclerView_FlexBoxFilter.visibility = if (filter?.items?.isEmpty() != false) View.GONE else View.VISIBLE
    }

    private fun setProdChkStkTypAdapter() {

        mProdChkStkTypAdapter = Product2InShopProdChkStkTypAdapter()

        // Created here but attached only in getChkStkTypListing when the listing has data.
        mProdChkStkTypTouchHelper = ItemTouchHelper(LongPressDragItemTouchHorizontalCallback(mProdChkStkTypAdapter))

        mProdChkStkTypAdapter?.setOnItemClickListener { item -> selectedProdProperty(item?.prodChkStkTypId) }

        // After a drag, builds a sort command that renumbers every real group by its new position.
        mProdChkStkTypAdapter?.setOnItemMovedListener { data ->
            mCommandProdChkStkTyp = arrayListOf()
            // The "All" entry is skipped, so indexes count only real groups.
            data?.filter { it.prodChkStkTypId != -999 }?.forEachIndexed { index, element ->
                var mProdChkStkTyp: CommandModel.Request.MProdChkStkTyp? = null
                try {
                    val gson = gsonCreate()
                    val jsonClazz = gson.toJson(element)
                    // A Gson round trip copies the fields shared by the listing item and the
                    // request type; if it fails, an empty request is used instead.
                    mProdChkStkTyp = gson.fromJson(jsonClazz, object : TypeToken<CommandModel.Request.MProdChkStkTyp>() {}.type)
                } catch (e: Exception) {
                    // do nothing
                }
                mProdChkStkTyp = mProdChkStkTyp ?: CommandModel.Request.MProdChkStkTyp()
                // The sort code is the 1-based position padded to three digits: index 0 gives
                // "001" and index 11 gives "012"; from index 999 on it has four digits.
                mProdChkStkTyp.prodChkStkTypCode = (index + 1).toString().padStart(3, '0')
                mCommandProdChkStkTyp?.add(mProdChkStkTyp)
            }
            commandProdChkStk("TAG_API_COMMAND_PROD_CHK_TYP_SORT")
        }

        recyclerView_ProdProperty?.setLinearHorizontal(this)
        recyclerView_ProdProperty?.adapter = mProdChkStkTypAdapter
    }

    // Updates the header text and the stored name used by the edit dialog, the delete dialog and
    // the add-product screen.
    internal fun setProdChkStkTypName(prodChkStkTypName: String?) {
        val text = getString(R.string.items) + " " + getString(R.string.colon) + " " + prodChkStkTypName
        textView_Items?.text = text
        mProdChkStkTypName = prodChkStkTypName
    }

    // true shows the empty layout and hides the header and body; false does the reverse.
    private fun setUIEmpty(flag: Boolean) {
        layout_UI_Empty_Data?.visibility = if (flag) View.VISIBLE else View.GONE
        constraint_BodyHeader?.visibility = if (flag) View.GONE else View.VISIBLE
        constraint_Body?.visibility = if (flag) View.GONE else View.VISIBLE
    }

    private fun setWidgetEvent() {
        imageView_AddGroup?.setOnClickListener {
            showFragmentProdChkStkDialog()
        }
        imageView_AddProduct?.setOnClickListener {
            // Opens add-product only for the checked group and does nothing when none is checked;
            // the result returns through onActivityResult.
            mProdChkStkTypAdapter?.getIsChecked()?.prodChkStkTypId?.let { prodChkStkTypId ->
                ProductFavoriteAddProdActivity.newInstance(this@ProductFavoriteActivity, prodChkStkTypId, mProdChkStkTypName).start(this@ProductFavoriteActivity, REQ_IN_SHOP_ADD_PROD)
            }
        }
        imageView_EditGroup?.setOnClickListener {
            openEditProdChkStkType()
        }
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerClosed(drawerView: View) {}
            // Each time the drawer opens it gets the current filter, so it shows the active
            // selection.
            override fun onDrawerOpened(drawerView: View) {
                filterListener?.onResumeFilter(filter)
            }
        })
    }

    private fun showFragmentProdChkStkDialog() {
        val item = Product2ProdChkStkDialogFragment.newInstance(getString(R.string.create_group), null, null, Product2ProdChkStkDialogFragment.ActionType.NEW)
        item.show(supportFragmentManager, "TAG_DIALOG_PROD_CHK_STK")
    }

    // Group 1, then group 3, then the listing load, as in Product2InShopActivity; the callbacks
    // cache each response and start the next step.
    internal fun warpCmdGrp1ProdChkStk(onNext: () -> Unit) {
        // On this tag, a connection-lost left click finishes the screen and a right click reruns
        // the chain from here.
        ProdChkTypCommon.cmdGrp1(this, "TAG_API_CMD_GRP1_PROD_CHK_TYP", WarpCmdGrp1ProdChkStkCallback(this, onNext))
    }

    internal fun warpCmdGrp3ProdChkStk(onNext: () -> Unit) {
        // Its callback caches the group-3 response and continues to warpGetProductProperty.
        ProdChkTypCommon.cmdGrp3(this, "TAG_API_CMD_GRP3_PROD_CHK_TYP", WarpCmdGrp3ProdChkStkCallback(this, onNext))
    }

    // Reloads the listing and applies the current selection again, falling back to the first entry
    // if that group is gone.
    internal fun warpGetProductProperty(onNext: () -> Unit) {
        getChkStkTypListing {
            selectedProdProperty(mProdChkStkTypId)
            onNext()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Returns from add and edit product both start the same action, whatever the result
            // code.
            REQ_IN_SHOP_ADD_PROD, REQ_IN_SHOP_EDIT_PROD -> {
                progress(OnActivityResultAction(this))
            }
        }
    }

    override fun onBackPressed() {
        // Back first closes an open filter drawer.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerClose()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_favorite)
        setDefaultToolbar(getString(R.string.favorites))
        setProdChkStkTypAdapter()
        setWidgetEvent()
        // The adapter and listeners are set on every create, but data loads only on a fresh start,
        // since a restore rebuilds state from the Bundle.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_product_favorit, menu)
        // The menu can be built after a selection, so visibility is also computed here from the
        // checked item.
        val isAll = mProdChkStkTypAdapter?.getIsChecked()?.prodChkStkTypId == -999
        for (id in intArrayOf(R.id.action_printer, R.id.action_remove_group, R.id.action_edit_group_name)) menu?.findItem(id)?.isVisible = !isAll
        mMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_printer -> {
                // Prints for the checked group; the id is null when nothing is checked.
                val prodChkStkTypId = mProdChkStkTypAdapter?.getIsChecked()?.prodChkStkTypId
                val module = brivitia.masterapi.Module.PRODUCT_CHECK_STOCK_TYPE.id
                TypePrintBottomSheetFragment.newInstance(prodChkStkTypId, module).show(supportFragmentManager, "TAG_PRINT_BOTTOM_SHEET")
            }
            R.id.action_filter -> drawerOpen()
            R.id.action_edit_group_name -> openEditProdChkStkType()
            R.id.action_remove_group -> removeProdChkStkType()
        }
        return super.onOptionsItemSelected(item)
    }

    // Builds a create or rename command from the dialog text: NEW starts from the group-3 template
    // and any other type from the retrieved record.
    override fun onProdChkStkDialogRightClick(text: String?, prodChkStkTypId: Int?, actionType: Int?) {
        mCommandProdChkStkTyp = arrayListOf()
        val commandDataTemp = if (actionType == Product2ProdChkStkDialogFragment.ActionType.NEW.ordinal) {
            val mProdChkStkTyp = mCmdGrp3ProdChkStkTyp?.mProdChkStkTyp
            if (mProdChkStkTyp != null) {
                try {
                    val gson = gsonCreate()
                    val jsonClazz = gson.toJson(mProdChkStkTyp)
                    // The Gson round trip turns the response object into the request type; any
                    // failure returns null, and commandData then falls back to a new request.
                    gson.fromJson<CommandModel.Request.MProdChkStkTyp>(jsonClazz, object : TypeToken<CommandModel.Request.MProdChkStkTyp>() {}.type)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        } else {
            val mProdChkStkTyp = mCmdGrp3ProdChkStkTypRetrieve?.mProdChkStkTyp
            if (mProdChkStkTyp != null) {
                try {
                    val gson = gsonCreate()
                    val jsonClazz = gson.toJson(mProdChkStkTyp)
                    gson.fromJson<CommandModel.Request.MProdChkStkTyp>(jsonClazz, object : TypeToken<CommandModel.Request.MProdChkStkTyp>() {}.type)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
        // Only the name is overwritten; all other copied fields are kept as they are.
        val commandData = commandDataTemp ?: CommandModel.Request.MProdChkStkTyp()
        commandData.prodChkStkTypName = text
        mCommandProdChkStkTyp?.add(commandData)
        // Action types other than NEW and EDIT build the payload but send no command.
        when (actionType) {
            Product2ProdChkStkDialogFragment.ActionType.NEW.ordinal -> commandProdChkStk("TAG_API_COMMAND_PROD_CHK_TYP_NEW")
            Product2ProdChkStkDialogFragment.ActionType.EDIT.ordinal -> commandProdChkStk("TAG_API_COMMAND_PROD_CHK_TYP_UPDATE")
        }
    }

    override fun onProduct2InShopFilterClearClick() {
        super.onProduct2InShopFilterClearClick()
    }

    // Stores the drawer's filter, redraws the chips, reloads the groups, then closes the drawer.
    override fun onProduct2InShopFilterSearchClick(filter: FilterModel?) {
        super.onProduct2InShopFilterSearchClick(filter)
        this.filter = filter
        setOrNotifyFilterAdapter()
        progress(Product2InShopFilterSearchAction(this))
        drawerClose()
    }

    override fun onProduct2InShopProdFilterCloseClick() {
        super.onProduct2InShopProdFilterCloseClick()
        drawerClose()
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        // Left buttons: on the has-products dialog it opens the confirmation for removing the
        // group and its products; on either confirmation dialog it just dismisses.
        when (tag ?: return) {
            "TAG_DIALOG_REMOVE_GROUP_HAS_PROD" -> {
                val msg = getString(R.string.remove_group_and_product) + "\n" + getString(R.string.items_and_groups_will_be_removed)
                val dialog2 = AlertDialog2.Builder("", msg, getString(R.string.cancel), getString(R.string.confirm))
                dialog2.show(supportFragmentManager, "TAG_DIALOG_REMOVE_GROUP_ALL")
            }
            "TAG_DIALOG_REMOVE_GROUP_ALL", "TAG_DIALOG_REMOVE_GROUP_ONLY" -> dialog?.dismiss()
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // Right buttons: on the has-products dialog it opens the confirmation for keeping the
        // products; on a confirmation dialog it sets the delete flag and deletes.
        when (tag ?: return) {
            "TAG_DIALOG_REMOVE_GROUP_HAS_PROD" -> {
                val msg = getString(R.string.remove_group_no_remove_product) + "\n" + getString(R.string.products_will_be_in_all_groups)
                val dialog2 = AlertDialog2.Builder("", msg, getString(R.string.cancel), getString(R.string.confirm))
                dialog2.show(supportFragmentManager, "TAG_DIALOG_REMOVE_GROUP_ONLY")
            }
            "TAG_DIALOG_REMOVE_GROUP_ALL" -> {
                mDelProdFlag = "Y"
                deleteProdChkStkTyp()
            }
            "TAG_DIALOG_REMOVE_GROUP_ONLY" -> {
                mDelProdFlag = "N"
                deleteProdChkStkTyp()
            }
        }
    }

    override fun onAlertDialog2Cancel(view: View?, s: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Cancel(view, s, dialog)
    }

    override fun onAlertDialog2Close(view: View?, s: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Close(view, s, dialog)
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, view: Dialog?, responseAlert: BaseResponseAlert?, obj: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, view, responseAlert, obj)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, view: Dialog?, responseAlert: BaseResponseAlert?, obj: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, view, responseAlert, obj)
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, view: Dialog?, responseAlert: BaseResponseAlert?, obj: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, view, responseAlert, obj)
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, view: Dialog?, responseAlert: BaseResponseAlert?, obj: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, view, responseAlert, obj)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, view: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, view)
        // Declining a retry after a group fetch fails closes the screen, and a failed sort undoes
        // the drag through restoreSwap; other tags do nothing.
        when (tag ?: return) {
            "TAG_API_CMD_GRP1_PROD_CHK_TYP", "TAG_API_CMD_GRP3_PROD_CHK_TYP", "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE" -> finish()
            "TAG_API_COMMAND_PROD_CHK_TYP_NEW" -> return
            "TAG_API_COMMAND_PROD_CHK_TYP_SORT" -> mProdChkStkTypAdapter?.restoreSwap()
            "TAG_API_PROD_PROPERTY" -> return
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, view: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, view)
        // Accepting a retry runs the failed step again with the same tag, without rebuilding
        // mCommandProdChkStkTyp or mDelProdFlag.
        when (tag ?: return) {
            "TAG_API_PROD_PROPERTY" -> return
            "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE" -> progress(ConnectionLostRetryRetrieve(this))
            "TAG_API_CMD_GRP1_PROD_CHK_TYP" -> progress(ConnectionLostWarpCmdGrp1(this))
            "TAG_API_COMMAND_PROD_CHK_TYP_UPDATE" -> commandProdChkStk("TAG_API_COMMAND_PROD_CHK_TYP_UPDATE")
            "TAG_API_COMMAND_PROD_CHK_TYP_NEW" -> commandProdChkStk("TAG_API_COMMAND_PROD_CHK_TYP_NEW")
            "TAG_API_COMMAND_PROD_CHK_TYP_DELETE", "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE_REMOVE", "TAG_API_DEL_MMB_PROD_PROPERTY" -> deleteProdChkStkTyp()
            "TAG_API_COMMAND_PROD_CHK_TYP_SORT" -> commandProdChkStk("TAG_API_COMMAND_PROD_CHK_TYP_SORT")
            "TAG_API_CMD_GRP3_PROD_CHK_TYP" -> progress(ConnectionLostWarpCmdGrp3(this))
        }
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, view: Dialog?, responseAlert: BaseResponseAlert?, obj: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(v, tag, view, responseAlert, obj)
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, view: Dialog?, responseAlert: BaseResponseAlert?, obj: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, view, responseAlert, obj)
    }

    // Runs after onCreate when the screen is recreated, and loads from the Bundle in place of the
    // skipped initial load.
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing list is restored as an empty list, not null.
        mProdChkStkTypAdapter?.setData(savedInstanceState?.takeIf { it.get("SS_PROD_PROPERTY_ITEMS") != null }?.getParcelableArrayList("SS_PROD_PROPERTY_ITEMS") ?: arrayListOf())
        mProdChkStkTypAdapter?.dataRestore = savedInstanceState?.takeIf { it.get("SS_PROD_PROPERTY_ITEMS_RESTORE") != null }?.getParcelableArrayList("SS_PROD_PROPERTY_ITEMS_RESTORE") ?: arrayListOf()
        mProdChkStkTypId = savedInstanceState?.getIntOrNull("SS_PROD_CHK_STK_TYP_ID")
        mProdChkStkTypName = savedInstanceState?.getString("SS_PROD_CHK_STK_TYP_NAME")
        mDelProdFlag = savedInstanceState?.getString("SS_DEL_PROD_FLAG")
        mCmdGrp3ProdChkStkTypRetrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_PROD_CHK_STK_TYP_RETRIEVE")
        mProdChkStkTypDelete = savedInstanceState?.takeIf { it.get("SS_PROD_CHK_STK_TYP_DELETE") != null }?.getParcelableArrayList("SS_PROD_CHK_STK_TYP_DELETE")
        mCmdGrp1ProdChkStkTyp = savedInstanceState?.getParcelable("SS_CMD_GRP1_PROD_CHK_STK_TYP")
        mCmdGrp3ProdChkStkTyp = savedInstanceState?.getParcelable("SS_CMD_GRP3_PROD_CHK_STK_TYP")
        mCommandProdChkStkTyp = savedInstanceState?.takeIf { it.get("SS_COMMAND_PROD_CHK_STK_TYP") != null }?.getParcelableArrayList("SS_COMMAND_PROD_CHK_STK_TYP")
        // Paging falls back to a new instance when none was saved.
        mPaging = savedInstanceState?.getParcelable("SS_PAGING") ?: Paging()
        // filter is null after this when none was saved.
        filter = savedInstanceState?.getParcelable("SS_FILTER")
        // The fragment tag is restored before the selection, so the refresh below finds the
        // fragment the manager recreated.
        mTagFragmentProd = savedInstanceState?.getString("SS_TAG_FRAGMENT_PROD")
        // The restored id usually equals mProdChkStkTypId, so this refreshes instead of calling
        // onProdPropertyChanged; the lines below apply its header and icons again.
        selectedProdProperty(mProdChkStkTypId)
        mProdChkStkTypAdapter?.getIsChecked()?.let { item ->
            setProdChkStkTypName(item.prodChkStkTypName)
            imageView_AddProduct?.visibility = if (item.prodChkStkTypId == -999) View.GONE else View.VISIBLE
            imageView_EditGroup?.visibility = View.GONE
            imageView_AddGroup?.visibility = if (item.prodChkStkTypId == -999) View.VISIBLE else View.GONE
        }
        setOrNotifyFilterAdapter()
        // Links the drawer fragment that the fragment manager recreated.
        setFilterFragmentListener()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Adapter lists, cached responses, payloads, filter and selection are all saved and later
        // read back under the same keys.
        outState.putParcelableArrayList("SS_PROD_PROPERTY_ITEMS", mProdChkStkTypAdapter?.getData())
        outState.putParcelableArrayList("SS_PROD_PROPERTY_ITEMS_RESTORE", mProdChkStkTypAdapter?.dataRestore)
        outState.putParcelable("SS_CMD_GRP1_PROD_CHK_STK_TYP", mCmdGrp1ProdChkStkTyp)
        outState.putParcelable("SS_CMD_GRP3_PROD_CHK_STK_TYP", mCmdGrp3ProdChkStkTyp)
        outState.putParcelableArrayList("SS_COMMAND_PROD_CHK_STK_TYP", mCommandProdChkStkTyp)
        outState.putParcelableArrayList("SS_PROD_CHK_STK_TYP_DELETE", mProdChkStkTypDelete)
        outState.putParcelable("SS_PAGING", mPaging)
        outState.putParcelable("SS_FILTER", filter)
        // mProdChkStkTypId is nullable; the imported putInt overload takes Int?, and getIntOrNull
        // reads it back.
        outState.putInt("SS_PROD_CHK_STK_TYP_ID", mProdChkStkTypId)
        outState.putString("SS_PROD_CHK_STK_TYP_NAME", mProdChkStkTypName)
        outState.putString("SS_DEL_PROD_FLAG", mDelProdFlag)
        outState.putParcelable("SS_CMD_GRP_3_PROD_CHK_STK_TYP_RETRIEVE", mCmdGrp3ProdChkStkTypRetrieve)
        outState.putString("SS_TAG_FRAGMENT_PROD", mTagFragmentProd)
    }
}
