// Stand-in for the com.brivitia.printer library (not served; printers are devices): a network printer,
// behaving as Printer describes.
package com.brivitia.printer

class LANPrinter(printerInfo: PrinterInfo) : Printer(printerInfo)
