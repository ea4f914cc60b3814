/*
 * Runs a four-digit PIN screen that sets, confirms, clears or checks the PIN kept in XApp, with an
 * optional biometric unlock in PinLogin mode. newInstance packs a Mode ordinal into the intent,
 * and getType reads it back wherever behaviour depends on the mode. onCreate wires the keypad,
 * then initial sets the headers and may open the biometric prompt at once. Each key appends to the
 * PinEditText, and its TextWatcher calls saveChange once four characters are present; saveChange
 * then dispatches by mode. Setting a PIN takes two screens: SetPassword starts a second instance
 * in SetPasswordConfirm, which saves the PIN only if both entries match.
 */
package brivitia.setting.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout

import com.oakkub.android.PinEditText

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import brivitia.common.activity.BaseActivity
import brivitia.common.app.XApp
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.start
import brivitia.common.widget.XTextView
import brivitia.setting.R
import brivitia.setting.login.LoginActivity

/**
 * Request code used when SetPassword starts a second copy of this screen in SetPasswordConfirm
 * mode.
 */
internal const val REQ_CONFRIM_PASSWORD = 1

/**
 * Request code for the login opened by cancelling the unlock.
 */
internal const val REQ_LOGIN = 2

/**
 * Intent extra holding a Mode ordinal; getType maps a missing or unmatched value to None.
 */
internal const val ARG_TYPE = "ARG_TYPE"
/**
 * Intent extra carrying the first entry into the confirm screen, where setPasswordConfirm compares
 * against it.
 */
internal const val ARG_OLD_PASSWORD = "ARG_OLD_PASSWORD"

class PinSettingActivity : BaseActivity() {

    /**
     * Built only in PinLogin mode with fingerprint enabled; otherwise it stays null and every ?.
     * call on it does nothing.
     */
    private var mBiometricPrompt: BiometricPrompt? = null
    private var mPromptInfo: BiometricPrompt.PromptInfo? = null
    /**
     * Set only below Android P, where a single-thread executor is created for biometric callbacks;
     * onDestroy shuts it down.
     */
    private var mExecutorService: ExecutorService? = null

    /**
     * Turned false by biometric error code 7 and never set back here; once false, the delete key
     * stops reopening the prompt and setImageFingerPrint keeps the fingerprint icon hidden.
     */
    internal var accessFingerPrint = true
    companion object {
        /**
         * Modes travel between screens as ordinals under ARG_TYPE; None is the fallback that shows
         * blank headers and submits nothing.
         */
        enum class Mode { SetPassword, SetPasswordConfirm, ClearPassword, PinLogin, None }

        /**
         * Opens the confirm step; password is the first entry, which the second entry must equal
         * before anything is saved.
         */
        fun newInstance(context: Context, password: String) = Intent().apply {
            setClass(context, PinSettingActivity::class.java)
            putExtra(ARG_TYPE, Mode.SetPasswordConfirm.ordinal)
            putExtra(ARG_OLD_PASSWORD, password)
        }


        fun newInstance(context: Context, mode: Mode) = Intent().apply {
            setClass(context, PinSettingActivity::class.java)
            putExtra(ARG_TYPE, mode.ordinal)
        }
    }

    /**
     * Compares the typed text with the stored PIN; a match stores an empty PIN and returns
     * RESULT_OK, and a mismatch shows a toast and empties the field.
     */
    private fun clearPassword() {
        val pinPassword = XApp.instance?.pinPassword
        // With no XApp instance, pinPassword is null and no typed text can equal it.
        if (findViewById<PinEditText>(R.id.editText_pin)?.text.toString() == pinPassword) {
            XApp.updatePinPassword("")
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            Toast.makeText(
                this,
                getString(R.string.text_password_incorrect),
                Toast.LENGTH_LONG
            ).show()
            findViewById<PinEditText>(R.id.editText_pin).setText("")
        }
    }

    private fun getOldPassword(): String {
        return intent.getStringExtra(ARG_OLD_PASSWORD) ?: ""
    }

    /**
     * Example: a missing extra gives -1, which matches no ordinal, so None is returned.
     */
    private fun getType(): PinSettingActivity.Companion.Mode {
        val index = intent.getIntExtra(ARG_TYPE, -1)
        if (index == PinSettingActivity.Companion.Mode.ClearPassword.ordinal) {
            return PinSettingActivity.Companion.Mode.ClearPassword
        } else if (index == PinSettingActivity.Companion.Mode.SetPassword.ordinal) {
            return PinSettingActivity.Companion.Mode.SetPassword
        } else if (index == PinSettingActivity.Companion.Mode.SetPasswordConfirm.ordinal) {
            return PinSettingActivity.Companion.Mode.SetPasswordConfirm
        } else if (index == PinSettingActivity.Companion.Mode.PinLogin.ordinal) {
            return PinSettingActivity.Companion.Mode.PinLogin
        } else {
            return PinSettingActivity.Companion.Mode.None
        }
    }

    /**
     * In PinLogin with fingerprint enabled, the prompt is built, the icons are set and
     * authentication starts before any key is pressed.
     */
    private fun initial() {
        if(getType() == PinSettingActivity.Companion.Mode.PinLogin){
            if(XApp.instance?.useFingerPrint == true) {
                initialBiometricPrompt()
                setImageFingerPrint()
                mBiometricPrompt?.authenticate(mPromptInfo!!)
            }
        }
        // All four real modes share one header; only SetPasswordConfirm shows a different
        // subheader.
        val (header, desc) = when (getType()) {
            Mode.SetPassword -> {
                getString(R.string.password) to getString(R.string.text_setting_set_sub_password)
            }
            Mode.SetPasswordConfirm -> {
                getString(R.string.password) to getString(R.string.text_setting_set_confirm_password)
            }
            Mode.ClearPassword -> {
                getString(R.string.password) to getString(R.string.text_setting_set_sub_password)
            }
            Mode.PinLogin -> {
                getString(R.string.password) to getString(R.string.text_setting_set_sub_password)
            }
            else -> {
                "" to ""
            }
        }

        findViewById<XTextView>(R.id.textview_header).text = header
        findViewById<XTextView>(R.id.textview_subheader).text = desc
    }
    private fun initialBiometricPrompt()
    {
        // From Android P the activity's main executor runs callbacks on the UI thread; below it,
        // callbacks run on a background thread, which is why the handlers use runOnUiThread.
        val executor: Executor? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mainExecutor
        } else {
            Executors.newSingleThreadExecutor().also { mExecutorService = it }
        }
        if (executor != null) {
            mBiometricPrompt = BiometricPrompt(this!!, executor,
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(errorCode: Int,
                                                       errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        // 7: too many failed attempts, fingerprint is locked out
                        if(errorCode==7) {
                            accessFingerPrint = false
                            // Swaps the fingerprint icon for the delete key now that biometrics
                            // are locked out.
                            runOnUiThread { setImageFingerPrint() }
                        }
                    }

                    override fun onAuthenticationSucceeded(
                        result: androidx.biometric.BiometricPrompt.AuthenticationResult
                    ) {
                        super.onAuthenticationSucceeded(result)
                        // Biometric success ends the screen with RESULT_OK, the same result a
                        // correct PIN gives in pinLogin.
                        runOnUiThread() {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }

                    override fun onAuthenticationFailed() {
                        super.onAuthenticationFailed()
                    }
                })
            // Shown as the prompt dialog; its cancel button ends the prompt without success, and
            // only error code 7 changes this screen's state.
            mPromptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_name))
                .setDescription(getString(R.string.fingerprint_dialog_description))
                .setNegativeButtonText(getString(R.string.cancel)).build()
        }
    }
    /**
     * Appends the key's label to the field; setText fires the TextWatcher, so "12" plus "3" gives
     * "123" and only refreshes the icons, while a further "4" gives "1234" and submits.
     */
    private fun keyPin(value :String){
        val tmpvalue = findViewById<PinEditText>(R.id.editText_pin).text.toString() + value
        findViewById<PinEditText>(R.id.editText_pin).setText( tmpvalue )
    }

    /**
     * Same check as clearPassword, but the stored PIN is left unchanged.
     */
    private fun pinLogin() {
        val pinPassword = XApp.instance?.pinPassword
        if (findViewById<PinEditText>(R.id.editText_pin)?.text.toString() == pinPassword) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            Toast.makeText(
                this,
                getString(R.string.text_password_incorrect),
                Toast.LENGTH_LONG
            ).show()
            // Emptying the field fires the watcher with length 0, which brings the fingerprint
            // icon back in PinLogin.
            findViewById<PinEditText>(R.id.editText_pin).setText("")
        }
    }

    /**
     * Example: "123" becomes "12"; an empty string or null comes back unchanged.
     */
    private fun removeLastChar(str: String?): String? {
        var text: String? = str
        if (text != null) {
            // drop the last character if there is one
            if (text.length != 0) {
                text = text.substring(0, text.length - 1)
            }
        }
        return text
    }

    /**
     * Called by the TextWatcher at four or more characters; None does nothing, so the entered text
     * stays in the field.
     */
    private fun saveChange() {
        when (getType()) {
            PinSettingActivity.Companion.Mode.PinLogin -> {
                pinLogin()
            }
            PinSettingActivity.Companion.Mode.ClearPassword -> {
                clearPassword()
            }
            PinSettingActivity.Companion.Mode.SetPassword -> {
                setPassword()
            }
            PinSettingActivity.Companion.Mode.SetPasswordConfirm -> {
                setPasswordConfirm()
            }
            else -> {}
        }

    }
    private fun setEvent(){
        findViewById<XTextView>(R.id.text1).setOnClickListener {
            keyPin(findViewById<XTextView>(R.id.text1).text.toString())
        }

        findViewById<XTextView>(R.id.text2).setOnClickListener {
            keyPin(findViewById<XTextView>(R.id.text2).text.toString())
        }

        findViewById<XTextView>(R.id.text3).setOnClickListener {
            keyPin(findViewById<XTextView>(R.id.text3).text.toString())
        }

        findViewById<XTextView>(R.id.text4).setOnClickListener {
            keyPin(findViewById<XTextView>(R.id.text4).text.toString())
        }

        findViewById<XTextView>(R.id.text5).setOnClickListener {
            keyPin(findViewById<XTextView>(R.id.text5).text.toString())
        }

        findViewById<XTextView>(R.id.text6).setOnClickListener {
            keyPin(findViewById<XTextView>(R.id.text6).text.toString())
        }

        findViewById<XTextView>(R.id.text7).setOnClickListener {
            keyPin(findViewById<XTextView>(R.id.text7).text.toString())
        }

        findViewById<XTextView>(R.id.text8).setOnClickListener {
            keyPin(findViewById<XTextView>(R.id.text8).text.toString())
        }

        findViewById<XTextView>(R.id.text9).setOnClickListener {
            keyPin(findViewById<XTextView>(R.id.text9).text.toString())
        }

        findViewById<XTextView>(R.id.text0).setOnClickListener {
            keyPin(findViewById<XTextView>(R.id.text0).text.toString())
        }

        findViewById<XTextView>(R.id.textcancel).setOnClickListener {
            // Cancelling the unlock opens LoginActivity instead; its good login ends this screen
            // (onActivityResult). Other modes finish without setting a result.
            if(getType() == PinSettingActivity.Companion.Mode.PinLogin)
                start(LoginActivity::class.java, this, REQ_LOGIN)
            else
                finish()
        }

        // The delete key has two jobs: with text in the field it removes the last character, and
        // with an empty field in PinLogin it reopens the biometric prompt.
        findViewById<ConstraintLayout>(R.id.textdelete).setOnClickListener {

            if(!findViewById<PinEditText>(R.id.editText_pin)?.text.isNullOrEmpty())
            {
                findViewById<PinEditText>(R.id.editText_pin)?.setText(removeLastChar(  findViewById<PinEditText>(R.id.editText_pin).text.toString()))
            }
            else if(getType() == PinSettingActivity.Companion.Mode.PinLogin)
            {
                if(XApp.instance?.useFingerPrint == true && accessFingerPrint)
                {
                    // Skips the call while a fingerprint dialog fragment with this tag is already
                    // attached, so repeated taps do not stack prompts.
                    if(supportFragmentManager?.findFragmentByTag("FingerprintDialogFragment") == null) {
                        mBiometricPrompt?.authenticate(mPromptInfo!!)
                    }
                }
            }
       }

        findViewById<PinEditText>(R.id.editText_pin).addTextChangedListener(object :TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Length is read from the view itself; four or more submits via saveChange, and fewer
            // only refreshes the fingerprint and delete icons.
            override fun afterTextChanged(str: Editable?) {
                val length = findViewById<PinEditText>(R.id.editText_pin).text?.length ?: 0
                if (length >= 4) {
                    saveChange()
                }
                else
                    setImageFingerPrint()
            }
        })
    }

    /**
     * The fingerprint and delete icons share one slot. After lockout, delete always shows. In
     * PinLogin with fingerprint enabled, the fingerprint icon shows only while the field is empty.
     * Other modes leave the layout's visibility as it is.
     */
    internal fun setImageFingerPrint()
    {
        if(!accessFingerPrint)
        {
            findViewById<ImageView>(R.id.ime_FingerPrint).visibility = View.GONE
            findViewById<ImageView>(R.id.ime_delete).visibility = View.VISIBLE
            return
        }
        if(getType() == PinSettingActivity.Companion.Mode.PinLogin  && XApp.instance?.useFingerPrint == true && accessFingerPrint)
        {
            val length = findViewById<PinEditText>(R.id.editText_pin)?.text?.length!!
            if(length>0) {
                findViewById<ImageView>(R.id.ime_FingerPrint)?.visibility = View.GONE
                findViewById<ImageView>(R.id.ime_delete)?.visibility = View.VISIBLE
            }
            else
            {
                findViewById<ImageView>(R.id.ime_FingerPrint)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ime_delete)?.visibility = View.GONE
            }
        }
    }
    /**
     * Starts the confirm instance with the current entry and leaves this instance open behind it,
     * with its field still filled.
     */
    private fun setPassword() {
        val length = findViewById<PinEditText>(R.id.editText_pin).text?.length ?: 0
        if (length >= 4) {
            start(
                PinSettingActivity.newInstance(
                    this,
                    findViewById<PinEditText>(R.id.editText_pin).text.toString()
                ),
                this, REQ_CONFRIM_PASSWORD
            )
        }
    }

    /**
     * On a match, the PIN is saved through XApp and finishAll is called; on a mismatch, only a
     * toast is shown.
     */
    private fun setPasswordConfirm() {
        val length = findViewById<PinEditText>(R.id.editText_pin).text?.length ?: 0
        if (length >= 4) {
            if (findViewById<PinEditText>(R.id.editText_pin).text.toString() == getOldPassword()) {
                XApp.updatePinPassword(findViewById<PinEditText>(R.id.editText_pin).text.toString())
                finishAll()
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.text_password_incorrect),
                    Toast.LENGTH_LONG
                ).show()
            }
            // The field is emptied in both cases, so the next attempt starts from zero characters.
            findViewById<PinEditText>(R.id.editText_pin).setText("")
        }
    }

    /**
     * Only a successful login from the cancel key is handled, and it is passed on as RESULT_OK, as
     * if the PIN had been entered; results for REQ_CONFRIM_PASSWORD are not acted on here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_LOGIN && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * setContentView must come first because setEvent and initial look up views. setEvent runs
     * before initial so the listeners exist before a prompt can open.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_setting)
        setEvent()
        initial()
        hideKeyboard(this)
    }

    override fun onDestroy() {
        // mExecutorService is null on Android P and later, so this only stops the executor created
        // below P.
        mExecutorService?.shutdown()
        super.onDestroy()
    }
}
