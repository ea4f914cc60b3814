/*
 * Shows a dialog with an optional message and a number input, and hands the entered number to a
 * listener when the confirm area is tapped. newInstance stores the message, the starting quantity
 * and a key in the arguments. initial reads them back, shows the message only when present, writes
 * the quantity into the incrementer and styles the confirm area. On a tap, the input is parsed and
 * passed with the key to the stored listener or else to an implementing parent fragment or
 * activity, and the dialog dismisses itself only when neither exists.
 */
package brivitia.shipment.dialog

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XTextView
import brivitia.shipment.R

/**
 * These argument keys are written by newInstance and read back by getMessage, getQtyEdit and
 * getKeyId.
 */
private const val ARG_MESSAGE = "ARG_MESSAGE"

private const val ARG_QTY_EDIT = "ARG_QTY_EDIT"

private const val ARG_ID = "ARG_ID"

class IncrementDialogFragment: BaseDialogFragment()
{
    // region Variable Member
    private var onConfirmClickListener: OnIncrementDialogClickListener? = null
    // endregion Variable Member

    // region Override Member
    override fun getBackgroundColor(): Int
    {
        // Prefers the themed value of color12, falls back to the plain resource color, and yields
        // 0 when neither gives a value.
        return (((context.getColorResourceTheme(R.color.color12)) ?:(context?.let { getColorX(it, R.color.color12) })) ?: 0)
    }


    override fun initial()
    {
        getMessage().also {
            requireView().findViewById<XTextView>(R.id.textView_Message).also { textView ->
                textView.text = it
            }
            // An empty or missing message sets the text view to GONE, so it takes no space in the
            // layout.
            requireView().findViewById<XTextView>(R.id.textView_Message).also { textView ->
                textView.visibility = if(it.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }

        requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).also { xInputNumberIncrementer ->
            getQtyEdit().also {
                try
                {
                    // The pattern '#.##' with the root locale gives a dot separator, no grouping
                    // and at most two decimals rounded half up, so 3.456 shows as 3.46 and 5.0 as
                    // 5. A null quantity makes format throw, which leaves the field empty.
                    DecimalFormat("#.##", DecimalFormatSymbols(Locale.ROOT)).also { formatter ->
                        formatter.roundingMode = RoundingMode.HALF_UP
                        xInputNumberIncrementer.text = "${formatter.format(it)}"
                    }
                }
                catch (e: Exception)
                {
                    xInputNumberIncrementer.text = ""
                }
            }
        }

        requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).also { xInputNumberIncrementer ->
            xInputNumberIncrementer.minValue = 1.0f
        }

        GradientDrawable().also { drawable ->
            drawable.setColor(((context?.getColorResourceTheme(R.color.color3)) ?:(context?.let { getColorX(it, R.color.color3) })) ?: 0)
            drawable.shape = GradientDrawable.RECTANGLE
            // Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
            // corners, so only the bottom-left corner is rounded, by 10 pixels.
            drawable.cornerRadii = floatArrayOf(0.toFloat(), 0.toFloat(), 0.toFloat(), 0.toFloat(), 0.toFloat(), 0.toFloat(), 10.toFloat(), 10.toFloat())
            // A stroke width of 0 draws no border.
            drawable.setStroke(0, 0)
            requireView().findViewById<ConstraintLayout>(R.id.constraint_Button).also { layout ->
                layout.background = drawable
            }
        }
    }


    override fun setWidgetEvent()
    {
        requireView().findViewById<ConstraintLayout>(R.id.constraint_Button).also { layout ->
            layout.setOnClickListener(object : OnSingleClickListener()
            {
                override fun onSingleClick(v: View)
                {
                    // A listener call through ?. yields Unit, which stops the elvis chain. Only
                    // when both the stored listener and the host listener are missing does the
                    // result stay null and the dialog dismiss itself, so closing it otherwise is
                    // left to the listener. The arguments, parse included, are evaluated only for
                    // the branch whose listener exists.
                    onConfirmClickListener?.onIncrementDialogClick(
                            view, tag, this@IncrementDialogFragment
                            , try {
                        requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).text?.let {
                            // Commas are stripped before parsing, so '1,234.5' gives 1234.5. Empty
                            // text gives null, and text that does not parse throws and is caught
                            // as null.
                            if (!it.isEmpty()) it.toString().replace(",", "").toDouble()
                            else null
                        }
                    }
                    catch (e: Exception)
                    {
                        null
                    }
                    , getKeyId()) ?: getOnConfirmClickListener()?.onIncrementDialogClick(
                            view, tag, this@IncrementDialogFragment
                            , try {
                        requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).text?.let {
                            if (!it.isEmpty()) it.toString().replace(",", "").toDouble()
                            else null
                        }
                    }
                    catch (e: Exception)
                    {
                        null
                    }
                    , getKeyId()) ?: dismiss()
                }
            })
        }
    }


    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View
    {
        return inflater.inflate(R.layout.fragment_increment_dialog, view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout))
    }
    // End Override----------------------------------------------------------------------------------------------------------------------------------------------


    // Function -------------------------------------------------------------------------------------------------------------------------------------------------
    private fun getKeyId(): String?
    {
        return arguments?.getString(ARG_ID)
    }


    private fun getMessage(): String?
    {
        return arguments?.getString(ARG_MESSAGE)
    }


    private fun getQtyEdit(): Double?
    {
        // Bundle.getDouble returns 0.0 for a missing key, so this is null only when there are no
        // arguments at all.
        return arguments?.getDouble(ARG_QTY_EDIT)
    }


    /**
     * A listener set here is tried before the parent fragment or activity.
     */
    fun setButtonLeftClickListener(onConfirmClickListener: OnIncrementDialogClickListener)
    {
        this.onConfirmClickListener = onConfirmClickListener
    }


    // The parent fragment takes precedence; a host that does not implement the listener yields null
    private fun getOnConfirmClickListener(): OnIncrementDialogClickListener?
    {
        return try
        {
            // With a parent fragment present, only it is tried, and a failed cast skips the
            // activity.
            parentFragment?.let {
                it as OnIncrementDialogClickListener
            } ?: activity as OnIncrementDialogClickListener?
        }
        catch (e: ClassCastException)
        {
            null
        }
    }


    companion object
    {
        // The default empty message leaves the message view hidden, and keyId comes back unchanged
        // as the listener's keyId.
        fun newInstance(messgae: String? = "", numInput: Double, keyId: String) =
                IncrementDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_MESSAGE, messgae)
                        putDouble(ARG_QTY_EDIT, numInput)
                        putString(ARG_ID, keyId)
                    }
                }
    }
    // End Function----------------------------------------------------------------------------------------------------------------------------------------------

    // OnIncrementDialogClickListener------------------------------------------------------------------------------------------------------------------------------------
    interface OnIncrementDialogClickListener
    {
        // value is null when the input was empty or not a number, tag is the dialog's fragment
        // tag, and v is its root view.
        fun onIncrementDialogClick(v: View?, tag: String?, dialog: IncrementDialogFragment, value: Double?, keyId: String?)
    }
    // End OnIncrementDialogClickListener---------------------------------------------------------------------------------------------------------------------------
}
