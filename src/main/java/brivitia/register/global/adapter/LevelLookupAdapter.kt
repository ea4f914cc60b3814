/*
 * Feeds level rows to the base recycler adapter, showing levelName and checking the row whose
 * levelId equals the selected levelId. It adds and clears isLoading placeholder rows for paging,
 * and all accessors handle a null list.
 */
package brivitia.register.global.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.common.model.LoginModel

class LevelLookupAdapter(
    var data: ArrayList<LoginModel.Response.Level>?,
    var levelId: Int? = null
) : BaseItemsRecyclerAdapter<LoginModel.Response.Level>() {

    override fun addItemLoading() {
        this.data?.add(LoginModel.Response.Level().apply { isLoading = true })
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.levelName
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // A null levelId also checks any row with a null levelId.
        return data?.get(position)?.levelId == levelId
    }

    override fun getItem(position: Int): LoginModel.Response.Level? {
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // A null list gives 0, the same as a list of one item; an empty list gives -1.
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // A null list counts as having a loading row.
        return data?.any { it.isLoading } ?: true
    }

    override fun removeItemLoading(position: Int): Boolean {
        // Every isLoading row is removed regardless of position; the method returns false only
        // when removal throws.
        return try {
            val findLoading = data?.filter { it.isLoading }
            if (findLoading != null) {
                data?.removeAll(findLoading)
            }
            true
        } catch (ex: Exception) {
            false
        }
    }

}
