/*
 * Checks the server's app-version answer and warns the user before startup continues. A closed
 * system gets a non-cancelable closing notice. Otherwise the installed version code is compared
 * first with the minimum version, which forces an update prompt, and then with the current server
 * version. The current-version check offers an optional update once per distinct server version by
 * remembering that version on the main activity. onNext runs after every branch, including those
 * that show a dialog.
 */
package brivitia.pos

import androidx.appcompat.app.AppCompatActivity
import brivitia.appinfoapi.AppVersionModel
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.model.BaseCmdGrp3

class GetVersionListener(private val mainActivity: MainPosActivity,
                         private val onNext: () -> Unit,
                         activity: AppCompatActivity,
                         tagRes: String) :
    ApiAlertActivityListener<AppVersionModel.Response>(activity, tagRes) {

    override fun alertSuccess(oResponse: ServiceResponse, data: AppVersionModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {

        // A null flag or a null response counts as open; with null data both version thresholds
        // become 0, so no dialog appears for a non-negative version code.
        when (data?.readyToUse) {
            false -> {
                AlertDialog.Builder("",
                    mainActivity.getString(R.string.system_is_temporarily_closed_for_renovation))
                    .setIsCancelable(false)
                    .show(mainActivity.supportFragmentManager, "TAG_DIALOG_SYSTEM_CLOSE")
            }
            else -> {
                // Example: installed 5 and minimum 7 gives 5 < 7 and the required-update dialog;
                // installed 5 and minimum 3 moves on to the current-version check.
                if ((XApp.getInstance()?.deviceInfo?.versionCode ?: 0) < (data?.minimumVersion ?: 0)) {
                    AlertDialog2.Builder("",
                        mainActivity.getString(R.string.require_update_massage))
                        .setButtonLeftText(mainActivity.getString(R.string.cancel))
                        .setButtonRightText(mainActivity.getString(R.string.confirm))
                        .setIsCancelable(false)
                        .show(mainActivity.supportFragmentManager, "TAG_DIALOG_REQUIRE_UPDATE")
                } else if ((XApp.getInstance()?.deviceInfo?.versionCode
                        ?: 0) < (data?.currentVersion
                        ?: 0) && mainActivity.currentVersionServer != data?.currentVersion) {

                    // The version is stored before the dialog is shown, so a later response with
                    // the same current version, say 6 again, no longer prompts.
                    mainActivity.currentVersionServer = data?.currentVersion
                    AlertDialog2.Builder("",
                        mainActivity.getString(R.string.new_version_available_need_to_update))
                        .setButtonLeftText(mainActivity.getString(R.string.for_later))
                        .setButtonRightText(mainActivity.getString(R.string.update))
                        .setIsCancelable(false)
                        .show(mainActivity.supportFragmentManager, "TAG_DIALOG_HAVE_NEW_VERSION")
                }
            }
        }
        onNext()
    }
}
