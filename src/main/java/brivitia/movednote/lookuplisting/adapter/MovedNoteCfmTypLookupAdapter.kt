/*
 * Feeds BaseItemsRecyclerAdapter from two lists that the activity swaps in. data holds the rows
 * plus any loading placeholder, and dataSelected sets each row's check state by cfmTyp.
 */
package brivitia.movednote.lookuplisting.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.movednoteapi.lookup.LookupListingCfmTypModel

class MovedNoteCfmTypLookupAdapter(
    var data: ArrayList<LookupListingCfmTypModel.Response>?,
    var dataSelected: ArrayList<LookupListingCfmTypModel.Response>?
) : BaseItemsRecyclerAdapter<LookupListingCfmTypModel.Response>() {
    override fun addItemLoading() {
        data?.add(LookupListingCfmTypModel.Response().apply { isLoading = true })
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // A row is checked when any selected entry shares its cfmTyp. A null selection counts as
        // zero, so the row is unchecked.
        return (dataSelected?.count { it.cfmTyp == data?.get(position)?.cfmTyp } ?: 0) > 0
    }

    override fun getItem(position: Int): LookupListingCfmTypModel.Response? {
        return data?.run {
            get(position)
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // A null list reports true, as if a placeholder were already present.
        return data?.any { it.isLoading } ?: true
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.run {
            get(position)?.cfmTypXShow
        }
    }

    /**
     * Every loading placeholder is removed, whatever the position. The method returns false only
     * if an exception is thrown.
     */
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
