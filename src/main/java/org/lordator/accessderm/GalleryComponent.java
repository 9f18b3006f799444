package org.lordator.accessderm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

/**
 * A Gallery that moves one item per fling. A one-finger sideways drag scrolls it even over a child
 * that takes touches (TouchImageView keeps pinches and drags on a zoomed image by disallowing the
 * intercept).
 */
public class GalleryComponent extends Gallery {

	private final int touchSlop;
	private MotionEvent downEvent = null;

	public GalleryComponent(Context context) {
		this(context, null);
	}

	public GalleryComponent(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public GalleryComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (downEvent != null) {
				downEvent.recycle();
			}
			downEvent = MotionEvent.obtain(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (downEvent != null && ev.getPointerCount() == 1
					&& Math.abs(ev.getX() - downEvent.getX()) > touchSlop) {
				// The gallery's own gesture handling has not seen the down yet.
				onTouchEvent(downEvent);
				downEvent.recycle();
				downEvent = null;
				return true;
			}
			break;
		}
		return false;
	}
}
