// Stand-in for firebase-ml-vision's FirebaseVisionBarcode (library not served here; see
// ../FirebaseVision.kt): one decoded barcode.
package com.google.firebase.ml.vision.barcode

class FirebaseVisionBarcode(val displayValue: String?, val rawValue: String?, val format: Int) {
    companion object {
        const val FORMAT_UNKNOWN = -1
        const val FORMAT_ALL_FORMATS = 0
        const val FORMAT_QR_CODE = 256
    }
}
