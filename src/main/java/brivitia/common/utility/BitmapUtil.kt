/*
 * Bitmap helpers for picked images. getBitmapFromUri decodes a content uri through a read-only
 * file descriptor, resize scales down to fit a box while keeping the aspect ratio, and rotate
 * turns the bitmap by the EXIF orientation read from the uri. A null receiver gives null from
 * resize and rotate, while a null uri gives null from getBitmapFromUri and no rotation in rotate.
 */
package brivitia.common.utility

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelFileDescriptor

import androidx.exifinterface.media.ExifInterface

fun ContentResolver?.getBitmapFromUri(uri: Uri?): Bitmap? {
    if (uri == null) return null
    return try {
        // Any failure returns null. This covers a null resolver (the !! below), an
        // unopenable uri, and data that decodes to null.
        val parcelFileDescriptor: ParcelFileDescriptor? = this?.openFileDescriptor(uri, "r")
        val fileDescriptor = parcelFileDescriptor!!.fileDescriptor
        val image: Bitmap? = BitmapFactory.decodeFileDescriptor(fileDescriptor)
        parcelFileDescriptor.close()
        image
    } catch (e: Exception) {
        null
    }
}

fun Bitmap?.resize(maxWidth: Int?, maxHeight: Int?): Bitmap? {
    val originalWidth = this?.width ?: 0
    val originalHeight = this?.height ?: 0
    // Scaling happens when either side exceeds its limit; otherwise the receiver is returned
    // as is. Example: 4000x3000 into 1000x1000 gives ratio 1.333 against 1.0, so the width is
    // fitted and the result is 1000x750.
    return if (originalWidth > maxWidth ?: 0 || originalHeight > maxHeight ?: 0) {
        val ratio = originalWidth.toFloat() / originalHeight.toFloat()
        try {
            // A null limit counts as 0 here, as it does in the comparison above.
            val resultRatio = (maxWidth?.toFloat() ?: 0f) / (maxHeight?.toFloat() ?: 0f)
            val width: Int
            val height: Int
            // A box that is relatively wider than the image fits the height. For example,
            // 3000x4000 into 1000x1000 has ratio 0.75 against 1.0, which gives 750x1000.
            if (resultRatio > ratio) {
                height = maxHeight ?: 0
                width = (height.toFloat() * ratio).toInt()
            } else {
                width = maxWidth ?: 0
                height = (width.toFloat() / ratio).toInt()
            }
            Bitmap.createScaledBitmap(this!!, width, height, true)
        } catch (e: Exception) {
            null
        }

    } else {
        this
    }
}

fun Bitmap?.rotate(context: Context, uri: Uri?): Bitmap? {
    val exifInterface =
        if (uri != null) ImageUtil.getExifInterface(context, uri)
        else null

    val orientation =
        exifInterface?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)

    // Only the three rotation tags turn the image. Flips, an undefined tag, missing EXIF or a null
    // uri all give 0.
    val rotate = when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> 0f
    }

    val oWidth = this?.width ?: 0
    val oHeight = this?.height ?: 0
    val width: Float = oWidth.toFloat() / oWidth
    val height: Float = oHeight.toFloat() / oHeight
    val matrix = Matrix().apply { postRotate(rotate) }
    matrix.postScale(width, height)

    // createBitmap applies the matrix to the whole bitmap, so a 90 or 270 turn swaps the sides;
    // for example, 4000x3000 becomes 3000x4000.
    return if (this != null) Bitmap.createBitmap(this, 0, 0, oWidth, oHeight, matrix, false)
    else null
}
