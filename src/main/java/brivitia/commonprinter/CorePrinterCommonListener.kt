/*
 * Abstract printer listener that leaves OnPrinterListener's callbacks to its subclasses.
 */
package brivitia.commonprinter

@Suppress("EmptyMethod")
abstract class CorePrinterCommonListener : OnPrinterListener {

}
