/*
 * Lets the user pick a place on a Google map and returns its coordinates to the caller as a
 * result. When created, it asks for the map asynchronously and reads a starting point from the
 * intent extras. When the map is ready, camera listeners are set up and setUpMap centres the map
 * on that starting point or on the device's last known location, then searches for nearby places.
 * Each time the camera stops moving, a reverse-geocode runs in the background, and its address
 * shows in tvInfo; tapping tvInfo returns the coordinates. The shared geocodeSeq counter drops
 * lookups that a newer camera move has overtaken.
 */
package brivitia.register

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.view.View

import androidx.core.app.ActivityCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

import java.io.IOException

import kotlinx.android.synthetic.main.activity_google_map.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import brivitia.common.activity.BaseActivity
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.register.lookup.adapter.LocationAdapter
import brivitia.registerapi.GoogleMapApi
import brivitia.registerapi.NearByLocationModel

class GoogleMapActivity : BaseActivity(), GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    companion object {

        /**
         * The same two keys carry the starting point into the activity and the chosen point back
         * out in the result intent.
         */
        const val EXT_ADD_LATITUDE = "EXT_ADD_LATITUDE"
        const val EXT_ADD_LONGTITUDE = "EXT_ADD_LONGTITUDE"

        private const val LOCATION_PERMISSION_REQUEST_CODE = 1

        /**
         * Both coordinates may be null; absent extras read back as null, so the map then starts
         * from the device's last known location.
         */
        fun newInstance(context: Context, mLatitude: String? = null, mLongtitude: String? = null): Intent {
            return Intent().apply {
                setClass(context, GoogleMapActivity::class.java)
                putExtra(EXT_ADD_LATITUDE, mLatitude)
                putExtra(EXT_ADD_LONGTITUDE, mLongtitude)
            }
        }
    }

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Set only when the fused client reports a non-null location; getNearByLocation reads it only
     * when latitude or longtitude is null, which is the branch that sets it first.
     */
    private lateinit var lastLocation: Location
    /**
     * Assigned in onMapReady; moveCamera and setUpMap must not run before that.
     */
    private lateinit var map: GoogleMap

    /**
     * Start as the intent's values, then each applied geocode result overwrites them; tvInfo's
     * click returns whatever they hold at that moment.
     */
    private var latitude: String? = null
    private var longtitude: String? = null
    private var firstIncome = true
    /**
     * Each lookup captures the value after incrementing; each camera move start increments it
     * again. For example, lookup A captures 1, a drag raises it to 2, and the idle lookup captures
     * 3, so A's late result (1 ≠ 3) is ignored.
     */
    private var geocodeSeq = 0

    /**
     * The adapter is built on this same list instance, so it is cleared and refilled in place
     * rather than replaced.
     */
    var nearByLocation :ArrayList<NearByLocationModel.Result> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initial(), which looks up the map fragment inside it.
        setContentView(R.layout.activity_google_map)
        setDefaultToolbar(getString(R.string.locality))
        initial()
        setEvent()
    }

    private fun clearText() {
        // A lookup still running is overtaken, so its address never shows while the map moves.
        geocodeSeq++
        tvInfo.text = ""
        tvInfo.visibility = View.GONE
    }

    /**
     * Returns null when there is no intent or no such extra.
     */
    private fun getAddLatitude(): String? {
        var mResult: String? = null
        this.intent?.let { intent ->
            mResult = intent.getStringExtra(EXT_ADD_LATITUDE)
        }
        return mResult
    }

    private fun getAddLongtitude(): String? {
        var mResult: String? = null
        this.intent?.let { intent ->
            mResult = intent.getStringExtra(EXT_ADD_LONGTITUDE)
        }
        return mResult
    }

    private fun getAddress(latLng: LatLng) {
        val geocoder = Geocoder(this)
        // Taken on the calling thread before the worker starts, so the value compared later is
        // this lookup's own.
        val seq = ++geocodeSeq

        // This call blocks, so it runs on a background thread. At most one result is requested,
        // and only the latest lookup's result is used.
        Thread {
            val addresses: List<Address>? = try {
                geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
            } catch (e: IOException) {
                // Geocoder lookup failures are ignored
                null
            }
            // A failed or empty lookup changes nothing, so tvInfo stays hidden from the last
            // clearText.
            if (addresses != null && !addresses.isEmpty()) runOnUiThread {
                // Checked on the UI thread, where clearText also increments the counter, so the
                // two cannot interleave.
                if (seq == geocodeSeq) {
                    // The stored coordinates come from the returned Address, not from the camera
                    // target that was looked up.
                    latitude = addresses[0].latitude.toString()
                    longtitude = addresses[0].longitude.toString()
                    setText(addresses[0].getAddressLine(0))
                }
            }
        }.start()
    }

    private fun getNearByLocation(){
        if (!firstIncome){
            return
        }
        // Builds "lat,lng", for example latitude "13.75" and longtitude "100.5" give
        // "13.75,100.5".
        val location = if (latitude != null && longtitude != null){
            "$latitude,$longtitude"
        } else {
            "${lastLocation.latitude},${lastLocation.longitude}"
        }
        val mApi = GoogleMapApi.newInstance()
        val mCall = mApi.getNearByLocation(
                location = location,
                radius = 1000,
                keyword = this.inputText_Search.text.toString(),
                googleApiKey = this.resources.getString(R.string.google_map_api_place))

        // Both outcomes hide the keyboard and empty the search box; the list changes only on a
        // successful HTTP response.
        mCall.enqueue(object :Callback<NearByLocationModel>{
            override fun onFailure(call: Call<NearByLocationModel>, t: Throwable) {
                this@GoogleMapActivity.hideKeyboard()
                this@GoogleMapActivity.clearSearchValue()
            }
            override fun onResponse(call: Call<NearByLocationModel>, response: Response<NearByLocationModel>) {
                if (response.isSuccessful){
                    // A successful response with no body or no results leaves the list empty.
                    this@GoogleMapActivity.nearByLocation.clear()
                    response.body()?.results?.let {
                        this@GoogleMapActivity.nearByLocation.addAll(it)
                    }
                    this@GoogleMapActivity.notifyDataSetChange()
                }
                this@GoogleMapActivity.hideKeyboard()
                this@GoogleMapActivity.clearSearchValue()
            }
        })
    }

    private fun initial() {
        (supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment?)?.getMapAsync(this)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        this.latitude = getAddLatitude()
        this.longtitude = getAddLongtitude()
    }

    /**
     * Adds no marker; it only starts an address lookup for the point.
     */
    private fun placeMarkerOnMap(location: LatLng) {
        getAddress(location)
    }

    private fun setEvent() {
        // The listener returns true for every editor action, so all of them are consumed, but only
        // Enter or the IME search action sends a find-place query built from the field's text.
        this.inputText_Search.setOnXEditorActionListener { v, actionId, event ->
                if (keyEnterDown(event) || actionIMESearch(actionId)){
                    val mApi = GoogleMapApi.newInstance()
                    val mCall = mApi.getFindPlace(
                            inputValue = this@GoogleMapActivity.inputText_Search.text.toString(),
                            googleApiKey = this@GoogleMapActivity.resources.getString(R.string.google_map_api_place)
                    )
                    mCall.enqueue(object :Callback<NearByLocationModel>{
                        override fun onFailure(call: Call<NearByLocationModel>, t: Throwable) {
                            this@GoogleMapActivity.hideKeyboard()
                            this@GoogleMapActivity.clearSearchValue()
                        }
                        override fun onResponse(call: Call<NearByLocationModel>, response: Response<NearByLocationModel>) {
                            if (response.isSuccessful){
                                this@GoogleMapActivity.nearByLocation.clear()
                                response.body()?.results?.let {
                                    this@GoogleMapActivity.nearByLocation.addAll(it)
                                }
                                this@GoogleMapActivity.notifyDataSetChange()
                            }
                            this@GoogleMapActivity.hideKeyboard()
                            this@GoogleMapActivity.clearSearchValue()
                        }
                    })
                }
            true
        }
        tvInfo.setOnClickListener {
            // If no lookup has succeeded yet, these are still the values from the intent, possibly
            // null.
            val resultIntent = Intent().apply {
                putExtra(EXT_ADD_LATITUDE, this@GoogleMapActivity.latitude)
                putExtra(EXT_ADD_LONGTITUDE, this@GoogleMapActivity.longtitude)
            }
            setResult(Activity.RESULT_OK,resultIntent)
            finish()
        }
    }

    fun clearSearchValue(){
        this.inputText_Search.setText("")
    }

    private fun setText(msg: String) {
        tvInfo.text = getString(R.string.choose_this_location) + msg
        tvInfo.visibility = View.VISIBLE
    }

    private fun setUpMap() {
        // Without fine-location permission, the my-location layer cannot be enabled, so setup
        // stops here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // setUpMap runs again from onRequestPermissionsResult for this request code once the
            // permission is granted.
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    LOCATION_PERMISSION_REQUEST_CODE)
            return
        }
        map.isMyLocationEnabled = true

        if (this.latitude != null && this.longtitude != null){
            this.getNearByLocation()
            this.moveCamera(LatLng(
                    try {this.latitude?.replace(",","")?.toDouble() ?: 0.0 } catch (e:Exception){ 0.0 },
                    try {this.longtitude?.replace(",","")?.toDouble() ?:0.0 } catch (e:Exception){ 0.0 }))
        } else {
            // A null last location means no fix is cached; the camera then stays where it is and
            // no nearby search runs.
            fusedLocationClient.lastLocation.addOnSuccessListener(this) { location: Location? ->
                if (location != null) {
                    lastLocation = location
                    val currentLatLong = LatLng(location.latitude, location.longitude)
                    this.getNearByLocation()
                    this@GoogleMapActivity.moveCamera(currentLatLong)
                }
            }
        }
    }

    override fun onMarkerClick(p0: Marker): Boolean {
        // Returning false leaves the map's default marker-click behaviour in place.
        return false
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        if (googleMap != null) {
            map = googleMap
        }
        // Assumes the map was assigned above.
        map.uiSettings.isZoomControlsEnabled = true

        // Every time the camera comes to rest, the address of the screen centre is looked up.
        map.setOnCameraIdleListener {
            getAddress(map.cameraPosition.target)
        }

        map.setOnCameraMoveStartedListener {
            // Every move reason clears the shown address, so stale text never stays visible while
            // the camera moves.
            when (it) {
                GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION -> {
                    clearText()
                }
                GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION -> {
                    clearText()
                }
                GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> {
                    clearText()
                }
            }
        }
        // Called after the listeners are registered, so the camera move it triggers already clears
        // and reloads the address.
        setUpMap()
    }

    fun notifyDataSetChange(){
        // The adapter is created lazily on the first result; later calls only refresh it.
        if (this.recycleView.adapter == null){
            this.recycleView.setLinearVertical(this)
            this.recycleView.adapter = LocationAdapter(this.nearByLocation)
            ((this.recycleView.adapter) as LocationAdapter).let { mAdt ->
                mAdt.setOnItemSelectListener { _, item ->
                    // keep only the tapped item selected
                    this.nearByLocation?.filter { it?.selected ?: false }?.forEach {
                        it?.selected = false
                    }
                    item?.selected = true
                    this@GoogleMapActivity.moveCamera(
                            LatLng(item?.geometry?.location?.lat ?: 0.0,
                                    item?.geometry?.location?.lng ?: 0.0))
                }
            }
        } else {
            this.recycleView.adapter?.notifyDataSetChanged()
        }
    }

    fun moveCamera(currentLatLng: LatLng){
        // This lookup starts at once. When animateCamera's move begins, the move-started listener
        // increments geocodeSeq, so this result is dropped and the lookup started on camera idle
        // replaces it.
        placeMarkerOnMap(currentLatLng)
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 12f))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A denied or cancelled request leaves the map without my-location and without centring.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setUpMap()
        }
    }
}
