/*
 * Base class for a lookup screen that shows a search box, a pull-to-refresh list that pages in
 * more rows on scroll, removable filter chips, an optional right-hand drawer holding a filter
 * fragment, and optional header texts and footer. Refresh, search, chip removal and
 * connection-lost retries all go to the abstract onPost, where a subclass loads data and then
 * calls setOrNotifyAdapter to build or refresh the list. The filter, paging state, filter-menu
 * visibility and list scroll position survive recreation through saveInstanceState and
 * restoreInstanceState, and onViewReCreated reapplies them to the new views. API alert callbacks
 * stop the refresh spinner, and those whose tag equals getTagApi also end paging, retry or close
 * the activity.
 */
package brivitia.common.lookup

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE

import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView

import kotlinx.android.synthetic.main.fragment_base_lookup.*

import brivitia.common.R
import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.common.adapter.FlexBoxFilterAdapter
import brivitia.common.api.BaseResponseAlert
import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.fragment.FilterFragmentListener
import brivitia.common.listener.OnMenuItemSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.paging.Paging
import brivitia.common.paging.PagingScrollListener
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.LayoutUtil
import brivitia.common.utility.setFlexboxLayout
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView

/**
 * Bundle keys for saved state; the companion object declares the same names with the same values,
 * so either declaration gives the same key.
 */
private const val TAG_FILTER_FRAGMENT = "TAG_FILTER_FRAGMENT"
private const val SS_FILTER = "SS_FILTER"
private const val SS_PAGING = "SS_PAGING"
private const val SS_IS_SHOW_MENU_ITEM_FILTER = "SS_IS_SHOW_MENU_ITEM_FILTER"
private const val SS_SAVED_RECYCLER_LAYOUT_STATE = "SS_SAVED_RECYCLER_LAYOUT_STATE"

/**
 * Subclasses supply the data side through onPost, getAdapter, notifyAdapter, getTagApi and
 * showHideViewEmpty, and may override the open properties below to shape the screen.
 */
abstract class BaseLookupFragmentX : BaseFragmentX() {

    //widget
    @get:ColorRes
    open val backGroundColor: Int
        get() = R.color.color12
    /**
     * Drawable resource passed to the search box's setImageRightInsideSrc only when non-null; a
     * click on that image calls onBarcodeScanClick.
     */
    open val resBarcodeScan: Int?
        get() = null
    /**
     * Read once in setDrawerFragment; when non-null it is placed in the right drawer, and it
     * becomes the filter listener if it is a BaseFilterFragment.
     */
    open val drawerFragment: Fragment?
        get() = null
    /**
     * When both header texts are null or empty, prepareHeaderLayout hides the whole header block.
     */
    open val headerSubText: String?
        get() = null
    open val headerText: String?
        get() = null
    /**
     * Drawable resource for the search box's right image; a click on it calls
     * onCreateNewButtonClick.
     */
    open val resCreateNewButton: Int?
        get() = null
    /**
     * Uses getString, so it needs the fragment attached to a context when read in setFooterLayout.
     */
    open val searchHint: String
        get() = getString(R.string.search)
    open val showSearch: Boolean
        get() = true
    open val showShadowTop: Boolean
        get() = true
    open val showTitleBar: Boolean
        get() = true

    //lifecycle
    open fun onSetDrawerFragment(fragment: Fragment?) {}


    //var
    var filter: FilterModel? = FilterModel()
    /**
     * Replaced by a fresh Paging when the bundle has none; the scroll listener reads its last-page
     * flag to stop loading more.
     */
    var paging: Paging = Paging()

    /**
     * Held apart from the menu item because the menu may not be prepared yet; onPrepareOptionsMenu
     * reapplies this value.
     */
    private var mIsShowMenuItemFilter = false
    /**
     * Null until onPrepareOptionsMenu finds the item, so setShowMenuItemFilter before then only
     * stores the flag and sets the drawer lock.
     */
    private var menuItemFilter: MenuItem? = null
    /**
     * Lets setFilterFragmentListener find the drawer fragment again by tag after the view is
     * recreated.
     */
    protected val tagDrawerFilterFragment = "TAG_FILTER_FRAGMENT"
    /**
     * Receives the current filter each time the drawer opens; stays null when the drawer fragment
     * is not a BaseFilterFragment.
     */
    private var filterListener: FilterFragmentListener? = null

    /**
     * True when a search came from an Enter key-down, false when it came from the IME search
     * action.
     */
    var isBarcodeDetector = false
    /**
     * Filled by restoreInstanceState and applied to the layout manager in onViewReCreated.
     */
    private var savedRecyclerLayoutState: Parcelable? = null

    //lifecycle
    @LayoutRes
    override fun getInflateLayout(): Int = R.layout.fragment_base_lookup

    /**
     * Subclasses load data here; load-more passes isScrollLoad true, refresh and search pass the
     * defaults, and a connection-lost retry passes isError true.
     */
    abstract fun onPost(isScrollLoad: Boolean? = null, isError: Boolean? = false)

    /**
     * Header texts are set before prepareHeaderLayout, because that method derives visibility from
     * the text currently shown.
     */
    override fun initial() {
        setBackGroundColor()
        setFooterLayout()
        resCreateNewButton?.let {
            inputText_Search.setImageRightSrc(it)
        }
        resBarcodeScan?.let {
            inputText_Search.setImageRightInsideSrc(it)
        }
        setDrawerFragment()
        textView_HeaderText?.text = headerText
        textView_HeaderSubText?.text = headerSubText
        prepareHeaderLayout()
    }

    /**
     * For example, headerText "Items" with a null sub text leaves the header and the main text
     * visible and hides the sub text.
     */
    private fun prepareHeaderLayout() {
        constraint_Header.visibility =
            if (textView_HeaderText?.text.isNullOrEmpty() && textView_HeaderSubText?.text.isNullOrEmpty()) GONE else VISIBLE
        textView_HeaderText?.visibility =
            if (textView_HeaderText?.text.isNullOrEmpty()) GONE else VISIBLE
        textView_HeaderSubText?.visibility =
            if (textView_HeaderSubText?.text.isNullOrEmpty()) GONE else VISIBLE
        if (showTitleBar) appBarLayout.visibility = View.VISIBLE else appBarLayout.visibility = View.GONE
        shadowTop.visibility = if (showShadowTop) View.VISIBLE else View.GONE
    }

    fun getRecycleView(): RecyclerView? = recyclerView

    /**
     * Redoes setup for a new view without calling setDrawerFragment; the existing drawer fragment
     * is found by tag through setFilterFragmentListener with no argument.
     */
    override fun onViewReCreated() {
        recyclerView.layoutManager?.onRestoreInstanceState(savedRecyclerLayoutState)
        setBackGroundColor()
        setFooterLayout()
        setOrNotifyAdapter()
        setOrNotifyFilterAdapter()
        setFilterFragmentListener()
        prepareHeaderLayout()
    }

    /**
     * Filter becomes null when the bundle has no entry for it, which hides the filter chips.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle) {
        savedRecyclerLayoutState = savedInstanceState.getParcelable(SS_SAVED_RECYCLER_LAYOUT_STATE)
        paging = savedInstanceState.getParcelable(SS_PAGING) ?: Paging()
        mIsShowMenuItemFilter = savedInstanceState.getBoolean(SS_IS_SHOW_MENU_ITEM_FILTER)
        filter = savedInstanceState.getParcelable(SS_FILTER)
    }

    /**
     * Reads the list state from the current view; with no view, a null layout state is stored.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.putParcelable(SS_PAGING, paging)
        savedInstanceState?.putParcelable(
            SS_SAVED_RECYCLER_LAYOUT_STATE,
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager?.onSaveInstanceState()
        )
        savedInstanceState?.putBoolean(SS_IS_SHOW_MENU_ITEM_FILTER, mIsShowMenuItemFilter)
        savedInstanceState?.putParcelable(SS_FILTER, filter)
    }

    override fun setWidgetEvent() {
        // Pull-to-refresh reloads with isScrollLoad null and isError false.
        swipeRefresh.setOnRefreshListener { onPost() }
        inputText_Search.setOnXImageRightClickListener { onCreateNewButtonClick() }
        inputText_Search.setOnXImageRightInsideClickListener { onBarcodeScanClick() }
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            // The filter fragment gets the current filter before the subclass hook runs.
            override fun onDrawerOpened(drawerView: View) {
                filterListener?.onResumeFilter(filter)
                onDrawerOpened()
            }

            override fun onDrawerClosed(drawerView: View) {}
            override fun onDrawerStateChanged(newState: Int) {}
        })
        // Handles both a hardware Enter key-down and the IME search action; the listener returns
        // true for every action, so the search box treats each action as handled.
        inputText_Search.setOnXEditorActionListener { _, actionId, keyEvent: KeyEvent? ->
            if (keyEvent.keyEnterDown() || actionId.actionIMESearch()) {
                isBarcodeDetector = keyEvent.keyEnterDown()
                onSearch()
            }
            true
        }
    }

    open fun onSearch() {
        onPost()
    }

    /**
     * Default opens the drawer; setShowMenuItemFilter decides whether the menu item is visible.
     */
    open fun onMenuItemFilterClick() {
        drawerOpen()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_lookup, menu)
    }

    /**
     * Runs each time the menu is prepared, so the item is looked up again and its visibility and
     * click listener are reapplied.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        this.menuItemFilter = menu.findItem(R.id.action_filter)
        setShowMenuItemFilter(mIsShowMenuItemFilter)
        setMenuEvent()
    }

    // ##### private #####
    private fun setBackGroundColor() {
        drawerLayout.setBackgroundColor(ContextCompat.getColor(mActivity, backGroundColor))
    }

    /**
     * The transaction is committed asynchronously, so the listener is taken from the instance
     * itself rather than looked up by tag.
     */
    private fun setDrawerFragment() {
        val fragment = drawerFragment
        if (fragment != null) {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.replace(
                R.id.frame_DrawerRight,
                fragment,
                tagDrawerFilterFragment
            )
            fragmentTransaction.commit()
            setFilterFragmentListener(fragment)
            onSetDrawerFragment(fragment)
        }
    }

    /**
     * With an argument, that fragment is used; without one, the fragment is looked up by tag; a
     * fragment that is not a BaseFilterFragment leaves the current listener unchanged.
     */
    private fun setFilterFragmentListener(fragment: Fragment? = null) {
        if (fragment != null) {
            if (fragment is BaseFilterFragment) {
                filterListener = fragment
            }
        } else {
            (childFragmentManager.findFragmentByTag(tagDrawerFilterFragment) as? BaseFilterFragment)?.let {
                filterListener = it
            }
        }
    }

    /**
     * Each call appends the view from getViewFooter to constraint_Footer at index -1, after
     * existing children, with a new generated id; a null footer leaves the container's visibility
     * unchanged.
     */
    private fun setFooterLayout() {
        val inflater = layoutInflater
        getViewFooter(inflater)?.apply {
            id = View.generateViewId()
            constraint_Footer.visibility = VISIBLE
            constraint_Footer.addView(
                this,
                -1,
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }
        inputText_Search.setHint(searchHint)
        inputText_Search.visibility =
            if (showSearch) View.VISIBLE else View.GONE
    }

    open fun getViewFooter(layoutInflater: LayoutInflater): View? = null

    fun setHeaderSubText(text: String? = null) {
        textView_HeaderSubText?.text = text
        prepareHeaderLayout()
    }

    fun setHeaderText(text: String? = null) {
        textView_HeaderText?.text = text
        prepareHeaderLayout()
    }

    open fun setInputSearch(text: String? = null) {
        inputText_Search?.setText(text)
    }

    /**
     * A click on the filter item calls onMenuItemFilterClick and reports the click as handled.
     */
    private fun setMenuEvent() {
        menuItemFilter?.setOnMenuItemClickListener(object : OnMenuItemSingleClickListener() {
            override fun onMenuSingleClick(item: MenuItem?): Boolean {
                onMenuItemFilterClick()
                return true
            }
        })
    }

    /**
     * Once the adapter is null, the next setOrNotifyAdapter builds the list again from getAdapter.
     */
    open fun clearAdapter() {
        recyclerView.adapter = null
    }

    open fun drawerClose() {
        drawerLayout.closeDrawer(navigationView)
    }

    open fun drawerOpen() {
        drawerLayout.openDrawer(navigationView)
    }

    /**
     * Called only when the list has no adapter yet; the result is attached in setOrNotifyAdapter.
     */
    abstract fun getAdapter(): RecyclerView.Adapter<*>
    open fun onCreateNewButtonClick() {}
    open fun onBarcodeScanClick() {}
    open fun onDrawerOpened() {}
    /**
     * Alert callbacks compare their tag to this value to decide whether the alert belongs to this
     * screen's list request.
     */
    abstract fun getTagApi(): String
    /**
     * Called just before notifyDataSetChanged on the attached adapter, so a subclass can hand it
     * the new data first.
     */
    abstract fun notifyAdapter(adapter: RecyclerView.Adapter<*>)
    /**
     * Passed to LayoutUtil.showHideViewEmptyData after every build or refresh of the list.
     */
    abstract fun showHideViewEmpty(): Boolean

    /**
     * Confirm-left, error, message and service-error clicks all stop the refresh spinner after the
     * base handling.
     */
    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)
        swipeRefresh.isRefreshing = false
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        swipeRefresh.isRefreshing = false
    }

    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
        swipeRefresh.isRefreshing = false
    }

    /**
     * For this screen's request, stops the spinner, removes the loading row and marks the last
     * page, so scrolling no longer asks for more.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        if (tag == getTagApi()) {
            swipeRefresh.isRefreshing = false
            (recyclerView.adapter as? BaseItemsRecyclerAdapter<*>)?.removeLoading()
            paging.setLastPage(true)
        }
    }

    /**
     * For this screen's request, retries the load with isError true.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        if (tag == getTagApi()) onPost(isError = true)
    }

    /**
     * The spinner stops for any tag, but the activity closes only when the error belongs to this
     * screen's request.
     */
    override fun onApiAlertDialogErrorDismiss(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)
        swipeRefresh.isRefreshing = false
        if (tag == getTagApi()) activity?.finish()
    }

    override fun onApiAlertDialogServiceErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        swipeRefresh.isRefreshing = false
    }

    /**
     * Stops the refresh spinner first, so any result ends the pull-to-refresh state.
     */
    open fun setOrNotifyAdapter() {
        if (swipeRefresh.isRefreshing) {
            swipeRefresh.isRefreshing = false
        }
        // The first call builds the list. Later calls only notify the attached adapter.
        if (recyclerView.adapter == null) {
            setRecyclerViewProperties(recyclerView)
            addRecyclerViewProperties(recyclerView)
            val adapter = getAdapter()
            addRecyclerViewAdapter(adapter)
            if (adapter is BasePagingRecyclerAdapter) {
                // Added only for paging adapters; when the adapter is nulled and rebuilt, this
                // branch adds a listener again.
                recyclerView.addOnScrollListener(object : PagingScrollListener() {
                    override fun getIsLastPage(): Boolean {
                        return paging.isLastPage()
                    }

                    override fun getIsLoading(): Boolean {
                        return adapter.getLastItemLoading()
                    }

                    override fun onLoadMore() {
                        // onPost(true) runs only when addLoading returns true.
                        if (adapter.addLoading()) {
                            onPost(true)
                        }
                    }
                })
            }
            recyclerView.adapter = adapter
        } else {
            val adapter = recyclerView.adapter
            adapter?.let {
                notifyAdapter(it)
                it.notifyDataSetChanged()
            }
        }
        // The empty-data view follows showHideViewEmpty after both the build and the refresh
        // paths.
        LayoutUtil.showHideViewEmptyData(recyclerView, layout_Empty_Data, showHideViewEmpty())
    }

    /**
     * On later calls the adapter's data is reassigned because filter may now be a different
     * object, for example after restoreInstanceState.
     */
    fun setOrNotifyFilterAdapter() {
        if (recyclerView_FlexBoxFilter.adapter == null) {
            recyclerView_FlexBoxFilter.setFlexboxLayout(activity)
            val adapter = FlexBoxFilterAdapter(filter)
            // a click on a filter chip removes that filter and searches again
            adapter.setOnItemClickListener { _, item ->
                val removeItem = filter?.items?.firstOrNull { it == item }
                filter?.items?.remove(removeItem)
                setOrNotifyFilterAdapter()
                onSearch()
            }
            recyclerView_FlexBoxFilter.adapter = adapter
        } else {
            (recyclerView_FlexBoxFilter.adapter as? FlexBoxFilterAdapter)?.apply {
                data = filter
                notifyDataSetChanged()
            }
        }
        // Hidden when filter is null or has no items.
        recyclerView_FlexBoxFilter.visibility =
            if (filter?.items.isNullOrEmpty()) GONE else VISIBLE
    }

    open fun setRecyclerViewProperties(recyclerView: RecyclerView?) {
        recyclerView?.setLinearVertical(mActivity)
    }

    /**
     * Locking the drawer closed when false keeps a swipe from opening the filter drawer while the
     * menu item is hidden.
     */
    fun setShowMenuItemFilter(isShowMenuItemFilter: Boolean) {
        mIsShowMenuItemFilter = isShowMenuItemFilter
        menuItemFilter?.isVisible = isShowMenuItemFilter
        drawerLayout.setDrawerLockMode(if (isShowMenuItemFilter) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    protected fun setSwipeRefresh(isRefreshing: Boolean) {
        swipeRefresh.isRefreshing = isRefreshing
    }

    /**
     * The JvmName keeps this getter's JVM signature from clashing with getSearchText below.
     */
    protected val searchText: String @JvmName("searchTextValue") get() = getSearchText()

    var showMenuItemFilter: Boolean
        get() = mIsShowMenuItemFilter
        /**
         * The JvmName keeps this setter from clashing on the JVM with the setShowMenuItemFilter
         * function it calls.
         */
        @JvmName("showMenuItemFilterValue") set(value) = setShowMenuItemFilter(value)

    /**
     * Trims the typed text, for example "  abc " gives "abc"; null text gives an empty string.
     */
    protected fun getSearchText(): String {
        return inputText_Search.text?.trim()?.toString() ?: ""
    }

    /**
     * Same key strings as the file-level constants above.
     */
    companion object {
        private const val SS_FILTER = "SS_FILTER"
        private const val SS_IS_SHOW_MENU_ITEM_FILTER = "SS_IS_SHOW_MENU_ITEM_FILTER"
        private const val SS_PAGING = "SS_PAGING"
        private const val SS_SAVED_RECYCLER_LAYOUT_STATE = "SS_SAVED_RECYCLER_LAYOUT_STATE"
    }

}
