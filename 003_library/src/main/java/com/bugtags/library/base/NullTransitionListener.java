/*
 * Transition listener that adds nothing to the transaction it receives and leaves it as the caller
 * built it.
 */
package com.bugtags.library.base;

import android.support.v4.app.FragmentTransaction;

class NullTransitionListener implements FragmentTransitionListener {

    final FragmentHost host;

    NullTransitionListener(FragmentHost host) {
        this.host = host;
    }

    @Override
    public void onTransition(BaseFragment fragment, FragmentTransaction transaction) {
    }
}
