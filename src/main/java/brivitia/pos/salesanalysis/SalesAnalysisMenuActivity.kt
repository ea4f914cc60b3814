/*
 * Shows a sales-analysis menu as a vertical list of grouped items and opens the matching report
 * screen when an item is tapped. On a fresh start, onCreate runs initial, which fills
 * mMenuGroupItems and binds it through setAdapter. On recreation, the list is read back from the
 * saved bundle and bound again. Each item's id is what openActivity matches to pick a screen.
 */
package brivitia.pos.salesanalysis

import android.os.Bundle
import kotlinx.android.synthetic.main.activity_sales_analysis_menu.*
import brivitia.common.activity.BaseActivity
import brivitia.common.adapter.MenuGroupItems
import brivitia.common.adapter.MenuGroupItemsRecyclerAdapter
import brivitia.common.adapter.MenuItem
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.start
import brivitia.pos.R
import brivitia.pos.salesanalysis.salesanalysisperiod.SalesAnalysisPeriodYearlyActivity
import brivitia.pos.salesanalysis.salesanalysisprod.SalesAnalysisProdActivity
import brivitia.pos.salesanalysis.salesanalysisprod.SalesAnalysisProdBrandActivity
import brivitia.pos.salesanalysis.salesanalysisprod.SalesAnalysisProdGroupActivity
import brivitia.pos.salesanalysis.salesanalysisprod.SalesAnalysisProdTypeActivity

/**
 * Bundle key used both to save and to read back the menu groups.
 */
private const val SS_MENU_GROUP_ITEMS = "SS_MENU_GROUP_ITEMS"

class SalesAnalysisMenuActivity : BaseActivity() {
    /**
     * Starts empty; it becomes null only when a restored bundle lacks the saved key.
     */
    private var mMenuGroupItems : ArrayList<MenuGroupItems>? = arrayListOf()

    private fun initial() {
        mockData()
        setAdapter()
    }

    /**
     * Appends to the current list, so a second call would add both groups again; group 1 holds the
     * four product reports in the listed order and group 2 holds only the yearly report.
     */
    private fun mockData() {
        mMenuGroupItems?.let {
            mMenuGroupItems?.add(MenuGroupItems().apply {
                id = 1
                items = arrayListOf<MenuItem>().apply {
                    // Inside forEach, this still refers to the MenuItem list from apply, while it
                    // is each report type, so each type becomes one MenuItem carrying its id and
                    // text.
                    arrayListOf(
                            SalesAnalysis.ReportType.Type.PROD_TYPE,
                            SalesAnalysis.ReportType.Type.PROD_GROUP,
                            SalesAnalysis.ReportType.Type.PROD_BRAND,
                            SalesAnalysis.ReportType.Type.PROD,
                    ).forEach {
                        this.add(MenuItem().apply {
                            id = it.id
                            // Text is resolved once from resources and stored in the item, so
                            // restored items keep the text they were saved with.
                            text = it.getText(this@SalesAnalysisMenuActivity)
                        })
                    }
                }
            })
        }

        mMenuGroupItems?.let {
            mMenuGroupItems?.add(MenuGroupItems().apply {
                id = 2
                items = arrayListOf<MenuItem>().apply {
                    this.add(MenuItem().apply {
                        id = SalesAnalysis.ReportType.Type.YEARLY.id
                        text = SalesAnalysis.ReportType.Type.YEARLY.getText(this@SalesAnalysisMenuActivity)
                    })
                }
            })
        }
    }

    private fun openActivity(data: MenuItem?) {
        // A null item, or an id matching none of the five report types, starts nothing; each
        // branch passes the report type's id as the third argument to start.
        when(data?.id) {
            SalesAnalysis.ReportType.Type.PROD_TYPE.id -> {
                start(SalesAnalysisProdTypeActivity.newInstance(this),
                        this,
                        SalesAnalysis.ReportType.Type.PROD_TYPE.id)
            }
            SalesAnalysis.ReportType.Type.PROD_GROUP.id -> {
                start(SalesAnalysisProdGroupActivity.newInstance(this),
                        this,
                        SalesAnalysis.ReportType.Type.PROD_GROUP.id)
            }
            SalesAnalysis.ReportType.Type.PROD_BRAND.id -> {
                start(SalesAnalysisProdBrandActivity.newInstance(this),
                        this,
                        SalesAnalysis.ReportType.Type.PROD_BRAND.id)
            }
            SalesAnalysis.ReportType.Type.PROD.id -> {
                start(SalesAnalysisProdActivity.newInstance(this),
                        this,
                        SalesAnalysis.ReportType.Type.PROD.id)
            }
            SalesAnalysis.ReportType.Type.YEARLY.id -> {
                start(SalesAnalysisPeriodYearlyActivity.newInstance(this),
                        this,
                        SalesAnalysis.ReportType.Type.YEARLY.id)
            }
        }
    }

    private fun setAdapter() {
        // Only the first call builds the adapter and layout and wires clicks to openActivity;
        // later calls give the current list to an existing MenuGroupItemsRecyclerAdapter and
        // redraw it, and do nothing if the adapter is of another type.
        if(recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)
            recyclerView.adapter = MenuGroupItemsRecyclerAdapter(mMenuGroupItems).apply {
                setOnItemClickListener { _, _, item ->
                    openActivity(item)
                }
            }
        }
        else {
            (recyclerView.adapter as? MenuGroupItemsRecyclerAdapter)?.run {
                setData(mMenuGroupItems)
                notifyDataSetChanged()
            }
        }
    }

    private fun setWidgetEvent() {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_analysis_menu)

        setDefaultToolbar(getString(R.string.sales_analysis))
        setWidgetEvent()

        // Data is built only on a fresh start; on recreation onRestoreInstanceState supplies it
        // instead.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mMenuGroupItems = if (savedInstanceState?.get(SS_MENU_GROUP_ITEMS) != null)
            savedInstanceState!!.getParcelableArrayList(SS_MENU_GROUP_ITEMS)
        else null
        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The items must be Parcelable for this call, which lets onRestoreInstanceState read them
        // back as a list.
        outState.putParcelableArrayList(SS_MENU_GROUP_ITEMS, mMenuGroupItems)
    }

}
