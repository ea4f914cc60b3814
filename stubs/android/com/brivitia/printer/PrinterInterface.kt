// Stand-in for the com.brivitia.printer library (not served; printers are devices): events of one printer.
package com.brivitia.printer

interface PrinterInterface {
    fun onConnected(printer: Printer)
    fun onConnectionFail(printer: Printer, e: Exception)
    fun onDisconnected(printer: Printer)
    fun onPrinted(printer: Printer)
    fun onPrinting(printer: Printer)
    fun onStateChanged(printer: Printer, state: Printer.State)
}
