/*
 * Runs two shop invoice flows. One validates a tax invoice request and then opens
 * CustomerInfoActivity for a result. The other looks up the printer and prints an invoice. Each
 * flow builds a request, shows a loading indicator or calls the API, and continues only in the
 * success callback. The activity and fragment overloads of issueTaxInvoices differ only in where
 * the loading dialog lives and what launches the activity. Both print overloads end in the same
 * body; one supplies a no-op onNext.
 */
package brivitia.pos.invoice

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.commonprinter.CorePrinterCommonListener
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinterapi.GetPrinterModel
import brivitia.commonprinterapi.PrinterApi
import brivitia.posapi.shopinvoice.ListShopInvModel
import brivitia.posapi.shopinvoice.ShopInvoiceApi
import brivitia.posapi.shopinvoice.ValidateTaxInvModel

object TaxInvoiceCommon {
    /**
     * Any null ids go into the request unchanged; when shopInv is null, shopInvId is sent as null.
     */
    fun issueTaxInvoices(
        activity: AppCompatActivity,
        shopId: Int? = null,
        shopInvDayCloseId: Int? = null,
        posShiftId: Int? = null,
        shopInv: ListShopInvModel.Response.ShopInvResponse? = null,
        requestCode: Int,
        tagApi: String
    ) {
        val request = ValidateTaxInvModel.Request()
        val validateTaxInvRequest = request.validateTaxInvRequest
        validateTaxInvRequest?.shopId = shopId
        validateTaxInvRequest?.shopInvDayCloseId = shopInvDayCloseId
        validateTaxInvRequest?.shopInvId = shopInv?.shopInvId
        // The indicator is shown before the call and dismissed inside alertSuccess, after
        // CustomerInfoActivity has been started.
        activity.showLoadingProgress(activity.supportFragmentManager)
        ShopInvoiceApi().validateTaxInv(activity, request, object : ApiAlertActivityListener<ValidateTaxInvModel.Response>(activity, tagApi) {
            // The response data is not read; success alone decides whether the customer info
            // screen opens, with the same ids that were validated.
            override fun alertSuccess(oResponse: ServiceResponse, data: ValidateTaxInvModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                CustomerInfoActivity.newInstance(
                    activity,
                    shopInv,
                    shopId,
                    shopInvDayCloseId,
                    posShiftId
                ).start(activity, requestCode)
                activity.dismissLoadingProgress(activity.supportFragmentManager)
            }
        })
    }

    /**
     * Uses the fragment's child fragment manager for the loading dialog and starts the activity
     * from the fragment, so the fragment receives the result.
     */
    fun issueTaxInvoices(
        fragment: Fragment,
        shopId: Int? = null,
        shopInvDayCloseId: Int? = null,
        posShiftId: Int? = null,
        shopInv: ListShopInvModel.Response.ShopInvResponse? = null,
        requestCode: Int,
        tagApi: String
    ) {
        val request = ValidateTaxInvModel.Request()
        val validateTaxInvRequest = request.validateTaxInvRequest
        validateTaxInvRequest?.shopId = shopId
        validateTaxInvRequest?.shopInvDayCloseId = shopInvDayCloseId
        validateTaxInvRequest?.shopInvId = shopInv?.shopInvId
        fragment.activity.showLoadingProgress(fragment.childFragmentManager)
        // The fragment must still be attached when this runs and again when the callback arrives,
        // because context!! throws when context is null.
        ShopInvoiceApi().validateTaxInv(fragment.context!!, request, object : ApiAlertFragmentListener<ValidateTaxInvModel.Response>(fragment, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: ValidateTaxInvModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                CustomerInfoActivity.newInstance(
                    fragment.context!!,
                    shopInv,
                    shopId,
                    shopInvDayCloseId,
                    posShiftId
                ).start(fragment, requestCode)
                fragment.activity.dismissLoadingProgress(fragment.childFragmentManager)
            }
        })
    }

    /**
     * Calls the full overload with an empty onNext, for callers that need no follow-up after
     * printing.
     */
    fun print(
        context: Context? = null,
        shopId: Int? = null,
        shopInv: ListShopInvModel.Response.ShopInvResponse? = null,
        tag: String
    ) {
        print(context, shopId, shopInv, tag) {}
    }

    fun print(
        context: Context? = null,
        shopId: Int? = null,
        shopInv: ListShopInvModel.Response.ShopInvResponse? = null,
        tag: String,
        onNext: () -> Unit
    ) {
        val request = GetPrinterModel.Request()
        val printerRequest = request.printerRequest
        printerRequest?.shopId = shopId
        // Chooses which id identifies the document. If it is cancelled, has a tax id and has a
        // return reference, the tax invoice id is used. Otherwise, if it is cancelled, has no tax
        // id or has a return reference, the shop invoice id is used. For example, a cancelled
        // invoice with a tax id but no return reference prints by shopInvId. The last branch is
        // reached only when nothing is cancelled, shopTaxInvId is set and there is no return
        // reference, such as a normal tax invoice. A null shopInv falls into the second branch
        // with a null id.
        if (!shopInv?.cancel.isNullOrEmpty() && shopInv?.shopTaxInvId != null && shopInv.rtnRefShopInvId != null) {
            printerRequest?.shopTaxInvId = shopInv.shopTaxInvId
        } else if (!shopInv?.cancel.isNullOrEmpty() || shopInv?.shopTaxInvId == null || shopInv.rtnRefShopInvId != null) {
            printerRequest?.shopInvId = shopInv?.shopInvId
        } else if (shopInv.shopTaxInvId != null) {
            printerRequest?.shopTaxInvId = shopInv.shopTaxInvId
        }
        // Only an AppCompatActivity context starts the printer lookup; any other context,
        // including null, returns without printing or calling onNext.
        if (context is AppCompatActivity) {
            PrinterApi().getPrinter(context, request, object : ApiAlertActivityListener<GetPrinterModel.Response>(context, tag) {
                override fun alertSuccess(oResponse: ServiceResponse, data: GetPrinterModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    PrinterCommon().print(
                        context,
                        data,
                        shopInv?.shopInvAmt ?: 0.0,
                        shopInv?.shopTaxInvId != null,
                        object : CorePrinterCommonListener() {
                            // As in PrintFragmentListener, a failed connection never calls onNext.
                            override fun onConnectionFail() {}
                            override fun onCancel() {
                                super.onCancel()
                                onNext()
                            }

                            override fun onPrinted() {
                                onNext()
                            }
                        },
                        context.supportFragmentManager
                    )
                }
            })
        }
    }
}
