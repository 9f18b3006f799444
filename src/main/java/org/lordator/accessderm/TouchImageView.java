/*
 * Pinch zoom and one-finger panning edit one shared Matrix: every touch goes to the
 * ScaleGestureDetector first, then single-finger moves pan. The scale field tracks zoom relative
 * to the layout's own drawing, kept within 1 to MAX_SCALE.
 */
package org.lordator.accessderm;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView with pinch zoom (1x to 4x) and dragging while zoomed. Back at 1x it shows the image
 * with the scale type from its layout again.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private ScaleType layoutScaleType;
	private float scale = 1f;
	private float lastX, lastY;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Read after the super constructor has applied the layout attributes, so it holds the
		// layout's scale type.
		layoutScaleType = getScaleType();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: at scale 3.5 a factor of 1.5 gives 5.25, clamped to 4.
				float newScale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
				if (newScale == 1f) {
					scale = 1f;
					matrix.reset();
					setScaleType(layoutScaleType);
					return true;
				}
				if (getScaleType() != ScaleType.MATRIX) {
					// Start from the matrix the layout's scale type drew with.
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// The matrix already holds the old zoom, so only the ratio is applied: going from
				// 2 to 3 post-scales by 1.5.
				float factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Keeps a parent such as GalleryComponent from taking over a pinch or a pan of a zoomed
		// image.
		if ((scale > 1f || event.getPointerCount() > 1) && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (scale > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Re-anchors on a finger still down, so the pan does not jump to where the lifted
			// finger was.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		}
		return true;
	}
}
