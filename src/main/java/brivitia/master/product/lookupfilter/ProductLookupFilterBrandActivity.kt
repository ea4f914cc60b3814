/*
 * A multi-select lookup screen for product brands, filtered by product types, product groups,
 * brand ids and a register flag taken from the launch intent. initial seeds the selection from the
 * intent and calls onPost, which asks ProductApi for brands; the success callback replaces mData,
 * puts a synthetic "unknown" entry first and refreshes the list. Tapping a row adds or removes it
 * from mDataSelected by brandId. The confirm button returns that list under EXT_DATA_SELECTED, and
 * both lists are kept across instance state.
 */
package brivitia.master.product.lookupfilter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.master.product.lookupfilter.adapter.ProductLookupFilterBrandAdapter
import brivitia.masterapi.lookupfilter.BaseLookupFilterMasterRequest
import brivitia.masterapi.lookupfilter.LookupFilterMasterBrandIdModel
import brivitia.masterapi.product.ProductApi

internal const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

internal const val TAG_API_LOOKUP_PRODUCT_FILTER_BRAND = "TAG_API_LOOKUP_PRODUCT_FILTER_BRAND"

internal const val SS_DATA = "SS_DATA"

class ProductLookupFilterBrandActivity : BaseLookupMultiSelectedActivity() {

  override val tagApi = TAG_API_LOOKUP_PRODUCT_FILTER_BRAND
  override val toolbarTitle: String get() = getString(brivitia.master.R.string.product_brand)

  override val adapter: RecyclerView.Adapter<*>
    get() {
      val adapter = ProductLookupFilterBrandAdapter(
        mData,
        mDataSelected
      )
      // Matching on brandId rather than on the object itself lets a brand that arrived from the
      // intent or from saved state be removed when the same brand is tapped in a newly loaded
      // page. A null response adds nothing.
      adapter.setOnItemClickListener { _, response ->
        /* check if existing item, remove it */
        var matchItem: LookupFilterMasterBrandIdModel.Response? = null
        for (item in mDataSelected) {
          if (item.brandId == response?.brandId) {
            matchItem = item
            break
          }
        }
        if (matchItem != null) {
          mDataSelected.remove(matchItem)
        } else {
          response?.let { mDataSelected.add(it) }
        }
        setOrNotifyAdapter()
      }
      return adapter
    }
  override val countSelectedItems: Int get() = mDataSelected.size
  override fun initial() {
    super.initial()
    // Reads the caller's earlier selection; a missing extra gives an empty list.
    mDataSelected = dataSelected
    onPost()
  }

  override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
    if (adapter is ProductLookupFilterBrandAdapter) {
      adapter.data = mData
      adapter.dataSelected = mDataSelected
    }
  }

  override fun onButtonClickSelectedItems() {
    super.onButtonClickSelectedItems()

    val intent = Intent()
    // Hands back the whole selection list, including the synthetic -999 entry if the user picked
    // it.
    intent.putExtra(EXT_DATA_SELECTED, mDataSelected)
    setResult(RESULT_OK, intent)
    finish()
  }

  private var mData: ArrayList<LookupFilterMasterBrandIdModel.Response> = arrayListOf()
  private var mDataSelected: ArrayList<LookupFilterMasterBrandIdModel.Response> = arrayListOf()
  /**
   * pagingTo is a running total, not a page index. A scroll load raises it by 20 only when isError
   * is exactly false and the last page hasn't been reached, so null or true keeps the size. For
   * example, 20 becomes 40, and the whole list is requested again. A fresh load clears isLastPage
   * and shows the refresh spinner.
   */
  override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
    val vo = LookupFilterMasterBrandIdModel.Request()
    if (isScrollLoad != null) paging.isScrollLoad = isScrollLoad
    if (paging.isScrollLoad) {
      if (isError == false && !paging.isLastPage) paging.currentPageSize += 20
    } else {
      paging.isLastPage = false
      setSwipeRefresh(true)
    }
    vo.filter?.search = getSearchText()
    vo.filter?.pagingTo = paging.currentPageSize

    val lookup = BaseLookupFilterMasterRequest.LookupFilterRequest()
    lookup.registerProdFlag = registerProdFlag
    lookup.prodTypId = prodTypeIds?.toIntArray()
    lookup.prodGrpId = prodGrpIds?.toIntArray()
    lookup.brandId = brandId?.toIntArray()
    vo.lookupFilterRequest = lookup

    ProductApi().lookupFilterBrand(this, vo,
      object : ApiAlertActivityListener<Array<LookupFilterMasterBrandIdModel.Response>>(
        this@ProductLookupFilterBrandActivity, tagApi
      ) {
        override fun alertSuccess(
          oResponse: ServiceResponse,
          data: Array<LookupFilterMasterBrandIdModel.Response>?,
          responseAlert: BaseResponseAlert?,
          cmdGrp3: BaseCmdGrp3?
        ) {
          // The response holds every row up to pagingTo, so the list is replaced rather than
          // appended.
          mData.clear()
          data?.toCollection(mData)
          addUnknownItem(vo.filter?.search)
          // The synthetic entry counts toward mData.size. For example, with pagingTo 40 and 35
          // rows returned, size 36 < 40 marks the last page.
          paging.isLastPage = paging.currentPageSize > mData.size
          paging.isScrollLoad = false
          setOrNotifyAdapter()
        }
      })
  }

  /**
   * Puts a brandId -999 row at index 0, named from the unknown label plus the toolbar title. It is
   * added only when no -999 row exists yet and the search text occurs within the unknown label. A
   * null or empty search always matches, because every string contains the empty string.
   */
  internal fun addUnknownItem(search: String?) {
    // Skip when the unknown item is already in the list
    val unknownCount = mData.count {
      it.brandId == -999
    }
    // mData is cleared before each call, so this only stops the insert when the server data
    // already holds a -999 row.
    if (unknownCount > 0) return
    // Add a fake item to put at a beginning
    val brandId = -999
    val unknown = getString(brivitia.master.R.string.unknown)
    val brandName = unknown + toolbarTitle

    if (unknown.contains(search ?: "")) mData.add(
      0, LookupFilterMasterBrandIdModel.Response().apply {
        this.brandId = brandId
        this.brandName = brandName
      })
  }

  override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
    // Always call the superclass so it can restore the view hierarchy
    mData = (savedInstanceState?.let {
      if (it[SS_DATA] != null) {
        it.getParcelableArrayList(SS_DATA)
      } else null
    } ?: arrayListOf())
    var savedSelection: ArrayList<LookupFilterMasterBrandIdModel.Response>? = null
    savedInstanceState?.let {
      if (it[SS_DATA_SELECTED] != null) {
        savedSelection = it.getParcelableArrayList(SS_DATA_SELECTED)
      }
    }
    mDataSelected = savedSelection ?: arrayListOf()

    super.onRestoreInstanceState(savedInstanceState)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    outState.apply {
      // Both lists are saved so that onRestoreInstanceState can rebuild the rows and the
      // selection.
      putParcelableArrayList(SS_DATA, mData)
      putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }
  }

  override fun showHideViewEmpty(): Boolean {
    return mData.isEmpty()
  }

  /**
   * Reads the current intent on every access and never returns null.
   */
  private val dataSelected: ArrayList<LookupFilterMasterBrandIdModel.Response>
    get() {
      intent?.apply {
        val dataSelected = getParcelableArrayListExtra<LookupFilterMasterBrandIdModel.Response>(
          EXT_DATA_SELECTED
        )
        return dataSelected ?: arrayListOf()
      }
      return arrayListOf()
    }
  /**
   * Like the three getters below it, this returns null when the intent or the extra is absent;
   * onPost then sends a null array for that filter.
   */
  private val prodTypeIds: ArrayList<Int>?
    get() {
      val i: Intent? = this.intent
      return if (i != null) {
        i.getIntegerArrayListExtra(ARG_PROD_TYPE_IDS)
      } else {
        null
      }
    }
  private val prodGrpIds: ArrayList<Int>?
    get() {
      val i: Intent? = this.intent
      return if (i != null) {
        i.getIntegerArrayListExtra(ARG_PROD_GRP_IDS)
      } else {
        null
      }
    }
  private val brandId: ArrayList<Int>?
    get() {
      val i: Intent? = this.intent
      return if (i != null) {
        i.getIntegerArrayListExtra(ARG_BRAND_ID)
      } else {
        null
      }
    }
  private val registerProdFlag: String?
    get() {
      val i: Intent? = this.intent
      return if (i != null) {
        i.getStringExtra(ARG_REGISTER_PROD_FLAG)
      } else {
        null
      }
    }

  companion object {
    const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"
    private const val ARG_PROD_TYPE_IDS = "ARG_PROD_TYPE_IDS"
    private const val ARG_PROD_GRP_IDS = "ARG_PROD_GRP_IDS"
    private const val ARG_BRAND_ID = "ARG_BRAND_ID"
    private const val ARG_REGISTER_PROD_FLAG = "ARG_REGISTER_PROD_FLAG"

    /**
     * registerProdFlag has no default, so callers must always pass it. Null lists are stored as
     * null extras, which the getters read back as null.
     */
    fun newInstance(
      context: Context,
      dataSelected: ArrayList<LookupFilterMasterBrandIdModel.Response>? = null,
      prodTypIds: ArrayList<Int>? = null,
      prodGrpIds: ArrayList<Int>? = null,
      brandIds: ArrayList<Int>? = null,
      registerProdFlag: String?
    ): Intent {
      return Intent().apply {
        setClass(context, ProductLookupFilterBrandActivity::class.java)
        putExtra(EXT_DATA_SELECTED, dataSelected)
        putIntegerArrayListExtra(ARG_PROD_TYPE_IDS, prodTypIds)
        putIntegerArrayListExtra(ARG_PROD_GRP_IDS, prodGrpIds)
        putIntegerArrayListExtra(ARG_BRAND_ID, brandIds)
        putExtra(ARG_REGISTER_PROD_FLAG, registerProdFlag)
      }
    }
  }
}
