/*
 * Reacts to the outcome of saving a shop invoice for a paid sale. On error it hides the loading
 * progress and, for the EDC, Pracharat EDC, QR and other-payment command tags, deletes the last
 * row that PaidTable lists. On success it stores the response on the activity and prints. Only
 * when printing hands control back does it hide the progress and show the sale-success dialog.
 */
package brivitia.pos.sell

import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.dismissLoadingProgress
import brivitia.pos.R
import brivitia.pos.sqllite.PaidTable
import brivitia.posapi.shopinvoice.SaveShopInvModel

class CommandPaidListener(
    val activity: SellPaidActivity,
    val tag: String
) : CommonSell.OnSaveShopInvListener {


    override fun onError(
        oResponse: ServiceResponse,
        data: SaveShopInvModel.Response?,
        title: String?,
        message: String?,
        responseAlert: BaseResponseAlert?
    ) {

        // Progress is hidden first, for every tag. A tag that matches none of the branches below
        // leaves PaidTable untouched.
        dismissLoadingProgress(activity, activity.supportFragmentManager)


        if (tag == "TAG_COMMAND_PAID_EDC") {
            // Reads all rows and deletes the one at the last index, using a new PaidTable instance
            // for the read and another for the delete. An empty table skips the delete.
            val query = PaidTable(activity).toList()

            if (query.size > 0) {
                val lastIndex = query.size - 1
                val data = query[lastIndex]
                PaidTable(activity).delete(data.id)
            }

        }

        if (tag == "TAG_COMMAND_PRACHARAT_EDC") {
            val query = PaidTable(activity).toList()

            if (query.size > 0) {
                val lastIndex = query.size - 1
                val data = query[lastIndex]
                PaidTable(activity).delete(data.id)
            }

        }


        if (tag == "TAG_COMMAND_QR") {
            val query = PaidTable(activity).toList()

            if (query.size > 0) {
                val lastIndex = query.size - 1
                val data = query[lastIndex]
                PaidTable(activity).delete(data.id)
            }
        }

        if (tag == "TAG_COMMAND_OTHER_PAYMENT") {
            val query = PaidTable(activity).toList()

            if (query.size > 0) {
                val lastIndex = query.size - 1
                val data = query[lastIndex]
                PaidTable(activity).delete(data.id)
            }

        }
    }

    override fun onSuccess(
        oResponse: ServiceResponse,
        data: SaveShopInvModel.Response?,
        responseAlert: BaseResponseAlert?
    ) {
        // This is set before printing starts, so the response is already on the activity when the
        // print step runs.
        activity.dataResponse = data

        // Hiding progress and showing the dialog happen only inside this block, so both wait until
        // print invokes it.
        activity.print {
            dismissLoadingProgress(activity, activity.supportFragmentManager)

            val successDialog =
                AlertIntervalDialog.Builder(
                    "",
                    activity.getString(R.string.sale_successfully)
                )
                    .setImageTop(R.drawable.success)

            successDialog.show(activity.supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
        }


    }
}
