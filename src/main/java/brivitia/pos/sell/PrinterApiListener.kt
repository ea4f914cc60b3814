/*
 * Prints a receipt once the printer settings arrive, passing PrinterCommon the received data and
 * the total amount computed by CommonSell. The onNext callback runs after a finished print or a
 * cancel. A failed connection runs nothing, so the flow stops there.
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

class PrinterApiListener(
    private val activity: ScanSellActivity,
    private val onNext: () -> Unit,
    activityX: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<GetPrinterModel.Response>(activityX, tag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: GetPrinterModel.Response?,
        responseAlert: BaseResponseAlert?,
        itemMaster: BaseCmdGrp3?
    ) {
        PrinterCommon().print(
            activity,
            data,
            CommonSell(activity).getTotalAmount(),
            false,
            object : CorePrinterCommonListener() {
                // A cancel moves the flow on exactly as a finished print does.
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
