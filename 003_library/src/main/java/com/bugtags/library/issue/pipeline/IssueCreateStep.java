/*
 * Posts the issue's JSON as the "issue" form parameter to /issues/ through the shared cached HTTP
 * queue. IssueCreateListener and IssueCreateErrorListener report the outcome to the callback.
 */
package com.bugtags.library.issue.pipeline;

import com.android.volley.Request;
import com.bugtags.library.issue.Issue;
import com.bugtags.library.network.CachedHttp;
import com.bugtags.library.network.ObjectRequest;
import com.bugtags.library.network.RequestSpec;
import com.bugtags.library.network.RequestSpecBuilder;

/**
 * <p/>
 * 创建 Issue Step
 */
public class IssueCreateStep extends PipelineStep {

    public IssueCreateStep(PipelineTask task) {
        super(task);
    }

    @Override
    public void execute(StepCallback callback) {
        // The step's task must be an Issue, because any other PipelineTask makes this cast throw
        // ClassCastException.
        Issue issue = (Issue) this.getTask();
        RequestSpec spec = new RequestSpecBuilder()
                .setPath("/issues/")
                .setMethod(Request.Method.POST)
                .build();
        ObjectRequest request = new ObjectRequest(spec, new IssueCreateListener(this, callback, issue), new IssueCreateErrorListener(this, callback));
        request.addParam("issue", issue.toJsonString());
        CachedHttp.addRequest(request);
    }
}
