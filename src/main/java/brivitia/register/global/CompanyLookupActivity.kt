package brivitia.register.global

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.LoginModel
import brivitia.common.utility.getIntOrNull
import brivitia.register.R
import brivitia.register.global.adapter.CompanyLookupAdapter

/**
 * Company picker over a list passed in the intent. The chosen company goes back to the caller as
 * the activity result.
 */
class CompanyLookupActivity : BaseLookupActivity() {

    /**
     * Rows currently shown. The adapter is given this same list, so it is cleared and refilled in
     * place.
     */
    private var dataCompany = ArrayList<LoginModel.Response.Company>()

    override val toolbarTitle: String get() {
        return getString(R.string.company)
    }

    private fun getData(): ArrayList<LoginModel.Response.Company>? {
        return intent.getParcelableArrayListExtra(ARG_DATA)
    }

    private fun getComId(): Int? {
        return intent?.getIntOrNull(EXT_COM_ID)
    }

    override fun initial() {
        super.initial()
        onPost()
    }

    override val adapter: RecyclerView.Adapter<*> get() {
        return CompanyLookupAdapter(dataCompany, getComId()).apply {
            setOnItemClickListener { _, item ->
                val intent = Intent().apply {
                    // Both extras are null when the clicked item is null.
                    putExtra(EXT_COM_ID, item?.comId)
                    putExtra(EXT_COM_NAME, item?.comName)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is CompanyLookupAdapter) {
            adapter.data = dataCompany
            adapter.comId = getComId()
        }
    }

    /**
     * Rebuilds the rows from the intent extra on every call. A non-empty search keeps rows whose
     * name contains it, ignoring case, and a null name never matches. An empty search shows all.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        dataCompany.clear()
        if (!searchText.isNullOrEmpty()) {
            dataCompany.addAll(getData()?.filter {
                return@filter it.comName?.contains(searchText ?: "", true) == true
            } ?: arrayListOf())
        } else {
            getData()?.let {
                dataCompany.addAll(it)
            }
        }
        setOrNotifyAdapter()
    }

    override fun showHideViewEmpty(): Boolean {
        return dataCompany.isEmpty()
    }

    override val tagApi: String get() {
        return ""
    }

    companion object {

        private const val ARG_DATA = "ARG_DATA"

        const val EXT_COM_ID = "EXT_COM_ID"
        const val EXT_COM_NAME = "EXT_COM_NAME"

        /**
         * EXT_COM_ID carries the current selection in and the picked company back out.
         */
        fun newInstance(context: Context, data: ArrayList<LoginModel.Response.Company>?, selectComId: Int?): Intent {
            return Intent().apply {
                setClass(context, CompanyLookupActivity::class.java)
                putExtra(ARG_DATA, data)
                putExtra(EXT_COM_ID, selectComId)
            }
        }

    }
}
