/*
 * Shows a scrolling list of product properties from ProductApi, filtered by a FilterModel and an
 * optional check-stock type id taken from the arguments. getProdProperty builds the request from
 * the filter tags and the paging state, and its success callback fills the adapter, updates paging
 * and sets mIsLoaded. When a type id is given, rows can be dragged to reorder them, and each move
 * sends the whole list with new sequence numbers through updMMBProdProperty. Tapping a row runs
 * cmdGrp1 and then cmdGrp3 before opening ProductRegisterCentralActivity, whose RESULT_OK reloads
 * the list. API failures arrive as tagged dialog callbacks, which retry the matching call or undo
 * a drag.
 */
package brivitia.master.product2.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.fragment.BaseFragment
import brivitia.common.listener.DragItemTouchCallback
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.paging.Paging
import brivitia.common.paging.PagingScrollListener
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.master.R
import brivitia.master.product.ProductRegisterCentralActivity
import brivitia.master.product2.adapter.Product2InShopProdAdapter
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.CmdGrp3Model
import brivitia.masterapi.product.GetMMBProdPropertyModel
import brivitia.masterapi.product.ProductApi
import brivitia.masterapi.product.UpdMMBProdPropertyModel

/**
 * Implements OnApiAlertListener so that the tags given to ApiAlertEvent.action come back to the
 * dialog callbacks at the bottom of the class.
 */
class Product2InShopProdFragment : BaseFragment(), ApiDialog.OnApiAlertListener {

    companion object {
        const val ARG_PROD_CHK_STK_TYP_ID = "ARG_PROD_CHK_STK_TYP_ID"
        const val ARG_FILTER = "ARG_FILTER"

        /**
         * A null prodChkStkTypId is stored through the putInt extension and read back with
         * getIntOrNull, so null means no type id. In that case the list loads in pages and
         * dragging stays off.
         */
        fun newInstance(prodChkStkTypId: Int?, filter: FilterModel? = null): Product2InShopProdFragment {
            return Product2InShopProdFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PROD_CHK_STK_TYP_ID, prodChkStkTypId)
                    putParcelable(ARG_FILTER, filter)
                }
            }
        }
    }

    /**
     * Barcode of the last tapped row. It is passed to cmdGrp3, kept across state saves, and reused
     * when a connection-lost retry reopens the register screen.
     */
    var mProdBarcodeId: Int? = null
    private var mProduct2InShopProdAdapter: Product2InShopProdAdapter? = null
    private var mProdPropertyTouchHelper: ItemTouchHelper? = null
    /**
     * False while a getProdProperty request is in flight and true after it succeeds; outside code
     * reads it through getIsLoaded.
     */
    private var mIsLoaded = false
    /**
     * currentPageSize is the total number of rows asked for, not a page offset; isLastPage and
     * isScrollLoad steer the scroll listener.
     */
    private var mPaging = Paging()
    private var mFilter: FilterModel? = FilterModel()

    /*==================================================
    *====================Private API===================
    ==================================================*/
    private fun cmdGrp1(onNext: (CmdGrp1Model.Response?) -> Unit) {
        // Only the success path calls onNext; failures go to the dialog callbacks under this tag.
        ProductApi().cmdGrp1(requireContext(), CmdGrp1Model.Request(), ApiAlertEvent.action(this, "TAG_API_CMD_GRP_1_PRODUCT", alertSuccess = { response, model, alert, grp ->
            onNext(model)
        }))
    }

    /**
     * The parameter shadows the field of the same name, so the value passed here is the one
     * ProductApi receives.
     */
    internal fun cmdGrp3(mProdBarcodeId: Int?, onNext: (CmdGrp3Model.Response?) -> Unit) {
        ProductApi(mProdBarcodeId).cmdGrp3(requireContext(), CmdGrp3Model.Request().apply {
            // An empty list is sent when controlSession is null.
            controlSessionRequest = controlSession ?: arrayListOf()
        }, ApiAlertEvent.action(this, "TAG_API_CMD_GRP_3_PRODUCT", alertSuccess = { response, model, alert, grp ->
            onNext(model)
        }))
    }

    /**
     * Each call re-requests every row from the start, up to mPaging.currentPageSize, so a scroll
     * load fetches a longer list rather than the next slice.
     */
    private fun getProdProperty(isScrollLoad: Boolean? = null, isError: Boolean? = false) {
        mIsLoaded = false
        // On success, isLastPage becomes true when fewer rows come back than were asked for (for
        // example, 35 returned for 40 asked), and isScrollLoad is reset. With a type id, the
        // setData flag is true only when the filter's item list exists and holds nothing but
        // TAG_PROD_CHK_STK_TYP_ID items.
        ProductApi().getMMBProdProperty(requireContext(), GetMMBProdPropertyModel.Request().apply {
            prodChkStkTypId = getProdChkStkTypId()
            val listProdGrp = arrayListOf<Int>()
            val listBrand = arrayListOf<Int>()
            val listProdTyp = arrayListOf<Int>()
            var txtSearch: String? = ""
            // A null filter or item list gives no criteria. Items without a tag are skipped, and a
            // later text-search item overwrites an earlier one.
            for (item in mFilter?.items ?: arrayListOf<FilterModel.Item>()) {
                val tag = item.tag ?: continue
                when (tag) {
                    "TAG_TEXT_SEARCH" -> {
                        txtSearch = item.text ?: ""
                    }
                    "TAG_PROD_GRP_ID" -> {
                        // Group, brand and type items must carry an id; the !! throws on a null
                        // one.
                        listProdGrp.add(item.id!!)
                    }
                    "TAG_BRAND_ID" -> {
                        listBrand.add(item.id!!)
                    }
                    "TAG_PROD_TYP_ID" -> {
                        listProdTyp.add(item.id!!)
                    }
                }
            }

            // Empty lists leave the id arrays unset instead of sending empty arrays.
            if (listProdGrp.isNotEmpty())
                prodGrpId = listProdGrp.toIntArray()

            if (listBrand.isNotEmpty())
                brandId = listBrand.toIntArray()

            if (listProdTyp.isNotEmpty())
                prodTypId = listProdTyp.toIntArray()

            // With a type id the list is loaded whole, at 9999 rows, so reordering covers every
            // item.
            if (getProdChkStkTypId() != null)
                mPaging.currentPageSize = 9999

            //paging
            isScrollLoad?.let { mPaging.isScrollLoad = it }
            // A scroll load adds 20 rows to the request unless the last page was already reached,
            // so 20 becomes 40. A plain load keeps the size, clears isLastPage and shows the
            // refresh spinner.
            if (mPaging.isScrollLoad) {
                if (isError == false && !mPaging.isLastPage) mPaging.currentPageSize += 20
            } else {
                mPaging.isLastPage = false
                setSwipeRefresh(true)
            }

            //filter
            filter?.search = txtSearch
            filter?.pagingTo = mPaging.currentPageSize
        }, ApiAlertEvent.action(this, "TAG_API_PROD_PROPERTY", alertSuccess = { response, model, alert, grp ->
            mPaging.isLastPage = mPaging.currentPageSize > (model?.mMBProdPropertyResponse?.size
                    ?: 0)
            mPaging.isScrollLoad = false

            mProduct2InShopProdAdapter?.setData(model?.mMBProdPropertyResponse, if (getProdChkStkTypId() != null) mFilter?.items?.filter { it.tag != "TAG_PROD_CHK_STK_TYP_ID" }?.size == 0 else false)
            setSwipeRefresh(false)

            mIsLoaded = true
        }))
    }

    /**
     * Sends the adapter's current order as a whole. Sequence numbers are the position plus one as
     * a Double, so the first three rows get 1.0, 2.0 and 3.0.
     */
    private fun updMMBProdProperty() {
        val updMMBProdPropertyRequest = UpdMMBProdPropertyModel.Request().apply {
            mMBProdPropertyRequest = arrayListOf()
            mProduct2InShopProdAdapter?.getData()?.forEachIndexed { index, response ->
                mMBProdPropertyRequest?.add(
                        UpdMMBProdPropertyModel.Request.MMBProdPropertyRequest().apply {
                            // comId is null when XApp.instance or its userInfo is null.
                            this.comId = XApp.instance?.userInfo?.comId
                            this.prodId = response.prodId
                            this.prodBarcodeId = response.prodBarcodeId
                            this.uomId = response.uomId
                            this.prodChkStkTypId = response.prodChkStkTypId
                            this.prodChkStkTypSeqNo = index + 1.0
                            this.prodClassId = response.prodClassId
                        })
            }
        }

        // Success needs no action because the adapter already shows the new order; failures are
        // undone by restoreSwap in the dialog callbacks.
        ProductApi().updMMBProdProperty(requireContext(), updMMBProdPropertyRequest, ApiAlertEvent.action(this, "TAG_API_UPD_MMB_PROD_PROPERTY", alertSuccess = { response, model, alert, grp -> }))
    }

    /*==================================================
    *================Private Function==================
    ==================================================*/
    private fun getProdChkStkTypId(): Int? {
        // Null when there are no arguments or no value was stored.
        return arguments?.getIntOrNull(ARG_PROD_CHK_STK_TYP_ID)
    }

    private fun getFilter(): FilterModel? {
        return arguments?.getParcelable(ARG_FILTER)
    }

    private fun setAdapter() {
        // The third argument is true only when there is no type id.
        mProduct2InShopProdAdapter = Product2InShopProdAdapter(requireView().findViewById(R.id.recyclerView), requireView().findViewById(R.id.layout_Empty_Data), getProdChkStkTypId() == null)
        // The !! relies on the adapter being assigned on the line above.
        mProdPropertyTouchHelper = ItemTouchHelper(DragItemTouchCallback(mProduct2InShopProdAdapter!!))

        mProduct2InShopProdAdapter?.setOnItemClickListener {
            mProdBarcodeId = it?.prodBarcodeId
            openProductRegisterCentral()
        }

        // Every completed move triggers a save of the full list.
        mProduct2InShopProdAdapter?.setOnItemMovedListener {
            updMMBProdProperty()
        }

        mProduct2InShopProdAdapter?.setOnStartDragListener { mProdPropertyTouchHelper?.startDrag(it) }

        // Dragging is enabled only with a type id; otherwise any helper attachment is removed.
        if (getProdChkStkTypId() != null) {
            mProdPropertyTouchHelper?.attachToRecyclerView(requireView().findViewById(R.id.recyclerView))
        } else {
            mProdPropertyTouchHelper?.attachToRecyclerView(null)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
            setLinearVertical(it, context)
            it.adapter = mProduct2InShopProdAdapter
            it.addOnScrollListener(object : PagingScrollListener() {
                override fun getIsLastPage(): Boolean = mPaging.isLastPage

                override fun getIsLoading(): Boolean = mProduct2InShopProdAdapter?.lastItemLoading ?: false

                // A fetch starts only when addLoading() returns true. getIsLoading reports the
                // adapter's lastItemLoading flag.
                override fun onLoadMore() {
                    if (mProduct2InShopProdAdapter?.addLoading() == true) {
                        getProdProperty(isScrollLoad = true)
                    }
                }
            })
        }
    }

    private fun openProductRegisterCentral() {
        // Both command groups must load first, and each step continues only on success. Request
        // code 0 matches the check in onActivityResult.
        cmdGrp1 { cmdGrp1 ->
            cmdGrp3(mProdBarcodeId) { cmdGrp3 ->
                ProductRegisterCentralActivity.newInstance(requireContext(), cmdGrp1, cmdGrp3, "Y").start(this, 0)
            }
        }
    }

    private fun setSwipeRefresh(isRefreshing: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = isRefreshing
    }

    /*==================================================
    *================Override Function=================
    ==================================================*/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Code 0 is the one used when opening ProductRegisterCentralActivity; RESULT_OK
            // reloads the list with the current paging state.
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    getProdProperty()
                }
            }
        }
    }

    /**
     * Replaces the default empty FilterModel with the one from the arguments, which may be null,
     * then starts the first load.
     */
    override fun initial() {
        super.initial()
        mFilter = getFilter()
        getProdProperty()
    }

    /**
     * Restores the rows, paging and filter without a new request. Missing paging falls back to a
     * fresh Paging, and the setData flag is computed the same way as in getProdProperty.
     */
    override fun onRestoreInstanceState(ss: Bundle?) {
        super.onRestoreInstanceState(ss)
        mPaging = ss?.getParcelable("SS_PAGING") ?: Paging()
        mFilter = ss?.getParcelable("SS_FILTER")
        mProduct2InShopProdAdapter?.setData(ss?.getParcelableArrayList<GetMMBProdPropertyModel.Response.MMBProdPropertyResponse?>("SS_GET_MMB_PROD_PROPERTY")
                ?: arrayListOf(), if (getProdChkStkTypId() != null) mFilter?.items?.filter { it.tag != "TAG_PROD_CHK_STK_TYP_ID" }?.size == 0 else false)
        mProdBarcodeId = ss?.getIntOrNull("SS_PROD_BARCODE_ID")

        mIsLoaded = ss?.getBoolean("SS_IS_LOADED", false) ?: false
    }

    /**
     * Saves the adapter's rows so a restore can show them without fetching again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_PAGING", mPaging)
        outState.putParcelableArrayList("SS_GET_MMB_PROD_PROPERTY", mProduct2InShopProdAdapter?.getData())
        outState.putParcelable("SS_FILTER", mFilter)
        outState.putInt("SS_PROD_BARCODE_ID", mProdBarcodeId)

        outState.putBoolean("SS_IS_LOADED", mIsLoaded)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_product_2_in_shop_prod, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter is created before super so that any view setup in the base class finds it in
        // place. The adapter calls elsewhere use ?. and would do nothing while it is still null.
        setAdapter()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()
        // The pull gesture is turned off. The spinner is still shown and hidden from
        // getProdProperty.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getProdProperty()
            }
        })
    }

    override fun onApiAlertDialogErrorDismiss(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogServiceErrorClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, grp)
        // A failed reorder save puts the dragged rows back with restoreSwap.
        when (tag) {
            "TAG_API_UPD_MMB_PROD_PROPERTY" -> {
                mProduct2InShopProdAdapter?.restoreSwap()
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertMessageClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        // The left choice on connection lost abandons the save, so the drag is undone.
        when (tag) {
            "TAG_API_UPD_MMB_PROD_PROPERTY" -> {
                mProduct2InShopProdAdapter?.restoreSwap()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // The right choice retries the call behind the tag. Both command-group tags restart the
        // register-screen chain with the stored barcode.
        when (tag) {
            "TAG_API_PROD_PROPERTY" -> {
                getProdProperty()
            }
            "TAG_API_CMD_GRP_1_PRODUCT", "TAG_API_CMD_GRP_3_PRODUCT" -> {
                openProductRegisterCentral()
            }
            "TAG_API_UPD_MMB_PROD_PROPERTY" -> {
                updMMBProdProperty()
            }
        }
    }
    /*==================================================
    *===============Public Function=====================
    ==================================================*/


    fun refresh(filter: FilterModel? = null) {
        // A null filter clears all criteria before reloading.
        mFilter = filter
        getProdProperty()
    }

    /**
     * Null until setAdapter has run.
     */
    fun getData(): ArrayList<GetMMBProdPropertyModel.Response.MMBProdPropertyResponse>? = mProduct2InShopProdAdapter?.getData()

    fun getIsLoaded(): Boolean = mIsLoaded
}
