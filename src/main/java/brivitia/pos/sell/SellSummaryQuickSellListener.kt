/*
 * Finishes a quick sale after the invoice has been saved. It stores the invoice id and net total
 * on the SellTable row, queries the bill, and writes one cash payment for the balance, adjusted by
 * the shop's rounding rule, into PaidTable. That payment is then sent with CommonSell.paidShopInv.
 * A successful answer is put on the activity as dataResponse, and print then shows the success
 * dialog once printing ends or is cancelled. The error callbacks close the progress dialog that
 * commandQuickSell opened, and a failed payment also removes the cash line written here.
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

class SellSummaryQuickSellListener(
    private val activity: SellSummaryActivity,
    private val dataSellTable: SellTable.ENTRIES
) : CommonSell.OnSaveShopInvListener {

    override fun onError(
        oResponse: ServiceResponse,
        data: SaveShopInvModel.Response?,
        title: String?,
        message: String?,
        responseAlert: BaseResponseAlert?
    ) {
        dismissLoadingProgress(activity, activity.supportFragmentManager)
    }

    override fun onSuccess(
        oResponse: ServiceResponse,
        data: SaveShopInvModel.Response?,
        responseAlert: BaseResponseAlert?
    ) {
        val dataEntry = SellTable(activity).first() ?: SellTable.ENTRIES()
        // -1 is stored when the save answer carries no invoice id.
        dataEntry.shopInvId = data?.saveShopInvResponse?.firstOrNull()?.shopInvId ?: -1

        // The net total is the sum of before-discount amounts less the item discounts and the bill
        // discount from the entry the activity stored. For example, amounts of 100.00 and 50.00
        // with item discounts of 10.00 and a bill discount of 20.00 give 120.00.
        val listDetail = BasketSellTable(activity).toList()
        var totalBeforeDiscAmount = 0.0
        listDetail.forEach {
            totalBeforeDiscAmount += it.shop_Inv_Before_Disc_Amt
        }
        var totalBeforeDiscBill = 0.0
        listDetail.forEach {
            totalBeforeDiscBill += it.disc_Amt
        }
        totalBeforeDiscBill += dataSellTable.discountAmount
        dataEntry.totalAmount = totalBeforeDiscAmount - totalBeforeDiscBill
        SellTable(activity).addOrUpdate(dataEntry)

        val dataShopInvId = SellTable(activity).first()
        // The bill is queried only when the row read back has an invoice id; otherwise, only the
        // progress dialog is closed.
        if (dataShopInvId?.shopInvId != null) {
            CommonSell(activity).queryShopInvBill(dataShopInvId.shopInvId, null, "TAG_API_QUICK_COMMAND") {
                // With a balance of zero or less, no cash line is written, but the payment call
                // below still runs.
                var balanceAmount = CommonSell(activity).getBalanceAmount()
                if (balanceAmount > 0) {
                    var payAdjAmt = 0.0
                    // The fractional part of the balance, for example about 0.30 for 12.30; the
                    // remainder on a double can carry a small floating-point error.
                    val number: Double = balanceAmount % 1

                    val valueFormat = number.toDoubleFormat()
                    if (valueFormat == 0.25
                        && valueFormat == 0.50
                        && valueFormat == 0.75
                    ) {
                        payAdjAmt = 0.0
                        balanceAmount = 0.0
                    } else {
                        // shopRoundValueIdx 1 gives steps of 0.25, 2 gives steps of 0.50, and any
                        // other value gives whole units.
                        val priceRound = when (activity.getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopRoundValueIdx) {
                            1 -> 0.25 //.25
                            2 -> 0.50 //.50
                            else -> 1.0
                        }
                        // shopRoundTypIdx 1 moves the fraction down to a step and 2 moves it up;
                        // any other value leaves the balance as it is and payAdjAmt at 0.
                        when (activity.getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopRoundTypIdx) {
                            1 -> {
                                //ลง
                                val nextNumber: Double = floor(valueFormat / priceRound) * priceRound
                                // Rounding down: a fraction of 0.30 with a step of 0.25 gives
                                // 0.25, so the balance drops by 0.05 and payAdjAmt is 0.05. With
                                // whole-unit steps, the whole 0.30 is dropped.
                                balanceAmount += (nextNumber - number).toDoubleFormat()
                                payAdjAmt = (number - nextNumber).toDoubleFormat()
                            }
                            2 -> {
                                //ขึ้น
                                val nextNumber: Double = ceil(valueFormat / priceRound) * priceRound
                                balanceAmount += (nextNumber - number).toDoubleFormat()
                                payAdjAmt = number - nextNumber
                            }
                        }
                    }

                    // An earlier line with paid type -999 is removed first, so a retried quick
                    // sale replaces its cash line rather than adding another.
                    PaidTable(activity).toList().firstOrNull { it.paidTypeId == -999 }?.run {
                        PaidTable(activity).delete(id)
                    }
                    // The paid and cash amounts both equal the adjusted balance, and the change is
                    // 0.
                    PaidTable(activity).add(PaidTable.ENTRIES().apply {
                        this.paidAmount = balanceAmount
                        this.cashAmt = balanceAmount
                        this.paidName = activity.getString(R.string.cash)
                        this.chngAmt = 0.0
                        this.payAdjAmt = payAdjAmt
                        this.paidTypeId = -999
                    })
                }
                CommonSell(activity)
                    .paidShopInv(activity.getMpsShopResponse(), object : CommonSell.OnSaveShopInvListener {
                        override fun onError(
                            oResponse: ServiceResponse,
                            data: SaveShopInvModel.Response?,
                            title: String?,
                            message: String?,
                            responseAlert: BaseResponseAlert?
                        ) {
                            dismissLoadingProgress(activity, activity.supportFragmentManager)
                            // A failed payment removes the cash line again, so a retry writes it
                            // anew.
                            PaidTable(activity).toList().firstOrNull { it.paidTypeId == -999 }?.run {
                                PaidTable(activity).delete(id)
                            }
                        }

                        override fun onSuccess(
                            oResponse: ServiceResponse,
                            data: SaveShopInvModel.Response?,
                            responseAlert: BaseResponseAlert?
                        ) {
                            // Must be set before print, which calls its next step at once without
                            // a lookup when dataResponse is null.
                            activity.dataResponse = data
                            activity.print {
                                dismissLoadingProgress(activity, activity.supportFragmentManager)
                                AlertIntervalDialog.Builder(
                                    "",
                                    activity.getString(R.string.sale_successfully)
                                ).setImageTop(R.drawable.success).show(
                                    activity.supportFragmentManager,
                                    "TAG_DIALOG_SAVE_SUCCESS"
                                )
                            }
                        }

                    }, "TAG_API_QUICK_COMMAND")
            }
        } else {
            dismissLoadingProgress(activity, activity.supportFragmentManager)
        }
    }
}
