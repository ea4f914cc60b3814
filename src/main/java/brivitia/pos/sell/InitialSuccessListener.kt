/*
 * Chains two payment lookups for the sell-paid screen. The credit-card payment response is stored
 * on the activity, and then other payment types are queried for the first shop in the shop
 * response. When that call succeeds, progress is hidden, the other-payment data is stored, the UI
 * is built and, if neither layout is tagged, the cash dialog opens. The second call starts only
 * from the first call's success.
 */
package brivitia.pos.sell

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.pos.R
import brivitia.posapi.shoppayment.QueryCCPaymentModel
import brivitia.posapi.shoppayment.QueryOthPaymentTypModel
import brivitia.posapi.shoppayment.ShopPaymentApi

class InitialSuccessListener(
    val activity: SellPaidActivity,
    val alertActivity: AppCompatActivity,
    val tag: String
) :
    ApiAlertActivityListener<QueryCCPaymentModel.Response>(alertActivity, tag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: QueryCCPaymentModel.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {

        // A null response or a null list becomes an empty list, so the activity's card data is
        // never null after this line.
        activity.queryCCPaymentData = data?.queryCCPaymentResponse ?: arrayListOf()


        val request = QueryOthPaymentTypModel.Request()


        // shopId is null when the shop response, its list or its first entry is missing, and the
        // request is still sent.
        request.queryOthPaymentTypRequest = QueryOthPaymentTypModel.Request.QueryOthPaymentTypRequest(
            shopId = activity.getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopId
        )

        ShopPaymentApi().getQueryOthPaymentTyp(
            activity,
            request,
            object : ApiAlertActivityListener<QueryOthPaymentTypModel.Response>(
                activity,
                "TAG_API_SHOPPAYMENTCC"
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: QueryOthPaymentTypModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {

                    dismissLoadingProgress(activity, activity.supportFragmentManager)

                    // This is assigned before setUI, so the value is already in place when the UI
                    // is built.
                    activity.otherPaidMaster = data
                    // setup UI

                    activity.setUI()

                    // Open the cash dialog only when neither layout is tagged yet
                    if (activity.findViewById<ConstraintLayout>(R.id.layout_1).tag != null ||
                        activity.findViewById<ConstraintLayout>(R.id.layout_2).tag != null
                    ) {
                        return
                    }

                    activity.callCashPaidDialog()
                }
            }
        )
    }
}
