/*
 * Judges the issue creation reply by its "ret" code: 0 is success, and any other code or a missing
 * code is failure. Four listed codes also delete the issue's local files, while other failures
 * keep them.
 */
package com.bugtags.library.issue.pipeline;

import com.android.volley.Response;
import com.bugtags.library.issue.Issue;
import com.bugtags.library.utils.JsonObject;
import com.bugtags.library.obfuscated.Logger;

/**
 * Issue Create Request Listener
 */
class IssueCreateListener implements Response.Listener<JsonObject> {
    final IssueCreateStep step;
    final StepCallback callback;
    final Issue issue;

    IssueCreateListener(IssueCreateStep step, StepCallback callback, Issue issue) {
        this.step = step;
        this.callback = callback;
        this.issue = issue;
    }

    @Override
    public void onResponse(JsonObject response) {
        Logger.debug(this, "In onResponse: " + response);
        if (response.has("ret")) {
            int ret = response.getInt("ret");
            if (ret == 0) {
                callback.onSuccess(step);
            } else {
                // The failure is reported before the files are deleted, so the queue may already
                // have started the next task when deleteFiles runs.
                callback.onFailure(step);
                //对这些错误码删除本地 issue 文件
                if (ret == 100401 || ret == 100505
                        || ret == 100301 || ret == 100303) {
                    Logger.debug(this, "ERROR_CREATE_REPEAT Remove: ");
                    issue.deleteFiles();
                }
            }
        } else {
            callback.onFailure(step);
        }
    }
}
