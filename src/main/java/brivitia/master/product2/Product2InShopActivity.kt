/*
 * Shows product check-stock types as a horizontal list. Picking a type shows that type's products
 * in a fragment, and a right-hand drawer holds a filter. On a fresh start, initial() runs a chain:
 * warpCmdGrp1ProdChkStk, then warpCmdGrp3ProdChkStk, then warpGetProductProperty, then
 * getChkStkTypListing, then selectedProdProperty. Each step starts the next one from its callback.
 * Several fields are shared by the API callbacks, the adapter listeners and the saved-state
 * methods: mProdChkStkTypId, filter, the cmdGrp responses and the pending command list. Creating a
 * new group (dialog) and reordering groups (drag) both fill mCommandProdChkStkTyp and send it
 * through commandProdChkStk. If the connection fails, the alert callbacks either retry or roll
 * back according to the request tag.
 */
package brivitia.master.product2

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.navigation.NavigationView
import com.google.gson.reflect.TypeToken

import brivitia.common.activity.BaseActivity
import brivitia.common.adapter.FlexBoxFilterAdapter
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.fragment.FilterFragmentListener
import brivitia.common.listener.LongPressDragItemTouchHorizontalCallback
import brivitia.common.listener.OnLongPressDragItemListener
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
import brivitia.common.widget.XConstraintLayout
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.commonprinter.dialog.TypePrintBottomSheetFragment
import brivitia.master.R
import brivitia.master.product2.adapter.Product2InShopProdChkStkTypAdapter
import brivitia.master.product2.common.ProdChkTypCommon
import brivitia.master.product2.dialog.Product2ProdChkStkDialogFragment
import brivitia.master.product2.filter.Product2InShopFilterFragment
import brivitia.master.product2.filter.Product2InShopFilterListener
import brivitia.master.product2.fragment.Product2InShopProdFragment
import brivitia.masterapi.Module
import brivitia.masterapi.prodchkstktyp.CmdGrp1Model
import brivitia.masterapi.prodchkstktyp.CmdGrp3Model
import brivitia.masterapi.prodchkstktyp.CommandModel.Request.MProdChkStkTyp
import brivitia.masterapi.prodchkstktyp.ListingModel
import brivitia.masterapi.prodchkstktyp.ListingModel.Response.UspMProdChkStkTyp
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypApi

/**
 * Bundle keys for onSaveInstanceState and onRestoreInstanceState. Both methods write these same
 * strings as literals, so renaming a key means editing both methods.
 */
private const val SS_FILTER = "SS_FILTER"
private const val SS_PAGING = "SS_PAGING"
private const val SS_PROD_CHK_STK_TYP_ID = "SS_PROD_CHK_STK_TYP_ID"
private const val SS_PROD_PROPERTY_ITEMS = "SS_PROD_PROPERTY_ITEMS"
private const val SS_PROD_PROPERTY_ITEMS_RESTORE = "SS_PROD_PROPERTY_ITEMS_RESTORE"
private const val SS_COMMAND_PROD_CHK_STK_TYP = "SS_COMMAND_PROD_CHK_STK_TYP"
private const val SS_CMD_GRP1_PROD_CHK_STK_TYP = "SS_CMD_GRP1_PROD_CHK_STK_TYP"
private const val SS_CMD_GRP3_PROD_CHK_STK_TYP = "SS_CMD_GRP3_PROD_CHK_STK_TYP"
private const val SS_TAG_FRAGMENT_PROD = "SS_TAG_FRAGMENT_PROD"

/**
 * Request codes for the add-product and edit-product screens. onActivityResult reloads the type
 * list for either code, whatever result code comes back.
 */
private const val REQ_IN_SHOP_ADD_PROD = 0
private const val REQ_IN_SHOP_EDIT_PROD = 1

/**
 * Request tags for the API and fragment calls. The calls and the connection-lost callbacks spell
 * these values out as string literals, so a tag here must match the literal in each when branch.
 */
private const val TAG_API_PROD_PROPERTY = "TAG_API_PROD_PROPERTY"
private const val TAG_API_COMMAND_PROD_CHK_TYP_NEW = "TAG_API_COMMAND_PROD_CHK_TYP_NEW"
private const val TAG_API_COMMAND_PROD_CHK_TYP_SORT = "TAG_API_COMMAND_PROD_CHK_TYP_SORT"
private const val TAG_API_CMD_GRP1_PROD_CHK_TYP = "TAG_API_CMD_GRP1_PROD_CHK_TYP"
private const val TAG_API_CMD_GRP3_PROD_CHK_TYP = "TAG_API_CMD_GRP3_PROD_CHK_TYP"
private const val TAG_API_CMD_GRP3_PROD_CHK_TYP_RETRIEVE = "TAG_API_CMD_GRP3_PROD_CHK_TYP_RETRIEVE"
private const val TAG_FILTER_FRAGMENT = "TAG_FILTER_FRAGMENT"
private const val TAG_DIALOG_PROD_CHK_STK = "TAG_DIALOG_PROD_CHK_STK"
private const val TAG_PRINT_BOTTOM_SHEET = "TAG_PRINT_BOTTOM_SHEET"


class Product2InShopActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    Product2ProdChkStkDialogFragment.Product2ProdChkStkDialogListener,
    Product2InShopFilterListener {

    /**
     * Kept from onCreateOptionsMenu so that onProdPropertyChanged can show or hide the printer
     * item later. It stays null until the menu has been created.
     */
    private var mMenu: Menu? = null
    /**
     * Id of the type currently shown. selectedProdProperty compares against it to decide between
     * refreshing the current product fragment and replacing it. It is saved across recreation with
     * putInt.
     */
    private var mProdChkStkTypId: Int? = null
    /**
     * Tag of the current product fragment, built in setFragmentProd from the type id.
     * refreshDataFragmentProd uses it to find that fragment again.
     */
    private var mTagFragmentProd: String? = null
    /**
     * The cmdGrp1 and cmdGrp3 responses are loaded once by the warp chain. Both are passed to
     * every command call and to the edit screen. The mProdChkStkTyp of cmdGrp3 serves as the
     * template for new groups.
     */
    var mCmdGrp1ProdChkStkTyp: CmdGrp1Model.Response? = null
    var mCmdGrp3ProdChkStkTyp: CmdGrp3Model.Response? = null
    /**
     * Payload for the next command call. It is replaced with a fresh list before each new-group or
     * sort request, and it is saved in the bundle.
     */
    var mCommandProdChkStkTyp: ArrayList<MProdChkStkTyp>? = null
    /**
     * The touch helper is built on this adapter. getChkStkTypListing attaches it to the list or
     * detaches it after every load.
     */
    private var mProdChkStkTypAdapter: Product2InShopProdChkStkTypAdapter? = null
    private var mProdChkStkTypTouchHelper: ItemTouchHelper? = null

    /**
     * Only saved and restored here. No other code in this class reads it.
     */
    private var mPaging: Paging = Paging()
    /**
     * Starts as an empty FilterModel and is replaced by the drawer's search. Items tagged
     * "TAG_PROD_CHK_STK_TYP_ID" limit the listing. The field can become null after a restore or
     * after a search that passes null.
     */
    private var filter: FilterModel? = FilterModel()
    //##################################################################################################################
    //region :: >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>    P R I V A T E   A P I    <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    private fun commandProdChkStk(tag: String) {
        // The progress overlay stays up until the callback. For a new group, the list is reloaded
        // and the previous selection is reapplied before the adapter scrolls to its last item. Any
        // other tag, such as sort, only dismisses, because the drag has already reordered the
        // adapter.
        progress {
            ProdChkTypCommon.command(
                this,
                mCmdGrp1ProdChkStkTyp,
                mCmdGrp3ProdChkStkTyp,
                mCommandProdChkStkTyp,
                null,
                null,
                tag
            ) { _ ->

                when (tag) {

                    "TAG_API_COMMAND_PROD_CHK_TYP_NEW" -> {

                        // dismissProgress sits inside the listing callback so the overlay covers
                        // the reload as well as the command.
                        getChkStkTypListing {
                            if (mProdChkStkTypId != null) {
                                selectedProdProperty(mProdChkStkTypId)
                            }
                            mProdChkStkTypAdapter?.smoothScrollToLast()
                            dismissProgress()
                        }
                    }

                    else -> dismissProgress()
                }
            }
        }
    }

    /**
     * Turns the ids of filter items tagged "TAG_PROD_CHK_STK_TYP_ID" into the request's
     * prodChkStkTypId array. For example, items with ids 3 and 7 give [3, 7]. With no such items
     * the field is sent as null. onNext runs only after the response has been applied to the UI.
     */
    fun getChkStkTypListing(onNext: () -> Unit) {
        val mRequest = ListingModel.Request()
        mRequest.listingFilter = ListingModel.Request.ListingFilter()
        val mListingFilter = mRequest.listingFilter
        val mProdChkStkTypIds = mutableListOf<Int>()
        when (true) {
            true -> {
                val mFilterModel = filter

                for (mFilterItem in (mFilterModel?.items ?: emptyList())) {
                    when (mFilterItem.tag) {

                        "TAG_PROD_CHK_STK_TYP_ID" -> {

                            // A null id on a type-filter item throws here.
                            mProdChkStkTypIds.add(mFilterItem.id!!)
                        }

                        else -> { }
                    }
                }
            }
            else -> {}
        }
        mListingFilter?.prodChkStkTypId = if (mProdChkStkTypIds.isNotEmpty()) mProdChkStkTypIds.toIntArray() else null
        //------------------------------------------------------------------------------------------------------
        val mApiAlertEvent = ApiAlertEvent.action<ListingModel.Response>(this, "TAG_API_PROD_PROPERTY") { _, mResponse, _, _ ->

            val mFilterCount = when (val mFilterModel = filter) {
                null -> 0
                else -> {
                    // Counts only the type-filter items. Other filter tags do not stop the "All"
                    // entry from being added.
                    mFilterModel.items?.count { it.tag == "TAG_PROD_CHK_STK_TYP_ID" } ?: 0
                }
            }

            // Prepend an "All" entry only when no type filter is active.
            if (mFilterCount == 0 && mResponse != null) {
                // The entry with id -999 goes in at index 0. selectedProdProperty falls back to
                // the first entry, so with no matching id the "All" entry is selected.
                mResponse.uspMProdChkStkTyp?.let { mProdChkStkTyps ->
                    val mProdChkStkTyp = UspMProdChkStkTyp().apply {
                        prodChkStkTypId = -999
                        prodChkStkTypName = getString(R.string.all)
                    }
                    mProdChkStkTyps.add(0, mProdChkStkTyp)
                }
            }

            when (true) {
                true -> { mProdChkStkTypAdapter?.setData(mResponse?.uspMProdChkStkTyp) }
                else -> {}
            }

            // The isNullOrEmpty check with the -999 predicate decides below whether long-press
            // dragging is attached to the type list or detached with attachToRecyclerView(null).
            val hasProdChkStkTypAll = mResponse != null
                    && mResponse.uspMProdChkStkTyp != null
                    && mResponse.uspMProdChkStkTyp?.isNullOrEmpty { it.prodChkStkTypId == -999 } == false

            when (hasProdChkStkTypAll) {
                true -> {
                    mProdChkStkTypTouchHelper?.attachToRecyclerView(findViewById(R.id.recyclerView_ProdProperty))
                }

                else -> {
                    mProdChkStkTypTouchHelper?.attachToRecyclerView(null)
                }
            }

            // The empty state appears only when the list has no rows at all. Because of the
            // prepended "All" entry, an empty unfiltered response still has size 1 here.
            when (mResponse?.uspMProdChkStkTyp?.size ?: 0) {
                0 -> { setUIEmpty(isEmptyData = true) }
                else -> { setUIEmpty(isEmptyData = false) }
            }

            onNext()
        }
        //------------------------------------------------------------------------------------------------------
        ProdChkStkTypApi().listing(this, mRequest, mApiAlertEvent)
    }

    //endregion
    //##################################################################################################################
    //region :: >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>    P R I V A T E   D E F A U L T    <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    private fun drawerClose() {
        // Both drawer helpers look up the same DrawerLayout and NavigationView. onBackPressed and
        // the filter callbacks use them.
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        val navigationView = findViewById<NavigationView>(R.id.navigationView)

        drawerLayout.closeDrawer(navigationView)
    }

    private fun drawerOpen() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        val navigationView = findViewById<NavigationView>(R.id.navigationView)

        drawerLayout.openDrawer(navigationView)
    }

    /**
     * Runs only on a fresh create. It sets up the filter drawer, then runs the grp1, grp3 and
     * listing chain under one progress overlay that the last step dismisses.
     */
    private fun initial() {
        setDrawerFragment()
        progress {
            warpCmdGrp1ProdChkStk { dismissProgress() }
        }
    }

    /**
     * The -999 "All" entry hides the add-product button, the edit-group button and the printer
     * item, because those act on one type id. The header reads the items label, the colon string
     * and the type name.
     */
    private fun onProdPropertyChanged(item: UspMProdChkStkTyp?) {
        val isAllProduct = item?.prodChkStkTypId == -999
        //------------------------------------------------------------------------------------------------------
        val mTextItemName = "${getString(R.string.items)} ${getString(R.string.colon)} ${item?.prodChkStkTypName}"
        //------------------------------------------------------------------------------------------------------
        findViewById<XTextView?>(R.id.textView_Items)?.text = mTextItemName
        findViewById<XImageView?>(R.id.imageView_AddProduct)?.visibility = when (true) { isAllProduct -> View.GONE; else -> View.VISIBLE }
        findViewById<XImageView?>(R.id.imageView_EditGroup)?.visibility = when (true) { isAllProduct -> View.GONE; else -> View.VISIBLE }
        //------------------------------------------------------------------------------------------------------
        setFragmentProd(item)
        //------------------------------------------------------------------------------------------------------
        mMenu?.findItem(R.id.action_printer)?.isVisible = when (true) { isAllProduct -> false; else -> true }
    }

    /**
     * Reuses the product fragment already shown for this type and passes it the current filter. If
     * no fragment with that tag exists, or it is not a Product2InShopProdFragment, nothing
     * happens.
     */
    private fun refreshDataFragmentProd() {
        var mFragmentProd: Fragment? = supportFragmentManager.findFragmentByTag(mTagFragmentProd)

        when (mFragmentProd is Product2InShopProdFragment) {
            true -> { mFragmentProd.refresh(filter) }
            else -> {}
        }
    }

    /**
     * Example with adapter data [-999 All, 5, 8]: a request for 8 selects 8, while a request for
     * 12 or null falls back to -999. If the adapter has no data, the empty state is shown.
     * Selecting the same id as the stored one refreshes the fragment. A different id is stored and
     * the fragment is replaced.
     */
    fun selectedProdProperty(prodChkStkTypId: Int?) {
        val mProdChkStkTyps = mProdChkStkTypAdapter?.getData()
        // Falls back to the first entry when the requested id is not in the list.
        val mProdChkStkTypId: Int? = when (true) {
            true -> {
                mProdChkStkTyps?.firstOrNull { it.prodChkStkTypId == prodChkStkTypId }?.prodChkStkTypId
                    ?: mProdChkStkTyps?.firstOrNull()?.prodChkStkTypId
            }
            else -> null
        }

        // The target is looked up again by the resolved id. Every other row goes into the rest
        // list so that it can be unchecked.
        val mTargetProdChkStkTyp = mProdChkStkTyps?.firstOrNull { it.prodChkStkTypId == mProdChkStkTypId }
        val mRestProdChkStkTyps = mProdChkStkTyps?.filter { it.prodChkStkTypId != mTargetProdChkStkTyp?.prodChkStkTypId }

        when {
            // Only reached when the adapter list is null or empty, since any non-empty list yields
            // a fallback target.
            mTargetProdChkStkTyp == null || mProdChkStkTyps == null -> setUIEmpty(true)
            else -> {
                // Exactly one row ends up checked. setData is called again so the adapter redraws
                // the checked state.
                mTargetProdChkStkTyp.isChecked = true
                //------------------------------------------------------------------------------------------------------
                mRestProdChkStkTyps?.map { it.isChecked = false }
                //------------------------------------------------------------------------------------------------------
                mProdChkStkTypAdapter?.setData(mProdChkStkTyps)
                //------------------------------------------------------------------------------------------------------
                val mProdChkStkTypIdTarget = mTargetProdChkStkTyp.prodChkStkTypId
                // Compares against the field, not the argument. A request for an unknown id that
                // falls back to the current selection still counts as "same".
                val mIsProdChkStkTypIdEquals = mProdChkStkTypIdTarget == this.mProdChkStkTypId
                when (mIsProdChkStkTypIdEquals) {
                    true -> { refreshDataFragmentProd() }
                    // Storing the id first means the next call with this id takes the refresh path
                    // instead of building a new fragment.
                    false -> { this.mProdChkStkTypId = mProdChkStkTypIdTarget; onProdPropertyChanged(mTargetProdChkStkTyp) }
                }
            }
        }
    }

    /**
     * The filter fragment goes into the right drawer under "TAG_FILTER_FRAGMENT". The listener is
     * set from the instance itself, because commit() runs later and a lookup by tag right away may
     * not find the fragment yet.
     */
    private fun setDrawerFragment() {
        val iFragment = Product2InShopFilterFragment.newInstance()
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frame_DrawerRight, iFragment, "TAG_FILTER_FRAGMENT")
        }.commit()
        //------------------------------------------------------------------------------------------------------
        setFilterFragmentListener(iFragment)
    }

    /**
     * Receives the current filter each time the drawer opens, so the drawer matches the filter
     * chips.
     */
    private var filterListener: FilterFragmentListener? = null

    /**
     * With an argument, the given fragment is used. Without one, as in onRestoreInstanceState, the
     * fragment that the fragment manager recreated under "TAG_FILTER_FRAGMENT" is looked up. A
     * fragment that is not a BaseFilterFragment leaves the listener unchanged.
     */
    private fun setFilterFragmentListener(iFragment: Fragment? = null) {
        var mFragment = iFragment
        when (iFragment != null) {
            true -> {
                if (iFragment is BaseFilterFragment) {
                    filterListener = iFragment
                }
            }
            false -> {
                mFragment = supportFragmentManager.findFragmentByTag("TAG_FILTER_FRAGMENT")
                when (mFragment is BaseFilterFragment) {
                    true -> { filterListener = mFragment }
                    else -> {}
                }
            }
        }
    }

    /**
     * Builds a tag per type: id 5 gives "TAG_FRAGMENT_PROD_5", the "All" row gives
     * "TAG_FRAGMENT_PROD_-999", and a null item gives "TAG_FRAGMENT_PROD_N999". The "All" row is
     * passed to the fragment as a null type id. replace() discards the fragment shown before.
     */
    private fun setFragmentProd(item: UspMProdChkStkTyp?) {
        mTagFragmentProd = "TAG_FRAGMENT_PROD_${item?.prodChkStkTypId ?: "N999"}"
        val mProdChkStkTypId: Int? = when (true) {
            item?.prodChkStkTypId == -999 -> null
            else -> item?.prodChkStkTypId
        }
        val iFragment = Product2InShopProdFragment.newInstance(mProdChkStkTypId, filter)
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frameLayout_Prod, iFragment, mTagFragmentProd)
        }.commit()
    }

    /**
     * On the first call, sets up a flexbox adapter over the filter. Clicking a chip removes that
     * item from the filter, redraws the chips and reloads the type list. Later calls swap in the
     * current filter and notify the adapter. The chip row is hidden when the filter has no items.
     */
    fun setOrNotifyFilterAdapter() {
        var mAdapter: RecyclerView.Adapter<*>? = findViewById<RecyclerView>(R.id.recyclerView_FlexBoxFilter).adapter
        val mFilterModel = filter
        when (mAdapter == null) {
            true -> {
                findViewById<RecyclerView>(R.id.recyclerView_FlexBoxFilter).let { mRecyclerView ->
                    mRecyclerView.setFlexboxLayout(this)
                    val mFlexboxAdapter = FlexBoxFilterAdapter(mFilterModel)
                    mFlexboxAdapter.setOnItemClickListener { _, mItem ->
                        val mBefDeleteFilterItem = (filter?.items?.firstOrNull { it == mItem })

                        filter?.let { iFilterModel ->
                            iFilterModel.items?.remove(mBefDeleteFilterItem)
                        }

                        // This recursive call finds the adapter already set, so it takes the
                        // notify branch.
                        setOrNotifyFilterAdapter()
                        //------------------------------------------------------------------------------------------------------
                        progress {
                            warpGetProductProperty { dismissProgress() }
                        }
                    }
                    //------------------------------------------------------------------------------------------------------
                    mAdapter = mFlexboxAdapter
                    mRecyclerView.adapter = mAdapter
                }
            }
            // The filter object may have been replaced, for example by a drawer search, so the
            // adapter's data reference is reassigned before notifying.
            false -> {
                findViewById<RecyclerView>(R.id.recyclerView_FlexBoxFilter).adapter.let { mAdapter ->
                    if (mAdapter is FlexBoxFilterAdapter) {
                        mAdapter.data = mFilterModel; mAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        // Visibility depends only on the filter items, not on whether the adapter was just
        // created.
        findViewById<RecyclerView>(R.id.recyclerView_FlexBoxFilter).visibility = when (filter?.items.isNullOrEmpty()) {
            true -> View.GONE
            false -> View.VISIBLE
        }
    }

    /**
     * The adapter must implement OnLongPressDragItemListener, or this cast throws. Row clicks go
     * through selectedProdProperty. Finished drags build and send a sort command.
     */
    private fun setProdChkStkTypAdapter() {
        mProdChkStkTypAdapter = Product2InShopProdChkStkTypAdapter()
        mProdChkStkTypTouchHelper = ItemTouchHelper(LongPressDragItemTouchHorizontalCallback(mProdChkStkTypAdapter as OnLongPressDragItemListener))
        //------------------------------------------------------------------------------------------------------
        mProdChkStkTypAdapter?.setOnItemClickListener { iProdChkStkTyp ->
            selectedProdProperty(prodChkStkTypId = iProdChkStkTyp?.prodChkStkTypId)
        }
        //------------------------------------------------------------------------------------------------------
        mProdChkStkTypAdapter?.setOnItemMovedListener { i ->

            mCommandProdChkStkTyp = arrayListOf()

            // The "All" row is left out of the sort command, so only real types are renumbered.
            val mData = i?.filter { it.prodChkStkTypId != -999 }

            // Renumber the codes in the new order, starting at "001".
            mData?.forEachIndexed { index, iProdChkStkTyp ->
                val mCommandItem = try {
                    // A Gson round trip copies each listing row into the command model by matching
                    // JSON field names. If the copy fails, an empty MProdChkStkTyp carrying only
                    // the new code is sent.
                    val gson = gsonCreate()
                    gson.fromJson<MProdChkStkTyp>(gson.toJson(iProdChkStkTyp), object : TypeToken<MProdChkStkTyp>() {}.type)
                } catch (e: Exception) { null }
                (mCommandItem ?: MProdChkStkTyp()).apply {
                    // Codes are 1-based and padded to three digits. Index 0 becomes "001" and
                    // index 11 becomes "012". From 999 onwards the code grows past three digits,
                    // because padStart never truncates.
                    this.prodChkStkTypCode = "${index.inc()}".padStart(3, '0')
                }.let {
                    mCommandProdChkStkTyp?.add(it)
                }
            }

            // If the sort request fails, a left click on the connection-lost alert calls
            // restoreSwap to undo the drag.
            commandProdChkStk("TAG_API_COMMAND_PROD_CHK_TYP_SORT")
        }

        // The list is set up only when the layout contains recyclerView_ProdProperty.
        val mRecyclerView = findViewById<RecyclerView?>(R.id.recyclerView_ProdProperty)
        if (mRecyclerView != null) {
            mRecyclerView.setLinearHorizontal(this); mRecyclerView.adapter = mProdChkStkTypAdapter
        }
    }

    /**
     * The empty-data layout and the two body sections are always shown in opposite states.
     */
    private fun setUIEmpty(isEmptyData: Boolean) {
        findViewById<View?>(R.id.layout_UI_Empty_Data)?.visibility = when (true) { isEmptyData -> View.VISIBLE; else -> View.GONE }
        //------------------------------------------------------------------------------------------------------
        findViewById<XConstraintLayout?>(R.id.constraint_BodyHeader)?.visibility = when (true) { isEmptyData -> View.GONE; else -> View.VISIBLE }
        findViewById<ConstraintLayout?>(R.id.constraint_Body)?.visibility = when (true) { isEmptyData -> View.GONE; else -> View.VISIBLE }
    }

    /**
     * Each button's click handler reads the checked type from the adapter at click time, not from
     * mProdChkStkTypId.
     */
    private fun setWidgetEvent() {
        findViewById<XImageView?>(R.id.imageView_AddGroup)?.setOnClickListener {
            showFragmentProdChkStkDialog()
        }
        //------------------------------------------------------------------------------------------------------
        findViewById<XImageView?>(R.id.imageView_AddProduct)?.setOnClickListener imageViewAddProductClick@ {
            // Does nothing when no type is checked. The result comes back through
            // REQ_IN_SHOP_ADD_PROD.
            val mProdChkStkTypId = mProdChkStkTypAdapter?.getIsChecked()?.prodChkStkTypId ?: return@imageViewAddProductClick

            Product2InShopAddProdActivity.newInstance(this, mProdChkStkTypId).start(this, REQ_IN_SHOP_ADD_PROD)
        }
        //------------------------------------------------------------------------------------------------------
        findViewById<XImageView?>(R.id.imageView_EditGroup)?.setOnClickListener imageViewEditGroupClick@ {
            // The edit screen also receives both cmdGrp responses, which may still be null if the
            // warp chain has not finished.
            val mProdChkStkTypId = mProdChkStkTypAdapter?.getIsChecked()?.prodChkStkTypId ?: return@imageViewEditGroupClick

            val iCmdGrp1ProdChkStkTyp = mCmdGrp1ProdChkStkTyp
            val iCmdGrp3ProdChkStkTyp = mCmdGrp3ProdChkStkTyp

            Product2InShopEditProdActivity.newInstance(this, mProdChkStkTypId, iCmdGrp1ProdChkStkTyp, iCmdGrp3ProdChkStkTyp).start(this, REQ_IN_SHOP_EDIT_PROD)
        }
        //------------------------------------------------------------------------------------------------------
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            // Pushes the activity's filter into the drawer fragment, so chips removed outside the
            // drawer are reflected there.
            override fun onDrawerOpened(drawerView: View) {
                filterListener?.onResumeFilter(filter)
            }

            override fun onDrawerClosed(drawerView: View) { }

            override fun onDrawerStateChanged(newState: Int) { }
        })
    }

    /**
     * The group name typed in this dialog comes back through onProdChkStkDialogRightClick.
     */
    private fun showFragmentProdChkStkDialog() {
        val iFragment = Product2ProdChkStkDialogFragment.newInstance(
            title = getString(R.string.create_group),
            actionType = Product2ProdChkStkDialogFragment.ActionType.NEW
        )

        iFragment.show(supportFragmentManager, "TAG_DIALOG_PROD_CHK_STK")
    }

    //endregion
    //##################################################################################################################
    //region :: >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>    W A R P   A P I    <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    fun warpCmdGrp1ProdChkStk(onNext: () -> Unit) {
        // Stores the grp1 response and then continues to grp3. onNext runs only at the end of the
        // whole chain. A failure stops the chain and is handled by the connection-lost callbacks.
        ProdChkTypCommon.cmdGrp1(this, "TAG_API_CMD_GRP1_PROD_CHK_TYP") { iCmdGrp1 ->
            mCmdGrp1ProdChkStkTyp = iCmdGrp1
            warpCmdGrp3ProdChkStk { onNext() }
        }
    }

    /**
     * Stores the grp3 response, which later supplies the template for new groups, and then loads
     * the type list.
     */
    fun warpCmdGrp3ProdChkStk(onNext: () -> Unit) {
        ProdChkTypCommon.cmdGrp3(this, "TAG_API_CMD_GRP3_PROD_CHK_TYP") { iCmdGrp3 ->
            mCmdGrp3ProdChkStkTyp = iCmdGrp3
            warpGetProductProperty { onNext() }
        }
    }

    /**
     * Reloads the list and reselects the stored id. If that id no longer exists, the selection
     * falls back to the first entry.
     */
    fun warpGetProductProperty(onNext: () -> Unit) {
        getChkStkTypListing {
            selectedProdProperty(prodChkStkTypId = mProdChkStkTypId)
            onNext()
        }
    }

    //endregion
    //##################################################################################################################
    //region :: >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>    A C T I V I T Y   R E S U L T    <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //------------------------------------------------------------------------------------------------------
        val isResetProd = when (requestCode) { REQ_IN_SHOP_ADD_PROD, REQ_IN_SHOP_EDIT_PROD -> true; else -> false }
        if (isResetProd) {
            progress {
                warpGetProductProperty {
                    dismissProgress()
                }
            }
        }
    }

    //endregion
    //##################################################################################################################
    //region :: >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>    A P P   E V E N T    <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        // Left click means giving up. Losing grp1 or grp3 closes the screen, since the commands
        // and the edit screen depend on them. A failed sort restores the adapter's order from
        // before the drag. Other tags only close the alert.
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        val iTag = tag ?: return

        when (iTag) {
            //------------------------------------------------------------------------------------------------------
            "TAG_API_PROD_PROPERTY" -> { return }
            //------------------------------------------------------------------------------------------------------
            "TAG_API_CMD_GRP1_PROD_CHK_TYP", "TAG_API_CMD_GRP3_PROD_CHK_TYP" -> { finish(); return }
            "TAG_API_COMMAND_PROD_CHK_TYP_SORT" -> { mProdChkStkTypAdapter?.restoreSwap(); return }
            "TAG_API_COMMAND_PROD_CHK_TYP_NEW" -> { return }
        }
    }

    /**
     * Right click retries the failed step. For the grp tags it restarts the chain from that step,
     * and for commands it resends the saved mCommandProdChkStkTyp.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        val iTag = tag ?: return

        when (iTag) {
            //------------------------------------------------------------------------------------------------------
            "TAG_API_PROD_PROPERTY" -> { return }
            //------------------------------------------------------------------------------------------------------
            "TAG_API_CMD_GRP3_PROD_CHK_TYP" -> { progress { warpCmdGrp3ProdChkStk { dismissProgress() } }; return }
            "TAG_API_COMMAND_PROD_CHK_TYP_SORT" -> { commandProdChkStk(iTag); return }
            "TAG_API_COMMAND_PROD_CHK_TYP_NEW" -> { commandProdChkStk(iTag); return }
            "TAG_API_CMD_GRP1_PROD_CHK_TYP" -> { progress { warpCmdGrp1ProdChkStk { dismissProgress() } }; return }
        }
    }

    /**
     * Back first closes an open filter drawer. Only when the drawer is already closed does the
     * default back handling run.
     */
    override fun onBackPressed() {
        val mDrawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        val mNavigationView = findViewById<NavigationView>(R.id.navigationView)
        val isDrawerOpen = mDrawerLayout.isDrawerOpen(mNavigationView)

        when (isDrawerOpen) {
            true -> {
                drawerClose()
            }

            else -> {
                super.onBackPressed()
            }
        }
    }

    // endregion
    //##################################################################################################################
    //region :: >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>    A P P   L I F E   C Y C L E    <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    override fun onCreate(savedInstanceState: Bundle?) {
        // The adapter is built before the widget events and the restore step, because both use it.
        // On recreation, initial() is skipped and onRestoreInstanceState rebuilds the state
        // instead.
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_2_in_shop)
        //------------------------------------------------------------------------------------------------------
        setDefaultToolbar(getString(R.string.product_in_shop))
        //------------------------------------------------------------------------------------------------------
        setProdChkStkTypAdapter()
        setWidgetEvent()
        //------------------------------------------------------------------------------------------------------
        if (savedInstanceState == null) {
            initial()
        }
    }

    /**
     * Restores the adapter rows, the stored id, the fragment tag and the filter before calling
     * selectedProdProperty. With a saved id present in the rows, the ids match, so the recreated
     * fragment is refreshed instead of replaced.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        //------------------------------------------------------------------------------------------------------
        mProdChkStkTypAdapter?.setData(savedInstanceState?.let {
            // Each list key is checked with get() before the typed getter. A missing entry becomes
            // an empty list for the adapter, or null for the command payload.
            when (savedInstanceState.get("SS_PROD_PROPERTY_ITEMS") != null) {
                true -> savedInstanceState.getParcelableArrayList<UspMProdChkStkTyp>("SS_PROD_PROPERTY_ITEMS")
                else -> null
            }
        } ?: arrayListOf())

        mProdChkStkTypAdapter?.dataRestore = savedInstanceState?.let {
            when (savedInstanceState.get("SS_PROD_PROPERTY_ITEMS_RESTORE") != null) {
                true -> savedInstanceState.getParcelableArrayList<UspMProdChkStkTyp>("SS_PROD_PROPERTY_ITEMS_RESTORE")
                else -> null
            }
        } ?: arrayListOf()
        //------------------------------------------------------------------------------------------------------
        mProdChkStkTypId = savedInstanceState?.getIntOrNull("SS_PROD_CHK_STK_TYP_ID")
        //------------------------------------------------------------------------------------------------------
        mCmdGrp1ProdChkStkTyp = savedInstanceState?.getParcelable("SS_CMD_GRP1_PROD_CHK_STK_TYP")
        // A missing grp response stays null here. The edit and command calls then receive null.
        mCmdGrp3ProdChkStkTyp = savedInstanceState?.getParcelable("SS_CMD_GRP3_PROD_CHK_STK_TYP")
        mCommandProdChkStkTyp = savedInstanceState?.let {
            when (savedInstanceState.get("SS_COMMAND_PROD_CHK_STK_TYP") != null) {
                true -> savedInstanceState.getParcelableArrayList("SS_COMMAND_PROD_CHK_STK_TYP")
                else -> null
            }
        }
        //------------------------------------------------------------------------------------------------------
        mPaging = savedInstanceState?.getParcelable("SS_PAGING") ?: Paging()
        filter = savedInstanceState?.getParcelable("SS_FILTER")
        mTagFragmentProd = savedInstanceState?.getString("SS_TAG_FRAGMENT_PROD")
        //------------------------------------------------------------------------------------------------------
        selectedProdProperty(prodChkStkTypId = mProdChkStkTypId)
        // The refresh path in selectedProdProperty skips onProdPropertyChanged, so the header text
        // and button visibility are set again here from the checked row.
        mProdChkStkTypAdapter?.getIsChecked()?.let { iProdChkStkTyp ->
            val isAllProduct = iProdChkStkTyp.prodChkStkTypId == -999
            findViewById<XTextView?>(R.id.textView_Items)?.text = "${getString(R.string.items)} ${getString(R.string.colon)} ${iProdChkStkTyp.prodChkStkTypName}"
            findViewById<XImageView?>(R.id.imageView_AddProduct)?.visibility = when (true) { isAllProduct -> View.GONE; else -> View.VISIBLE }
            findViewById<XImageView?>(R.id.imageView_EditGroup)?.visibility = when (true) { isAllProduct -> View.GONE; else -> View.VISIBLE }
        }
        //------------------------------------------------------------------------------------------------------
        setOrNotifyFilterAdapter()
        // Called without an argument, so the filter fragment recreated by the fragment manager is
        // found by its tag.
        setFilterFragmentListener()
    }

    /**
     * Saves everything onRestoreInstanceState reads back, including the adapter's restore copy
     * used by restoreSwap.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList("SS_PROD_PROPERTY_ITEMS", mProdChkStkTypAdapter?.getData())
        outState.putParcelableArrayList("SS_PROD_PROPERTY_ITEMS_RESTORE", mProdChkStkTypAdapter?.dataRestore)
        outState.putParcelable("SS_CMD_GRP1_PROD_CHK_STK_TYP", mCmdGrp1ProdChkStkTyp)
        outState.putParcelable("SS_CMD_GRP3_PROD_CHK_STK_TYP", mCmdGrp3ProdChkStkTyp)
        outState.putParcelableArrayList("SS_COMMAND_PROD_CHK_STK_TYP", mCommandProdChkStkTyp)
        outState.putParcelable("SS_PAGING", mPaging)
        outState.putParcelable("SS_FILTER", filter)
        // putInt is the project's extension that takes a nullable Int. onRestoreInstanceState
        // reads it back with getIntOrNull.
        outState.putInt("SS_PROD_CHK_STK_TYP_ID", mProdChkStkTypId)
        outState.putString("SS_TAG_FRAGMENT_PROD", mTagFragmentProd)
    }

    /**
     * The printer item is hidden only when the checked type is -999. With nothing checked, the
     * comparison with -999 is true and the item shows. The menu is kept so the item can be toggled
     * later.
     */
    override fun onCreateOptionsMenu(mMenu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_product2_in_shop, mMenu)
        mMenu?.findItem(R.id.action_printer)?.isVisible = mProdChkStkTypAdapter?.getIsChecked()?.prodChkStkTypId != -999
        this.mMenu = mMenu

        return super.onCreateOptionsMenu(mMenu)
    }

    /**
     * Printing sends the checked type id, which may be null, together with the
     * product-check-stock-type module id. Both branches still fall through to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_printer -> {
                val mProdChkStkTypId = mProdChkStkTypAdapter?.getIsChecked()?.prodChkStkTypId

                TypePrintBottomSheetFragment.newInstance(mProdChkStkTypId, Module.PRODUCT_CHECK_STOCK_TYPE.id)
                    .show(supportFragmentManager, "TAG_PRINT_BOTTOM_SHEET")
            }

            R.id.action_filter -> {
                drawerOpen()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    // endregion
    //##################################################################################################################
    //region :: >> Listener >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>    L I S T E N E R    <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    override fun onProdChkStkDialogRightClick(text: String?, prodChkStkTypId: Int?, actionType: Int?) {
        // The field is reset before a local val with the same name is declared. From here on,
        // this.mCommandProdChkStkTyp refers to the field.
        mCommandProdChkStkTyp = arrayListOf()
        //------------------------------------------------------------------------------------------------------
        val mCommandProdChkStkTyp = mCmdGrp3ProdChkStkTyp?.mProdChkStkTyp?.let { iProdChkStkTyp ->
            try {
                val gson = gsonCreate()
                // Copies the grp3 template into a command model through Gson. Without a template,
                // or if the copy fails, a blank MProdChkStkTyp is used.
                gson.fromJson<MProdChkStkTyp>(gson.toJson(iProdChkStkTyp), object : TypeToken<MProdChkStkTyp>() {}.type)
            } catch (e: Exception) {
                null
            }
        } ?: MProdChkStkTyp()
        //------------------------------------------------------------------------------------------------------
        mCommandProdChkStkTyp.apply { prodChkStkTypName = text }.let { i -> this.mCommandProdChkStkTyp?.add(i) }
        //------------------------------------------------------------------------------------------------------
        commandProdChkStk("TAG_API_COMMAND_PROD_CHK_TYP_NEW")
    }

    /**
     * Keeps the new filter, redraws the chips, reloads the type list under a progress overlay, and
     * closes the drawer.
     */
    override fun onProduct2InShopFilterSearchClick(filter: FilterModel?){
        super<Product2InShopFilterListener>.onProduct2InShopFilterSearchClick(filter)

        //------------------------------------------------------------------------------------------------------
        this.filter = filter
        //------------------------------------------------------------------------------------------------------
        setOrNotifyFilterAdapter()
        //------------------------------------------------------------------------------------------------------
        progress {
            warpGetProductProperty { dismissProgress() }
        }
        //------------------------------------------------------------------------------------------------------
        drawerClose()
    }

    /**
     * Closing the filter without searching leaves the filter and the list unchanged.
     */
    override fun onProduct2InShopProdFilterCloseClick() {
        super<Product2InShopFilterListener>.onProduct2InShopProdFilterCloseClick()
        drawerClose()
    }

    companion object {
        // region :: >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>    C R E A T E   C O M P A N I O N    <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
        fun newInstance(context: Context): Intent {
            // Builds an explicit Intent for this screen. The caller decides how to start it.
            return Intent().setClass(context, Product2InShopActivity::class.java)
        }
        // endregion
    }

    // endregion
}
