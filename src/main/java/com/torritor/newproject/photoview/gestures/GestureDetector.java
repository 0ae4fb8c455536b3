/*
 * Contract for a touch handler that reports gestures to an OnGestureListener and tells whether
 * scaling is under way.
 */
package com.torritor.newproject.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public void setOnGestureListener(OnGestureListener listener);
	
	public boolean isScaling();

}
