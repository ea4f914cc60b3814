/*
 * Shows a short toast, and does nothing when the Context is null.
 */
package brivitia.common.utility

import android.content.Context
import android.widget.Toast

fun Context?.toast(message: String){
    Toast.makeText(this ?: return, message, Toast.LENGTH_SHORT).show()
}
