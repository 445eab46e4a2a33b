package com.bugtags.library.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for fragments shown on a FragmentHost stack; the host activity must implement FragmentHost.
 */
public abstract class BaseFragment extends Fragment {
    protected int containerId;
    protected Bundle args;
    public FragmentNavigator navigator;
    protected ViewGroup container;

    protected abstract int getLayoutResId();
    protected abstract void initView(ViewGroup contentView,Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The navigator exists from onCreate onward; calling it earlier meets a null field.
        navigator = new FragmentNavigator(this);
        super.onCreate(savedInstanceState);
    }

    // Subclasses may supply their own touch listener; null means the default blocker is used
    protected View.OnTouchListener createTouchListener() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the layout root may be missing; they are
        // filled in below.
        this.container = (ViewGroup) inflater.inflate(this.getLayoutResId(), null);

        // Prevent fragment view from accidentally receiving clicks in parent fragment.
        // This is achieved by consuming these events.

        if(this.container.getLayoutParams() == null) {
            this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        View.OnTouchListener listener = createTouchListener();
        // Without a listener, touches would fall through to the fragment beneath.
        if(listener == null)
            listener = new TouchBlocker(this);
        this.container.setOnTouchListener(listener);

        initView(this.container, savedInstanceState);
        return this.container;
    }

    public FragmentHost getFragmentHost(){
        // Null when detached; throws ClassCastException if the activity is not a FragmentHost.
        return (FragmentHost) getActivity();
    }


    /**
     * The host activity (the support library's Fragment here has no getHost of its own).
     */
    public FragmentHost getHost() {
        return getFragmentHost();
    }

    // Keeps the record's arguments and container id for use when the view is created
    public void restoreState(FragmentRecord record) {
        this.args = record.args;
        this.containerId = record.containerId;
    }

    public void onPushed(FragmentRecord from) {

    }

    public void onPopped(FragmentRecord to) {

    }

    /**
     * Returns true by default.
     */
    public boolean onBackPressed() {
        return true;
    }
}
