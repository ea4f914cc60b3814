/*
 * Prints the sale once the printer settings arrive. The response and the sale's total amount are
 * passed to PrinterCommon. onNext runs when printing finishes or is cancelled, so the caller's
 * next steps continue in both cases.
 */
package brivitia.pos.sell

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.commonprinter.CorePrinterCommonListener
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinterapi.GetPrinterModel

class PrintAlertListener(
    val activity: SellPaidActivity,
    val onNext: () -> Unit,
    val alertActivity: AppCompatActivity,
    val tag: String
) :
    ApiAlertActivityListener<GetPrinterModel.Response>(alertActivity, tag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: GetPrinterModel.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        PrinterCommon().print(
            activity,
            data,
            CommonSell(activity).getTotalAmount(),
            false,
            object : CorePrinterCommonListener() {
                // A cancel continues the flow just as a finished print does.
                override fun onCancel() {
                    onNext()
                }

                override fun onConnectionFail() {

                }

                override fun onPrinted() {
                    onNext()
                }
            },
            activity.supportFragmentManager
        )
    }
}
