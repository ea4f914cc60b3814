/*
 * Adapts a nullable list of ListingCfmTypDao rows to the shared recycler base. Each row shows its
 * cfmTypXShow and is checked when dataSelected holds an entry with the same cfmTyp. Loading
 * placeholders are extra rows with isLoading set.
 */
package brivitia.trippack.lookuplisting.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.trippackapi.dao.ListingCfmTypDao

class ListCfmTypLookupAdapter(
    var data: ArrayList<ListingCfmTypDao.Response>?,
    var dataSelected: ArrayList<ListingCfmTypDao.Response>?
) : BaseItemsRecyclerAdapter<ListingCfmTypDao.Response?>() {

    override fun addItemLoading() {
        data?.add(ListingCfmTypDao.Response().apply { isLoading = true })
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // A null dataSelected counts as zero matches, so no row is checked.
        return (dataSelected?.count { cargoCode -> cargoCode.cfmTyp == data?.get(position)?.cfmTyp } ?: 0) > 0
    }

    override fun getItem(position: Int): ListingCfmTypDao.Response? = data?.get(position)

    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * An empty list gives -1, while a null list gives 0.
     */
    override fun getLastIndexItems(): Int =
        data?.lastIndex ?: 0

    override fun getLastItemLoading(): Boolean =
        data?.count { model -> model.isLoading }?.let { count -> count != 0 } ?: true

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.cfmTypXShow
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Ignores position and removes every placeholder; it returns false only when an
            // exception is thrown.
            data?.filter { model -> model.isLoading }?.let { models -> data?.removeAll(models) }
            true
        } catch (e: Exception) {
            false
        }
    }
}
