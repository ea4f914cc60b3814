/*
 * Fetches report PDFs from the configured API and prints receipt images on USB, LAN or Bluetooth
 * printers. Reports are built from objId, rptId and pointId, saved into the public Downloads
 * folder (through DownloadManager in loadPdf or a Volley request in loadPdf2), and opened by
 * displayPdf through a chooser. The high-level print overloads check the XApp settings, load the
 * first printer-data image with Picasso, and pass the bitmap and a Gson copy of the saved printer
 * to the bitmap overload. That overload finds or registers the printer in PrinterManager and
 * prints. If the connection fails, SelectPrinterDialogFragment opens so the user can pick another
 * printer; printTest instead connects a fresh printer directly and prints three text lines.
 */
package brivitia.commonprinter

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley
import com.squareup.picasso.Picasso
import com.brivitia.printer.BTHPrinter
import com.brivitia.printer.LANPrinter
import com.brivitia.printer.PrintData
import com.brivitia.printer.Printer
import com.brivitia.printer.PrinterInfo
import com.brivitia.printer.PrinterInterface
import com.brivitia.printer.PrinterManager
import com.brivitia.printer.PrinterManagerInterface
import com.brivitia.printer.USBPrinter
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import brivitia.common.api.InputStreamRequest
import brivitia.common.app.XApp
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.toStringFormat
import brivitia.commonprinter.dialog.SelectPrinterDialogFragment
import brivitia.commonprinterapi.GetPrinterModel

/**
 * Has no fields of its own: settings come from the XApp singleton, and known printers plus their
 * event listener live in PrinterManager, so any instance behaves the same.
 */
class PrinterCommon {

    /**
     * Returns true only when both external-storage read and write are already granted; otherwise
     * it starts the system prompt and returns false at once, so the caller must wait for the
     * activity's permission result and call again.
     */
    fun checkReadFilePermission(activity: Activity): Boolean {

        val permission1 = ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE)
        val permission2 = ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE)

        if (permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED) {
            return true
        }

        // Request code 99 is the value the activity's onRequestPermissionsResult receives for this
        // prompt.
        ActivityCompat.requestPermissions(
            activity!!,
            arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
            99
        )

        return false
    }

    /**
     * Opens a file in the Downloads folder by the bare name that loadPdf and loadPdf2 hand to
     * onNext. onNext runs right after the chooser starts, not after the viewer closes.
     */
    fun displayPdf(activity: Activity, fileName: String, onNext: () -> Unit) {

        var file =
            File(
                Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS + "/" + fileName
            )
        var intent: Intent? = null

        val path: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                activity,
                activity.applicationContext?.packageName + ".my.package.name.provider",
                file
            )
        } else {
            Uri.fromFile(file)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read the content URI without
            // any storage permission of its own.
            intent = Intent(Intent.ACTION_VIEW)
            intent.setData(path)
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // Below N a plain file URI is accepted, and the PDF MIME type limits the chooser to
            // apps that handle PDFs.
            intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(path, "application/pdf")
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        activity.startActivity(Intent.createChooser(intent, "Open Report"))

        onNext()
    }

    /**
     * Enqueues the report in the system DownloadManager and reports through a completion
     * broadcast. The file name joins the ids and a timestamp, e.g. objId 5, rptId 2, pointId 7
     * gives 5_2_7_<yyyyMMdd HH:mm:ss>.pdf; a null rptId appears as the text "null" in both the
     * name and the query.
     */
    fun loadPdf(
        activity: Activity,
        objId: Int,
        rptId: Int? = 0,
        pointId: Int,
        onError: () -> Unit = {},
        onNext: (filePath:String) -> Unit
    ) {
        // If XApp or its info is missing, each value becomes an empty string instead of failing
        // here.
        var chName = XApp.getInstance()?.info?.chName ?: ""
        var global = XApp.getInstance()?.info?.global ?: ""
        var baseAPI = XApp.getInstance()?.info?.baseUrlAPI ?: ""

        val name = "$objId" + "_" + "${rptId}" + "_" + "$pointId" + "_" +
                Calendar.getInstance().time.toStringFormat("yyyyMMdd HH:mm:ss") + ".pdf"

        // The values are joined into the query without URL-encoding, so chName and global must
        // already be URL-safe.
        val pathFile =
            "${baseAPI!!}" + "/" + "Report/ReportPrint?Ch_Name=" + chName + "&Global=" + global + "&Obj_Id=${objId}&Point_Id=${pointId}&Rpt_Id=${rptId}"

        val request = DownloadManager.Request(Uri.parse(pathFile))
        // Downloads is the same folder that displayPdf reads from, so the name passed to onNext
        // can be opened directly.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        val manager: DownloadManager =
            activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // The download id is kept so the receiver below can tell this download apart from others.
        val enqueue: Long = manager.enqueue(request)

        // ACTION_DOWNLOAD_COMPLETE is broadcast for every finished download. The receiver
        // therefore ignores other ids and unregisters itself only when its own download arrives.
        activity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(ctxt: Context, intent: Intent) {
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                if (enqueue == id) {
                    activity.unregisterReceiver(this)
                    // The completion broadcast is also sent for failed downloads, so the stored
                    // status is checked. An empty cursor counts as a failure.
                    val ok = manager.query(DownloadManager.Query().setFilterById(id)).use { c ->
                        c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                    }
                    if (ok) {
                        onNext(name)
                    } else {
                        onError()
                    }
                }
            }
        }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    /**
     * Builds the same file name and URL as loadPdf, but fetches the bytes through Volley and
     * writes the file itself, so failures reach onError with a message.
     */
    fun loadPdf2(
        activity: Activity,
        objId: Int,
        rptId: Int? = 0,
        pointId: Int,
        onNext: (filePath:String) -> Unit,
        onError:(message:String?) -> Unit
    ) {
        var chName = XApp.getInstance()?.info?.chName ?: ""
        var global = XApp.getInstance()?.info?.global ?: ""
        var baseAPI = XApp.getInstance()?.info?.baseUrlAPI ?: ""

        val name = "$objId" + "_" + "${rptId}" + "_" + "$pointId" + "_" +
                Calendar.getInstance().time.toStringFormat("yyyyMMdd HH:mm:ss") + ".pdf"

        val pathFile =
            "${baseAPI!!}" + "/" + "Report/ReportPrint?Ch_Name=" + chName + "&Global=" + global + "&Obj_Id=${objId}&Point_Id=${pointId}&Rpt_Id=${rptId}"

        val request = InputStreamRequest(
            pathFile,
            Response.Listener { response ->
                if (response != null) {
                    // A write error, such as a missing storage permission, is caught and passed to
                    // onError with the exception message. onNext gets the bare file name only
                    // after use has closed the stream.
                    try {
                        val output = FileOutputStream("${Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS)}/$name")
                        output.use {
                            it.write(response)
                        }

                        onNext(name)
                    }catch (e:Exception){
                        onError(e.message)
                    }

                }
            },
            Response.ErrorListener {
                // A null networkResponse means no HTTP reply arrived, such as on a timeout or with
                // no connection, and is reported with the internet_lost_connect string. When a
                // reply did arrive, Volley's message is preferred; if there is none, the response
                // body is decoded as UTF-8.
                if (it.networkResponse != null) {

                    if (it.message != null) {
                        onError(it.message!!)
                    } else if (it.networkResponse.data != null) {
                        onError(it.networkResponse.data.toString(Charsets.UTF_8))
                    } else {
                        return@ErrorListener
                    }

                } else {
                    onError(activity.getString(R.string.internet_lost_connect))
                }

            })

        // Each call creates its own queue, and the finished-listener stops it, so the queue's
        // threads do not outlive this single download.
        val volley = Volley.newRequestQueue(activity, HurlStack())
        volley.addRequestFinishedListener<Any> { volley.stop() }

        // The timeout is 30000 ms with one retry. A multiplier of 1.0 grows the retry's timeout by
        // 30000 to 60000 ms, so a server that never answers reaches onError after about 90
        // seconds.
        request.setRetryPolicy(DefaultRetryPolicy(30000, 1, 1.0f))

        volley.add(request)
    }

    /**
     * Picks the printer from connectDestTypIdx: 2 is USB matched by macAddress, 3 is LAN matched
     * by iPAddress, and 4 is Bluetooth matched by macAddress. A registered printer with the same
     * type and address is reused; otherwise a new one is created and added to PrinterManager. Any
     * other index leaves printer null.
     */
    fun print(
        context: Context,
        data: Bitmap,
        mPrinter: GetPrinterModel.Response.PrinterResponse,
        listener: CorePrinterCommonListener?
    ) {

        // Select Printer
        var printer: Printer? = null
        when (mPrinter.connectDestTypIdx) {
            2 -> {
                printer = PrinterManager.getPrinters()
                    .find { it.printerInfo.type == Printer.Type.USB && it.printerInfo.address == mPrinter.macAddress }
                    ?: USBPrinter(
                        PrinterInfo(
                            mPrinter.macAddress ?: "",
                            Printer.Type.USB,
                            mPrinter.destName ?: "Unknown"
                        )
                    ).also { PrinterManager.addPrinter(it) }
            }

            3 -> {
                printer = PrinterManager.getPrinters()
                    .find { it.printerInfo.type == Printer.Type.LAN && it.printerInfo.address == mPrinter.iPAddress }
                    ?: LANPrinter(
                        PrinterInfo(
                            mPrinter.iPAddress ?: "",
                            Printer.Type.LAN,
                            mPrinter.destName ?: "Unknown"
                        )
                    ).also { PrinterManager.addPrinter(it) }
            }

            4 -> {
                printer = PrinterManager.getPrinters()
                    .find { it.printerInfo.type == Printer.Type.BLUETOOTH && it.printerInfo.address == mPrinter.macAddress }
                    ?: BTHPrinter(
                        PrinterInfo(
                            name = mPrinter.destName ?: "Unknown",
                            type = Printer.Type.BLUETOOTH,
                            address = mPrinter.macAddress ?: ""
                        )
                    ).also { PrinterManager.addPrinter(it) }

            }
        }

        // Print Data
        if(PrinterManager.getPrinters().isNotEmpty()){
            // The registry entry is found by PrinterInfo equality with the printer chosen above,
            // and exactly one copy is printed.
            val printerSelect = PrinterManager.getPrinters().firstOrNull { it.printerInfo == printer?.printerInfo }
            printerSelect?.print(context = context, data = data, copies = 1)

            // This replaces PrinterManager's single global listener, so any listener set earlier
            // stops receiving events. Only connection failure and the printed event reach the
            // caller; the other events are just logged.
            PrinterManager.setPrinterManagerListener(object : PrinterManagerInterface {
                override fun onConnected(printer: Printer) {
                    Log.d("PRINTER", "onConnected")
                }

                override fun onConnecting(printer: Printer) {
                    Log.d("PRINTER", "onConnecting")
                }

                override fun onConnectionFail(printer: Printer, e: Exception) {
                    Log.d("PRINTER", "onConnectionFail")
                    listener?.onConnectionFail()
                }

                override fun onDisconnected(printer: Printer) {
                    Log.d("PRINTER", "onDisconnected")
                }

                override fun onPrinted(printer: Printer) {
                    Log.d("PRINTER", "onPrinted")
                    listener?.onPrinted()
                }

                override fun onPrinting(printer: Printer) {
                    Log.d("PRINTER", "onPrinting")
                }

            })

        }
    }

    /**
     * Reports success through listener.onPrinted without printing when printing is turned off,
     * when the amount is too low, or when there is no printer data. For example, with
     * minimumAmountPrinter 100 and d 50.0, nothing prints unless printAlways is true. A minimum of
     * 0 turns the amount check off.
     */
    fun print(context: Context, data: GetPrinterModel.Response?, d: Double, printAlways: Boolean, listener: CorePrinterCommonListener?, fragmentManager: FragmentManager) {
        // check print?
        val usePrint = XApp.getInstance()?.usePrinter ?: true
        if (!usePrint) {
            listener?.onPrinted()
            return
        }
        // skip amounts below the configured minimum unless forced
        if ((XApp.getInstance()?.minimumAmountPrinter ?: 0f) > 0f) {
            if (d < (XApp.getInstance()?.minimumAmountPrinter ?: 0f) && !printAlways) {
                listener?.onPrinted()
                return
            }
        }
        // nothing to print
        val countPrinter = if (data?.printerDataResponse != null) data.printerDataResponse?.size else 0
        if (countPrinter!! <= 0) {
            listener?.onPrinted()
            return
        }

        // Only the first printer-data entry's url is printed; any further entries are ignored.
        val url = data?.printerDataResponse!![0].url

        // Check Select Printer
        if ((XApp.getInstance()?.printer?.destId ?: 0) <= 0) {
                val fragmentX = SelectPrinterDialogFragment.newInstance(
                    data?.printerResponse,
                    qrLink = url ?: ""
                )
            fragmentX.isCancelable = false
            fragmentX.show(fragmentManager, "")
            fragmentX.setCorePrinterCommonListener(listener)
            return
        }

        // isFirst limits the fallback dialog to once per call. After a connection failure, a later
        // onPrinted is no longer forwarded, so the dialog handles the outcome. If context is not
        // an AppCompatActivity, failures are not acted on.
        var isFirst = true
        val printListener = object : CorePrinterCommonListener() {
            override fun onCancel() {
                listener?.onCancel()
            }

            // Printer Connect Fail
            override fun onConnectionFail() {
                    if (isFirst) {
                        when (context) {
                            is AppCompatActivity -> {
                                isFirst = false
                                // Showing a Toast and a fragment must happen on the main thread,
                                // hence runOnUiThread.
                                context?.runOnUiThread {
                                    Toast.makeText(context, "Connect Printer Fail !!", Toast.LENGTH_LONG).show()

                                    val fragmentX = SelectPrinterDialogFragment.newInstance(
                                        data?.printerResponse,
                                        qrLink = url ?: ""
                                    )
                                    fragmentX.isCancelable = false
                                    fragmentX.show(fragmentManager, "")
                                    fragmentX.setCorePrinterCommonListener(listener)

                                }
                            }
                        }
                    }
            }

            // Printed ok
            override fun onPrinted() {
                if(isFirst){
                    listener?.onPrinted()
                }
            }


        }


        //image View
        val image = ImageView(context)
        // Serializing the saved printer to JSON and parsing it back produces a separate
        // PrinterResponse object. If parsing throws, printerCopy is null and the loaded image is
        // not printed.
        val json = XApp.getInstance()?.printer
        val jsonString = gsonCreate().toJson(json)
        val printerCopy: GetPrinterModel.Response.PrinterResponse? = try {
            gsonCreate().fromJson(jsonString, GetPrinterModel.Response.PrinterResponse::class.java)
        } catch (ex: Exception) {
            null
        }


        // Picasso loads baseUrlAPI/url into a throwaway ImageView. Its drawable is a
        // BitmapDrawable subclass, so the cast gives the decoded bitmap. If the load fails, the
        // caller gets onCancel.
        Picasso.get()
            .load("${XApp.getInstance()?.info?.baseUrlAPI}/$url")
            .into(image, object : com.squareup.picasso.Callback {
                override fun onSuccess() {
                    val drawable = image.drawable
                    val bitmap = (drawable as BitmapDrawable).bitmap
                    if (bitmap != null && printerCopy != null) {
                        print(context, bitmap, printerCopy, printListener)
                    }
                }

                override fun onError(e: Exception?) {
                    listener?.onCancel()
                }
            });
    }

    /**
     * Works like the amount-aware overload but has no minimum-amount check: the printing switch,
     * the empty-data check, printer selection, the one-time fallback dialog and the image load all
     * behave the same way.
     */
    fun print(context: Context, data: GetPrinterModel.Response?, listener: CorePrinterCommonListener?, fragmentManager: FragmentManager) {
        // check print?
        val usePrint = XApp.getInstance()?.usePrinter ?: true
        if (!usePrint) {
            listener?.onPrinted()
            return
        }
        // nothing to print
        val countPrinter = if (data?.printerDataResponse != null) data.printerDataResponse?.size else 0
        if (countPrinter!! <= 0) {
            listener?.onPrinted()
            return
        }

        val url = data?.printerDataResponse!![0].url

        // Check Select Printer
        if ((XApp.getInstance()?.printer?.destId ?: 0) <= 0) {
            val fragmentX = SelectPrinterDialogFragment.newInstance(
                data?.printerResponse,
                qrLink = url ?: ""
            )
            fragmentX.isCancelable = false
            fragmentX.show(fragmentManager, "")
            fragmentX.setCorePrinterCommonListener(listener)
            return
        }

        var isFirst = true
        val printListener = object : CorePrinterCommonListener() {
            override fun onCancel() {
                listener?.onCancel()
            }

            // Printer Connect Fail
            override fun onConnectionFail() {
                // The first connection failure shows a Toast and reopens the selection dialog.
                // Clearing isFirst suppresses later failures and stops forwarding onPrinted for
                // this call.
                if (isFirst) {
                    when (context) {
                        is AppCompatActivity -> {
                            isFirst = false
                            context?.runOnUiThread {
                                Toast.makeText(context, "Connect Printer Fail !!", Toast.LENGTH_LONG).show()

                                val fragmentX = SelectPrinterDialogFragment.newInstance(
                                    data?.printerResponse,
                                    qrLink = url ?: ""
                                )
                                fragmentX.isCancelable = false
                                fragmentX.show(fragmentManager, "")
                                fragmentX.setCorePrinterCommonListener(listener)

                            }
                        }
                    }
                }
            }

            // Printed ok
            override fun onPrinted() {
                if(isFirst){
                    listener?.onPrinted()
                }
            }


        }


        //image View
        val image = ImageView(context)
        val json = XApp.getInstance()?.printer
        val jsonString = gsonCreate().toJson(json)
        val printerCopy: GetPrinterModel.Response.PrinterResponse? = try {
            gsonCreate().fromJson(jsonString, GetPrinterModel.Response.PrinterResponse::class.java)
        } catch (ex: Exception) {
            null
        }

        // The image URL joins baseUrlAPI and the first entry's url; a missing baseUrlAPI appears
        // as "null" in the path.
        Picasso.get()
            .load("${XApp.getInstance()?.info?.baseUrlAPI}/$url")
            .into(image, object : com.squareup.picasso.Callback {
                override fun onSuccess() {
                    val drawable = image.drawable
                    val bitmap = (drawable as BitmapDrawable).bitmap
                    if (bitmap != null && printerCopy != null) {
                        print(context, bitmap, printerCopy, printListener)
                    }
                }

                override fun onError(e: Exception?) {
                    listener?.onCancel()
                }
            });
    }

    /**
     * Builds a new printer that is not added to PrinterManager and uses its own per-printer
     * listener. When it connects, it prints a centered "PRINT TEST" line, the device name, and the
     * current timestamp as text. It disconnects and calls listener.onPrinted once the print is
     * done. A null mPrinter returns without any callback.
     */
    fun printTest(activity: AppCompatActivity, mPrinter: GetPrinterModel.Response.PrinterResponse?, listener: CorePrinterCommonListener?) {
        if (mPrinter == null) return
        val list = arrayOf(
            PrintData(
                "PRINT TEST",
                PrintData.Alignment.CENTER
            ),
            PrintData(
                "DeviceName",
                "${XApp.getInstance()?.deviceInfo?.deviceName ?: ""}"
            ),
            PrintData(
                Calendar.getInstance().time.toStringFormat(
                    "yyyy-MM-dd'T'HH:mm:ss"
                ) ?: "", PrintData.Alignment.CENTER
            )
        )

        // A connectDestTypIdx other than 2, 3 or 4 leaves this null, so the safe calls below do
        // nothing.
        var printer: Printer? = null

        when (mPrinter.connectDestTypIdx) {
            2 -> {
                printer = USBPrinter(
                    PrinterInfo(
                        mPrinter.macAddress ?: "",
                        Printer.Type.USB,
                        mPrinter.destName ?: "Unknown"
                    )
                )
            }

            3 -> {
                printer = LANPrinter(
                    PrinterInfo(
                        mPrinter.iPAddress ?: "",
                        Printer.Type.LAN,
                        mPrinter.destName ?: "Unknown"
                    )
                )
            }

            4 -> {
                printer = BTHPrinter(
                    PrinterInfo(
                        name = mPrinter.destName ?: "Unknown",
                        type = Printer.Type.BLUETOOTH,
                        address = mPrinter.macAddress ?: ""
                    )
                )
            }
        }

        printer?.connect(activity)
        printer?.setOnPrinterEventListener(object : PrinterInterface {
            override fun onConnected(printer: Printer) {
                Log.d("PRINTER", "onConnected")
                // Print Text
                printer.print(
                    context = activity,
                    printData = list,
                    copies = 1,
                    printingType = Printer.PrintingType.TEXT
                )
            }

            // A connection failure only shows a Toast; the listener gets no callback in this case.
            override fun onConnectionFail(printer: Printer, e: Exception) {
                Log.d("PRINTER", "onConnectionFail")
                activity.runOnUiThread {
                    Toast.makeText(
                        activity,
                        "Printer fail to connect.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onDisconnected(printer: Printer) {
                Log.d("PRINTER", "onDisconnected")
            }

            // Disconnecting here frees the port or socket, because this printer is not kept in
            // PrinterManager for reuse.
            override fun onPrinted(printer: Printer) {
                Log.d("PRINTER", "onPrinted")
                // disconnect
                printer.disconnect()
                listener?.onPrinted()
            }

            override fun onPrinting(printer: Printer) {
                Log.d("PRINTER", "onPrinting")
            }

            override fun onStateChanged(printer: Printer, state: Printer.State) {
                Log.d("PRINTER", "onStateChanged")
            }
        })
    }


}
