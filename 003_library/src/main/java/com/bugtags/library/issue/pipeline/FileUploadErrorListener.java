/*
 * Reports any Volley error from a snapshot upload as a failure of its step, after logging it, so
 * the queue aborts that task and moves on.
 */
package com.bugtags.library.issue.pipeline;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bugtags.library.obfuscated.Logger;

class FileUploadErrorListener implements Response.ErrorListener {

    final FileUploadStep step;
    final StepCallback callback;

    FileUploadErrorListener(FileUploadStep step, StepCallback callback) {
        this.step = step;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.debug(this, "MultipartRequest Error: " + error);
        callback.onFailure(step);
    }
}
