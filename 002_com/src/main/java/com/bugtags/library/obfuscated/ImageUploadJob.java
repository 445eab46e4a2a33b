/*
 * Uploads one issue's screenshot file as a multipart request and reports the outcome to the
 * listener passed to execute. A reply with ret 0 stores data.key as the uploaded url and completes
 * the job; a nonzero ret is kept as the error code and fails it. JobQueue reads getUrl and
 * getErrorCode after the callback.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.issue.IssueData;

import android.text.TextUtils;

import java.io.File;

public class ImageUploadJob extends Job {

    private String url;
    private IssueData snapshot;
    private int errorCode;

    /**
     * The issue becomes the job owner, so JobQueue can hand results back to it through getOwner.
     */
    public ImageUploadJob(Issue issue, IssueData snapshot) {
        super(issue);
        this.snapshot = snapshot;
    }

    @Override
    public void execute(final JobListener listener) {
        // A cancelled job returns without calling the listener, so neither done nor failed is
        // reported.
        if(isCancelled()) return;
        MultipartRequest request = new MultipartRequest(ApiEndpoint.FILE_UPLOAD.getMethod(), ApiEndpoint.FILE_UPLOAD.getFullUrl(),
                new NetworkResponse.ResultCallback<JsonWrapper>() {
            @Override
            public void onSuccess(JsonWrapper response) {
                Logger.trace("MultipartRequest Succeed: ", response);
                if (response.has("ret")) {
                    if (response.optInt("ret") == 0) {
                        JsonWrapper data = response.child("data");
                        url = data.optString("key");
                    } else {
                        errorCode = response.optInt("ret");
                    }
                }
                // url stays empty when ret is missing or nonzero, so both of those cases fail here
                // too, logging msg when it is present.
                if(!TextUtils.isEmpty(url)) {
                    listener.onJobDone(ImageUploadJob.this);
                } else {
                    if(response.optString("msg").length() > 0) {
                        Logger.warn("Bugtags Init Error! ", response.optString("msg"));
                    } else {
                        Logger.warn("Bugtags Init Error! Empty Data!");
                    }
                    listener.onJobFailed(ImageUploadJob.this);
                }
            }
        }, new NetworkResponse.ErrorCallback() {
            @Override
            public void onError(ApiException error) {
                Logger.warn("IssueImageUpload Error: ", error);
                listener.onJobFailed(ImageUploadJob.this);
            }
        });

        request.setRetryPolicy(new RetryPolicy(60000, 0, 1f));
        request.addParam("type", "snapshot");
        // The image at the snapshot's path is sent as the file field, with type set to snapshot.
        request.addFile("file", new File(snapshot.getImagePath()));

        ImageLoader.enqueueRequest(request);
    }

    public String getUrl() {
        return url;
    }

    public IssueData getSnapshot() {
        return snapshot;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
