/*
 * Callback that is given a fragment together with a transaction for it.
 */
package com.bugtags.library.base;

import android.support.v4.app.FragmentTransaction;

public interface FragmentTransitionListener {
    void onTransition(BaseFragment fragment, FragmentTransaction transaction);
}
