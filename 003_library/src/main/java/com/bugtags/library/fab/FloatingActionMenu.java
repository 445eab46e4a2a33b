/*
 * Horizontal menu container whose items are laid out at one spot and spread apart by translation
 * animations when expanded. Items added through addMenuItem keep their insertion order, which sets
 * both layout and animation order. expandDir picks the side they fly to: 1 is left, 0 is right.
 * measureItems computes the same width formula as onMeasure ahead of a layout pass, so callers can
 * size a window through getExpectedWidth and getExpectedHeight.
 */
package com.bugtags.library.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.bugtags.library.R;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 悬浮窗菜单实现
 * 
 */
public class FloatingActionMenu extends ViewGroup {

    /**
     * Static, so every instance shares the latest dimensions read by any constructor; all are in
     * pixels.
     */
    public static int baseSize;
    public static int overshoot;
    public static int itemSpacing;

    /**
     * 1 sends items left with negative translation and 0 sends them right. Any other value makes
     * expand animate nothing but still mark the menu expanded.
     */
    protected int expandDir = 1;
    protected boolean expanded;
    /**
     * Raw list of the item views, in the same order as the children added through addMenuItem;
     * this order is the fly-out order.
     */
    protected ArrayList menuItems = new ArrayList();
    protected int expectedWidth;
    protected int expectedHeight;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        initDimensions();
    }

    private void initDimensions() {
        // In a layout editor preview, resources are skipped and the static sizes keep whatever
        // they already held.
        if (isInEditMode()) {
            return;
        }
        baseSize = getResources().getDimensionPixelOffset(R.dimen.btg_fab_menu_base_size);
        itemSpacing = getResources().getDimensionPixelOffset(R.dimen.btg_fab_menu_item_spacing);
        overshoot = getResources().getDimensionPixelOffset(R.dimen.btg_fab_menu_item_overshoot);
    }

    public void setExpandDir(int dir) {
        expandDir = dir;
        requestLayout();
    }

    public void addMenuItem(View view, ViewGroup.LayoutParams params) {
        menuItems.add(view);
        addView(view, params);
        // Re-measured on every add, so the expected size is current without waiting for a layout
        // pass.
        measureItems();
    }

    public View getMenuItem(int pos) {
        // Out-of-range positions, including any position on an empty menu, return null instead of
        // throwing.
        if (pos < 0 || pos >= menuItems.size()) {
            return null;
        } else {
            return (View) menuItems.get(pos);
        }
    }

    public void removeAllMenuItems() {
        menuItems.clear();
        removeAllViews();
    }

    public void expand() {
        // Repeated calls are ignored until collapse() clears the flag.
        if (expanded) {
            return;
        }
        if (expandDir == 1) {
            int initX = 0;
            for (Iterator iterator = menuItems.iterator(); iterator.hasNext();) {
                View view = (View) iterator.next();
                // Offsets accumulate. With items 40 wide and spacing 4, the first goes to -44 and
                // the second to -88, each spinning a full turn counterclockwise.
                initX -= itemSpacing + view.getMeasuredWidth();
                ObjectAnimator translateX = ObjectAnimator.ofFloat(view, "translationX",
                        new float[] { (float) 0, initX });
                // The 200 ms overshoot briefly passes the target; the spin runs in half that time.
                translateX.setDuration(200L).setInterpolator(new OvershootInterpolator());
                translateX.start();
                ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", new float[] {
                        (float) 0, (float) (-360) });
                rotate.setDuration(100L);
                rotate.start();
            }

        } else if (expandDir == 0) {
            // Rightward targets start past the base. With baseSize 48, spacing 4 and items 40
            // wide, the first lands at 52 and the second at 96.
            int initX = baseSize + itemSpacing;
            for (Iterator iterator = menuItems.iterator(); iterator.hasNext();) {
                View view = (View) iterator.next();
                ObjectAnimator translateX = ObjectAnimator.ofFloat(view, "translationX",
                        new float[] { (float) 0, initX });
                translateX.setDuration(200L).setInterpolator(new OvershootInterpolator());
                translateX.start();
                ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", new float[] {
                        (float) 0, (float) 360 });
                rotate.setDuration(100L);
                rotate.start();
                initX += view.getMeasuredWidth() + itemSpacing;
            }

        }
        expanded = true;
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        // Each item spins back to 0 in 100 ms. Only after a 100 ms delay does it slide back to
        // translation 0, from wherever it currently is.
        for (Iterator iterator = menuItems.iterator(); iterator.hasNext();) {
            View view = (View) iterator.next();
            ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", new float[] { (float) 0 });
            rotate.setDuration(100L);
            rotate.start();
            ObjectAnimator translateX = ObjectAnimator.ofFloat(view, "translationX", new float[] { (float) 0 });
            translateX.setDuration(100L).setStartDelay(100L);
            translateX.start();
        }

        expanded = false;
    }

    public void measureItems() {
        // Same formula as onMeasure: base, plus overshoot, plus each item's width and one spacing.
        // For example, 48 + 8 + (40 + 4) × 2 = 144.
        expectedWidth = baseSize + overshoot;
        expectedHeight = 0;
        // UNSPECIFIED lets each item report its natural size, regardless of the window it will end
        // up in.
        int width = android.view.View.MeasureSpec.makeMeasureSpec(-1,
                android.view.View.MeasureSpec.UNSPECIFIED);
        int height = android.view.View.MeasureSpec.makeMeasureSpec(-1,
                android.view.View.MeasureSpec.UNSPECIFIED);
        for (Iterator iterator = menuItems.iterator(); iterator.hasNext();) {
            View child = (View) iterator.next();
            measureChild(child, width, height);
            int w = child.getMeasuredWidth();
            expectedWidth += w + itemSpacing;
            // expectedHeight is the tallest item's height.
            expectedHeight = Math.max(expectedHeight, child.getMeasuredHeight());
        }

    }

    public int getExpectedHeight() {
        return expectedHeight;
    }

    public int getExpectedWidth() {
        return expectedWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the parent's specs, so this width can differ from the
        // unconstrained result of measureItems.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int w = baseSize + overshoot;
        int h = 0;
        for (Iterator iterator = menuItems.iterator(); iterator.hasNext();) {
            View view = (View) iterator.next();
            w += view.getMeasuredWidth() + itemSpacing;
            h = Math.max(h, view.getMeasuredHeight());
        }
        setMeasuredDimension(w, h);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Despite their names, these hold the full measured height and width.
        int centerY = getMeasuredHeight();
        int centerX = getMeasuredWidth();
        if (expandDir == 1) {
            // Every item gets the same left edge, baseSize in from the right, and is centred
            // vertically; a 30-high item in a 40-high menu sits at y 5. expand() then pulls the
            // items apart with translationX.
            int initX = centerX - baseSize;
            for (Iterator iterator = menuItems.iterator(); iterator.hasNext();) {
                View view = (View) iterator.next();
                int w = view.getMeasuredWidth();
                int h = view.getMeasuredHeight();
                int y = (centerY - h) / 2;
                view.layout(initX, y, initX + w, y + h);
            }

        } else {
            // All items start at the left edge and rely on expand() to move them right, past the
            // base.
            for (Iterator iterator1 = menuItems.iterator(); iterator1.hasNext();) {
                View view = (View) iterator1.next();
                int w = view.getMeasuredWidth();
                int h = view.getMeasuredHeight();
                int y = (centerY - h) / 2;
                int cx = 0;
                view.layout(cx, y, cx + w, y + h);
            }

        }
    }
}
