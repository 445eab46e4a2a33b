package com.bugtags.library.obfuscated;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

/**
 * One navigation step: the target class, the source fragment, the args, the request code echoed
 * with a result, the result code and the back-stack choice. Popping with a result passes a
 * null toClass.
 */
public class PageEvent {

    public Class<?> toClass;
    public BaseFragment fromFragment;
    public Bundle args;
    public int requestCode;
    public int resultCode;
    public FragmentTransactionCallback callback;
    public boolean addToBackStack;

    public static PageEvent create(BaseFragment fromFragment,
                                   Class<?> toClass,
                                   Bundle args,
                                   int requestCode,
                                   boolean addToBackStack) {
        PageEvent pageEvent = new PageEvent();
        pageEvent.fromFragment = fromFragment;
        pageEvent.toClass = toClass;
        pageEvent.args = args;
        pageEvent.requestCode = requestCode;
        pageEvent.addToBackStack = addToBackStack;
        return pageEvent;
    }

    /**
     * Receives the fragment about to be shown together with its transaction.
     */
    public interface FragmentTransactionCallback {
        public void apply(BaseFragment fragmentToShow, FragmentTransaction transaction);
    }
}
