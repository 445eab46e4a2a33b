/*
 * Turns raw touches on the fab's view into taps and drags. A down records the start point and the
 * window position, and moves make the window follow the finger. An up either counts as a tap or
 * snaps the view to an edge. While the menu is open, moves and releases are consumed without
 * moving the window.
 */
package com.bugtags.library.fab;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;

class FabDragTouchListener implements OnTouchListener {
	
	final FabView fab;

	FabDragTouchListener(FabView fab) {
		this.fab = fab;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) fab.actionView.getLayoutParams();
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		// Bounds are recomputed on each event, before any position change.
		fab.computeBounds();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			fab.lastTouchTime = System.currentTimeMillis();
			// marginLeft and marginTop hold the touch start, and marginRight and marginBottom hold
			// the window x and y at that moment; moves add the finger delta to the latter.
			fab.marginLeft = rawX;
			fab.marginTop = rawY;
			fab.marginRight = layoutParams.x;
			fab.marginBottom = layoutParams.y;
			break;
		case MotionEvent.ACTION_UP:
			int xOffset = rawX - fab.marginLeft;
			int yOffset = rawY - fab.marginTop;
			// Example: a down at (100,200) and an up at (103,202) 150 ms later give offsets 3 and
			// 2, so this is a tap. A 5-pixel move or a 300 ms hold is not.
			if (Math.abs(xOffset) < 5 && Math.abs(yOffset) < 5
					&& (System.currentTimeMillis() - fab.lastTouchTime) < 300) {
				fab.onActionClick();
			}
			if (fab.menuOpen)
				return true;
			int x = fab.marginRight + xOffset;
			int y = fab.marginBottom + yOffset;
			fab.snapToEdge(x, y, layoutParams);
			break;
		case MotionEvent.ACTION_MOVE:
			xOffset = rawX - fab.marginLeft;
			yOffset = rawY - fab.marginTop;
			x = fab.marginRight + xOffset;
			y = fab.marginBottom + yOffset;
			if (fab.menuOpen)
				return true;
			fab.dragTo(x, y, layoutParams);
			break;
		}
		// Always consumes the event, so the view's own onTouchEvent never runs.
		return true;
	}
}
