/*
 * Shows the current user's profile, lets them change the profile photo, and opens the
 * edit-profile, change-password and QR screens. On first creation it shows a progress indicator
 * and fetches cmdGrp1 and then cmdGrp3, and the cmdGrp3 response fills the screen through setUI. A
 * photo from the camera or gallery is first decoded and shown by setImageDrawable. saveMPicture
 * then uploads it as base64 to get a picture id, and command sends the whole person record with
 * that id. mCmdGrp1, mCmdGrp3, mPersonGrpPict and mImagePath carry state between these steps and
 * are kept across recreation through the saved-instance bundle.
 */
package brivitia.master.employee

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.ChooseImageDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.Base64Util
import brivitia.common.utility.GradientDrawableUtil
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.getBitmapFromUri
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.openCamera
import brivitia.common.utility.openGallery
import brivitia.common.utility.checkPermissions
import brivitia.common.utility.requestPermissionsResult
import brivitia.common.utility.putInt
import brivitia.common.utility.resize
import brivitia.common.utility.rotate
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.utility.setToolbarTitle
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XInputImageCircle
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.imageapi.ImageApi
import brivitia.imageapi.SaveMPictureModel
import brivitia.master.R
import brivitia.master.employee.dialog.QrUqDialogFragment
import brivitia.masterapi.employee.CmdGrp1Model
import brivitia.masterapi.employee.CmdGrp3Model
import brivitia.masterapi.employee.CommandModel
import brivitia.masterapi.employee.EmployeeApi
import brivitia.register.ChangePasswordActivity

/*** Post values ***/
private const val REQ_OPEN_CAMERA = 11
private const val REQ_OPEN_GALLERY = 13
private const val REQ_PERMISSION_CAMERA = 10
private const val REQ_PERMISSION_GALLERY = 12
private const val REQ_EMPLOYEE_EDIT_PROFILE = 1
private const val REQ_CHANGE_PASSWORD = 0
private const val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_SAVE_M_PICTURE = "TAG_API_SAVE_M_PICTURE"
private const val TAG_DIALOG_CHOOSE_IMAGE = "TAG_DIALOG_CHOOSE_IMAGE"
private const val TAG_DIALOG_QR = "TAG_DIALOG_QR"

/*** Bundle actual parameter ***/
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_PERSON_GRP_PICT = "SS_PERSON_GRP_PICT"

class EmployeeProfileActivity : BaseActivity(), ApiDialog.OnApiAlertListener
	,ChooseImageDialog.OnClickListener
{
	// Response of the first call; it is handed to the edit screen and converted into the request
	// body in command.
	internal var mCmdGrp1: CmdGrp1Model.Response? = null
	// Profile data; setUI and command read only the first entry of its mPerson list.
	private var mCmdGrp3: CmdGrp3Model.Response? = null
	// URI text of the photo picked or being taken; it is set before the camera opens so that the
	// camera result can find the file.
	private var mImagePath: String? = null
	// Picture id sent with the person record; null while a new local image still waits for upload
	// (see saveMPicture).
	internal var mPersonGrpPict: Int? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_employee_profile)
		//region Appbar
		setSupportActionBar(setToolbarTitle(getString(R.string.personal_Information)))
		supportActionBar?.setHomeButtonEnabled(true)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setHomeAsUpIndicator(null)
		setHomeAsUpIndicator(this, R.drawable.ic_back)
		//endregion Appbar
		window.setFlags(
			WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
			-1
		)
		// Listeners are attached on every creation, but the fetch in initial runs only without
		// saved state, because the restored fields take its place.
		setWidgetEvent()
		if (savedInstanceState == null)
			initial()
		//region Edit Button
		if (XApp.getInstance()?.settingMenu?.profile?.edit == true) {
			// The button shows only when the setting is true; a missing app instance or setting
			// hides it.
			findViewById<XMaterialCardView>(R.id.cardView_Edit).visibility = View.VISIBLE
		} else {
			findViewById<XMaterialCardView>(R.id.cardView_Edit).visibility = View.GONE
		}
		//endregion Edit Button

		//region Qr Button
		if (XApp.getInstance()?.settingMenu?.profile?.uq == true) {
			findViewById<XMaterialCardView>(R.id.cardView_Qr).visibility = View.VISIBLE
		} else {
			findViewById<XMaterialCardView>(R.id.cardView_Qr).visibility = View.GONE
		}

		//endregion Qr Button
	}

	//region Override Function
	override fun onSaveInstanceState(outState: Bundle) {
		// The keys must match the string literals read in onRestoreInstanceState; mImagePath is
		// saved so a camera result that arrives after recreation still finds its file.
		super.onSaveInstanceState(outState)
		outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
		outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
		outState.putInt("SS_PERSON_GRP_PICT", mPersonGrpPict)
		outState.putString("SS_IMAGE_PATH", mImagePath)

	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
		super.onRestoreInstanceState(savedInstanceState)
		// Runs after onCreate, which skipped the fetch because saved state exists.
		mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
		mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
		mPersonGrpPict = savedInstanceState?.getIntOrNull("SS_PERSON_GRP_PICT")
		mImagePath = savedInstanceState?.getString("SS_IMAGE_PATH")
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK)
			return
		when (requestCode) {
			// Sent back from the edit-profile screen; cmdGrp3 is fetched again to redraw the
			// profile.
			REQUEST_CODE_REFRESH -> {
				getCmdGrp3 {   }
			}

			REQ_CODE_CAMERA -> {
				// The camera returns no data here; the photo is at the URI stored when the camera
				// was opened.
				val filePath = mImagePath
				if (filePath.isNullOrEmpty() || resultCode != RESULT_OK)
					return
				try {
					// A decoded image is shown at once, and the save chain then starts with a
					// progress indicator.
					if (setImageDrawable(Uri.parse(filePath), true)) {
						warpSaveMPicture()
					}
				} catch (e: Exception) {
				}
			}

			REQ_CODE_GALLERY -> {
				if (resultCode == RESULT_OK) {
					// The gallery result carries the picked image's URI in data.data.
					if (data?.data != null) {
						val uri = data.data
						if (setImageDrawable(uri, true)) {
							warpSaveMPicture()
						}
					}
				}
			}
		}
	}

	//region ApiDialog.OnApiAlertListener
	override fun onApiAlertDialogServiceErrorClick(
		view: View?, tag: String?,
		dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
	) {
		super.onApiAlertDialogServiceErrorClick(view, tag, dialog, responseAlert, cmdGrp3)
	}

	override fun onApiAlertDialogErrorDismiss(
		view: View?, tag: String?,
		dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
	) {
		super.onApiAlertDialogErrorDismiss(view, tag, dialog, responseAlert, cmdGrp3)
	}

	override fun onApiAlertDialogAlertErrorClick(
		view: View?, tag: String?,
		dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
	) {
		super.onApiAlertDialogAlertErrorClick(view, tag, dialog, responseAlert, cmdGrp3)
	}

	override fun onApiAlertDialogAlertConfirmLeftClick(
		view: View?, tag: String?,
		dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
	) {
		super.onApiAlertDialogAlertConfirmLeftClick(view, tag, dialog, responseAlert, cmdGrp3)
	}

	override fun onApiAlertDialogAlertConfirmRightClick(
		v: View?, tag: String?, dialog: Dialog?,
		responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
	) {
		super.onApiAlertDialogAlertConfirmRightClick(
			v,
			tag,
			dialog,
			responseAlert,
			cmdGrp3
		)
		if (tag == null)
			return
		when (tag) {
			TAG_API_CMD_GRP_3 -> {
				// A session alert on cmdGrp3 copies the control session from the response into
				// controlSession and repeats the call, which sends that value in its request.
				responseAlert.onAlertCase(object : AlertCaseListener {
					override fun onSession() {
						super.onSession()
						controlSession = cmdGrp3?.controlSessionRequest
						getCmdGrp3 {   }
					}
				})
			}
		}
	}

	override fun onApiAlertDialogAlertMessageClick(
		view: View?, tag: String?,
		dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
	) {
		super.onApiAlertDialogAlertMessageClick(view, tag, dialog, responseAlert, cmdGrp3)
	}

	override fun onApiAlertDialogConnectionLostLeftClick(
		view: View?, tag: String?,
		dialog: Dialog?
	) {
		super.onApiAlertDialogConnectionLostLeftClick(view, tag, dialog)
	}

	override fun onApiAlertDialogConnectionLostRightClick(
		v: View?, tag: String?,
		dialog: Dialog?
	) {
		super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
		if (tag == null)
			return
		when (tag) {
			// A retry after a lost connection repeats the call named by the tag, but a failed
			// picture upload is not repeated, and a repeated cmdGrp1 call does not chain into
			// cmdGrp3.
			TAG_API_SAVE_M_PICTURE -> {

			}

			TAG_API_CMD_GRP_1 -> {
				getCmdGrp1 {  }
			}

			TAG_API_CMD_GRP_3 -> {
				getCmdGrp3 {   }
			}
		}
	}//endregion ApiDialog.OnApiAlertListener

	//region ChooseImageDialog.OnClickListener
	override fun onCameraClick() {
		super.onCameraClick()
		// The same request code is handled in onRequestPermissionsResult, which opens the camera
		// once the grant succeeds.
		if (checkPermissions(
				REQ_PERMISSION_CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA
			)
		) {
			// The returned URI is stored as text before the result comes back, because
			// onActivityResult reads the photo from it.
			mImagePath = openCamera(REQ_CODE_CAMERA).toString()
		}
	}

	override fun onGalleryClick() {
		super.onGalleryClick()
		if (checkPermissions(
				REQ_PERMISSION_GALLERY,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
			)
		) {
			openGallery(REQ_CODE_GALLERY)
		}
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		// Each code repeats the action whose permission check started the request.
		when (requestCode) {
			//region Camera
			REQ_PERMISSION_CAMERA -> {
				if (requestPermissionsResult(permissions, grantResults)) {
					mImagePath = openCamera(REQ_CODE_CAMERA).toString()
				}
			}
			REQ_PERMISSION_GALLERY -> {
				if (requestPermissionsResult(permissions, grantResults)) {
					openGallery(REQ_CODE_GALLERY)
				}
			}
		}
	}

	//endregion ChooseImageDialog.OnClickListener
	//endregion override Function

	//region Local Function
	private fun initial() {
		// INVISIBLE hides the link but keeps its space in the layout.
		findViewById<XTextView>(R.id.textView_ChangePassword).visibility = View.INVISIBLE
		initialCmdGrp()
	}

	private fun setWidgetEvent() {
		//region Header
		findViewById<ConstraintLayout>(R.id.constraint_Header).background = GradientDrawableUtil.create(
			intArrayOf(
				getColor(ColorsTheme.COLOR1),
				getColor(ColorsTheme.COLOR14)
			),
			GradientDrawable.Orientation.TOP_BOTTOM
		)
		//endregion Header
		findViewById<XMaterialCardView>(R.id.cardView_Qr).setOnClickListener(object :
			OnSingleClickListener() {
			override fun onSingleClick(v: View) {
				val dialog = QrUqDialogFragment()
				dialog.show(supportFragmentManager, "TAG_DIALOG_QR")
			}
		})
		//region ChangePassword
		findViewById<XTextView>(R.id.textView_ChangePassword)?.setOnClickListener(object : OnSingleClickListener() {
			override fun onSingleClick(v: View) {
				// Request code 0 has no branch in onActivityResult, so coming back from this
				// screen refreshes nothing.
				start(ChangePasswordActivity::class.java, this@EmployeeProfileActivity, 0)
			}

		})
		//endregion ChangePassword
		findViewById<ConstraintLayout>(R.id.constraint_ButtonEditProfile)?.setOnClickListener(object : OnSingleClickListener() {
			override fun onSingleClick(v: View) {
				// Started with REQUEST_CODE_REFRESH so that a successful edit refetches cmdGrp3.
				start(
					EmployeeEditProfileActivity.newInstance(
						this@EmployeeProfileActivity,
						mCmdGrp1,
						XApp.getInstance()?.userInfo?.personId
					) ,
					this@EmployeeProfileActivity, REQUEST_CODE_REFRESH)

			}
		})

		findViewById<XInputImageCircle>(R.id.inputImage_EmployeeImage).setOnXChooseImageClickListener {
			ChooseImageDialog().show(supportFragmentManager, "TAG_DIALOG_CHOOSE_IMAGE")
		}
	}

	//endregion Local Function

	//region API Function
	private fun initialCmdGrp() {
		// getCmdGrp3's success and the final callback both dismiss the indicator; cmdGrp3 is
		// requested only after cmdGrp1 succeeds.
		showLoadingProgress(this, supportFragmentManager)
		getCmdGrp1 {
			getCmdGrp3 {
				dismissLoadingProgress(this, supportFragmentManager)
			}
		}
	}

	private fun setUI() {
		// Only the first person is shown; an empty or missing list sets every text field to null.
		val data = mCmdGrp3?.mPerson?.firstOrNull()
		findViewById<XTextView>(R.id.textView_FullName).text = data?.personFirstname
		findViewById<XTextView>(R.id.textView_UserName).text = data?.personCode
		findViewById<XTextView>(R.id.textView_Mobile).text = data?.mobile
		findViewById<XTextView>(R.id.textView_Email).text = data?.email
		findViewById<XTextView>(R.id.textView_ShopName).text =
			XApp.getInstance()?.userInfo?.comName
		// Without a picture id the previous image stays; with one, that id also becomes the one
		// command will send.
		if (data?.personGrpPict != null) {
			mPersonGrpPict = data.personGrpPict
			findViewById<XInputImageCircle>(R.id.inputImage_EmployeeImage).loadUrl(
				this@EmployeeProfileActivity,
				getUrlImgMPicture(
					mPersonGrpPict
				)
			)
		}
	}

	// Builds the image URL from app info; for example, prodGrpPict 42 gives a query ending in
	// Prod_Grp_Pict=42, while a null argument or a null setting is written as the text null by the
	// string template.
	private fun getUrlImgMPicture(prodGrpPict: Int?=null): String {
		return "${XApp.getInstance()?.info?.baseUrlAPI}ImageMaster/Img_MPicture?key=${XApp.getInstance()?.info?.chName}&Prod_Grp_Pict=$prodGrpPict"
	}

	// Fetches the profile, stores it and redraws the screen; onNext runs only from the success
	// callback.
	internal fun getCmdGrp3(onNext : () -> Unit) {
		val data = CmdGrp3Model.Request()
		// The session alert handler updates controlSession before it repeats this call, so the
		// retry carries the new value.
		data.controlSessionRequest = controlSession
		data.viewMode = 0
		// Uses the current user's personId; alerts for this call come back to the dialog callbacks
		// with TAG_API_CMD_GRP_3.
		EmployeeApi(XApp.getInstance()?.userInfo?.personId).cmdGrp3(this, data, object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, TAG_API_CMD_GRP_3) {
			override fun alertSuccess(
				oResponse: ServiceResponse,
				data: CmdGrp3Model.Response?,
				responseAlert: BaseResponseAlert?,
				cmdGrp3: BaseCmdGrp3?
			) {
				// Dismissed here too, so a refresh or retry started outside initialCmdGrp also
				// clears the indicator.
				dismissLoadingProgress(this@EmployeeProfileActivity, supportFragmentManager)
				mCmdGrp3 = data
				setUI()
				onNext()
			}
		})
	}

	private fun getCmdGrp1(onNext: () -> Unit) {
		EmployeeApi().cmdGrp1(this, CmdGrp1Model.Request(), object : ApiAlertActivityListener<CmdGrp1Model.Response>(this, TAG_API_CMD_GRP_1) {
			override fun alertSuccess(
				oResponse: ServiceResponse,
				data: CmdGrp1Model.Response?,
				responseAlert: BaseResponseAlert?,
				cmdGrp3: BaseCmdGrp3?
			) {
				// Stored before onNext, so getCmdGrp3 and later command can read it.
				mCmdGrp1 = data
				onNext()
			}
		})
	}

	private fun warpSaveMPicture() {
		// The indicator stays until command succeeds.
		showLoadingProgress(this, supportFragmentManager)
		saveMPicture {
			command()
		}
	}

	private fun saveMPicture(onNext : () -> Unit) {
		// prodGrpPict is the id the server sent; mPersonGrpPict is the id to send next.
		val data = mCmdGrp3?.mPerson?.firstOrNull()
		val prodGrpPict = data?.personGrpPict

		when {
			// With no new local image and no id, while the server has one, the record is sent with
			// a null picture.
			mImagePath.isNullOrEmpty() && mPersonGrpPict == null && prodGrpPict != null ->  {
				mPersonGrpPict = null
				onNext()
			}

			// After setImageDrawable, mPersonGrpPict is null and mImagePath holds the URI, so a
			// new photo takes this upload branch.
			mPersonGrpPict == null && mImagePath.isNullOrEmpty().not() -> { // ส่ง base64

				// Decoding, resizing and base64 encoding run off the main thread; the API call is
				// posted back.
				Thread(object : Runnable {
					// Created when the Runnable is built on the calling main thread, so its posts
					// run on the main looper.
					var handler: Handler = Handler()
					override fun run() {
						val picturefile = getImagePathBase64()

						handler.post {
							val data = SaveMPictureModel.Request()
							data.pictureFile = picturefile
							ImageApi().saveMPicture(this@EmployeeProfileActivity,
								data,object :
									ApiAlertActivityListener<SaveMPictureModel.Response?>(this@EmployeeProfileActivity, TAG_API_SAVE_M_PICTURE) {
									override fun alertSuccess(
										oResponse: ServiceResponse,
										data: SaveMPictureModel.Response?,
										responseAlert: BaseResponseAlert?,
										cmdGrp3: BaseCmdGrp3?
									) {
										// The first returned pictureGrpId becomes the id command
										// sends; an empty response leaves it null.
										mPersonGrpPict = data?.saveMPictureResponse?.firstOrNull()?.pictureGrpId
										onNext()
									}
								})
						}

					}
				}).start()
			}
			else -> {
				// An id is already known, so the record is sent with it unchanged.
				onNext()
			}
		}
	}

	// Re-reads the image from mImagePath rather than from the shown drawable. It resizes to the
	// configured size (0 when app info is missing) and rotates by the URI before encoding. It
	// returns null when there is no path or no bitmap comes out.
	internal fun getImagePathBase64(): String? {
		val filePath = mImagePath
		if (filePath.isNullOrEmpty()) {
			return null
		}
		val uri = Uri.parse(filePath)
		val originalBitmap = contentResolver.getBitmapFromUri(uri)
		val resizedBitmap = originalBitmap.resize(
			XApp.getInstance()?.info?.baseImageWidth ?: 0,
			XApp.getInstance()?.info?.baseImageHeight ?: 0
		)
		val bitmap = resizedBitmap.rotate(this@EmployeeProfileActivity, uri)
		return bitmap?.let { Base64Util.toBase64(it) }
	}

	// A file that does not decode throws at the !!, leaves the image, path and id as they were,
	// and gives false so that the caller saves nothing.
	private fun setImageDrawable(uri: Uri?, rotate: Boolean? = null): Boolean {
		try {
			val originalBitmap = contentResolver.getBitmapFromUri(uri)!!
			val resizedBitmap = originalBitmap.resize(
				XApp.getInstance()?.info?.baseImageWidth ?: 0,
				XApp.getInstance()?.info?.baseImageHeight ?: 0
			)
			// Rotation applies only for true; null or false keeps the resized bitmap.
			val bitmap =
				if (rotate == true) resizedBitmap.rotate(
					this@EmployeeProfileActivity,
					uri
				) else resizedBitmap
			val drawable = BitmapDrawable(resources, bitmap)
			// Store Referesh needUpdateImage
			mPersonGrpPict = null
			mImagePath = uri?.toString()
			findViewById<XInputImageCircle>(R.id.inputImage_EmployeeImage).setImageDrawable(
				drawable
			)
		} catch (e: Exception) {
			return false
		}
		return true
	}

	private fun command() {
		// Models are converted by serializing to JSON and parsing as the request type
		val commandJson = gsonCreate().toJson(mCmdGrp1)
		// Fields of mCmdGrp1 whose names match CommandModel.Request are carried over; a null
		// mCmdGrp1 serializes to null, Gson parses that to null, and an empty request is used.
		val command = (try {
			gsonCreate().fromJson(commandJson, CommandModel.Request::class.java)
		} catch (e: Exception) {
			null
		}) ?: CommandModel.Request()
		// Only the first person is sent; without one, a blank MPerson is converted.
		val personJson = gsonCreate().toJson(mCmdGrp3?.mPerson?.firstOrNull() ?: CmdGrp3Model.Response.MPerson())
		val data = (try {
			gsonCreate().fromJson(personJson, CommandModel.Request.MPerson::class.java)
		} catch (e: Exception) {
			null
		}) ?: CommandModel.Request.MPerson()
		// Dependent entries are copied the same way; a null or unparsable list becomes empty.
		val depPersonJson = gsonCreate().toJson(mCmdGrp3?.mDepPerson)
		val depPersons = (try {
			gsonCreate().fromJson(depPersonJson, Array<CommandModel.Request.MPerson.MDepPerson>::class.java)
		} catch (e: Exception) {
			null
		}) ?: arrayOf()
		data.mDepPerson = depPersons.toCollection(ArrayList())
		// The picture id from saveMPicture replaces whatever was copied from the server data.
		data.personGrpPict = mPersonGrpPict
		command.mPerson = arrayListOf()
		command.mPerson?.add(data)
		EmployeeApi().command(this@EmployeeProfileActivity, command, object : ApiAlertActivityListener<CommandModel.Response>(this@EmployeeProfileActivity, TAG_API_CMD_COMMAND) {
			override fun alertSuccess(
				oResponse: ServiceResponse,
				data: CommandModel.Response?,
				responseAlert: BaseResponseAlert?,
				cmdGrp3: BaseCmdGrp3?
			) {
				dismissLoadingProgress(this@EmployeeProfileActivity, supportFragmentManager)
				// The image is reloaded from the server with the id just saved.
				findViewById<XInputImageCircle>(R.id.inputImage_EmployeeImage).loadUrl(this@EmployeeProfileActivity, getUrlImgMPicture(mPersonGrpPict))
			}
		})
	}
	//endregion API Function

	companion object {
		/**
		 * Public request code that starts the edit screen and triggers the refetch in
		 * onActivityResult.
		 */
		const val REQUEST_CODE_REFRESH = 1
		private const val REQ_PERMISSION_CAMERA = 10
		private const val REQ_CODE_CAMERA = 11
		private const val REQ_PERMISSION_GALLERY = 12
		private const val REQ_CODE_GALLERY = 13
		private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
		private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
		private const val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
		private const val TAG_API_SAVE_M_PICTURE = "TAG_API_SAVE_M_PICTURE"
	}
}
