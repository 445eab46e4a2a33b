/*
 * Volley image callback that passes each delivered bitmap and its corner radius to a
 * CircleImageView, using the application resources held by the CachedHttp singleton; load errors
 * are ignored.
 */
package com.bugtags.library.network;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import io.bugtags.ui.view.rounded.CircleImageView;

final class CircleImageListener implements ImageListener {

    final CircleImageView view;
    final int cornerRadius;

    CircleImageListener(CircleImageView view, int cornerRadius) {
        this.view = view;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void onResponse(final ImageContainer container, boolean immediate) {
        CachedHttp cachedHttp = CachedHttp.getInstance();
        // Volley first calls this immediately with a null bitmap when the image is not cached yet,
        // so setRoundedBitmap also receives null.
        view.setRoundedBitmap(cachedHttp.application.getResources(), container.getBitmap(), cornerRadius);
    }

    @Override
    public void onErrorResponse(VolleyError e) {
    }
}
