/*
 * Supplies the shared recycler base with rows for destination-location lookup results, one
 * location name per row. The loading methods mutate the data list in place: they add a Response
 * flagged isLoading and later remove every flagged entry. A row is checked when its locationId
 * equals the selected locationId.
 */
package brivitia.movednote.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.movednoteapi.lookup.LookupTWhMvProdToLocationIdModel

class TWhMvProdToLocationIdAdapter(
        var data: ArrayList<LookupTWhMvProdToLocationIdModel.Response>?,
        var locationId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTWhMvProdToLocationIdModel.Response>() {

    override fun getItemCount(): Int = data?.size ?: 0

    override fun getText(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): String? {
        getItem(position)?.let {
            return it.locationName
        }
        return null
    }

    override fun getItem(position: Int): LookupTWhMvProdToLocationIdModel.Response? =
            data?.get(position)


    /**
     * Returns 0 for a null list and -1 for an empty one.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    override fun addItemLoading() {
        data?.let {
            val progressBar = LookupTWhMvProdToLocationIdModel.Response()
            progressBar.isLoading = true
            it.add(progressBar)
        }
    }

    /**
     * Ignores position and removes all isLoading placeholders. It returns false only if the
     * removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean =
            try {
                data?.filter { it.isLoading }?.let {

                    data?.removeAll(it)
                }
                true
            } catch (e: Exception) {
                false
            }

    /**
     * A null list yields null != 0, so this reports true.
     */
    override fun getLastItemLoading(): Boolean = data?.filter { it.isLoading }?.count() != 0

    /**
     * A null data list with a null selected locationId makes every row read as checked.
     */
    override fun getChecked(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): Boolean = data?.get(position)?.locationId == locationId

}
