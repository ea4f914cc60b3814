/*
 * Shows or dismisses the AlertProgressDialog for an activity through the given fragment manager. A
 * null activity makes both calls do nothing, and the plain forms below forward to the extensions.
 */
package brivitia.common.utility

import android.app.Activity
import androidx.fragment.app.FragmentManager
import brivitia.common.dialog.AlertProgressDialog

fun Activity?.showLoadingProgress(fragmentManager: FragmentManager) {
    this?.also {
        AlertProgressDialog.show(it, fragmentManager)
    }
}

fun Activity?.dismissLoadingProgress(fragmentManager: FragmentManager) {
    this?.also {
        AlertProgressDialog.dismiss(it, fragmentManager)
    }
}

// Most callers pass the activity as the first argument; these forward to the extensions above.
@JvmName("showLoadingProgressOf")
fun showLoadingProgress(activity: Activity?, fragmentManager: FragmentManager) = activity.showLoadingProgress(fragmentManager)

@JvmName("dismissLoadingProgressOf")
fun dismissLoadingProgress(activity: Activity?, fragmentManager: FragmentManager) = activity.dismissLoadingProgress(fragmentManager)
