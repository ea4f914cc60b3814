/*
 * Runs the second registration step: it takes the first step's register record and password from
 * intent extras, pre-fills the mobile or email field from the login name, and collects company
 * name and address, with the address also filled by reverse-geocoding the map centre. onCreate
 * calls setWidgetEvent before setUI, and both need the views from setContentView. Every text
 * change reruns validate, which makes the save button read-only while a field with a requireText
 * is blank. Saving sends the form through RegisterApi. The success alert's button returns
 * RESULT_OK and finishes, and a connection-lost retry sends the current form again.
 */
package brivitia.register

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.card.MaterialCardView

import java.io.IOException
import java.util.Locale
import java.util.regex.Pattern

import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.register.map.CustomMapFragment
import brivitia.registerapi.RegisterApi
import brivitia.registerapi.UsrRegisterModel

/**
 * The same tag text is written as literals in submit, onAlertDialogButtonClick and
 * onApiAlertDialogConnectionLostRightClick, and the callbacks route on those literals.
 */
private const val TAG_API_USR_REGISTER = "TAG_API_USR_REGISTER"
private const val TAG_DIALOG_SUBMIT_SUCCESS = "TAG_DIALOG_SUBMIT_SUCCESS"
/**
 * Request code sent with the coarse-location permission request in checkLocationPermission.
 */
private const val LOCATION_PERMISSION_REQUEST_CODE = 1

class Register2Activity : BaseActivity(),
    OnMapReadyCallback,
    ApiDialog.OnApiAlertListener,
    AlertDialog.Listener.OnButtonClick {

    /**
     * Created in setWidgetEvent and used only on the camera-idle callback's background thread,
     * which cannot start before the map is ready.
     */
    private lateinit var geoCoder: Geocoder
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Stays null until 500 ms after onMapReady. Until then getLastLocation's camera animation and
     * the my-location listener do nothing.
     */
    var mMap: GoogleMap? = null
    /**
     * Counts camera stops. Each geocode keeps its own number, and its result is shown only if no
     * later stop has started a newer lookup. It is written and read only on the main thread.
     */
    private var geocodeSeq = 0

    private val onMyLocationButtonClickListener: GoogleMap.OnMyLocationButtonClickListener =
        object : GoogleMap.OnMyLocationButtonClickListener {
            // Raises the minimum zoom to 15, so the map cannot zoom out past that level
            // afterwards. Returning false lets the map still run its default move to the user's
            // location.
            override fun onMyLocationButtonClick(): Boolean {
                mMap?.setMinZoomPreference(15f)
                return false
            }
        }

    private fun checkEmail(email: String): Boolean {
        val EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
        val p = Pattern.compile(EMAIL_REGEX);
        val m = p.matcher(email);
        return m.matches();
    }

    private fun checkLocationPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // When permission is missing, this only asks for it (LOCATION_PERMISSION_REQUEST_CODE)
            // and returns false. The location is fetched on a later call, once the permission
            // has been granted.
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE
            )
            false
        } else {
            true
        }
    }

    /**
     * Uses Android's loose phone pattern, so digits with an optional +, brackets, spaces, dots or
     * dashes pass. An empty string does not pass, because at least three characters are needed.
     */
    private fun checkPhoneNumber(phone: String): Boolean {
        return Patterns.PHONE.matcher(phone).matches()
    }

    /**
     * Read again from the intent on every access. It is null when the screen was started without
     * the extra.
     */
    private val dataRegister: UsrRegisterModel.Response.UsrRegister?
        get() = intent.getParcelableExtra(EXT_USR_REGISTER)

    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        if (checkLocationPermission())
            mFusedLocationClient?.lastLocation?.addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {
                    // A successful task can still carry no location when the device has none
                    // cached. The dialog then offers to open the system location settings.
                    if (task.result != null) {
                        val lngLatCurrent = LatLng(task.result!!.latitude, task.result!!.longitude)
                        // Centres the camera on the fix at zoom 17, which is closer than the
                        // level-15 floor that the my-location button sets.
                        val cameraPosition = CameraPosition.Builder().target(
                            LatLng(
                                lngLatCurrent.latitude,
                                lngLatCurrent.longitude
                            )
                        ).zoom(17f).build()
                        mMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                    } else {
                        val builder = android.app.AlertDialog.Builder(this@Register2Activity)
                        builder.setTitle("Location On")
                        builder.setPositiveButton("Yes") { _, _ ->
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            startActivity(intent)
                        }
                        builder.setNegativeButton("No") { _, _ ->
                            Toast.makeText(
                                this@Register2Activity,
                                "Please enable location service",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        val alertDialog = builder.create()
                        alertDialog.show()
                    }
                } else {
                    // A failed task is logged with its exception and reported in a long toast. The
                    // camera stays where it was.
                    Log.w("XXXXX", "getLastLocation:exception", task.exception)
                    Toast.makeText(this, "getLastLocation:exception", Toast.LENGTH_LONG).show()
                }
            }
    }

    private val password: String?
        get() = intent.getStringExtra(EXT_USR_PASSWORD)

    private fun setUI() {
        val phone = if (dataRegister?.loginName.isNullOrEmpty()) "" else dataRegister?.loginName
        val email = if (dataRegister?.loginName.isNullOrEmpty()) "" else dataRegister?.loginName

        val isPhone = checkPhoneNumber(phone!!)

        if (isPhone) {
            val xInputTextMobileNumber = findViewById<XInputText>(R.id.inputText_Mobile_Number)
            xInputTextMobileNumber.text = dataRegister?.loginName
        } else if (checkEmail(email!!)) {
            val xInputTextMobileNumber = findViewById<XInputText>(R.id.inputText_Email)
            xInputTextMobileNumber.text = dataRegister?.loginName
        }

        // Runs once after the prefill so the save button matches the starting field contents.
        validate()
    }

    /**
     * The map callback arrives asynchronously, so the location client and geocoder created below
     * exist before any map listener uses them. Each field's afterTextChanged reruns validate.
     */
    private fun setWidgetEvent() {
        (supportFragmentManager.findFragmentById(R.id.frame_google_map) as CustomMapFragment).getMapAsync(
            this
        )

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        geoCoder = Geocoder(this, Locale.getDefault())

        val xInputTextCompany = findViewById<XInputText>(R.id.inputText_CompanyName)
        xInputTextCompany.setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })

        val xInputTextAddress = findViewById<XInputText>(R.id.inputText_Address)
        xInputTextAddress.setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })

        val xInputTextMobileNumber = findViewById<XInputText>(R.id.inputText_Mobile_Number)
        xInputTextMobileNumber.setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })

        val xInputTextEmail = findViewById<XInputText>(R.id.inputText_Email)
        xInputTextEmail.setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })

        val materialCardViewMyLocation = findViewById<MaterialCardView>(R.id.imgMyLocation)
        // Each accepted tap either requests the location permission or moves the camera to the
        // last known location.
        materialCardViewMyLocation.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                getLastLocation()
            }
        })

        val button = findViewById<XButton>(R.id.button_Save)
        button.setOnXClickListener { submit() }

    }

    /**
     * Builds a new request from the current field text on each call, taking loginName and
     * registerId from the first step's record and the password from its extra. A retry therefore
     * sends whatever the fields hold at that moment.
     */
    private fun submit() {
        val apiName = RegisterApi()
        apiName
            .usrRegister(
                this,
                UsrRegisterModel.Request().apply {
                    loginName = dataRegister?.loginName
                    comName = findViewById<XInputText>(R.id.inputText_CompanyName).text
                    comAddr = findViewById<XInputText>(R.id.inputText_Address).text
                    mobile = findViewById<XInputText>(R.id.inputText_Mobile_Number).text
                    email = findViewById<XInputText>(R.id.inputText_Email).text
                    password = this@Register2Activity.password
                    registerId = dataRegister?.registerId
                },
                object : ApiAlertActivityListener<UsrRegisterModel.Response>(this, "TAG_API_USR_REGISTER") {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: UsrRegisterModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        // Dismisses the loading progress before the result dialog is shown.
                        dismissLoadingProgress(
                            this@Register2Activity,
                            this@Register2Activity.supportFragmentManager
                        )

                        // Only the first server alert is shown, and with no alerts the header and
                        // message are null. The dialog cannot be cancelled, so its button, handled
                        // in onAlertDialogButtonClick, is the way to leave.
                        val alertBean = responseAlert?.alerts?.firstOrNull()
                        AlertDialog
                            .Builder()
                            .setIsCancelable(false)
                            .setHeader(alertBean?.alertTitle)
                            .setButtonText(
                                this@Register2Activity.getString(
                                    R.string.ok
                                )
                            )
                            .setMessage(alertBean?.alertDisplay)
                            .show(
                                this@Register2Activity.supportFragmentManager,
                                "TAG_DIALOG_SUBMIT_SUCCESS"
                            )
                    }
                }
            )
    }

    /**
     * Makes the save button read-only when at least one field has a non-empty requireText and
     * empty text, and clears the flag otherwise. For example, if the company field is required and
     * blank, the button is read-only even when every other field is filled. Typing one character
     * into it clears the flag on the next text change, provided no other required field is blank.
     */
    private fun validate() {
        var enable = false

        if (!findViewById<XInputText>(R.id.inputText_CompanyName).requireText.isNullOrEmpty() &&
            findViewById<XInputText>(R.id.inputText_CompanyName).text.isNullOrEmpty())
            enable = true

        if (!findViewById<XInputText>(R.id.inputText_Address).requireText.isNullOrEmpty() &&
            findViewById<XInputText>(R.id.inputText_Address).text.isNullOrEmpty())
            enable = true

        if (!findViewById<XInputText>(R.id.inputText_Mobile_Number).requireText.isNullOrEmpty() &&
            findViewById<XInputText>(R.id.inputText_Mobile_Number).text.isNullOrEmpty())
            enable = true

        if (!findViewById<XInputText>(R.id.inputText_Email).requireText.isNullOrEmpty() &&
            findViewById<XInputText>(R.id.inputText_Email).text.isNullOrEmpty())
            enable = true

        findViewById<XButton>(R.id.button_Save).isReadOnly = enable
    }

    /**
     * Acts only on the success dialog's button, which returns RESULT_OK to the caller and closes
     * this step. Other tags get only the superclass handling.
     */
    override fun onAlertDialogButtonClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialogButtonClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_SUBMIT_SUCCESS" -> {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Forwards to the superclass unchanged, as do the other API dialog callbacks below, except the
     * connection-lost right click.
     */
    override fun onApiAlertDialogAlertConfirmLeftClick(view: View?, tag: String?, dialog: Dialog?, base: BaseResponseAlert?, v: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(
            view,
            tag,
            dialog,
            base,
            v
        )
    }

    override fun onApiAlertDialogAlertConfirmRightClick(view: View?, tag: String?, dialog: Dialog?, base: BaseResponseAlert?, v: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(
            view,
            tag,
            dialog,
            base,
            v
        )
    }

    override fun onApiAlertDialogAlertErrorClick(view: View?, tag: String?, dialog: Dialog?, base: BaseResponseAlert?, v: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(
            view,
            tag,
            dialog,
            base,
            v
        )
    }

    override fun onApiAlertDialogAlertMessageClick(view: View?, tag: String?, dialog: Dialog?, base: BaseResponseAlert?, v: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(
            view,
            tag,
            dialog,
            base,
            v
        )
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(
            v,
            tag,
            dialog
        )
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(
            v,
            tag,
            dialog
        )
        // For the register call, the right button on the connection-lost dialog sends the request
        // again through submit, which reads the fields afresh.
        when (tag) {
            "TAG_API_USR_REGISTER" -> {
                submit()
            }
        }
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, base: BaseResponseAlert?, v2: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, base, v2)
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, base: BaseResponseAlert?, v2: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, base, v2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register2)

        setWidgetEvent()

        // On recreation the prefill and its validate call are skipped, so the login name is not
        // written again over the recreated fields.
        if (savedInstanceState == null)
            setUI()
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // Handler() takes the looper of the calling thread, here the main thread, so the map setup
        // runs on the UI thread half a second after the map is ready.
        Handler().postDelayed({
            mMap = googleMap
            mMap?.setOnMyLocationButtonClickListener(onMyLocationButtonClickListener)
            // Hide zoom controls
            mMap?.uiSettings?.isZoomControlsEnabled = false

            mMap?.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
                override fun onCameraIdle() {
                    // Reads the camera centre each time movement stops, including after
                    // getLastLocation's animation.
                    val target = mMap?.cameraPosition?.target
                    if (target != null) {
                        // This geocodes the camera centre on every camera stop, asking for one
                        // result, on a background thread. When nothing is found or the lookup
                        // fails, the address field keeps its previous text.
                        val seq = ++geocodeSeq
                        Thread {
                            val addresses = try {
                                // getFromLocation can block, so it runs on this thread. Only an
                                // IOException is caught, and it is turned into a null result.
                                geoCoder.getFromLocation(target.latitude, target.longitude, 1)
                            } catch (e: IOException) {
                                null
                            }
                            if (!addresses.isNullOrEmpty()) {
                                // Takes the first formatted line of the single address that was
                                // requested.
                                val line = addresses[0].getAddressLine(0).toString()
                                runOnUiThread {
                                    // Drops the result if the camera stopped again in the
                                    // meantime. With stops numbered 3 and 4, a late reply for stop
                                    // 3 sees geocodeSeq at 4 and is ignored, so the field shows
                                    // the newest centre.
                                    if (seq == geocodeSeq)
                                        findViewById<XInputText>(R.id.inputText_Address).text = line
                                }
                            }
                        }.start()
                    }
                }

            })
            mMap?.setOnCameraMoveListener(object : GoogleMap.OnCameraMoveListener {
                override fun onCameraMove() {
                }

            })

        }, 500)
    }

    companion object {

        private const val EXT_USR_REGISTER = "EXT_USR_REGISTER"
        private const val EXT_USR_PASSWORD = "EXT_USR_PASSWORD"

        /**
         * Builds the explicit intent that starts this step. The two extras are what dataRegister
         * and password read back, and either may be null.
         */
        fun newInstance(
            context: Context,
            dataRegister: UsrRegisterModel.Response.UsrRegister?,
            password: String?
        ): Intent {
            return Intent().apply {
                setClass(context, Register2Activity::class.java)
                putExtra(EXT_USR_REGISTER, dataRegister)
                putExtra(EXT_USR_PASSWORD, password)
            }
        }
    }
}
