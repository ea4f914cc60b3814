// Stand-in for PhotoView's PhotoViewAttacher (not served by any registry here): pinch to zoom an
// ImageView whose scale type is MATRIX, by scaling its image matrix around the gesture's focus.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoViewAttacher {
    private final Matrix matrix = new Matrix();

    public PhotoViewAttacher(final ImageView view) {
        final ScaleGestureDetector detector = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override public boolean onScale(ScaleGestureDetector d) {
                        matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                        view.setImageMatrix(matrix);
                        return true;
                    }
                });
        view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }
}
