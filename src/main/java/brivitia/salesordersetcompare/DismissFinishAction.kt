/*
 * Hides progress and finishes all screens after a reload.
 */
package brivitia.salesordersetcompare

import android.content.Intent

internal class DismissFinishAction(private val action: DismissClickAction) : () -> Unit {
  override fun invoke() {
    action.owner.dismissProgress()
    // Flag is true when no compare id was loaded.
    action.owner.finishAll(Intent().putExtra("BASE_FINISH_ALL_TO_NEW_DOC", action.owner.mCmdGrp3Retrieve?.tSoSetCompare?.soSetCompareId == null))
  }
}
