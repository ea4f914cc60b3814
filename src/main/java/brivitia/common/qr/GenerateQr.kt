/*
 * Turns a string into a square QR code bitmap using ZXing, or returns null when encoding fails.
 * Black modules are drawn on a white background, row by row, into an ARGB_8888 bitmap.
 */
package brivitia.common.qr

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.Hashtable

class GenerateQr {
    fun encodeQRCodeBitmap(str: String, width: Int): Bitmap? {
        val bitMatrix: BitMatrix

        try {
            val writer = MultiFormatWriter()
            val hintsMap = Hashtable<EncodeHintType, Any>()

            hintsMap[EncodeHintType.CHARACTER_SET] = "UTF-8"
            // Uses error correction level M and a margin of 0, so the writer adds no quiet zone
            // around the code.
            hintsMap[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
            hintsMap[EncodeHintType.MARGIN] = 0

            // The same `width` is passed as both width and height, so the requested area is always
            // square.
            bitMatrix = writer.encode(str, BarcodeFormat.QR_CODE, width, width, hintsMap)
        }
        catch (e: IllegalArgumentException) {
            // ZXing rejects invalid arguments, such as empty contents, with this exception;
            // callers get null instead of a crash.
            return null
        }
        catch (e: WriterException) {
            // Text too long for a QR code at this error correction level.
            return null
        }

        val bitMatrixWidth = bitMatrix.width
        val bitMatrixHeight = bitMatrix.height
        // The buffer is row-major: pixel (x, y) is at index y * width + x. For example, in a
        // 100-wide matrix, (3, 2) is at index 203.
        val pixels = IntArray(bitMatrixWidth * bitMatrixHeight)
        val background = 0xFFFFFFFF.toInt() // opaque white BG
        val foreground = 0xFF000000.toInt() // opaque black

        for (y : Int in 0 until bitMatrixHeight) {
            val offset = y * bitMatrixWidth
            for (x : Int in 0 until bitMatrixWidth) {
                pixels[offset + x] = if (bitMatrix[x, y]) foreground else background
            }
        }

        val bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888)
        // The stride equals the matrix width because the rows are packed with no padding.
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight)
        return bitmap
    }
}
