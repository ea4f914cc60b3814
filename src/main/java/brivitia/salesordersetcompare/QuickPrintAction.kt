/*
 * Loads the PDF for objId and pointId, sending it to PrintPdfCallback or the error to
 * PrintErrorCallback.
 */
package brivitia.salesordersetcompare

import brivitia.commonprinter.PrinterCommon

internal class QuickPrintAction(val owner: SalesOrderSetCompareSummaryActivity, private val objId: Int, private val pointId: Int) : () -> Unit {
  override fun invoke() {
    PrinterCommon().loadPdf2(owner, objId, 0, pointId, PrintPdfCallback(this), PrintErrorCallback(this))
  }
}
