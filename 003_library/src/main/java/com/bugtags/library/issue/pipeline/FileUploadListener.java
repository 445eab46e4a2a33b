/*
 * Handles a snapshot upload reply: a "ret" of 0 puts the key from the reply's data on the step,
 * and success depends only on whether that key is non-empty.
 */
package com.bugtags.library.issue.pipeline;

import android.text.TextUtils;

import com.android.volley.Response;
import com.bugtags.library.utils.JsonObject;
import com.bugtags.library.obfuscated.Logger;

class FileUploadListener implements Response.Listener<JsonObject> {

    final FileUploadStep step;
    final StepCallback callback;


    FileUploadListener(FileUploadStep step, StepCallback callback) {
        this.step = step;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonObject response) {
        Logger.debug(this, "MultipartRequest Succeed: " + response);

        JsonObject data;
        if (response.has("ret") && response.getInt("ret") == 0) {
            data = response.getObject("data");
            step.fileKey = data.getString("key");
        }
        // This reads the step's field, not this reply, so a key kept from an earlier run of the
        // same step also counts as success.
        if (!TextUtils.isEmpty(step.fileKey)) {
            callback.onSuccess(step);
        } else {
            callback.onFailure(step);
        }
    }
}
