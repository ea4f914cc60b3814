/*
 * Lets the user pick an other-payment type for a shop and returns the choice to the caller as an
 * activity result. Callers build the launch intent with newInstance, passing a shop response and
 * an optional preselected type id. On startup, initial calls onPost, which queries the payment
 * types for the first shop in that response. The success callback replaces the shared list and
 * refreshes the adapter. Tapping a row returns that item and closes the screen.
 */
package brivitia.pos.sell

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.pos.R
import brivitia.pos.adapter.OtherPaidLookupAdapter
import brivitia.posapi.shoppayment.QueryOthPaymentTypModel
import brivitia.posapi.shoppayment.ShopPaymentApi
import brivitia.shopmasterapi.shop.MPsShopPosModel

private const val TAG_API_LOOKUP_OTHER_PAID = "TAG_API_LOOKUP_OTHER_PAID"

class OtherPaidLookupActivity : BaseLookupActivity() {

    /**
     * Read from the intent on every access; it is null when no shop extra was passed.
     */
    private val mpsShopResponse
        get() = intent.getParcelableExtra<MPsShopPosModel.Response>("ARG_MPS_SHOP")

    private val othPaymentTypId
        get() = intent?.getIntOrNull(ARG_OTHER_PAYMENT_ID)

    /**
     * Each successful query replaces this list rather than adding to it. It starts empty, so the
     * empty view shows until data arrives.
     */
    private var dataOthPaymentTyp = ArrayList<QueryOthPaymentTypModel.Response.QueryOthPaymentTypResponse>()

    override val toolbarTitle: String get() = getString(R.string.other_payment)

    /**
     * Because this is a getter, each access builds a new adapter over the current list and
     * preselected id.
     */
    override val adapter: RecyclerView.Adapter<*> get() =
        OtherPaidLookupAdapter(dataOthPaymentTyp, othPaymentTypId).apply {
            setOnItemClickListener { _, data ->
                setResult(
                    Activity.RESULT_OK,
                    Intent().apply {
                        // The cast selects the Parcelable overload of putExtra, and the caller
                        // reads the item back under this key.
                        putExtra(EXT_DATA_OTHER_PAYMENT, data as Parcelable)
                    })
                finish()
            }
        }

    /**
     * Points an existing adapter at the latest list and id; adapters of any other type are left
     * unchanged.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is OtherPaidLookupAdapter) {
            adapter.data = dataOthPaymentTyp
            adapter.otherPaymentTypId = othPaymentTypId
        }
    }

    override fun initial() {
        super.initial()
        onPost()
    }

    override fun showHideViewEmpty(): Boolean {
        return dataOthPaymentTyp.isEmpty()
    }

    override val tagApi: String get() = TAG_API_LOOKUP_OTHER_PAID

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // If the shop extra is missing or holds no shops, no request is sent and the list stays
        // empty.
        mpsShopResponse
            ?.mPsShopPosResponse
            ?.firstOrNull()
            ?.let { mPsShopPos ->

                val requestApi = QueryOthPaymentTypModel.Request().apply {
                    queryOthPaymentTypRequest = QueryOthPaymentTypModel.Request.QueryOthPaymentTypRequest().apply {
                        shopId = mPsShopPos.shopId
                    }
                }

                ShopPaymentApi()
                    .getQueryOthPaymentTyp(this, requestApi, object : ApiAlertActivityListener<QueryOthPaymentTypModel.Response>(
                        this@OtherPaidLookupActivity,
                        tagApi
                    ) {
                        override fun alertSuccess(
                            oResponse: ServiceResponse,
                            data: QueryOthPaymentTypModel.Response?,
                            responseAlert: BaseResponseAlert?,
                            cmdGrp3: BaseCmdGrp3?
                        ) {
                            // A null response is treated as no payment types.
                            dataOthPaymentTyp = data?.queryOthPaymentTypResponse ?: ArrayList()
                            setOrNotifyAdapter()
                        }
                    })

            }
    }

    companion object {

        const val EXT_DATA_OTHER_PAYMENT = "EXT_DATA_OTHER_PAYMENT"

        const val ARG_OTHER_PAYMENT_ID = "ARG_OTHER_PAYMENT_ID"

        fun newInstance(context: Context, mpsShop: MPsShopPosModel.Response?, otherPaymentTypId: Int?) =
            Intent().apply {
                setClass(context, OtherPaidLookupActivity::class.java)
                putExtra("ARG_MPS_SHOP", mpsShop as Parcelable?)
                putInt(ARG_OTHER_PAYMENT_ID, otherPaymentTypId)
            }
    }
}
