/*
 * Edits the shop's company details (name, tax number, address, phone, business type and two VAT
 * choices) and saves them through CompanyApi. The fields are filled either from a
 * GetCompanyModel.Response passed in the intent by newInstance or, when none is given, from a
 * getCompany call; setUI does this only on first creation. A Google map inside the scroll view
 * helps pick the address: each camera stop reverse-geocodes the map centre into the address field,
 * and the location card moves the camera to the device's last known position once coarse-location
 * permission is held. Every text change re-runs validate, which locks the Save button while a
 * required field is empty, and a successful save flags the shop setting in XApp and finishes with
 * RESULT_OK.
 */
package brivitia.setting.pos

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.view.View
import android.widget.ScrollView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.card.MaterialCardView
import java.io.IOException
import java.util.Locale
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.common.widget.XRadioButton
import brivitia.register.company.CompanyApi
import brivitia.register.company.GetCompanyModel
import brivitia.register.company.UpdateCompanyModel
import brivitia.setting.R
import brivitia.register.map.CustomMapFragment

private const val ARG_TYPE = "ARG_TYPE"
private const val ARG_DATA = "ARG_DATA"

private const val LOCATION_PERMISSION_REQUEST_CODE = 1

private const val TAG_API_SAVE = "TAG_API_SAVE"
private const val TAG_API_GET_COMPANY = "TAG_API_GET_COMPANY"

class SettingShopActivity : BaseActivity(), OnMapReadyCallback, ApiDialog.OnApiAlertListener {

    companion object {
        private const val ARG_DATA = "ARG_DATA"
        /**
         * Builds the launch intent. data may be null, and then setUI fetches the company from the
         * server instead of reading the intent.
         */
        fun newInstance(context: Context, data: GetCompanyModel.Response?): Intent {
            val intent = Intent()
            intent.setClass(context, SettingShopActivity::class.java)
            intent.putExtra(ARG_DATA, data)
            return intent
        }
    }

    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    /**
     * Stays null until 500 ms after onMapReady, so a camera move asked for earlier (for example by
     * getLastLocation) is skipped by the safe calls rather than failing.
     */
    private var mMap: GoogleMap? = null
    /**
     * Uses the device's default locale, so the address lines written into the form come back in
     * that language where the geocoder supports it.
     */
    private lateinit var geoCoder: Geocoder
    /**
     * Raised for every camera stop and compared when a geocode result arrives; both the increment
     * and the check run on the main thread, so no locking is needed.
     */
    private var geocodeSeq = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(brivitia.setting.R.layout.activity_setting_shop)

        setDefaultToolbar(getString(brivitia.setting.R.string.company_detail))

        // On recreation setUI is skipped, so neither the intent data nor the server fetch refills
        // the fields a second time.
        if (savedInstanceState == null) {
            setUI()
        }

        val mapFragment = supportFragmentManager.findFragmentById(R.id.frame_google_map) as CustomMapFragment
        mapFragment.getMapAsync(this)

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        geoCoder = Geocoder(this, Locale.getDefault())

        // Stops the enclosing ScrollView from taking over touch events, so dragging on the map
        // pans the map instead of scrolling the form.
        mapFragment.setListener(object : CustomMapFragment.OnTouchListener {
            override fun onTouch() {
                findViewById<ScrollView>(R.id.scrollView).requestDisallowInterceptTouchEvent(true)
            }
        })

        // With permission already held this goes straight to getLastLocation; otherwise
        // checkLocationPermission starts the request and onRequestPermissionsResult continues
        // after a grant.
        findViewById<MaterialCardView>(R.id.imgMyLocation).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                if (checkLocationPermission()) {
                    getLastLocation()
                }
            }
        })

        // The four field listeners only act in afterTextChanged, so any change to name, tax
        // number, address or phone recomputes whether Save is locked.
        findViewById<XInputText>(R.id.inputText_CompanyName).setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<XInputText>(R.id.inputText_TaxNumber).setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<XInputText>(R.id.inputText_Address).setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<XInputText>(R.id.inputText_Mobile_Number).setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<XButton>(R.id.button_Save).setOnXClickListener {
            callSave()
        }

        // Each field is shown only when its settingMenu.company flag is exactly true; a null XApp
        // instance, menu or flag hides it. Hidden fields are still checked by validate and still
        // sent by callSave.
        if (XApp.instance?.settingMenu?.company?.name == true) {
            findViewById<XInputText>(R.id.inputText_CompanyName).visibility = View.VISIBLE
        } else {
            findViewById<XInputText>(R.id.inputText_CompanyName).visibility = View.GONE
        }
        if (XApp.instance?.settingMenu?.company?.taxNo == true) {
            findViewById<XInputText>(R.id.inputText_TaxNumber).visibility = View.VISIBLE
        } else {
            findViewById<XInputText>(R.id.inputText_TaxNumber).visibility = View.GONE
        }
        // The address flag also controls the map block, since the map only serves to fill the
        // address.
        if (XApp.instance?.settingMenu?.company?.address == true) {
            findViewById<XInputText>(R.id.inputText_Address).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layout_Map).visibility = View.VISIBLE
        } else {
            findViewById<XInputText>(R.id.inputText_Address).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_Map).visibility = View.GONE
        }
        if (XApp.instance?.settingMenu?.company?.tel == true) {
            findViewById<XInputText>(R.id.inputText_Mobile_Number).visibility = View.VISIBLE
        } else {
            findViewById<XInputText>(R.id.inputText_Mobile_Number).visibility = View.GONE
        }
        if (XApp.instance?.settingMenu?.company?.businessType == true) {
            findViewById<XRadioButton>(R.id.radioBusinessType).visibility = View.VISIBLE
        } else {
            findViewById<XRadioButton>(R.id.radioBusinessType).visibility = View.GONE
        }
        if (XApp.instance?.settingMenu?.company?.presentVat == true) {
            findViewById<XRadioButton>(R.id.radioPresentVat).visibility = View.VISIBLE
        } else {
            findViewById<XRadioButton>(R.id.radioPresentVat).visibility = View.GONE
        }
    }

    /**
     * Reads the response under the same key that newInstance writes; it returns null when the
     * activity was started without that extra.
     */
    private fun getData(): GetCompanyModel.Response? {
        val intent = intent
        if (intent != null) {
            return intent.getParcelableExtra(ARG_DATA)
        }
        return null
    }

    /**
     * Only the first entry of getShopResponseResponse is used, and the same mapping appears twice:
     * once for intent data and once inside the getCompany success callback.
     */
    private fun setUI() {
        val data = getData()
        if (data != null) {
            val response = data.getShopResponseResponse?.firstOrNull()

            findViewById<XInputText>(R.id.inputText_CompanyName).text = response?.comName ?: ""
            findViewById<XInputText>(R.id.inputText_TaxNumber).text = response?.taxNo ?: ""
            findViewById<XInputText>(R.id.inputText_Address).text = response?.addr ?: ""
            findViewById<XInputText>(R.id.inputText_Mobile_Number).text = response?.tel
            // A flag of "Y" selects the first radio option (index 0); any other value, including a
            // missing response, selects index 1. callSave maps index 0 back to "Y".
            if (response?.presentVatRptFlag == "Y") {
                findViewById<XRadioButton>(R.id.radioPresentVat).radioChecked = 0
            } else {
                findViewById<XRadioButton>(R.id.radioPresentVat).radioChecked = 1
            }

            if (response?.vatInclFlag == "Y") {
                findViewById<XRadioButton>(R.id.radioIncludeVat).radioChecked = 0
            } else {
                findViewById<XRadioButton>(R.id.radioIncludeVat).radioChecked = 1
            }

            // The server index is 1-based and the radio index 0-based: a stored 3 checks option 2,
            // and a missing value falls back to 1 and checks option 0.
            val businessTypIdx = (response?.businessTypIdx ?: (1))
            findViewById<XRadioButton>(R.id.radioBusinessType).radioChecked = businessTypIdx - 1
        } else {
            // The progress dialog is dismissed inside alertSuccess; the form stays empty until the
            // fetch returns.
            showLoadingProgress(this@SettingShopActivity, getSupportFragmentManager())

            CompanyApi().getCompany(this, object : ApiAlertActivityListener<GetCompanyModel.Response>(this@SettingShopActivity, TAG_API_GET_COMPANY) {
                override fun alertSuccess(oResponse: ServiceResponse, data: GetCompanyModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    dismissLoadingProgress(this@SettingShopActivity, getSupportFragmentManager())

                    val response = data?.getShopResponseResponse?.firstOrNull()
                    // A reply with no shop rows leaves every field as it is.
                    if (response != null) {
                        findViewById<XInputText>(R.id.inputText_CompanyName).text = response.comName ?: ""
                        findViewById<XInputText>(R.id.inputText_TaxNumber).text = response.taxNo ?: ""
                        findViewById<XInputText>(R.id.inputText_Address).text = response.addr ?: ""
                        findViewById<XInputText>(R.id.inputText_Mobile_Number).text = response.tel
                        if (response.presentVatRptFlag == "Y") {
                            findViewById<XRadioButton>(R.id.radioPresentVat).radioChecked = 0
                        } else {
                            findViewById<XRadioButton>(R.id.radioPresentVat).radioChecked = 1
                        }

                        if (response.vatInclFlag == "Y") {
                            findViewById<XRadioButton>(R.id.radioIncludeVat).radioChecked = 0
                        } else {
                            findViewById<XRadioButton>(R.id.radioIncludeVat).radioChecked = 1
                        }

                        val businessTypIdx = (response.businessTypIdx ?: (1))
                        findViewById<XRadioButton>(R.id.radioBusinessType).radioChecked = businessTypIdx - 1
                    }
                }
            })
        }
    }

    /**
     * The map and its listeners are stored only after a 500 ms delay on the main thread's looper,
     * so camera stops in that window do not fill the address.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        Handler().postDelayed({
            mMap = googleMap
            mMap?.setOnMyLocationButtonClickListener(onMyLocationButtonClickListener)

            // Zoom buttons are turned off, leaving gestures as the only way to zoom.
            mMap?.uiSettings?.setZoomControlsEnabled(false)
            // Fill the address field from the map centre once the camera stops
            mMap?.setOnCameraIdleListener {
                mMap?.cameraPosition?.target?.let {
                    val location = mMap?.cameraPosition?.target!!
                    // Asks for at most one match, and only that match's first address line is
                    // used. An empty result leaves the address field unchanged, and so does a
                    // result that a later camera stop has overtaken. Setting the text also re-runs
                    // validate through the address listener.
                    val seq = ++geocodeSeq
                    Thread {
                        val addresses = try {
                            geoCoder.getFromLocation(location.latitude, location.longitude, 1)
                        } catch (e: IOException) {
                            null
                        }
                        if (addresses != null && addresses.size > 0) {
                            val line = addresses[0].getAddressLine(0).toString()
                            runOnUiThread {
                                if (seq == geocodeSeq)
                                    findViewById<XInputText>(R.id.inputText_Address).text = line
                            }
                        }
                    }.start()
                }
            }
            mMap?.setOnCameraMoveListener {

            }
        }, 500)

    }

    /**
     * Sets a minimum zoom of 15, which stays in force after the click, and returns false so the
     * map still runs its default move to the user's position.
     */
    val onMyLocationButtonClickListener: GoogleMap.OnMyLocationButtonClickListener = object : GoogleMap.OnMyLocationButtonClickListener {
        override fun onMyLocationButtonClick(): Boolean {
            mMap?.setMinZoomPreference(15f)
            return false
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // LOCATION_PERMISSION_REQUEST_CODE matches the one used in checkLocationPermission. Only
        // the first result is checked, and a denial does nothing further.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation()
            }
        }
    }

    /**
     * Besides answering, this starts the permission request when coarse location is missing and
     * returns false while that request is pending.
     */
    private fun checkLocationPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                    LOCATION_PERMISSION_REQUEST_CODE)
            return false
        } else {
            return true
        }
    }

    /**
     * Save is locked when any of the four fields has a non-empty requireText but no text. For
     * example, if the company name has requireText set and the user clears it, isValidate turns
     * true and the button becomes read-only; refilling it unlocks the button.
     */
    private fun validate() {
        var isValidate = false
        if (!findViewById<XInputText>(R.id.inputText_CompanyName).requireText.isNullOrEmpty() && findViewById<XInputText>(R.id.inputText_CompanyName).text.isNullOrEmpty()) {
            isValidate = true
        }
        if (!findViewById<XInputText>(R.id.inputText_TaxNumber).requireText.isNullOrEmpty() && findViewById<XInputText>(R.id.inputText_TaxNumber).text.isNullOrEmpty()) {
            isValidate = true
        }
        if (!findViewById<XInputText>(R.id.inputText_Address).requireText.isNullOrEmpty() && findViewById<XInputText>(R.id.inputText_Address).text.isNullOrEmpty()) {
            isValidate = true
        }

        if (!findViewById<XInputText>(R.id.inputText_Mobile_Number).requireText.isNullOrEmpty() && findViewById<XInputText>(R.id.inputText_Mobile_Number).text.isNullOrEmpty()) {
            isValidate = true
        }

        // True here means locked, so the flag's name reads the opposite way to its effect.
        findViewById<XButton>(R.id.button_Save).readOnly = isValidate
    }

    /**
     * Checks the permission again, because this is also reached from onRequestPermissionsResult;
     * without it the request is re-sent instead of reading the location.
     */
    private fun getLastLocation() {
        if (checkLocationPermission()) {
            // The success listener is tied to this activity, so it is removed when the activity
            // stops and no camera move runs on a stopped screen.
            mFusedLocationClient.lastLocation
                    .addOnSuccessListener(this, OnSuccessListener<Location> { location ->
                        // Last known location may be null
                        if (location != null) {
                            // Zoom 17 is closer than the 15 minimum set by the my-location button;
                            // once the animation ends, the camera-idle listener geocodes this
                            // point into the address field.
                            val position: CameraPosition = CameraPosition.Builder()
                                    .target(LatLng(location.latitude,
                                            location.longitude))
                                    .zoom(17f)
                                    .build()
                            mMap?.animateCamera(CameraUpdateFactory.newCameraPosition(position))
                        } else {
                            // No last known location usually means location services are off, so
                            // the dialog offers the system location settings; "No" only shows a
                            // toast.
                            val dialogBuilder = AlertDialog.Builder(this)

                            // Set alert dialog title
                            dialogBuilder.setTitle("Location On")

                            dialogBuilder.setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, which ->
                                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                startActivity(intent)
                            })
                            dialogBuilder.setNegativeButton("No", DialogInterface.OnClickListener { dialog, which ->
                                Toast.makeText(this, "Please enable location service", Toast.LENGTH_SHORT).show()
                            })

                            // Create alert dialog object via builder
                            val alertDialogObject = dialogBuilder.create()

                            // Show the dialog
                            alertDialogObject.show()
                        }
                    })
        }
    }

    /**
     * These members shadow the top-level constants of the same name and hold the same text; they
     * are the tags handed to the API listeners and compared in
     * onApiAlertDialogConnectionLostRightClick.
     */
    private val TAG_API_SAVE = "TAG_API_SAVE"
    private val TAG_API_GET_COMPANY = "TAG_API_GET_COMPANY"

    /**
     * After a lost-connection alert only the save call is retried; for TAG_API_GET_COMPANY nothing
     * beyond the base handling happens.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        when(tag) {
            TAG_API_SAVE -> {
                callSave()
            }
        }
    }

    /**
     * Builds the update request from every field, visible or hidden, and sends it; RESULT_OK and
     * finish only follow a successful reply.
     */
    private fun callSave() {
        val request = UpdateCompanyModel.Request()

        request.addr = findViewById<XInputText>(R.id.inputText_Address).text
        // Turns the 0-based radio index back into the 1-based server value, for example a checked
        // option 2 sends 3; when no option is checked (-1) the field is sent as null.
        request.businessTypIdx =
                if (findViewById<XRadioButton>(R.id.radioBusinessType).radioChecked != -1) findViewById<XRadioButton>(R.id.radioBusinessType).radioChecked + 1
                else null
        request.comName = findViewById<XInputText>(R.id.inputText_CompanyName).text
        request.taxNo = findViewById<XInputText>(R.id.inputText_TaxNumber).text
        request.tel = findViewById<XInputText>(R.id.inputText_Mobile_Number).text

        // Index 0 sends "Y" and any other index, including none checked, sends "N", mirroring
        // setUI.
        request.presentVatRptFlag = when(findViewById<XRadioButton>(R.id.radioPresentVat).radioChecked == 0) {
            true -> {
                "Y"
            }
            else -> {
                "N"
            }
        }

        request.vatInclFlag = when(findViewById<XRadioButton>(R.id.radioIncludeVat).radioChecked == 0) {
            true -> {
                "Y"
            }
            else -> {
                "N"
            }
        }

        // The company is identified by the project customer code held in XApp, not by anything
        // typed on this screen.
        request.projCustComCode = XApp.instance?.info?.proj_custcom_code

        showLoadingProgress(this, getSupportFragmentManager())

        CompanyApi().updateCompany(this, request, object : ApiAlertActivityListener<UpdateCompanyModel.Response>(this@SettingShopActivity, TAG_API_SAVE) {
            override fun alertSuccess(oResponse: ServiceResponse, data: UpdateCompanyModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                dismissLoadingProgress(this@SettingShopActivity, getSupportFragmentManager())
                // The shop setting is marked done in XApp and then pushed out through
                // updateSellPos before the screen closes.
                XApp.instance?.sellPos?.settingShop = true
                XApp.updateSellPos()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }
}
