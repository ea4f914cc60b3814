/*
 * Looks up the entry name of a resource id, returning null for a null context or when the lookup
 * throws, such as for an unknown id.
 */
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

// Plain form getResourceEntryName(context, resourceId) used by several callers.
@JvmName("getResourceEntryNameOf") fun getResourceEntryName(context: Context?, resourceId: Int): String? = context.getResourceEntryName(resourceId)
