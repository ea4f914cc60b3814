/*
 * Runs a filter panel with three lookup fields: product type, product group and brand. Tapping a
 * field opens its lookup activity with request code 0, 1 or 2. onActivityResult stores the
 * returned selection in the matching list and writes the comma-joined names into the field. On
 * search, setFilter flattens the three lists into tagged items of the shared filter, and
 * onResumeFilter rebuilds the lists from those tags. The lists also survive recreation through the
 * instance-state bundle. The host activity receives clear, close and search events through the
 * listener set in onAttach.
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
import brivitia.master.product2.lookupfilter.Product2LookupFilterBrandActivity
import brivitia.master.product2.lookupfilter.Product2LookupFilterProdGroupActivity
import brivitia.master.product2.lookupfilter.Product2LookupFilterProdTypeActivity
import brivitia.masterapi.lookupfilter.LookupFilterMasterBrandIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdGrpIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdTypIdModel

class Product2InShopAddProdFilterFragment : BaseFilterFragment() {
    /**
     * Selected rows per lookup; null means no result has arrived yet, while an empty list means
     * the selection was cleared, and both show as an empty field.
     */
    private var mProdTypIds: ArrayList<LookupFilterMasterProdTypIdModel.Response>? = null
    private var mProdGrpIds: ArrayList<LookupFilterMasterProdGrpIdModel.Response>? = null
    private var mBrandIds: ArrayList<LookupFilterMasterBrandIdModel.Response>? = null

    /**
     * Stays null when the host activity does not implement the interface, and then every callback
     * below is skipped.
     */
    private var mProduct2InShopAddProdFilterListener: Product2InShopAddProdFilterListener? = null

    companion object {
        /**
         * Tags that tell the three kinds of item apart inside the single flat filter.items list;
         * setFilter writes them and onResumeFilter reads them back.
         */
        const val TAG_PROD_TYP_ID = "TAG_PROD_TYP_ID"
        const val TAG_PROD_GRP_ID = "TAG_PROD_GRP_ID"
        const val TAG_BRAND_ID = "TAG_BRAND_ID"

        fun newInstance(): Product2InShopAddProdFilterFragment =
            Product2InShopAddProdFilterFragment().apply { arguments = Bundle() }
    }

    private fun bindDataLookupBrandId(data: Intent?) {
        // A present "EXT_DATA_SELECTED" extra yields a list, or an empty one if it cannot be read
        // as a parcelable list; a result without that extra resets the selection to null.
        mBrandIds =
            if (data != null && data.extras?.get("EXT_DATA_SELECTED") != null) {
                data.getParcelableArrayListExtra<LookupFilterMasterBrandIdModel.Response>("EXT_DATA_SELECTED")
                    ?: ArrayList()
            } else {
                null
            }
        setLookupBrandId()
    }

    private fun bindDataLookupProdGrpId(data: Intent?) {
        mProdGrpIds =
            if (data != null && data.extras?.get("EXT_DATA_SELECTED") != null) {
                data.getParcelableArrayListExtra<LookupFilterMasterProdGrpIdModel.Response>("EXT_DATA_SELECTED")
                    ?: ArrayList()
            } else {
                null
            }
        setLookupProdGrpId()
    }

    private fun bindDataLookupProdTypId(data: Intent?) {
        mProdTypIds =
            if (data != null && data.extras?.get("EXT_DATA_SELECTED") != null) {
                data.getParcelableArrayListExtra<LookupFilterMasterProdTypIdModel.Response>("EXT_DATA_SELECTED")
                    ?: ArrayList()
            } else {
                null
            }
        setLookupProdTypeId()
    }

    /**
     * Empties the lists in place rather than nulling them, so a later search produces no items and
     * each field is redrawn blank.
     */
    private fun clearUI() {
        mProdTypIds?.clear()
        setLookupProdTypeId()

        mProdGrpIds?.clear()
        setLookupProdGrpId()

        mBrandIds?.clear()
        setLookupBrandId()
    }

    /**
     * Rebuilds the items from scratch in the order type, group, brand; for example, two types and
     * one brand give three items, the first two tagged TAG_PROD_TYP_ID; nothing happens while
     * filter is null.
     */
    private fun setFilter() {
        filter?.items?.clear()
        mProdTypIds?.forEach { response ->
            filter?.items?.add(FilterModel.Item().apply {
                id = response.prodTypId
                text = response.prodTypName
                tag = TAG_PROD_TYP_ID
            })
        }

        mProdGrpIds?.forEach { response ->
            filter?.items?.add(FilterModel.Item().apply {
                id = response.prodGrpId
                text = response.prodGrpName
                tag = TAG_PROD_GRP_ID
            })
        }

        mBrandIds?.forEach { response ->
            filter?.items?.add(FilterModel.Item().apply {
                id = response.brandId
                text = response.brandName
                tag = TAG_BRAND_ID
            })
        }
    }

    /**
     * Joins with "," and no space, so a null name leaves an empty slot, e.g. names "A", null, "B"
     * become "A,,B"; before the view exists nothing is written.
     */
    private fun setLookupBrandId() {
        view?.findViewById<XInputText?>(R.id.inputText_Brand)?.let { inputText ->
            val textValue = mBrandIds?.joinToString(",") { it.brandName ?: "" } ?: ""
            inputText.setText(textValue)
        }
    }

    private fun setLookupProdGrpId() {
        view?.findViewById<XInputText?>(R.id.inputText_ProductGroup)?.let { inputText ->
            val textValue = mProdGrpIds?.joinToString(",") { it.prodGrpName ?: "" } ?: ""
            inputText.setText(textValue)
        }
    }

    private fun setLookupProdTypeId() {
        view?.findViewById<XInputText?>(R.id.inputText_ProductType)?.let { inputText ->
            val textValue = mProdTypIds?.joinToString(",") { it.prodTypName ?: ""} ?: ""
            inputText.setText(textValue)
        }
    }

    override fun getFilterView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_product_2_in_shop_add_prod_filter, container, false)

    override fun initial() {
        super.initial()
    }

    /**
     * The codes must match the ones passed to start in setWidgetEvent; canceled results and
     * unknown codes leave the selections as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> bindDataLookupProdTypId(data)
                1 -> bindDataLookupProdGrpId(data)
                2 -> bindDataLookupBrandId(data)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the listener makes the cast throw, which is swallowed
            // here and leaves the listener null.
            mProduct2InShopAddProdFilterListener = activity as Product2InShopAddProdFilterListener
        } catch (ignored: Exception) {
        }
    }

    /**
     * Lists are emptied before the host is told, so the host sees a cleared panel.
     */
    override fun onClearClick() {
        clearUI()
        mProduct2InShopAddProdFilterListener?.onProduct2InShopAddProdFilterClearClick()
    }

    override fun onCloseClick() {
        mProduct2InShopAddProdFilterListener?.onProduct2InShopAddProdFilterCloseClick()
    }

    /**
     * Each list is restored only when its key holds a value; since onSaveInstanceState stores null
     * lists as null, those come back as null.
     */
    override fun onRestoreInstanceState(ss: Bundle?) {
        super.onRestoreInstanceState(ss)

        mProdTypIds =
            if (ss != null && ss["SS_PROD_TYP_IDS"] != null)
                ss.getParcelableArrayList("SS_PROD_TYP_IDS")
            else null

        mProdGrpIds =
            if (ss != null && ss["SS_PROD_GRP_IDS"] != null)
                ss.getParcelableArrayList("SS_PROD_GRP_IDS")
            else null

        mBrandIds =
            if (ss != null && ss["SS_BRAND_IDS"] != null)
                ss.getParcelableArrayList("SS_BRAND_IDS")
            else null

    }

    /**
     * Lists are cleared first so that resuming twice with the same filter does not duplicate
     * entries; the rebuilt rows hold only an id and a name taken from the item text.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        mProdTypIds?.clear()
        mProdGrpIds?.clear()
        mBrandIds?.clear()

        // A list that is still null is created when its first item arrives; items with any other
        // tag are skipped.
        filter?.items?.forEach { item ->
            when (item.tag) {
                TAG_PROD_TYP_ID -> {
                    (mProdTypIds ?: ArrayList<LookupFilterMasterProdTypIdModel.Response>().also { mProdTypIds = it }).add(
                        LookupFilterMasterProdTypIdModel.Response().apply {
                            prodTypId = item.id
                            prodTypName = item.text
                        }
                    )
                }

                TAG_PROD_GRP_ID -> {
                    (mProdGrpIds ?: ArrayList<LookupFilterMasterProdGrpIdModel.Response>().also { mProdGrpIds = it }).add(
                        LookupFilterMasterProdGrpIdModel.Response().apply {
                            prodGrpId = item.id
                            prodGrpName = item.text
                        }
                    )
                }

                TAG_BRAND_ID -> {
                    (mBrandIds ?: ArrayList<LookupFilterMasterBrandIdModel.Response>().also { mBrandIds = it }).add(
                        LookupFilterMasterBrandIdModel.Response().apply {
                            brandId = item.id
                            brandName = item.text
                        }
                    )
                }
            }
        }

        // Fields are redrawn after the rebuild because the lists were replaced without touching
        // the views.
        setLookupProdTypeId()
        setLookupProdGrpId()
        setLookupBrandId()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Null lists are written as null values under their keys, which onRestoreInstanceState
        // treats as no selection.
        outState.putParcelableArrayList("SS_PROD_TYP_IDS", mProdTypIds)
        outState.putParcelableArrayList("SS_PROD_GRP_IDS", mProdGrpIds)
        outState.putParcelableArrayList("SS_BRAND_IDS", mBrandIds)
    }

    /**
     * The filter is refreshed from the lists before it is handed over, so the listener receives
     * the current selections rather than the ones from the last resume.
     */
    override fun onSearchClick() {
        setFilter()
        mProduct2InShopAddProdFilterListener?.onProduct2InShopAddProdFilterSearchClick(filter)
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // The current selection is passed so the lookup can start from it; code 0 routes the
        // result to bindDataLookupProdTypId.
        view?.findViewById<XInputText?>(R.id.inputText_ProductType)?.let { inputText ->
            inputText.setOnXClickOnlyClickListener {
                start(
                    Product2LookupFilterProdTypeActivity.newInstance(context!!, mProdTypIds),
                    this,
                    0
                )
            }
        }

        view?.findViewById<XInputText?>(R.id.inputText_ProductGroup)?.let { inputText ->
            inputText.setOnXClickOnlyClickListener {
                // Group lookup is narrowed by the chosen type ids, with null ids skipped; types
                // with ids 3, null and 7 give [3, 7], and no types give an empty list.
                val prodTypIds = ArrayList<Int>()
                mProdTypIds?.forEach { it.prodTypId?.let { typeId -> prodTypIds.add(typeId) } }
                start(
                    Product2LookupFilterProdGroupActivity.newInstance(
                        context!!,
                        mProdGrpIds,
                        prodTypIds
                    ),
                    this,
                    1
                )
            }
        }

        view?.findViewById<XInputText?>(R.id.inputText_Brand)?.let { inputText ->
            inputText.setOnXClickOnlyClickListener {

                // Brand lookup is narrowed by both the chosen type ids and group ids, built the
                // same way with nulls dropped; changing types or groups afterwards does not alter
                // brands already chosen.
                val prodTypIds = ArrayList<Int>()
                mProdTypIds?.forEach { it.prodTypId?.let { typeId -> prodTypIds.add(typeId) } }

                val prodGrpIds = ArrayList<Int>()
                mProdGrpIds?.forEach { it.prodGrpId?.let { grpId -> prodGrpIds.add(grpId) } }

                start(
                    Product2LookupFilterBrandActivity.newInstance(
                        context!!,
                        mBrandIds,
                        prodTypIds,
                        prodGrpIds
                    ),
                    this,
                    2
                )
            }
        }
    }
}
