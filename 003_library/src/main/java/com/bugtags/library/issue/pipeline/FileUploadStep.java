/*
 * Uploads an issue's snapshot image as a multipart POST to /files/upload through the shared cached
 * HTTP queue. The reply goes either to FileUploadListener, which fills fileKey, or to
 * FileUploadErrorListener. Whichever one fires then calls the given callback with this step.
 */
package com.bugtags.library.issue.pipeline;

import com.android.volley.Request;
import com.bugtags.library.issue.Issue;
import com.bugtags.library.issue.IssueData;
import com.bugtags.library.network.CachedHttp;
import com.bugtags.library.network.MultipartRequest;
import com.bugtags.library.network.RequestSpec;
import com.bugtags.library.network.RequestSpecBuilder;

import java.io.File;

/**
 * <p/>
 * 上传文件 Step
 */
public class FileUploadStep extends PipelineStep {
    /**
     * Null until a successful reply is handled, and written by FileUploadListener in the same
     * package.
     */
    String fileKey;
    private IssueData snapshot;

    public FileUploadStep(Issue issue, IssueData snapshot) {
        super(issue);
        this.snapshot = snapshot;
    }

    @Override
    public void execute(StepCallback callback) {
        RequestSpec spec = new RequestSpecBuilder()
                .setPath("/files/upload")
                .setMethod(Request.Method.POST)
                .build();
        MultipartRequest request = new MultipartRequest(spec, new FileUploadListener(this, callback), new FileUploadErrorListener(this, callback));
        request.addTextPart("type", "snapshot");
        request.addFilePart("file", new File(snapshot.getImagePath()));
        CachedHttp.addRequest(request);
    }

    public String getFileKey() {
        return fileKey;
    }

    public IssueData getSnapshot() {
        return snapshot;
    }
}
