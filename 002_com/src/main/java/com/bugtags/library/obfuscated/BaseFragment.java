/*
 * Base page for fragments shown by a FragmentHost. onCreate caches the host, and onCreateView
 * inflates the subclass layout, gives it match-parent layout params if it has none, installs a
 * touch listener and then calls initViews. takeRequest copies args and requestCode from a
 * PageEvent into fields that subclasses read later. The transition hooks and canPop are defaults
 * that subclasses may override.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.base.FragmentHost;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base page driven by its FragmentHost. Subclasses supply the layout and bind views in initViews.
 * takeRequest must run before the view is created for initViews to see args.
 */
public abstract class BaseFragment extends Fragment {
    protected ViewGroup rootView;
    protected Bundle args;
    protected FragmentHost navigator;
    protected int requestCode;

    protected abstract int getLayoutId();

    protected abstract void initViews(ViewGroup rootView, Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        navigator = getHostActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root gets no layout params from the
        // XML. The check below then fills in match-parent in both directions.
        rootView = (ViewGroup) inflater.inflate(getLayoutId(), null);
        if(rootView.getLayoutParams() == null) {
            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // 默认消费所有触摸事件，防止事件穿透到下层视图
        View.OnTouchListener touchListener = createTouchListener();
        if(touchListener == null) {
            touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            };
        }
        // The listener is set before initViews, so a subclass can still replace it while binding
        // views.
        rootView.setOnTouchListener(touchListener);

        // Runs last, after the root is fully set up, so subclasses can look up child views and
        // read args and requestCode stored by takeRequest.
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    public void onTransitionIn(PageEvent pageEvent){}

    public void onTransitionOut(PageEvent pageEvent) {}

    public void takeRequest(PageEvent pageEvent) {

        // Stores the fields directly from the event without copying, so the Bundle is shared with
        // whoever built the PageEvent.
        args = pageEvent.args;
        requestCode = pageEvent.requestCode;

    }

    public boolean canPop() {
        return true;
    }

    /**
     * Returning null makes onCreateView fall back to its consume-all listener. Override this to
     * supply a listener of your own.
     */
    protected View.OnTouchListener createTouchListener() {
        return null;
    }

    /**
     * Returns null when detached and assumes the hosting activity is a FragmentHost.
     */
    public FragmentHost getHostActivity() {
        return (FragmentHost) getActivity();
    }
}
