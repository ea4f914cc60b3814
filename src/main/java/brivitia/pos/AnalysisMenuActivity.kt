/*
 * Shows a vertical list of two analysis menu groups, each holding one item, and opens the matching
 * screen when an item is tapped. On a fresh start onCreate builds the groups in memory and binds
 * them to the list. After recreation it skips that step, and onRestoreInstanceState reads the list
 * back from the bundle and rebinds it. Group and item ids are also the request codes passed to
 * start, so openActivity picks the target screen from the tapped item's id.
 */
package brivitia.pos

import android.os.Bundle

import kotlinx.android.synthetic.main.activity_analysis_menu.*

import brivitia.common.activity.BaseActivity
import brivitia.common.adapter.MenuGroupItems
import brivitia.common.adapter.MenuGroupItemsRecyclerAdapter
import brivitia.common.adapter.MenuItem
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.pos.salesanalysis.SalesAnalysisMenuActivity
import brivitia.pos.shopinvoiceday.SalesHistoryActivity

/**
 * Bundle key under which onSaveInstanceState stores the group list and onRestoreInstanceState
 * reads it back.
 */
private const val SS_MENU_GROUP_ITEMS = "SS_MENU_GROUP_ITEMS"


/**
 * Each value serves as both a menu id and a request code, and openActivity matches on it, so the
 * two must stay distinct.
 */
private const val REQ_SALES_ANALYSIS_MENU = 1
private const val REQ_SALES_HISTORY_MENU = 0

class AnalysisMenuActivity : BaseActivity() {

    /*
    Variable
     */
    private var mMenuGroupItems: ArrayList<MenuGroupItems>? = arrayListOf()

    /*
    Initial
     */
    private fun initial(){
        // The groups must exist before setAdapter runs so that the first bind already shows them.
        mockData()
        setAdapter()
    }

    /**
     * Adds sales history (id 0) first, then sales analysis (id 1), so that is the display order.
     * Each group's single item carries the same id as its group. An item is added only when the
     * group's items list is non-null.
     */
    private fun mockData() {
        mMenuGroupItems?.let {
            val menuGroup = MenuGroupItems()
            menuGroup.id = REQ_SALES_HISTORY_MENU
            menuGroup.items?.let { groupItems ->
                val menuItem = MenuItem()
                menuItem.id = REQ_SALES_HISTORY_MENU
                menuItem.text = getString(R.string.sales_history)
                groupItems.add(menuItem)
            }
            it.add(menuGroup)
        }
        mMenuGroupItems?.let {
            val menuGroup = MenuGroupItems()
            menuGroup.id = REQ_SALES_ANALYSIS_MENU
            menuGroup.items?.let { groupItems ->
                val menuItem = MenuItem()
                menuItem.id = REQ_SALES_ANALYSIS_MENU
                menuItem.text = getString(R.string.sales_analysis)
                groupItems.add(menuItem)
            }
            it.add(menuGroup)
        }
    }

    /*
    Method
     */
    private fun openActivity(data: MenuItem?){
        // A null item, or an id matching neither constant, falls through and opens nothing.
        when(data?.id){
            REQ_SALES_ANALYSIS_MENU -> SalesAnalysisMenuActivity::class.java.start(
                    this
                    , requestCode = REQ_SALES_ANALYSIS_MENU
            )
            REQ_SALES_HISTORY_MENU -> SalesHistoryActivity.newInstance(this).start(
                    this
                    , requestCode = REQ_SALES_HISTORY_MENU
            )
        }
    }

    /*
    Widget Event
     */
    private fun setWidgetEvent(){
    }

    /*
    Adapter
     */
    private fun setAdapter() {
        // The first call creates the adapter and its click listener. Later calls, such as after a
        // restore, keep the existing adapter and only swap its data.
        if (recyclerView.adapter == null){
            recyclerView.setLinearVertical(this)
            val adapter = MenuGroupItemsRecyclerAdapter(mMenuGroupItems)
            adapter.setOnItemClickListener {
                _, _, data ->
                openActivity(data)
            }
            recyclerView.adapter = adapter
        }else{
            val adapter = recyclerView.adapter
            if (adapter is MenuGroupItemsRecyclerAdapter){
                adapter.setData(mMenuGroupItems)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /*
    Override method
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analysis_menu)
        setDefaultToolbar(getString(R.string.analysis))
        setWidgetEvent()
        // On recreation the list comes from onRestoreInstanceState instead, so it is not built
        // here.
        if (savedInstanceState == null){
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Takes the saved list only when the bundle holds the key; otherwise the field becomes
        // null before the rebind.
        mMenuGroupItems = if (savedInstanceState != null
            && savedInstanceState != null
            && savedInstanceState.get(SS_MENU_GROUP_ITEMS) != null){
            savedInstanceState.getParcelableArrayList<MenuGroupItems>(SS_MENU_GROUP_ITEMS)
        }else{
            null
        }
        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the whole list so a recreated activity can rebind without calling mockData.
        outState.putParcelableArrayList(SS_MENU_GROUP_ITEMS, mMenuGroupItems)
    }
}
