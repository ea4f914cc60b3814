// Stand-in for play-services-vision's Barcode (the library isn't served here): a decoded barcode value.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    public String displayValue;
    public String rawValue;
    public int format;

    public Barcode(String value, int format) {
        this.displayValue = value;
        this.rawValue = value;
        this.format = format;
    }
}
