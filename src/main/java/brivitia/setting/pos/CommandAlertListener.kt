/*
 * Turns a command API call into a plain callback. Only a success runs onNext; errors and messages
 * keep the base listener's default handling.
 */
package brivitia.setting.pos

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.registerapi.CommandModel

class CommandAlertListener(private val activity: SettingAddressActivity, private val onNext: () -> Unit, context: AppCompatActivity, s: String)
    : ApiAlertActivityListener<CommandModel.Response>(context, s) {
    /**
     * The response data is ignored; success alone triggers onNext.
     */
    override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        onNext()
    }
}
