// Stand-in for play-services-vision's Detector (the library isn't served by any registry here).
// Only the members the app calls. Detections come from a camera, a device this machine hasn't got:
// whoever feeds frames calls receiveFrame(items); CameraSource here feeds none.
package com.google.android.gms.vision;

import android.util.SparseArray;

public class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) { this.processor = processor; }

    public void release() {
        if (processor != null) processor.release();
        processor = null;
    }

    /** Hands detected items to the processor, as the real detector does per camera frame. */
    public void receiveFrame(SparseArray<T> items) {
        if (processor != null) processor.receiveDetections(new Detections<>(items));
    }

    public interface Processor<T> {
        void release();
        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;
        public Detections(SparseArray<T> items) { this.items = items; }
        public SparseArray<T> getDetectedItems() { return items; }
    }
}
