/*
 * Runs a filter panel where the user picks product types, product groups and brands through lookup
 * screens, shows each pick as comma-joined names in an input field, and turns the picks into
 * tagged FilterModel items when searching. Lookup results arrive in onActivityResult and fill
 * three nullable lists. The setLookup methods redraw the fields from those lists, and setFilter
 * rebuilds the shared filter from them. onResumeFilter works the other way, rebuilding the lists
 * from a filter's items by tag. The lists survive recreation through the instance-state bundle,
 * and later lookups are narrowed by earlier picks: groups by the chosen types, brands by both.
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
import brivitia.master.product.lookupfilter.ProductLookupFilterProdGroupActivity
import brivitia.master.product.lookupfilter.ProductLookupFilterProdTypeActivity
import brivitia.masterapi.lookupfilter.LookupFilterMasterBrandIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdGrpIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdTypIdModel

class Product2RegisterFilterFragment : BaseFilterFragment() {

    /**
     * Stays null when the host activity does not implement the listener, and every call goes
     * through ?. so those events are then dropped.
     */
    private var mProduct2RegisterFilterListener: Product2RegisterFilterListener? = null

    /**
     * A null list and an empty list both show as an empty field and add no filter items. The
     * lookup results and onRestoreInstanceState can set null, while clearUI only empties lists in
     * place.
     */
    private var mProdTypIds: ArrayList<LookupFilterMasterProdTypIdModel.Response>? = null
    private var mProdGrpIds: ArrayList<LookupFilterMasterProdGrpIdModel.Response>? = null
    private var mBrandIds: ArrayList<LookupFilterMasterBrandIdModel.Response>? = null

    // region init
    private fun bindDataLookupProdTypId(data: Intent?) {
        // If the result carries the selection extra, the list is replaced, falling back to an
        // empty list when it can't be read as a parcelable list. Without the extra, the selection
        // becomes null. The field is redrawn either way.
        mProdTypIds = if (data?.extras?.get(EXT_DATA_SELECTED) != null) {
            data.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: java.util.ArrayList()
        } else {
            null
        }

        setLookupProdTypeId()
    }

    private fun bindDataLookupProdGrpId(data: Intent?) {
        mProdGrpIds = if (data?.extras?.get(EXT_DATA_SELECTED) != null) {
            data.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: java.util.ArrayList()
        } else {
            null
        }

        setLookupProdGrpId()
    }

    private fun bindDataLookupBrandId(data: Intent?) {
        mBrandIds = if (data?.extras?.get(EXT_DATA_SELECTED) != null) {
            data.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: java.util.ArrayList()
        } else {
            null
        }

        setLookupBrandId()
    }

    /**
     * Lists are emptied rather than set to null, so a list that was null stays null; each field is
     * redrawn to empty text right after its list.
     */
    private fun clearUI() {
        mProdTypIds?.clear()
        setLookupProdTypeId()

        mProdGrpIds?.clear()
        setLookupProdGrpId()

        mBrandIds?.clear()
        setLookupBrandId()
    }

    private fun setFilter() {
        // Removes every item from the filter, including ones this fragment did not add. It then
        // appends types, then groups, then brands in list order. For example, two types and one
        // brand give three items tagged TAG_PROD_TYP_ID, TAG_PROD_TYP_ID, TAG_BRAND_ID. If
        // getFilter() returns null, nothing is added.
        getFilter()?.items?.clear()

        mProdTypIds?.forEach { response ->
            getFilter()?.items?.let { item ->
                item.add(
                    FilterModel.Item().also {
                        it.id = response.prodTypId
                        it.text = response.prodTypName
                        it.tag = TAG_PROD_TYP_ID
                    }
                )
            }
        }

        mProdGrpIds?.forEach { response ->
            getFilter()?.items?.let { item ->
                item.add(
                    FilterModel.Item().also {
                        it.id = response.prodGrpId
                        it.text = response.prodGrpName
                        it.tag = TAG_PROD_GRP_ID
                    }
                )
            }
        }

        mBrandIds?.forEach { response ->
            getFilter()?.items?.let { item ->
                item.add(
                    FilterModel.Item().also {
                        it.id = response.brandId
                        it.text = response.brandName
                        it.tag = TAG_BRAND_ID
                    }
                )
            }
        }
    }

    /**
     * Does nothing while the fragment has no view; the list keeps the data, and the next redraw
     * shows it.
     */
    private fun setLookupBrandId() {
        view?.findViewById<XInputText>(R.id.inputText_Brand)?.apply {
            // A null name becomes an empty entry, so names "A" and null display as "A,". A null
            // list displays as "".
            setText(mBrandIds?.joinToString(",") { it.brandName ?: "" } ?: "")
        }
    }

    private fun setLookupProdGrpId() {
        view?.findViewById<XInputText>(R.id.inputText_ProductGroup)?.apply {
            setText(mProdGrpIds?.joinToString(",") { it.prodGrpName ?: "" } ?: "")
        }
    }

    private fun setLookupProdTypeId() {
        view?.findViewById<XInputText>(R.id.inputText_ProductType)?.apply {
            setText(mProdTypIds?.joinToString(",") { it.prodTypName ?: "" } ?: "")
        }
    }
    // endregion init

    // region override
    override fun getFilterView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_product_2_register_filter,
            container,
            false
        )
    }

    override fun initial() {
        super.initial()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or other results are ignored and keep the previous selection, and unknown
        // request codes are ignored too.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    REQUEST_LOOKUP_PROD_TYP -> bindDataLookupProdTypId(data)
                    REQUEST_LOOKUP_PROD_GRP -> bindDataLookupProdGrpId(data)
                    REQUEST_LOOKUP_BRAND -> bindDataLookupBrandId(data)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A failed cast, including when the activity is null, is caught, so the fragment works
        // without a listener.
        try {
            mProduct2RegisterFilterListener = activity as Product2RegisterFilterListener
        } catch ( ex: Exception ) {
            // the host activity does not listen for filter events
        }
    }

    override fun onClearClick() {
        // The UI is cleared before the listener is told, so the listener sees empty fields.
        clearUI()
        mProduct2RegisterFilterListener?.onProduct2RegisterFilterClearClick()
    }

    override fun onCloseClick() {
        mProduct2RegisterFilterListener?.onProduct2RegisterFilterCloseClick()
    }

    override fun onRestoreInstanceState(ss: Bundle?) {
        super.onRestoreInstanceState(ss)

        // A key with no stored value, as written for a null list in onSaveInstanceState, restores
        // as null rather than an empty list.
        mProdTypIds = if ( ss?.get(SS_PROD_TYP_IDS) != null ) {
            ss.getParcelableArrayList(SS_PROD_TYP_IDS)
        } else {
            null
        }

        mProdGrpIds = if ( ss?.get(SS_PROD_GRP_IDS) != null ) {
            ss.getParcelableArrayList(SS_PROD_GRP_IDS)
        } else {
            null
        }

        mBrandIds = if ( ss?.get(SS_BRAND_IDS) != null ) {
            ss.getParcelableArrayList(SS_BRAND_IDS)
        } else {
            null
        }
    }

    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        // Lists are emptied first so items from an earlier filter don't pile up. A list that is
        // null is created when an item with its tag arrives.
        mProdTypIds?.clear()
        mProdGrpIds?.clear()
        mBrandIds?.clear()

        filter?.items?.forEach { it ->
            when (it.tag) {
                TAG_PROD_TYP_ID -> {
                    // Creates a list only when an item with this tag arrives, so a type that was
                    // null and has no items in the filter stays null.
                    if (mProdTypIds == null) mProdTypIds = ArrayList()
                    mProdTypIds?.add(LookupFilterMasterProdTypIdModel.Response().also { response ->
                        response.prodTypId = it.id
                        response.prodTypName = it.text
                    })
                }
                TAG_PROD_GRP_ID -> {
                    if (mProdGrpIds == null) mProdGrpIds = ArrayList()
                    mProdGrpIds?.add(LookupFilterMasterProdGrpIdModel.Response().also { response ->
                        response.prodGrpId = it.id
                        response.prodGrpName = it.text
                    })
                }
                TAG_BRAND_ID -> {
                    if (mBrandIds == null) mBrandIds = ArrayList()
                    mBrandIds?.add(LookupFilterMasterBrandIdModel.Response().also { response ->
                        response.brandId = it.id
                        response.brandName = it.text
                    })
                }
            }
        }

        // Fields are redrawn only after all items are sorted into the lists, so each field shows
        // every name with its tag in the filter's order.
        setLookupProdTypeId()

        setLookupProdGrpId()

        setLookupBrandId()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // A null list is stored as a null value under its key, which onRestoreInstanceState reads
        // back as null.
        outState.putParcelableArrayList(SS_PROD_TYP_IDS, mProdTypIds)
        outState.putParcelableArrayList(SS_PROD_GRP_IDS, mProdGrpIds)
        outState.putParcelableArrayList(SS_BRAND_IDS, mBrandIds)
    }

    override fun onSearchClick() {
        // The filter is rebuilt from the current lists before it is passed, so the listener gets
        // the picks as shown in the fields.
        setFilter()
        mProduct2RegisterFilterListener?.onProduct2RegisterFilterSearchClick(getFilter())
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        view?.findViewById<XInputText>(R.id.inputText_ProductType)?.apply {
            setOnXClickOnlyClickListener {
                // Opens the type lookup with the current type list and registerProdFlag "Y". Its
                // result comes back to this fragment under REQUEST_LOOKUP_PROD_TYP.
                start(
                        ProductLookupFilterProdTypeActivity.newInstance(
                                this@Product2RegisterFilterFragment.context!!,
                                mProdTypIds,
                                registerProdFlag = "Y"
                        ),
                        this@Product2RegisterFilterFragment,
                        REQUEST_LOOKUP_PROD_TYP
                )
            }
        }

        view?.findViewById<XInputText>(R.id.inputText_ProductGroup)?.apply {
            setOnXClickOnlyClickListener {
                // Collects the ids of the chosen types and skips null ids, so types with ids 3,
                // null and 5 give [3, 5]. With no types chosen, an empty list is passed.
                val prodTypIds = ArrayList<Int>().also { list ->
                    mProdTypIds?.mapNotNull { response -> response.prodTypId }?.toCollection(list)
                }
                // The group lookup's result returns under REQUEST_LOOKUP_PROD_GRP and replaces
                // mProdGrpIds. The chosen types are left as they are.
                start(
                        ProductLookupFilterProdGroupActivity.newInstance(
                                this@Product2RegisterFilterFragment.context!!,
                                mProdGrpIds,
                                prodTypIds,
                                registerProdFlag = "Y"
                        ),
                        this@Product2RegisterFilterFragment,
                        REQUEST_LOOKUP_PROD_GRP
                )
            }
        }

        view?.findViewById<XInputText>(R.id.inputText_Brand)?.apply {
            setOnXClickOnlyClickListener {
                // Both id lists are built fresh on each click from the selections at that moment,
                // so a later change to types or groups affects only the next brand lookup.
                val prodTypIds = ArrayList<Int>().also { list ->
                    mProdTypIds?.mapNotNull { response -> response.prodTypId }?.toCollection(list)
                }
                val prodGrpIds = ArrayList<Int>().also { list ->
                    mProdGrpIds?.mapNotNull { response -> response.prodGrpId }?.toCollection(list)
                }
                start(
                        ProductLookupFilterBrandActivity.newInstance(
                                this@Product2RegisterFilterFragment.context!!,
                                mBrandIds,
                                prodTypIds,
                                prodGrpIds,
                                registerProdFlag = "Y"
                        ),
                        this@Product2RegisterFilterFragment,
                        REQUEST_LOOKUP_BRAND
                )
            }
        }
    }
    // endregion override

    companion object {
        /**
         * onResumeFilter matches these tags exactly when it splits a filter's items back into the
         * three lists; items with any other tag are ignored there.
         */
        const val TAG_PROD_TYP_ID = "TAG_PROD_TYP_ID"
        const val TAG_PROD_GRP_ID = "TAG_PROD_GRP_ID"
        const val TAG_BRAND_ID = "TAG_BRAND_ID"

        /**
         * The extra key read from every lookup's result intent, for all three kinds of lookup.
         */
        private const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        /**
         * Keys under which the three lists are written in onSaveInstanceState and read in
         * onRestoreInstanceState.
         */
        private const val SS_PROD_TYP_IDS = "SS_PROD_TYP_IDS"
        private const val SS_PROD_GRP_IDS = "SS_PROD_GRP_IDS"
        private const val SS_BRAND_IDS = "SS_BRAND_IDS"

        /**
         * Request codes that tell onActivityResult which lookup returned; each must differ from
         * the others.
         */
        private const val REQUEST_LOOKUP_PROD_TYP = 0
        private const val REQUEST_LOOKUP_PROD_GRP = 1
        private const val REQUEST_LOOKUP_BRAND = 2

        // region newInstance
        fun newInstance(): Product2RegisterFilterFragment {
            // Gives the fragment an empty arguments bundle; no values are passed in.
            return Product2RegisterFilterFragment().apply {
                arguments = Bundle().apply { }
            }
        }
        // endregion newInstance
    }
}
