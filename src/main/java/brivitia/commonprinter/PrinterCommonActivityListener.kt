/*
 * Printer listener base holding an owning activity and a tag for subclasses.
 */
package brivitia.commonprinter

import androidx.appcompat.app.AppCompatActivity

abstract class PrinterCommonActivityListener(
    val activity: AppCompatActivity,
    val tag: String
) : CorePrinterCommonListener()
