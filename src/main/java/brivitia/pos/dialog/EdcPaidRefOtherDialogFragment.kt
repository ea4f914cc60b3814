/*
 * Builds a dialog that stores a payment amount and a card number in its arguments bundle, inflates
 * its own layout and uses a themed background colour. Callers create it through newInstance, and
 * the getters read those arguments back later. The callback lookup checks the parent fragment
 * first and then the host activity. The two button handlers are registered through
 * OnSingleClickListener.
 */
package brivitia.pos.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.R
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX

private const val ARG_AMOUNT = "ARG_AMOUNT"
private const val ARG_CREDIT_CARD_NO = "ARG_CREDIT_CARD_NO"

class EdcPaidRefOtherDialogFragment : BaseDialogFragment() {
	private var onCommitClickListener: OnCommitClickListener? = null
	
	companion object {
		fun newInstance(
			amount: Double,
			cardNo: String,
		): EdcPaidRefOtherDialogFragment =
			EdcPaidRefOtherDialogFragment().apply {
				arguments = Bundle().apply {
					putDouble(
						ARG_AMOUNT,
						amount
					)
					putString(
						ARG_CREDIT_CARD_NO,
						cardNo
					)
				}
			}
	}
	
	/**
	 * Checks the parent fragment before the activity. The parent uses a hard cast whose
	 * ClassCastException is caught, so a parent that lacks the interface yields null and the
	 * activity is never tried.
	 */
	private fun getCommitClickListener(): OnCommitClickListener? {
		return try {
			if (parentFragment != null) parentFragment as OnCommitClickListener
			else activity as? OnCommitClickListener
		} catch (e: ClassCastException) {
			null
		}
	}
	
	/**
	 * Bundle.getDouble returns 0.0 for a missing key, so the elvis fallback applies only when no
	 * arguments bundle exists.
	 */
	private fun getAmount() =
		arguments?.getDouble(ARG_AMOUNT) ?: 0.toDouble()
	
	private fun getCardNo() =
		arguments?.getString(ARG_CREDIT_CARD_NO) ?: "" //GET CARD NO
	
	override fun initial() {
	}
	
	/**
	 * Tries the theme colour first, then the plain resource colour, and uses 0 when there is no
	 * context.
	 */
	override fun getBackgroundColor(): Int {
		return getColorResourceTheme(
			context,
			R.color.color12
		) ?: context?.getColorX(R.color.color12) ?: 0
	}
	
	override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
		return inflater.inflate(
			brivitia.pos.R.layout.fragment_edc_paid_ref_other_dialog,
			null,
		)
	}
	
	override fun setWidgetEvent() {
		requireView().findViewById<ConstraintLayout>(brivitia.pos.R.id.constraint_ButtonRight).setOnClickListener(object: OnSingleClickListener() {
			override fun onSingleClick(v: View) {
			
			}
		})
		
		requireView().findViewById<ConstraintLayout>(brivitia.pos.R.id.constraint_ButtonLeft).setOnClickListener(object: OnSingleClickListener() {
			override fun onSingleClick(v: View) {
			
			}
		})
	}
	
	interface OnCommitClickListener {
		fun onEdcPaidRefDialogClose(v: View?, tag: String?, dialog: EdcPaidRefDialogFragment?)
		fun onEdcPaidRefDialogCommit(v: View?, tag: String?, dialog: EdcPaidRefDialogFragment?)
	}
}
