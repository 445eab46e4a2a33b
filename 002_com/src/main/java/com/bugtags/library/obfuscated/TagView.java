/*
 * Lays out a text label beside a RippleView marker, with dir choosing the side: 0 puts the ripple
 * left of the text and any other value puts it right. The tag is as wide as the ripple plus the
 * text, and its height is the text height, fixed at maxHeight. The text width cap, maxWidth, is
 * set only by measureLeftTagWidth or measureRightTagWidth; until one of them runs, the text is
 * measured against a cap of 0. Text, direction and the ripple centre are mirrored into the
 * Annotation held in data.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import io.bugtags.ui.R;

public class TagView extends ViewGroup {

	private RippleView rippleView;
	private TextView textView;
	private int dir;
	private int leftBackground;
	private int rightBackground;
	private int rippleSize;
	private int maxHeight;
	private int maxWidth;
	/**
	 * Replaced with a fresh Annotation in init; setText, setDir and onLayout update it.
	 */
	private Annotation data;

	public void setData(Annotation data) {
		this.data = data;
	}

	public Annotation getData() {
		return data;
	}

	public TagView(Context context) {
		super(context);
		init();
	}

	/**
	 * In the layout editor everything is skipped, which leaves both children null.
	 */
	private void init() {
		if (isInEditMode())
			return;
		// Lets the ripple draw outside the tag's bounds, which happens when the ripple is taller
		// than the text (see onLayout).
		setClipChildren(false);
		data = new Annotation();
		if (textView == null) {
			textView = new TextView(getContext());
			textView.setTextColor(0xFFFFFFFF);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			addView(textView);
		}

		rippleSize = getResources().getDimensionPixelSize(
				R.dimen.btg_tag_ripple_size);

		maxHeight = getResources().getDimensionPixelOffset(
				R.dimen.btg_tag_height_max);

		if (rippleView == null) {
			rippleView = new RippleView(getContext());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(rippleSize,
					rippleSize);
			addView(rippleView, lp);
		}
		requestLayout();
	}

	public int getDir() {
		return dir;
	}

	public void setText(String text) {
		if (textView != null) {
			textView.setText(text);
			data.setDescription(text);
		}
		requestLayout();
	}

	/**
	 * Puts t into the text view for the moment, measures it under a cap of textMaxWidth minus the
	 * tag's left edge and the ripple width, then restores the old text. The cap is kept in
	 * maxWidth for onMeasure. Example: 720 - (100 + 40) gives a cap of 580. Same computation as
	 * measureLeftTagWidth.
	 */
	public int measureRightTagWidth(String t, int textMaxWidth) {
		int tw = 0;
		if (textView != null) {
			String oldTag = (String) textView.getText();
			textView.setText(t);
			int maxW = textMaxWidth - (getLeft() + rippleView.getWidth());
			Logger.debug("measureRightTagWidth : getLeft: ", getLeft(), " mTextView.getWidth(): ", textView.getWidth());
			Logger.debug("maxW: ", maxW);
			measureChild(
					textView,
					MeasureSpec.makeMeasureSpec(maxW,
							MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
			tw = textView.getMeasuredWidth();
			textView.setText(oldTag);
			maxWidth = maxW;
		}
		return tw;
	}

	public int measureLeftTagWidth(String t, int textMaxWidth) {
		int tw = 0;
		if (textView != null) {
			String oldTag = (String) textView.getText();
			textView.setText(t);
			int maxW = textMaxWidth - (getLeft() + rippleView.getWidth());
			Logger.debug("measureLeftTagWidth : getWidth(): ", getWidth(), " getLeft(): ", getLeft(), " mRippleView.getWidth():", rippleView.getWidth());
			Logger.debug("maxW: ", maxW);
			measureChild(
					textView,
					MeasureSpec.makeMeasureSpec(maxW,
							MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
			tw = textView.getMeasuredWidth();
			textView.setText(oldTag);
			maxWidth = maxW;
		}
		return tw;
	}

	/**
	 * Returns the ripple centre in parent coordinates. It is rippleSize/2 in from the left edge
	 * for dir 0 and from the right edge otherwise, for example rippleSize 40 with left 100 gives x
	 * 120. y is the middle of the measured height.
	 */
	public Point getAnchorPos() {
		Point p = new Point();
		if (dir == 0) {
			p.x = getLeft() + getAnchorOffset().x;
		} else {
			p.x = getRight() - getAnchorOffset().x;
		}
		p.y = getTop() + getMeasuredHeight() / 2;
		return p;
	}

	public Point getAnchorOffset() {
		return new Point(rippleSize / 2, rippleSize / 2);
	}

	public void setRippleDrawables(int bgDrawableRes, int fgDrawableRes) {
		if (rippleView != null) {
			rippleView.setDrawables(getResources().getDrawable(bgDrawableRes),
					getResources().getDrawable(fgDrawableRes));
		}
		requestLayout();
	}

	public void setBackgrounds(int left, int right) {
		leftBackground = left;
		rightBackground = right;
		// Applies the background for the current dir; setDir applies it again when the direction
		// changes.
		textView.setBackgroundResource(dir == 0 ? leftBackground
				: rightBackground);
		requestLayout();
	}
	
	public void setDir(int dir){
		this.dir = dir;
		textView.setBackgroundResource(this.dir == 0 ? leftBackground
				: rightBackground);
		data.setDirection(dir);
	}

	/**
	 * Flips 0 to 1 and any other value to 0.
	 */
	public void toggleDir() {
		setDir( dir == 0 ? 1 : 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wm = MeasureSpec.getMode(widthMeasureSpec);
		int ws = MeasureSpec.getSize(widthMeasureSpec);
		int hm = MeasureSpec.getMode(heightMeasureSpec);
		int hs = MeasureSpec.getSize(heightMeasureSpec);
		Logger.debug("onMeasure: wm:", wm, " ws: ", ws, " hm:", hm, " hs:", hs);

		if (rippleView != null) {
			measureChild(rippleView, widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));

		}
		if (textView != null && rippleView != null) {
			// The text width is capped by maxWidth from the last measure call, not by the incoming
			// spec, and its height is forced to maxHeight.
			measureChild(
					textView,
					MeasureSpec.makeMeasureSpec(maxWidth,
							MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
		}
		// The incoming specs do not limit the result. For example, a ripple 40 wide plus text 200
		// wide gives 240.
		if (rippleView != null && textView != null) {
			setMeasuredDimension(
					rippleView.getMeasuredWidth() + textView.getMeasuredWidth(),
					textView.getMeasuredHeight());
			Logger.debug("measure result: mw: ", getMeasuredWidth(), " mh: ", getMeasuredHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public RippleView getRippleView() {
		return rippleView;
	}

	public TextView getTextView() {
		return textView;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Logger.debug("onLayout: changed: ", changed, " l:", l, " t:", t, " r:", r, " b: ", b);
		int tw = textView.getMeasuredWidth();
		int th = textView.getMeasuredHeight();
		Logger.debug("tw:", tw, " th:", th);
		int rw = rippleView.getMeasuredWidth();
		int rh = rippleView.getMeasuredHeight();
		int midHeightY = getMeasuredHeight() / 2;
		Logger.debug("rw:", rw, " rh:", rh);
		// The ripple is centred on the tag's mid-line, so with rh 40 and a height of 30 it spans
		// -5 to 35. data gets the ripple centre in the tag's own coordinates; with dir 1, tw 200
		// and rw 40, x is 220.
		if (dir == 0) {
			rippleView.layout(0, midHeightY - rh / 2, rw, midHeightY - rh / 2
					+ rh);
			data.setPixelX(rw/2).setPixelY(midHeightY);
			textView.layout(rw, 0, rw + tw, th);

		} else {
			rippleView.layout(tw, midHeightY - rh / 2, tw + rw, midHeightY - rh
					/ 2 + rh);
			data.setPixelX(tw+rw/2).setPixelY(midHeightY);
			textView.layout(0, 0, tw, th);
		}
	}

}
