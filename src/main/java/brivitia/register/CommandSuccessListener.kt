/*
 * When a command succeeds, this listener starts a company fetch and passes itself to
 * GetCompanyAlertListener, which calls this listener's onNext after storing the company flag. Only
 * success is overridden, so other outcomes get the base class behaviour.
 */
package brivitia.register

import androidx.appcompat.app.AppCompatActivity

import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.register.company.CompanyApi
import brivitia.registerapi.CommandModel

internal class CommandSuccessListener(val activity: RegisterAddressActivity, val onNext: () -> Unit, alertActivity: AppCompatActivity, tag: String) : ApiAlertActivityListener<CommandModel.Response>(alertActivity, tag) {
    override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        CompanyApi().getCompany(
            activity,
            GetCompanyAlertListener(
                this,
                activity,
                "TAG_API_GET_COMPANY"
            )
        )
    }
}
