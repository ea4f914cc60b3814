/*
 * Base for progress-style dialogs: onCreateDialog builds an AlertDialog with the AppTheme_Dialog
 * style around the view from setDialogView. setDialogOption then removes the title, makes the
 * window and its decor view transparent and turns off dimming. The view is kept in customView and
 * returned from onCreateView, and onViewCreated runs the same hook order as BaseDialogFragment.
 */
package brivitia.common.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

import brivitia.common.R

@Suppress("unused")
abstract class BaseDialogProgressFragment : AppCompatDialogFragment() {

    private var customView: View? = null

    abstract fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View?

    open fun setDialogOption(dialog: AlertDialog?) {
        // This method is open, so a subclass can keep some window defaults. A dim amount of 0
        // leaves the screen behind the dialog at full brightness.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.window?.decorView?.setBackgroundResource(android.R.color.transparent)
        dialog?.window?.setDimAmount(0f)
    }

    open fun setWidgetEvent() {

    }

    /**
     * Unlike in BaseDialogFragment, the bundle here is non-null, because onViewCreated calls this
     * only when saved state exists.
     */
    open fun onRestoreState(ss: Bundle) {

    }

    open fun initial() {

    }

    open fun viewCreated(savedInstanceState: Bundle?) {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = AlertDialog.Builder(activity!!, R.style.AppTheme_Dialog)
        @Suppress("DEPRECATION")
        val layoutInflater = activity!!.layoutInflater
        customView = setDialogView(layoutInflater, savedInstanceState)
        return dialogBuilder.setView(customView).create().apply {
            setDialogOption(this)
        }
    }

    // The content view is built in onCreateDialog
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return customView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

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
