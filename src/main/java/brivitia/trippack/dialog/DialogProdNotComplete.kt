/*
 * Shows a two-button message dialog. newInstance stores the text in the arguments, and onCreate
 * copies it into msg and picks the click listener. viewCreated then puts msg on the message view
 * and wires the left and right buttons to that listener. Both listener methods dismiss the dialog
 * by default, so an implementer overrides only the side it needs.
 */
package brivitia.trippack.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.widget.XTextView
import brivitia.trippack.R

class DialogProdNotComplete : BaseDialogFragment() {
    var msg: String? = null
    var onItemClickListener: OnItemClickListener? = null

    /**
     * Both callbacks receive the fragment's tag, so one parent can tell several of these dialogs
     * apart.
     */
    interface OnItemClickListener {
        fun onDialogButtonLeftClick(dialog: Dialog?, tag: String?) {
            dialog?.dismiss()
        }

        fun onDialogButtonRightClick(dialog: Dialog?, tag: String?) {
            dialog?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there is no parent fragment, the listener set by the caller is kept.
        // A parent that does not implement the interface fails here.
        onItemClickListener = try {
            (parentFragment as OnItemClickListener?) ?: onItemClickListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Calling fragment must implement Callback interface")
        }

        arguments?.getString("msg")?.let {
            msg = it
        }
    }

    override fun setDialogView(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.dialog_prod_not_complete,
            view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout)
        )
    }

    /**
     * Uses requireView(), so it only works once the view exists, which is why viewCreated calls
     * it. With a null listener, a button click does nothing and the dialog stays open.
     */
    fun setEvent() {
        requireView().findViewById<XTextView>(R.id.textView_ButtonTextRight).setOnClickListener {
            onItemClickListener?.onDialogButtonRightClick(dialog, tag)
        }

        requireView().findViewById<XTextView>(R.id.textView_ButtonTextLeft).setOnClickListener {
            onItemClickListener?.onDialogButtonLeftClick(dialog, tag)
        }
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)
        val tvMessage = requireView().findViewById<XTextView>(R.id.tvMsg)
        tvMessage.text = msg

        setEvent()
    }

    companion object {
        /**
         * The default empty message is stored as well, so onCreate always finds a msg argument.
         */
        fun newInstance(msg: String = ""): DialogProdNotComplete {
            val frag = DialogProdNotComplete()
            val args = Bundle()
            args.putString("msg", msg)
            frag.arguments = args
            return frag
        }
    }
}
