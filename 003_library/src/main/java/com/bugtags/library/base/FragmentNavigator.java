/*
 * Lets a fragment reach its host activity without keeping a reference to it. Each call looks up
 * the host through the fragment at that moment and forwards the request. If the fragment has no
 * activity, the lookup gives null: the call then does nothing, and methods that return something
 * return null.
 */
package com.bugtags.library.base;

import android.os.Bundle;
import android.widget.Toast;

public class FragmentNavigator {
    private BaseFragment fragment;

    public FragmentNavigator(BaseFragment fg) {
        fragment = fg;
    }

    public void hideKeyboard(){
        FragmentHost host = fragment.getFragmentHost();
        if (host!=null){
            host.hideKeyboardForCurrentFocus();
        }
    }

    public void popFragment(FragmentRecord record){
        FragmentHost host = fragment.getFragmentHost();
        if(host!=null){
            host.popTopFragment(record);
        }
    }

    public void popTopFragment(){
        FragmentHost host = fragment.getFragmentHost();
        if(host!=null){
            host.popTopFragment();
        }
    }

    /**
     * Returns the fragment that the host pushed, or null when no host was found, so callers should
     * check the result.
     */
    public BaseFragment pushFragment(Class clazz,Bundle bundle,Boolean addToStack,int animation){
        FragmentHost host = fragment.getFragmentHost();
        if (host!=null){
            return host.pushFragmentToPushStack(clazz, bundle, addToStack, animation);
        }
        return null;
    }

    public Toast showToast(String msg){
        if (fragment.getFragmentHost()!=null){
            return fragment.getFragmentHost().showToast(msg);
        }
        return null;
    }

    public Toast showToastRes(int resId){
        if (fragment.getFragmentHost()!=null){
            return fragment.getFragmentHost().showToast(resId);
        }
        return null;
    }

}
