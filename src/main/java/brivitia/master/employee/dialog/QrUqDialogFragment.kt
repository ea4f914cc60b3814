/*
 * Shows the user's own code as a QR image in a dialog, with buttons to copy the code or share the
 * image. When the dialog starts, initial() wires the buttons and builds the QR bitmap at screen
 * width. Copy puts the code text on the clipboard. Share takes the bitmap already shown in the
 * image view, writes it to private storage, reads it back, and re-saves it to the external cache.
 * From there it goes to other apps through a send chooser.
 */
package brivitia.master.employee.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import brivitia.common.app.XApp
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.qr.GenerateQr
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.master.R

class QrUqDialogFragment : BaseDialogFragment() {
    private var myClip: ClipData? = null
    private var myClipboard: ClipboardManager? = null

    /**
     * Writes the bitmap as a full-quality PNG to "images/image.png" in app-private storage,
     * replacing the file each time. The Uri is parsed from the plain absolute path, so its path
     * equals the file path that shareCacheDirBitmap opens. If writing fails, the error is only
     * printed and the Uri is still returned.
     */
    private fun saveToInternalStorage(bitmapImage: Bitmap): Uri {
        val cw = ContextWrapper(context)
        val directory = cw.getDir("images", Context.MODE_PRIVATE)
        val mypath = File(directory, "image.png")
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(mypath)
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return Uri.parse(mypath.absolutePath)
    }

    private fun setClipboard(context: Context, text: String) {
        val sdk = Build.VERSION.SDK_INT
        // Below Honeycomb only the older text-only clipboard service exists, so the text is set on
        // it directly.
        if (sdk < Build.VERSION_CODES.HONEYCOMB) {
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as android.text.ClipboardManager
            clipboard.text = text
        } else {
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Copied Text", text)
            clipboard.setPrimaryClip(clip)
        }
        Toast.makeText(this.context, "Uq Copied", Toast.LENGTH_SHORT).show()
    }

    private fun shareCacheDirBitmap(uri: Uri) {
        // The Uri was built from a raw file path, so uri.path is the file path itself.
        val inputStream = FileInputStream(uri.path)
        val bmp = BitmapFactory.decodeStream(inputStream)
        inputStream.close()
        val file: File
        val fileStream: FileOutputStream
        try {
            file = File("${context?.externalCacheDir}/image.png")
            fileStream = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fileStream)
            fileStream.flush()
            fileStream.close()
            val uriFile: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriFile = FileProvider.getUriForFile(
                    activity!!,
                    activity!!.applicationContext?.packageName
                            + ".my.package.name.provider", file
                )
            } else {
                uriFile = Uri.fromFile(file)
            }
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, uriFile)
            intent.type = "image/*"
            startActivity(Intent.createChooser(intent, "Share Image"))
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        }
    }

    private fun shareUq() {
        // The drawable is cast to BitmapDrawable, so this expects the QR bitmap from initial() to
        // be set already.
        val bmp =
            (requireView().findViewById<XImageView>(R.id.imageView_QRCode).drawable as BitmapDrawable).bitmap
        shareCacheDirBitmap(saveToInternalStorage(bmp))
    }

    override fun initial() {
        requireView().findViewById<XImageView>(R.id.imageView_Share).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft)
            .setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    dismiss()
                }
            })

        requireView().findViewById<XTextView>(R.id.textView_ComName).text =
            XApp.getInstance()?.userInfo?.comName

        // The handler is created along with the Runnable object on the thread that calls
        // initial(). Posting through it runs the QR build and setImageBitmap back on that thread,
        // not on the new one.
        Thread(object : Runnable {
            var handler = Handler()
            override fun run() {
                handler.post(object : Runnable {
                    override fun run() {
                        val displayMetrics = DisplayMetrics()
                        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
                        val width = displayMetrics.widthPixels
                        val generateQr = GenerateQr()
                        // With no code available the QR encodes an empty string; the copy button
                        // below uses the same fallback.
                        val uq = XApp.getInstance()?.info?.proj_custcom_code ?: ""
                        val bitmap = generateQr.encodeQRCodeBitmap(uq, width)
                        requireView().findViewById<XImageView>(R.id.imageView_QRCode)
                            .setImageBitmap(bitmap)
                    }
                })
            }
        }).start()
        requireView().findViewById<XButton>(R.id.button_Copy).setOnXClickListener {
            val uq = XApp.getInstance()?.info?.proj_custcom_code ?: ""
            setClipboard(context!!, uq)
        }
        requireView().findViewById<XImageView>(R.id.imageView_Share)
            .setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    shareUq()
                }
            })
    }

    /**
     * Inflated with a null root, so the dialog's base class decides how the view is attached.
     */
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.fragment_qr_uq_dialog,
            null
        )
    }
}
