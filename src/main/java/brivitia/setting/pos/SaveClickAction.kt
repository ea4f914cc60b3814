/*
 * Handles the save tap: inside progress it validates the required address fields, then calls
 * command with a callback that shows the completion dialog and calls controlDismissProgress.
 */
package brivitia.setting.pos

import android.view.View
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.setting.R

class SaveClickAction(private val activity: SettingAddressActivity) : (View) -> Unit
{
    override fun invoke(view: View)
    {
        activity.progress {
            if (!activity.validateRequireFieldOnNext()) return@progress
            activity.command {
                AlertIntervalDialog.Builder("",activity.getString(R.string.save_completed))
                    .setImageTop(R.drawable.success)
                    .show(activity.supportFragmentManager, "TAG_DIALOG_COMPLETED")
                // Its TAG_DIALOG_COMPLETED tag makes dismissing the dialog finish all activities.
                activity.controlDismissProgress()
            }
        }
    }
}
