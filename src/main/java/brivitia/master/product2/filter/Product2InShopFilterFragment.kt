/*
 * Holds a product-in-shop filter panel with a free-text search and four multi-select lookups:
 * product type, product group, brand and stock-check type. Each lookup opens its own activity for
 * a result, using request codes 0 to 3. onActivityResult sends each result to a bind method, which
 * stores the chosen list and redraws the comma-joined names in the matching field. On search,
 * setFilter turns the text and the four lists into tagged items of the base class's filter and
 * hands them to the host activity. onResumeFilter does the reverse, and the lists survive
 * recreation through the saved-state bundle.
 */
package brivitia.master.product2.filter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.model.FilterModel
import brivitia.common.utility.start
import brivitia.common.widget.XInputText
import brivitia.master.R
import brivitia.master.product.lookupfilter.ProductLookupFilterBrandActivity
import brivitia.master.product.lookupfilter.ProductLookupFilterProdChkStkTypActivity
import brivitia.master.product.lookupfilter.ProductLookupFilterProdGroupActivity
import brivitia.master.product.lookupfilter.ProductLookupFilterProdTypeActivity
import brivitia.masterapi.lookupfilter.LookupFilterMasterBrandIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdChkStkTypIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdGrpIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdTypIdModel

/**
 * The host activity has to implement Product2InShopFilterListener to receive search, clear and
 * close events; otherwise those events go nowhere.
 */
class Product2InShopFilterFragment : BaseFilterFragment() {

    /**
     * Stays null when the host does not implement the listener. Every call on it uses ?., so
     * events are then dropped without error.
     */
    private var mProduct2InShopFilterListener: Product2InShopFilterListener? = null

    /**
     * A null list means nothing was picked or restored yet. These lists are passed to the lookups
     * as the current selection and are turned into filter items in setFilter.
     */
    private var mProdTypIds: ArrayList<LookupFilterMasterProdTypIdModel.Response>? = null
    private var mProdGrpIds: ArrayList<LookupFilterMasterProdGrpIdModel.Response>? = null
    private var mBrandIds: ArrayList<LookupFilterMasterBrandIdModel.Response>? = null
    private var mProdChkStkTypIds: ArrayList<LookupFilterMasterProdChkStkTypIdModel.Response>? = null

    /**
     * Bind Data Lookup
     */

    private fun bindDataLookupProdTypId(data: Intent?) {
        // A missing extra leaves the list null, while an extra that is present but not readable as
        // a parcelable list gives an empty list. Both show as blank text, but only a non-null list
        // takes the items onResumeFilter restores, as a null list is created there when needed.
        mProdTypIds = if (data != null && data.extras?.get("EXT_DATA_SELECTED") != null) {
            data.getParcelableArrayListExtra("EXT_DATA_SELECTED") ?: ArrayList()
        } else {
            null
        }
        setLookupProdTypeId()
    }

    /**
     * Works like the product-type binding, but for the group lookup's result under request code 1.
     */
    private fun bindDataLookupProdGrpId(data: Intent?) {
        mProdGrpIds = if (data != null && data.extras?.get("EXT_DATA_SELECTED") != null) {
            data.getParcelableArrayListExtra("EXT_DATA_SELECTED") ?: ArrayList()
        } else {
            null
        }
        setLookupProdGrpId()
    }

    private fun bindDataLookupBrandId(data: Intent?) {
        mBrandIds = if (data != null && data.extras?.get("EXT_DATA_SELECTED") != null) {
            data.getParcelableArrayListExtra("EXT_DATA_SELECTED") ?: ArrayList()
        } else {
            null
        }
        setLookupBrandId()
    }

    private fun bindDataLookupProdChkStkTypId(data: Intent?) {
        mProdChkStkTypIds = if (data != null && data.extras?.get("EXT_DATA_SELECTED") != null) {
            data.getParcelableArrayListExtra("EXT_DATA_SELECTED") ?: ArrayList()
        } else {
            null
        }
        setLookupProdChkStkTypId()
    }

    /**
     * Lifecycle Method
     */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the activity is missing or does not implement the listener, the cast throws and
            // the catch below leaves the listener null.
            mProduct2InShopFilterListener = activity as Product2InShopFilterListener
        } catch (e: Exception) {
            // ignore
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled lookup, or any result other than RESULT_OK, leaves the current lists and
        // field text as they were.
        if (resultCode == Activity.RESULT_OK) {
            // Request codes are the ones passed to the lookups in setWidgetEvent
            when (requestCode) {
                0 -> {
                    bindDataLookupProdTypId(data)
                }
                1 -> {
                    bindDataLookupProdGrpId(data)
                }
                2 -> {
                    bindDataLookupBrandId(data)
                }
                3 -> {
                    bindDataLookupProdChkStkTypId(data)
                }
            }
        }
    }

    /**
     * Reads back the four keys written in onSaveInstanceState. A null bundle or a missing key
     * gives a null list. Only the lists are set here; this method updates no field text.
     */
    override fun onRestoreInstanceState(ss: Bundle?) {
        super.onRestoreInstanceState(ss)

        mProdTypIds = if (ss != null && ss.get("SS_PROD_TYP_IDS") != null) {
            ss.getParcelableArrayList<LookupFilterMasterProdTypIdModel.Response>("SS_PROD_TYP_IDS")
        } else {
            null
        }

        mProdGrpIds = if (ss != null && ss.get("SS_PROD_GRP_IDS") != null) {
            ss.getParcelableArrayList<LookupFilterMasterProdGrpIdModel.Response>("SS_PROD_GRP_IDS")
        } else {
            null
        }

        mBrandIds = if (ss != null && ss.get("SS_BRAND_IDS") != null) {
            ss.getParcelableArrayList<LookupFilterMasterBrandIdModel.Response>("SS_BRAND_IDS")
        } else {
            null
        }

        mProdChkStkTypIds = if (ss != null && ss.get("SS_PROD_CHK_STK_TYP_IDS") != null) {
            ss.getParcelableArrayList<LookupFilterMasterProdChkStkTypIdModel.Response>(
                    "SS_PROD_CHK_STK_TYP_IDS")
        } else {
            null
        }

    }

    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        // The search text is blanked first, so a filter without a TAG_TEXT_SEARCH item ends with
        // an empty field instead of the old text.
        view!!.findViewById<XInputText>(R.id.inputText_Search)?.text = ""

        // Clearing before the reload makes the filter's items replace the earlier selection rather
        // than add to it. For example, three brands were picked before and the filter holds two
        // brand items: mBrandIds ends with two entries.
        mProdTypIds?.clear()
        mProdGrpIds?.clear()
        mBrandIds?.clear()
        mProdChkStkTypIds?.clear()

        // Lists are emptied in place rather than replaced; a list that is still null is created
        // when an item with its tag arrives. Items with a null tag are skipped.
        filter?.items?.forEach {
            when (it.tag ?: return@forEach) {
                TAG_TEXT_SEARCH -> view!!.findViewById<XInputText>(R.id.inputText_Search)?.text = it.text
                // A rebuilt entry carries only the item's id and text as its id and name. Any
                // other fields keep whatever the no-argument Response constructor gives them.
                TAG_PROD_TYP_ID -> (mProdTypIds ?: ArrayList<LookupFilterMasterProdTypIdModel.Response>().also { l -> mProdTypIds = l }).add(
                        LookupFilterMasterProdTypIdModel.Response().apply {
                            prodTypId = it.id
                            prodTypName = it.text
                        }
                )
                TAG_PROD_GRP_ID -> (mProdGrpIds ?: ArrayList<LookupFilterMasterProdGrpIdModel.Response>().also { l -> mProdGrpIds = l }).add(
                        LookupFilterMasterProdGrpIdModel.Response().apply {
                            prodGrpId = it.id
                            prodGrpName = it.text
                        }
                )
                TAG_BRAND_ID -> (mBrandIds ?: ArrayList<LookupFilterMasterBrandIdModel.Response>().also { l -> mBrandIds = l }).add(
                        LookupFilterMasterBrandIdModel.Response().apply {
                            brandId = it.id
                            brandName = it.text
                        }
                )
                TAG_PROD_CHK_STK_TYP_ID -> (mProdChkStkTypIds ?: ArrayList<LookupFilterMasterProdChkStkTypIdModel.Response>().also { l -> mProdChkStkTypIds = l }).add(
                        LookupFilterMasterProdChkStkTypIdModel.Response().apply {
                            prodChkStkTypId = it.id
                            prodChkStkTypName = it.text
                        }
                )
                else -> Unit
            }
        }

        // All four fields are redrawn after the reload, so a list that is now empty or still null
        // shows blank text.
        setLookupProdTypeId()
        setLookupProdGrpId()
        setLookupBrandId()
        setLookupProdChkStkTypId()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // A null list is stored as null under its key. onRestoreInstanceState then reads it back
        // as null, because ss.get returns null for that key.
        outState.putParcelableArrayList("SS_PROD_TYP_IDS", mProdTypIds)
        outState.putParcelableArrayList("SS_PROD_GRP_IDS", mProdGrpIds)
        outState.putParcelableArrayList("SS_BRAND_IDS", mBrandIds)
        outState.putParcelableArrayList("SS_PROD_CHK_STK_TYP_IDS", mProdChkStkTypIds)

    }

    /**
     * Override Function
     */

    override fun getFilterView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_product_2_in_shop_filter, container, false)

    /**
     * Only calls the base implementation.
     */
    override fun initial() {
        super.initial()
    }

    /**
     * Each lookup starts with this fragment as the result target and a request code that must
     * match a branch in onActivityResult. Changing a code in one place means changing it in the
     * other.
     */
    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // The product-type lookup receives the current type selection and returns under code 0.
        view!!.findViewById<XInputText>(R.id.inputText_ProductType)?.setOnXClickOnlyClickListener(
                action = {
                    start(ProductLookupFilterProdTypeActivity.newInstance(context!!,
                            mProdTypIds,
                            null,
                            null,
                            null,
                            "N"),
                            this,
                            0)
                })

        // The group lookup receives the current groups plus the ids of the chosen types. For
        // example, types with ids 3, null and 7 give [3, 7].
        view!!.findViewById<XInputText>(R.id.inputText_ProductGroup)?.setOnXClickOnlyClickListener(
                action = {
                    val prodTypIds = arrayListOf<Int>()
                    mProdTypIds?.forEach {
                        // Entries with a null id are left out of the id list passed to the lookup.
                        if (it.prodTypId != null) {
                            prodTypIds.add(it.prodTypId!!)
                        }
                    }

                    start(ProductLookupFilterProdGroupActivity.newInstance(context!!,
                            mProdGrpIds,
                            prodTypIds,
                            null,
                            null,
                            "N"),
                            this,
                            1)
                })

        // The brand lookup receives both the chosen type ids and the chosen group ids, each with
        // null ids dropped, and returns under code 2.
        view!!.findViewById<XInputText>(R.id.inputText_Brand)?.setOnXClickOnlyClickListener(
                action = {
                    val prodTypIds = arrayListOf<Int>()
                    mProdTypIds?.forEach {
                        if (it.prodTypId != null) {
                            prodTypIds.add(it.prodTypId!!)
                        }
                    }

                    val prodGrpIds = arrayListOf<Int>()
                    mProdGrpIds?.forEach {
                        if (it.prodGrpId != null) {
                            prodGrpIds.add(it.prodGrpId!!)
                        }
                    }

                    start(ProductLookupFilterBrandActivity.newInstance(context!!,
                            mBrandIds,
                            prodTypIds,
                            prodGrpIds,
                            null,
                            "N"),
                            this,
                            2)
                })

        // The stock-check-type lookup takes one more null argument than the other three and
        // returns under code 3.
        view!!.findViewById<XInputText>(R.id.inputText_ProdChkStkTyp)?.setOnXClickOnlyClickListener(
                action = {
                    start(ProductLookupFilterProdChkStkTypActivity.newInstance(context!!,
                            mProdChkStkTypIds,
                            null,
                            null,
                            null,
                            null,
                            "N"),
                            this,
                            3)
                })

    }

    /**
     * Rebuilds the filter's items from scratch in this order: search text, types, groups, brands,
     * stock-check types. If filter or its items are null, nothing is stored. For example, search
     * "abc" with two types and one brand gives four items.
     */
    private fun setFilter() {
        filter?.items?.clear()

        // Text Search
        val inputText_textSearch = view!!.findViewById<XInputText>(R.id.inputText_Search)
        inputText_textSearch?.text?.let {
            // An empty search text adds no item, so onResumeFilter will later leave the field
            // blank.
            if (it.isNotEmpty()) {
                val item = FilterModel.Item()
                item.id = null
                item.text = it
                item.tag = TAG_TEXT_SEARCH
                filter?.items?.add(item)
            }
        }

        mProdTypIds?.forEach {
            val item = FilterModel.Item()
            // The id and name are copied as they are, so a null id or name stays null in the item.
            item.id = it.prodTypId
            item.text = it.prodTypName
            item.tag = TAG_PROD_TYP_ID
            filter?.items?.add(item)
        }

        mProdGrpIds?.forEach {
            val item = FilterModel.Item()
            item.id = it.prodGrpId
            item.text = it.prodGrpName
            item.tag = TAG_PROD_GRP_ID
            filter?.items?.add(item)
        }

        mBrandIds?.forEach {
            val item = FilterModel.Item()
            item.id = it.brandId
            item.text = it.brandName
            item.tag = TAG_BRAND_ID
            filter?.items?.add(item)
        }

        mProdChkStkTypIds?.forEach {
            val item = FilterModel.Item()
            item.id = it.prodChkStkTypId
            item.text = it.prodChkStkTypName
            item.tag = TAG_PROD_CHK_STK_TYP_ID
            filter?.items?.add(item)
        }

    }

    /**
     * Set UI
     */

    private fun setLookupProdTypeId() {
        // Joins the names with commas and turns a null name into an empty piece. For example, "A",
        // null and "C" give "A,,C", and a null list gives "".
        view!!.findViewById<XInputText>(R.id.inputText_ProductType)?.text = mProdTypIds?.joinToString(",") { it.prodTypName ?: "" } ?: ""
    }

    private fun setLookupProdGrpId() {
        view!!.findViewById<XInputText>(R.id.inputText_ProductGroup)?.text = mProdGrpIds?.joinToString(",") { it.prodGrpName ?: "" } ?: ""
    }

    private fun setLookupBrandId() {
        view!!.findViewById<XInputText>(R.id.inputText_Brand)?.text = mBrandIds?.joinToString(",") { it.brandName ?: "" } ?: ""
    }

    private fun setLookupProdChkStkTypId() {
        view!!.findViewById<XInputText>(R.id.inputText_ProdChkStkTyp)?.text = mProdChkStkTypIds?.joinToString(",") { it.prodChkStkTypName ?: "" } ?: ""
    }

    /**
     * Clear Search
     */

    private fun clearUI() {

        // Each list is emptied in place and its field redrawn; a null list stays null. This method
        // touches neither the search text nor the filter's items.
        mProdTypIds?.clear()
        setLookupProdTypeId()
        mProdGrpIds?.clear()
        setLookupProdGrpId()
        mBrandIds?.clear()
        setLookupBrandId()
        mProdChkStkTypIds?.clear()
        setLookupProdChkStkTypId()

    }

    /**
     * Listener
     */

    override fun onSearchClick() {
        // The filter is rebuilt just before it is handed over, so it matches what the fields show
        // at that moment.
        setFilter()
        mProduct2InShopFilterListener?.onProduct2InShopFilterSearchClick(filter)
    }

    override fun onClearClick() {
        // The lookups are reset before the host is told, so the panel is already cleared when the
        // listener runs.
        clearUI()
        mProduct2InShopFilterListener?.onProduct2InShopFilterClearClick()
    }

    override fun onCloseClick() {
        // Only forwards the close to the host; the selections are kept.
        mProduct2InShopFilterListener?.onProduct2InShopProdFilterCloseClick()
    }

    companion object {

        /**
         * The tags mark which list an item belongs to. setFilter writes them and onResumeFilter
         * matches on them, so both sides must use the same values.
         */
        const val TAG_TEXT_SEARCH = "TAG_TEXT_SEARCH"
        const val TAG_PROD_TYP_ID = "TAG_PROD_TYP_ID"
        const val TAG_PROD_GRP_ID = "TAG_PROD_GRP_ID"
        const val TAG_BRAND_ID = "TAG_BRAND_ID"
        const val TAG_PROD_CHK_STK_TYP_ID = "TAG_PROD_CHK_STK_TYP_ID"

        /**
         * Creates the fragment with an empty argument bundle.
         */
        fun newInstance(): Product2InShopFilterFragment {
            val fragment = Product2InShopFilterFragment()
            fragment.arguments = Bundle()
            return fragment
        }

    }

}
