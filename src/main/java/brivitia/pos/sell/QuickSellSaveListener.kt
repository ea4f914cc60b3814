/*
 * Continues a quick sale after the invoice header is saved: it stores the returned invoice id and
 * net total locally, queries the invoice bill, pays the remaining balance in cash and prints. Each
 * step reads and writes the local tables through new table instances, so later reads depend on the
 * order of earlier writes. A cash entry tagged with paidTypeId -999 is added before payment and
 * removed again if payment fails.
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

class QuickSellSaveListener(
    private val activity: ScanSellActivity,
    private val dataSellTable: SellTable.ENTRIES
) : CommonSell.OnSaveShopInvListener {

    override fun onError(
        oResponse: ServiceResponse,
        data: SaveShopInvModel.Response?,
        title: String?,
        message: String?,
        responseAlert: BaseResponseAlert?
    ) {
        // Only the progress indicator is dismissed; no local table changes on a failed save.
        activity.dismissLoadingProgress(activity.supportFragmentManager)
    }

    override fun onSuccess(
        oResponse: ServiceResponse,
        data: SaveShopInvModel.Response?,
        responseAlert: BaseResponseAlert?
    ) {
        val dataShopInv = SellTable(activity).first() ?: SellTable.ENTRIES()

        // Takes the id of the first saved invoice in the reply, or -1 when the reply has none.
        dataShopInv.shopInvId = data?.saveShopInvResponse?.firstOrNull()?.shopInvId ?: -1

        // This local hides the constructor's dataSellTable; basket lines come from here, while the
        // header discount below is read from the constructor entry through this.
        val dataSellTable = BasketSellTable(activity).toList()

        val totalAmount = dataSellTable.sumOf { it.shop_Inv_Before_Disc_Amt }
        val totalDiscount = dataSellTable.sumOf { it.disc_Amt }
        // Example: lines of 100 and 50 before discount, line discounts of 5 and 0 and a header
        // discount of 10 give 150 - (5 + 10) = 135.
        val netAmount = totalAmount - (totalDiscount + this.dataSellTable.discountAmount)

        dataShopInv.totalAmount = netAmount

        SellTable(activity).addOrUpdate(dataShopInv)

        // The id is read back after the write; if none is stored, only the loading progress is
        // dismissed.
        SellTable(activity).first()?.shopInvId?.let {
            CommonSell(activity).queryShopInvBill(
                it,
                null,
                "TAG_API_QUICK_COMMAND"
            ) {
                // Only a positive balance gets a cash entry; with zero or less, the flow goes
                // straight to payment.
                var balance = CommonSell(activity).getBalanceAmount()

                if (balance > 0) {
                    var change = 0.0

                    // The fractional part, e.g. 0.30 for a balance of 10.30, within floating-point
                    // error.
                    val dPart = balance % 1

                    val checkRoundIsDot = dPart.toDoubleFormat()

                    if (checkRoundIsDot == 0.25 && checkRoundIsDot == 0.50 && checkRoundIsDot == 0.75) {
                        balance = 0.0
                        change = 0.0
                    } else {

                        val roundType = activity.mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopRoundValueIdx ?: 0

                        val roundStep = when (roundType) {
                            1 -> 0.25   // ROUND-0.25
                            2 -> 0.50   // ROUND-0.5
                            else -> 1.0 // ROUND
                        }

                        val roundTypIdx = activity.mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopRoundTypIdx ?: 0

                        // Example with step 0.25 and a fraction of 0.30: round down gives 0.25, so
                        // balance becomes 10.25 and change 0.05; round up gives 0.50, so balance
                        // becomes 10.50 and change about -0.20. Any other index leaves both
                        // unchanged.
                        when (roundTypIdx) {
                            // ROUND(DOWN)
                            1 -> {
                                val rounded = floor(checkRoundIsDot / roundStep) * roundStep
                                balance += (rounded - dPart).toDoubleFormat()
                                change += (dPart - rounded).toDoubleFormat()
                            }

                            // ROUND(UP)
                            2 -> {
                                val rounded = ceil(checkRoundIsDot / roundStep) * roundStep
                                balance += (rounded - dPart).toDoubleFormat()
                                change += dPart - rounded
                            }

                            else -> {
                            }
                        }
                    }

                    // Removes any entry left by an earlier attempt so that only one entry tagged
                    // -999 exists.
                    val oldEntries = PaidTable(activity).toList().firstOrNull {
                        it.paidTypeId == -999
                    }

                    oldEntries?.let {
                        PaidTable(activity).delete(it.id)
                    }

                    // The balance is recorded as both the paid and the cash amount, with the
                    // rounding difference kept as the adjustment amount.
                    PaidTable(activity).add(
                        PaidTable.ENTRIES().apply {
                            this.paidAmount = balance
                            this.cashAmt = balance
                            this.paidName = activity.getString(R.string.cash)
                            this.chngAmt = 0.0
                            this.payAdjAmt = change
                            this.paidTypeId = -999
                        }
                    )
                }

                CommonSell(activity).paidShopInv(
                    activity.mpsShopResponse,
                    object : CommonSell.OnSaveShopInvListener {
                        override fun onError(
                            oResponse: ServiceResponse,
                            data: SaveShopInvModel.Response?,
                            title: String?,
                            message: String?,
                            responseAlert: BaseResponseAlert?
                        ) {
                            activity.dismissLoadingProgress(activity.supportFragmentManager)

                            // Removing the tagged entry lets a retry start from the same paid
                            // lines as before this attempt.
                            val oldEntries = PaidTable(activity).toList().firstOrNull {
                                it.paidTypeId == -999
                            }

                            oldEntries?.let {
                                PaidTable(activity).delete(it.id)
                            }
                        }

                        override fun onSuccess(
                            oResponse: ServiceResponse,
                            data: SaveShopInvModel.Response?,
                            responseAlert: BaseResponseAlert?
                        ) {

                            // The success dialog appears only from the callback given to the
                            // activity's print.
                            activity.apply {
                                dataResponse = data
                                print {
                                    activity.dismissLoadingProgress(activity.supportFragmentManager)

                                    AlertIntervalDialog.Builder(
                                        "",
                                        getString(R.string.sale_successfully)
                                    )
                                        .setImageTop(R.drawable.success)
                                        .show(
                                            supportFragmentManager,
                                            "TAG_DIALOG_SAVE_SUCCESS"
                                        )
                                }
                            }
                        }
                    },
                    "TAG_API_QUICK_COMMAND"
                )
            }
        }
            ?: activity.dismissLoadingProgress(activity.supportFragmentManager)
    }
}
