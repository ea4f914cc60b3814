/*
 * Backs a selectable pallet list held in a nullable mutable list: each row shows palletCode and an
 * optional location line, and is checked when its palletId equals the stored palletId. Paging
 * placeholders flagged isLoading are appended singly and removed together.
 */
package brivitia.movednote.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.movednote.R
import brivitia.movednoteapi.lookup.LookupTWhMvPalletIdModel

/**
 * Pallet lookup list. The second line shows the pallet's location, only when locations are in
 * use; the row whose palletId equals the selected one shows as checked.
 */
class TWhMvPalletIdLookupAdapter(
    private var data: ArrayList<LookupTWhMvPalletIdModel.Response>?,
    private var palletId: Int? = null,
    private var xUseLocationFlag: Boolean = false
) : BaseItemsRecyclerAdapter<LookupTWhMvPalletIdModel.Response>() {

    fun setData(data: ArrayList<LookupTWhMvPalletIdModel.Response>?) {
        this.data = data
    }

    fun setPalletId(palletId: Int?) {
        this.palletId = palletId
    }

    /**
     * Read on every getText2 call; setting it does not refresh anything by itself.
     */
    fun setXUseLocationFlag(xUseLocationFlag: Boolean) {
        this.xUseLocationFlag = xUseLocationFlag
    }

    override fun addItemLoading() {
        this.data?.add(LookupTWhMvPalletIdModel.Response().apply { isLoading = true })
    }

    /**
     * position is unused: all isLoading rows go in one pass, so two pending placeholders both
     * disappear; false only if the removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            (data?.filter { it.isLoading })?.let { data?.removeAll(it) }
            true
        } catch (ex: Exception) {
            false
        }
    }

    override fun getItem(position: Int): LookupTWhMvPalletIdModel.Response? {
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
        return this.getItem(position)?.palletCode
    }

    /**
     * Builds the location string, a space, the colon string, a space, then locationNameCN; a null
     * name, or a null row from getItem, falls back to the no_location_specified string.
     */
    override fun getText2(holder: ViewHolder, position: Int): String? {
        if (!xUseLocationFlag) return null
        return "${holder.context.getString(R.string.location)} ${holder.context.getString(R.string.colon)} ${getItem(position)?.locationNameCN
            ?: holder.context.getString(R.string.no_location_specified)}"
    }

    /**
     * A null palletId checks every row whose palletId is also null.
     */
    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return this.data?.get(position)?.palletId == this.palletId
    }
}
