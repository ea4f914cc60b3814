/*
 * Shows a list of notification records passed in through the launching Intent, with a menu action
 * that opens HistoryActivity. newInstance puts the list under EXT_DATA_NOTI. On a fresh start,
 * initial copies it from the tNoti property into mGetTNotiModel and fills the RecyclerView through
 * setAdapter. As in HistoryActivity, the list is saved to the Bundle under SS_DATA_NOTI and read
 * back with an empty-list fallback. A recreated screen therefore reuses the saved list rather than
 * reading the extra again.
 */
package brivitia.notifications

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import kotlinx.android.synthetic.main.activity_notify.*

import brivitia.common.activity.BaseActivity
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.notifications.adapter.NotificationsAdapter
import brivitia.notificationsapi.GetTNotiModel

/**
 * Request code passed to start when opening HistoryActivity.
 */
private const val REQ_NOTIFY_HISTORY: Int = 0

private const val TAG_API_GET_T_NOTI: String = "TAG_API_GET_T_NOTI"

private const val EXT_DATA_NOTI: String = "EXT_DATA_NOTI"

private const val SS_DATA_NOTI: String = "SS_DATA_NOTI"

class NotificationsActivity :
    BaseActivity() {
    private var mMenu: Menu? = null

    private var mGetTNotiModel: ArrayList<GetTNotiModel.Response.TNotiResponse>? = arrayListOf()

    /**
     * Read from the Intent on each access; null when the activity was started without the
     * EXT_DATA_NOTI extra.
     */
    private val tNoti: ArrayList<GetTNotiModel.Response.TNotiResponse>?
        get() {
            return intent?.getParcelableArrayListExtra(EXT_DATA_NOTI)
        }

    private fun initial() {
        progress {
            // Can assign null when no extra was given, in which case the adapter is built with
            // null.
            mGetTNotiModel = tNoti
            setAdapter()
            dismissProgress()
        }
    }

    /**
     * Creates the adapter on the first call and afterwards swaps in the current list and redraws;
     * an attached adapter of another type is left unchanged.
     */
    private fun setAdapter() {
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)
            val adapter = NotificationsAdapter(mGetTNotiModel)
            recyclerView.adapter = adapter
        } else {
            val adapter = recyclerView.adapter as? NotificationsAdapter
            if (adapter != null) {
                adapter.data = mGetTNotiModel
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notify)
        setDefaultToolbar(getString(R.string.notify))
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_history, menu)
        mMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handles only action_history, yet still returns the superclass result for every item,
     * including that one.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_history -> {
                start(
                    brivitia.notifications.HistoryActivity.newInstance(this),
                    this,
                    brivitia.notifications.REQ_NOTIFY_HISTORY
                )
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Falls back to an empty list when the Bundle, the key or the stored list is null, then
        // redraws from that list.
        mGetTNotiModel = if (savedInstanceState != null && savedInstanceState.get(SS_DATA_NOTI) != null) {
            savedInstanceState.getParcelableArrayList(SS_DATA_NOTI)
        } else {
            null
        } ?: arrayListOf()
        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA_NOTI, mGetTNotiModel)
    }

    companion object {
        /**
         * Builds an explicit Intent carrying the list under EXT_DATA_NOTI, the same key tNoti
         * reads it back from.
         */
        fun newInstance(
            context: Context,
            dataNoti: ArrayList<GetTNotiModel.Response.TNotiResponse>?
        ): Intent = Intent().apply {
            setClass(context, NotificationsActivity::class.java)
            putExtra(EXT_DATA_NOTI, dataNoti)
        }
    }
}
