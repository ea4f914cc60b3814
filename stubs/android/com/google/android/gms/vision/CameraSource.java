// Stand-in for play-services-vision's CameraSource (the library isn't served here). The camera is a
// device: this source opens none and gives no frames; start/stop/release only track its state.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

public class CameraSource {
    private boolean running;

    private CameraSource() {}

    public CameraSource start(SurfaceHolder holder) throws java.io.IOException { running = true; return this; }
    public CameraSource start() throws java.io.IOException { running = true; return this; }
    public void stop() { running = false; }
    public void release() { running = false; }
    public boolean isRunning() { return running; }

    public static class Builder {
        public Builder(Context context, Detector<?> detector) {}
        public Builder setRequestedPreviewSize(int width, int height) { return this; }
        public Builder setAutoFocusEnabled(boolean enabled) { return this; }
        public Builder setFacing(int facing) { return this; }
        public Builder setRequestedFps(float fps) { return this; }
        public CameraSource build() { return new CameraSource(); }
    }
}
