// Stand-in for play-services-maps' Marker (Google Maps SDK is not served here): a pin at a position.
package com.google.android.gms.maps.model

class Marker(var position: LatLng, var title: String? = null)
