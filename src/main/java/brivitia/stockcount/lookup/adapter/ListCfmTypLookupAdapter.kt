/*
 * Supplies confirmation type lookup rows to the shared list adapter base and shows cfmTypXShow as
 * each row's text. The checked state comes from a separate dataSelected list, so several rows can
 * be checked at once. Paging appends loading placeholders to data and later strips them again.
 */
package brivitia.stockcount.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.stockcountapi.lookup.LookupListingCfmTypModel

class ListCfmTypLookupAdapter(
    var data: ArrayList<LookupListingCfmTypModel.Response>?,
    var dataSelected: ArrayList<LookupListingCfmTypModel.Response>?
) : BaseItemsRecyclerAdapter<LookupListingCfmTypModel.Response?>() {

    override fun getItem(position: Int): LookupListingCfmTypModel.Response? {
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return data?.count { item ->
            item.isLoading
        } != 0
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // Elvis binds before the comparison, so a null dataSelected gives 0 and the row is
        // unchecked. Rows match on cfmTyp, so a selected entry counts even when it is a different
        // object.
        return dataSelected?.count { response ->
            response.cfmTyp == data?.get(position)?.cfmTyp
        } ?: 0 > 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.cfmTypXShow
    }

    override fun addItemLoading() {
        data?.add(LookupListingCfmTypModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { it.isLoading }?.let {
                data?.removeAll(it)
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
