/*
 * Shows and hides a single non-cancelable progress dialog fragment under a tag. The default tag is
 * TAG_PROGRESS_DIALOG, and show and dismiss must use the same tag to find it. The Context
 * overloads also lock the activity's orientation while the dialog is up and unlock it when the
 * dialog is dismissed. Any context that is not an Activity is skipped silently.
 */
package brivitia.common.dialog

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import androidx.fragment.app.FragmentManager

// ---------------------------------------------------------------------------------------------
// Private property
// ---------------------------------------------------------------------------------------------

internal const val TAG_PROGRESS_DIALOG = "TAG_PROGRESS_DIALOG"

class AlertProgressDialog {

    // ----------------------------------------------------------------
    // Companion Public Static Final Class Property
    // ----------------------------------------------------------------

    companion object {
        // ----------------------------------------------------------------
        // Public Methods
        // ----------------------------------------------------------------

        fun dismiss(context: Context, manager: FragmentManager, tag: String? = null) {
            // Orientation is reset only when a progress dialog was actually found and dismissed.
            if (dismiss(manager, tag)) {
                try {
                    val activity = context as Activity
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                } catch (exception: Exception) {
                }
            }
        }

        fun dismiss(manager: FragmentManager, tag: String? = null): Boolean {
            val dialog = manager.findFragmentByTag(tag ?: TAG_PROGRESS_DIALOG)
            if (dialog is AlertDialogProgressFragment) {
                dialog.dismissAllowingStateLoss()
            }
            // Returns true only if the fragment under the tag is an AlertDialogProgressFragment; a
            // missing fragment or one of another type gives false.
            return dialog is AlertDialogProgressFragment
        }

        fun show(context: Context, manager: FragmentManager, tag: String? = null) {
            try {
                val activity = context as Activity
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            } catch (exception: Exception) {
            }
            show(manager, tag)
        }

        fun show(manager: FragmentManager, tag: String? = null) {
            val dialog = manager.findFragmentByTag(tag ?: TAG_PROGRESS_DIALOG)
            // Adds nothing if a progress dialog already exists under this tag, so repeated calls
            // do not stack dialogs. The commit runs immediately, so a following dismiss can find
            // the fragment.
            if (dialog !is AlertDialogProgressFragment) {
                manager.beginTransaction().apply {
                    add(AlertProgressDialog().build(), tag ?: TAG_PROGRESS_DIALOG)
                    commitNowAllowingStateLoss()
                }
            }
        }
    }

    // ----------------------------------------------------------------
    // Internal / Private Methods
    // ----------------------------------------------------------------

    private fun build(): AlertDialogProgressFragment {
        val dialog = AlertDialogProgressFragment()

        // Back presses and taps outside do not close the dialog, so only dismiss removes it.
        dialog.isCancelable = false
        return dialog
    }
}
