// Stand-in for play-services-maps' OnMapReadyCallback (Google Maps SDK is not served here).
// The parameter is nullable, as the SDK's unannotated Java parameter was for Kotlin callers.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap?)
}
