/*
 * Posts the owning issue as one JSON string to the issues endpoint and maps the reply onto the job
 * listener. ret 0 completes the job; the four listed codes fail it and delete the issue's files;
 * any other ret, a reply without ret, or a network error fails it and keeps the files.
 */
package com.bugtags.library.obfuscated;

public class IssueCreateJob extends Job {

    public IssueCreateJob(JobOwner owner) {
        super(owner);
    }

    @Override
    public void execute(final JobListener listener) {
    // The owner must be an Issue, or this cast throws ClassCastException.
    final Issue issue = (Issue) getOwner();
        MembersRequest request = new MembersRequest(ApiEndpoint.ISSUES.getMethod(), ApiEndpoint.ISSUES.getFullUrl(),
                new NetworkResponse.ResultCallback<JsonWrapper>() {

            @Override
            public void onSuccess(JsonWrapper response) {
                Logger.trace("In onResponse: ", response);
                if (response.has("ret")) {
                    int ret = response.optInt("ret");
                    // ret 0 is success; the four listed codes fail and delete the issue. Any other
                    // nonzero ret fails the job and keeps the issue for a later resend.
                    if (ret == 0) {
                        listener.onJobDone(IssueCreateJob.this);
                    } else if (ret == 100401 || ret == 100505 || ret == 100301 || ret == 100303) {
                        // The issue is dropped on these error codes
                        listener.onJobFailed(IssueCreateJob.this);
                        Logger.warn("ERROR_CREATE_REPEAT Remove: call ", listener);
                        // The listener is told of the failure before the files are deleted.
                        issue.deleteFiles();
                    } else {
                        listener.onJobFailed(IssueCreateJob.this);
                    }
                } else {
                    Logger.warn("IssueCreate Error! ");
                    listener.onJobFailed(IssueCreateJob.this);
                }
            }
        }, new NetworkResponse.ErrorCallback() {
            @Override
            public void onError(ApiException error) {
                Logger.warn("IssueCreate Error: ", error);
                listener.onJobFailed(IssueCreateJob.this);
            }
        });

        // Parameters are added after the request is built and before it is enqueued, so the
        // request carries them when sent.
        request.addParam("issue", issue.toJsonString());
        request.setRetryPolicy(new RetryPolicy(30000, 0, 1f));
        ImageLoader.enqueueRequest(request);
    }
}
