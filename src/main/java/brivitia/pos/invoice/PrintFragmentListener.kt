/*
 * Fetches printer settings through an API callback, then prints a shop invoice with them and calls
 * onNext once printing has finished or been cancelled. alertSuccess passes the invoice amount,
 * defaulting to 0.0 when shopInv is null, and flags it as a tax invoice when shopTaxInvId is set.
 */
package brivitia.pos.invoice

import android.content.Context
import androidx.fragment.app.Fragment
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.commonprinter.CorePrinterCommonListener
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinterapi.GetPrinterModel
import brivitia.posapi.shopinvoice.ListShopInvModel

class PrintFragmentListener(
    context: Context,
    val shopInv: ListShopInvModel.Response.ShopInvResponse?,
    val onNext: () -> Unit,
    tag: String,
    fragment: Fragment,
    tagApi: String
):ApiAlertFragmentListener<GetPrinterModel.Response>(fragment, tagApi) {
    override fun alertSuccess(oResponse: ServiceResponse, data: GetPrinterModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        PrinterCommon().print(
            context,
            data,
            shopInv?.shopInvAmt ?: 0.0,
            shopInv?.shopTaxInvId != null,
            object : CorePrinterCommonListener() {
                // Left empty, so a connection failure never reaches onNext and the caller's next
                // step does not run.
                override fun onConnectionFail() {}
                // The base cancel handling runs before onNext, so cancelling continues the flow
                // the same way a finished print does.
                override fun onCancel() {
                    super.onCancel()
                    onNext()
                }

                override fun onPrinted() {
                    onNext()
                }
            },
            fragment.childFragmentManager
        )
    }
}
