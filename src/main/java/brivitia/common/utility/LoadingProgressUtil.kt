package brivitia.common.utility

import android.app.Activity
import androidx.fragment.app.FragmentManager
import brivitia.common.dialog.AlertProgressDialog

/**
 * Nothing is shown when the activity is null.
 */
fun Activity?.showLoadingProgress(fragmentManager: FragmentManager) {
    this?.also {
        AlertProgressDialog.show(it, fragmentManager)
    }
}

/**
 * Nothing is dismissed when the activity is null.
 */
fun Activity?.dismissLoadingProgress(fragmentManager: FragmentManager) {
    this?.also {
        AlertProgressDialog.dismiss(it, fragmentManager)
    }
}
