// Stand-in for the com.brivitia.printer library (not served; printers are devices): a USB-attached printer,
// behaving as Printer describes.
package com.brivitia.printer

class USBPrinter(printerInfo: PrinterInfo) : Printer(printerInfo)
