/*
 * Runs a product check-stock type command through ProdChkTypCommon with the activity's group-1,
 * group-3 and command lists, without a delete list or control session, and then refreshes the
 * screen according to the tag. An update tag reloads the listing, reselects the current id and
 * shows its name. A new tag reloads the listing, reselects only when an id is held, and scrolls to
 * the last row. Any other tag only hides progress.
 */
package brivitia.master.productfavorite

import brivitia.master.product2.common.ProdChkTypCommon

internal class CommandProdChkStkAction(
    private val activity: ProductFavoriteActivity,
    private val tag: String
) : () -> Unit {
    override fun invoke() {
        ProdChkTypCommon
            .command(
                activity = activity,
                mCmdGrp1ProdChkStkTyp = activity.mCmdGrp1ProdChkStkTyp,
                mCmdGrp3ProdChkStkTyp = activity.mCmdGrp3ProdChkStkTyp,
                mCommandProdChkStkTyp = activity.mCommandProdChkStkTyp,
                mProdChkStkTypDelete = null,
                controlSession = null,
                tag = tag
            ) {
                when (tag) {
                    "TAG_API_COMMAND_PROD_CHK_TYP_UPDATE" -> {
                        activity.getChkStkTypListing {
                            activity.selectedProdProperty(activity.mProdChkStkTypId)
                            // The name lookup gives null when the adapter is null or the reloaded
                            // data has no row with mProdChkStkTypId, and that null is passed on as
                            // the name.
                            activity.setProdChkStkTypName(activity.mProdChkStkTypAdapter?.getData()
                                ?.firstOrNull { prodChkStkTyp ->
                                    prodChkStkTyp.prodChkStkTypId == activity.mProdChkStkTypId
                                }?.prodChkStkTypName)
                            // Progress is hidden only inside the listing callback, so the
                            // indicator stays up until the reload ends.
                            activity.dismissProgress()
                        }
                    }
                    "TAG_API_COMMAND_PROD_CHK_TYP_NEW" -> {
                        activity.getChkStkTypListing {
                            // A new entry may leave no id, so selection is skipped in that case.
                            if (activity.mProdChkStkTypId != null) {
                                activity.selectedProdProperty(activity.mProdChkStkTypId)
                            }
                            activity.mProdChkStkTypAdapter?.smoothScrollToLast()
                            activity.dismissProgress()
                        }
                    }
                    else -> {
                        activity.dismissProgress()
                    }
                }
            }
    }
}
