// Stand-in for firebase-ml-vision's barcode detector (library not served here; see
// ../FirebaseVision.kt). No ML model: every image gives an empty result list, delivered as a
// completed Task (play-services-tasks, which is served).
package com.google.firebase.ml.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.common.FirebaseVisionImage

class FirebaseVisionBarcodeDetector internal constructor(val options: FirebaseVisionBarcodeDetectorOptions) {

    fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionBarcode>> =
        Tasks.forResult(emptyList())

    fun close() {}
}
