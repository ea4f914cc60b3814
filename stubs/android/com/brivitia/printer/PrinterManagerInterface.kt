// Stand-in for the com.brivitia.printer library (not served; printers are devices): events of the
// printers registered with PrinterManager.
package com.brivitia.printer

interface PrinterManagerInterface {
    fun onConnected(printer: Printer)
    fun onConnecting(printer: Printer)
    fun onConnectionFail(printer: Printer, e: Exception)
    fun onDisconnected(printer: Printer)
    fun onPrinted(printer: Printer)
    fun onPrinting(printer: Printer)
}
