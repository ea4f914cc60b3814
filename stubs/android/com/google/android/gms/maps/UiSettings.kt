// Stand-in for play-services-maps' UiSettings (Google Maps SDK is not served here): map control flags.
package com.google.android.gms.maps

class UiSettings internal constructor() {
    var isZoomControlsEnabled: Boolean = false

    // the SDK's Java setter, also called by that name
    @JvmName("setZoomControlsEnabledValue")
    fun setZoomControlsEnabled(enabled: Boolean) {
        isZoomControlsEnabled = enabled
    }
}
