// Stand-in for the com.brivitia.printer library (a receipt-printer driver that no registry serves;
// the printer is a device). This printer accepts every job: connecting succeeds, each job is kept in
// `jobs` and reported printed. Events are posted to the main thread, as a device would answer later.
package com.brivitia.printer

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

abstract class Printer(val printerInfo: PrinterInfo) {

    enum class Type { USB, LAN, BLUETOOTH }

    enum class PrintingType { TEXT, IMAGE }

    enum class State { DISCONNECTED, CONNECTING, CONNECTED, PRINTING }

    /** A job the printer took: the lines of a text job or the image, and the copies. */
    class Job(val printData: List<PrintData>, val image: Bitmap?, val copies: Int)

    var state: State = State.DISCONNECTED
        private set
    val jobs = arrayListOf<Job>()
    private var listener: PrinterInterface? = null
    private val handler = Handler(Looper.getMainLooper())

    fun setOnPrinterEventListener(listener: PrinterInterface?) {
        this.listener = listener
    }

    fun connect(context: Context) {
        if (state != State.DISCONNECTED) return
        changeState(State.CONNECTING)
        PrinterManager.notifyConnecting(this)
        handler.post {
            changeState(State.CONNECTED)
            listener?.onConnected(this)
            PrinterManager.notifyConnected(this)
        }
    }

    fun disconnect() {
        if (state == State.DISCONNECTED) return
        changeState(State.DISCONNECTED)
        listener?.onDisconnected(this)
        PrinterManager.notifyDisconnected(this)
    }

    fun print(context: Context, data: Bitmap, copies: Int) = submit(context, Job(emptyList(), data, copies))

    fun print(context: Context, printData: Array<PrintData>, copies: Int, printingType: PrintingType) =
        submit(context, Job(printData.toList(), null, copies))

    private fun submit(context: Context, job: Job) {
        connect(context)
        handler.post {
            changeState(State.PRINTING)
            listener?.onPrinting(this)
            PrinterManager.notifyPrinting(this)
            jobs.add(job)
            changeState(State.CONNECTED)
            listener?.onPrinted(this)
            PrinterManager.notifyPrinted(this)
        }
    }

    private fun changeState(next: State) {
        state = next
        listener?.onStateChanged(this, next)
    }
}
