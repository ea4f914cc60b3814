/*
 * Backs a selectable list of source warehouses held in a nullable mutable list: each row shows
 * whName and is checked when its whId equals the stored whId. Paging placeholders flagged
 * isLoading are appended one at a time and later stripped all together.
 */
package brivitia.movednote.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.movednoteapi.lookup.LookupTWhMvFromWhIdModel

/**
 * Source warehouse lookup list; the row whose whId equals the selected one shows as checked.
 */
class TWhMvFromWhIdLookupAdapter(
    private var data: ArrayList<LookupTWhMvFromWhIdModel.Response>?,
    private var whId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTWhMvFromWhIdModel.Response>() {

    /**
     * Only swaps the list reference; nothing here refreshes the view.
     */
    fun setData(data: ArrayList<LookupTWhMvFromWhIdModel.Response>?) {
        this.data = data
    }

    fun setWhId(whId: Int?) {
        this.whId = whId
    }

    override fun addItemLoading() {
        this.data?.add(LookupTWhMvFromWhIdModel.Response().apply { isLoading = true })
    }

    /**
     * position is ignored: every isLoading row is removed in one pass, and false comes back only
     * if that removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            (data?.filter { it.isLoading })?.let { data?.removeAll(it) }
            true
        } catch (ex: Exception) {
            false
        }
    }

    override fun getItem(position: Int): LookupTWhMvFromWhIdModel.Response? {
        return this.data?.get(position)
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return this.data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return this.data?.count { it.isLoading } != 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return this.getItem(position)?.whName
    }

    /**
     * With whId null, any row whose whId is also null counts as checked.
     */
    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return this.data?.get(position)?.whId == this.whId
    }
}
