/*
 * Casts a fragment's parent fragment, or its activity when it has no parent, to T; a failed cast
 * gives null without falling back to the activity.
 */
package brivitia.common.utility

import androidx.fragment.app.Fragment

inline fun <reified T> Fragment.getParentListener(): T? {
    val parent = parentFragment
    return try {
        if (parent != null) {
            parent as T?
        } else {
            activity as T?
        }
    } catch (e: ClassCastException) {
        null
    }
}
