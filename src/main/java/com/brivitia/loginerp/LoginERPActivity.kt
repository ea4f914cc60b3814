/*
 * Shows a login screen that sends typed or intent-supplied credentials to AuthenticationApi and
 * routes the results of the screens it opens. callLogin hands the response to
 * LoginCallbackListener, which may call setSessionUser and start the set-password flow;
 * onActivityResult then finishes this activity with RESULT_OK or undoes that step. Whether the
 * fields can be edited and the forget-password link is shown depends on the shared channel name,
 * checked on create and after every result.
 */
package com.brivitia.loginerp

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import com.brivitia.erpmobile29.R
import kotlinx.android.synthetic.main.activity_login_erp.*
import brivitia.authenticationapi.AuthenticationApi
import brivitia.common.activity.BaseActivity
import brivitia.common.activity.XActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.LoginModel
import brivitia.common.utility.keyBackDown
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.actionIMEDone
import brivitia.common.utility.setOnTouchHideKeyboardListener
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.toast
import brivitia.common.utility.tripleDESEncryption
import brivitia.common.widget.XInputPassword
import brivitia.common.widget.XInputText
import brivitia.register.BarcodeUqActivity

/**
 * Tags tell apart dialogs and API calls whose callbacks share one handler.
 */
private const val TAG_LOGIN = "TAG_LOGIN"
private const val TAG_SET_PASSWORD = "TAG_SET_PASSWORD"
private const val TAG_DIALOG_ALERT_MESSAGE_LOGIN = "TAG_DIALOG_ALERT_MESSAGE_LOGIN"
private const val ARG_USER_NAME = "ARG_USER_NAME"
private const val ARG_PASS_WORD_ENC = "ARG_PASS_WORD_ENC"
private const val ARG_AUTO_LOGIN_FLAG = "ARG_AUTO_LOGIN_FLAG"

/**
 * Request codes must stay distinct within this screen.
 */
private const val REQ_BARCODE_UQ = 3

private const val REQ_FORGOT_PASSWORD = 1
/**
 * The values 2 and 4 are also passed as literals by ForgetPasswordAlertListener and
 * LoginCallbackListener, so changing either here means changing it there too.
 */
private const val REQ_SET_PASSWORD = 2

private const val REQ_SET_SESSION = 4

class LoginERPActivity : BaseActivity(), ApiDialog.OnApiAlertListener {

	companion object {
		fun newInstance(context: Context): Intent {
			return Intent().apply {
				setClass(context, LoginERPActivity::class.java)
			}
		}

		/**
		 * Auto-login variant: userName fills the login field, and passwordEnc is sent without
		 * further encryption instead of the typed password.
		 */
		fun newInstance(
			context: Context,
			userName: String,
			passwordEnc: String,
			autoLoginFlag: Boolean? = false
		): Intent {
			return Intent().apply {
				setClass(context, LoginERPActivity::class.java)
				putExtra("ARG_USER_NAME", userName)
				putExtra("ARG_PASS_WORD_ENC", passwordEnc)
				putExtra("ARG_AUTO_LOGIN_FLAG", autoLoginFlag)
			}
		}
	}

	private var clickCount = 0L
	private var currentTouchTime = 0L
	private var lastTouchTime = 0L
	/**
	 * Encrypted password taken from the intent for auto-login; the manual login paths set it to
	 * null so the typed password is used instead.
	 */
	private var mPasswordBYPass: String? = null

	/**
	 * Returns silently if the login field is empty, or if no stored password applies and the
	 * password field is empty. The stored password is used only when autoLoginFlag is true and
	 * mPasswordBYPass is non-empty; otherwise the typed password is trimmed and passed through
	 * tripleDESEncryption.
	 */
	private fun callLogin() {
		val username = inputText_EmailOrPhoneNo.text.toString()
		// The username is checked and sent untrimmed, so a field holding only spaces still goes
		// through.
		if (username.isEmpty()) {
			return
		}
		val password = if (autoLoginFlag == true && mPasswordBYPass.isNullOrEmpty().not()) {
			mPasswordBYPass
		} else if (inputText_Password.text.isNullOrEmpty()) {
			return
		} else {
			tripleDESEncryption(inputText_Password.text.toString().trim())
		}
		showLoadingProgress(this, supportFragmentManager)
		AuthenticationApi().login(
			this,
			LoginModel.Request().apply {
				this.username = username
				this.password = password
				this.hardwareInfo = LoginModel.Request.HardwareInfo().apply {
					this.brandName = XApp.getInstance()?.deviceInfo?.brand
					this.ipAddress = XApp.getInstance()?.deviceInfo?.ip
					this.deviceTypIdx = 2
					this.macAddress = XApp.getInstance()?.deviceInfo?.deviceId
					this.deviceName = XApp.getInstance()?.deviceInfo?.deviceName
					this.osVersion = XApp.getInstance()?.deviceInfo?.osVersion
					this.productModel = XApp.getInstance()?.deviceInfo?.product
				}
				this.corporateCode = XApp.getInstance()?.info?.proj_custcom_code ?: ""
			},
			LoginCallbackListener(
				this,
				this,
				"TAG_LOGIN"
			)
		)
	}

	private val autoLoginFlag: Boolean?
		get() = intent?.getBooleanExtra("ARG_AUTO_LOGIN_FLAG", false)
	private val password: String?
		get() = intent?.getStringExtra("ARG_PASS_WORD_ENC")
	private val userName: String?
		get() = intent?.getStringExtra("ARG_USER_NAME")

	/**
	 * Fills the login field and logs in at once when the intent asks for auto-login; onCreate
	 * calls this only on first creation, so a recreated activity does not log in again.
	 */
	private fun initial() {
		if (autoLoginFlag == true) {
			val userName = userName
			mPasswordBYPass = password
			inputText_EmailOrPhoneNo.setText(userName)
			callLogin()
		}
	}

	/**
	 * Copies the first entry of each list in the login response into the shared user info, leaving
	 * a field null where its list is null or empty. comName comes from the license entry, not the
	 * company entry. LoginCallbackListener calls this before the set-password flow.
	 */
	internal fun setSessionUser(data: LoginModel.Response?) {
		val license = data?.license?.firstOrNull()
		val company = data?.company?.firstOrNull()
		val department = data?.department?.firstOrNull()
		val level = data?.level?.firstOrNull()
		XApp.getInstance()?.userInfo?.apply {
			this.usrId = license?.usrId
			this.usrName = license?.usrName
			this.usrRoleIdx = license?.usrRoleIdx
			this.comId = company?.comId
			this.comName = license?.comName
			this.depId = department?.depId
			this.depName = department?.depName
			this.levelId = level?.levelId
			this.levelName = level?.levelName
			this.sessionId = data?.session?.firstOrNull()?.sessionId
			this.macAddress = XApp.getInstance()?.deviceInfo?.deviceId
			this.personId = license?.personId
		}
		XApp.updateUserInfo()
	}

	private fun setWidgetEvent() {
		scrollView?.setOnTouchHideKeyboardListener(this)
		// Returning from BarcodeUqActivity with RESULT_FINISH_ALL makes the forget-password link
		// visible.
		button_Corporate?.setOnXClickListener {
			start(BarcodeUqActivity::class.java, this, REQ_BARCODE_UQ)
		}
		textView_ForgetPassword.setOnClickListener(object : OnSingleClickListener() {
			override fun onSingleClick(v: View) {
				start(
					ForgetPasswordERPActivity::class.java,
					this@LoginERPActivity,
					REQ_FORGOT_PASSWORD
				)
			}
		})
		inputText_EmailOrPhoneNo.setXTextChangedListener(object : XInputText.XTextChangedListener {
			override fun afterTextChanged(s: Editable?) {
				validate()
			}

			override fun beforeTextChanged(
				s: CharSequence?,
				start: Int,
				count: Int,
				after: Int
			) {
			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
			}
		})
		inputText_Password.setXTextChangedListener(object : XInputPassword.XTextChangedListener {
			override fun afterTextChanged(s: Editable?) {
				validate()
			}

			override fun beforeTextChanged(
				s: CharSequence?,
				start: Int,
				count: Int,
				after: Int
			) {
			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
			}
		})
		// Enter or IME done logs in only when both fields have text, and the back key leaves the
		// screen. The listener always returns true, consuming every editor action.
		inputText_EmailOrPhoneNo.setOnXEditorActionListener { v, actionId, event ->
			if ((keyEnterDown(event) || actionIMEDone(actionId))
				&& inputText_EmailOrPhoneNo.text.toString().isNotEmpty()
				&& inputText_Password.text.toString().isNotEmpty()
			) {
				mPasswordBYPass = null
				callLogin()
			}
			if (keyBackDown(event)) {
				onBackPressed()
			}
			true
		}
		inputText_Password.setOnXEditorActionListener { v, actionId, event ->
			if ((keyEnterDown(event) || actionIMEDone(actionId))
				&& inputText_EmailOrPhoneNo.text.toString().isNotEmpty()
				&& inputText_Password.text.toString().isNotEmpty()
			) {
				mPasswordBYPass = null
				callLogin()
			}
			if (keyBackDown(event)) {
				onBackPressed()
			}
			true
		}
		button_Login.setOnXClickListener {
			if (inputText_EmailOrPhoneNo.text.toString()
					.isNotEmpty() && inputText_Password.text.toString().isNotEmpty()
			) {
				mPasswordBYPass = null
				callLogin()
			}
		}
		// five quick taps on the version text reset the stored channel name
		textView_Version?.setOnClickListener {
			// Five taps with each gap under 250 ms reset the channel name. The first tap counts as
			// 1 because lastTouchTime starts at 0, so taps at 0, 100, 200, 300 and 400 ms reach 5,
			// and a slower tap restarts the count at 1.
			lastTouchTime = currentTouchTime
			currentTouchTime = System.currentTimeMillis()
			if (currentTouchTime - lastTouchTime < 250) {
				clickCount++
				if (clickCount == 5L) {
					XApp.getInstance()?.info?.chName = ""
					XApp.updateInfo()
					finishAll()
					toast("reset success")
					clickCount = 1L
					lastTouchTime = 0L
					currentTouchTime = 0L
				}
			} else {
				clickCount = 1L
			}
		}
	}

	/**
	 * The login button is read-only while either field is empty; the click handler checks the same
	 * condition again.
	 */
	private fun validate() {
		button_Login.setReadOnly(
			inputText_EmailOrPhoneNo.text.toString().isEmpty()
					|| inputText_Password.text.toString().isEmpty()
		)
	}

	/**
	 * REQ_BARCODE_UQ with RESULT_FINISH_ALL reveals the forget-password link. REQ_SET_PASSWORD and
	 * REQ_SET_SESSION either finish this screen with RESULT_OK or undo their step. The read-only
	 * state of the fields is refreshed last because the channel name can change in the screens
	 * opened from here.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == XActivity.RESULT_FINISH_ALL) {
			if (requestCode == REQ_BARCODE_UQ) {
				textView_ForgetPassword?.visibility = View.VISIBLE
			}
		}
		if (requestCode == REQ_SET_PASSWORD) {
			if (resultCode == XActivity.RESULT_FINISH_ALL) {
				setResult(Activity.RESULT_OK)
				finish()
			} else {
				// Removes the user stored by setSessionUser when the set-password screen returns
				// anything else.
				XApp.clearUserInfo()
			}
		}
		if (requestCode == REQ_SET_SESSION) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK)
				finish()
			} else {
				// A session step that ends without RESULT_OK empties only the password; the login
				// name stays.
				inputText_Password.text = ""
			}
		}
		inputText_EmailOrPhoneNo.setReadOnly(
			XApp.getInstance()?.info?.chName.isNullOrEmpty()
		)
		inputText_Password.readOnly =
			XApp.getInstance()?.info?.chName.isNullOrEmpty()
	}

	/**
	 * Retry from a lost-connection dialog restarts from callLogin for both the login and
	 * set-password tags, so a failed forget-password request repeats the whole login. A null tag
	 * returns after the base handling.
	 */
	override fun onApiAlertDialogConnectionLostRightClick(
		v: View?,
		tag: String?,
		dialog: Dialog?
	) {
		super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
		when (tag ?: return) {
			"TAG_LOGIN",
			"TAG_SET_PASSWORD" -> {
				callLogin()
			}
			else -> {
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_login_erp)
		setWidgetEvent()
		if (savedInstanceState == null) {
			initial()
		}
		// The version text is the prefix, the app version, a space, then the environment name only
		// when isProduction is false; a null app instance counts as production.
		val version = "${getString(
			brivitia.trip.R.string.text_version_prefix
		)}${XApp.getInstance()?.deviceInfo?.appVersion} ${
		if (XApp.getInstance()?.isProduction != false) "" else XApp.getInstance()?.info?.environmentName
		}"
		textView_Version.setText(version)
		val shareAcl = XApp.getInstance()?.info?.chName
		// An empty or null channel name hides the forget-password link and makes both fields
		// read-only.
		textView_ForgetPassword?.visibility = if (shareAcl.isNullOrEmpty()) View.GONE else View.VISIBLE
		inputText_EmailOrPhoneNo.setReadOnly(
			XApp.getInstance()?.info?.chName.isNullOrEmpty()
		)
		inputText_Password.readOnly =
			XApp.getInstance()?.info?.chName.isNullOrEmpty()
	}

	override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {

	}
}
