// Stand-in for the com.brivitia.printer library (not served; printers are devices): a Bluetooth printer,
// behaving as Printer describes.
package com.brivitia.printer

class BTHPrinter(printerInfo: PrinterInfo) : Printer(printerInfo)
