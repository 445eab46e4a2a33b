/*
 * Keeps a listener list that is created on first use. Each copy gets its own list holding the same
 * listener objects, so adding a listener to a copy leaves the source unchanged. start does nothing
 * at this level.
 */
package com.bugtags.library.obfuscated;

import java.util.ArrayList;

public abstract class Animator implements Cloneable  {

    public interface AnimatorListener {

        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);
    }

    /**
     * Stays null until the first addListener call. copy checks for null before it builds a new
     * list.
     */
    ArrayList<AnimatorListener> listeners = null;

    public void start(){}

    public void addListener(AnimatorListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<AnimatorListener>();
        }
        listeners.add(listener);
    }

    public Animator copy() {
        try {
            // super.clone copies fields shallowly, so without the fresh list below the copy and
            // the source would share one listeners list.
            Animator anim = (Animator) super.clone();
            if (listeners != null) {
                ArrayList<AnimatorListener> oldListeners = listeners;
                anim.listeners = new ArrayList<AnimatorListener>();
                int numListeners = oldListeners.size();
                for (int i = 0; i < numListeners; ++i) {
                    anim.listeners.add(oldListeners.get(i));
                }
            }
            return anim;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here.
            throw new AssertionError(); // won't happen
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Routes clone through copy, so clone also gives the result its own listener list.
        return copy();
    }
}
