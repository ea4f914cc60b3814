/*
 * Shows the master-data menu as a vertical list of single-item groups and opens the matching
 * management screen when an item is tapped. Groups whose item object id appears in the hidden list
 * from AuthenticationSingleton are omitted. The full list lives in mMenuGroupItems and is what
 * gets saved and restored. The adapter only receives the filtered copy from menuIsUse, which is
 * recomputed on every setAdapter call. A fresh start builds the groups in onCreate, while a
 * recreated activity gets them from onRestoreInstanceState, which then rebinds.
 */
package brivitia.pos

import android.os.Bundle

import kotlinx.android.synthetic.main.activity_master_data_menu.*

import brivitia.common.activity.BaseActivity
import brivitia.common.adapter.MenuGroupItems
import brivitia.common.adapter.MenuGroupItemsRecyclerAdapter
import brivitia.common.adapter.MenuItem
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.master.authentication.AuthenticationSingleton
import brivitia.master.employee.EmployeeListingActivity
import brivitia.master.product.ProductManageActivity
import brivitia.master.product.ProductParentFragmentActivity

/**
 * Bundle key for saving and restoring the unfiltered group list.
 */
private const val SS_MENU_GROUP_ITEMS = "SS_MENU_GROUP_ITEMS"


/**
 * Each value is both a menu id and a request code, and openActivity branches on these values.
 */
private const val REQ_PRODUCT_MANAGE = 0
private const val REQ_UOM_MANAGE = 1
private const val REQ_GROUP_MANAGE = 2
private const val REQ_EMPLOYEE_MANAGE = 3

class MasterDataMenuActivity : BaseActivity() {

    /*
    Variable
     */
    private var mMenuGroupItems: ArrayList<MenuGroupItems>? = arrayListOf()

    // Groups having an item whose object id is in the user's hidden list are left out
    private val menuIsUse: ArrayList<MenuGroupItems>
        get() {
            // A new list is built on each read, so filtering never removes anything from
            // mMenuGroupItems.
            val retList = arrayListOf<MenuGroupItems>()
            mMenuGroupItems?.let {
                retList.addAll(it.filter { group ->
                    val isShow = AuthenticationSingleton.instance?.isGone()?.asIterable()?.let { gone ->
                        group.items?.map { item ->
                            item.objId
                        }?.toTypedArray()?.intersect(gone)?.isNotEmpty()
                    }?: false
                    // isShow is true when any object id in the group is in the hidden set. A
                    // missing singleton, hidden set or item list gives false, so the group stays.
                    // For example, if the hidden set contains 112101, the product group item
                    // matches, isShow is true, and the group is dropped.
                    !isShow
                })
            }

            // Empty when mMenuGroupItems is null.
            return retList
        }

    /*
    Initial
     */
    private fun initial(){
        mockData()
        setAdapter()
    }

    /**
     * Adds three groups in display order: unit, product group, staff. Each group's item id equals
     * the group id, and its objId is the value menuIsUse checks against the hidden set.
     */
    private fun mockData() {
        mMenuGroupItems?.let {
            val menuGroup = MenuGroupItems()
            menuGroup.id = REQ_UOM_MANAGE
            menuGroup.items?.let { groupItems ->
                val menuItem = MenuItem()
                menuItem.id = REQ_UOM_MANAGE
                menuItem.text = getString(R.string.unit_product)
                menuItem.objId = 138101
                groupItems.add(menuItem)
            }
            it.add(menuGroup)
        }
        mMenuGroupItems?.let {
            val menuGroup = MenuGroupItems()
            menuGroup.id = REQ_GROUP_MANAGE
            menuGroup.items?.let { groupItems ->
                val menuItem = MenuItem()
                menuItem.id = REQ_GROUP_MANAGE
                menuItem.text = getString(R.string.product_group)
                menuItem.objId = 112101
                groupItems.add(menuItem)
            }
            it.add(menuGroup)
        }
        mMenuGroupItems?.let {
            val menuGroup = MenuGroupItems()
            menuGroup.id = REQ_EMPLOYEE_MANAGE
            menuGroup.items?.let { groupItems ->
                val menuItem = MenuItem()
                menuItem.id = REQ_EMPLOYEE_MANAGE
                menuItem.text = getString(R.string.staff)
                menuItem.objId = 105101
                groupItems.add(menuItem)
            }
            it.add(menuGroup)
        }
    }

    /*
    Method
     */
    private fun openActivity(data: MenuItem?){
        // A null item or an unmatched id does nothing.
        when(data?.id){
            REQ_PRODUCT_MANAGE -> ProductManageActivity::class.java.start(
                    this
                    , requestCode = REQ_PRODUCT_MANAGE
            )
            // The unit and group entries open the same activity; only the Type passed to
            // newInstance differs.
            REQ_UOM_MANAGE -> ProductParentFragmentActivity.newInstance(this, ProductParentFragmentActivity.Companion.Type.UOM).start(
                    this
                    , requestCode = REQ_UOM_MANAGE
            )
            REQ_GROUP_MANAGE -> ProductParentFragmentActivity.newInstance(this, ProductParentFragmentActivity.Companion.Type.GROUP).start(
                    this
                    , requestCode = REQ_GROUP_MANAGE
            )
            REQ_EMPLOYEE_MANAGE -> EmployeeListingActivity::class.java.start(
                    this
                    , requestCode = REQ_EMPLOYEE_MANAGE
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
        // The first call creates the adapter with the filtered list and wires the click listener.
        // Later calls reuse that adapter.
        if (recyclerView.adapter == null){
            recyclerView.setLinearVertical(this)
            val adapter = MenuGroupItemsRecyclerAdapter(menuIsUse)
            adapter.setOnItemClickListener {
                _, _, data ->
                openActivity(data)
            }
            recyclerView.adapter = adapter
        }else{
            val adapter = recyclerView.adapter
            if (adapter is MenuGroupItemsRecyclerAdapter){
                // Re-running the filter here means a restored list is filtered against the hidden
                // set as it stands at that moment.
                adapter.setData(menuIsUse)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /*
    Override method
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_master_data_menu)
        setDefaultToolbar(getString(R.string.master_data))
        setWidgetEvent()
        // On recreation the list is restored in onRestoreInstanceState instead of being rebuilt.
        if (savedInstanceState == null){
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Keeps the saved list only when the key is present; otherwise the field becomes null and
        // menuIsUse yields an empty list.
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
        // The unfiltered list is saved, so filtering is applied again after restore.
        outState.putParcelableArrayList(SS_MENU_GROUP_ITEMS, mMenuGroupItems)
    }
}
