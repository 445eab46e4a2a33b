/*
 * Variant of the menu that places items at their final positions in onLayout and does no
 * animation; expand and collapse only flip the expanded flag. Measuring matches the parent's
 * formula and also logs the result.
 */
package com.bugtags.library.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bugtags.library.obfuscated.Logger;

import java.util.Iterator;

public class SimpleFloatingActionMenu extends FloatingActionMenu {

	public SimpleFloatingActionMenu(Context context) {
		this(context, null);
	}

	public SimpleFloatingActionMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void expand() {
		if (expanded)
			return;
		if (expandDir == 1
				|| expandDir == 0) {
		}
		expanded = true;
	}

	@Override
	public void collapse() {
		if (!expanded)
			return;
		expanded = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// Example: baseSize 48, overshoot 8, spacing 4 and two 40-wide items give a width of 144;
		// the height is that of the tallest item.
		int w = baseSize + overshoot;
		int h = 0;
		for (Iterator iterator = menuItems.iterator(); iterator.hasNext();) {
			View view = (View) iterator.next();
			w += view.getMeasuredWidth() + itemSpacing;
			h = Math.max(h, view.getMeasuredHeight());
		}
		Logger.debug(this, "onMeasure: " + w + ":" + h);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int centerY = getMeasuredHeight();
		int centerX = getMeasuredWidth();
		if (expandDir == 1) {
			// Items fill leftward from baseSize short of the right edge, each with its right edge
			// at initX. With width 144 and base 48, the first spans 56–96 and the second 12–52.
			int initX = centerX - baseSize;
			for (Iterator iterator = menuItems.iterator(); iterator.hasNext();) {
				View view = (View) iterator.next();
				int w = view.getMeasuredWidth();
				int h = view.getMeasuredHeight();
				int y = (centerY - h) / 2;
				view.layout(initX - w, y, initX, y + h);
				initX -= w + itemSpacing;
			}
		} else {
			// Items fill rightward after the base. With 40-wide items and spacing 4, the first
			// spans 48–88 and the second 92–132.
			int initX = baseSize;
			for (Iterator iterator2 = menuItems.iterator(); iterator2.hasNext();) {
				View view2 = (View) iterator2.next();
				int w2 = view2.getMeasuredWidth();
				int h2 = view2.getMeasuredHeight();
				int y = (centerY - h2) / 2;
				int cx = initX;
				view2.layout(cx, y, cx + w2, y + h2);
				initX += w2 + itemSpacing;
			}
		}
	}
}
