package com.bugtags.library.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bugtags.library.obfuscated.PageEvent;

import java.util.ArrayList;

/**
 * An activity that shows its screens as a stack of fragments in one container. A push shows a new
 * fragment over the top one; a pop removes the top one and hands its result to the one below; back
 * pops when the top fragment allows it; an emptied stack calls onStackEmpty. Both kinds of screen
 * fragment are hosted: this package's BaseFragment, told of pushes and pops with FragmentRecords,
 * and the report screens' BaseFragment, told with PageEvents.
 */
public abstract class FragmentHost extends FragmentActivity {
    /**
     * Mirrors the fragments added by pushes, oldest first; the last one is the one shown.
     */
    private final ArrayList<Fragment> stack = new ArrayList<Fragment>();

    public abstract int getFragmentContainerId();

    /**
     * Shows a new fragment of the class over the top one; the request code comes back with its
     * result. Returns the fragment when it is one of this package's.
     */
    public BaseFragment pushFragmentToPushStack(Class clazz, Bundle args, boolean addToStack, int requestCode) {
        Fragment fragment;
        try {
            // The class needs a public no-argument constructor; any failure to create it becomes
            // an IllegalArgumentException.
            fragment = (Fragment) clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + clazz, e);
        }
        Fragment top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (fragment instanceof BaseFragment) {
            FragmentRecord record = FragmentRecord.create((BaseFragment) fragment, clazz, args, requestCode, addToStack);
            ((BaseFragment) fragment).restoreState(record);
            if (top instanceof BaseFragment) {
                ((BaseFragment) top).onPushed(record);
            }
        } else {
            // A class that is not this package's BaseFragment must be the report screens'
            // BaseFragment, or the cast below throws.
            com.bugtags.library.obfuscated.BaseFragment from = top instanceof com.bugtags.library.obfuscated.BaseFragment
                    ? (com.bugtags.library.obfuscated.BaseFragment) top : null;
            PageEvent event = PageEvent.create(from, clazz, args, requestCode, addToStack);
            ((com.bugtags.library.obfuscated.BaseFragment) fragment).takeRequest(event);
            if (from != null) {
                from.onTransitionOut(event);
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Lower fragments are hidden, not removed, so their views and state are still there when a
        // pop shows them again.
        if (top != null) {
            transaction.hide(top);
        }
        // The commit still goes through after the activity state is saved, at the cost that this
        // change can be lost on restore.
        transaction.add(getFragmentContainerId(), fragment).commitAllowingStateLoss();
        // The stack changes at once, though the transaction runs later, so a pop straight after a
        // push finds this fragment.
        stack.add(fragment);
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    public void popTopFragment() {
        pop(null, null);
    }

    public void popTopFragment(FragmentRecord result) {
        pop(result, null);
    }

    public void popTopFragment(PageEvent result) {
        pop(null, result);
    }

    /**
     * The public pops pass at most one of the two: the record is for this package's fragments, the
     * event for the others.
     */
    private void pop(FragmentRecord record, PageEvent event) {
        if (stack.isEmpty()) {
            return;
        }
        // Hidden before the screen changes, so the keyboard does not stay up over the fragment
        // shown next.
        hideKeyboardForCurrentFocus();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(stack.remove(stack.size() - 1));
        // When the last fragment goes, onStackEmpty gets the record; an event passed in is
        // dropped.
        if (stack.isEmpty()) {
            transaction.commitAllowingStateLoss();
            onStackEmpty(record);
            return;
        }
        Fragment next = stack.get(stack.size() - 1);
        transaction.show(next).commitAllowingStateLoss();
        if (next instanceof BaseFragment) {
            ((BaseFragment) next).onPopped(record);
        } else {
            ((com.bugtags.library.obfuscated.BaseFragment) next).onTransitionIn(event);
        }
    }

    /**
     * Called when the last fragment has been popped.
     */
    public void onStackEmpty(FragmentRecord record) {
    }

    @Override
    public void onBackPressed() {
        // With nothing stacked, back keeps the activity's default behaviour.
        if (stack.isEmpty()) {
            super.onBackPressed();
            return;
        }
        Fragment top = stack.get(stack.size() - 1);
        // The top fragment decides; when it refuses, back does nothing at all.
        boolean pop = top instanceof BaseFragment ? ((BaseFragment) top).onBackPressed()
                : ((com.bugtags.library.obfuscated.BaseFragment) top).canPop();
        if (pop) {
            popTopFragment();
        }
    }

    public Toast showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public Toast showToast(int resId) {
        return showToast(getString(resId));
    }

    public void hideKeyboardForCurrentFocus() {
        View focus = getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from.
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
