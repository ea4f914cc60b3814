/*
 * Handles the list of EDC banks and decides which dialog comes next. With exactly one bank, it
 * fetches that bank's EDC payment details for the first shop and then opens the EDC payment
 * reference dialog for the outstanding balance. With several banks, it opens a selection dialog.
 * Loading progress is hidden on every path, and in the one-bank case only after the detail call
 * succeeds.
 */
package brivitia.pos.sell

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.pos.R
import brivitia.pos.dialog.EdcPaidRefDialogFragment
import brivitia.pos.dialog.SelectEdcDialogFragment
import brivitia.posapi.shoppayment.QueryBankEDCModel
import brivitia.posapi.shoppayment.QueryPaymentBankEDCModel
import brivitia.posapi.shoppayment.ShopPaymentApi

class OpenEdcSuccessListener(
    val activity: SellPaidActivity,
    val alertActivity: AppCompatActivity,
    val tag: String
) :
    ApiAlertActivityListener<QueryBankEDCModel.Response>(alertActivity, tag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: QueryBankEDCModel.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // A null response or an empty bank list only hides progress and shows no dialog.
        if (data == null || data.queryBankEDCResponse.isNullOrEmpty()) {
            dismissLoadingProgress(activity, activity.supportFragmentManager)
            return
        }

        // For example, a list holding one bank skips the selection dialog, and that bank's id goes
        // straight into the detail request.
        if (data.queryBankEDCResponse?.size == 1) {

            val bankEdc = data.queryBankEDCResponse!![0]

            ShopPaymentApi().getQueryPaymentBankEDC(
                activity,
                QueryPaymentBankEDCModel.Request(
                    QueryPaymentBankEDCModel.Request.QueryPaymentBankEDCRequest(
                        bankEdc.bankId,
                        shopId = activity.getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopId
                    )
                ),
                object :
                    ApiAlertActivityListener<QueryPaymentBankEDCModel.Response>(activity, "TAG_API_BANK_EDC") {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: QueryPaymentBankEDCModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {

                        dismissLoadingProgress(activity, activity.supportFragmentManager)

                        // The balance is read when the detail response arrives, not when the bank
                        // list came back.
                        val paidAmount = CommonSell(activity).getBalanceAmount()

                        EdcPaidRefDialogFragment.newInstance(
                            paidAmount,
                            title = activity.getString(R.string.edc),
                            mpsShop = activity.getMpsShopResponse(),
                            bankEDC = bankEdc,
                            bankEdcDetail = data?.queryPaymentBankEDCResponse,
                            type = EdcPaidRefDialogFragment.Companion.EdcType.EDC
                        )
                            .show(activity.supportFragmentManager, "TAG_EDC_DIALOG")
                    }
                }
            )

            // Returning here keeps the multi-bank branch below from also showing the selection
            // dialog.
            return
        }

        // Reached only with two or more banks, because a null or empty list and size 1 returned
        // above.
        if ((data.queryBankEDCResponse?.size ?: 0) > 0) {
            dismissLoadingProgress(activity, activity.supportFragmentManager)
            SelectEdcDialogFragment.newInstance(data.queryBankEDCResponse!!)
                .show(activity.supportFragmentManager, "TAG_SELECT_EDC_DIALOG")
        }
    }
}
