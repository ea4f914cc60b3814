package brivitia.common.utility

import android.content.Context
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException
import java.io.InputStream

object ImageUtil {

    /**
     * Ensures the directory exists and holds a .nomedia file, which keeps media scanners from
     * indexing its images; a failed create is only logged.
     */
    fun createNoMedia(directory: File) {
        if (!directory.exists()) {
            directory.mkdirs() //make the path
        }

        val file = File(directory, "/" + ".nomedia")
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * mkdir makes only the last level; the File overload then creates any missing parents with
     * mkdirs.
     */
    fun createNoMedia(path: String) {
        val directory = File(path)
        if (!directory.exists()) {
            directory.mkdir()
        }
        createNoMedia(directory)
    }

    /**
     * Returns null when the uri cannot be opened or its data cannot be read as Exif; the stream is
     * closed in every case.
     */
    fun getExifInterface(context: Context, uri: Uri): ExifInterface? {
        var ei: ExifInterface? = null

        var inputStream: InputStream? = null
        try {
            inputStream = context.contentResolver.openInputStream(uri)
            inputStream?.let {
                ei = ExifInterface(it)
            }

        } catch (e: Exception) {
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
            }

        }

        return ei
    }
}
