/*
 * Container of draggable tag views that turns raw touches into gestures. ACTION_DOWN records the
 * touch origin and time, picks the first tag whose bounds contain the point, and posts a delayed
 * long-press task. ACTION_MOVE drags the picked tag inside the view's bounds. ACTION_UP cancels
 * the pending task and uses travel distance and press time to choose a tag nudge, a cloud tap
 * reported to the TagManipulator, or nothing. addTag places new tags at a point, choosing their
 * direction by which half of the view the point falls in, and keeps them in a list beside the
 * child views.
 */
package com.bugtags.library.ui.tag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bugtags.library.R;

import java.util.ArrayList;
import java.util.List;

public class TagCloudView extends RelativeLayout {
    private TagManipulator manipulator;

    /**
     * 设置Tag云操纵者
     */
    public void setTagManipulator(TagManipulator m) {
        manipulator = m;
    }

    public TagCloudView(Context context) {
        super(context);

        init();
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * The tag's position at ACTION_DOWN; drag offsets are added to it.
     */
    private int tagLeft;
    private int tagTop;
    /**
     * Touch point and time at ACTION_DOWN, used by later events to measure travel and press
     * duration.
     */
    private int downX;
    private int downY;
    private long downTime;
    /**
     * Set by dispatchLongPress. The next stationary release with no pressed tag clears it instead
     * of reporting a cloud tap, which swallows the release of the long press itself.
     */
    private boolean suppressTap;

    private TagItemView pressedTag;
    /**
     * List of the tags added through addTag; removeTag drops entries from it.
     */
    private List tagViews = new ArrayList();

    private void init() {
        if (isInEditMode()) {
            return;
        }

        // 设置布局允许子元素超出父元素边界
        setClipChildren(false);
    }

    /**
     * The handler only ever carries longPressTask, so removeCallbacksAndMessages(null) is enough
     * to cancel a pending long press.
     */
    final private android.os.Handler handler = new android.os.Handler();
    final private Runnable longPressTask = new LongPressRunnable(this);

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // 读取事件X,Y
        int eventX = (int) ev.getX();
        int eventY = (int) ev.getY();
        // Offsets from the down point. On ACTION_DOWN itself they measure from the previous
        // gesture's origin and go unused.
        int diffX = eventX - downX;
        int diffY = eventY - downY;

        switch (ev.getAction()) {
            // 对于ActionDown, 记录X,Y坐标, 以及被按下的TagItemView
            case MotionEvent.ACTION_DOWN:
                pressedTag = null;
                downX = eventX;
                downY = eventY;
                downTime = System.currentTimeMillis();
                if (findTagAt(eventX, eventY)) {
                    tagLeft = pressedTag.getLeft();
                    tagTop = pressedTag.getTop();
                    // If the finger is neither released nor moved more than 10 px within 1300 ms,
                    // dispatchLongPress fires.
                    handler.postDelayed(longPressTask, 1300L);
                }
                break;

            // 对于ActionUp, 如果位移很小, 而且还有SuppressTap标记, 说明是要取消一次点击
            // 如果位移较小, 说明是一次点击, 而如果此时还有PressedTag, 说明点击位置在TagItemView上, 那么这次点击是"点击到Tag上"
            // 如果没有PressedTag, 那么这次点击是"点击到Cloud上"
            case MotionEvent.ACTION_UP:
                handler.removeCallbacksAndMessages(null);
                // Less than 5 px of travel on both axes counts as a tap. A release 4 px right and
                // 3 px down is a tap; one 6 px right was a drag and reports nothing.
                if (Math.abs(diffX) < 5 && Math.abs(diffY) < 5) {
                    // A release on a tag within 800 ms nudges it. Between 800 and 1300 ms neither
                    // a nudge nor a long press happens, because the long press was cancelled
                    // above.
                    if (pressedTag != null) {
                        // 如果当前位置松手, 按下时间很短, 那么就是一次点击
                        // 如果时间长, 那么使用Handler模拟长按
                        if (System.currentTimeMillis() - downTime < 800) {
                            nudgeTag();
                        }

                        // 如果释放时Tag处于选中状态, 那么取消选中
                        pressedTag = null;
                    } else {
                        // 通知TagManipulator: Cloud被点击
                        dispatchTap(eventX, eventY);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // 如果这次操作的移动距离较大, 那么取消长按
                if (Math.abs(diffX) > 10 || Math.abs(diffY) > 10) {
                    // Moves of up to 10 px keep the long press pending, although the tag still
                    // follows the finger.
                    handler.removeCallbacksAndMessages(null);
                }

                // 将Tag移到指定位置(如果pressedTag有值)
                dragTag(eventX, eventY);
                break;

            default:
                // Cancel and other actions drop the pressed tag and its pending long press, so
                // later moves do not drag it.
                handler.removeCallbacksAndMessages(null);
                pressedTag = null;
                break;
        }

        // Consuming every event keeps the following moves and the release coming to this view
        // after ACTION_DOWN.
        return true;
    }

    /**
     * 通知TagManipulator点击了Cloud背景
     * 
     * @param x
     *            点击位置坐标(相对于父Cloud)
     */
    private void dispatchTap(int x, int y) {
        // 如果指定了禁止发生的标记, 复位标记但是不发生事件
        if (suppressTap) {
            suppressTap = false;
            return;
        }

        // Without a manipulator the tap is dropped.
        if (manipulator != null)
            manipulator.onCloudTapped(x, y);
    }

    /**
     * 通知TagManipulator, 有一个Tag发生了长按
     * 
     */
    final void dispatchLongPress() {
        // 如果没有Pressed标记, 那么什么都不做.
        if (pressedTag == null) {
            return;
        }

        if (manipulator != null)
            manipulator.onTagLongPressed(pressedTag);
        // The finger is still down when this runs, so without the flag its release would later
        // reach dispatchTap as a cloud tap.
        suppressTap = true;
        // Clearing the pressed tag also stops the remaining moves of this gesture from dragging
        // it.
        pressedTag = null;
    }

    /**
     * 微移样式回弹
     */
    private void nudgeTag() {
        // 如果没有PressedTag, 直接退出
        if (pressedTag == null) {
            return;
        }

        // Shifts the tag sideways by its text width and flips its direction, but only if the
        // result stays inside the cloud. For direction 0 with tagLeft 300 and textWidth 120,
        // leftMargin becomes 180; at tagLeft 100 nothing changes. Direction 1 moves right only
        // while tagLeft + tagWidth + textWidth is below the cloud width. The tag's existing params
        // are reused, so only leftMargin changes.
        int tagLeft = pressedTag.getLeft();
        int tagWidth = pressedTag.getWidth();
        int textWidth = pressedTag.getTextView().getWidth();
        int cloudWidth = getWidth();
        int nudgeDir = pressedTag.getDir();
        LayoutParams params = (LayoutParams) pressedTag.getLayoutParams();
        if (nudgeDir == 0) {
            if (tagLeft > textWidth) {
                pressedTag.toggleDir();
                params.leftMargin = tagLeft - textWidth;
                pressedTag.setLayoutParams(params);
            }
        } else if (nudgeDir == 1) {
            if (tagLeft + tagWidth + textWidth < cloudWidth) {
                pressedTag.toggleDir();
                params.leftMargin = tagLeft + textWidth;
                pressedTag.setLayoutParams(params);
            }
        }
    }

    /**
     * 移除指定的Tag
     * 
     * @param tagView
     *            要移除的Tag视图
     */
    public void removeTag(TagItemView tagView) {
        if (tagView == null) {
            return;
        }

        // Views missing from the list are left untouched, even if they are children.
        int downCount = tagViews.indexOf(tagView);
        if (downCount != -1) {
            removeView(tagView);
            tagViews.remove(tagView);
        }
    }

    /**
     * 将PressedTag位置设置到指定坐标
     * 
     * @param x
     *            To X
     * @param y
     *            To Y
     */
    private void dragTag(int x, int y) {
        // 如果压住的对象不是Tag, 直接退出
        if (pressedTag == null) {
            return;
        }

        // The new position is the tag's down position plus the finger's travel, then clamped. A
        // tag at (50, 80) dragged by (-70, 20) gives (-20, 100), which clamps to (0, 100).
        Point p = clampToBounds(x - downX + tagLeft, y - downY + tagTop);
        int left = p.x;
        int top = p.y;

        // 创建布局参数
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fresh WRAP_CONTENT params carry only the margins, so any rules set on the tag's old
        // params are dropped.
        params.leftMargin = left;
        params.topMargin = top;

        // 设置控件布局参数
        pressedTag.setLayoutParams(params);
    }

    /**
     * 在指定坐标添加一个Tag到Tag云
     * 
     * @param x
     *            添加到X坐标
     * @param y
     *            添加到Y坐标
     */
    public TagItemView addTag(int x, int y, String text, int typeIconRes, int priorityIconRes) {
        TagItemView newTag = new TagItemView(getContext());
        tagViews.add(newTag);
        // Subtracting the anchor offset from the tap point puts that point of the tag exactly at
        // (x, y).
        Point anchor = newTag.getAnchorOffset();

        int left = 0;

        addView(newTag);
        newTag.setRippleDrawables(typeIconRes, priorityIconRes);
        newTag.setBackgrounds(R.drawable.btg_bg_tag_left, R.drawable.btg_bg_tag_right);
        // In the left half the tag uses direction 0, its left edge is x minus anchor.x, and (width
        // - left) * 3 / 4 goes to measureLabelWidth. In the right half it uses direction 1 and
        // shifts further left by measureTextWidth(text, x * 3 / 4). For width 1000 and x 800, 600
        // is passed.
        if (x < getWidth() * 0.5) {
            newTag.setDir(0);
            left = x - anchor.x;
            newTag.measureLabelWidth(text, (getWidth() - left) * 3 / 4);
        } else {
            newTag.setDir(1);
            left = x - (anchor.x + newTag.measureTextWidth(text, x * 3 / 4));
        }

        int top = y - anchor.y;
        LayoutParams tagParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tagParams.leftMargin = left;
        tagParams.topMargin = top;
        newTag.setLayoutParams(tagParams);
        newTag.setText(text);
        return newTag;
    }

    /**
     * 将坐标系统限制在Cloud视图的可视范围内
     * 
     * @return 限制后的坐标 Point.x Point.y
     */
    private Point clampToBounds(int inputX, int inputY) {
        int x = inputX;
        int y = inputY;

        // Without a pressed tag the point comes back unchanged.
        if (pressedTag != null) {
            int tagWidth = pressedTag.getMeasuredWidth();
            int tagHeight = pressedTag.getMeasuredHeight();

            int viewWidth = getWidth();
            int viewHeight = getHeight();

            if (x < 0) {
                x = 0;
            } else if (x > viewWidth - tagWidth) {
                x = viewWidth - tagWidth;
            }

            if (y < 0) {
                y = 0;
            } else if (y > viewHeight - tagHeight) {
                y = viewHeight - tagHeight;
            }
        }

        return new Point(x, y);
    }

    /**
     * 搜索子视图, 并选择第一个命中的作为TouchedTag View
     * 
     * @param x
     *            触摸点X
     * @param y
     *            触摸点Y
     */
    private boolean findTagAt(int x, int y) {
        boolean result = false;
        View tagView;
        // Children are scanned in index order, so where tags overlap the lowest-index hit wins;
        // bringToFront then moves it to the end of the child order so it draws on top.
        for (int i = 0; i < getChildCount(); i++) {
            tagView = getChildAt(i);
            if (tagView instanceof TagItemView) {
                int left = tagView.getLeft();
                int top = tagView.getTop();
                int right = tagView.getRight();
                int bottom = tagView.getBottom();
                Rect rect = new Rect(left, top, right, bottom);

                // Rect.contains includes the left and top edges but not the right and bottom ones.
                if (rect.contains(x, y)) {
                    pressedTag = (TagItemView) tagView;

                    // 将TouchedTag View提到最顶层, 确保它不会被遮挡
                    pressedTag.bringToFront();
                    result = true;
                    break;
                }
            }
        }

        if (!result) {
            pressedTag = null;
        }

        return result;
    }

    /**
     * Callers get the field itself, so any changes they make alter the cloud's own list.
     */
    public List getTagViews() {
        return tagViews;
    }
}
