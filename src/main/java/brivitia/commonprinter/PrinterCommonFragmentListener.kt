/*
 * Printer listener base holding an owning fragment and a tag for subclasses.
 */
package brivitia.commonprinter

import androidx.fragment.app.Fragment

abstract class PrinterCommonFragmentListener(
    val fragment: Fragment,
    val tag: String
) : CorePrinterCommonListener()
