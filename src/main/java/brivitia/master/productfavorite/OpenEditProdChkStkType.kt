/*
 * Fetches the selected group's record, which the activity caches for the rename command. It then
 * calls dismissProgress and opens the group dialog in EDIT mode, filled in with the current group
 * name.
 */
package brivitia.master.productfavorite

import brivitia.master.R
import brivitia.master.product2.dialog.Product2ProdChkStkDialogFragment

internal class OpenEditProdChkStkType(
    private val activity: ProductFavoriteActivity
) : () -> Unit {
    override fun invoke() = with(activity) {
        getProdChkStkTyp(mProdChkStkTypId, "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE") {
            dismissProgress()
            Product2ProdChkStkDialogFragment
                .newInstance(
                    getString(R.string.edit_group),
                    mProdChkStkTypName,
                    actionType = Product2ProdChkStkDialogFragment.ActionType.EDIT
                ).show(supportFragmentManager, "TAG_DIALOG_PROD_CHK_STK")
        }
    }
}
