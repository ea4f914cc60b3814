/*
 * Runs a dialog that takes part or all of a sale amount as a QR payment and tells the host when
 * that payment has arrived. On setup it reads the first SellTable record: a stored QR amount that
 * is above zero and within the allowed amount is drawn again and locks the create button;
 * otherwise the full amount is prefilled. Creating a QR is a chain of calls: fetch a bill
 * reference for the invoice, request a QR code, store the code and amount in the sale record, save
 * through CommonSell, then draw the bitmap. Separately, a Realtime Database listener on a path for
 * this device watches a flag, and a true value runs a transaction inquiry that commits to the host
 * when a matching payment is found. The QR amount, code and bill reference live in fields that
 * survive recreation, and the bitmap is handed over through the image cache under a random key.
 */
package brivitia.pos.dialog

import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.UUID
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.ApiAlertListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.qr.GenerateQr
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.ImageCacheUtil
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getColorX
import brivitia.common.utility.setMinMax
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.pos.sell.CommonSell
import brivitia.pos.sqllite.SellTable
import brivitia.posapi.genqr.GenQrApi
import brivitia.posapi.genqr.GenerateQrModel
import brivitia.posapi.genqr.InquiryTransBillPaymentModel
import brivitia.posapi.shopinvoice.GetBillPaymentRef2Model
import brivitia.posapi.shopinvoice.ShopInvoiceApi
import brivitia.posapi.shoppayment.QueryCCPaymentModel
import brivitia.shopmasterapi.shop.MPsShopPosModel

private val ARG_CC_PAYMENT: String = "ARG_CC_PAYMENT"

private val ARG_AMOUNT: String = "ARG_AMOUNT"

/**
 * Saved-state key; onSaveInstanceState and onRestoreState write the same text as a literal, so a
 * rename must change both places.
 */
private val SS_QR_AMOUNT: String = "SS_QR_AMOUNT"

private val SS_QR_CODE: String = "SS_QR_CODE"

private val SS_BILL_PAYMENT_REF2: String = "SS_BILL_PAYMENT_REF2"

private val SS_IMAGE_QR: String = "SS_IMAGE_QR"

/**
 * Request tags given to the API listeners; the connection-lost retry handler switches on these
 * values to repeat the matching call.
 */
private val TAG_GEN_QR_API: String = "TAG_GEN_QR_API"

private val TAG_NOTIFICATION_QR_API: String = "TAG_NOTIFICATION_QR_API"

/**
 * Implements ApiDialog.OnApiAlertListener so buttons on API alert dialogs come back here, carrying
 * the tag the request was sent with.
 */
class QRPaidDialogFragment: BaseDialogFragment, ApiDialog.OnApiAlertListener {
	/**
	 * Host callbacks: close, commit once a matching payment is found, and reference, which hands
	 * over the current QR amount, code and bill reference.
	 */
	interface OnCommitClickListener {
		fun onQRPaidDialogClose(v: View?, tag: String?, dialog: QRPaidDialogFragment?)
		fun onQRPaidDialogOnCommit(v: View?, tag: String?, dialog: QRPaidDialogFragment?, amount: Double, qrCode:String)
		fun onQRPaidDialogReference(v: View?, tag: String?, dialog: QRPaidDialogFragment?, amount: Double, qrCode:String, billPaymentRef2:String)
	}
	/**
	 * Checked before onConfirmClickListener at each callback.
	 */
	private var onCommitClickListener: OnCommitClickListener? = null
	constructor():super() {

	}
	companion object {
		/**
		 * The amount becomes the upper bound of the amount input, and the shop's first entry
		 * supplies the biller id and shop id for every request.
		 */
		fun newInstance(mPsShop: MPsShopPosModel.Response?, amount: Double, ccPayment: QueryCCPaymentModel.Response.QueryCCPaymentResponse): QRPaidDialogFragment {
			val dialog = QRPaidDialogFragment()
			dialog.arguments = Bundle()
			dialog.arguments?.putDouble("ARG_AMOUNT", amount)
			dialog.arguments?.putParcelable("ARG_MPS_SHOP", mPsShop)
			dialog.arguments?.putParcelable("ARG_CC_PAYMENT", ccPayment)
			return dialog
		}
	}
	/**
	 * 0.0 when the dialog has no arguments.
	 */
	private val amountValue: Double
		get() = arguments?.getDouble("ARG_AMOUNT") ?: 0.0
	val mpsShopResponse: MPsShopPosModel.Response?
		get() = arguments?.getParcelable("ARG_MPS_SHOP")
	/**
	 * Amount of the QR now shown; 0.0 means none, which makes the text watcher leave the create
	 * button alone.
	 */
	var qrAmount = 0.0
	private var imageQrKey = ""
	var qrCode = ""
	var billPaymentRef2 = ""
	/**
	 * Kept so onDestroyView can detach the listener from the same reference it was added to.
	 */
	private var notifyRef: DatabaseReference? = null
	private var notifyListener: ValueEventListener? = null
	/**
	 * Uses the parent fragment when there is one, else the activity; a parent that does not
	 * implement the interface gives null without trying the activity, and callers then just
	 * dismiss.
	 */
	private val onConfirmClickListener: OnCommitClickListener?
		get() = try {
			if (parentFragment != null) parentFragment as OnCommitClickListener? else activity as OnCommitClickListener?
		}catch (e: ClassCastException) {
			null
		}
	// Parses an amount typed with thousands separators; null when empty or not a number
	private fun parseAmount(text: String?): Double? = try {
		if (!text.isNullOrEmpty()) text.replace(",", "").toDouble() else null
	}catch (e: Exception) {
		null
	}
	/**
	 * Restores a live QR from the stored sale record or prefills the full amount;
	 * BaseDialogFragment calls this once the view exists, since it uses requireView.
	 */
	override fun initial() {
		val inputText_AmountToPaid = requireView().findViewById(R.id.inputText_AmountToPaid) as XInputText
		// Input is bounded from 1.0 up to the amount passed to newInstance.
		inputText_AmountToPaid.setMinMax(1.0, amountValue)
		val sellTable = SellTable(activity as AppCompatActivity).first()
		qrAmount = sellTable?.qr_Amt ?: 0.0
		qrCode = sellTable?.QR_Code ?: ""
		billPaymentRef2 = sellTable?.billPaymentRef2 ?: ""
		// A stored QR is reused only if positive and not above the current amount: stored 300 with
		// amount 500 redraws it, stored 600 with amount 500 falls to the else branch and prefills
		// 500.
		if (qrAmount > 0.0 && qrAmount <= amountValue) {
			val inputText_AmountToPaid = requireView().findViewById(R.id.inputText_AmountToPaid) as XInputText
			val amount = sellTable?.qr_Amt ?: 0.00
			val amtStr = try {
				// Grouped US format with up to two decimals, rounded half up: 1234.567 shows as
				// "1,234.57" and 1000.0 as "1,000".
				val numberFormat = DecimalFormat("#,###.##", DecimalFormatSymbols(Locale.US))
				numberFormat.roundingMode = RoundingMode.HALF_UP
				numberFormat.format(amount).toString()
			}catch (e: Exception) {
				""
			}
			inputText_AmountToPaid.setText("" + amtStr)
			(requireView().findViewById(R.id.button_CreateQRCode) as XButton).setReadOnly(true)
			// The QR bitmap is encoded at the full screen width in pixels.
			val displayMetrics = DisplayMetrics()
			activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
			val width = displayMetrics.widthPixels
			val generateQr = GenerateQr()
			val bitmap = generateQr.encodeQRCodeBitmap(sellTable?.QR_Code!!, width)
			(requireView().findViewById(R.id.imageView_QRCode) as XImageView).setImageBitmap(bitmap)

		} else {
			(requireView().findViewById(R.id.button_CreateQRCode) as XButton).setReadOnly(false)
			val inputText_AmountToPaid = requireView().findViewById(R.id.inputText_AmountToPaid) as XInputText
			val amount = amountValue
			val amtStr = try {
				val numberFormat = DecimalFormat("#,###.##", DecimalFormatSymbols(Locale.US))
				numberFormat.roundingMode = RoundingMode.HALF_UP
				numberFormat.format(amount).toString()
			}catch (e: Exception) {
				""
			}
			inputText_AmountToPaid.setText("" + amtStr)
		}
	}
	/**
	 * Theme color first, then the plain resource color, then 0 when there is no context.
	 */
	override fun getBackgroundColor(): Int {
		return context.getColorResourceTheme(brivitia.common.R.color.color12) ?: context?.getColorX(
			brivitia.common.R.color.color12) ?: 0
	}
	override fun setDialogView(setInflater: LayoutInflater, setSaveInstanceState: Bundle?): View? {
		return setInflater.inflate(R.layout.fragment_qr_paid_dialog, null)
	}
	/**
	 * Wires the buttons, the amount watcher and the payment-flag listener; the listener is removed
	 * in onDestroyView.
	 */
	override fun setWidgetEvent() {
		(requireView().findViewById(R.id.button_CreateQRCode) as XButton).setOnXClickListener { generateQr() }
		// The safe call returns Unit when a host exists, so dismiss runs only when no host
		// listener is found.
		requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).setOnClickListener(object:OnSingleClickListener() {
			override fun onSingleClick(v: View) {
				val confirmListener = onCommitClickListener ?: onConfirmClickListener
				confirmListener?.onQRPaidDialogClose(view, tag, this@QRPaidDialogFragment) ?: dismiss()
			}
		})
		val textView_ReferentPaid = requireView().findViewById<XTextView>(R.id.textView_ReferentPaid)
		// Sends whatever QR amount, code and reference the fields hold at click time, which may be
		// 0.0 and empty strings.
		textView_ReferentPaid.setOnClickListener(object:OnSingleClickListener() {
			override fun onSingleClick(v: View) {
				val confirmListener = onCommitClickListener ?: onConfirmClickListener
				confirmListener?.onQRPaidDialogReference(view, tag, this@QRPaidDialogFragment, qrAmount, qrCode, billPaymentRef2) ?: dismiss()
			}
		})
		val inputText_AmountToPaid = requireView().findViewById<XInputText>(R.id.inputText_AmountToPaid)
		inputText_AmountToPaid.setXTextChangedListener(object:XInputText.XTextChangedListener{
			override fun afterTextChanged(s: Editable?) {
				// With a QR shown, the button locks while the input equals qrAmount and otherwise
				// unlocks only for a positive amount: with qrAmount 300, "300" locks, "250"
				// unlocks, and "" parses to null and locks.
				if(qrAmount > 0) {
					(requireView().findViewById(R.id.button_CreateQRCode) as XButton).setReadOnly(if (parseAmount((requireView().findViewById(R.id.inputText_AmountToPaid) as XInputText).text) != qrAmount) (parseAmount((requireView().findViewById(R.id.inputText_AmountToPaid) as XInputText).text) ?: 0.0) <= 0.0 else true)
				}
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)  {

			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)  {

			}
		})

		// Payment notifications for this terminal: a true flag triggers the transaction check and is then reset
		val myApp = FirebaseApp.getInstance(getString(brivitia.common.R.string.fire_base_notify_payment))
		// The Firebase app is looked up by the name held in a string resource.
		val database = FirebaseDatabase.getInstance(myApp!!)
		// Prefix plus device id; the same string is sent as reference3 when generating and as
		// terminal when querying, tying the QR to this path.
		val paymentPath = XApp.getInstance()?.info?.prefixQrPaymentReference3 + XApp.getInstance()?.deviceInfo?.deviceId
		val myRef = database.getReference(paymentPath).child("NotifyPaymentStatus")
		notifyRef = myRef
		// A value listener also fires once with the current value when attached, so a flag already
		// true at opening starts a check at once.
		notifyListener = myRef.addValueEventListener(object : ValueEventListener {
			override fun onDataChange(dataSnapshot: DataSnapshot) {
				val value = dataSnapshot.getValue<Boolean>(Boolean::class.java)
				// Nothing runs, and the flag stays true, when the fragment has no activity.
				activity?.runOnUiThread {
					if (value == true) {
						onQrCommitTransaction()
						// The reset happens before the asynchronous inquiry answers; the resulting
						// false event does nothing.
						myRef.setValue(false)
					}
				}
			}

			override fun onCancelled(error: DatabaseError) {
			}
		})

	}
	/**
	 * Requires a biller id, then chains bill reference, QR generation, local save and remote save
	 * before drawing; the loading indicator closes only in the final callback.
	 */
	private fun generateQr() {
		if (mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.billerId.isNullOrEmpty()) {
			AlertIntervalDialog.Builder(getString(brivitia.common.R.string.warning), getString(brivitia.common.R.string.biller_id_is_invalid)).show(childFragmentManager)
			return
		}
		// With no sale record nothing is requested and no loading indicator appears.
		val sellTable = SellTable(activity as AppCompatActivity).first()
		if (sellTable != null) {
			showLoadingProgress(activity, childFragmentManager)
			ShopInvoiceApi().getBillPaymentRef2(context!!, GetBillPaymentRef2Model.Request().apply {
				this.shopInvId = sellTable.shopInvId
			}, object : ApiAlertFragmentListener<GetBillPaymentRef2Model.Response>(this,"TAG_GEN_QR_API") {
				override fun alertSuccess(oResponse: ServiceResponse, data: GetBillPaymentRef2Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
					// The first entry of the reference list is used.
					val billPaymentRef2 = data?.getBillPaymentRef2Response!![0]
					sellTable.billPaymentRef2 = billPaymentRef2.billPaymentRef2
					this@QRPaidDialogFragment.billPaymentRef2 = billPaymentRef2.billPaymentRef2 ?: ""
					GenQrApi().generate(context, GenerateQrModel.Request().apply {
						// The amount is parsed again from the input at request time, not taken
						// from qrAmount.
						this.amount = parseAmount((view!!.findViewById(R.id.inputText_AmountToPaid) as XInputText).text)
						this.billerId = mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.billerId
						this.reference1 = mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopId.toString()
						this.reference2 = sellTable.billPaymentRef2
						this.reference3 = XApp.getInstance()?.info?.prefixQrPaymentReference3 + XApp.getInstance()?.deviceInfo?.deviceId
					}, object : ApiAlertFragmentListener<GenerateQrModel.Response>(this@QRPaidDialogFragment,"TAG_GEN_QR_API") {
						override fun alertSuccess(oResponse: ServiceResponse, data: GenerateQrModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
							sellTable.QR_Code = data?.generateQr?.qrCode
							// An empty code stores amount 0.0, so initial() will not treat the
							// record as a live QR on reopen.
							sellTable.qr_Amt = if (data?.generateQr?.qrCode.isNullOrEmpty()) 0.0 else parseAmount((view!!.findViewById(R.id.inputText_AmountToPaid) as XInputText).text)
							// Persists the code, amount and bill reference together before the
							// remote save.
							SellTable(activity as AppCompatActivity).addOrUpdate(sellTable)
							CommonSell(activity as AppCompatActivity).saveShopInvQr(mpsShopResponse, "TAG_GEN_QR_API", this@QRPaidDialogFragment, {
								dismissLoadingProgress(activity, childFragmentManager)
								val qrCode = data?.generateQr?.qrCode
								// With an empty code the loading closes but the image, fields and
								// button stay unchanged.
								if (qrCode.isNullOrEmpty().not()) {
									val displayMetrics = DisplayMetrics()
									activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
									val width = displayMetrics.widthPixels
									val generateQr = GenerateQr()
									val bitmap = generateQr.encodeQRCodeBitmap(sellTable.QR_Code!!, width)
									(view!!.findViewById(R.id.imageView_QRCode) as XImageView).setImageBitmap(bitmap)
									qrAmount = sellTable.qr_Amt ?: 0.0
									this@QRPaidDialogFragment.qrCode = data?.generateQr?.qrCode ?: ""
									(view!!.findViewById(R.id.button_CreateQRCode) as XButton).setReadOnly(true)
								}
							})
						}
					})
				}
			})
		}
	}
	/**
	 * Queries bill payment transactions with the stored amount, shop id, bill reference, terminal
	 * string and invoice date, then commits when one matches them all.
	 */
	private fun onQrCommitTransaction() {
		showLoadingProgress(activity, childFragmentManager)
		val sellTable = SellTable(activity as AppCompatActivity).first()
		GenQrApi().inquiryTransBillPayment(context!!, InquiryTransBillPaymentModel.Request().apply {
			this.biller = mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.billerId
			this.amount = sellTable?.qr_Amt ?: 0.0
			this.reference1 = mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopId.toString()
			this.reference2 = sellTable?.billPaymentRef2
			this.terminal = XApp.getInstance()?.info?.prefixQrPaymentReference3 + XApp.getInstance()?.deviceInfo?.deviceId
			this.isSummary = false
			this.dateFrom = sellTable?.shop_Inv_Date
		}, object : ApiAlertListener<InquiryTransBillPaymentModel.Response>(context!!, childFragmentManager, "TAG_NOTIFICATION_QR_API") {
			override fun alertSuccess(oResponse: ServiceResponse, data: InquiryTransBillPaymentModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
				dismissLoadingProgress(activity, childFragmentManager)
				// Look for the payment matching this QR bill: amount, shop, bill reference, terminal and biller
				val findValue = data?.inquiryTransBillPayment?.find { (it?.amount ?: 0.0) == sellTable?.qr_Amt && it?.billPaymentRef1 == mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopId.toString() && it?.billPaymentRef2 == sellTable?.billPaymentRef2 && it?.billPaymentRef3 == XApp.getInstance()?.info?.prefixQrPaymentReference3 + XApp.getInstance()?.deviceInfo?.deviceId && it?.payeeProxyId == mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.billerId}
				// Without a match the dialog stays open; the next true flag runs the inquiry
				// again.
				if (findValue != null) {
					val confirmListener = onCommitClickListener ?: onConfirmClickListener
					// Commits with the field values, as set by initial(), generation or restore.
					confirmListener?.onQRPaidDialogOnCommit(view, tag, this@QRPaidDialogFragment, qrAmount, qrCode) ?: dismiss()
				}
			}
		})
	}
	override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, alertDialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
		super.onApiAlertDialogAlertConfirmLeftClick(v, tag, alertDialog, responseAlert, cmdGrp3)
	}
	override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
		super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, alert, grp)
	}
	override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
		super.onApiAlertDialogAlertErrorClick(v, tag, dialog, alert, grp)
	}
	override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
		super.onApiAlertDialogAlertMessageClick(v, tag, dialog, alert, grp)
	}
	/**
	 * Declining after a lost connection adds nothing beyond the base handling for either tag.
	 */
	override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, alertDialog: Dialog?) {
		super.onApiAlertDialogConnectionLostLeftClick(v, tag, alertDialog)
		when(tag) {
			"TAG_GEN_QR_API" -> {

			}
		}
	}
	/**
	 * Retrying repeats the whole call for the tag: generation restarts from the bill reference,
	 * the notification tag reruns the inquiry.
	 */
	override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, alertDialog: Dialog?) {
		super.onApiAlertDialogConnectionLostRightClick(v, tag, alertDialog)
		when(tag) {
			"TAG_GEN_QR_API" -> generateQr()
			"TAG_NOTIFICATION_QR_API" -> onQrCommitTransaction()
		}
	}
	override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
		super.onApiAlertDialogErrorDismiss(v, tag, dialog, alert, grp)
	}
	override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
		super.onApiAlertDialogServiceErrorClick(v, tag, dialog, alert, grp)
	}
	/**
	 * The listener is detached before the view goes, so a later flag change cannot start an
	 * inquiry against a destroyed view.
	 */
	override fun onDestroyView() {
		notifyListener?.let { notifyRef?.removeEventListener(it) }
		notifyListener = null
		notifyRef = null
		super.onDestroyView()
	}
	/**
	 * The cached bitmap is read once and removed, while imageQrKey is kept so the next save reuses
	 * the same key.
	 */
	override fun onRestoreState(ss: Bundle?) {
		super.onRestoreState(ss)
		imageQrKey = ss?.getString("SS_IMAGE_QR") ?: ""
		if(imageQrKey.isNotEmpty()) {
			val bitmap = ImageCacheUtil.getInstance().getImageFromCache(imageQrKey)
			val drawable = BitmapDrawable(resources, bitmap)
			requireView().findViewById<XImageView>(R.id.imageView_QRCode).setImageDrawable(drawable)
			ImageCacheUtil.getInstance().removeImageFromCache(imageQrKey)
		}

		// Missing keys give 0.0 and empty strings, matching the no-QR state.
		qrAmount = ss?.getDouble("SS_QR_AMOUNT") ?: 0.0
		qrCode = ss?.getString("SS_QR_CODE") ?: ""
		billPaymentRef2 = ss?.getString("SS_BILL_PAYMENT_REF2") ?: ""
	}
	/**
	 * The image goes to the shared cache rather than the bundle, keyed by a UUID made once per
	 * instance; the drawable must be a BitmapDrawable for the cast.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		val imageQR = requireView().findViewById<XImageView>(R.id.imageView_QRCode)
		if(imageQR.drawable != null) {
			if(imageQrKey.isEmpty()) {
				imageQrKey = UUID.randomUUID().toString()
			}
			outState.putString("SS_IMAGE_QR", imageQrKey)
			ImageCacheUtil.getInstance().addImageToCache(imageQrKey, (imageQR.drawable as BitmapDrawable).bitmap)
		}

		// The fields are saved whether or not a QR image is shown.
		outState.putDouble("SS_QR_AMOUNT", qrAmount)
		outState.putString("SS_QR_CODE", qrCode)
		outState.putString("SS_BILL_PAYMENT_REF2", billPaymentRef2)
	}
}
