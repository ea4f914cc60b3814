/*
 * Loads one saved shipment confirmation by the id in its intent and shows it with buttons and menu
 * items that depend on its status. The fetched CmdGrp3Model.Response lives in mCmdGrp3, together
 * with mNewCfmTyp, isPayment and two delete lists gathered from the reference item screen. An
 * accepted prompt sets mNewCfmTyp and isPayment. save then runs cmdGrp3Session, command and
 * clearSessionAndNextStep in that order, each started from the previous callback. gotoNextStep
 * then opens the QR payment screen, opens the edit screen for REVISE, or reloads through initial.
 * A connection-lost retry re-enters the chain at the step named by the API tag.
 */
package brivitia.shipmentconfirm

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.setToolbarTitleTextSize
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.getNewStatus
import brivitia.shipmentconfirm.adapter.ShipmentConfirmReferenceAdapter
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmDataLayer
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirmapi.CmdGrp3Model
import brivitia.shipmentconfirmapi.CommandModel
import brivitia.shipmentconfirmapi.lookup.LookupShipRefIdModel
import java.util.UUID


/**
 * Request codes. Only REQ_QR_PAYMENT, REQ_CALL_FOR_EDIT and REQ_REFERENCE_ITEM_DETAIL are handled
 * in onActivityResult.
 */
private const val REQ_CALL_FOR_EDIT = 1
private const val REQ_SEE_PROOF_OF_DELIVERY = 2
private const val REQ_SEE_PROOF_OF_PAYMENT_QR = 3
private const val REQ_REFERENCE_ITEM_DETAIL = 4
private const val REQ_QR_PAYMENT = 5

/**
 * Bundle keys for the state kept across recreation.
 */
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
private const val SS_CMD_GROUP3 = "SS_CMD_GROUP3"

private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_SAVE = "TAG_DIALOG_SAVE"
private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
private const val TAG_DIALOG_CONFIRM_PAYMENT = "TAG_DIALOG_CONFIRM_PAYMENT"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

private const val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"
private const val TAG_API_CLEAR_SESSION_NEXT_STEP = "TAG_API_CLEAR_SESSION_NEXT_STEP"

/**
 * API tags. The connection-lost right click matches these strings to retry the matching step.
 */
private const val TAG_API_CMD_GROUP3 = "TAG_API_CMD_GROUP3"
private const val TAG_API_CMD_GROUP3_FOR_SET_EDIT = "TAG_API_CMD_GROUP3_FOR_SET_EDIT"
private const val TAG_API_CMD_GROUP3_FOR_SET_STATUS = "TAG_API_CMD_GROUP3_FOR_SET_STATUS"
private const val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
private const val TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3 = "TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3"



class ShipmentConfirmSummaryViewDocumentActivity : BaseActivity(),
		ApiDialog.OnApiAlertListener,
		AlertDialog2.Listener.OnButtonClick {

	companion object {

		private const val EXT_SHIP_CFM_ID = "EXT_SHIP_CFM_ID"

		/**
		 * Carries the confirmation id that shipCfmId reads back.
		 */
		fun newInstance(context: Context,
		                shipCfmId: Int): Intent {
			return Intent().apply {
				setClass(context, ShipmentConfirmSummaryViewDocumentActivity::class.java)
				putExtra(EXT_SHIP_CFM_ID, shipCfmId)
			}
		}
	}

	// variables

	private var mCmdGrp3: CmdGrp3Model.Response? = null

	/**
	 * Set in onCreateOptionsMenu. Until then setMenu changes no menu items.
	 */
	private var mMenu: Menu? = null

	/**
	 * Status picked in the last accepted prompt. command sends it and gotoNextStep branches on it.
	 * It is kept across recreation.
	 */
	private var mNewCfmTyp: String? = null

	/**
	 * True only when the last accepted prompt was the paid confirmation. It suppresses the success
	 * dialog and sends gotoNextStep to QR payment. It is not written to the instance state.
	 */
	private var isPayment: Boolean = false

	/**
	 * Server rows to delete. They are appended from the reference item screen's results, sent with
	 * the next command, and cleared after it.
	 */
	private val mTShipCfmShortDelete by lazy { ArrayList<CommandModel.Request.TShipCfmShortDelete>() }
	private val mTShipCfmShortLotDelete by lazy { ArrayList<CommandModel.Request.TShipCfmShortLotDelete>() }

	/**
	 * Clears the session for mCmdGrp3 and runs onNext only on success.
	 */
	private fun clearSession(onNext: () -> Unit) {

		Session(this).clear(mCmdGrp3, object : Session.OnSessionListener {

			override fun onClearSuccess() {

				onNext()
			}

		}, "TAG_API_CLEAR_SESSION")
	}

	/**
	 * Does the same clear, then continues with gotoNextStep. It runs after a command returns.
	 */
	internal fun clearSessionAndNextStep() {

		Session(this).clear(mCmdGrp3, object : Session.OnSessionListener {

			override fun onClearSuccess() {

				gotoNextStep()
			}

		}, "TAG_API_CLEAR_SESSION_NEXT_STEP")
	}

	/**
	 * Fetches the view copy of the confirmation, replaces mCmdGrp3 with it (null if the response
	 * is null), then runs onNext.
	 */
	private fun cmdGrp3(onNext: () -> Unit) {

		ShipmentConfirmDataLayer(this).getViewCmdGrp3(shipCfmId, "TAG_API_CMD_GROUP3") { apiResponse ->

			mCmdGrp3 = apiResponse

			onNext()
		}
	}

	/**
	 * Takes only controlSessionRequest from the fetched session copy. The rest of that response is
	 * dropped and mCmdGrp3 keeps its own data.
	 */
	private fun cmdGrp3Session(tag: String,
	                           onNext: () -> Unit) {

		ShipmentConfirmDataLayer(this).getCmdGrp3(shipCfmId, tag) { apiResponse ->

			// set control session and reformat the confirm date.
			mCmdGrp3?.controlSessionRequest = apiResponse?.controlSessionRequest
			// Parses shipCfmDate and writes it back in the same pattern, so it is sent as
			// yyyy-MM-dd'T'HH:mm:ss.SSS.
			mCmdGrp3?.tShipCfm?.shipCfmDate = mCmdGrp3?.tShipCfm?.shipCfmDate
					.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
					.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

			onNext()
		}
	}

	private fun command(onNext: () -> Unit) {

		// Sends mCmdGrp3 with mNewCfmTyp and the gathered delete rows.
		ShipmentConfirmDataLayer(this).commandByGroup3(mCmdGrp3,
		                                               mNewCfmTyp,
		                                               "TAG_API_CMD_COMMAND",
		                                               mTShipCfmShortDelete,
		                                               mTShipCfmShortLotDelete) { apiResponse ->

			val response = getString(if (mNewCfmTyp == Status.Type.NEW.no) R.string.save_completed else R.string.shipment_confirm_successfully)

			// On the payment path no success dialog is shown, because gotoNextStep goes on to the
			// QR screen.
			if (!isPayment) {
				AlertIntervalDialog.Builder("", response, apiResponse?.tShipCfm?.firstOrNull()?.shipCfmNo ?: "")
						.setImageTop(R.drawable.success)
						.show(supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
			}

			// Cleared once the call returns, so the same deletions are not sent with a later
			// command.
			mTShipCfmShortDelete.clear()
			mTShipCfmShortLotDelete.clear()

			onNext()
		}
	}

	/**
	 * Read from the intent on each access. It is -999 when the extra is absent.
	 */
	private val shipCfmId: Int
		get() = intent?.getIntExtra(EXT_SHIP_CFM_ID, -999) ?: -999

	private fun gotoNextStep() {

		// Each branch that leaves this screen fetches the session, pushes the current singleton
		// page to temp, and installs a new edit page that holds mCmdGrp3.
		if (isPayment) {

			cmdGrp3Session("TAG_API_CMD_GROUP3_FOR_SET_EDIT") {

				ShipmentConfirmSingleton.instance?.apply {

					addCurrentPageToTemp()

					currentData = ShipmentConfirmSingleton.ShipmentPage().apply {

						index = UUID.randomUUID().toString()
						cmdGrp = mCmdGrp3
						isEdit = true
					}
				}

				// QR payment.
				start(ShipmentConfirmQrPaymentActivity::class.java, this@ShipmentConfirmSummaryViewDocumentActivity, REQ_QR_PAYMENT)
			}

		} else {

			// Any status other than REVISE reloads this screen from the server to show the new
			// state.
			if (mNewCfmTyp == Status.Type.REVISE.no) {

				cmdGrp3Session("TAG_API_CMD_GROUP3_FOR_SET_EDIT") {

					ShipmentConfirmSingleton.instance?.apply {

						addCurrentPageToTemp()

						currentData = ShipmentConfirmSingleton.ShipmentPage().apply {

							// A random UUID gives the page its index. ShipmentConfirmActivity is
							// opened below with that index to find the page.
							index = UUID.randomUUID().toString()
							cmdGrp = mCmdGrp3
							isEdit = true
						}
					}

					// Edit confirm.
					start(ShipmentConfirmActivity.newInstance(this@ShipmentConfirmSummaryViewDocumentActivity, ShipmentConfirmSingleton.instance?.currentData?.index ?: ""),
					      this@ShipmentConfirmSummaryViewDocumentActivity, REQ_CALL_FOR_EDIT)
				}

			} else {

				initial()
			}
		}
	}

	/**
	 * Hides all three buttons, loads the view copy, then draws the toolbar, fields, list and menu.
	 * setMenu shows buttons again as the status allows.
	 */
	private fun initial() {

		// Invisible.
		findViewById<XButton>(R.id.button_Confirm)?.visibility = View.GONE
		findViewById<XButton>(R.id.button_Resend)?.visibility = View.GONE
		findViewById<XButton>(R.id.button_Save)?.visibility = View.GONE

		cmdGrp3 {

			// initial action bar.
			initialActionBar()

			// set UI.
			setUI()

			// scroll to top.
			findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0)

			// set menu status.
			setMenu()
		}
	}

	/**
	 * Writes the new status into mCmdGrp3 before the session fetch, then commands and clears the
	 * session. Each step waits for the previous callback.
	 */
	private fun save() {

		mCmdGrp3?.tShipCfm?.cfmTyp = mNewCfmTyp

		cmdGrp3Session("TAG_API_CMD_GROUP3_FOR_SET_STATUS") {

			command() {

				clearSessionAndNextStep()
			}
		}
	}

	// region Adapter.

	private fun setAdapter() {

		// Rebuilt from the tShipDet rows on each call, so the list matches the current mCmdGrp3.
		val dataDetailShow = setDataDetailShow()

		// The adapter is created once. Later calls replace data and coreData in place and set
		// showDiffQty.
		if (findViewById<RecyclerView>(R.id.recyclerView)?.adapter == null) {

			findViewById<RecyclerView>(R.id.recyclerView)?.setLinearVertical(this, true)

			findViewById<RecyclerView>(R.id.recyclerView)?.adapter = ShipmentConfirmReferenceAdapter(mCmdGrp3, dataDetailShow, true)
					.apply {

						// An item opens only when a short row shares its shipRefId. The item
						// screen gets mCmdGrp3 and may send back an edited copy.
						setOnItemClickListener { data ->

							if (mCmdGrp3?.tShipCfm?.tShipCfmShort?.any { it?.shipRefId == data?.shipRefId } == true) {

								// View reference item.
								start(ShipmentConfirmReferenceItemViewActivity.newInstance(this@ShipmentConfirmSummaryViewDocumentActivity, data?.shipRefId, mCmdGrp3),
										this@ShipmentConfirmSummaryViewDocumentActivity, REQ_REFERENCE_ITEM_DETAIL)
							}
						}
					}

		} else {

			(findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? ShipmentConfirmReferenceAdapter)?.apply {

				data = dataDetailShow
				showDiffQty = true
				coreData = mCmdGrp3

				notifyDataSetChanged()
			}
		}
	}

	private fun setDataDetailShow(): Array<LookupShipRefIdModel.Response> {

		val dataDetailShow = arrayListOf<LookupShipRefIdModel.Response>()

		// Makes one entry per tShipDet row with no grouping, whereas the document count in setUI
		// groups by shipRefId.
		mCmdGrp3?.tShipCfm?.tShipDet?.forEach { shipDet ->

			dataDetailShow.add(LookupShipRefIdModel.Response().apply {

				shipRefId = shipDet?.shipRefId
				shipId = shipDet?.shipId
				shipRefNo = shipDet?.shipRefIdXShow

				try {

					// Strips thousands separators before parsing, so "1,250.5" becomes 1250.5. An
					// empty or null sum gives 0.0, and a parse failure is caught and also gives
					// 0.0.
					sumQty = shipDet?.sumShipRefQty
							?.takeIf { it.isNotEmpty() }
							?.replace(",", "")
							?.toDouble()
							?: 0.0

				} catch (e: Exception) {

					sumQty = 0.0
				}

				try {

					// A null or unparsable count gives 0.
					prodCount = shipDet?.sumShipRefCount?.toIntOrNull() ?: 0

				} catch (e: Exception) {

					prodCount = 0
				}
			})
		}

		return dataDetailShow.toTypedArray()
	}

	// endregion

	private fun setMenu() {

		// Everything starts hidden. Only the controls that getNewStatus allows for the current
		// status and user are shown again.
		mMenu?.findItem(R.id.edit_shipment_confirm)?.isVisible = false
		mMenu?.findItem(R.id.cancel_shipment_confirm)?.isVisible = false
		mMenu?.findItem(R.id.confirm_shipment_confirm)?.isVisible = false
		// Uses the same netRvAmt rule as the confirm button: 0 or less confirms, anything above
		// means payment.
		mMenu?.findItem(R.id.confirm_shipment_confirm)?.title = if ((mCmdGrp3?.tShipCfm?.netRvAmt ?: 0.0) <= 0) getString(R.string.document_confirm) else getString(R.string.paid)

		// Invisible.
		findViewById<XButton>(R.id.button_Confirm)?.visibility = View.GONE
		findViewById<XButton>(R.id.button_Resend)?.visibility = View.GONE
		findViewById<XButton>(R.id.button_Save)?.visibility = View.GONE

		// An unmapped cfmTyp gives null, which leaves the buttons and the status-driven menu items
		// hidden.
		val status = Status.fromNo(mCmdGrp3?.tShipCfm?.cfmTyp)

		// Status View.
		findViewById<XStatus>(R.id.xStatus)?.setByType(status)

		status?.apply {

			// Each allowed next status shows one control: NEW the save button, CONFIRM the confirm
			// button, RETURN the resend button, and CANCEL and REVISE their menu items.
			getNewStatus(mCmdGrp3?.tShipCfm?.cfmUsrId).forEach { newStatus ->

				when (newStatus) {

					Status.Type.NEW -> findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE

					Status.Type.CONFIRM -> findViewById<XButton>(R.id.button_Confirm)?.visibility = View.VISIBLE

					Status.Type.CANCEL -> mMenu?.findItem(R.id.cancel_shipment_confirm)?.isVisible = true

					Status.Type.RETURN -> findViewById<XButton>(R.id.button_Resend)?.visibility = View.VISIBLE

					Status.Type.REVISE -> mMenu?.findItem(R.id.edit_shipment_confirm)?.isVisible = true

					else -> {
					}
				}
			}
		}
	}

	private fun setUI() {

		// Driver Name.
		findViewById<XTextView>(R.id.textView_Driver_Name).text = mCmdGrp3?.tShipCfm?.driverName ?: "-"

		// Driver Mobile Number.
		findViewById<XTextView>(R.id.textView_Driver_Mobile_Number).text = mCmdGrp3?.tShipCfm?.driverMobile ?: "-"

		// Ship No.
		findViewById<XTextView>(R.id.textView_Ship_No).text = mCmdGrp3?.tShipCfm?.shipIdXShow

		// Contact Name.
		findViewById<XTextView>(R.id.textView_Contact_Name).text = mCmdGrp3?.tShipCfm?.contactName

		// Contact Address.
		findViewById<XTextView>(R.id.textView_Contact_Address).text = mCmdGrp3?.tShipCfm?.contactAddr ?: "-"

		// Remark.
		findViewById<XTextView>(R.id.textView_Remark).text = mCmdGrp3?.tShipCfm?.remark

		// Count Ship Ref.
		findViewById<XTextView>(R.id.textView_Count_Ship_Ref).text = StringBuilder(" ").append(mCmdGrp3?.tShipCfm?.tShipDet?.groupBy { it?.shipRefId }?.size ?: 0).append(' ').append(getString(R.string.document)).toString()

		// RV Amt. AR Amt. CN Amt.
		ShipmentConfirmDataLayer(this).calNetRvAmountGrb3(mCmdGrp3,
		                                                  findViewById<XTextView>(R.id.textView_RV_Amount),
		                                                  null,
		                                                  findViewById<XTextView>(R.id.textView_Amount),
		                                                  findViewById<XTextView>(R.id.textView_CN_Amount),
		                                                  findViewById<XTextView>(R.id.textView_AR_Amount))
		// Copies the RV text, so it must follow calNetRvAmountGrb3.
		findViewById<XTextView>(R.id.textView_Paid_Amount).text = findViewById<XTextView>(R.id.textView_RV_Amount).text

		// The QR proof card is shown only when manualCloseQRFlag is exactly "Y".
		findViewById<XMaterialCardView>(R.id.cardView_ProofOfQrPayment).visibility = if (mCmdGrp3?.tShipCfm?.manualCloseQRFlag == "Y") View.VISIBLE else View.GONE

		findViewById<XButton>(R.id.button_Confirm).text = if ((mCmdGrp3?.tShipCfm?.netRvAmt ?: 0.0) <= 0) getString(R.string.confirm) else getString(R.string.paid)

		setAdapter()
	}

	private fun setWidgetEvent() {

		// OnClick.
		findViewById<XButton>(R.id.button_Confirm).setOnXClickListener {

			// Checked at click time against the current mCmdGrp3.
			if ((mCmdGrp3?.tShipCfm?.netRvAmt ?: 0.0) <= 0) {

				AlertDialog2.Builder("", getString(R.string.need_to_confirm_the_document))
						.show(supportFragmentManager, "TAG_DIALOG_CONFIRM")

			} else {

				AlertDialog2.Builder("", getString(R.string.need_to_confirm_paid))
						.show(supportFragmentManager, "TAG_DIALOG_CONFIRM_PAYMENT")
			}
		}

		// OnClick.
		findViewById<XButton>(R.id.button_Resend).setOnXClickListener {

			AlertDialog2.Builder("", getString(R.string.need_to_return_the_document))
					.show(supportFragmentManager, "TAG_DIALOG_RETURN")
		}

		// OnClick.
		findViewById<XButton>(R.id.button_Save).setOnXClickListener {

			AlertDialog2.Builder("", getString(R.string.need_to_save_the_document))
					.show(supportFragmentManager, "TAG_DIALOG_SAVE")
		}

		// OnClick.
		findViewById<XMaterialCardView>(R.id.cardView_ProofOfDelivery).setOnClickListener(object : OnSingleClickListener() {

			override fun onSingleClick(v: View) {

				start(ShipmentConfirmProofOfDeliveryViewActivity.newInstance(this@ShipmentConfirmSummaryViewDocumentActivity, mCmdGrp3?.tShipCfm?.rcvGrpPict),
						this@ShipmentConfirmSummaryViewDocumentActivity, REQ_SEE_PROOF_OF_DELIVERY)
			}
		})

		// OnClick.
		findViewById<XMaterialCardView>(R.id.cardView_ProofOfQrPayment).setOnClickListener(object : OnSingleClickListener() {

			override fun onSingleClick(v: View) {

				start(ShipmentConfirmProofOfQrPaymentViewActivity.newInstance(this@ShipmentConfirmSummaryViewDocumentActivity, mCmdGrp3?.tShipCfm?.manualCloseQRGrpPict),
						this@ShipmentConfirmSummaryViewDocumentActivity, REQ_SEE_PROOF_OF_PAYMENT_QR)
			}
		})

		// OnClick.
		findViewById<XImageView>(R.id.imageViewInformation).setOnClickListener(object : OnSingleClickListener() {

			override fun onSingleClick(v: View) {

				// Toggles the information block between visible and gone.
				findViewById<ConstraintLayout>(R.id.layout_information).apply { visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE }
			}
		})

		// OnClick.
		findViewById<XImageView>(R.id.imageView_Driver).setOnClickListener(object : OnSingleClickListener() {

			override fun onSingleClick(v: View) {

				findViewById<ConstraintLayout>(R.id.layout_driver).apply { visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE }
			}
		})
	}

	fun initialActionBar() {

		// The confirmation number becomes the toolbar subtitle, so this must run after mCmdGrp3 is
		// loaded.
		setDefaultToolbar(getString(R.string.summary_confirm_shipment), mCmdGrp3?.tShipCfm?.shipCfmNo)

		setToolbarTitleTextSize(resources.getDimension(R.dimen.font16), resources.getDimension(R.dimen.font12))
	}

	override fun onActivityResult(requestCode: Int,
	                              resultCode: Int,
	                              data: Intent?) {

		super.onActivityResult(requestCode, resultCode, data)

		when (requestCode) {

			// QR payment or edit confirm
			REQ_QR_PAYMENT, REQ_CALL_FOR_EDIT -> {

				// After payment or edit, the session is cleared and the whole flow is finished,
				// whatever the resultCode.
				clearSession {

					finishAll()
				}
			}

			// View reference item
			REQ_REFERENCE_ITEM_DETAIL -> {

				// Null when there is no result intent or the extra is absent. If the extra is
				// present but reading it gives null, the result is an empty list.
				val delTShipCfmShort: ArrayList<CommandModel.Request.TShipCfmShortDelete>? = data?.run {

					if (extras?.get("EXT_DELETE_SHOT_SHIP") != null) {

						getParcelableArrayListExtra("EXT_DELETE_SHOT_SHIP") ?: ArrayList()

					} else null
				}

				val delTShipCfmShortLot: ArrayList<CommandModel.Request.TShipCfmShortLotDelete>? = data?.run {

					if (extras?.get("EXT_DELETE_SHOT_LOT") != null) {

						getParcelableArrayListExtra("EXT_DELETE_SHOT_LOT") ?: ArrayList()

					} else null
				}

				// mCmdGrp3 is replaced wholesale by the item screen's copy. It is kept as it is if
				// data or the extra is missing.
				mCmdGrp3 = data?.getParcelableExtra<CmdGrp3Model.Response>("EXT_GRP_3") ?: mCmdGrp3

				// Appends instead of replacing, so deletions from several visits to item screens
				// build up until the next command.
				delTShipCfmShort?.forEach { mTShipCfmShortDelete.add(it) }
				delTShipCfmShortLot?.forEach { mTShipCfmShortLotDelete.add(it) }
			}

			else -> {
			}
		}
	}

	////////////////////////////////////////////
	// region ApiDialog.OnApiAlertListener

	override fun onApiAlertDialogConnectionLostLeftClick(v: View?,
	                                                     tag: String?,
	                                                     dialog: Dialog?) {

		super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

		// A null tag is ignored.
		tag ?: return

		// Declining the retry of the first load closes the screen. Other tags do nothing.
		when (tag) {

			"TAG_API_CMD_GROUP3" -> finish()
		}
	}

	override fun onApiAlertDialogConnectionLostRightClick(v: View?,
	                                                      tag: String?,
	                                                      dialog: Dialog?) {

		super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

		tag ?: return

		// A retry resumes the chain at the failed step. For example, a failed command runs command
		// again and then clears the session.
		when (tag) {

			"TAG_API_CMD_GROUP3" -> initial()

			"TAG_API_CMD_GROUP3_FOR_SET_STATUS" -> save()

			"TAG_API_CMD_GROUP3_FOR_SET_EDIT" -> gotoNextStep()

			"TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3" -> {

				// This tag only starts the edit screen with the current singleton page's index.
				start(ShipmentConfirmActivity.newInstance(this, ShipmentConfirmSingleton.instance?.currentData?.index ?: ""),
				      this, REQ_CALL_FOR_EDIT)
			}

			"TAG_API_CMD_COMMAND" -> {

				command() {

					clearSessionAndNextStep()
				}
			}

			"TAG_API_CLEAR_SESSION" -> {

				clearSession { finishAll() }
			}

			"TAG_API_CLEAR_SESSION_NEXT_STEP" -> {

				clearSessionAndNextStep()
			}
		}
	}

	// endregion
	////////////////////////////////////////////

	////////////////////////////////////////////
	// region AlertDialog2.Listener.OnButtonClick

	override fun onAlertDialog2ButtonRightClick(v: View?,
	                                            tag: String?,
	                                            dialog: Dialog?) {

		super.onAlertDialog2ButtonRightClick(v, tag, dialog)

		tag ?: return

		// Unknown tags return before mNewCfmTyp or isPayment is touched.
		mNewCfmTyp = when (tag) {

			"TAG_DIALOG_SAVE" -> Status.Type.NEW.no

			"TAG_DIALOG_CONFIRM" -> Status.Type.CONFIRM.no

			"TAG_DIALOG_CANCEL" -> Status.Type.CANCEL.no

			"TAG_DIALOG_RETURN" -> Status.Type.RETURN.no

			"TAG_DIALOG_REVISE" -> Status.Type.REVISE.no

			"TAG_DIALOG_CONFIRM_PAYMENT" -> Status.Type.NEW.no

			else -> return
		}

		// The paid path saves with status NEW and relies on isPayment to open the QR screen
		// afterwards.
		isPayment = (tag == "TAG_DIALOG_CONFIRM_PAYMENT")

		// Save.
		save()
	}

	// endregion
	////////////////////////////////////////////

	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_shipment_confirm_summary)

		setDefaultToolbar(getString(R.string.summary_confirm_shipment))

		// On recreation, onRestoreInstanceState redraws or reloads instead, so loading is not
		// repeated here.
		if (savedInstanceState == null) {

			initial()
		}

		// Event.
		setWidgetEvent()
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {

		menuInflater.inflate(R.menu.menu_shipment_confirm, menu)

		mMenu = menu

		mMenu?.findItem(R.id.shipment_list_confirm)?.isVisible = false
		mMenu?.findItem(R.id.action_bin)?.isVisible = false

		mMenu?.findItem(R.id.action_scanner)?.isVisible = false
		mMenu?.findItem(R.id.action_camera)?.isVisible = false

		// If data is already loaded, the menu is adjusted now. Otherwise setMenu runs after the
		// load in initial.
		if (mCmdGrp3 != null) setMenu()

		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {

		when (item.itemId) {

			R.id.edit_shipment_confirm -> {

				AlertDialog2.Builder("", getString(R.string.need_to_revise_the_document))
						.show(supportFragmentManager, "TAG_DIALOG_REVISE")
			}

			R.id.cancel_shipment_confirm -> {

				AlertDialog2.Builder("", getString(R.string.need_to_cancel_the_document))
						.show(supportFragmentManager, "TAG_DIALOG_CANCEL")
			}

			R.id.confirm_shipment_confirm -> {

				if ((mCmdGrp3?.tShipCfm?.netRvAmt ?: 0.0) <= 0) {

					AlertDialog2.Builder("", getString(R.string.need_to_confirm_the_document))
							.show(supportFragmentManager, "TAG_DIALOG_CONFIRM")

				} else {

					AlertDialog2.Builder("", getString(R.string.need_to_confirm_paid))
							.show(supportFragmentManager, "TAG_DIALOG_CONFIRM_PAYMENT")
				}
			}
		}

		return super.onOptionsItemSelected(item)
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle?) {

		super.onRestoreInstanceState(savedInstanceState)

		mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GROUP3")
		mNewCfmTyp = savedInstanceState?.getString("SS_NEW_CFM_TYP")

		// With saved data the screen redraws without a network call. Otherwise it reloads.
		if (mCmdGrp3 != null) {

			initialActionBar()
			setUI()
			setMenu()

		} else {

			initial()
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {

		super.onSaveInstanceState(outState)

		outState.putParcelable("SS_CMD_GROUP3", mCmdGrp3)
		outState.putString("SS_NEW_CFM_TYP", mNewCfmTyp)
	}
}
