/*
 * Base screen for a searchable, paged list lookup. A subclass supplies the adapter, the title and
 * `onPost`, which loads data, and shows results through `setOrNotifyAdapter`. That method installs
 * the adapter on its first call and refreshes it on later calls. Search, swipe refresh,
 * connection-lost retry and filter-chip removal all lead back to `onPost`, directly or through
 * `onSearch`. An optional filter fragment in the right drawer receives the current filter each
 * time the drawer opens. Paging, filter, the filter-menu flag and the list's scroll position are
 * saved and restored across recreation, and `initial` runs only on first creation.
 */
package brivitia.common.lookup

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_base_lookup.*
import brivitia.common.R
import brivitia.common.activity.BaseActivity
import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.common.adapter.FlexBoxFilterAdapter
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.fragment.FilterFragmentListener
import brivitia.common.listener.OnMenuItemSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.paging.Paging
import brivitia.common.paging.PagingScrollListener
import brivitia.common.utility.LayoutUtil
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setFlexboxLayout
import brivitia.common.utility.setLinearVertical

private const val TAG_FILTER_FRAGMENT = "TAG_FILTER_FRAGMENT"
private const val SS_FILTER = "SS_FILTER"
private const val SS_PAGING = "SS_PAGING"
private const val SS_IS_SHOW_MENU_ITEM_FILTER = "SS_IS_SHOW_MENU_ITEM_FILTER"
private const val SS_SAVED_RECYCLER_LAYOUT_STATE = "SS_SAVED_RECYCLER_LAYOUT_STATE"

/**
 * Subclasses provide `tagApi`, `adapter`, `toolbarTitle`, `onPost`, `notifyAdapter` and
 * `showHideViewEmpty`. The API alert callbacks below compare a dialog's tag with `tagApi` to tell
 * whether the alert belongs to this screen's list request.
 */
abstract class BaseLookupActivity : BaseActivity(), ApiDialog.OnApiAlertListener {

    /**
     * Only alerts carrying this tag close the screen on error dismiss, retry through `onPost` on
     * connection-lost right click, or stop paging on connection-lost left click.
     */
    abstract val tagApi: String
    /**
     * Replaced as a whole on restore. The scroll listener reads `paging.isLastPage` on every
     * check, so it sees the restored instance, and a connection-lost left click sets it to true.
     */
    var paging = Paging()
    /**
     * Given another JVM name so it does not clash with the property's own generated `getPaging`
     * accessor.
     */
    @JvmName("getPagingOf") fun getPaging(): Paging = paging
    /**
     * Can become null after restore if null was saved. It is passed to the drawer fragment when
     * the drawer opens and to the chip adapter, whose item click removes entries from
     * `filter.items`.
     */
    var filter: FilterModel? = FilterModel()
    abstract val adapter: RecyclerView.Adapter<*>
    /**
     * Called with no arguments for swipe refresh and the default search, with true for scroll
     * load-more, and with `isError = true` for a connection-lost retry.
     */
    abstract fun onPost(isScrollLoad: Boolean? = null, isError: Boolean? = false)

    /**
     * Layout manager state read from the bundle in `onRestoreInstanceState` and handed straight
     * back to the layout manager.
     */
    private var savedRecyclerLayoutState: Parcelable? = null

    abstract val toolbarTitle: String
    open val searchHint: String
        get() = getString(R.string.search)
    /**
     * Read once in `onCreate` to show or hide the search field; `searchHint` is applied at the
     * same time.
     */
    open val showSearch: Boolean = true
    /**
     * Applied in `initial` only, so on first creation; `setHeaderText` and `setHeaderSubText`
     * change them at runtime.
     */
    open val headerText: String? = null
    open val headerSubText: String? = null

    /**
     * When non-null, set as the search field's right image in `initial`; its click always goes to
     * `onCreateNewButtonClick`.
     */
    open val resCreateNewButton: Int? = null

    /**
     * Used both to add the drawer fragment and to find it again after recreation, when `initial`
     * does not run and the fragment manager has recreated the fragment.
     */
    protected val tagDrawerFilterFragment = "TAG_FILTER_FRAGMENT"
    open fun onCreateNewButtonClick() {}
    open fun onBarcodeScanClick() {}
    open val resBarcodeScan: Int? = null

    /**
     * When null, no drawer fragment is added and `filterListener` stays null.
     */
    open val drawerFragment: Fragment? = null

    private var filterListener: FilterFragmentListener? = null

    /**
     * Hook called after the fragment transaction is committed and the filter listener is assigned.
     */
    open fun onSetDrawerFragment(fragment: Fragment?) {}

    /**
     * Called once in `onCreate`; a non-null view is appended to the footer container, which is
     * then made visible.
     */
    open fun getViewFooter(layoutInflater: LayoutInflater): View? {
        return null
    }

    /**
     * Recomputes visibility after setting the text, so empty text hides its own view and, if both
     * texts are empty, the whole header.
     */
    fun setHeaderText(headerText: String? = null) {
        textView_HeaderText?.text = headerText
        prepareHeaderLayout()
    }

    fun setHeaderSubText(headerSubText: String? = null) {
        textView_HeaderSubText?.text = headerSubText
        prepareHeaderLayout()
    }

    /**
     * Example: header "Orders" with empty subtext gives a visible container, a visible header and
     * a hidden subtext; with both empty the container is GONE.
     */
    private fun prepareHeaderLayout() {
        val textHeader = textView_HeaderText?.text
        val textSubHeader = textView_HeaderSubText?.text
        constraint_Header.visibility = if (textHeader.isNullOrEmpty() && textSubHeader.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        textView_HeaderText?.visibility = if (textHeader.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        textView_HeaderSubText?.visibility = if (textSubHeader.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * The fragment instance is used directly rather than looked up by tag, because `commit` only
     * schedules the transaction.
     */
    private fun setDrawerFragment() {
        val fragment = drawerFragment
        if (fragment != null) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.frame_DrawerRight, fragment, tagDrawerFilterFragment)
            fragmentTransaction.commit()
            setFilterFragmentListener(fragment)
            onSetDrawerFragment(fragment)
        }
    }

    /**
     * With an argument, it is used only if it is a `BaseFilterFragment`. Without one, the fragment
     * is found by tag, as happens on restore. A non-filter fragment leaves `filterListener`
     * unchanged.
     */
    private fun setFilterFragmentListener(fragment: Fragment? = null) {
        if (fragment != null) {
            if (fragment is BaseFilterFragment) {
                filterListener = fragment
            }
        } else {
            (supportFragmentManager.findFragmentByTag(tagDrawerFilterFragment) as? BaseFilterFragment)?.let {
                filterListener = it
            }
        }
    }

    /**
     * Runs only when `savedInstanceState` is null, so the drawer fragment is added once; on
     * recreation the listener is reattached in `onRestoreInstanceState` instead.
     */
    open fun initial() {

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

    private fun setFooterLayout() {
        val inflater = layoutInflater
        val viewFooter = getViewFooter(inflater)
        if (viewFooter != null) {
            // Gives the footer a unique id, since ConstraintLayout identifies its children by id;
            // index -1 appends it after existing children.
            viewFooter.id = View.generateViewId()
            constraint_Footer.visibility = View.VISIBLE
            constraint_Footer.addView(
                viewFooter,
                -1,
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before every synthetic view access below, which resolves views from this
        // layout.
        setContentView(R.layout.activity_base_lookup)

        setFooterLayout()
        setDefaultToolbar(toolbarTitle)
        inputText_Search.hint = searchHint
        inputText_Search.visibility = if (showSearch) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Listeners are wired before `initial`, on every creation, because views are new after
        // recreation.
        setWidgetEvent()

        if (savedInstanceState == null) {
            initial()
        }

    }

    /**
     * Default search simply reloads with `onPost` defaults; subclasses can override it to react to
     * the search text.
     */
    open fun onSearch() {
        onPost()
    }

    abstract fun notifyAdapter(adapter: RecyclerView.Adapter<*>)

    abstract fun showHideViewEmpty(): Boolean

    /**
     * Always ends the refresh spinner and updates the empty-data view from `showHideViewEmpty`.
     */
    open fun setOrNotifyAdapter() {
        if (swipeRefresh.isRefreshing) {
            setSwipeRefresh(false)
        }
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)
            // The abstract adapter is read only here, on first setup; later calls work on
            // `recyclerView.adapter` instead.
            val adapter = this.adapter
            if (adapter is BasePagingRecyclerAdapter) {
                recyclerView.addOnScrollListener(object : PagingScrollListener() {
                    override fun onLoadMore() {
                        // `onPost(true)` runs only when `addLoading` reports true.
                        if ((adapter as? BasePagingRecyclerAdapter)?.addLoading() == true) {
                            onPost(true)
                        }
                    }

                    override fun getIsLastPage(): Boolean = paging.isLastPage

                    // Reported as loading while the adapter's last item is its loading entry.
                    override fun getIsLoading(): Boolean =
                        (adapter as? BasePagingRecyclerAdapter)?.lastItemLoading == true
                })
            }
            recyclerView.adapter = adapter
        } else {
            // On later calls, `notifyAdapter` gets the installed adapter first, and then the whole
            // list is redrawn.
            recyclerView.adapter?.let {
                notifyAdapter(it)
                it.notifyDataSetChanged()
            }
        }

        LayoutUtil.showHideViewEmptyData(this.recyclerView, this.layout_Empty_Data, showHideViewEmpty())
    }

    protected fun setSwipeRefresh(isRefreshing: Boolean) {
        swipeRefresh.isRefreshing = isRefreshing
    }

    /**
     * Writes to the search field without triggering `onSearch`.
     */
    open fun setInputSearch(search: String? = null) {
        inputText_Search?.text = search
    }

    open fun setWidgetEvent() {

        // Pull to refresh calls `onPost` directly, not `onSearch`.
        swipeRefresh.setOnRefreshListener { onPost() }

        inputText_Search.setOnXImageRightClickListener { onCreateNewButtonClick() }
        inputText_Search.setOnXImageRightInsideClickListener { onBarcodeScanClick() }

        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {

            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerClosed(drawerView: View) {

            }

            override fun onDrawerOpened(drawerView: View) {
                // The fragment receives the current filter on every open, so chip removals made
                // while the drawer was closed are reflected.
                filterListener?.onResumeFilter(filter)
                onDrawerOpened()
            }
        })

        // Hardware Enter and the IME search action both search. `isBarcodeDetector` is true only
        // for the Enter key, and the action is always consumed.
        inputText_Search.setOnXEditorActionListener { v, actionId, event ->
            if (keyEnterDown(event) || actionIMESearch(actionId)) {
                isBarcodeDetector = keyEnterDown(event)
                onSearch()
            }
            true
        }

    }

    open fun onDrawerOpened() {}

    /**
     * Keys are string literals that must match those read in `onRestoreInstanceState`.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_PAGING", paging)
        outState.putParcelable("SS_SAVED_RECYCLER_LAYOUT_STATE", recyclerView.layoutManager?.onSaveInstanceState())
        outState.putBoolean("SS_IS_SHOW_MENU_ITEM_FILTER", mIsShowMenuItemFilter)
        outState.putParcelable("SS_FILTER", filter)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs first so the layout manager exists before its scroll state is restored below.
        setOrNotifyAdapter()
        savedRecyclerLayoutState = savedInstanceState?.getParcelable("SS_SAVED_RECYCLER_LAYOUT_STATE")
        recyclerView.layoutManager?.onRestoreInstanceState(savedRecyclerLayoutState)
        paging = savedInstanceState?.getParcelable("SS_PAGING") ?: Paging()
        // Falls back to false only when the bundle is null; a missing key also reads as false.
        mIsShowMenuItemFilter = savedInstanceState?.getBoolean("SS_IS_SHOW_MENU_ITEM_FILTER") ?: false
        filter = savedInstanceState?.getParcelable("SS_FILTER")
        // Rebuilds the chips from the restored filter, which may be a different instance than
        // before.
        setOrNotifyFilterAdapter()

        setFilterFragmentListener()

        prepareHeaderLayout()

    }

    open fun drawerOpen() {
        drawerLayout.openDrawer(navigationView)
    }

    /**
     * Trimmed text, or an empty string when the field has no text.
     */
    protected val searchText: String get() = inputText_Search.text?.trim()?.toString() ?: ""
    /**
     * Same JVM renaming as `getPaging`, to avoid clashing with the property getter.
     */
    @JvmName("getSearchTextOf") protected fun getSearchText(): String = searchText

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_lookup, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private var menuItemFilter: MenuItem? = null

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Re-fetched each time the menu is prepared; a flag set before the menu existed is applied
        // here, along with the click listener.
        menuItemFilter = menu?.findItem(R.id.action_filter)
        setShowMenuItemFilter(mIsShowMenuItemFilter)
        setMenuEvent()
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The first call installs a flexbox layout and adapter bound to `filter`. Later calls point
     * the adapter at the current `filter` object and redraw.
     */
    fun setOrNotifyFilterAdapter() {

        if (recyclerView_FlexBoxFilter.adapter == null) {
            recyclerView_FlexBoxFilter.setFlexboxLayout(this)
            val flexBoxFilterAdapter = FlexBoxFilterAdapter(filter)
            // Removes the clicked filter item and searches again
            flexBoxFilterAdapter.setOnItemClickListener { _, item ->
                val filterItem = filter?.items?.firstOrNull { it == item }
                filter?.items?.remove(filterItem)
                setOrNotifyFilterAdapter()
                onSearch()
            }
            recyclerView_FlexBoxFilter.adapter = flexBoxFilterAdapter
        } else {
            (recyclerView_FlexBoxFilter.adapter as? FlexBoxFilterAdapter)?.let { adapter ->
                adapter.data = filter
                adapter.notifyDataSetChanged()
            }
        }

        // Chips are hidden when the filter is null or has no items.
        recyclerView_FlexBoxFilter.visibility = if (filter?.items.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

    }

    private var mIsShowMenuItemFilter = false

    /**
     * Set on every search action; read by subclasses to tell a scanner's Enter key from a keyboard
     * search.
     */
    var isBarcodeDetector: Boolean = false

    var showMenuItemFilter: Boolean
        get() = mIsShowMenuItemFilter
        /**
         * Setter renamed on the JVM so it does not clash with the `setShowMenuItemFilter`
         * function.
         */
        @JvmName("showMenuItemFilterValue") set(value) = setShowMenuItemFilter(value)

    /**
     * Hiding the item also locks the drawer closed, so it cannot be swiped open. Before the menu
     * exists `menuItemFilter` is null, and `onPrepareOptionsMenu` applies the flag later.
     */
    fun setShowMenuItemFilter(isShow: Boolean) {
        mIsShowMenuItemFilter = isShow
        menuItemFilter?.isVisible = mIsShowMenuItemFilter
        drawerLayout.setDrawerLockMode(if (mIsShowMenuItemFilter) {
            DrawerLayout.LOCK_MODE_UNLOCKED
        } else {
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        })
    }

    private fun setMenuEvent() {
        // Clicks go through `onMenuItemFilterClick` so subclasses can replace opening the drawer.
        menuItemFilter?.setOnMenuItemClickListener(object : OnMenuItemSingleClickListener() {
            override fun onMenuSingleClick(item: MenuItem?): Boolean {
                onMenuItemFilterClick()
                return true
            }
        })

    }

    open fun onMenuItemFilterClick() {
        drawerOpen()
    }

    // region ApiAlert

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // Stops the refresh spinner after the base handling.
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        setSwipeRefresh(false)
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
        setSwipeRefresh(false)
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)
        setSwipeRefresh(false)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        setSwipeRefresh(false)
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // An error on this screen's own list request closes the screen once its dialog is
        // dismissed.
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)
        setSwipeRefresh(false)
        if (tag == tagApi) {
            finish()
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        if (tag == tagApi) {
            // Retries the list request, flagged as an error retry.
            onPost(isError = true)
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        if (tag == tagApi) {
            // Giving up: stops the spinner, drops the loading entry and marks the last page, so
            // scrolling no longer requests more pages.
            setSwipeRefresh(false)
            (recyclerView.adapter as? BaseItemsRecyclerAdapter<*>)?.removeLoading()
            paging.isLastPage = true
        }
    }

    // endregion ApiAlert

    override fun onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is closed.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerClose()
            return
        }
        super.onBackPressed()
    }

    open fun drawerClose() {
        drawerLayout.closeDrawer(navigationView)
    }


}
