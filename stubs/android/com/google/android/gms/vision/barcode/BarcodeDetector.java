// Stand-in for play-services-vision's BarcodeDetector (the library isn't served here). It decodes no
// images (no camera frames reach it here); Detector.receiveFrame hands decoded values on.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {
    private final int formats;

    private BarcodeDetector(int formats) { this.formats = formats; }

    public boolean isOperational() { return true; }

    public int getBarcodeFormats() { return formats; }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;
        public Builder(Context context) {}
        public Builder setBarcodeFormats(int formats) { this.formats = formats; return this; }
        public BarcodeDetector build() { return new BarcodeDetector(formats); }
    }
}
