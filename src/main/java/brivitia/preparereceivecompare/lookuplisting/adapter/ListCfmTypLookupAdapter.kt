/*
 * Feeds lookup rows from data to the shared recycler base and marks a row checked when
 * dataSelected holds an entry with the same cfmTyp. Paging appends isLoading placeholders, which
 * removeItemLoading later strips.
 */
package brivitia.preparereceivecompare.lookuplisting.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.preparereceivecompareapi.lookuplisting.LookupListingCfmTypModel

class ListCfmTypLookupAdapter(
    var data: java.util.ArrayList<LookupListingCfmTypModel.Response>?,
    var dataSelected: java.util.ArrayList<LookupListingCfmTypModel.Response>?
) : BaseItemsRecyclerAdapter<LookupListingCfmTypModel.Response>() {

    override fun getLastItemLoading(): Boolean {
        // True when any row is a loading placeholder.
        return this.data?.count { it.isLoading } != 0
    }

    override fun addItemLoading() {
        this.data?.add(LookupListingCfmTypModel.Response().let {
            it.isLoading = true
            return@let it
        })
    }

    override fun getLastIndexItems(): Int {
        // An empty list gives -1, and a null list gives 0.
        return this.data?.lastIndex ?: 0
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    override fun getItem(position: Int): LookupListingCfmTypModel.Response? {
        return this.data?.get(position)
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return this.data?.get(position)?.cfmTypXShow
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {

        // Elvis binds before >, so a null dataSelected counts as 0 and gives false; two matching
        // entries give 2 > 0, which is true.
        return this.dataSelected?.count {

            it.cfmTyp == this.data?.get(position)?.cfmTyp

        } ?: 0 > 0

    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Removes every placeholder rather than only the one at position; filter builds a
            // separate list before removeAll changes data.
            this.data?.filter { it.isLoading }?.toList()?.let { this.data?.removeAll(it) }
            true
        } catch (e: Exception) {
            false
        }
    }
}
