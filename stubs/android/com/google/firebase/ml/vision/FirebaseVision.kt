// Stand-in for firebase-ml-vision's FirebaseVision (com.google.firebase:firebase-ml-vision is not
// served by any registry here). Only what BarcodeUqActivity calls. The real detector decodes
// barcodes on the device with a Google ML model this machine hasn't got; this one hands the
// picture to ZXing's core decoder (see barcode/FirebaseVisionBarcodeDetector.kt).
package com.google.firebase.ml.vision

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions

class FirebaseVision private constructor() {

    fun getVisionBarcodeDetector(options: FirebaseVisionBarcodeDetectorOptions): FirebaseVisionBarcodeDetector =
        FirebaseVisionBarcodeDetector(options)

    companion object {
        private val instance = FirebaseVision()

        @JvmStatic
        fun getInstance(): FirebaseVision = instance
    }
}
