/*
 * Clickable row made of a circular left image, middle text and a right image, inflated from a
 * layout. Subclasses fill the row in by overriding setupViews, which init calls from the
 * constructor once the child views are found. Each click reports the view to a StateListener. A
 * separately attached slave view can be shown or hidden, with a 200 ms alpha fade on SDK levels
 * above 11 or a direct visibility change otherwise. The right image's selected state follows
 * whether the slave is shown.
 */
package com.bugtags.library.ui.report;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugtags.library.R;
import io.bugtags.ui.view.rounded.CircleImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class TagStateView extends RelativeLayout implements View.OnClickListener {
    private StateListener stateListener;

    public void setStateListener(StateListener l) {
        stateListener = l;
    }

    public TagStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * 通过Java代码设置的视图
     */
    protected View slaveView;

    /**
     * Until this is called, showSlave and hideSlave return at once. Attaching another view builds
     * new animators for it.
     */
    public void setSlaveView(View v) {
        slaveView = v;
        // At this level and below, the animators stay null, and showSlave and hideSlave set
        // visibility directly instead.
        if (Build.VERSION.SDK_INT > 11) {
            showAnimator = ObjectAnimator.ofFloat(slaveView, "alpha", new float[] { 0f, 1f });
            showAnimator.setDuration(200);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                    // Making the view visible as the fade starts lets the 0-to-1 fade be seen,
                    // even when an earlier hide left the view GONE.
                    slaveView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });

            // With only an end value given, the fade starts from the view's current alpha;
            // SlaveHideListener then sets the view GONE.
            hideAnimator = ObjectAnimator.ofFloat(slaveView, "alpha", new float[] { 0f });
            hideAnimator.setDuration(200);
            hideAnimator.addListener(new SlaveHideListener(this));
        }
    }

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    /**
     * 关闭Slave视图
     */
    public void hideSlave() {
        if (slaveView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT > 11) {
            hideAnimator.start();
        } else {
            slaveView.setVisibility(View.GONE);
        }
        rightImage.setSelected(false);
    }

    /**
     * 打开Slave视图
     */
    public void showSlave() {
        if (slaveView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT > 11) {
            showAnimator.start();
        } else {
            slaveView.setVisibility(View.VISIBLE);
        }
        rightImage.setSelected(true);
    }

    protected CircleImageView leftImage;
    protected TextView middleText;
    protected ImageView rightImage;

    private void init() {
        // In the layout editor nothing is inflated and setupViews is skipped, so the child view
        // fields stay null.
        if (isInEditMode()) {
            return;
        }

        // Inflating with this view as the root attaches the layout and returns this view, so the
        // lookups below search its new children.
        RelativeLayout root = (RelativeLayout) inflate(getContext(), R.layout.btg_view_tag_state, this);
        leftImage = (CircleImageView) root.findViewById(R.id.leftImage);
        middleText = (TextView) root.findViewById(R.id.middleText);
        rightImage = (ImageView) root.findViewById(R.id.rightImage);

        setOnClickListener(this);

        // Because this runs from the constructor, subclass overrides execute before the subclass's
        // own field initializers, which then overwrite anything setupViews set in those fields.
        setupViews();
    }

    protected void setupViews() {

    }

    /**
     * The setters return this, so calls can be chained.
     */
    public TagStateView setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
        return this;
    }

    public TagStateView setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
        return this;
    }

    public TagStateView setMiddleText(String text) {
        middleText.setText(text);
        return this;
    }

    public TagStateView setMiddleTextResource(int textId) {
        middleText.setText(textId);
        return this;
    }

    public CircleImageView getLeftImage(){
        return leftImage;
    }

    @Override
    public void onClick(View v) {
        if (stateListener != null) {
            stateListener.onStateChanged(this);
        }
    }
}
