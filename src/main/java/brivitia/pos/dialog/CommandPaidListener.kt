package brivitia.pos.dialog

import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.dismissLoadingProgress
import brivitia.pos.R
import brivitia.pos.sell.CommonSell
import brivitia.pos.sqllite.PaidTable
import brivitia.posapi.shopinvoice.SaveShopInvModel

/**
 * Result of paying the bill in cash from the cash dialog: on success the receipt is printed and the
 * success notice shown; on failure the cash row written for it is taken back.
 */
internal class CommandPaidListener(private val fragment: CashPaidDialogFragment) : CommonSell.OnSaveShopInvListener {

    override fun onError(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?) {
        dismissLoadingProgress(fragment.activity, fragment.childFragmentManager)
        PaidTable(fragment.requireContext()).toList().firstOrNull { it.paidTypeId == -999 }?.let { delCheck ->
            PaidTable(fragment.requireContext()).delete(delCheck.id)
        }
    }

    override fun onSuccess(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, responseAlert: BaseResponseAlert?) {
        fragment.dataResponse = data
        fragment.print {
            dismissLoadingProgress(fragment.activity, fragment.childFragmentManager)
            AlertIntervalDialog.Builder("", fragment.getString(R.string.sale_successfully))
                .setImageTop(R.drawable.success)
                .show(fragment.childFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
        }
    }
}
