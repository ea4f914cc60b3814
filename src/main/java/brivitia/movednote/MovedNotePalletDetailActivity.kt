/*
 * Shows the products, and their lots, held on one pallet of a moved note, and lets the user remove
 * that pallet from the note. Intent extras give a page id, the pallet and a read-only flag, and
 * the page is looked up in MovedNoteSingleton. prodPallet fills mProdPallet either from the page's
 * cmdGrp3Retrieve lists, when the pallet has an xsysId, or from MovedNoteApi.prodPallet otherwise;
 * both paths end in setAdapter, which stops the refresh spinner and binds the list. The bin menu
 * item opens a confirm dialog whose right button calls removePalletItem, which edits the page and
 * finishes with RESULT_OK. mProdPallet is saved and restored across recreation, so initial runs
 * only on a fresh create.
 */
package brivitia.movednote

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_moved_note_pallet_detail.*
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog2
import brivitia.common.listener.OnMenuItemSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.toDoubleFormat
import brivitia.common.widget.XTextView
import brivitia.movednote.adapter.MovedNotePalletDetailAdapter
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.ProdPalletModel

/**
 * Intent extra keys, written by newInstance and read by the getter functions below.
 */
private const val EXT_PAGE_ID = "EXT_PAGE_ID"
private const val EXT_READONLY = "EXT_READONLY"
private const val EXT_T_WH_MV_PALLET = "EXT_T_WH_MV_PALLET"

/**
 * Bundle key under which mProdPallet is kept across recreation.
 */
private const val SS_PROD_PALLET = "SS_PROD_PALLET"

private const val TAG_API_PROD_PALLET = "TAG_API_PROD_PALLET"
private const val TAG_DIALOG_REMOVE_ITEM = "TAG_DIALOG_REMOVE_ITEM"

class MovedNotePalletDetailActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {
    /**
     * Source of the rows shown by the adapter; null until prodPallet or onRestoreInstanceState
     * sets it.
     */
    private var mProdPallet: ProdPalletModel.Response? = null

    // region FUNCTION
    private fun getPage(): MovedNoteSingleton.MovedNotePage? {
        // Looked up on every call rather than cached, so each caller gets whatever the singleton
        // holds for this id at that moment.
        return MovedNoteSingleton.getInstance().getPage(getPageId())
    }

    private fun getPageId(): String? {
        return intent?.getStringExtra(EXT_PAGE_ID)
    }

    /**
     * Gives false when the extra is absent; null only when there is no intent.
     */
    private fun getReadOnly(): Boolean? {
        return intent?.getBooleanExtra(EXT_READONLY, false)
    }

    private fun getTWhMvPallet(): CmdGrp3Model.Response.TWhMvPallet? {
        return intent?.getParcelableExtra(EXT_T_WH_MV_PALLET)
    }
    // endregion

    // region EVENT
    private fun initial() {
        setUI()
        prodPallet()
    }

    /**
     * Starts the spinner, then fills mProdPallet by one of two paths; each ends in setAdapter,
     * which clears the spinner.
     */
    private fun prodPallet() {
        setSwipeRefresh(true)

        val tWhMvPallet = getTWhMvPallet()
        val page = getPage()
        val cmdGrp3Retrieve = page?.cmdGrp3Retrieve

        // A pallet with an xsysId is built from the page data already held, with no network call.
        if (tWhMvPallet?.xsysId != null) {
            mProdPallet = ProdPalletModel.Response()
            val tWhMvProd = cmdGrp3Retrieve?.tWhMvProd
            val tWhMvProdLot = cmdGrp3Retrieve?.tWhMvProdLot
            // Rows must match both palletId and fromLocationId, so the same pallet at another
            // location contributes nothing.
            val filterProd =
                tWhMvProd?.filter { it.palletId == tWhMvPallet.palletId && it.fromLocationId == tWhMvPallet.fromLocationId }
            // A fresh list on each run, so a pull-to-refresh does not append duplicates to the old
            // rows.
            mProdPallet?.prodPalletProdResponse = ArrayList()

            filterProd?.forEach { prod ->
                mProdPallet?.prodPalletProdResponse?.let { list ->
                    val palletProd = ProdPalletModel.Response.ProdPalletProdResponse().apply {
                        lotTypIdx = prod.lotTypIdx
                        palletId = prod.palletId
                        prodBarcode = prod.prodBarcode
                        prodCode = ""
                        prodId = prod.prodId
                        prodName = prod.prodName
                        // Quantity is taken from frmStkQty, the from-side stock.
                        stkQty = prod.frmStkQty
                        uomId = prod.uomId
                        uomName = prod.uomIdXShow

                        this.prodLot = ArrayList()

                        // Lots are collected only when lotTypIdx is set; otherwise prodLot stays
                        // an empty list.
                        if (this.lotTypIdx != null) {
                            // Lots are tied to their product through whMvItem, not through the
                            // pallet id.
                            val filterProdLot =
                                tWhMvProdLot?.filter { it.whMvItem == prod.whMvItem }
                            filterProdLot?.forEach { prodLot ->
                                this.prodLot?.let { listLot ->
                                    val palletLot = ProdPalletModel.Response.ProdPalletProdResponse.ProdLot().apply {
                                        prodLotCode = prodLot.prodLotIdXShow
                                        prodLotId = prodLot.prodLotId
                                        stkQty = prodLot.frmStkQty
                                    }

                                    listLot.add(palletLot)
                                }
                            }
                        }
                    }

                    list.add(palletProd)
                }
            }

            // This path is synchronous, so the list is bound right away.
            setAdapter()
        } else {
            // Otherwise the server is asked, filtered by the fromWhId of the first tWhMv row, this
            // pallet id and its fromLocationId.
            val request = ProdPalletModel.Request().apply {
                prodPalletRequest = ProdPalletModel.Request.ProdPalletRequest().apply {
                    whId = getPage()?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.fromWhId
                }

                prodPalletRequest?.palletId = ArrayList()
                // The request carries a one-element pallet list holding this pallet's id.
                prodPalletRequest?.palletId?.add(tWhMvPallet?.palletId)

                prodPalletRequest?.fromLocationId = tWhMvPallet?.fromLocationId
            }

            MovedNoteApi().prodPallet(this,
                request,
                object : ApiAlertActivityListener<ProdPalletModel.Response>(this,
                    TAG_API_PROD_PALLET) {
                    override fun alertSuccess(oResponse: ServiceResponse,
                        data: ProdPalletModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?) {
                        // The response replaces mProdPallet as a whole before the list is rebound.
                        mProdPallet = data
                        setAdapter()
                    }
                })
        }
    }

    /**
     * Reached only through the right button of the delete confirm dialog.
     */
    private fun removePalletItem() {
        val tWhMvPallet = getTWhMvPallet()
        val page = getPage()

        // The page is edited only when it and its cmdGrp3Retrieve exist, but the activity still
        // returns RESULT_OK either way.
        page?.cmdGrp3Retrieve?.let {
            // Fully qualified so that it calls the package-level function of the same name, not
            // this member again.
            brivitia.movednote.removePalletItem(it,
                tWhMvPallet?.palletId,
                tWhMvPallet?.fromLocationId,
                page.tWhMvPalletDelete,
                page.tWhMvProdDelete,
                page.tWhMvProdLotDelete,
            )
        }

        // Hands back the launching intent, so the caller receives the same page id and pallet
        // extras.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The first call creates the adapter and layout manager; later calls only swap the data.
     */
    private fun setAdapter() {
        setSwipeRefresh(false)

        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)

            recyclerView.adapter = MovedNotePalletDetailAdapter(mProdPallet?.prodPalletProdResponse)
        } else {
            (recyclerView.adapter as? MovedNotePalletDetailAdapter)?.let { bind ->
                bind.data = mProdPallet?.prodPalletProdResponse
                // Redraws the whole list, since the new list may differ in any row.
                bind.notifyDataSetChanged()
            }
        }
    }

    private fun setSwipeRefresh(isRefreshing: Boolean) {
        swipeRefresh.isRefreshing = isRefreshing
    }

    /**
     * Reads only intent extras, so it can run again after a restore without any loaded data.
     */
    private fun setUI() {
        val tWhMvPallet = getTWhMvPallet()

        textView_PalletName?.text = tWhMvPallet?.palletIdXShow

        // Formats the product count as "#,###.##", or empty when formatting fails
        val qtyCount = try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            // For example, 1234.5 shows as "1,234.5" and 3 shows as "3"; a third decimal is
            // rounded half up.
            df.format(tWhMvPallet?.palletProdCount.toDoubleFormat())
        } catch (e: Exception) {
            ""
        }

        // The label is the product_list text, a colon, the count and the list text, joined by
        // spaces.
        val qtyItems = "${getString(R.string.product_list)} ${getString(R.string.colon)} $qtyCount ${getString(R.string.list)}"
        textView_QtyItems?.text = qtyItems
    }
    // endregion

    // region CLICK
    private fun setWidgetEvent() {
        // Pull-to-refresh reloads by the same path as the first load.
        swipeRefresh?.setOnRefreshListener {
            prodPallet()
        }

    }
    // endregion

    // region INTENT
    companion object {
        /**
         * Builds the launch intent; readOnly defaults to false, which leaves the bin item visible.
         */
        fun newInstance(
            context: Context,
            pageId: String?,
            tWhMvPallet: CmdGrp3Model.Response.TWhMvPallet?,
            readOnly: Boolean? = false
        ): Intent {
            val newIntent = Intent()
            newIntent.setClass(context, MovedNotePalletDetailActivity::class.java)
            newIntent.putExtra(EXT_PAGE_ID, pageId)
            newIntent.putExtra(EXT_T_WH_MV_PALLET, tWhMvPallet)
            newIntent.putExtra(EXT_READONLY, readOnly)

            return newIntent
        }
    }
    // endregion

    // region ACTIVITY
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moved_note_pallet_detail)
        setDefaultToolbar(getString(R.string.products_inside_the_pallet))
        setWidgetEvent()

        // Only on a fresh create; after recreation, onRestoreInstanceState restores the data
        // instead of reloading it.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_bin, menu)
        val actionBin = menu?.findItem(R.id.action_bin)

        // Read-only mode hides the bin item; its click listener is still attached.
        if (getReadOnly() == true) {
            actionBin?.isVisible = false
        }

        actionBin?.setOnMenuItemClickListener(object : OnMenuItemSingleClickListener() {
            override fun onMenuSingleClick(item: MenuItem?): Boolean {
                // The tag is what routes the dialog's right-button click back to removePalletItem.
                AlertDialog2.Builder("", getString(R.string.do_you_want_to_delete_item)).show(supportFragmentManager, TAG_DIALOG_REMOVE_ITEM)

                return true
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
    }

    /**
     * The right button is the confirm action; tags other than TAG_DIALOG_REMOVE_ITEM are ignored
     * here.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        tag?.run {
            when (this) {
                TAG_DIALOG_REMOVE_ITEM -> removePalletItem()
            }
        }
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(v, tag, dialog)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // Restores the list saved in onSaveInstanceState, then redraws the header and list without
        // a new request.
        mProdPallet = savedInstanceState?.getParcelable(SS_PROD_PALLET)

        setUI()

        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Keeps the loaded rows so recreation needs no second fetch.
        outState.putParcelable(SS_PROD_PALLET, mProdPallet)
    }
    // endregion
}
