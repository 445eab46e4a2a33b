/*
 * Transition listener whose callback is empty, so the transaction it receives passes through
 * unchanged.
 */
package com.bugtags.library.base;

import android.support.v4.app.FragmentTransaction;

class IdleTransitionListener implements FragmentTransitionListener {

    final FragmentHost host;

    IdleTransitionListener(FragmentHost host) {
        this.host = host;
    }

    @Override
    public void onTransition(BaseFragment fragment, FragmentTransaction transaction) {
    }
}
