/*
 * Binds the fetched entries to rows for the multi-select lookup, marking a row checked when any
 * selected entry shares its cfmTyp. The activity reassigns data and dataSelected directly, and
 * loading placeholders live inside data itself as entries with isLoading set.
 */
package brivitia.consign.lookuplisting.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.consignapi.dao.ListingCfmTypDao

class ListCfmTypLookupAdapter(
    var data: ArrayList<ListingCfmTypDao.Response>?,
    var dataSelected: ArrayList<ListingCfmTypDao.Response>?
) : BaseItemsRecyclerAdapter<ListingCfmTypDao.Response>() {

    override fun addItemLoading() {
        data?.add(ListingCfmTypDao.Response().apply {
            isLoading = true
        })
    }

    /**
     * Checked when one or more selected entries share this row's cfmTyp, so duplicates in the
     * selection still give true.
     */
    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        var _size: Int = 0

        dataSelected?.forEach {
            if (it.cfmTyp == data?.get(position)?.cfmTyp) _size += 1
        }

        return _size > 0
    }

    override fun getItem(position: Int): ListingCfmTypDao.Response? {
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return data?.run { lastIndex } ?: 0
    }

    /**
     * With no list this answers true.
     */
    override fun getLastItemLoading(): Boolean {
        return data?.any { it.isLoading } ?: true
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.cfmTypXShow
    }

    /**
     * Drops every loading placeholder wherever it sits, ignoring position; a thrown exception is
     * reported as false.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { it.isLoading }?.run { data?.removeAll(this) }
            true
        } catch (e: Exception) {
            false
        }
    }

}
