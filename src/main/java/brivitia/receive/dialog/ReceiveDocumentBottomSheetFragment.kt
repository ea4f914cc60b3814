/*
 * Shows a bottom sheet with confirm, edit and cancel buttons and passes each tap to a host.
 * setDialogView inflates the layout, and setWidgetEvent binds each button to onConfirm, onEdit or
 * onCancel. Each handler looks for a Listener.OnDialog in the parent fragment, or in the activity
 * when there is no parent fragment. It hands that host the fragment's view, tag and Dialog. If no
 * host implements the interface, the sheet dismisses itself, and the interface's default methods
 * do the same.
 */
package brivitia.receive.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.receive.R

/**
 * Hosts receive the fragment tag, so a host showing several sheets can use it to tell them apart.
 */
class ReceiveDocumentBottomSheetFragment : BaseBottomSheetDialogFragment(), ApiDialog.OnApiAlertListener,
        AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {

    /**
     * ---------------------------------------------------------------------------------------------
     * Override Methods
     * ---------------------------------------------------------------------------------------------
     */

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View? {

        // The fragment's view may not exist yet, in which case no root is used. When
        // constraint_RootLayout is found, the layout is attached to it and that root is returned;
        // otherwise the unattached layout is returned.
        return inflater.inflate(R.layout.bottom_sheet_receive_document, view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout))
    }

    /**
     * Nothing needs setting up here because the buttons are wired in setWidgetEvent.
     */
    override fun initial() {
    }

    /**
     * view!! throws if no view exists yet, so this must only run after the layout from
     * setDialogView is in place.
     */
    override fun setWidgetEvent() {

        // If this id is absent from the layout, the safe call skips binding instead of failing.
        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {

                onConfirm()
            }
        })

        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {

                onEdit()
            }
        })

        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {

                onCancel()
            }
        })
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * Methods
     * ---------------------------------------------------------------------------------------------
     */

    private fun onCancel() {

        // The parent fragment, or the activity when there is none, may handle the event
        val dialog: Listener.OnDialog?
        val parent = parentFragment

        // A null parentFragment means the sheet belongs directly to an activity's fragment
        // manager, so the activity is tried as host.
        if (parent == null) {

            // as? yields null instead of throwing when the host does not implement OnDialog.
            dialog = activity as? Listener.OnDialog
        } else {

            dialog = parent as? Listener.OnDialog
        }

        // The host gets this.dialog, the sheet's own Dialog, not the local listener that shadows
        // the name, and it decides whether to close the sheet.
        if (dialog != null) {

            dialog.onReceiveDocumentBottomSheetCancel(view, tag, this.dialog)
        } else {

            // Without a host, every button at least closes the sheet.
            this.dialog?.dismiss()
        }
    }

    /**
     * This uses the same host lookup as onCancel but reports a confirm tap. For example, an
     * activity overriding only the confirm method still has the sheet dismissed on edit or cancel
     * through the defaults.
     */
    private fun onConfirm() {

        // The parent fragment, or the activity when there is none, may handle the event
        val dialog: Listener.OnDialog?
        val parent = parentFragment

        if (parent == null) {

            dialog = activity as? Listener.OnDialog
        } else {

            dialog = parent as? Listener.OnDialog
        }

        if (dialog != null) {

            dialog.onReceiveDocumentBottomSheetConfirm(view, tag, this.dialog)
        } else {

            this.dialog?.dismiss()
        }
    }

    /**
     * This uses the same host lookup as onCancel but reports an edit tap.
     */
    private fun onEdit() {

        // The parent fragment, or the activity when there is none, may handle the event
        val dialog: Listener.OnDialog?
        val parent = parentFragment

        if (parent == null) {

            dialog = activity as? Listener.OnDialog
        } else {

            dialog = parent as? Listener.OnDialog
        }

        if (dialog != null) {

            dialog.onReceiveDocumentBottomSheetEdit(view, tag, this.dialog)
        } else {

            this.dialog?.dismiss()
        }
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * Static Methods
     * ---------------------------------------------------------------------------------------------
     */

    companion object {

        /**
         * Create a new instance of the fragment.
         */
        fun newInstance(): ReceiveDocumentBottomSheetFragment {

            val fragment = ReceiveDocumentBottomSheetFragment()
            // A fresh instance has null arguments, so an empty Bundle is attached. Nothing is put
            // in it.
            val arguments = fragment.arguments ?: Bundle()
            fragment.arguments = arguments

            return fragment
        }
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * Listener
     * ---------------------------------------------------------------------------------------------
     */

    class Listener {

        /**
         * Listener in the parent activity or fragment
         */
        interface OnDialog {

            /**
             * Each default only dismisses the passed Dialog, if there is one. An override that
             * skips dismiss leaves the sheet open.
             */
            fun onReceiveDocumentBottomSheetEdit(v: View?, tag: String?, dialog: Dialog?) {

                dialog?.dismiss()
            }

            fun onReceiveDocumentBottomSheetConfirm(v: View?, tag: String?, dialog: Dialog?) {

                dialog?.dismiss()
            }

            fun onReceiveDocumentBottomSheetCancel(v: View?, tag: String?, dialog: Dialog?) {

                dialog?.dismiss()
            }
        }
    }
}
