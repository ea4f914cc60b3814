package brivitia.master.productfavorite

import brivitia.master.R
import brivitia.master.product2.dialog.Product2ProdChkStkDialogFragment

internal class ConnectionLostRetryRetrieveDone(
    private val outer: ConnectionLostRetryRetrieve
) : () -> Unit {
    override fun invoke() = with(outer.activity) {
        // The retried fetch finishes what OpenEditProdChkStkType started: the edit dialog opens
        // once the record is back, with progress already dismissed.
        dismissProgress()
        Product2ProdChkStkDialogFragment
            .newInstance(
                getString(R.string.edit_group),
                mProdChkStkTypName,
                actionType = Product2ProdChkStkDialogFragment.ActionType.EDIT
            ).show(supportFragmentManager, "TAG_DIALOG_PROD_CHK_STK")
    }
}
