/*
 * Shows a quick-print load error message in an alert with a close button, then hides the progress
 * indicator.
 */
package brivitia.salesordersetcompare

import brivitia.common.R
import brivitia.common.dialog.AlertDialog

internal class PrintErrorCallback(private val action: QuickPrintAction) : (String?) -> Unit {
  override fun invoke(error: String?) {
    AlertDialog.Builder(action.owner.getString(R.string.error), error, action.owner.getString(R.string.close)).show(action.owner.supportFragmentManager)
    action.owner.dismissProgress()
  }
}
