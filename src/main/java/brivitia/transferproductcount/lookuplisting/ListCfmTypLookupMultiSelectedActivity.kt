/*
 * A multi-select lookup screen for cfmTyp rows. It reads any earlier selection from the launching
 * Intent, asks TransferProductCountApi for rows filtered by the search text and a page size that
 * grows, and shows them through ListCfmTypLookupAdapter. Tapping a row toggles it in mDataSelected
 * by cfmTyp, and the selection button returns that list to the caller under EXT_DATA_SELECTED.
 * Both lists are saved to and restored from the instance-state Bundle. Each successful response
 * replaces mData as a whole, so paging asks for more rows instead of adding pages to the end.
 */
package brivitia.transferproductcount.lookuplisting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.transferproductcount.R
import brivitia.transferproductcount.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.transferproductcountapi.api.TransferProductCountApi
import brivitia.transferproductcountapi.dao.ListingCfmTypDao

class ListCfmTypLookupMultiSelectedActivity : BaseLookupMultiSelectedActivity() {
    //region CALLBACK METHOD
    override val toolbarTitle: String get() = getString(R.string.status)

    override val countSelectedItems: Int get() = mDataSelected?.size ?: 0

    override val tagApi: String get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP

    override fun initial() {
        super.initial()
        // The earlier selection is loaded before the first request is sent.
        mDataSelected = getDataSelected()
        onPost()
    }
    //endregion

    //region ON EVENT
    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        // The caller gets the whole current selection, which may be empty, as an extra on the
        // result Intent.
        setResult(Activity.RESULT_OK, Intent().also {
            it.putExtra(EXT_DATA_SELECTED, mDataSelected)
        })
        finish()
    }
    //endregion

    //region PROPERTY
    private var mData = arrayListOf<ListingCfmTypDao.Response>()

    private var mDataSelected: ArrayList<ListingCfmTypDao.Response>? = arrayListOf()
    //endregion

    //region SAVE RESTORE
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(
            SS_DATA,
            mData
        )
        outState.putParcelableArrayList(
            SS_DATA_SELECTED,
            mDataSelected
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mData = savedInstanceState?.let {
            // The key is checked before it is read, and a missing key falls back to an empty list,
            // so neither list is left null after a restore.
            if (it[SS_DATA] != null) return@let it.getParcelableArrayList<ListingCfmTypDao.Response>(SS_DATA)
            return@let null
        } ?: arrayListOf()

        mDataSelected = savedInstanceState?.let {
            if (it[SS_DATA_SELECTED] != null) return@let it.getParcelableArrayList<ListingCfmTypDao.Response>(SS_DATA_SELECTED)
            return@let null
        } ?: arrayListOf()

        // The lists are set before the base restore runs, so anything the base class does during
        // restore reads the restored lists, not the defaults.
        super.onRestoreInstanceState(savedInstanceState)
    }
    //endregion

    //region ADAPTER
    override fun showHideViewEmpty(): Boolean = mData.isNullOrEmpty()

    /**
     * Each read of this getter builds a new adapter around the same list instances, so the adapter
     * and activity share mData and mDataSelected by reference.
     */
    override val adapter: RecyclerView.Adapter<*> get() = ListCfmTypLookupAdapter(
        this.mData,
        this.mDataSelected
    ).also {
        it.setOnItemClickListener { _, item ->
            val selected = mDataSelected?.find { selectedItem -> selectedItem.cfmTyp == item?.cfmTyp }
            if (selected != null) {
                mDataSelected?.remove(selected)
            } else item?.let {
                mDataSelected?.add(item)
            }

            setOrNotifyAdapter()
        }
    }

    override fun notifyAdapter(
        adapter: RecyclerView.Adapter<*>,
    ) = when (adapter) {
        is ListCfmTypLookupAdapter -> {
            // This points an existing adapter at the current lists, because a restore may have
            // replaced mData or mDataSelected with new instances.
            adapter.data = this.mData
            adapter.dataSelected = this.mDataSelected
        }
        else -> Unit
    }
    //endregion

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        ListingCfmTypDao.Request().also { oRequest ->
            isScrollLoad?.let {
                this.paging.isScrollLoad = it
            }

            when {
                // A scroll load after a response without error, while more rows remain, grows the
                // page size by 20, for example from 20 to 40, and the whole range up to 40 is
                // asked for again. A fresh load keeps the page size, clears isLastPage and shows
                // the refresh spinner.
                this.paging.isScrollLoad -> when {
                    isError == false &&
                            !this.paging.isLastPage ->
                        this.paging.currentPageSize += 20
                }
                else -> {
                    this.paging.isLastPage = false
                    setSwipeRefresh(true)
                }
            }

            // The filter is nullable; when it is null, neither the search text nor pagingTo is
            // sent.
            oRequest.filter?.search = getSearchText()
            oRequest.filter?.pagingTo = this.paging.currentPageSize

            TransferProductCountApi()
                .lookupListingCfmTyp(this, oRequest,
                    object : ApiAlertActivityListener<Array<ListingCfmTypDao.Response>>(
                        this,
                        this.tagApi
                    ) {
                        override fun alertSuccess(
                            oResponse: ServiceResponse,
                            data: Array<ListingCfmTypDao.Response>?,
                            responseAlert: BaseResponseAlert?,
                            cmdGrp3: BaseCmdGrp3?
                        ) {
                            this@ListCfmTypLookupMultiSelectedActivity
                                .mData.clear()

                            // The response covers everything up to currentPageSize, so the old
                            // rows are cleared and replaced, not added to.
                            data?.toCollection(
                                this@ListCfmTypLookupMultiSelectedActivity
                                    .mData
                            )

                            // Fewer rows than asked for marks the end. Asking for 40 and getting
                            // 35 sets isLastPage, while getting exactly 40 leaves it false, so the
                            // next scroll asks for 60.
                            this@ListCfmTypLookupMultiSelectedActivity
                                .paging
                                .isLastPage =
                                this@ListCfmTypLookupMultiSelectedActivity
                                    .paging
                                    .currentPageSize > this@ListCfmTypLookupMultiSelectedActivity
                                    .mData.size
                            this@ListCfmTypLookupMultiSelectedActivity
                                .paging
                                .isScrollLoad = false

                            this@ListCfmTypLookupMultiSelectedActivity
                                .setOrNotifyAdapter()
                        }
                    })
        }
    }

    /**
     * No Intent or no extra gives an empty list, which also covers newInstance being called with
     * null.
     */
    private fun getDataSelected() = when {
        this.intent != null -> this.intent.getParcelableArrayListExtra<ListingCfmTypDao.Response>(
            EXT_DATA_SELECTED
        ) ?: arrayListOf()
        else -> arrayListOf()
    }

    companion object {
        //region NEW INSTANCE
        fun newInstance(context: Context, dataSelected: ArrayList<ListingCfmTypDao.Response>? = null) =
            Intent().also {
                it.setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)
                it.putExtra(EXT_DATA_SELECTED,
                    dataSelected)
            }!!
        //endregion

        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"
    }
}

/**
 * This tag is passed to the API listener through tagApi.
 */
private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

/**
 * These Bundle keys hold the shown rows and the selection across recreation.
 */
private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"
