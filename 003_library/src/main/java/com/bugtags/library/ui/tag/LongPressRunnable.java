/*
 * Task that TagCloudView posts when a touch lands on a tag; when it runs, it asks the cloud to
 * dispatch a long press.
 */
package com.bugtags.library.ui.tag;

class LongPressRunnable implements Runnable {
    final TagCloudView cloud;

    LongPressRunnable(TagCloudView owner) {
        this.cloud = owner;
    }

    @Override
    public void run() {
        cloud.dispatchLongPress();
    }
}
