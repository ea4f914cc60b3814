package brivitia.common.utility

import android.content.Context

fun Context?.getResourceEntryName(resourceId: Int): String? {
    if (this != null) {
        try {
            this.resources?.let {
                return it.getResourceEntryName(resourceId)
            }
        } catch (e: Exception) {
            return null
        }
    }
    return null
}
