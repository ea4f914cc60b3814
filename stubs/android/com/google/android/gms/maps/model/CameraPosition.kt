// Stand-in for play-services-maps' CameraPosition (Google Maps SDK is not served here):
// where the camera looks (target) and how near (zoom).
package com.google.android.gms.maps.model

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float) {

    class Builder {
        private var target: LatLng = LatLng(0.0, 0.0)
        private var zoom: Float = 0f

        fun target(location: LatLng): Builder = apply { target = location }

        fun zoom(zoom: Float): Builder = apply { this.zoom = zoom }

        fun build(): CameraPosition = CameraPosition(target, zoom)
    }
}
