/*
 * Base for dialogs built from a custom view: onCreateDialog gets the view from setDialogView and
 * wraps it in an AlertDialog with a rounded, colored window background. It keeps the view in
 * customView so that onCreateView returns the same view as the fragment view. onViewCreated then
 * calls the subclass hooks in a fixed order. Helpers show or dismiss a loading progress through
 * the child fragment manager.
 */
package brivitia.common.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

import brivitia.common.R
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getColorX
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.showLoadingProgress

/**
 * Base dialog
 */

@Suppress("unused")
abstract class BaseDialogFragment : AppCompatDialogFragment() {

    /**
     * Set in onCreateDialog and returned from onCreateView, so requireView inside the hooks gives
     * this view.
     */
    private var customView: View? = null

    abstract fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View?

    open fun setWidgetEvent() {

    }

    /**
     * Tries the theme color first, then the plain color resource, and uses 0 if both give null.
     */
    open fun getBackgroundColor(): Int = context.getColorResourceTheme(R.color.color12) ?: context?.getColorX(R.color.color12) ?: 0

    open fun onRestoreState(ss: Bundle?) {

    }

    open fun initial() {

    }

    open fun viewCreated(savedInstanceState: Bundle?) {

    }

    /**
     * onNext runs right after the progress is shown, and the progress stays visible until
     * dismissProgress is called.
     */
    protected fun progress(onNext: () -> Unit) {
        activity.showLoadingProgress(childFragmentManager)

        onNext.invoke()
    }

    fun dismissProgress() {
        val fragmentManager = childFragmentManager
        activity.dismissLoadingProgress(fragmentManager)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = AlertDialog.Builder(activity!!)
        @Suppress("DEPRECATION")
        val layoutInflater = activity!!.layoutInflater
        customView = setDialogView(layoutInflater, savedInstanceState)
        val alertDialog = dialogBuilder.setView(customView).create()
        val shape = GradientDrawable()
        shape.setColor(getBackgroundColor())
        shape.shape = GradientDrawable.RECTANGLE
        shape.cornerRadius = 10f
        shape.setStroke(0, 0)
        alertDialog.window?.setBackgroundDrawable(shape)
        return alertDialog
    }

    // The content view is built in onCreateDialog
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return customView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activity?.hideKeyboard()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order: restore state only on re-creation, then wire listeners, then run initial only on
        // first creation, then run viewCreated every time. This way viewCreated sees both the
        // restored state and the listeners.
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState)
        }

        setWidgetEvent()
        if (savedInstanceState == null) {
            initial()
        }
        viewCreated(savedInstanceState)
    }
}
