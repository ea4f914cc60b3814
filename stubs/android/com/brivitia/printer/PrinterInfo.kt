// Stand-in for the com.brivitia.printer library (a receipt-printer driver that no registry serves;
// the printer itself is a device): what identifies a printer.
package com.brivitia.printer

data class PrinterInfo(val address: String, val type: Printer.Type, val name: String)
