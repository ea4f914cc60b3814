/*
 * Receives the printer lookup started by PickSellActivity.print and passes the printer data,
 * together with CommonSell's total amount, to PrinterCommon. The onNext continuation runs once
 * printing finishes or is cancelled. That is where the caller hides progress and shows the success
 * dialog.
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

/**
 * The activity is passed twice: as PickSellActivity for printing and its fragment manager, and as
 * the AppCompatActivity the base listener needs.
 */
class PickSellPrintListener(
        private val activity: PickSellActivity,
        private val onNext: () -> Unit,
        appCompatActivity: AppCompatActivity, tag: String)
    : ApiAlertActivityListener<GetPrinterModel.Response>(appCompatActivity, tag) {

    override fun alertSuccess(oResponse: ServiceResponse, data: GetPrinterModel.Response?,
                              responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        PrinterCommon().print(activity, data, CommonSell(activity).getTotalAmount(), false, object : CorePrinterCommonListener() {
            override fun onCancel() {
                onNext.invoke()
            }

            override fun onConnectionFail() {
            }

            override fun onPrinted() {
                onNext.invoke()
            }
        }, activity.supportFragmentManager)
    }
}
