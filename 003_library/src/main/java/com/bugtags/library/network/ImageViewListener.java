/*
 * Volley image callback that sets each delivered bitmap on the wrapped ImageView and ignores load
 * errors.
 */
package com.bugtags.library.network;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

final class ImageViewListener implements ImageListener {

    final ImageView imageView;

    ImageViewListener(ImageView view) {
        this.imageView = view;
    }

    @Override
    public void onResponse(final ImageContainer container, boolean immediate) {
        // The first, immediate callback can carry a null bitmap, which clears the view until the
        // download finishes.
        imageView.setImageBitmap(container.getBitmap());
    }

    @Override
    public void onErrorResponse(VolleyError e) {
    }
}
