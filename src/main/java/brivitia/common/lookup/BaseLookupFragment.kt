/*
 * Builds a reusable searchable list screen: a search box, a list with swipe refresh and optional
 * paging, removable filter chips, a right-side filter drawer, an optional header and footer, and
 * handling for API alert dialogs. onViewCreated wires the widgets and then runs initial() on first
 * creation, or restores paging, filter, menu flag and scroll position from the saved Bundle. Swipe
 * refresh, search, chip removal and scrolling to the end all lead to the subclass's onPost,
 * directly or through onSearch by default. setOrNotifyAdapter attaches the adapter on its first
 * call and, on later calls, lets the subclass push data through notifyAdapter before redrawing.
 * The paging, filter and mIsShowMenuItemFilter state is shared by these paths and written to the
 * Bundle in onSaveInstanceState.
 */
package brivitia.common.lookup

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.navigation.NavigationView

import brivitia.common.R
import brivitia.common.activity.BaseActivity
import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.common.adapter.FlexBoxFilterAdapter
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog.OnApiAlertListener
import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.fragment.BaseFragment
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
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView

private const val TAG_FILTER_FRAGMENT = "TAG_FILTER_FRAGMENT"
private const val SS_FILTER = "SS_FILTER"
private const val SS_PAGING = "SS_PAGING"
private const val SS_IS_SHOW_MENU_ITEM_FILTER = "SS_IS_SHOW_MENU_ITEM_FILTER"
private const val SS_SAVED_RECYCLER_LAYOUT_STATE = "SS_SAVED_RECYCLER_LAYOUT_STATE"

abstract class BaseLookupFragment : BaseFragment(), OnApiAlertListener {
    //region Property Private
    private var menuItemFilter: MenuItem? = null
    /**
     * Holds the LayoutManager state read back from the Bundle on recreation, applied right after
     * the adapter and layout manager are set up.
     */
    private var savedRecyclerLayoutState: Parcelable? = null
    /**
     * Kept apart from the menu item because the item only exists once onPrepareOptionsMenu runs;
     * the flag is applied then and survives recreation through the Bundle.
     */
    private var mIsShowMenuItemFilter = false
    /**
     * Set only when the drawer fragment is a BaseFilterFragment; it receives the current filter
     * each time the drawer opens.
     */
    private var filterListener: FilterFragmentListener? = null
    //endregion

    //region Protected Property
    protected val searchText: String
        get() = requireView().findViewById<XInputText>(R.id.inputText_Search).text?.trim() ?: ""
    //endregion

    //region Protected Property
    protected var paging = Paging()
    /**
     * Can become null after restore when the Bundle has no filter; the chip code uses safe calls,
     * so a null filter simply shows no chips.
     */
    protected var filter: FilterModel? = FilterModel()

    /**
     * Called only while the list has no adapter yet, so one instance is kept for the life of the
     * view; a BasePagingRecyclerAdapter also gets the load-more scroll listener.
     */
    abstract fun getAdapter(): RecyclerView.Adapter<*>
    open fun getDrawerFragment(): Fragment? = null
    open fun getSearchHint(): String = "${getString(R.string.search)}"
    /**
     * A non-null drawable id is shown as the search box's right icon in initial(), and a click on
     * it calls onCreateNewButtonClick.
     */
    open fun getResCreateNewButton(): Int? = null
    /**
     * A non-null drawable id is shown as the inner right icon, and a click on it calls
     * onBarcodeScanClick.
     */
    open fun getResBarcodeScan(): Int? = null
    open fun getShowSearch(): Boolean = true
    open fun getHeaderText(): String? = null
    open fun getHeaderSubText(): String? = null
    /**
     * Compared with the tag of each alert: only alerts carrying this tag finish the activity on
     * error dismiss, or stop or retry loading on connection lost.
     */
    abstract fun getTagApi(): String
    /**
     * Used both when the drawer fragment is added and when it is looked up after recreation, so
     * both paths must keep getting the same tag.
     */
    protected fun getTagDrawerFilterFragment() = "TAG_FILTER_FRAGMENT"
    /**
     * Called once from onViewCreated; a non-null view is appended to the footer container, which
     * is then made visible.
     */
    open fun getViewFooter(layoutInflater: LayoutInflater): View? = null
    abstract fun getToolbarTitle(): String?
    open fun drawerClose() {
        requireView().findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(requireView().findViewById<NavigationView>(R.id.navigationView))
    }

    open fun drawerOpen() {
        requireView().findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(requireView().findViewById<NavigationView>(R.id.navigationView))
    }

    open fun onBarcodeScanClick() {}
    open fun onCreateNewButtonClick() {}
    open fun onDrawerOpened() {}
    /**
     * Opening the drawer fires the drawer listener set in setWidgetEvent, which passes the current
     * filter to the filter fragment.
     */
    open fun onMenuItemFilterClick() {
        drawerOpen()
    }

    open fun onSearch() {
        onPost()
    }

    open fun onSetDrawerFragment(fragment: Fragment) {}
    /**
     * isScrollLoad is true when the scroll listener loads the next page, isError is true for the
     * connection-lost retry, and refresh and search use the defaults.
     */
    abstract fun onPost(isScrollLoad: Boolean? = null, isError: Boolean? = false)
    open fun setInputSearch(value: String? = null) {
        requireView().findViewById<XInputText>(R.id.inputText_Search)?.setText(value)
    }

    open fun setOrNotifyAdapter() {
        // Stops the pull-to-refresh spinner whenever new data is applied.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(activity)
            val adapter = getAdapter()
            // Paging is wired only for paging adapters; onLoadMore requests a page only when
            // addLoading() returns true.
            if (adapter is BasePagingRecyclerAdapter<*>) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : PagingScrollListener() {
                    override fun onLoadMore() {
                        if(adapter.addLoading()){
                            onPost(isScrollLoad = true, isError = false)
                        }
                    }
                    override fun getIsLoading(): Boolean = adapter.getLastItemLoading()
                    // Reads the fragment's current paging property at call time, so a Paging
                    // object replaced on restore is still the one checked.
                    override fun getIsLastPage(): Boolean = paging.isLastPage
                })
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        } else {
            val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter
            if (adapter != null) {
                // The subclass pushes its data into the adapter first, then the whole list is
                // redrawn. Every attached adapter is notified here, paging or not.
                notifyAdapter(adapter)
                adapter.notifyDataSetChanged()
            }
        }
        // The subclass's showHideViewEmpty result decides whether the list or the empty-data
        // layout is shown.
        LayoutUtil.showHideViewEmptyData(requireView().findViewById(R.id.recyclerView), requireView().findViewById(R.id.layout_Empty_Data), showHideViewEmpty())
    }

    /**
     * Shows the filter items as chips: the first call creates the adapter and click handler, later
     * calls just hand over the current filter object.
     */
    fun setOrNotifyFilterAdapter() {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView_FlexBoxFilter).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView_FlexBoxFilter).setFlexboxLayout(activity)
            val adapterFlexBox = FlexBoxFilterAdapter(filter)
            adapterFlexBox.setOnItemClickListener { _, item ->
                val itemRemove = filter?.items?.find { it == item }
                // Removes the first item equal to the clicked one, then redraws the chips and
                // searches again with the reduced filter.
                filter?.items?.remove(itemRemove)
                setOrNotifyFilterAdapter()
                onSearch()
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView_FlexBoxFilter).adapter = adapterFlexBox
        } else {
            val adapterFlexBox = requireView().findViewById<RecyclerView>(R.id.recyclerView_FlexBoxFilter).adapter
            if (adapterFlexBox is FlexBoxFilterAdapter) {
                // Reassigned because filter may have been replaced, for example by a restored
                // copy.
                adapterFlexBox.data = filter
                adapterFlexBox.notifyDataSetChanged()
            }
        }
        // Hidden when the filter is null or has no items.
        requireView().findViewById<RecyclerView>(R.id.recyclerView_FlexBoxFilter).visibility = if (!filter?.items.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Locking the drawer closed also stops it from being swiped open; if the menu is not built
     * yet, only the flag is stored and applied in onPrepareOptionsMenu.
     */
    protected fun setShowMenuItemFilter(value: Boolean) {
        mIsShowMenuItemFilter = value
        menuItemFilter?.isVisible = value
        requireView().findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(if (value) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    protected fun setSwipeRefresh(value: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = value
    }

    //endregion

    //region Abstract function
    abstract fun notifyAdapter(adapter: RecyclerView.Adapter<*>)
    abstract fun showHideViewEmpty(): Boolean
    //endregion

    //region Public function
    fun setHeaderText(text: String? = null) {
        // Empty or null text hides this line, and hides the whole header when the sub text is
        // empty too.
        requireView().findViewById<XTextView>(R.id.textView_HeaderText)?.text = text
        prepareHeaderLayout()
    }

    fun setHeaderSubText(text: String? = null) {
        requireView().findViewById<XTextView>(R.id.textView_HeaderSubText)?.text = text
        prepareHeaderLayout()
    }
    //endregion

    //region Private function
    private fun setFilterFragmentListener(fragment: Fragment? = null) {
        // An explicit fragment is used right after it is added; with null, the fragment is looked
        // up by tag, which covers the child fragment restored after recreation. Other fragment
        // types leave the listener unchanged.
        if (fragment != null) {
            if (fragment is BaseFilterFragment) {
                filterListener = fragment
            }
        } else {
            val findFragmentByTag = childFragmentManager.findFragmentByTag(getTagDrawerFilterFragment()) as? BaseFilterFragment
            if (findFragmentByTag != null) {
                filterListener = findFragmentByTag
            }
        }
    }

    private fun setFooterLayout() {
        val layoutInflater = layoutInflater
        val viewFooter = getViewFooter(layoutInflater)
        if (viewFooter != null) {
            // Gives the footer a fresh id unique within the view hierarchy before it is added to
            // the ConstraintLayout.
            viewFooter.id = View.generateViewId()
            requireView().findViewById<ConstraintLayout>(R.id.constraint_Footer).visibility = View.VISIBLE
            // Index -1 appends the footer after any existing children.
            requireView().findViewById<ConstraintLayout>(R.id.constraint_Footer).addView(viewFooter, -1, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * commit() is carried out later, so the listener is taken from the instance itself rather than
     * by a tag lookup, which could not find it yet.
     */
    private fun setDrawerFragment() {
        val fragment = getDrawerFragment()
        if (fragment != null) {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.frame_DrawerRight, fragment, getTagDrawerFilterFragment())
            fragmentTransaction.commit()
            setFilterFragmentListener(fragment)
            onSetDrawerFragment(fragment)
        }
    }

    private fun prepareHeaderLayout() {
        // The header container shows if either text is non-empty; each text view hides when empty.
        // Example: header "A" with a null sub text gives a visible container, a visible header
        // line and a gone sub line.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_Header).visibility = if (requireView().findViewById<XTextView>(R.id.textView_HeaderText)?.text.isNullOrEmpty() == false || requireView().findViewById<XTextView>(R.id.textView_HeaderSubText)?.text.isNullOrEmpty() == false) View.VISIBLE else View.GONE
        requireView().findViewById<XTextView>(R.id.textView_HeaderText)?.visibility = if (requireView().findViewById<XTextView>(R.id.textView_HeaderText)?.text.isNullOrEmpty() == true) View.GONE else View.VISIBLE
        requireView().findViewById<XTextView>(R.id.textView_HeaderSubText)?.visibility = if (requireView().findViewById<XTextView>(R.id.textView_HeaderSubText)?.text.isNullOrEmpty() == true) View.GONE else View.VISIBLE
    }

    private fun setMenuEvent() {
        menuItemFilter?.setOnMenuItemClickListener(object : OnMenuItemSingleClickListener() {
            override fun onMenuSingleClick(item: MenuItem?): Boolean {
                onMenuItemFilterClick()
                return true
            }
        })
    }

    //endregion

    //region Override function

    override fun initial() {
        // Runs only on first creation; on recreation these views are set up by the restore path of
        // onViewCreated instead.
        getResCreateNewButton()?.let {
            requireView().findViewById<XInputText>(R.id.inputText_Search).setImageRightSrc(it)
        }
        getResBarcodeScan()?.let {
            requireView().findViewById<XInputText>(R.id.inputText_Search).setImageRightInsideSrc(it)
        }
        setDrawerFragment()
        requireView().findViewById<XTextView>(R.id.textView_HeaderText)?.text = getHeaderText()
        requireView().findViewById<XTextView>(R.id.textView_HeaderSubText)?.text = getHeaderSubText()
        prepareHeaderLayout()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_lookup, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_lookup, container, false)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The item is fetched again on every prepare, and the stored flag and click handler are
        // applied to it each time.
        menuItemFilter = menu.findItem(R.id.action_filter)
        setShowMenuItemFilter(mIsShowMenuItemFilter)
        setMenuEvent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setFooterLayout()
        (activity as? BaseActivity)?.setDefaultToolbar(getToolbarTitle())
        requireView().findViewById<XInputText>(R.id.inputText_Search).hint = getSearchHint()
        requireView().findViewById<XInputText>(R.id.inputText_Search).visibility = if (getShowSearch()) View.VISIBLE else View.GONE
        setWidgetEvent()
        // Restore path: setOrNotifyAdapter runs first because it installs the layout manager, and
        // without one the scroll state below would be skipped.
        if (savedInstanceState == null) initial()
        else {
            setOrNotifyAdapter()
            savedRecyclerLayoutState = savedInstanceState.getParcelable("SS_SAVED_RECYCLER_LAYOUT_STATE")
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager?.onRestoreInstanceState(savedRecyclerLayoutState)
            // A fresh Paging is used when none was saved.
            paging = savedInstanceState.getParcelable("SS_PAGING") ?: Paging()
            mIsShowMenuItemFilter = savedInstanceState.getBoolean("SS_IS_SHOW_MENU_ITEM_FILTER")
            filter = savedInstanceState.getParcelable("SS_FILTER")
            setOrNotifyFilterAdapter()
            // Reconnects the filter listener to the drawer fragment that the fragment manager
            // restored.
            setFilterFragmentListener()
            prepareHeaderLayout()
        }
    }

    /**
     * The view may already be gone here, in which case the saved scroll state is null and restore
     * skips it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_PAGING", paging)
        // The view may already be destroyed, e.g. while the fragment is on the back stack
        val recyclerLayoutState = view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager?.onSaveInstanceState()
        outState.putParcelable("SS_SAVED_RECYCLER_LAYOUT_STATE", recyclerLayoutState)
        outState.putBoolean("SS_IS_SHOW_MENU_ITEM_FILTER", mIsShowMenuItemFilter)
        outState.putParcelable("SS_FILTER", filter)
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<OnApiAlertListener>.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)
        // Each alert handler below stops the refresh spinner so a failed or answered request does
        // not leave it running; the right confirm click leaves it as is.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<OnApiAlertListener>.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<OnApiAlertListener>.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<OnApiAlertListener>.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<OnApiAlertListener>.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        // Only an error on this screen's own API closes the activity; alerts with other tags only
        // stop the spinner.
        if (tag == getTagApi()) {
            activity?.finish()
        }
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<OnApiAlertListener>.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super<OnApiAlertListener>.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        // Stops loading for this API: removes the loading row when the adapter is a
        // BaseItemsRecyclerAdapter and marks the last page so the scroll listener requests nothing
        // more.
        if (tag == getTagApi()) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter
            if (adapter is BaseItemsRecyclerAdapter<*>) {
                adapter.removeLoading()
            }
            paging.isLastPage = true
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<OnApiAlertListener>.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        if (tag == getTagApi()) {
            // Retries this screen's request with isError = true; alerts with other tags are
            // ignored.
            onPost(isError = true)
        }
    }

    override fun setWidgetEvent() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                onPost()
            }
        })
        requireView().findViewById<XInputText>(R.id.inputText_Search)?.setOnXImageRightClickListener {
            onCreateNewButtonClick()
        }
        requireView().findViewById<XInputText>(R.id.inputText_Search)?.setOnXImageRightInsideClickListener {
            onBarcodeScanClick()
        }
        requireView().findViewById<DrawerLayout>(R.id.drawerLayout)?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerOpened(drawerView: View) {
                // Pushed on every open so the drawer reflects chips removed since it was last
                // shown.
                filterListener?.onResumeFilter(filter)
                this@BaseLookupFragment.onDrawerOpened()
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerStateChanged(newState: Int) {}
        })
        requireView().findViewById<XInputText>(R.id.inputText_Search)?.setOnXEditorActionListener { _, actionId, event ->
            if (event.keyEnterDown() || actionId.actionIMESearch()) {
                // True for a hardware Enter key-down and false for the IME search action; set
                // before onSearch so the subclass can read it there.
                isBarcodeDetector = event.keyEnterDown()
                onSearch()
            }
            // Returns true for every editor action, including ones that do not start a search.
            true
        }
    }
    //endregion
    var isBarcodeDetector : Boolean = false
}
