// Stand-in for firebase-ml-vision's FirebaseVisionImage (library not served here; see
// ../FirebaseVision.kt): the picture handed to a detector.
package com.google.firebase.ml.vision.common

import android.graphics.Bitmap

class FirebaseVisionImage private constructor(val bitmap: Bitmap) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap): FirebaseVisionImage = FirebaseVisionImage(bitmap)
    }
}
