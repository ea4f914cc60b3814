/*
 * Backs the department lookup list from a nullable list, labelling rows by depName and checking
 * the row whose depId equals the selected depId. It manages the isLoading placeholder rows the
 * base adapter uses while paging, and it copes with a null list throughout.
 */
package brivitia.register.global.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.common.model.LoginModel

class DepartmentLookupAdapter(
    var data: ArrayList<LoginModel.Response.Department>?,
    var depId: Int? = null
) : BaseItemsRecyclerAdapter<LoginModel.Response.Department>() {

    override fun addItemLoading() {
        this.data?.add(LoginModel.Response.Department().apply { isLoading = true })
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.depName
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // When depId is null, rows with a null depId count as checked.
        return data?.get(position)?.depId == depId
    }

    override fun getItem(position: Int): LoginModel.Response.Department? {
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // An empty list yields -1, while a null list yields 0.
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // Returns true when the list is null, the same as when a loading row exists.
        return data?.any { it.isLoading } ?: true
    }

    override fun removeItemLoading(position: Int): Boolean {
        // Ignores position and drops all loading rows at once; any exception turns into a false
        // result.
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
