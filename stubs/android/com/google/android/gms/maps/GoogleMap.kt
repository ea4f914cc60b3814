// Stand-in for play-services-maps' GoogleMap (Google Maps SDK is not served here): no tiles are drawn;
// it keeps the camera position, honours the minimum zoom and tells its listeners when the camera moves.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

class GoogleMap internal constructor() {

    fun interface OnCameraIdleListener { fun onCameraIdle() }
    fun interface OnCameraMoveListener { fun onCameraMove() }
    fun interface OnMyLocationButtonClickListener { fun onMyLocationButtonClick(): Boolean }
    fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }
    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)

        companion object {
            const val REASON_GESTURE = 1
            const val REASON_API_ANIMATION = 2
            const val REASON_DEVELOPER_ANIMATION = 3
        }
    }

    val uiSettings = UiSettings()
    var cameraPosition: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    /**
     * Setting it here never checks location permission, unlike the Maps SDK, which throws
     * SecurityException when that permission is missing.
     */
    var isMyLocationEnabled: Boolean = false
    private var minZoom = 2f
    private var idleListener: OnCameraIdleListener? = null
    private var moveListener: OnCameraMoveListener? = null
    private var moveStartedListener: OnCameraMoveStartedListener? = null
    private var myLocationButtonListener: OnMyLocationButtonClickListener? = null

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) { idleListener = listener }
    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) { moveListener = listener }
    fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) { moveStartedListener = listener }
    fun setOnMyLocationButtonClickListener(listener: OnMyLocationButtonClickListener?) { myLocationButtonListener = listener }

    fun setMinZoomPreference(zoom: Float) {
        minZoom = zoom
        if (cameraPosition.zoom < zoom) cameraPosition = CameraPosition(cameraPosition.target, zoom)
    }

    fun moveCamera(update: CameraUpdate) = move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)

    /**
     * Applies the update at once, unlike the Maps SDK, whose animateCamera animates and reports
     * move and idle later.
     */
    fun animateCamera(update: CameraUpdate) = move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)

    /** What a tap on the my-location button does: the listener may consume it. */
    fun clickMyLocationButton(): Boolean = myLocationButtonListener?.onMyLocationButtonClick() ?: false

    private fun move(update: CameraUpdate, reason: Int) {
        moveStartedListener?.onCameraMoveStarted(reason)
        val next = update.apply(cameraPosition)
        cameraPosition = CameraPosition(next.target, maxOf(next.zoom, minZoom))
        moveListener?.onCameraMove()
        idleListener?.onCameraIdle()
    }
}
