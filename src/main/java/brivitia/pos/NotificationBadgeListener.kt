/*
 * Refreshes the notification badge on the options menu from a notification-list response. It
 * stores the list in the activity's mGetTNotiModel, then either shows the list's size on the badge
 * or hides the badge when the list is null or empty.
 */
package brivitia.pos

import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.notificationsapi.GetTNotiModel

class NotificationBadgeListener(private val mainActivity: MainPosActivity,
                                private val menu: Menu,
                                activity: AppCompatActivity,
                                tagRes: String) :
    ApiAlertActivityListener<GetTNotiModel.Response>(activity, tagRes) {

    override fun alertSuccess(oResponse: ServiceResponse, data: GetTNotiModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {

        mainActivity.mGetTNotiModel = data?.tNotiResponse

        val count = mainActivity.mGetTNotiModel?.size
        val menuItemNotify = menu.findItem(R.id.action_notify)
        val actionView = menuItemNotify.actionView
        val badge: TextView = actionView.findViewById(R.id.badge_notify)
        // A null list gives a null count and hides the badge, the same as zero items.
        if (count != null && count > 0) {
            badge.visibility = View.VISIBLE
            badge.text = mainActivity.mGetTNotiModel?.size.toString()
        } else {
            badge.visibility = View.GONE
        }
        // A custom action view takes taps itself, so the click is forwarded to
        // onOptionsItemSelected with the menu item.
        actionView.setOnClickListener { mainActivity.onOptionsItemSelected(menuItemNotify) }
    }
}
