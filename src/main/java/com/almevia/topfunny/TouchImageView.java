package com.almevia.topfunny;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image a two-finger pinch zooms in and out about the fingers.
 */
public class TouchImageView extends ImageView {
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // start from the matrix that shows the image now, the fit one before the first pinch
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                // In the fit scale types the view computes its own matrix and overrides the one
                // set, so MATRIX must be on for the zoom to show.
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always consuming the touch keeps the whole gesture coming to the detector. No click
        // listener on this view ever fires.
        scaleDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Returns the image to the unzoomed fit.
     */
    public void resetZoom() {
        // Leaving MATRIX makes the view compute its fit matrix again, dropping the zoom.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
