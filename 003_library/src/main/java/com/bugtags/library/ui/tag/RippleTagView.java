/*
 * Stacks two centred images: a ripple image that alternates between a grow-and-fade phase and an
 * invisible pause, and an icon that pulses in scale without end. refresh rebuilds both images from
 * the stored drawables each time drawables are set or the view is attached, replacing any earlier
 * copies. Detaching stops both animations. RippleToFadeListener and FadeToRippleListener drive the
 * ripple cycle by reading rippleImage, rippleAnimation and fadeAnimation directly through package
 * access.
 */
package com.bugtags.library.ui.tag;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bugtags.library.R;

public class RippleTagView extends RelativeLayout {
    public RippleTagView(Context context) {
        super(context);
    }

    private Drawable iconDrawable;
    private Drawable rippleDrawable;
    private int iconSize;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The null checks cover detaching before any drawables were set.
        if (rippleImage != null) {
            rippleImage.clearAnimation();
        }
        if (iconImage != null) {
            iconImage.clearAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Rebuilding on attach restarts the animations that onDetachedFromWindow cleared.
        refresh();
    }

    public void setDrawables(Drawable icon, Drawable ripple) {
        this.iconDrawable = icon;
        this.rippleDrawable = ripple;
        refresh();
    }

    ImageView rippleImage;
    AnimationSet rippleAnimation;
    AnimationSet fadeAnimation;

    private void refresh() {
        // Read on every refresh; it sets only the icon's layout size.
        iconSize = getResources().getDimensionPixelSize(R.dimen.btg_tag_ripple_foreground_size);

        // Without a ripple drawable, any earlier ripple image stays in place.
        if (rippleDrawable != null) {
            // 清空动画和已经添加到根布局的视图
            if (rippleImage != null) {
                rippleImage.clearAnimation();
                removeView(rippleImage);
            }

            // 创建ImageView, 设置Image, 添加到根布局, 并开始Animation
            rippleImage = new ImageView(getContext());

            rippleImage.setImageDrawable(rippleDrawable);
            RelativeLayout.LayoutParams rippleLp =
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rippleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(rippleImage, rippleLp);

            // 创建Ripple动画(放大+透明度变化)
            if (rippleAnimation == null) {
                // Both sets are built once and reused on later refreshes, so their listeners keep
                // pointing at this view and always act on whichever rippleImage is current.
                rippleAnimation = new AnimationSet(false);
                // Scales from nothing to 1.8 times size around the image centre over 700 ms, while
                // alpha drops from 1.0 to 0.2.
                Animation rippleScaleAnimation = new ScaleAnimation(0f, 1.8f, 0f, 1.8f, ScaleAnimation.RELATIVE_TO_SELF,
                        0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                rippleScaleAnimation.setDuration(700);
                rippleScaleAnimation.setRepeatCount(1);

                Animation rippleAlphaAnimation = new AlphaAnimation(1.0f, 0.2f);
                rippleAlphaAnimation.setDuration(700);
                rippleAlphaAnimation.setRepeatCount(1);

                rippleAnimation.addAnimation(rippleScaleAnimation);
                rippleAnimation.addAnimation(rippleAlphaAnimation);
                rippleAnimation.setAnimationListener(new RippleToFadeListener(this));

                // 创建"Fade"动画: 圆形涟漪完全不可见的一段时间, 结束后重新开始Ripple动画
                fadeAnimation = new AnimationSet(false);
                // Alpha held at 0 for 700 ms keeps the ripple hidden as a pause before
                // FadeToRippleListener restarts it.
                Animation fadeAlphaAnimation = new AlphaAnimation(0.0f, 0.0f);
                fadeAlphaAnimation.setDuration(700);
                fadeAnimation.addAnimation(fadeAlphaAnimation);
                fadeAnimation.setAnimationListener(new FadeToRippleListener(this));
            }
            rippleImage.clearAnimation();
            rippleImage.startAnimation(rippleAnimation);
        }

        // 添加图标(如果有)图标Drawable
        if (iconDrawable != null) {
            if (iconImage != null) {
                iconImage.clearAnimation();
                removeView(iconImage);
            }

            iconImage = new ImageView(getContext());

            iconImage.setImageDrawable(iconDrawable);
            // The icon gets a fixed square size from the dimension, while the ripple image keeps
            // its drawable's own size.
            RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
            iconLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(iconImage, iconLp);

            // Scales between 0.8 and 1.0 around the centre every 200 ms, reversing each time and
            // repeating forever, so the icon pulses until it is detached or rebuilt.
            Animation iconAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            iconAnimation.setDuration(200);
            iconAnimation.setRepeatCount(AnimationSet.INFINITE);
            iconAnimation.setRepeatMode(Animation.REVERSE);

            iconImage.clearAnimation();
            iconImage.startAnimation(iconAnimation);
        }
    }

    ImageView iconImage;
}
