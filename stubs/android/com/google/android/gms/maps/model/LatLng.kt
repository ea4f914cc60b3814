// Stand-in for play-services-maps' LatLng (Google Maps SDK is not served here): a point in degrees.
package com.google.android.gms.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
