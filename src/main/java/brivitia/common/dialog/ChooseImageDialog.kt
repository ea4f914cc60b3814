/*
 * Dialog that offers gallery or camera as an image source: each option first dismisses the dialog,
 * then reports the choice through OnClickListener.
 */
package brivitia.common.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener

@Suppress("unused")
class ChooseImageDialog : BaseDialogFragment() {

    private var onCommitClickListener: OnClickListener? = null

    /**
     * The root evaluates to null at this point, so inflate returns the inflated layout itself
     * without attaching it.
     */
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // Called from onCreateDialog, before the fragment view exists
        return inflater.inflate(R.layout.dialog_choose_image_dialog, view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout))
    }

    override fun setWidgetEvent() {
        requireView().findViewById<LinearLayout>(R.id.layout_gallery).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                dismiss()
                // When onCommitClickListener is set, its call yields Unit, which is non-null. So
                // the fallback to the parent fragment or activity runs only when that field is
                // null.
                onCommitClickListener?.onGalleryClick() ?: getOnClickListener()?.onGalleryClick()
            }
        })
        requireView().findViewById<LinearLayout>(R.id.layout_photograph).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                dismiss()
                onCommitClickListener?.onCameraClick() ?: getOnClickListener()?.onCameraClick()
            }
        })
    }

    /**
     * If a parent fragment exists but does not implement OnClickListener, the cast throws and null
     * is returned without trying the activity.
     */
    private fun getOnClickListener(): OnClickListener? {
        return try {
            parentFragment?.let { it as OnClickListener } ?: (activity as OnClickListener?)
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * Both methods default to doing nothing, so an implementer overrides only the options it
     * handles.
     */
    interface OnClickListener {
        fun onGalleryClick() {}
        fun onCameraClick() {}
    }

}
