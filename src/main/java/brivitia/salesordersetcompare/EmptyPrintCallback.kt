/*
 * A no-op completion callback for showing a PDF.
 */
package brivitia.salesordersetcompare

internal object EmptyPrintCallback : () -> Unit {
  override fun invoke() {

  }
}
