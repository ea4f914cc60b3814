/*
 * Shows a list of notification records fetched from NotificationApi with onhandFlag set to "N",
 * and keeps that list when the activity is recreated. On a fresh start onCreate calls initial,
 * which wraps getTNoti in progress; the success callback stores the list in mGetTNotiModel, then
 * runs setAdapter and dismissProgress. When the activity is recreated the list is not fetched
 * again: onSaveInstanceState puts it in the Bundle under SS_DATA_NOTI, and onRestoreInstanceState
 * reads it back and rebuilds the adapter.
 */
package brivitia.notifications

import android.content.Context
import android.content.Intent
import android.os.Bundle

import kotlinx.android.synthetic.main.activity_history.*

import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.notifications.adapter.HistoryAdapter
import brivitia.notificationsapi.GetTNotiModel
import brivitia.notificationsapi.NotificationApi

private const val TAG_API_GET_T_NOTI: String = "TAG_API_GET_T_NOTI"

private const val SS_DATA_NOTI: String = "SS_DATA_NOTI"

class HistoryActivity :
    BaseActivity() {
    /**
     * Rows shown by the list, shared by the fetch, the adapter and the saved state; becomes null
     * when a response carries no tNotiResponse.
     */
    private var mGetTNotiModel: ArrayList<GetTNotiModel.Response.TNotiResponse>? = arrayListOf()

    fun getTNoti(onNext: () -> Unit) {
        val request: GetTNotiModel.Request =
            GetTNotiModel.Request()
        request.tNotiRequest = GetTNotiModel.Request.TNotiRequest()
        request.tNotiRequest?.onhandFlag = "N"
        NotificationApi().getTNoti(
            this, request,
            object :
                ApiAlertActivityListener<GetTNotiModel.Response>(
                    this,
                    TAG_API_GET_T_NOTI
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: GetTNotiModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The list is stored before onNext runs, so the setAdapter call inside onNext
                    // sees the new data.
                    mGetTNotiModel = data?.tNotiResponse
                    onNext()
                }
            }
        )
    }

    private fun initial() {
        progress {
            getTNoti {
                setAdapter()
                dismissProgress()
            }
        }
    }

    /**
     * The first call sets a vertical layout and creates the adapter; later calls hand the current
     * list to the existing adapter and redraw it. If the attached adapter is not a HistoryAdapter,
     * nothing is updated.
     */
    fun setAdapter() {
        if (this.recyclerView_History.adapter == null) {
            this.recyclerView_History.setLinearVertical(this)
            val adapter = HistoryAdapter(mGetTNotiModel)
            this.recyclerView_History.adapter = adapter
        } else {
            val adapter: HistoryAdapter? = this.recyclerView_History.adapter as? HistoryAdapter
            if (adapter != null) {
                adapter.data = mGetTNotiModel
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        setDefaultToolbar(getString(R.string.document_history))
        // Skips the fetch on recreation, because onRestoreInstanceState supplies the list instead.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // The elvis applies to the whole if expression, so a missing Bundle, a missing key or a
        // null stored list all end as an empty list; for example, a null list saved by
        // onSaveInstanceState comes back as arrayListOf().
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
         * Builds an explicit Intent with no extras.
         */
        fun newInstance(context: Context): Intent = Intent().apply {
            setClass(context, HistoryActivity::class.java)
        }
    }
}
