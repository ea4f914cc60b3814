/*
 * Shows a dialog listing the printers passed in as arguments; tapping one downloads the report
 * image with Picasso and sends its bitmap to PrinterCommon for printing. The printer list and
 * report path come from arguments in initial() or from saved state in onRestoreState(), and both
 * paths then call setAdapter() to fill the list. The loading progress shown in print() is
 * dismissed in the print-success, connection-failure and image-load-failure callbacks. The caller
 * learns the outcome through mlistener: onPrinted after a successful print, or onCancel from the
 * right-hand button.
 */
package brivitia.commonprinter.dialog

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.preferences.PrinterPreferences
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getColorX
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.commonprinter.CorePrinterCommonListener
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinter.R
import brivitia.commonprinter.adapter.PrinterSelectPrinterRecyclerAdapter
import brivitia.commonprinterapi.GetPrinterModel

/**
 * ARG keys carry the newInstance arguments, and SS keys carry the same values plus the selected
 * printer through saved instance state.
 */
private const val ARG_DATA_PRINTER = "ARG_DATA_PRINTER"
private const val ARG_URL_REPORT = "ARG_URL_REPORT"
private const val SS_DATA_PRINTER = "SS_DATA_PRINTER"
private const val SS_URL_REPORT = "SS_URL_REPORT"
private const val SS_PRINTER_SELECT = "SS_PRINTER_SELECT"

class SelectPrinterDialogFragment: BaseDialogFragment() {
    companion object {

        /**
         * The list may be null; initial() then falls back to an empty list. qrLink is stored as
         * the report path that print() appends to the API base URL.
         */
        fun newInstance(data: ArrayList<GetPrinterModel.Response.PrinterResponse>?, qrLink: String): SelectPrinterDialogFragment =
            SelectPrinterDialogFragment().apply {
                arguments = Bundle()
                arguments?.putParcelableArrayList(ARG_DATA_PRINTER, data)
                arguments?.putString(ARG_URL_REPORT, qrLink)
            }
    }

    /**
     * Set through setCorePrinterCommonListener; it receives onPrinted or onCancel from this
     * dialog.
     */
    var mlistener: CorePrinterCommonListener? = null
    /**
     * Assigned by a list tap just before print() runs, and kept in saved state.
     */
    var printerSelect: GetPrinterModel.Response.PrinterResponse? = null
    var dataPrinter: ArrayList<GetPrinterModel.Response.PrinterResponse> = arrayListOf()
    /**
     * Relative report path; print() builds the image URL as base URL, a slash, then this value.
     */
    var urlReport: String? = ""

    // Loads the report image from the API and prints it on the selected printer.
    private fun print() {
        // The progress stays up while Picasso loads the image asynchronously; onPrinted,
        // onConnectionFail and onError each dismiss it.
        showLoadingProgress(activity, childFragmentManager)
        // This ImageView is never added to the layout; it only serves as Picasso's target so the
        // loaded drawable's bitmap can be read.
        val imageView = ImageView(context)
        // For example, base URL B and report path P load "B/P".
        Picasso.get().load("${XApp.instance?.info?.baseUrlAPI}/${urlReport}").into(imageView, object: Callback {
            override fun onSuccess() {
                (imageView.drawable as BitmapDrawable).bitmap?.let { bitmap ->
                    if (printerSelect != null) {
                        // Printing goes ahead only when the host activity is an AppCompatActivity,
                        // because PrinterCommon.print is passed that activity.
                        activity?.let { activity ->
                            when(activity){
                                is AppCompatActivity -> {
                                    PrinterCommon().let { printerCommon ->
                                        printerCommon.print(activity, bitmap, printerSelect!!, object: CorePrinterCommonListener() {
                                            // On success the dialog clears the progress, may save
                                            // the printer as the default, notifies the caller, and
                                            // closes.
                                            override fun onPrinted() {
                                                dismissLoadingProgress(this@SelectPrinterDialogFragment.activity, childFragmentManager)
                                                // Remember the chosen printer when no printer has been saved yet.
                                                if((XApp.instance?.printer?.destId ?: 0) <= 0) {
                                                    // The selected printer becomes PrinterPreferences
                                                    // through a JSON round trip, so fields with matching
                                                    // names carry over. A missing or non-positive destId
                                                    // counts as having no saved printer.
                                                    val json = gsonCreate().toJson(printerSelect)
                                                    val printer: PrinterPreferences? = try {
                                                        gsonCreate().fromJson(json, PrinterPreferences::class.java)
                                                    } catch (e: Exception) {
                                                        null
                                                    }
                                                    XApp.updatePrinter(printer!!)
                                                }
                                                // The caller is notified before dismiss(), so it
                                                // hears of the print while the dialog still exists.
                                                mlistener?.onPrinted()
                                                dismiss()
                                            }

                                            override fun onConnectionFail() {
                                                dismissLoadingProgress(this@SelectPrinterDialogFragment.activity, childFragmentManager)
                                                // The alert goes through runOnUiThread so it appears
                                                // on the main thread, whichever thread the printer
                                                // callback runs on. The dialog stays open, so the
                                                // user can tap another printer.
                                                this@SelectPrinterDialogFragment.activity?.runOnUiThread {
                                                    AlertIntervalDialog.Builder()
                                                        .setMessage("Connection Printer Fail !!")
                                                        .setInterval(2000)
                                                        .show(childFragmentManager)
                                                }
                                            }
                                        })
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Image load failure shows a timed alert with an interval of 2000 and leaves the
            // dialog open.
            override fun onError(e: Exception?) {
                dismissLoadingProgress(activity, childFragmentManager)
                activity?.runOnUiThread {
                    AlertIntervalDialog.Builder()
                        .setMessage("Data Report load Fail !!")
                        .setInterval(2000)
                        .show(childFragmentManager)
                }
            }
        })
    }

    /**
     * On the first call it sets a vertical linear layout and a new adapter with a click handler.
     * Later calls, such as after a state restore, give the existing adapter the current list and
     * redraw every row.
     */
    private fun setAdapter() {
        when(requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter){
            null -> {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(context)
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = PrinterSelectPrinterRecyclerAdapter(dataPrinter).also {
                    // The tapped row's printer is stored first, because print() reads
                    // printerSelect when the image arrives.
                    it.setOnItemClickListener { _, data ->
                        printerSelect = data
                        print()
                    }
                }
            }
            else -> {
                when(val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter){
                    is PrinterSelectPrinterRecyclerAdapter -> {
                        adapter.data = dataPrinter
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Uses the themed color12 and falls back to the plain color12 resource. It returns 0 when
     * there is no context.
     */
    override fun getBackgroundColor(): Int {
        return getColorResourceTheme(context, brivitia.common.R.color.color12)
            ?: context?.let { getColorX(it, brivitia.common.R.color.color12) } ?: 0
    }

    fun setCorePrinterCommonListener(listener: CorePrinterCommonListener?) {
        this@SelectPrinterDialogFragment.mlistener = listener
    }

    override fun initial() {
        // Missing arguments become an empty list and an empty path, so setAdapter() always gets a
        // non-null list.
        dataPrinter = arguments?.getParcelableArrayList(ARG_DATA_PRINTER) ?: arrayListOf()
        urlReport = arguments?.getString(ARG_URL_REPORT) ?: ""
        setAdapter()
    }

    /**
     * Entries missing from saved state fall back to an empty list and an empty path. printerSelect
     * stays null if none was saved.
     */
    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        dataPrinter = ss?.getParcelableArrayList(
            SS_DATA_PRINTER
        ) ?: arrayListOf()
        urlReport = ss?.getString(SS_URL_REPORT) ?: ""
        printerSelect = ss?.getParcelable(SS_PRINTER_SELECT)
        setAdapter()
    }

    /**
     * Saves the list, path and current selection so onRestoreState can rebuild the same dialog.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA_PRINTER, dataPrinter)
        outState.putString(SS_URL_REPORT, urlReport)
        outState.putParcelable(SS_PRINTER_SELECT, printerSelect)
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_select_printer_dialog, null)

    override fun setWidgetEvent() {
        // The right-hand button cancels: it reports onCancel to the caller and then closes the
        // dialog without printing.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).setOnClickListener(object: OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                mlistener?.onCancel()
                dismiss()
            }
        })
    }
}
