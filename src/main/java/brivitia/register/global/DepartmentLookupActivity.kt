package brivitia.register.global

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.LoginModel
import brivitia.common.utility.getIntOrNull
import brivitia.register.R
import brivitia.register.global.adapter.DepartmentLookupAdapter

/**
 * Department picker over a list passed in the intent. The chosen department goes back to the caller
 * as the activity result.
 */
class DepartmentLookupActivity : BaseLookupActivity() {

    /**
     * Rows currently shown. The adapter is given this same list, so it is cleared and refilled in
     * place.
     */
    private var dataDepartment = ArrayList<LoginModel.Response.Department>()

    override val toolbarTitle: String get() {
        return getString(R.string.department)
    }

    private fun getData(): ArrayList<LoginModel.Response.Department>? {
        return intent.getParcelableArrayListExtra(ARG_DATA)
    }

    private fun getDepId(): Int? {
        return intent?.getIntOrNull(EXT_DEP_ID)
    }

    override fun initial() {
        super.initial()
        onPost()
    }

    override val adapter: RecyclerView.Adapter<*> get() {
        return DepartmentLookupAdapter(dataDepartment, getDepId()).apply {
            setOnItemClickListener { _, item ->
                val intent = Intent().apply {
                    // Both extras are null when the clicked item is null.
                    putExtra(EXT_DEP_ID, item?.depId)
                    putExtra(EXT_DEP_NAME, item?.depName)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is DepartmentLookupAdapter) {
            adapter.data = dataDepartment
            adapter.depId = getDepId()
        }
    }

    /**
     * Rebuilds the rows from the intent extra on every call. A non-empty search keeps rows whose
     * name contains it, ignoring case, and a null name never matches. An empty search shows all.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        dataDepartment.clear()
        if (!searchText.isNullOrEmpty()) {
            dataDepartment.addAll(getData()?.filter {
                return@filter it.depName?.contains(searchText ?: "", true) == true
            } ?: arrayListOf())
        } else {
            getData()?.let {
                dataDepartment.addAll(it)
            }
        }
        setOrNotifyAdapter()
    }

    override fun showHideViewEmpty(): Boolean {
        return dataDepartment.isEmpty()
    }

    override val tagApi: String get() {
        return ""
    }

    companion object {

        private const val ARG_DATA = "ARG_DATA"

        const val EXT_DEP_ID = "EXT_DEP_ID"
        const val EXT_DEP_NAME = "EXT_DEP_NAME"

        /**
         * EXT_DEP_ID carries the current selection in and the picked department back out.
         */
        fun newInstance(context: Context, data: ArrayList<LoginModel.Response.Department>?, selectDepId: Int?): Intent {
            return Intent().apply {
                setClass(context, DepartmentLookupActivity::class.java)
                putExtra(ARG_DATA, data)
                putExtra(EXT_DEP_ID, selectDepId)
            }
        }

    }
}
