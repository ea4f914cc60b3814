/*
 * Shows a searchable list of levels taken from the launching intent and returns the chosen level's
 * id and name to the caller. newInstance packs the full list and the current selection. onPost
 * rebuilds the shared dataLevel list from that intent data, filtering by searchText when it is
 * set, and then hands the list to the adapter. Tapping a row sets RESULT_OK with EXT_LEVEL_ID and
 * EXT_LEVEL_NAME and closes the screen.
 */
package brivitia.register.global

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.LoginModel
import brivitia.common.utility.getIntOrNull
import brivitia.register.R
import brivitia.register.global.adapter.LevelLookupAdapter

class LevelLookupActivity : BaseLookupActivity() {

    /**
     * Backing list for the adapter; onPost clears and refills this same instance, and
     * notifyAdapter assigns it to the adapter again.
     */
    private var dataLevel = ArrayList<LoginModel.Response.Level>()

    override val toolbarTitle: String get() {
        return getString(R.string.level)
    }

    /**
     * This is read fresh from the intent on each call, so every search filters the full list and
     * never a previous result.
     */
    private fun getData(): ArrayList<LoginModel.Response.Level>? {
        return intent.getParcelableArrayListExtra(ARG_DATA)
    }

    /**
     * This is null when the extra is absent or holds no int; the adapter compares it against each
     * row to mark the checked one.
     */
    private fun getLevelId(): Int? {
        return intent?.getIntOrNull(EXT_LEVEL_ID)
    }

    override fun initial() {
        super.initial()
        // The list comes from the intent, so it is filled right after base setup without waiting
        // for any load.
        onPost()
    }

    override val adapter: RecyclerView.Adapter<*> get() {
        return LevelLookupAdapter(dataLevel, getLevelId()).apply {
            setOnItemClickListener { _, item ->
                val intent = Intent().apply {
                    // The result uses the same EXT_LEVEL_ID key that newInstance uses for the
                    // incoming selection.
                    putExtra(EXT_LEVEL_ID, item?.levelId)
                    putExtra(EXT_LEVEL_NAME, item?.levelName)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is LevelLookupAdapter) {
            adapter.data = dataLevel
            adapter.levelId = getLevelId()
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        dataLevel.clear()
        // The match ignores case, so searching "sen" keeps "Senior". Rows with a null levelName
        // never match.
        if (!searchText.isNullOrEmpty()) {
            dataLevel.addAll(getData()?.filter {
                return@filter it.levelName?.contains(searchText ?: "", true) == true
            } ?: arrayListOf())
        } else {
            getData()?.let {
                dataLevel.addAll(it)
            }
        }
        setOrNotifyAdapter()
    }

    override fun showHideViewEmpty(): Boolean {
        // The empty view appears when a search matches nothing or no data was passed.
        return dataLevel.isEmpty()
    }

    override val tagApi: String get() {
        return ""
    }

    companion object {

        private const val ARG_DATA = "ARG_DATA"

        const val EXT_LEVEL_ID = "EXT_LEVEL_ID"
        const val EXT_LEVEL_NAME = "EXT_LEVEL_NAME"

        fun newInstance(context: Context, data: ArrayList<LoginModel.Response.Level>?, selectLevelId: Int?): Intent {
            return Intent().apply {
                setClass(context, LevelLookupActivity::class.java)
                putExtra(ARG_DATA, data)
                putExtra(EXT_LEVEL_ID, selectLevelId)
            }
        }

    }
}
