/*
 * Shows the warehouse menu as a vertical list of grouped items and opens the matching screen when
 * an item is tapped. On a fresh start, mockData builds one group of sixteen items from the Menu
 * enum. setAdapter then shows a copy of that group from which getMenuGroupsIsUse has removed every
 * item whose objId is in the signed-in user's hidden set. The unfiltered list is saved in the
 * instance state; on recreation it is restored and filtered again in onRestoreInstanceState
 * instead of being rebuilt. A tap is dispatched on the item's id, and several branches first clear
 * a feature singleton and then choose between a scan screen and a non-scan screen from the mode
 * held in XApp.
 */
package com.brivitia.mainerp

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.checkstockcell.CheckStockCellScanActivity
import brivitia.common.activity.BaseActivity
import brivitia.common.adapter.MenuGroupItems
import brivitia.common.adapter.MenuGroupItemsRecyclerAdapter
import brivitia.common.adapter.MenuItem
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeActivity
import brivitia.common.preferences.ModeIssue
import brivitia.common.preferences.ModeReceive
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.countcompare.CountCompareActivity
import brivitia.issue.IssueActivity
import brivitia.issue.IssueScanActivity
import brivitia.issue.datalayer.IssueSingleton
import brivitia.master.authentication.AuthenticationSingleton
import brivitia.movednote.MovedNoteActivity
import brivitia.movednote.MovedNoteScanActivity
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.preparereceivecompare.PrepareReceiveCompareScanActivity
import brivitia.preparereceivecompare.datalayer.PrepareReceiveCompareSingleton
import brivitia.receive.ReceiveManualActivity
import brivitia.receive.ReceiveScanActivity
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.salesordersetcompare.SalesOrderSetCompareScanActivity
import brivitia.shipment.ShipmentActivity
import brivitia.shipment.datalayer.ShipmentSingleton
import brivitia.stockcount.StockCountActivity
import brivitia.stockcount.StockCountScanActivity
import brivitia.transferconsignproductcount.TransferConsignProductCountActivity
import brivitia.transferproductcount.TransferProductCountActivity
import brivitia.trip.TripActivity
import brivitia.trip.singleton.TripSingleton
import brivitia.trippack.TripPackActivity
import brivitia.tripplanchecker.TripPlanCheckerActivity
import brivitia.tripplancompare.TripPlanCompareScanActivity
import brivitia.warehouse.inventorylivestock.InventoryLiveStockActivity

/**
 * Key string under which the unfiltered menu list is saved to and read from the instance-state
 * Bundle.
 */
private const val SS_MENU_GROUP_ITEMS : String = "SS_MENU_GROUP_ITEMS"

/**
 * The menu list is the only state held here; it is built once on a fresh start and otherwise comes
 * back from the saved Bundle.
 */
class WarehouseMenuERPActivity : BaseActivity() {

    /**
     * Each entry pairs two values. id is what the click handler switches on, and most branches
     * pass it on to start. objId is matched against the user's hidden set in getMenuGroupsIsUse.
     * The ids run from 0 to 15 with no repeats, so each click branch maps to exactly one entry.
     */
    private enum class Menu(val id: Int, val objId: Int) {
        RECEIVE_PRODUCT(id = 0, objId = 43101),
        ISSUE(id = 1, objId = 45101),
        MOVED_NOTE(id = 2, objId = 47101),
        SHIPPING(id = 3, objId = 401101),
        CHECK_STOCK_CELL(id = 4, objId = 62101),
        STOCK_COUNT_UPDATE(id = 5, objId = 153101),
        STOCK_BALANCE(id = 6, objId = 544001),
        COUNT_COMPARE(id = 7, objId = 12101),
        TRIP(id = 8, objId = 402101),
        TRANSFER_PRODUCT_COUNT(id = 9, objId = 48103),
        TRANSFER_CONSIGN_PRODUCT_COUNT(id = 10, objId = 293103),
        SO_SET_COMPARE(id = 11, objId = 486102),
        TRIP_PLAN_CHECKER(id = 12, objId = 490101),
        TRIP_PACK(id = 13, objId = 496101),
        PREPARE_RECEIVE_COMPARE(id = 14, objId = 488102),
        TRIP_PLAN_COMPARE(id = 15, objId = 490102),
    }

    // Variable ID
    private val SS_MENU_GROUP_ITEMS = "SS_MENU_GROUP_ITEMS"

    // Data
    private var mMenuGroupItems: ArrayList<MenuGroupItems>? = ArrayList()

    // Override Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(brivitia.pos.R.layout.activity_warehose_menu)
        setDefaultToolbar(getString(brivitia.trip.R.string.warehouse))

        setWidgetEvent()

        // On recreation the list is not rebuilt here. Android calls onRestoreInstanceState after
        // onStart, and that method restores the list and attaches the adapter.
        if (savedInstanceState == null)
            initial()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The full list is saved, not the filtered one, so the hidden-item filter is applied again
        // after restore against the authentication state at that time.
        outState.putParcelableArrayList(SS_MENU_GROUP_ITEMS, mMenuGroupItems)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // If the Bundle lacks the key, the list becomes null. getMenuGroupsIsUse then returns an
        // empty list and the menu has no rows.
        mMenuGroupItems = if (savedInstanceState != null && savedInstanceState.get(SS_MENU_GROUP_ITEMS) != null) {
            savedInstanceState.getParcelableArrayList(SS_MENU_GROUP_ITEMS)
        } else null

        // This path needs its own setAdapter call because onCreate skipped initial when a saved
        // state was present.
        setAdapter()
    }

    /**
     * Results from screens started with a menu id come back here and are only passed on to the
     * base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun finishAll(data: Intent?) {}

    // Event
    private fun setWidgetEvent() {}

    // Logic
    private fun initial() {
        // mockData must run first, because the adapter is created from a filtered copy of
        // mMenuGroupItems as it stands at that moment.
        mockData()
        setAdapter()
    }

    // Drops the menu items whose objId is hidden for the signed-in user, and groups left empty
    private fun getMenuGroupsIsUse(): ArrayList<MenuGroupItems> {
        // New group objects are built instead of editing the stored ones. mMenuGroupItems
        // therefore keeps every item and can be filtered again later, for example after a restore.
        val items = ArrayList<MenuGroupItems>()
        mMenuGroupItems?.forEach { group ->
            val isGroupItems = group.items
                    ?.filter { item ->
                        val gone = AuthenticationSingleton.instance?.isGone()
                        // If AuthenticationSingleton has no instance or isGone returns null, the
                        // elvis gives false and the item is kept, so nothing is hidden. For
                        // example, a hidden set holding 45101 drops only ISSUE. A set holding all
                        // sixteen objIds empties the group.
                        !(gone?.contains(item.objId) ?: false)
                    }?.let { ArrayList(it) }
            // A null or empty filtered list counts as size 0, so that group is left out of the
            // result entirely.
            if ((isGroupItems?.size ?: 0) > 0) {
                MenuGroupItems().apply {
                    id = group.id
                    text = group.text
                    this.items = arrayListOf()
                    // isGroupItems is non-null here because its size passed the check above, so
                    // the empty-list fallback is not reached.
                    this.items = isGroupItems ?: arrayListOf()
                }.let { items.add(it) }
            }
        }
        return items
    }

    /**
     * Builds a single group with id 0 holding sixteen items and appends it to mMenuGroupItems. A
     * second call would append a second group; it is only reached through initial on a fresh
     * start.
     */
    private fun mockData() {
        // Nothing is added if mMenuGroupItems is null, which can only happen after a restore from
        // a Bundle without the key.
        mMenuGroupItems?.also { group ->
            MenuGroupItems().also {
                it.id = 0
                // Items are added only if a new MenuGroupItems starts with a non-null items list.
                // The list order follows the order of these adds, not the enum ids; for example
                // SHIPPING, id 3, is the third item.
                it.items?.apply {
                    add(MenuItem().apply {
                        id = Menu.RECEIVE_PRODUCT.id
                        // Labels are read from string resources when the list is built, so they
                        // use the resource configuration in force at that moment.
                        text = getString(brivitia.pos.R.string.receive_product)
                        objId = Menu.RECEIVE_PRODUCT.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.ISSUE.id
                        text = getString(brivitia.pos.R.string.issue)
                        objId = Menu.ISSUE.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.SHIPPING.id
                        text = getString(brivitia.pos.R.string.shipment)
                        objId = Menu.SHIPPING.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.STOCK_COUNT_UPDATE.id
                        text = getString(brivitia.pos.R.string.stock_count_update)
                        objId = Menu.STOCK_COUNT_UPDATE.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.CHECK_STOCK_CELL.id
                        text = getString(brivitia.pos.R.string.stock_count)
                        objId = Menu.CHECK_STOCK_CELL.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.MOVED_NOTE.id
                        text = getString(brivitia.pos.R.string.moving_products)
                        objId = Menu.MOVED_NOTE.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.STOCK_BALANCE.id
                        text = getString(brivitia.pos.R.string.stock_balance)
                        objId = Menu.STOCK_BALANCE.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.COUNT_COMPARE.id
                        text = getString(brivitia.pos.R.string.count_compare)
                        objId = Menu.COUNT_COMPARE.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.TRIP.id
                        text = getString(brivitia.pos.R.string.car_arrangement)
                        objId = Menu.TRIP.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.TRANSFER_PRODUCT_COUNT.id
                        text = getString(brivitia.pos.R.string.transferProductCount)
                        objId = Menu.TRANSFER_PRODUCT_COUNT.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.TRANSFER_CONSIGN_PRODUCT_COUNT.id
                        text = getString(brivitia.pos.R.string.transferConsignProductCount)
                        objId = Menu.TRANSFER_CONSIGN_PRODUCT_COUNT.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.TRIP_PLAN_COMPARE.id
                        text =
                            getString(brivitia.trip.R.string.pick_up_the_products_according_to_the_delivery_plan)
                        objId = Menu.TRIP_PLAN_COMPARE.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.SO_SET_COMPARE.id
                        text = getString(brivitia.pos.R.string.pack_the_product)
                        objId = Menu.SO_SET_COMPARE.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.TRIP_PLAN_CHECKER.id
                        text = getString(brivitia.pos.R.string.tripPlanChecker)
                        objId = Menu.TRIP_PLAN_CHECKER.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.TRIP_PACK.id
                        text = getString(brivitia.trip.R.string.tripPack)
                        objId = Menu.TRIP_PACK.objId
                    })
                    add(MenuItem().apply {
                        id = Menu.PREPARE_RECEIVE_COMPARE.id
                        text = getString(brivitia.trip.R.string.prepareReceiveCompare)
                        objId = Menu.PREPARE_RECEIVE_COMPARE.objId
                    })
                }
            }.also { group.add(it) }
        }
    }

    /**
     * The adapter and its click listener are created only when the RecyclerView has none; later
     * calls only swap in a freshly filtered list.
     */
    private fun setAdapter() {
        val recyclerView = findViewById<RecyclerView>(com.brivitia.erpmobile29.R.id.recyclerView)
        // A null adapter marks the first call for this view, so the layout and the click listener
        // are set up only then.
        if (recyclerView.adapter == null) {

            // Recycler View
            recyclerView.apply {
                setLinearVertical(this, this@WarehouseMenuERPActivity, true)
            }.also {

                // Adapter
                MenuGroupItemsRecyclerAdapter(getMenuGroupsIsUse()).apply {
                    // The listener switches on the tapped item's id, which comes from the Menu
                    // enum. A null item returns from the lambda without opening anything.
                    setOnItemClickListener { _, _, item ->
                        when (item?.id ?: return@setOnItemClickListener) {
                            Menu.RECEIVE_PRODUCT.id -> openReceive()
                            Menu.ISSUE.id -> openIssue()
                            // also passes Menu.STOCK_BALANCE.id, which is 6, as it. start
                            // therefore receives the same third argument that the other branches
                            // pass explicitly.
                            Menu.STOCK_BALANCE.id -> Menu.STOCK_BALANCE.id.also {
                                start(InventoryLiveStockActivity::class.java, this@WarehouseMenuERPActivity, it)
                            }
                            Menu.STOCK_COUNT_UPDATE.id -> {
                                // A null XApp instance or a null stockCount setting fails this
                                // comparison and falls through to the non-scan StockCountActivity.
                                if (XApp.getInstance()?.stockCount?.modeActivity == ModeActivity.Scan) {
                                    start(StockCountScanActivity.newInstance(this@WarehouseMenuERPActivity), this@WarehouseMenuERPActivity, Menu.STOCK_COUNT_UPDATE.id)
                                } else {
                                    start(StockCountActivity.newInstance(this@WarehouseMenuERPActivity), this@WarehouseMenuERPActivity, Menu.STOCK_COUNT_UPDATE.id)
                                }
                            }
                            Menu.CHECK_STOCK_CELL.id -> start(CheckStockCellScanActivity.newInstance(this@WarehouseMenuERPActivity), this@WarehouseMenuERPActivity, Menu.CHECK_STOCK_CELL.id)
                            Menu.MOVED_NOTE.id -> {
                                // clear is called before the mode is read, so it runs whichever
                                // moved-note screen is chosen.
                                MovedNoteSingleton.getInstance().clear()
                                if (XApp.getInstance()?.movedNote?.modeActivity == ModeActivity.Scan) {
                                    start(MovedNoteScanActivity.newInstance(this@WarehouseMenuERPActivity), this@WarehouseMenuERPActivity, Menu.MOVED_NOTE.id)
                                } else {
                                    start(MovedNoteActivity.newInstance(this@WarehouseMenuERPActivity), this@WarehouseMenuERPActivity, Menu.MOVED_NOTE.id)
                                }
                            }
                            Menu.SHIPPING.id -> openShipment()
                            Menu.COUNT_COMPARE.id -> start(CountCompareActivity::class.java, this@WarehouseMenuERPActivity, Menu.COUNT_COMPARE.id)
                            Menu.TRIP.id -> {
                                // TripSingleton is cleared first. Unlike most branches, start gets
                                // no menu id here, and the same holds for TRIP_PLAN_COMPARE below.
                                TripSingleton.getInstance().clear()
                                start(TripActivity.newInstance(this@WarehouseMenuERPActivity), this@WarehouseMenuERPActivity)
                            }
                            Menu.TRANSFER_PRODUCT_COUNT.id -> start(TransferProductCountActivity::class.java, this@WarehouseMenuERPActivity, Menu.TRANSFER_PRODUCT_COUNT.id)
                            Menu.TRANSFER_CONSIGN_PRODUCT_COUNT.id -> start(TransferConsignProductCountActivity::class.java, this@WarehouseMenuERPActivity, Menu.TRANSFER_CONSIGN_PRODUCT_COUNT.id)
                            Menu.SO_SET_COMPARE.id -> start(SalesOrderSetCompareScanActivity.newInstance(this@WarehouseMenuERPActivity), this@WarehouseMenuERPActivity, Menu.SO_SET_COMPARE.id)
                            Menu.TRIP_PLAN_CHECKER.id -> start(TripPlanCheckerActivity::class.java, this@WarehouseMenuERPActivity, Menu.TRIP_PLAN_CHECKER.id)
                            Menu.TRIP_PACK.id -> start(TripPackActivity::class.java, this@WarehouseMenuERPActivity, Menu.TRIP_PACK.id)
                            Menu.PREPARE_RECEIVE_COMPARE.id -> openPrepareReceiveCompare()
                            Menu.TRIP_PLAN_COMPARE.id -> start(TripPlanCompareScanActivity.newInstance(this@WarehouseMenuERPActivity), this@WarehouseMenuERPActivity)
                        }
                    }
                }.also {
                    recyclerView.adapter = it
                }
            }
        } else {
            (recyclerView.adapter as? MenuGroupItemsRecyclerAdapter)?.apply {
                // Running the filter again on each call lets a change in the hidden set take
                // effect. notifyDataSetChanged rebinds every row because no diff is computed.
                setData(getMenuGroupsIsUse())
                notifyDataSetChanged()
            }
        }
    }

    /**
     * ReceiveSingleton is cleared before the mode is read and again inside the chosen branch,
     * right before start. Only ModeReceive.Scan opens the scan screen. Any other value, including
     * null when XApp or its receive setting is missing, opens the manual screen. No menu id is
     * passed to start.
     */
    private fun openReceive() {
        ReceiveSingleton.getInstance()?.clearAll()
        when (XApp.getInstance()?.receive?.modeReceive) {
            ModeReceive.Scan -> {
                ReceiveSingleton.getInstance()?.clearAll()
                start(ReceiveScanActivity.newInstance(this), this)
            }
            else -> {
                ReceiveSingleton.getInstance()?.clearAll()
                start(ReceiveManualActivity.newInstance(this), this)
            }
        }
    }

    /**
     * Only ModeIssue.Pick opens IssueActivity; every other value, null included, opens the scan
     * screen. This is the opposite default from openReceive. Both branches pass ISSUE's id, which
     * is 1, to start.
     */
    private fun openIssue() {
        IssueSingleton.getInstance()?.clearAll()
        when (XApp.getInstance()?.issue?.modeIssue) {
            ModeIssue.Pick -> start(IssueActivity.newInstance(this), this, Menu.ISSUE.id)
            else -> start(IssueScanActivity.newInstance(this), this, Menu.ISSUE.id)
        }
    }

    /**
     * No mode is read here. The singleton is cleared and ShipmentActivity is always started with
     * SHIPPING's id, which is 3.
     */
    private fun openShipment() {
        ShipmentSingleton.getInstance()?.clearAll()
        start(ShipmentActivity.newInstance(this), this, Menu.SHIPPING.id)
    }

    /**
     * Like openShipment, this has a single target: the singleton is cleared and the scan screen is
     * started with PREPARE_RECEIVE_COMPARE's id, which is 14.
     */
    private fun openPrepareReceiveCompare() {
        PrepareReceiveCompareSingleton.getInstance()?.clearAll()
        start(PrepareReceiveCompareScanActivity.newInstance(this), this, Menu.PREPARE_RECEIVE_COMPARE.id)
    }

}
