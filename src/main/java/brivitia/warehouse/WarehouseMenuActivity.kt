/*
 * Shows the warehouse menu: one group of operation entries is built in memory, any entry whose
 * objId is in the collection returned by AuthenticationSingleton's isGone() is filtered out, and
 * the rest go into a RecyclerView. Tapping an entry switches on its Menu id to start the matching
 * screen, often clearing that feature's singleton first and choosing a scan or manual screen from
 * the mode in XApp's settings. The unfiltered list in mMenuGroupItems is shared by the builder,
 * the filter and the save and restore callbacks, so filtering is redone each time the adapter is
 * filled. On a fresh start onCreate builds the list and then the adapter; after recreation
 * onRestoreInstanceState reloads the list before filling the adapter.
 */
package brivitia.warehouse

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
import brivitia.warehouse.inventorylivestock.InventoryLiveStockActivity

private const val SS_MENU_GROUP_ITEMS = "SS_MENU_GROUP_ITEMS"

class WarehouseMenuActivity : BaseActivity() {
    /**
     * Holds every menu entry, hidden or not; it is null after a restore whose bundle lacks the
     * list, and then the menu shows no groups.
     */
    private var mMenuGroupItems: ArrayList<MenuGroupItems>? = ArrayList()

    /**
     * id is both the key the click listener switches on and, for most screens, the request code
     * passed to start, for example ISSUE passes 1; objId is what is looked up in the hidden set.
     */
    enum class Menu(val id: Int, val objId: Int) {
        RECEIVE_PRODUCT(0, 43101),
        ISSUE(1, 45101),
        MOVED_NOTE(2, 47101),
        SHIPPING(3, 401101),
        CHECK_STOCK_CELL(4, 62101),
        STOCK_COUNT_UPDATE(5, 153101),
        STOCK_BALANCE(6, 544001),
        COUNT_COMPARE(7, 12101),
        TRIP(8, 402101),
        TRANSFER_PRODUCT_COUNT(9, 48103),
        TRANSFER_CONSIGN_PRODUCT_COUNT(10, 293103),
        SO_SET_COMPARE(11, 486102),
        TRIP_PLAN_CHECKER(12, 490101),
        TRIP_PACK(13, 496101),
        PREPARE_RECEIVE_COMPARE(14, 488102),
    }

    /**
     * Makes new groups that copy id and text but keep only visible items, so mMenuGroupItems
     * itself is never trimmed. For example, if isGone() contains 45101, the group of 15 entries
     * comes back with 14 and ISSUE is gone. A group left with no items, or whose items list is
     * null, is dropped entirely, so hiding all 15 yields an empty list.
     */
    private fun getMenuGroupsIsUse(): ArrayList<MenuGroupItems> {
        val menuGroupsIsUse: ArrayList<MenuGroupItems> = ArrayList()
        mMenuGroupItems?.forEach { menuGroup ->
            val menuIsUse = menuGroup.items?.filter {
                val contains =
                    AuthenticationSingleton.instance?.isGone()?.contains(it.objId) ?: false
                !contains
            }?.toCollection(ArrayList())
            val numMenus = menuIsUse?.size ?: 0
            if (numMenus > 0) {
                // A fresh MenuGroupItems is built rather than editing the source group, so the
                // saved list still holds all entries and a later filter can show ones that become
                // allowed.
                val add = MenuGroupItems()
                add.id = menuGroup.id
                add.text = menuGroup.text
                add.items = ArrayList()
                add.items = menuIsUse
                menuGroupsIsUse.add(add)
            }
        }
        return menuGroupsIsUse
    }

    /**
     * Build the main navigation sections
     */
    private fun mockData() {
        // Appends one group to the existing list; if mMenuGroupItems is null nothing is built.
        // Each call adds another group, so it runs only from initial on a fresh start.
        mMenuGroupItems?.let {
            val menuGroup2 = MenuGroupItems()
            menuGroup2.id = 0
            // The order of these adds is the display order, which differs from the enum id order.
            // Adds take effect only if a new MenuGroupItems starts with a non-null items list.
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.RECEIVE_PRODUCT.id
                // Labels are resolved from resources now and travel with the saved list, so after
                // a restore they are the strings read at build time.
                text = getString(R.string.receive_product)
                objId = Menu.RECEIVE_PRODUCT.objId
            })
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.ISSUE.id
                text = getString(R.string.issue)
                objId = Menu.ISSUE.objId
            })
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.SHIPPING.id
                text = getString(R.string.shipment)
                objId = Menu.SHIPPING.objId
            })
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.STOCK_COUNT_UPDATE.id
                text = getString(R.string.stock_count_update)
                objId = Menu.STOCK_COUNT_UPDATE.objId
            })
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.CHECK_STOCK_CELL.id
                text = getString(R.string.stock_count)
                objId = Menu.CHECK_STOCK_CELL.objId
            })
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.MOVED_NOTE.id
                text = getString(R.string.moving_products)
                objId = Menu.MOVED_NOTE.objId
            })
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.STOCK_BALANCE.id
                text = getString(R.string.stock_balance)
                objId = Menu.STOCK_BALANCE.objId
            })
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.COUNT_COMPARE.id
                text = getString(R.string.count_compare)
                objId = Menu.COUNT_COMPARE.objId
            })
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.TRIP.id
                text = getString(R.string.car_arrangement)
                objId = Menu.TRIP.objId
            })
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.TRANSFER_PRODUCT_COUNT.id
                text = getString(R.string.transferProductCount)
                objId = Menu.TRANSFER_PRODUCT_COUNT.objId
            })
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.TRANSFER_CONSIGN_PRODUCT_COUNT.id
                text = getString(R.string.transferConsignProductCount)
                objId = Menu.TRANSFER_CONSIGN_PRODUCT_COUNT.objId
            })
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.SO_SET_COMPARE.id
                text = getString(R.string.pack_the_product)
                objId = Menu.SO_SET_COMPARE.objId
            })
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.TRIP_PLAN_CHECKER.id
                text = getString(R.string.tripPlanChecker)
                objId = Menu.TRIP_PLAN_CHECKER.objId
            })
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.TRIP_PACK.id
                text = getString(R.string.tripPack)
                objId = Menu.TRIP_PACK.objId
            })
            menuGroup2.items?.add(MenuItem().apply {
                id = Menu.PREPARE_RECEIVE_COMPARE.id
                text = getString(R.string.prepareReceiveCompare)
                objId = Menu.PREPARE_RECEIVE_COMPARE.objId
            })
            it.add(menuGroup2)
        }
    }

    /**
     * Clears the issue singleton so each visit starts an empty session, then picks IssueActivity
     * only for ModeIssue.Pick; any other mode, or null settings, opens IssueScanActivity.
     */
    private fun openIssue() {
        IssueSingleton.getInstance()?.clearAll()
        val modeIssue = XApp.getInstance()?.issue?.modeIssue
        val intent =
            when (modeIssue) {
                ModeIssue.Pick -> { IssueActivity.newInstance(this) }
                else -> { IssueScanActivity.newInstance(this) }
            }
        intent.start(this, Menu.ISSUE.id)
    }

    /**
     * Clears the prepare-receive-compare singleton before starting its scan screen with request
     * code 14.
     */
    private fun openPrepareReceiveCompare() {
        PrepareReceiveCompareSingleton.getInstance()?.clearAll()
        val intent = PrepareReceiveCompareScanActivity.newInstance(this)
        intent.start(this, Menu.PREPARE_RECEIVE_COMPARE.id)
    }

    /**
     * ModeReceive.Scan opens the scan screen; every other value, including null when XApp or its
     * receive settings are missing, opens the manual screen. Both are started without a request
     * code.
     */
    private fun openReceive() {
        ReceiveSingleton.getInstance()?.clearAll()
        val modeReceive = XApp.getInstance()?.receive?.modeReceive
        if (modeReceive == ModeReceive.Scan) {
            ReceiveSingleton.getInstance()?.clearAll()
            val intent = ReceiveScanActivity.newInstance(this)
            intent.start(this)
        } else {
            ReceiveSingleton.getInstance()?.clearAll()
            val intent = ReceiveManualActivity.newInstance(this)
            intent.start(this)
        }
    }

    /**
     * Clears shipment state so the screen opens on an empty session, with request code 3.
     */
    private fun openShipment() {
        ShipmentSingleton.getInstance()?.clearAll()
        val intent = ShipmentActivity.newInstance(this)
        intent.start(this, Menu.SHIPPING.id)
    }

    /**
     * The first call creates the adapter and its click listener; later calls keep that adapter and
     * listener and only swap in a newly filtered list.
     */
    private fun setAdapter() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        if (recyclerView.adapter == null) {
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.setLinearVertical(this, true)
            val adapter = MenuGroupItemsRecyclerAdapter(getMenuGroupsIsUse()).apply {
                // Dispatches on the tapped item's id; a null item or an id with no branch does
                // nothing.
                setOnItemClickListener { _, _, item ->
                    when (item?.id) {
                        Menu.RECEIVE_PRODUCT.id -> {
                            openReceive()
                        }
                        Menu.ISSUE.id -> {
                            openIssue()
                        }
                        Menu.SHIPPING.id -> {
                            openShipment()
                        }
                        Menu.CHECK_STOCK_CELL.id -> {
                            val intent = CheckStockCellScanActivity.newInstance(this@WarehouseMenuActivity)
                            intent.start(this@WarehouseMenuActivity, Menu.CHECK_STOCK_CELL.id)
                        }
                        Menu.STOCK_BALANCE.id -> {
                            // Here and in some later branches the Activity class is given to start
                            // directly instead of an Intent from newInstance.
                            InventoryLiveStockActivity::class.java.start(this@WarehouseMenuActivity, Menu.STOCK_BALANCE.id)
                        }
                        Menu.STOCK_COUNT_UPDATE.id -> {
                            // Scan mode opens the scan screen; any other mode, or null when XApp
                            // or stockCount is missing, opens StockCountActivity.
                            val operation = XApp.getInstance()?.stockCount?.modeActivity
                            val intent = when (operation) {
                                ModeActivity.Scan -> {StockCountScanActivity.newInstance(this@WarehouseMenuActivity)}
                                else -> {StockCountActivity.newInstance(this@WarehouseMenuActivity)}
                            }
                            intent.start(this@WarehouseMenuActivity, Menu.STOCK_COUNT_UPDATE.id)
                        }
                        Menu.MOVED_NOTE.id -> {
                            // Moved-note state is cleared before either screen opens, so both
                            // start fresh.
                            MovedNoteSingleton.getInstance().clear()
                            (XApp.getInstance()?.movedNote?.modeActivity ?: null).let { mode ->
                                if (mode == ModeActivity.Scan) {
                                    val intent = MovedNoteScanActivity.newInstance(this@WarehouseMenuActivity)
                                    intent.start(this@WarehouseMenuActivity, Menu.MOVED_NOTE.id)
                                } else {
                                    val intent = MovedNoteActivity.newInstance(this@WarehouseMenuActivity)
                                    intent.start(this@WarehouseMenuActivity, Menu.MOVED_NOTE.id)
                                }
                            }
                        }
                        Menu.COUNT_COMPARE.id -> {
                            val intent = CountCompareActivity::class.java
                            intent.start(this@WarehouseMenuActivity, Menu.COUNT_COMPARE.id)
                        }
                        Menu.TRIP.id -> {
                            // Trip state is cleared, and the trip screen is started without a
                            // request code.
                            TripSingleton.getInstance().clear()
                            val intent = TripActivity.newInstance(this@WarehouseMenuActivity)
                            intent.start(this@WarehouseMenuActivity)
                        }
                        Menu.TRANSFER_PRODUCT_COUNT.id -> {
                            TransferProductCountActivity::class.java.start(this@WarehouseMenuActivity, Menu.TRANSFER_PRODUCT_COUNT.id)
                        }
                        Menu.TRANSFER_CONSIGN_PRODUCT_COUNT.id -> {
                            TransferConsignProductCountActivity::class.java.start(this@WarehouseMenuActivity, Menu.TRANSFER_CONSIGN_PRODUCT_COUNT.id)
                        }
                        Menu.SO_SET_COMPARE.id -> {
                            val intent = SalesOrderSetCompareScanActivity.newInstance(this@WarehouseMenuActivity)
                            intent.start(this@WarehouseMenuActivity)
                        }
                        Menu.TRIP_PLAN_CHECKER.id -> {
                            TripPlanCheckerActivity::class.java.start(this@WarehouseMenuActivity, Menu.TRIP_PLAN_CHECKER.id)
                        }
                        Menu.TRIP_PACK.id -> {
                            TripPackActivity::class.java.start(this@WarehouseMenuActivity, Menu.TRIP_PACK.id)
                        }
                        Menu.TRIP_PLAN_CHECKER.id -> {
                            TripPlanCheckerActivity::class.java.start(this@WarehouseMenuActivity, Menu.TRANSFER_CONSIGN_PRODUCT_COUNT.id)
                        }
                        Menu.PREPARE_RECEIVE_COMPARE.id -> {
                            openPrepareReceiveCompare()
                        }
                    }
                }
            }
            // Attaching the adapter is what first makes the menu visible.
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        } else {
            // If the view holds an adapter of another type, nothing is refreshed.
            val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter
            if (adapter is MenuGroupItemsRecyclerAdapter) {
                adapter.setData(getMenuGroupsIsUse())
                // Redraws every row, since the filtered list may differ in length and content from
                // the old one.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Set default data when not restored from a saved state
     */
    private fun initial() {
        // Building the list must come first, because setAdapter filters mMenuGroupItems when it
        // creates the adapter.
        mockData()
        setAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the toolbar and adapter setup, since both look up views in
        // it.
        setContentView(R.layout.activity_warehose_menu)
        setDefaultToolbar(getString(R.string.warehouse))
        setWidgetEvent()
        // Only a fresh start builds the menu; on recreation the list comes from
        // onRestoreInstanceState, which Android calls after onStart.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // A bundle without the key leaves the field null, so setAdapter then shows an empty menu.
        mMenuGroupItems = if (savedInstanceState != null && savedInstanceState?.get("SS_MENU_GROUP_ITEMS") != null) {
            savedInstanceState.getParcelableArrayList("SS_MENU_GROUP_ITEMS")
        } else {
            null
        }
        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the full, unfiltered list, so the hidden set is applied again against current
        // permissions after restore.
        outState.putParcelableArrayList("SS_MENU_GROUP_ITEMS", mMenuGroupItems)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results from the screens started with request codes are not handled here; the call only
        // passes them to the superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setWidgetEvent() {
        // Put your widget event here.
    }

    /**
     * Overrides BaseActivity's finishAll with an empty body, so the Intent passed in is ignored on
     * this screen.
     */
    override fun finishAll(data: Intent?) {
    }
}
