/*
 * Completes a quick-sell payment after the shop invoice has been saved. onSuccess records the
 * returned invoice id, recomputes the bill total into SellTable and reloads the bill through
 * CommonSell.queryShopInvBill. It then writes one cash payment row into PaidTable, rounded by the
 * shop's step and direction, and submits it with paidShopInv. A successful payment stores the
 * response on the activity and prints; a failed one removes the cash row again. An error on the
 * initial save only hides the loading progress.
 */
package brivitia.pos.sell

import kotlin.math.ceil
import kotlin.math.floor
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.toDoubleFormat
import brivitia.pos.R
import brivitia.pos.sqllite.BasketSellTable
import brivitia.pos.sqllite.PaidTable
import brivitia.pos.sqllite.SellTable
import brivitia.posapi.shopinvoice.SaveShopInvModel

/**
 * dataSellTable is the bill row prepared by commandQuickSell. Only its discountAmount is read, and
 * commandQuickSell has set it to 0.
 */
class PickSellQuickSellListener internal constructor(private val activity: PickSellActivity, private val dataSellTable: SellTable.ENTRIES) : CommonSell.OnSaveShopInvListener {

    override fun onError(oResponse: ServiceResponse, data: SaveShopInvModel.Response?,
                         title: String?, message: String?, responseAlert: BaseResponseAlert?) {
        activity.dismissLoadingProgress(activity.supportFragmentManager)
    }

    override fun onSuccess(oResponse: ServiceResponse, data: SaveShopInvModel.Response?,
                           responseAlert: BaseResponseAlert?) {
        var mdlSell = SellTable(activity).first()
        if (mdlSell == null) {
            mdlSell = SellTable.ENTRIES()
        }
        // -1 when the response carries no invoice id.
        mdlSell.shopInvId = data?.saveShopInvResponse?.firstOrNull()?.shopInvId ?: -1

        val mdlBasketSells = BasketSellTable(activity).toList()
        var subTotal = 0.0
        for (mdlBasketSell in mdlBasketSells) {
            subTotal += mdlBasketSell.shop_Inv_Before_Disc_Amt
        }
        var discountAmount = 0.0
        for (mdlBasketSell in mdlBasketSells) {
            discountAmount += mdlBasketSell.disc_Amt
        }
        // Example: before-discount amounts 60 and 40 with line discounts 3 and 2 give a
        // totalAmount of 95.
        mdlSell.totalAmount = subTotal - (discountAmount + dataSellTable.discountAmount)

        SellTable(activity).addOrUpdate(mdlSell)
        // Read back after saving, so the query below uses the stored row.
        mdlSell = SellTable(activity).first()

        // Without a readable bill row, the flow stops here and only hides progress.
        if (mdlSell?.shopInvId != null) {
            CommonSell(activity).queryShopInvBill(mdlSell?.shopInvId, null,
                    "TAG_API_QUICK_COMMAND", {
                // Balance recomputed by CommonSell after the bill query. With no positive balance,
                // no cash row is added, but paidShopInv still runs.
                var payAmount = CommonSell(activity).getBalanceAmount()
                if (payAmount > 0) {
                    // Fractional part of the balance, for example 0.40 for 123.40, within
                    // floating-point error.
                    val roundAmount = payAmount % 1

                    val formatRoundAmount = toDoubleFormat(roundAmount)

                    var variation = 0.0
                    var roundValue = 0.0

                    if (formatRoundAmount == 0.25 && formatRoundAmount == 0.5 && formatRoundAmount == 0.75) {
                        payAmount = 0.0
                    } else {

                        // Rounding step from shopRoundValueIdx: 1 gives 0.25, 2 gives 0.5, and any
                        // other or missing value gives 1.0, which rounds the fraction to a whole
                        // unit.
                        val shopRoundVal = when (activity.mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopRoundValueIdx ?: 0) {
                            1 -> 0.25
                            2 -> 0.5
                            else -> 1.0
                        }
                        // Direction: 1 rounds the fraction down to the step, 2 rounds it up, and
                        // any other value leaves payAmount and variation unchanged. Example with a
                        // balance of 123.40 and step 0.25: floor(1.6) = 1 gives roundValue 0.25,
                        // so payAmount falls by about 0.15 and variation is about 0.15. ceil(1.6)
                        // = 2 gives 0.50, so payAmount rises by about 0.10 and variation is about
                        // -0.10.
                        when (activity.mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopRoundTypIdx ?: 0) {
                            1 -> {
                                roundValue = floor(formatRoundAmount / shopRoundVal) * shopRoundVal
                                payAmount += toDoubleFormat(roundValue - roundAmount)
                                variation = toDoubleFormat(roundAmount - roundValue)
                            }
                            2 -> {
                                roundValue = ceil(formatRoundAmount / shopRoundVal) * shopRoundVal
                                payAmount += toDoubleFormat(roundValue - roundAmount)
                                variation = roundAmount - roundValue
                            }
                        }
                    }

                    // Replace any earlier cash entry added by quick sell (paid type -999)
                    val paidTable = PaidTable(activity).toList().firstOrNull { it.paidTypeId == -999 }

                    if (paidTable != null) {
                        PaidTable(activity).delete(paidTable.id)
                    }

                    // The cash row pays exactly the rounded amount with no change; payAdjAmt
                    // carries the rounding difference.
                    PaidTable(activity).add(PaidTable.ENTRIES().apply {
                        paidAmount = payAmount
                        cashAmt = payAmount
                        paidName = activity.getString(R.string.cash)
                        chngAmt = 0.0
                        payAdjAmt = variation
                        paidTypeId = -999
                    })

                }

                // Submits the payment under the same tag as the save, so a connection-lost retry
                // restarts the whole quick sell.
                CommonSell(activity).paidShopInv(activity.mpsShopResponse, object : CommonSell.OnSaveShopInvListener {
                    override fun onError(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?) {
                        activity.dismissLoadingProgress(activity.supportFragmentManager)
                        // Removes the cash row added above, so no quick-sell payment is left in
                        // PaidTable after a failed submission.
                        val paidTable = PaidTable(activity).toList().firstOrNull { it.paidTypeId == -999 }

                        if (paidTable != null) {
                            PaidTable(activity).delete(paidTable.id)
                        }
                    }

                    override fun onSuccess(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, responseAlert: BaseResponseAlert?) {
                        // Stored before print, because print takes the invoice id from
                        // dataResponse.
                        activity.dataResponse = data
                        activity.print {
                            activity.dismissLoadingProgress(activity.supportFragmentManager)

                            // Dismissing this dialog makes the activity call newBasket, ready for
                            // the next sale.
                            AlertIntervalDialog.Builder("", activity.getString(R.string.sale_successfully))
                                    .setImageTop(R.drawable.success)
                                    .show(activity.supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
                        }

                    }
                }, "TAG_API_QUICK_COMMAND")
            })
        } else {
            activity.dismissLoadingProgress(activity.supportFragmentManager)
        }
    }
}
