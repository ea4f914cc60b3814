/*
 * Displays the loaded PDF with no follow-up action, then hides the progress indicator.
 */
package brivitia.salesordersetcompare

import brivitia.commonprinter.PrinterCommon

internal class PrintPdfCallback(private val action: QuickPrintAction) : (String) -> Unit {
  override fun invoke(pdf: String) {
    PrinterCommon().displayPdf(action.owner, pdf, EmptyPrintCallback)
    action.owner.dismissProgress()
  }
}
