/*
 * Compresses a bitmap as PNG at quality 100 and returns those bytes as Base64 text; a null bitmap
 * encodes no bytes.
 */
package brivitia.common.utility

import android.graphics.Bitmap
import android.util.Base64

import java.io.ByteArrayOutputStream

object Base64Util {

	fun toBase64(imagePath: Bitmap?): String {
		val bao = ByteArrayOutputStream()
		imagePath?.compress(Bitmap.CompressFormat.PNG, 100, bao)
		val ba = bao.toByteArray()
		return Base64.encodeToString(ba, Base64.DEFAULT)
	}
}
