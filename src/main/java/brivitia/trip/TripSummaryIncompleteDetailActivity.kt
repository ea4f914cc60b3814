/*
 * Shows a list of trip summary rows passed in through the launching intent, keeping only rows
 * whose planned quantity is still above the scanned quantity, plus a row-count label. newInstance
 * builds the intent with a page id and the rows. onCreate builds the list on first creation, and
 * each onResume rebuilds the filtered rows and the count. Page data for the id comes from
 * TripSingleton through the small getters.
 */
package brivitia.trip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView
import brivitia.trip.adapter.TripSummaryInCompleteAdapter
import brivitia.trip.model.TripSummaryInCompleteModel
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.CmdGrp1Model
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.CmdGrp3Model.Response.TTrip.TTripShip

private const val EXT_PAGE_ID = "EXT_PAGE_ID"

class TripSummaryIncompleteDetailActivity : BaseActivity() , ApiDialog.OnApiAlertListener
    , AlertDialog2.Listener.OnButtonClick ,AlertIntervalDialog.Listener.OnDialogDismiss {
    private var mCmdGrp1 : CmdGrp1Model.Response? = null

    private var mCmdGrp3Retrieve : CmdGrp3Model.Response? = null

    private var mMenu : Menu? = null

    private var mPageId : String? = null

    private var mTTripShipSelect : TTripShip? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_summary_in_complete)
        setDefaultToolbar(getString(R.string.missing_qty_detail))

        // Skipped when restored from saved state; onResume still creates the adapter then, because
        // the new RecyclerView has none.
        if(savedInstanceState == null) initial()

    }
    override fun onResume() {
        super.onResume()

        // On first start this runs right after initial(), so it takes the refresh branch and
        // rebuilds the same filtered list.
        setAdapter()
    }
    private fun getData() : ArrayList<TripSummaryInCompleteModel> {
        // Falls back to an empty list when the extra is missing, so the screen then shows zero
        // rows.
        return intent?.getParcelableArrayListExtra(ARG_DATA_SHOW)?: arrayListOf()
    }

    private fun getCmdGrp1() = getPage()?.cmdGrp1
    private fun getCmdGrp3Retrieve() = getPage()?.cmdGrp3Retrieve
    private fun getPage() = TripSingleton.instance.getPage(getPageId())
    private fun getPageId() = intent?.getStringExtra(EXT_PAGE_ID)
    private fun getTripScanTypIdx() = getPage()?.cmdGrp1?.xMVar?.tripScanTypIdx

    private fun initial() {
        setAdapter()


    }
    private fun setAdapter() {
        // Creates and attaches the adapter only once; later calls swap in a freshly filtered list
        // and redraw every row.
        if(findViewById<RecyclerView>(R.id.recyclerView)?.adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView)?.setLinearVertical(this)
            val adapter = TripSummaryInCompleteAdapter(
                data = setData(),
            )

            findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter

        }else {
            (findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? TripSummaryInCompleteAdapter)?.let { adapter ->
                adapter.data = setData()
                adapter.notifyDataSetChanged()
            }

        }

        // The count comes from the adapter, so it counts only the rows kept by setData.
        val textList = "${findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount} ${getString(R.string.list)}"
        findViewById<XTextView>(R.id.textView_List)!!.text = textList

    }

    private fun setData() = arrayListOf<TripSummaryInCompleteModel>()
        .apply {
            getData().forEach continuing@ { data ->

                if (( (data.planQty ?:0.0) - (data.qty ?:0.0)) <= 0.0) return@continuing

                add(data)

            }

        }

    companion object {
        private const val ARG_DATA_SHOW = "ARG_DATA_SHOW"
        /**
         * pageId is optional; dataShow is stored as a parcelable list that getData reads back
         * under the same key.
         */
        fun newInstance(context : Context,pageId : String? = null,dataShow : ArrayList<TripSummaryInCompleteModel>) : Intent {
            return Intent().apply {
                setClass(context,TripSummaryIncompleteDetailActivity::class.java)
                putExtra(EXT_PAGE_ID,pageId)
                putExtra(ARG_DATA_SHOW,dataShow)

            }
        }
    }

}
