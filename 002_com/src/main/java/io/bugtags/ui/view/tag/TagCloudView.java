/*
 * Layout that holds TagView children placed by their left and top margins and turns touches into
 * tag gestures. On press, the touched tag is found and a 1.3-second long-press timer starts. A
 * move drags that tag, kept within bounds. A still release either flips a quickly tapped tag to
 * the other side or reports a tap on empty space. Touch state such as the press point, the touched
 * tag, its start position, the press time and the long-press flag carries over between events.
 * addTag and removeTag keep tagViews in step with the tag children.
 */
package io.bugtags.ui.view.tag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bugtags.library.obfuscated.Logger;
import com.bugtags.library.obfuscated.TagView;

import io.bugtags.ui.R;

import java.util.ArrayList;
import java.util.List;

/** 标签云视图 */
public class TagCloudView extends RelativeLayout {

	/**
	 * Tags created by addTag; removeTag only removes views that are in this list.
	 */
	private List<TagView> tagViews = new ArrayList<TagView>();
	private TagView touchedTag;
	private int tagStartLeft, tagStartTop;// 标签拖动初始位置
	private int downX, downY;// 触摸位置
	private Handler mHandler = new Handler();

	public interface TagListener {
		void onTagLongPress(TagView tag);

		void onBlankTap(int x, int y);// 点击空白区域
	}

	private TagListener tagManipulator;

	public void setTagManipulator(TagListener tagManipulator) {
		this.tagManipulator = tagManipulator;
	}

	public TagCloudView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public TagCloudView(Context context) {
		super(context);
		init();
	}

	private void init() {
		if (isInEditMode()) {
			return;
		}
		// Parts of a tag that reach past this view's bounds are still drawn.
		this.setClipChildren(false);// 不裁剪子视图
	}

	private long downTime;// 按下时间
	private boolean longPressFired;// 长按已触发的标记

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();
		// The deltas measure from the previous press; on ACTION_DOWN they are not used.
		int deltaX = x - downX;
		int deltaY = y - downY;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			touchedTag = null;
			downX = x;
			downY = y;
			downTime = System.currentTimeMillis();
			longPressFired = false;
			if (findTagAt(x, y)) {
				tagStartLeft = touchedTag.getLeft();
				tagStartTop = touchedTag.getTop();

				mHandler.postDelayed(longPressTask, 1300L);
			}

			break;

		case MotionEvent.ACTION_UP:

			// Clears every pending runnable on mHandler, which includes the long-press task.
			mHandler.removeCallbacksAndMessages(null);
			// Counts as a tap when both axes moved under 5 px; for example, a press at (100,100)
			// and a release at (103,96) is a tap.
			if (Math.abs(deltaX) < 5 && Math.abs(deltaY) < 5) {// 若没有移动则为点击
				if (touchedTag != null) {
					// A tag released within 800 ms flips. Between 800 ms and the long press
					// nothing happens, and the tag is just released.
					if (System.currentTimeMillis() - downTime < 800L) {
						flipTagSide();// 短触标签变化方向
					}
					touchedTag = null;
				} else {
					handleTap(x, y);
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:

			// Moves under 10 px keep the long-press timer running, but dragTag still moves the tag
			// for them.
			if (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10) {// 若触摸到移动则取消长按事件
				mHandler.removeCallbacksAndMessages(null);
			}
			dragTag(x, y);

			break;

		default:

			// Cancel and other actions drop the tag and its pending long press so later moves do
			// not drag it.
			mHandler.removeCallbacksAndMessages(null);
			touchedTag = null;

			break;

		}

		// Consuming every event keeps the whole gesture coming to this view.
		return true;
	}

	/** 处理点击空白区域 */
	private void handleTap(int x, int y) {
		// After a long press, touchedTag is null, so the still release lands here; the flag
		// swallows that release once instead of reporting a blank tap.
		if (longPressFired) {
			longPressFired = false;
			return;
		}

		if (tagManipulator != null) {
			tagManipulator.onBlankTap(x, y); 
		}
	}

	private Runnable longPressTask = new Runnable() {
		@Override
		public void run() {
			onLongPress();
		}
	};

	private void onLongPress() {

		if (touchedTag == null) {
			return;
		}

		if (tagManipulator != null) {
			tagManipulator.onTagLongPress(touchedTag);
		}

		longPressFired = true;
		// Clearing the tag stops later moves in the same gesture from dragging it.
		touchedTag = null;
	}

	/** 变换标签方向 */
	private void flipTagSide() {

		if (touchedTag == null) {
			return;
		}

		int tagLeft = touchedTag.getLeft();
		int tagWidth = touchedTag.getWidth();
		int textWidth = touchedTag.getTextView().getWidth();
		int cloudWidth = this.getWidth();
		Logger.debug("tx: ", tagLeft, " tw: ", textWidth, " tagCloudW: ", cloudWidth);
		int tagDir = touchedTag.getDir();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) touchedTag.getLayoutParams();
		// Flips only if the shifted tag stays inside the view; for example, with tagLeft 300 and
		// textWidth 120, direction 0 flips and the margin becomes 180.
		if (tagDir == 0) {
			if (tagLeft > textWidth) {
				touchedTag.toggleDir();
				params.leftMargin = tagLeft - textWidth;
				touchedTag.setLayoutParams(params);
			}
		} else if (tagDir == 1) {
			if (tagLeft + tagWidth + textWidth < cloudWidth) {
				touchedTag.toggleDir();
				params.leftMargin = tagLeft + textWidth;
				touchedTag.setLayoutParams(params);
			}
		}
	}

	/** 移除标签 */
	public void removeTag(TagView tag) {
		if (tag == null) {
			return;
		}
		// A tag that is not in the list, or was already removed, is a no-op.
		int index = tagViews.indexOf(tag);
		if (index != -1) {
			this.removeView(tag);
			tagViews.remove(tag);
		}
	}

	/** 移动标签 */
	private void dragTag(int x, int y) {
		if (touchedTag == null) {
			return;
		}

		// The new position is the start position plus the finger's travel since the press; for
		// example, start (50,80), press (200,200) and now (230,190) give (80,70) before clamping.
		int alignedX = x - downX + tagStartLeft;
		int alignedY = y - downY + tagStartTop;
		Point p = clampToBounds(alignedX, alignedY);

		alignedX = p.x;
		alignedY = p.y;

		// New params carry only the margins, replacing the tag's earlier layout params.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.leftMargin = alignedX;
		params.topMargin = alignedY;
		touchedTag.setLayoutParams(params);
	}

	/** 添加标签 */
	public TagView addTag(int x, int y, String text, int typeIconRes, int priorityIconRes) {
		TagView tagView = new TagView(getContext());
		tagViews.add(tagView);
		Point anchorOffset = tagView.getAnchorOffset();

		this.addView(tagView);
		tagView.setRippleDrawables(typeIconRes, priorityIconRes);
		tagView.setBackgrounds(R.drawable.btg_bg_tag_left, R.drawable.btg_bg_tag_right);

		int alignedX = 0, alignedY = 0;
		// Tags in the left half get direction 0, sized to 3/4 of the width to the right of
		// alignedX. Tags in the right half get direction 1, with the width capped at 3/4 of x and
		// shifted left by that width, so that the anchor stays at x.
		if (x < this.getWidth() * 0.5) {
			tagView.setDir(0);
			alignedX = x - anchorOffset.x;
			// For example, with a width of 1000, x 200 and anchor x 20, alignedX is 180 and the
			// cap is 615.
			tagView.measureLeftTagWidth(text, (this.getWidth() - alignedX) * 3 / 4);
		} else {
			tagView.setDir(1);
			int w = tagView.measureRightTagWidth(text, x * 3 / 4);
			alignedX = x - (anchorOffset.x + w);
		}
		// Subtracting the anchor offset puts the tag's anchor point at (x,y).
		alignedY = y - anchorOffset.y;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.leftMargin = alignedX;
		params.topMargin = alignedY;
		tagView.setLayoutParams(params);
		tagView.setText(text);

		return tagView;
	}

	/** 限制拖动范围在视图范围内 */
	private Point clampToBounds(int x, int y) {
		if (touchedTag != null) {
			// For example, with a view 1000 px wide and a tag 200 px wide, x 900 is clamped to
			// 800.
			int tagWidth = touchedTag.getMeasuredWidth(), tagHeight = touchedTag.getMeasuredHeight();
			int w = getWidth(), h = getHeight();
			if (x < 0) {
				x = 0;
			} else if (x > w - tagWidth) {
				x = w - tagWidth;
			}
			if (y < 0) {
				y = 0;
			} else if (y > h - tagHeight) {
				y = h - tagHeight;
			}
		}
		return new Point(x, y);
	}

	/** 找到按下时所在的标签 */
	private boolean findTagAt(int x, int y) {
		Rect rect;
		View child;
		// The first child in index order whose bounds contain the point wins, and bringToFront
		// then moves it to the end of the child order.
		for (int i = 0; i < getChildCount(); ++i) {
			child = getChildAt(i);
			if (child instanceof TagView) {
				int cl = child.getLeft(), ct = child.getTop(), cr = child.getRight(), cb = child.getBottom();
				rect = new Rect(cl, ct, cr, cb);
				if (rect.contains(x, y)) {
					touchedTag = (TagView) child;
					touchedTag.bringToFront();
					return true;
				}
			}
		}
		touchedTag = null;
		return false;
	}

	public List<TagView> getTagViews() {
		// Returns the live list, not a copy.
		return tagViews;
	}
}
