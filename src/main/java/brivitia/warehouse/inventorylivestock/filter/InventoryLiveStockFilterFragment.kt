/*
 * Builds a filter panel for live stock inventory. It keeps the chosen product groups, brands and
 * warehouses as lists of lookup responses, plus a basket display type picked from a dropdown that
 * a system API call fills. Each input field opens a lookup activity, and onActivityResult replaces
 * the matching list and rewrites the field text. On search, setFilter turns the lists and the
 * dropdown value into tagged FilterModel items for the host activity. onResumeFilter does the
 * reverse, and the lists are also kept in the saved-state bundle.
 */
package brivitia.warehouse.inventorylivestock.filter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.utility.start
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText
import brivitia.master.lookup.LookupMasterBrandIdActivity
import brivitia.master.lookup.LookupMasterProdGrpIdActivity
import brivitia.master.lookup.LookupMasterWhIdActivity
import brivitia.masterapi.lookup.LookupMasterBrandIdModel
import brivitia.masterapi.lookup.LookupMasterProdGrpIdModel
import brivitia.masterapi.lookup.LookupMasterWhIdModel
import brivitia.masterapi.system.SystemApi
import brivitia.masterapi.system.XmSystemTypeTypIdxModel
import brivitia.warehouse.R

private const val REQ_LOOKUP_MASTER_WH_ID = 2

private const val REQ_LOOKUP_MASTER_BRAND_ID = 1

private const val REQ_LOOKUP_MASTER_PROD_GRP_ID = 0

private const val TAG_API_SYSTEM_BASKET_DISP_TYP_IDX = "TAG_API_SYSTEM_BASKET_DISP_TYP_IDX"

private const val SS_WH_IDS = "SS_WH_IDS"

private const val SS_BRAND_IDS = "SS_BRAND_IDS"

private const val SS_PROD_GRP_IDS = "SS_PROD_GRP_IDS"

class InventoryLiveStockFilterFragment : BaseFilterFragment() {

    /**
     * setFilter writes these tags on each FilterModel item and onResumeFilter reads them to sort
     * items back into the matching list or the dropdown.
     */
    companion object {
        const val TAG_PROD_GRP_ID = "TAG_PROD_GRP_ID"
        const val TAG_BRAND_ID = "TAG_BRAND_ID"
        const val TAG_WH_ID = "TAG_WH_ID"
        const val TAG_SYSTEM_BASKET_DISP_TYP_IDX = "TAG_SYSTEM_BASKET_DISP_TYP_IDX"
    }

    /**
     * Set only in onAttach, so it stays null when the host activity does not implement the
     * interface. Clear, close and search still run their UI work but notify no one.
     */
    private var inventoryLiveStockFilterListener: InventoryLiveStockFilterListener? = null

    /**
     * Holds the last successful system type response, whose entries become the dropdown items
     * after the placeholder.
     */
    private var mXmSystemTypeTypIdx: XmSystemTypeTypIdxModel.Response? = null
    /**
     * A null list and an empty list both show an empty field. A list starts as null until it is
     * restored, resumed or returned by a lookup.
     */
    private var mProdGrpIds: ArrayList<LookupMasterProdGrpIdModel.Response>? = null
    private var mBrandIds: ArrayList<LookupMasterBrandIdModel.Response>? = null
    private var mWhIds: ArrayList<LookupMasterWhIdModel.Response>? = null

    override fun getFilterView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_inventory_live_stock_filter, container, false)
    }

    override fun initial() {
        super.initial()
        lookupBasketDisplayTypIdx()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A failed cast is swallowed, which leaves the listener null instead of crashing the
        // attach.
        try {
            inventoryLiveStockFilterListener = activity as InventoryLiveStockFilterListener
        } catch (ignored: Exception) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other result code, such as a cancelled lookup, leaves the current selections as they
        // are.
        when (resultCode) {
            Activity.RESULT_OK -> {
                // Request codes: 0 = product group, 1 = brand, 2 = warehouse lookup
                when (requestCode) {
                    REQ_LOOKUP_MASTER_PROD_GRP_ID -> bindDataLookupProdGrpId(data)
                    REQ_LOOKUP_MASTER_BRAND_ID -> bindDataLookupBrandId(data)
                    REQ_LOOKUP_MASTER_WH_ID -> bindDataLookupWhId(data)
                }
            }
        }
    }

    override fun onClearClick() {
        clearUI()
        inventoryLiveStockFilterListener?.onInventoryLiveStockFilterClearClick()
    }

    override fun onCloseClick() {
        inventoryLiveStockFilterListener?.onInventoryLiveStockFilterCloseClick()
    }

    override fun onSearchClick() {
        setFilter()
        inventoryLiveStockFilterListener?.onInventoryLiveStockFilterSearchClick(filter)
    }

    override fun onRestoreInstanceState(ss: Bundle?) {
        super.onRestoreInstanceState(ss)
        // A key that is missing from the bundle leaves the list null rather than empty.
        mProdGrpIds = if (ss != null && ss.get("SS_PROD_GRP_IDS") != null) ss.getParcelableArrayList("SS_PROD_GRP_IDS") else null
        mBrandIds = if (ss != null && ss.get("SS_BRAND_IDS") != null) ss.getParcelableArrayList("SS_BRAND_IDS") else null
        mWhIds = if (ss != null && ss.get("SS_WH_IDS") != null) ss.getParcelableArrayList("SS_WH_IDS") else null
    }

    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)
        // The lists are cleared in place; a list that is null is replaced by a new empty one, so
        // the matching items below are added to it.
        mProdGrpIds = mProdGrpIds?.apply { clear() } ?: ArrayList()
        mBrandIds = mBrandIds?.apply { clear() } ?: ArrayList()
        mWhIds = mWhIds?.apply { clear() } ?: ArrayList()
        // Resets the dropdown to the placeholder first, so a filter with no basket type item shows
        // nothing selected.
        requireView().findViewById<XDropdown?>(R.id.dropdown_BasketDisplayTypIdx)?.selectedById(-1)
        // Items whose tag matches none of the four cases are ignored. For example, an item tagged
        // TAG_BRAND_ID with id 7 and text "Acme" becomes a brand response with brandId 7 and
        // brandName "Acme".
        filter?.items?.forEach { item ->
            when (item.tag) {
                TAG_SYSTEM_BASKET_DISP_TYP_IDX -> requireView().findViewById<XDropdown>(R.id.dropdown_BasketDisplayTypIdx).selectedById(item.id)
                TAG_PROD_GRP_ID -> mProdGrpIds?.add(LookupMasterProdGrpIdModel.Response().apply { prodGrpId = item.id;prodGrpName = item.text })
                TAG_BRAND_ID -> mBrandIds?.add(LookupMasterBrandIdModel.Response().apply { brandId = item.id;brandName = item.text })
                TAG_WH_ID -> mWhIds?.add(LookupMasterWhIdModel.Response().apply { whId = item.id;whName = item.text })
            }
        }
        // Rewrites all three fields from the rebuilt lists so the text matches the resumed filter.
        setLookupProdGrpId()
        setLookupBrandId()
        setLookupWhId()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A list that is still null is stored as null, and onRestoreInstanceState then restores it
        // as null.
        outState.putParcelableArrayList("SS_PROD_GRP_IDS", mProdGrpIds)
        outState.putParcelableArrayList("SS_BRAND_IDS", mBrandIds)
        outState.putParcelableArrayList("SS_WH_IDS", mWhIds)
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()
        requireView().findViewById<XInputText?>(R.id.inputText_ProductGroup)?.setOnXClickOnlyClickListener {
            // Passes the current selection so the lookup can open with it. context!! throws if the
            // fragment is detached when the field is clicked.
            LookupMasterProdGrpIdActivity.newInstance(context!!, mProdGrpIds).start(this, REQ_LOOKUP_MASTER_PROD_GRP_ID)
        }

        requireView().findViewById<XInputText?>(R.id.inputText_Warehouse)?.setOnXClickOnlyClickListener {
            LookupMasterWhIdActivity.newInstance(context!!, mWhIds).start(this, REQ_LOOKUP_MASTER_WH_ID)
        }

        requireView().findViewById<XInputText?>(R.id.inputText_Brand)?.setOnXClickOnlyClickListener {
            LookupMasterBrandIdActivity.newInstance(context!!, mBrandIds).start(this, REQ_LOOKUP_MASTER_BRAND_ID)
        }
    }

    private fun bindDataLookupProdGrpId(data: Intent?) {
        // If the result has no selection extra, the list becomes null and the field is emptied. If
        // the extra is present but cannot be read as a parcelable list, an empty list is used
        // instead.
        mProdGrpIds = data?.extras?.get("EXT_DATA_SELECTED")?.run {
            data.getParcelableArrayListExtra("EXT_DATA_SELECTED") ?: ArrayList()
        }
        setLookupProdGrpId()
    }

    private fun bindDataLookupBrandId(data: Intent?) {
        mBrandIds = data?.extras?.get("EXT_DATA_SELECTED")?.run {
            data.getParcelableArrayListExtra("EXT_DATA_SELECTED") ?: ArrayList()
        }
        setLookupBrandId()
    }

    private fun bindDataLookupWhId(data: Intent?) {
        mWhIds = data?.extras?.get("EXT_DATA_SELECTED")?.run {
            data.getParcelableArrayListExtra("EXT_DATA_SELECTED") ?: ArrayList()
        }
        setLookupWhId()
    }

    /**
     * Empties the lists in place, so a list that is null stays null, and then puts the dropdown
     * back on its placeholder.
     */
    private fun clearUI() {
        mProdGrpIds?.clear()
        setLookupProdGrpId()

        mBrandIds?.clear()
        setLookupBrandId()

        mWhIds?.clear()
        setLookupWhId()

        requireView().findViewById<XDropdown>(R.id.dropdown_BasketDisplayTypIdx).selectedById(-1)
    }

    private fun setFilter() {
        // All work goes through the inherited filter. If it is null, no items are built. Items are
        // added in a fixed order: product groups, brands, warehouses, then the basket type.
        filter?.items?.clear()

        mProdGrpIds?.forEach {
            filter?.items?.add(FilterModel.Item().apply {
                id = it.prodGrpId
                text = it.prodGrpName
                tag = TAG_PROD_GRP_ID
            })
        }

        mBrandIds?.forEach {
            filter?.items?.add(FilterModel.Item().apply {
                id = it.brandId
                text = it.brandName
                tag = TAG_BRAND_ID
            })
        }

        mWhIds?.forEach {
            filter?.items?.add(FilterModel.Item().apply {
                id = it.whId
                text = it.whName
                tag = TAG_WH_ID
            })
        }

        val value = requireView().findViewById<XDropdown>(R.id.dropdown_BasketDisplayTypIdx).value
        // -1 is the placeholder id added in lookupBasketDisplayTypIdx, so choosing it adds no
        // basket type item.
        if (value != -1) {
            filter?.items?.add(FilterModel.Item().apply {
                tag = TAG_SYSTEM_BASKET_DISP_TYP_IDX
                text = requireView().findViewById<XDropdown>(R.id.dropdown_BasketDisplayTypIdx).text
                id = value
            })
        }
    }

    private fun setLookupProdGrpId() {
        // Names are joined with commas and a null name shows as blank. For example, "A", null and
        // "C" display as "A,,C".
        requireView().findViewById<XInputText?>(R.id.inputText_ProductGroup)?.setText(mProdGrpIds?.joinToString(",") { it.prodGrpName ?: "" } ?: "")
    }

    private fun setLookupBrandId() {
        requireView().findViewById<XInputText?>(R.id.inputText_Brand)?.setText(mBrandIds?.joinToString(",") { it.brandName ?: "" } ?: "")
    }

    private fun setLookupWhId() {
        requireView().findViewById<XInputText?>(R.id.inputText_Warehouse)?.setText(mWhIds?.joinToString(",") { it.whName ?: "" } ?: "")
    }

    private fun lookupBasketDisplayTypIdx() {
        // Rebuilds the dropdown from scratch. It clears it, adds the -1 placeholder and selects
        // it, and leaves the real entries to the success callback. Without a successful response
        // only the placeholder remains.
        requireView().findViewById<XDropdown>(R.id.dropdown_BasketDisplayTypIdx).clearItems()
        requireView().findViewById<XDropdown>(R.id.dropdown_BasketDisplayTypIdx).addItem(-1, getString(R.string.do_not_choose))
        requireView().findViewById<XDropdown>(R.id.dropdown_BasketDisplayTypIdx).selectedById(-1)

        // Empties the previous response entries before the new request, so a reload cannot leave
        // stale entries behind.
        mXmSystemTypeTypIdx?.xmSystypResponse?.clear()

        val request = XmSystemTypeTypIdxModel.Request()
        // Asks for the system types of one group. If xmSystypRequest is null, the group name is
        // never set.
        request.xmSystypRequest?.sysTypGrpName = "Basket_disp_typ_idx"

        SystemApi().systemXmSysTyp(context!!, request, object : ApiAlertFragmentListener<XmSystemTypeTypIdxModel.Response>(this, "TAG_API_SYSTEM_BASKET_DISP_TYP_IDX") {

            override fun alertSuccess(oResponse: ServiceResponse, data: XmSystemTypeTypIdxModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // Keeps the response so setDropDownBasketDisplayTypIdx can read it, and that
                // method must run after this assignment.
                mXmSystemTypeTypIdx = data
                setDropDownBasketDisplayTypIdx()
            }

        })
    }

    private fun setDropDownBasketDisplayTypIdx() {
        // Appends after the placeholder using each entry's sysTypId as the item id, which is the
        // value that setFilter later puts into the filter item.
        mXmSystemTypeTypIdx?.xmSystypResponse?.forEach {
            requireView().findViewById<XDropdown>(R.id.dropdown_BasketDisplayTypIdx).addItem(it.sysTypId, it.sysTypName)
        }
    }
}
