/*
 * Shows the rcvProd entries of one pallet from the shared ReceiveSingleton page and lets the user
 * delete the whole pallet. The pallet id comes from the intent, and setUI and setAdapter each
 * filter currentPageData.rcvProd by it. Both setup steps run on every creation, so the screen
 * always reflects the current shared list. A confirmed delete removes the pallet through
 * ReceiveLogic.deletePalletRcv, returns RESULT_OK and closes.
 */
package brivitia.receive

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import kotlinx.android.synthetic.main.activity_receive_pallet_detail.*
import brivitia.common.activity.BaseActivity
import brivitia.common.dialog.AlertDialog2
import brivitia.common.listener.OnMenuItemSingleClickListener
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.setDefaultToolbar
import brivitia.receive.adapter.ReceivePalletDetailAdapter
import brivitia.receive.singleton.ReceiveLogic
import brivitia.receive.singleton.ReceiveSingleton

class ReceivePalletDetailActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {

    companion object {

        private const val TAG_DIALOG_REMOVE_ITEM = "TAG_DIALOG_REMOVE_ITEM"

        private const val ARG_PALLET_ID = "ARG_PALLET_ID"

        /**
         * The caller passes the pallet id as an intent extra; this screen keeps no other state of
         * its own.
         */
        fun newInstance(context: Context, palletId: Int): Intent = Intent().apply {
            setClass(context, ReceivePalletDetailActivity::class.java)
            putExtra(ARG_PALLET_ID, palletId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_pallet_detail)
        setDefaultToolbar(getString(R.string.product_in_pallet))

        // Setup runs on every creation, including when restoring from saved state.
        initial()
    }

    /**
     * Defaults to -1 when the extra is absent, so the filters then match only entries whose
     * palletId is -1.
     */
    private fun getPalletId(): Int = intent.getIntExtra(ARG_PALLET_ID, -1)

    private fun initial() {
        setUI()
        setAdapter()
    }

    /**
     * Copies the matching entries into a new ArrayList for the adapter; a missing page or list
     * gives an empty list.
     */
    private fun getPalletData(): ArrayList<ReceiveSingleton.ReceiveRcvProd> {
        val rcvProdList = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.filter { it?.tRcvProd?.palletId == getPalletId() }
        val palletList = arrayListOf<ReceiveSingleton.ReceiveRcvProd>().apply { rcvProdList?.toCollection(this) }
        return palletList

    }

    private fun setAdapter() {
        // The first call creates the adapter; later calls only replace its data.
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this@ReceivePalletDetailActivity)
            val adapter = ReceivePalletDetailAdapter(getPalletData())
            recyclerView.adapter = adapter
        } else {
            (recyclerView.adapter as? ReceivePalletDetailAdapter)?.let {
                it.data = getPalletData()
                it.notifyDataSetChanged()
            }
        }
    }

    private fun setUI() {
        // The header uses the first matching entry's pallet text. The count is the number of
        // matching entries, not distinct products: 3 entries with 2 products show 3.
        val prdData = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.filter { it?.tRcvProd?.palletId == getPalletId() }
        textView_Pallet.text = prdData?.firstOrNull()?.tRcvProd?.palletIdXShow

        val productList = "${getString(R.string.product_list)} : ${(prdData
                ?: arrayListOf()).size} ${getString(R.string.list)}"
        textView_Qty.text = productList
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_bin, menu)
        menu?.findItem(R.id.action_bin)?.setOnMenuItemClickListener(object : OnMenuItemSingleClickListener() {
            override fun onMenuSingleClick(item: MenuItem?): Boolean {
                // Asks first; the delete runs in onAlertDialog2ButtonRightClick under
                // TAG_DIALOG_REMOVE_ITEM.
                AlertDialog2.Builder("", getString(R.string.do_you_want_to_delete_item)).show(supportFragmentManager, TAG_DIALOG_REMOVE_ITEM)
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_REMOVE_ITEM -> {
                // Removes every entry of this pallet from the shared page, then reports RESULT_OK
                // so the caller redraws before this screen closes.
                ReceiveLogic().deletePalletRcv(palletId = getPalletId())
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

}
