// Stand-in for the com.brivitia.printer library (not served; printers are devices): the printers the app
// registered, and one listener told of their events.
package com.brivitia.printer

object PrinterManager {
    private val printers = arrayListOf<Printer>()
    private var listener: PrinterManagerInterface? = null

    fun getPrinters(): List<Printer> = printers

    fun addPrinter(printer: Printer) {
        if (printers.none { it.printerInfo == printer.printerInfo }) printers.add(printer)
    }

    fun removePrinter(printer: Printer) {
        printers.remove(printer)
    }

    fun setPrinterManagerListener(listener: PrinterManagerInterface?) {
        this.listener = listener
    }

    internal fun notifyConnecting(printer: Printer) { if (printer in printers) listener?.onConnecting(printer) }
    internal fun notifyConnected(printer: Printer) { if (printer in printers) listener?.onConnected(printer) }
    internal fun notifyDisconnected(printer: Printer) { if (printer in printers) listener?.onDisconnected(printer) }
    internal fun notifyPrinting(printer: Printer) { if (printer in printers) listener?.onPrinting(printer) }
    internal fun notifyPrinted(printer: Printer) { if (printer in printers) listener?.onPrinted(printer) }
}
