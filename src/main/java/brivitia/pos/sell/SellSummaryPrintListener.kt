/*
 * Takes the printer lookup answer for SellSummaryActivity.print and hands it to PrinterCommon with
 * the bill total from CommonSell.getTotalAmount. onNext runs when printing finishes or when it is
 * cancelled, so the caller's next step, such as the success dialog, follows either way.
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

class SellSummaryPrintListener(
    private val activity: SellSummaryActivity,
    private val onNext: () -> Unit,
    alertActivity: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<GetPrinterModel.Response>(alertActivity, tag) {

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
                // A cancelled print leads to the same next step as a finished one.
                override fun onCancel() {
                    onNext()
                }

                override fun onPrinted() {
                    onNext()
                }

                override fun onConnectionFail() {
                }
            },
            activity.supportFragmentManager
        )
    }
}
