/*
 * Shows one shop invoice as a bill image, with menu actions to cancel it, issue or edit its tax
 * invoice, and reprint it. On first start, initial takes the invoice from the intent. getPrinter
 * then fetches printer data, and setImage loads its image into a zoomable view. Cancelling runs
 * validateCNTShopInv, a confirm dialog, a remark dialog, cntShopInv, cntShopInvPrint, a copy
 * prompt, then copyTShopInv or skip, the success dialog and finally onRefresh, which reloads the
 * invoice and printer data. Each API step carries a tag so the connection-lost retry can rerun it,
 * and any refresh makes finish report RESULT_OK.
 */
package brivitia.pos.invoice

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.view.MenuCompat
import com.github.chrisbanes.photoview.PhotoViewAttacher
import com.google.android.material.card.MaterialCardView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertDialog2InputText
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnMenuItemSingleClickListener
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setToolbarTitle
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XImageView
import brivitia.commonprinter.CorePrinterCommonListener
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinterapi.GetPrinterModel
import brivitia.commonprinterapi.PrinterApi
import brivitia.pos.R
import brivitia.posapi.shopinvoice.CNTShopInvModel
import brivitia.posapi.shopinvoice.CopyTShopInvModel
import brivitia.posapi.shopinvoice.ListShopInvModel
import brivitia.posapi.shopinvoice.ShopInvoiceApi
import brivitia.posapi.shopinvoice.ValidateCNTShopInvModel

/**
 * These request codes are handed to TaxInvoiceCommon.issueTaxInvoices. onActivityResult refreshes
 * the screen when either returns RESULT_OK.
 */
private const val REQ_CUSTOMER_INFO_ISSUE_TAX_INVOICES = 0
private const val REQ_CUSTOMER_INFO_EDIT_TAX_INVOICES = 1

private const val EXT_POS_SHIFT_ID = "EXT_POS_SHIFT_ID"
private const val EXT_SHOP_ID = "EXT_SHOP_ID"
private const val EXT_SHOP_INV = "EXT_SHOP_INV"
private const val EXT_SHOP_INV_DAY_CLOSE_ID = "EXT_SHOP_INV_DAY_CLOSE_ID"

private const val SS_IS_RESULT_OK = "SS_IS_RESULT_OK"
private const val SS_PRINTER = "SS_PRINTER"
private const val SS_REMARK = "SS_REMARK"
private const val SS_SHOP_INV = "SS_SHOP_INV"
private const val SS_SHOP_INV_ID_BEFORE_CANCEL = "SS_SHOP_INV_ID_BEFORE_CANCEL"

private const val TAG_API_CNT_SHOP_INV = "TAG_API_CNT_SHOP_INV"
private const val TAG_API_CNT_SHOP_INV_PRINT = "TAG_API_CNT_SHOP_INV_PRINT"
private const val TAG_API_COPY_T_SHOP_INV = "TAG_API_COPY_T_SHOP_INV"
private const val TAG_API_EDIT_TAX_INVOICES = "TAG_API_EDIT_TAX_INVOICES"
private const val TAG_API_GET_PRINTER = "TAG_API_GET_PRINTER"
private const val TAG_API_ISSUE_TAX_INVOICES = "TAG_API_ISSUE_TAX_INVOICES"
private const val TAG_API_LIST_SHOP_INV = "TAG_API_LIST_SHOP_INV"
private const val TAG_API_VALIDATE_CNT_SHOP_INV = "TAG_API_VALIDATE_CNT_SHOP_INV"

private const val TAG_DIALOG_CANCEL_BILL = "TAG_DIALOG_CANCEL_BILL"
private const val TAG_DIALOG_CANCEL_REMARK = "TAG_DIALOG_CANCEL_REMARK"
private const val TAG_DIALOG_COPY_BILL = "TAG_DIALOG_COPY_BILL"
private const val TAG_DIALOG_INTERVAL_CANCEL_SUCCESS = "TAG_DIALOG_INTERVAL_CANCEL_SUCCESS"
private const val TAG_DIALOG_REPRINT = "TAG_DIALOG_REPRINT"

class ViewBillActivity : BaseActivity(),
	ApiDialog.OnApiAlertListener,
	AlertDialog2.Listener.OnButtonClick,
	AlertDialog2InputText.Listener.OnButtonClick,
	AlertIntervalDialog.Listener.OnDialogDismiss {
	/**
	 * The invoice on screen. listShopInv replaces it, and cntShopInv changes its ids in place
	 * after a cancel.
	 */
	var mShopInv: ListShopInvModel.Response.ShopInvResponse? = null
	/**
	 * Set by onRefresh and checked in finish.
	 */
	private var mIsResultOK = false
	private var mMenuItemCancelBill: MenuItem? = null
	private var mMenuItemEditTaxInvoice: MenuItem? = null
	private var mMenuItemIssueTaxInvoices: MenuItem? = null
	private var mMenuItemReprint: MenuItem? = null
	private var mPrinter: GetPrinterModel.Response? = null
	private var mRemark: String? = null
	/**
	 * Keeps the invoice id from before cancelling, because cntShopInv overwrites shopInvId;
	 * copyTShopInv copies from this id.
	 */
	private var mShopInvIdBeforeCancel: Int? = null

	companion object {
		fun newInstance(
			context: Context,
			shopInv: ListShopInvModel.Response.ShopInvResponse? = null,
			shopId: Int? = null,
			shopInvDayCloseId: Int? = null,
			posShiftId: Int? = null
		): Intent {
			return Intent().apply {
				setClass(context, ViewBillActivity::class.java)
				putExtra("EXT_SHOP_INV", shopInv)
				putExtra("EXT_SHOP_ID", shopId)
				putExtra("EXT_SHOP_INV_DAY_CLOSE_ID", shopInvDayCloseId)
				putExtra("EXT_POS_SHIFT_ID", posShiftId)
			}
		}
	}

	private fun cntShopInv() {
		val request = CNTShopInvModel.Request()

		request.cntShopInvRequest?.apply {
			shopId = getShopId()
			remark = mRemark
			shopInvDayCloseId = getShopInvDayCloseId()
			shopInvId = mShopInv?.shopInvId
			shopTaxInvId = mShopInv?.shopTaxInvId
		}

		// This progress stays up through cntShopInvPrint; its callback dismisses it, not this
		// method.
		showLoadingProgress(supportFragmentManager)
		ShopInvoiceApi().cntShopInv(this, request,
			object : ApiAlertActivityListener<CNTShopInvModel.Response>(this, "TAG_API_CNT_SHOP_INV") {
				override fun alertSuccess(
					oResponse: ServiceResponse,
					data: CNTShopInvModel.Response?,
					responseAlert: BaseResponseAlert?,
					cmdGrp3: BaseCmdGrp3?
				) {
					// The old id must be captured before mShopInv's id is replaced just below.
					mShopInvIdBeforeCancel = mShopInv?.shopInvId

					mShopInv?.apply {
						// The new id is the first response row's shopInvId parsed as Int. A
						// missing row or a non-numeric value leaves null. The tax invoice id is
						// cleared because the record no longer refers to it.
						shopInvId = if (data != null &&
							data.cntShopInvResponse != null &&
							data.cntShopInvResponse?.firstOrNull() != null &&
							data.cntShopInvResponse?.firstOrNull()?.shopInvId != null
						) {
							data.cntShopInvResponse?.firstOrNull()?.shopInvId?.toIntOrNull()
						} else {
							null
						}
						shopTaxInvId = null
					}

					cntShopInvPrint()
				}
			}
		)
	}

	private fun cntShopInvPrint() {
		// Prints the updated invoice. The trailing block then offers the copy prompt and closes
		// the progress opened in cntShopInv.
		TaxInvoiceCommon.print(
			this,
			getShopId(),
			mShopInv, "TAG_API_CNT_SHOP_INV_PRINT"
		) {
			showDialogCopy()

			dismissLoadingProgress(supportFragmentManager)
		}
	}

	private fun copyTShopInv() {
		val request = CopyTShopInvModel.Request()

		request.copyTShopInvRequest?.apply {
			shopInvDayCloseId = getShopInvDayCloseId()
			// Copies the invoice as it was before cancelling, not the id the cancel returned.
			shopInvId = mShopInvIdBeforeCancel
		}

		showLoadingProgress(supportFragmentManager)
		ShopInvoiceApi().copyTShopInv(this, request,
			object : ApiAlertActivityListener<CopyTShopInvModel.Response>(this, "TAG_API_COPY_T_SHOP_INV") {
				override fun alertSuccess(
					oResponse: ServiceResponse,
					data: CopyTShopInvModel.Response?,
					responseAlert: BaseResponseAlert?,
					cmdGrp3: BaseCmdGrp3?
				) {
					showDialogCancelSuccess()

					dismissLoadingProgress(supportFragmentManager)
				}
			}
		)
	}

	private fun editTaxInvoices() {
		// Shares the issue flow with issueTaxInvoices but passes the edit request code and its own
		// retry tag.
		TaxInvoiceCommon.issueTaxInvoices(
			this,
			getShopId(),
			getShopInvDayCloseId(),
			getPosShiftId(),
			mShopInv,
			REQ_CUSTOMER_INFO_EDIT_TAX_INVOICES,
			"TAG_API_EDIT_TAX_INVOICES"
		)
	}

	private fun getPosShiftId(): Int? {
		return intent?.getIntOrNull("EXT_POS_SHIFT_ID")
	}

	private fun getPrinter() {
		val request = GetPrinterModel.Request()

		request.printerRequest?.run {
			shopId = getShopId()

			// Tax invoices are looked up by tax invoice id, everything else by invoice id
			if (!mShopInv?.cancel.isNullOrEmpty() && mShopInv?.shopTaxInvId != null && mShopInv?.rtnRefShopInvId != null) {
				shopTaxInvId = mShopInv?.shopTaxInvId
			} else if (mShopInv?.cancel.isNullOrEmpty() && mShopInv?.shopTaxInvId != null && mShopInv?.rtnRefShopInvId == null) {
				shopTaxInvId = mShopInv?.shopTaxInvId
			} else {
				shopInvId = mShopInv?.shopInvId
			}
		}

		PrinterApi().getPrinter(this, request,
			object : ApiAlertActivityListener<GetPrinterModel.Response>(this, "TAG_API_GET_PRINTER") {
				override fun alertSuccess(
					oResponse: ServiceResponse,
					data: GetPrinterModel.Response?,
					responseAlert: BaseResponseAlert?,
					cmdGrp3: BaseCmdGrp3?
				) {
					// Kept for the reprint menu and the saved state; setImage reads its first
					// entry.
					mPrinter = data

					setImage()
				}
			}
		)
	}

	private fun getShopId(): Int? {
		return intent?.getIntOrNull("EXT_SHOP_ID")
	}

	private fun getShopInv(): ListShopInvModel.Response.ShopInvResponse? {
		return intent?.getParcelableExtra("EXT_SHOP_INV")
	}

	private fun getShopInvDayCloseId(): Int? {
		return intent?.getIntOrNull("EXT_SHOP_INV_DAY_CLOSE_ID")
	}

	private fun initial() {
		mShopInv = getShopInv()

		getPrinter()
	}

	private fun issueTaxInvoices() {
		TaxInvoiceCommon.issueTaxInvoices(
			this,
			getShopId(),
			getShopInvDayCloseId(),
			getPosShiftId(),
			mShopInv,
			REQ_CUSTOMER_INFO_ISSUE_TAX_INVOICES,
			"TAG_API_ISSUE_TAX_INVOICES"
		)
	}

	private fun listShopInv(onNext: () -> Unit) {
		val request = ListShopInvModel.Request()

		request.listShopInvRequest?.apply {
			shopId = getShopId()
			shopInvId = mShopInv?.shopInvId
		}

		ShopInvoiceApi().listShopInv(this, request,
			object : ApiAlertActivityListener<ListShopInvModel.Response>(this, "TAG_API_LIST_SHOP_INV") {
				override fun alertSuccess(
					oResponse: ServiceResponse,
					data: ListShopInvModel.Response?,
					responseAlert: BaseResponseAlert?,
					cmdGrp3: BaseCmdGrp3?
				) {
					// The first row of the reload replaces the invoice. An empty result leaves
					// mShopInv null.
					mShopInv = data?.listShopInvResponse?.firstOrNull()

					setMenuItem()

					onNext()
				}
			}
		)
	}

	private fun onRefresh() {
		// Set before the reload, so the caller gets RESULT_OK even if the reload fails.
		mIsResultOK = true

		listShopInv {
			getPrinter()
		}
	}

	private fun print() {
		PrinterCommon().print(
			this,
			mPrinter,
			mShopInv?.shopInvAmt ?: 0.0,
			mShopInv?.shopTaxInvId != null,
			object : CorePrinterCommonListener() {
				override fun onConnectionFail() {

				}

				override fun onPrinted() {

				}
			},
			supportFragmentManager
		)
	}

	private fun setImage() {
		// The URL is baseUrlAPI, a slash and the first printer entry's url, so base B and url U
		// give "B/U". With no entry or url, the method returns before touching any view.
		val imageUrl = "${XApp.getInstance()?.info?.baseUrlAPI}/${mPrinter?.printerDataResponse?.firstOrNull()?.url ?: return}"

		// Picasso loads into this off-screen view. On success its bitmap is copied into the
		// on-screen XImageView.
		val targetImageView = ImageView(this)

		// Both views stay hidden until the load either succeeds or fails.
		findViewById<XImageView>(R.id.imageView).visibility = View.GONE
		findViewById<View>(R.id.layout_LoadImageFail).visibility = View.GONE

		Picasso.get()
			.load(imageUrl)
			.into(
				targetImageView,
				object : Callback {
					override fun onError(e: Exception) {
						findViewById<XImageView>(R.id.imageView).run {
							visibility = View.GONE
						}
						findViewById<View>(R.id.layout_LoadImageFail).run {
							visibility = View.VISIBLE
						}
					}

					override fun onSuccess() {
						val bitmap = (targetImageView.drawable as BitmapDrawable).bitmap

						findViewById<XImageView>(R.id.imageView).run {
							setImageDrawable(BitmapDrawable(resources, bitmap))

							// MATRIX scaling is set before attaching PhotoViewAttacher, which
							// zooms and pans the image through its matrix.
							scaleType = ImageView.ScaleType.MATRIX

							PhotoViewAttacher(this)

							visibility = View.VISIBLE
						}

						findViewById<View>(R.id.layout_LoadImageFail).visibility = View.GONE
					}
				}
			)
	}

	/**
	 * Called from onPrepareOptionsMenu and after each reload. Before the menu exists the items are
	 * null, and these calls do nothing. Reprint is never hidden here.
	 */
	fun setMenuItem() {
		mMenuItemCancelBill?.isVisible = true
		mMenuItemIssueTaxInvoices?.isVisible = true
		mMenuItemEditTaxInvoice?.isVisible = true

		when {
			// A return invoice, one with a return reference, hides all three actions. Otherwise
			// only one of edit or issue shows: edit when a tax invoice exists, issue when none
			// does.
			mShopInv?.rtnRefShopInvId != null -> {
				mMenuItemCancelBill?.isVisible = false
				mMenuItemIssueTaxInvoices?.isVisible = false
				mMenuItemEditTaxInvoice?.isVisible = false
			}

			mShopInv?.shopTaxInvId == null -> {
				mMenuItemEditTaxInvoice?.isVisible = false
			}

			mShopInv?.shopTaxInvId != null -> {
				mMenuItemIssueTaxInvoices?.isVisible = false
			}
		}

		setToolbarTitle(mShopInv?.shopInvNo)
	}

	private fun setWidgetEvent() {
		findViewById<MaterialCardView>(R.id.materialCardView_Button_TryAgain)?.setOnClickListener(
			object : OnSingleClickListener() {
				override fun onSingleClick(v: View) {
					// Retries with the printer data already held; the printer is not fetched
					// again.
					setImage()
				}
			}
		)
	}

	/**
	 * The right button leads to the remark dialog in onAlertDialog2ButtonRightClick.
	 */
	private fun showDialogCancel() {
		AlertDialog2.Builder(
			"",
			getString(R.string.do_you_want_to_cancel_format).format(
				mShopInv?.shopInvNo
			),
			null,
			getString(R.string.confirm)
		)
			.setIsCancelable(false)
			.show(supportFragmentManager, "TAG_DIALOG_CANCEL_BILL")
	}

	private fun showDialogCancelSuccess() {
		AlertIntervalDialog.Builder(
			"",
			getString(R.string.cancel_success_format).format(
				mShopInv?.shopInvNo
			)
		)
			.setImageTop(R.drawable.success)
			.show(supportFragmentManager, "TAG_DIALOG_INTERVAL_CANCEL_SUCCESS")
	}

	/**
	 * The left button skips the copy and goes straight to the success dialog; the right button
	 * runs copyTShopInv.
	 */
	private fun showDialogCopy() {
		AlertDialog2.Builder(
			"",
			getString(R.string.do_you_want_to_copy_format).format(
				mShopInv?.shopInvNo
			),
			null,
			getString(R.string.copy)
		)
			.setIsCancelable(false)
			.show(supportFragmentManager, "TAG_DIALOG_COPY_BILL")
	}

	private fun validateCNTShopInv() {
		val request = ValidateCNTShopInvModel.Request()

		request.validateCNTShopInvRequest?.apply {
			shopId = getShopId()
			shopInvDayCloseId = getShopInvDayCloseId()
			shopInvId = mShopInv?.shopInvId
		}

		showLoadingProgress(supportFragmentManager)
		ShopInvoiceApi().validateCNTShopInv(this, request,
			object : ApiAlertActivityListener<ValidateCNTShopInvModel.Response>(this, "TAG_API_VALIDATE_CNT_SHOP_INV") {
				override fun alertSuccess(
					oResponse: ServiceResponse,
					data: ValidateCNTShopInvModel.Response?,
					responseAlert: BaseResponseAlert?,
					cmdGrp3: BaseCmdGrp3?
				) {
					// The confirm dialog appears only after the server accepts the cancel, so a
					// rejection never reaches it.
					showDialogCancel()

					dismissLoadingProgress(supportFragmentManager)
				}
			}
		)
	}

	override fun finish() {
		// The result is set only after a refresh; otherwise the caller receives the default
		// result.
		if (mIsResultOK) {
			setResult(Activity.RESULT_OK)
		}

		super.finish()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		if (resultCode == Activity.RESULT_OK) {
			when (requestCode) {
				// The request codes issueTaxInvoices and editTaxInvoices pass to
				// TaxInvoiceCommon.issueTaxInvoices.
				REQ_CUSTOMER_INFO_ISSUE_TAX_INVOICES, REQ_CUSTOMER_INFO_EDIT_TAX_INVOICES -> {
					onRefresh()
				}
			}
		}
	}

	override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
		super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonLeftClick(v, tag, dialog)

		// A null tag returns early here and in the handlers below.
		when (tag ?: return) {
			"TAG_DIALOG_COPY_BILL" -> {
				showDialogCancelSuccess()
			}
		}
	}

	override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
		super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonRightClick(v, tag, dialog)

		when (tag ?: return) {
			"TAG_DIALOG_CANCEL_BILL" -> {
				AlertDialog2InputText.Builder(
					getString(R.string.remark),
					""
				)
					.show(supportFragmentManager, "TAG_DIALOG_CANCEL_REMARK")
			}

			"TAG_DIALOG_COPY_BILL" -> {
				copyTShopInv()
			}

			"TAG_DIALOG_REPRINT" -> {
				print()
			}
		}
	}

	override fun onAlertDialog2InputTextButtonRightClick(
		v: View?,
		text: String?,
		tag: String?,
		dialog: Dialog?
	) {
		super<AlertDialog2InputText.Listener.OnButtonClick>.onAlertDialog2InputTextButtonRightClick(v, text, tag, dialog)

		when (tag ?: return) {
			"TAG_DIALOG_CANCEL_REMARK" -> {
				// mRemark must be set before cntShopInv, which reads it into the request.
				mRemark = text

				cntShopInv()
			}
		}
	}

	override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
		super<AlertIntervalDialog.Listener.OnDialogDismiss>.onAlertIntervalDialogDismissClick(v, tag, dialog)

		when (tag ?: return) {
			"TAG_DIALOG_INTERVAL_CANCEL_SUCCESS" -> {
				// The dismissal reloads by mShopInv's current id, which the cancel has replaced.
				onRefresh()
			}
		}
	}

	override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
		super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

		// Each tag reruns the step that issued it. The print step reruns from cntShopInvPrint, so
		// the cancel is not sent again.
		when (tag ?: return) {
			"TAG_API_CNT_SHOP_INV" -> cntShopInv()

			"TAG_API_CNT_SHOP_INV_PRINT" -> cntShopInvPrint()

			"TAG_API_COPY_T_SHOP_INV" -> copyTShopInv()

			"TAG_API_EDIT_TAX_INVOICES" -> editTaxInvoices()

			"TAG_API_ISSUE_TAX_INVOICES" -> issueTaxInvoices()

			"TAG_API_GET_PRINTER" -> getPrinter()

			"TAG_API_VALIDATE_CNT_SHOP_INV" -> validateCNTShopInv()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_view_bill)

		setWidgetEvent()

		// Only a fresh start reads the intent and fetches data. On recreation,
		// onRestoreInstanceState refills the fields instead.
		if (savedInstanceState == null) {
			initial()
		}

		// On recreation mShopInv is still null at this point. onRestoreInstanceState, which
		// Android calls after onStart, sets the title again.
		setDefaultToolbar(mShopInv?.shopInvNo)
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_tax_invoice, menu)

		MenuCompat.setGroupDividerEnabled(menu!!, true)

		return super.onCreateOptionsMenu(menu)
	}

	override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
		// Items and their listeners are bound again each time the menu is prepared, and visibility
		// is then reapplied from mShopInv.
		mMenuItemCancelBill = menu?.findItem(R.id.action_cancel_bill)
		mMenuItemCancelBill?.setOnMenuItemClickListener(
			object : OnMenuItemSingleClickListener() {
				override fun onMenuSingleClick(item: MenuItem?): Boolean {
					validateCNTShopInv()
					return true
				}
			}
		)

		mMenuItemIssueTaxInvoices = menu?.findItem(R.id.action_issue_tax_invoices)
		mMenuItemIssueTaxInvoices?.setOnMenuItemClickListener(
			object : OnMenuItemSingleClickListener() {
				override fun onMenuSingleClick(item: MenuItem?): Boolean {
					issueTaxInvoices()
					return true
				}
			}
		)

		mMenuItemEditTaxInvoice = menu?.findItem(R.id.action_edit_tax_invoice)
		mMenuItemEditTaxInvoice?.setOnMenuItemClickListener(
			object : OnMenuItemSingleClickListener() {
				override fun onMenuSingleClick(item: MenuItem?): Boolean {
					editTaxInvoices()
					return true
				}
			}
		)

		mMenuItemReprint = menu?.findItem(R.id.action_reprint)
		mMenuItemReprint?.setOnMenuItemClickListener(
			object : OnMenuItemSingleClickListener() {
				override fun onMenuSingleClick(item: MenuItem?): Boolean {
					// Until printer data has loaded, tapping reprint does nothing.
					if (mPrinter != null) {
						AlertDialog2.Builder(
							"",
							getString(R.string.do_you_want_to_print_format).format(
								mShopInv?.shopInvNo
							),
							null,
							getString(R.string.confirm)
						)
							.setIsCancelable(false)
							.show(supportFragmentManager, "TAG_DIALOG_REPRINT")
					}

					return true
				}
			}
		)

		setMenuItem()

		return super.onPrepareOptionsMenu(menu)
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
		super.onRestoreInstanceState(savedInstanceState)

		mShopInv = savedInstanceState?.getParcelable("SS_SHOP_INV")
		mIsResultOK = savedInstanceState?.getBoolean("SS_IS_RESULT_OK") ?: false
		mRemark = savedInstanceState?.getString("SS_REMARK")
		mPrinter = savedInstanceState?.getParcelable("SS_PRINTER")

		setToolbarTitle(mShopInv?.shopInvNo)

		// Loads the image again from the saved printer data rather than calling getPrinter.
		setImage()

		mShopInvIdBeforeCancel = savedInstanceState?.getIntOrNull("SS_SHOP_INV_ID_BEFORE_CANCEL")
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)

		outState.putParcelable("SS_SHOP_INV", mShopInv)
		outState.putBoolean("SS_IS_RESULT_OK", mIsResultOK)
		outState.putString("SS_REMARK", mRemark)
		outState.putParcelable("SS_PRINTER", mPrinter)

		// A null id is allowed here; getIntOrNull reads it back as null on restore.
		outState.putInt("SS_SHOP_INV_ID_BEFORE_CANCEL", mShopInvIdBeforeCancel)
	}
}
