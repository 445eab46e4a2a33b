/*
 * Holds one captured issue and drives its upload as a JobOwner: the queue asks nextJob for work,
 * bindJob marks it sending, and markSucceeded or markFailed record the outcome. The state lives in
 * the fields and is mirrored to the JSON file at storeFile by persist, so loadFromFile can rebuild
 * it later. The screenshot is uploaded first while its URL is empty; once that job succeeds the
 * URL is saved, and the next call yields the issue's own job. A sent issue deletes its files
 * instead of persisting.
 */
package com.bugtags.library.obfuscated;

import android.text.TextUtils;

import com.bugtags.library.issue.IssueData;
import com.bugtags.library.issue.IssueInfo;
import com.bugtags.library.utils.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

/**
 * An issue as the library keeps and sends it: the text or stack, the screenshot, the logs and the
 * environment, stored as JSON in its file. Its jobs are the screenshot upload, when the screenshot
 * has no URL yet, then the issue itself. Upload status: 0 waiting, 1 sending, 2 failed, 3 sent.
 */
public class Issue implements JobOwner {
    private String description = "";
    private String uuid;
    private int type;
    private int subType;
    private String sdkVersion;
    private IssueInfo env;
    private IssueLogs log;
    private IssueData image;
    /**
     * Empty until setStoreFile or loadFromFile sets it; persist and deleteFiles use it as the file
     * path.
     */
    private String storeFile = "";
    private int uploadStatus;

    public Issue setDescription(String description) {
        this.description = description;
        return this;
    }

    public Issue setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public Issue setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * For type 3: 1 a handled exception, 2 an ANR.
     */
    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public Issue setEnv(IssueInfo env) {
        this.env = env;
        return this;
    }

    public Issue setLog(IssueLogs log) {
        this.log = log;
        return this;
    }

    public IssueLogs getLog() {
        return log;
    }

    public void setImage(IssueData image) {
        this.image = image;
    }

    public IssueData getImage() {
        return image;
    }

    public void setStoreFile(String storeFile) {
        this.storeFile = storeFile;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    /**
     * The issue as the JSON object that is stored and posted.
     */
    public String toJsonString() {
        StringWriter out = new StringWriter();
        JsonStreamWriter writer = new JsonStreamWriter(out);
        try {
            writer.beginObject();
            // The env, log and image keys are written only when set; the stored path and the
            // upload status travel in the same object.
            if (env != null) {
                writer.writeName("env").write(env);
            }
            writer.writeName("uuid").value(uuid);
            writer.writeName("type").value(type);
            writer.writeName("sub_type").value(subType);
            writer.writeName("sdk_version").value(sdkVersion);
            writer.writeName("des").value(description);
            if (log != null) {
                writer.writeName("log").write(log);
            }
            if (image != null) {
                writer.writeName("image").write(image);
            }
            writer.writeName("x-client-issue-store-file").value(storeFile);
            writer.writeName("x-client-issue-upload-status").value(uploadStatus);
            writer.endObject();
            writer.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    /**
     * Reads an issue stored by persist; an unreadable file throws.
     */
    public Issue loadFromFile(File file) throws IOException {
        // Set before reading so that the error message and later persist calls use this file.
        storeFile = file.getAbsolutePath();
        JsonWrapper json = JsonWrapper.parse(IoUtils.read(storeFile));
        // A parsed object with no keys throws here rather than yielding an issue with blank
        // fields.
        if (json.length() == 0) {
            throw new IOException("unreadable issue file: " + storeFile);
        }
        description = json.optString("des");
        uuid = json.optString("uuid");
        type = json.optInt("type");
        subType = json.optInt("sub_type");
        sdkVersion = json.optString("sdk_version");
        // The env and log objects are always created, even when their keys are absent; the image
        // stays null unless its key holds a non-empty object.
        env = new IssueInfo();
        env.readJson(JsonObject.parse(json.child("env").toString()));
        log = new IssueLogs();
        log.parse(json.child("log"));
        image = null;
        if (json.child("image").length() > 0) {
            image = new IssueData();
            image.readJson(JsonObject.parse(json.child("image").toString()));
        }
        uploadStatus = json.optInt("x-client-issue-upload-status");
        return this;
    }

    /**
     * Writes the issue to its file; a failed write is only logged.
     */
    public void persist() {
        try {
            IoUtils.write(toJsonString(), storeFile);
        } catch (IOException e) {
            Logger.warn("Issue store failed:", storeFile, e);
        }
    }

    /**
     * Deletes the issue's file and its screenshot.
     */
    public void deleteFiles() {
        if (image != null && !TextUtils.isEmpty(image.getImagePath())) {
            new File(image.getImagePath()).delete();
        }
        new File(storeFile).delete();
    }

    @Override
    public Job nextJob() {
        // Failed (2) and sent (3) issues get no more jobs; a status of 1 read back from a file
        // still yields a job, so an interrupted send is tried again.
        if (uploadStatus == 2 || uploadStatus == 3) {
            return null;
        }
        // Example: a fresh issue whose image has an empty URL gets an ImageUploadJob; once
        // markSucceeded stores the URL, the same call returns an IssueCreateJob.
        if (image != null && image.isUrlEmpty()) {
            return new ImageUploadJob(this, image);
        }
        return new IssueCreateJob(this);
    }

    @Override
    public void bindJob(Job job) {
        // Persisting status 1 records that a send is under way before the job runs.
        setUploadStatus(1);
        persist();
    }

    @Override
    public void markSucceeded(Job job) {
        if (job instanceof ImageUploadJob) {
            // Saving the URL makes nextJob move on to the issue job; the status is left unchanged.
            image.setUrl(((ImageUploadJob) job).getUrl());
            persist();
        } else {
            // The issue's own job succeeded, so its files are deleted rather than rewritten.
            setUploadStatus(3);
            deleteFiles();
        }
    }

    @Override
    public void markFailed(Job job) {
        setUploadStatus(2);
        persist();
    }
}
