/*
 * Holds what a host needs to show or restore one fragment: the instance, its class, arguments,
 * target container and whether it goes on the back stack.
 */
package com.bugtags.library.base;

import android.os.Bundle;

public class FragmentRecord {
    public BaseFragment fragment;
    public Class fragmentClass;
    public boolean addToStack;
    public int containerId;
    public FragmentTransitionListener transition;
    public Bundle args;
    public int flags;

    /**
     * The transition stays null and the flags stay zero unless they are set afterwards.
     */
    public static FragmentRecord create(BaseFragment fragment, Class fragmentClass,
                                        Bundle args, int containerId, boolean addToStack) {
        FragmentRecord record = new FragmentRecord();
        record.fragment = fragment;
        record.fragmentClass = fragmentClass;
        record.args = args;
        record.containerId = containerId;
        record.addToStack = addToStack;

        return record;
    }
}
