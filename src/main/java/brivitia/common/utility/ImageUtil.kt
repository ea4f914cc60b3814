/*
 * Starts camera and gallery picks and loads remote images into views. openCamera gets a target Uri
 * from getUriFromCamera, which first makes the DCIM/BRIVITIA folder with a .nomedia file through
 * ImageUtil.createNoMedia. It then wraps that Uri in a capture intent from getIntentForCamera and
 * returns it, so the caller can find the photo when the result for requestCode arrives.
 * openGallery sends a GET_CONTENT chooser for images and returns nothing. loadUrl hands a
 * non-empty URL to Glide, and getExifInterface reads EXIF data from a content Uri.
 */
package brivitia.common.utility

import android.content.Context
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException
import java.io.InputStream
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import java.text.SimpleDateFormat
import java.util.Date
import brivitia.common.R

fun getIntentForCamera(uri: Uri?): Intent? {
    // Any exception while building the intent makes this return null.
    return try {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The camera app is told to write its photo to uri through EXTRA_OUTPUT.
            putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }
    } catch (e: Exception) {
        null
    }
}

fun getIntentForGallery(allowMultiple: Boolean? = null): Intent = Intent(Intent.ACTION_GET_CONTENT).apply {
    addCategory(Intent.CATEGORY_OPENABLE)
    // A null allowMultiple means single selection.
    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple ?: false)
    type = "image/*"
}

/**
 * Builds a timestamped path under DCIM/BRIVITIA without creating the file. Names go down to the
 * second, so two captures within one second share a name.
 */
fun getUriFromCamera(context: Context?): Uri? {
    val imageDirPath = Environment.getExternalStorageDirectory().toString() + "//DCIM/BRIVITIA"

    // The String form of createNoMedia creates the folder and a .nomedia file, so the mkdir below
    // normally finds the folder already there.
    ImageUtil.createNoMedia(imageDirPath)

    // The pattern yields IMG_yyyy_MM_dd_HH_mm_ss.jpg, filled with the current local time.
    val imageFileName = "IMG_" + SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(Date()) + ".jpg"

    val imageDir = File(imageDirPath)
    if (!imageDir.exists()) {
        imageDir.mkdir()
    }

    val imageFile = File(imageDirPath + "/" + imageFileName)

    // From API 24 (N) a content Uri comes from FileProvider with the authority packageName plus
    // .file.provider, and a null context gives null. getUriForFile throws if no provider has that
    // authority. Older versions return a plain file Uri even with a null context.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        context?.let { FileProvider.getUriForFile(it, "${it.packageName}.file.provider", imageFile) }
    else
        Uri.fromFile(imageFile)
}


fun ImageView.loadUrl(context: Context, s: String?, defaultDrawable: Int? = null, radius: Int = 0) {
    // A null or empty s does nothing and leaves the view as it is.
    s?.let {
        if (it.isNotEmpty()) {
            val placeholderResId = defaultDrawable ?: R.drawable.no_product
            val options = Glide
                .with(context)
                .load(s)
            // With a positive radius the image is center-cropped, then its corners are rounded by
            // radius pixels. Otherwise it is decoded as ARGB_8888 at its original size without
            // cropping.
            if (radius > 0) {
                options.transform(CenterCrop(), RoundedCorners(radius))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(placeholderResId)
                    .into(this)
            } else {
                options.apply(
                    RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .override(Target.SIZE_ORIGINAL)
                )
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(placeholderResId)
                    .into(this)
            }
        }
    }
}

/**
 * Returns the target Uri even when this is null and nothing is started. Any caught exception is
 * shown as a short toast and yields null.
 */
fun Activity?.openCamera(requestCode: Int): Uri? {
    return try {
        val uri = getUriFromCamera(this?.applicationContext)

        val intentCamera = getIntentForCamera(uri)
        this?.startActivityForResult(
            Intent.createChooser(
                intentCamera
                , this.getString(R.string.take_picture)
            )
            , requestCode)
        uri
    } catch (e: Exception) {
        Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
        null
    }
}

/**
 * Takes an explicit context because the fragment may be null. The result for requestCode arrives
 * in the fragment's onActivityResult.
 */
fun Fragment?.openCamera(context: Context, requestCode: Int): Uri? {
    return try {
        val uri = getUriFromCamera(context)

        val intentCamera = getIntentForCamera(uri)

        this?.startActivityForResult(
            Intent.createChooser(
                intentCamera
                , this.getString(R.string.take_picture)
            )
            , requestCode)

        uri
    } catch (e: Exception) {
        Toast.makeText(context, e.message.toString(), Toast.LENGTH_SHORT).show()
        null
    }
}

/**
 * Returns no Uri; the picked content comes back in the result data for requestCode.
 */
fun Activity?.openGallery(requestCode: Int, allowMultiple: Boolean? = null) {
    this?.startActivityForResult(Intent.createChooser(getIntentForGallery(allowMultiple), this.getString(R.string.select_picture)), requestCode)
}

fun Fragment?.openGallery(requestCode: Int, allowMultiple: Boolean? = null) {
    this?.startActivityForResult(Intent.createChooser(getIntentForGallery(allowMultiple), this.getString(R.string.select_picture))
        , requestCode
    )
}

// Plain form with the image view first, used by several adapters.
@JvmName("loadUrlOf") fun loadUrl(imageView: ImageView, context: Context, s: String?, defaultDrawable: Int? = null, radius: Int = 0) = imageView.loadUrl(context, s, defaultDrawable, radius)

object ImageUtil {

    // Creates the full folder path, then an empty .nomedia file if absent. A failed create is only
    // printed, so callers carry on.
    fun createNoMedia(directory: File) {
        if (!directory.exists()) {
            directory.mkdirs() //make the path
        }

        // The leading slash in the child name still resolves to a file inside directory.
        val file = File(directory, "/" + ".nomedia")
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    // mkdir makes only the last folder, so a missing parent is left to mkdirs in the File form.
    fun createNoMedia(path: String) {
        val directory = File(path)
        if (!directory.exists()) {
            directory.mkdir()
        }
        createNoMedia(directory)
    }

    // Returns null when the stream cannot be opened or parsing fails, because errors are
    // swallowed. The stream is closed in finally either way.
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
