/*
 * Shows a dialog with an optional message and a number incrementer seeded from a quantity. The
 * bottom button reports the typed number and a key id to a listener. newInstance packs the
 * message, quantity and key into arguments, which the property getters read back. initial fills
 * the views. setWidgetEvent wires the button to try the listener set with
 * setButtonLeftClickListener first, then the parent fragment or activity. The dialog dismisses
 * itself only when neither listener exists.
 */
package brivitia.pos.dialog

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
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
import brivitia.pos.R

private const val ARG_MESSAGE = "ARG_MESSAGE"
private const val ARG_QTY_EDIT = "ARG_QTY_EDIT"
private const val ARG_ID = "ARG_ID"

class IncrementDialogFragment : BaseDialogFragment() {
	private var onConfirmClickListener: OnIncrementDialogClickListener? = null
	
	companion object {
		fun newInstance(
			messgae: String? = "",
			numInput: Double,
			keyId: String,
		): IncrementDialogFragment =
			IncrementDialogFragment().apply {
				arguments = Bundle().apply {
					putString(
						ARG_MESSAGE,
						messgae
					)
					putDouble(
						ARG_QTY_EDIT,
						numInput
					)
					putString(
						ARG_ID,
						keyId
					)
				}
			}
	}
	
	/**
	 * Uses the same lookup order as elsewhere. A parent fragment that does not implement the
	 * interface gives null without falling back to the activity.
	 */
	private val confirmClickListener: OnIncrementDialogClickListener?
		get() {
			return try {
				if (parentFragment != null) parentFragment as OnIncrementDialogClickListener
				else activity as? OnIncrementDialogClickListener
			} catch (e: ClassCastException) {
				null
			}
		}
	
	private val message: String?
		get() = arguments?.getString(ARG_MESSAGE)
	
	/**
	 * getDouble yields 0.0 for a missing key, so this is null only when there are no arguments. In
	 * that case the formatting in initial throws and the field is left empty.
	 */
	private val qtyEdit: Double?
		get() = arguments?.getDouble(ARG_QTY_EDIT)
	
	private val keyId: String?
		get() = arguments?.getString(ARG_ID)
	
	override fun initial() {
		val messageText = message
		requireView().findViewById<XTextView>(R.id.textView_Message).apply {
			text = messageText //MESSAGE LABEL
			// Hides the label when the message is null or empty.
			this.isVisible = !messageText.isNullOrEmpty()
		}
		
		val qtyText = try {
			// Locale.US keeps a dot as the decimal separator, and the pattern has no grouping, so
			// the text parses back cleanly. For example, 3.0 shows as "3" and 2.456 rounds to
			// "2.46".
			val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
			df.roundingMode = RoundingMode.HALF_UP
			df.format(qtyEdit)
		} catch (e: Exception) {
			""
		}
		
		//SET QTY EDIT
		requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).apply {
			this.setText("${qtyText}")
			// Stops the incrementer from going below zero.
			this.minValue = 0.toFloat()
		}
		
		//BUTTON BACKGROUND
		requireView().findViewById<ConstraintLayout>(R.id.constraint_Button).background = GradientDrawable().apply {
			setColor(context?.let {
				getColorResourceTheme(
					it,
					R.color.color3
				)
			} ?: context?.getColorX(R.color.color3) ?: 0) // Background Color
			shape = GradientDrawable.RECTANGLE
			// Each pair is an x and y radius, and only the last pair is non-zero, so only the
			// bottom-left corner is rounded by 10 pixels.
			cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 10f, 10f) // Radius pairs: TopLeft, TopRight, BottomRight, BottomLeft
			setStroke(0, 0) // Stroke
		}
	}
	
	override fun getBackgroundColor(): Int {
		return getColorResourceTheme(
			context,
			R.color.color12
		) ?: context?.getColorX(R.color.color12) ?: 0
	}
	
	/**
	 * A listener set here is tried before any parent fragment or activity listener.
	 */
	fun setButtonLeftClickListener(onConfirmClickListener: OnIncrementDialogClickListener) {
		this.onConfirmClickListener = onConfirmClickListener
	}
	
	override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
		return inflater.inflate(
			R.layout.fragment_increment_dialog,
			null,
		)
	}
	
	override fun setWidgetEvent() {
		requireView().findViewById<ConstraintLayout>(R.id.constraint_Button).setOnClickListener(object: OnSingleClickListener() {
			override fun onSingleClick(v: View) {
				// onIncrementDialogClick returns Unit, so the safe call gives non-null exactly
				// when this listener is set. Commas are stripped before parsing, so "1,250.5"
				// becomes 1250.5, while blank or unparseable text becomes null.
				val sendAction = onConfirmClickListener?.onIncrementDialogClick(
					view,
					tag,
					this@IncrementDialogFragment,
					"${requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).text}".let {
						try {
							if (it.isNotEmpty()) it.replace(",", "").toDouble()
							else null
						} catch (e: Exception) {
							null
						}
					},
					keyId,
				)
				
				if (sendAction != null) return //LISTENER HANDLED THE CLICK
				
				// This is reached only when no listener was set through
				// setButtonLeftClickListener.
				val sendAction2 = confirmClickListener?.onIncrementDialogClick(
					view,
					tag,
					this@IncrementDialogFragment,
					"${requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).text}".let {
						try {
							if (it.isNotEmpty()) it.replace(",", "").toDouble()
							else null
						} catch (e: Exception) {
							null
						}
					},
					keyId,
				)
				
				//LISTENER HANDLED THE CLICK
				if (sendAction2 != null) return
				
				// This runs only when no listener was found, so whenever a listener handles the
				// click, closing the dialog is left to that listener.
				dismiss()
			}
		})
	}
	
	interface OnIncrementDialogClickListener {
		fun onIncrementDialogClick(v: View?, tag: String?, dialog: IncrementDialogFragment, value: Double?, keyId: String?)
	}

}
