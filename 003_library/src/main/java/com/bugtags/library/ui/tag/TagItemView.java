/*
 * Draws one tag marker as a ViewGroup with two children: a ripple anchor view and a single-line
 * white label. dir picks the side, where 0 puts the ripple on the left with the label to its
 * right, and any other value mirrors that. measureTextWidth or measureLabelWidth store the label
 * width cap that onMeasure later applies. onLayout writes the ripple centre into the Tag model,
 * and setText and setDir also copy their values into it.
 */
package com.bugtags.library.ui.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bugtags.library.R;
import com.bugtags.library.issue.Tag;

public class TagItemView extends ViewGroup {
    /**
     * Model that setText, setDir and onLayout write into; setData swaps in another instance.
     */
    private Tag data;
    private RippleTagView rippleView;
    private TextView label;
    /**
     * Compared only against 0, so any nonzero value lays out and styles the tag as the right-side
     * variant.
     */
    private int dir;
    private int rippleSize;
    private int maxHeight;
    /**
     * Set only by the two measure helpers and 0 until one runs; onMeasure uses it as the label's
     * AT_MOST width.
     */
    private int labelMaxWidth;//最宽的宽度限制

    public void setData(Tag data) {
        this.data = data;
    }

    public Tag getData() {
        return this.data;
    }

    public TagItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // 如果是编辑模式则不初始化
        if (this.isInEditMode())
            return;
        // Lets the children draw beyond their own bounds instead of being clipped to them.
        this.setClipChildren(false);
        data = new Tag();
        // 创建label视图
        if (label == null) {
            label = new TextView(this.getContext());
            label.setTextColor(Color.WHITE);
            label.setSingleLine();
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setGravity(Gravity.CENTER_VERTICAL);
            this.addView(label);
        }

        this.rippleSize = getResources().getDimensionPixelSize(R.dimen.btg_tag_ripple_size);

        this.maxHeight = getResources().getDimensionPixelOffset(R.dimen.btg_tag_height_max);
        // 创建范围视图
        if (rippleView == null) {
            rippleView = new RippleTagView(this.getContext());
            // Fixed square params make measureChild give the ripple exact rippleSize specs,
            // whatever the parent spec is.
            LayoutParams params = new LayoutParams(rippleSize, rippleSize);
            this.addView(this.rippleView, params);
        }

        this.requestLayout();
    }

    public int getDir() {
        return this.dir;
    }

    public void setText(String text) {
        if (label != null) {
            label.setText(text);
            // The Tag's description mirrors the label text, but only when the label exists (not in
            // edit mode).
            data.setDescription(text);
        }
        this.requestLayout();
    }

    /**
     * 预先measure得到宽度值
     */
    public int measureTextWidth(String str, int maxWidth) {
        // Swaps in str, measures, then restores the old text. The cap is maxWidth minus left and
        // ripple width from the last layout. Example: maxWidth 1080, left 200, ripple 40 gives a
        // cap of 840. Before the first layout both are 0, so the cap equals maxWidth.
        if (label != null) {
            final String old = (String) label.getText();
            label.setText(str);
            int width = maxWidth - (getLeft() + rippleView.getWidth());

            measureChild(label, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));

            final int measuredWidth = label.getMeasuredWidth();
            label.setText(old);
            labelMaxWidth = width;
            return measuredWidth;
        }
        return 0;
    }

    /**
     * Runs the same steps as measureTextWidth, with the same return value and the same update to
     * labelMaxWidth.
     */
    public int measureLabelWidth(String text, int maxWidth) {
        if (label != null) {
            final String old = (String) label.getText();
            label.setText(text);
            int width = maxWidth - (getLeft() + rippleView.getWidth());

            measureChild(label, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));

            final int measuredWidth = label.getMeasuredWidth();
            label.setText(old);
            labelMaxWidth = width;
            return measuredWidth;
        }
        return 0;
    }

    /**
     * 得到锚点坐标
     */
    public Point getAnchorPos() {
        // 根据方向的不同，锚点的坐标是不同的
        Point pos = new Point();
        // Parent coordinates. With rippleSize 40, dir 0 and left 100, x is 120. With dir 1 and
        // right 300, x is 280.
        if (dir == 0) {
            // 这里的left是相对父亲节点的
            pos.x = getLeft() + getAnchorOffset().x;
        } else {
            pos.x = getRight() - getAnchorOffset().x;
        }

        // y值是不变的
        pos.y = getTop() + this.getMeasuredHeight() / 2;

        return pos;
    }

    /**
     * top-left到锚点的偏移值
     */
    public Point getAnchorOffset() {
        // Integer halves, so an odd size of 41 gives an offset of 20.
        Point pos = new Point(rippleSize / 2, rippleSize / 2);
        return pos;
    }

    public void setRippleDrawables(int leftDrawableRes, int rightDrawableRes) {
        if (this.rippleView != null) {
            Drawable leftLabelDrawable = getResources().getDrawable(leftDrawableRes);
            Drawable rightLabelDrawable = getResources().getDrawable(rightDrawableRes);
            rippleView.setDrawables(leftLabelDrawable, rightLabelDrawable);
        }
        this.requestLayout();
    }

    /**
     * Resource ids that stay 0 until setBackgrounds runs; setDir applies the one that matches the
     * current direction.
     */
    private int leftBackground;
    private int rightBackground;

    public void setBackgrounds(int leftDrawableRes, int rightDrawableRes) {
        this.leftBackground = leftDrawableRes;
        this.rightBackground = rightDrawableRes;
        // Applied at once, so setBackgrounds and setDir work in either order.
        label.setBackgroundResource(dir == 0 ? this.leftBackground : this.rightBackground);
        this.requestLayout();
    }

    /**
     * 设置tag方向
     */
    public void setDir(int direction) {
        dir = direction;
        label.setBackgroundResource(dir == 0 ? this.leftBackground : this.rightBackground);
        data.setDirection(direction);
    }

    /**
     * 更改tag方向
     */
    public void toggleDir() {
        // 0 becomes 1 and any other value becomes 0.
        this.setDir(dir == 0 ? 1 : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int iw = MeasureSpec.getMode(widthMeasureSpec);
        int iwr = MeasureSpec.getSize(widthMeasureSpec);
        int ih = MeasureSpec.getMode(heightMeasureSpec);
        int ihr = MeasureSpec.getSize(heightMeasureSpec);

        // Ripple is measured first; its square params override the height cap.
        if (rippleView != null)
            measureChild(rippleView, widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));

        if (label != null && rippleView != null)
            measureChild(label, MeasureSpec.makeMeasureSpec(labelMaxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        if (rippleView != null && label != null) {
            // Width is ripple plus label and height is the label's; the incoming specs do not
            // limit the result. Example: ripple 40 and label 200x60 give 240x60.
            setMeasuredDimension(rippleView.getMeasuredWidth() + label.getMeasuredWidth(),
                    label.getMeasuredHeight());
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public RippleTagView getRippleView() {
        return rippleView;
    }

    public TextView getTextView() {
        return label;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int labelWidth = label.getMeasuredWidth();
        final int labelHeight = label.getMeasuredHeight();
        final int rippleWidth = rippleView.getMeasuredWidth();
        final int rippleHeight = rippleView.getMeasuredHeight();

        int centerY = this.getMeasuredHeight() / 2;

        // Example with ripple 40x40 and label 200x60, so centerY is 30. For dir 0 the ripple sits
        // at 0,10 to 40,50, the label at 40..240, and the data pixel is (20,30). Otherwise the
        // label sits at 0..200, the ripple at 200,10 to 240,50, and the data pixel is (220,30).
        if (dir == 0) {
            rippleView.layout(0, centerY - rippleHeight / 2, rippleWidth,
                    centerY - rippleHeight / 2 + rippleHeight);
            // The pixel saved is the ripple centre relative to this view, not to the parent.
            data.setPixelX(rippleWidth / 2).setPixelY(centerY);
            label.layout(rippleWidth, 0, rippleWidth + labelWidth, labelHeight);
        } else {
            rippleView.layout(labelWidth, centerY - rippleHeight / 2, labelWidth + rippleWidth,
                    centerY - rippleHeight / 2 + rippleHeight);
            data.setPixelX(labelWidth + rippleWidth / 2).setPixelY(centerY);
            label.layout(0, 0, labelWidth, labelHeight);
        }

    }

}
