/*
 * Turns the printer lookup for a saved bill into a print job. When the lookup succeeds, the
 * printer data and the basket total from CommonSell go to PrinterCommon, and its outcome callbacks
 * decide whether the caller's onNext runs.
 */
package brivitia.pos.dialog

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.commonprinter.CorePrinterCommonListener
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinterapi.GetPrinterModel
import brivitia.pos.sell.CommonSell

/**
 * Prints the receipt of the paid bill on the shop's printer; onNext runs after printing or a
 * cancel, not after a failed connection.
 */
internal class PrintListener(
    private val dialog: Fragment,
    private val onNext: () -> Unit,
    fragment: Fragment,
    tag: String
) : ApiAlertFragmentListener<GetPrinterModel.Response>(fragment, tag) {
    override fun alertSuccess(oResponse: ServiceResponse, data: GetPrinterModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // The dialog supplies the context, the activity and the fragment manager, so it must still
        // be attached when the answer arrives; requireContext and requireActivity throw otherwise.
        PrinterCommon().print(dialog.requireContext(), data, CommonSell(dialog.requireActivity() as AppCompatActivity).getTotalAmount(), false, object : CorePrinterCommonListener() {
            override fun onCancel() {
                onNext()
            }

            override fun onConnectionFail() {
            }

            override fun onPrinted() {
                onNext()
            }
        }, dialog.childFragmentManager)
    }
}
