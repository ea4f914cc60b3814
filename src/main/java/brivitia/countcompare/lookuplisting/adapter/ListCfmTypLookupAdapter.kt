/*
 * Feeds a recycler list of lookup entries from a nullable list, treating a null list as empty, and
 * shows an entry as checked when any entry in the selected list has the same cfmTyp. Paging
 * placeholders are rows with isLoading set: addItemLoading appends one, removeItemLoading strips
 * every such row whatever position is passed, and getLastItemLoading reports whether any remains.
 */
package brivitia.countcompare.lookuplisting.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.countcompareapi.dao.ListingCfmTypDao

class ListCfmTypLookupAdapter(
    var data: ArrayList<ListingCfmTypDao.Response>?,
    var dataSelected: ArrayList<ListingCfmTypDao.Response>?
) : BaseItemsRecyclerAdapter<ListingCfmTypDao.Response>() {

    override fun getItemCount(): Int {
        data?.let {
            return it.size
        }
        return 0
    }

    override fun getItem(position: Int): ListingCfmTypDao.Response? {
        data?.let {
            return it[position]
        }
        return null
    }

    override fun getLastIndexItems(): Int {
        data?.let {
            return it.lastIndex
        }
        // With no list this returns 0, while an empty list gives -1 through lastIndex.
        return 0
    }

    override fun addItemLoading() {
        data?.add(
            ListingCfmTypDao.Response().apply {
                isLoading = true
            }
        )
    }

    override fun removeItemLoading(position: Int): Boolean {
        try {
            data?.filter {
                it.isLoading
            }?.let {
                data?.removeAll(it)
            }
            return true
        } catch (e: Exception) {
        }
        return false
    }

    override fun getLastItemLoading(): Boolean {
        data?.let {
            // A null list falls through to true, so it counts as still loading.
            if (it.none { item -> item.isLoading }) {
                return false
            }
        }
        return true
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        data?.let {
            return it[position]?.cfmTypXShow
        }
        return null
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        dataSelected?.filter {
            // Kotlin's nullable equals matches two null codes, so a selected entry with no cfmTyp
            // checks any row without one.
            it.cfmTyp.equals(data?.get(position)?.cfmTyp)
        }?.let {
            return it.isNotEmpty()
        }
        return false
    }
}
