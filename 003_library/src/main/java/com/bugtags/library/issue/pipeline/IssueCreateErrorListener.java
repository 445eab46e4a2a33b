/*
 * Reports any Volley error from issue creation as a failure of its step, after logging it. Unlike
 * a rejected reply, this path never deletes the issue's local files.
 */
package com.bugtags.library.issue.pipeline;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bugtags.library.obfuscated.Logger;

class IssueCreateErrorListener implements Response.ErrorListener {
    final IssueCreateStep step;
    final StepCallback callback;

    IssueCreateErrorListener(IssueCreateStep step, StepCallback callback) {
        this.step = step;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.debug(this, "In onErrorResponse: " + error);
        callback.onFailure(step);
    }
}
