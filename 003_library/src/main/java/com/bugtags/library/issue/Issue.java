/*
 * Holds one issue report and drives it through an upload pipeline, keeping a JSON copy of it on
 * disk. Setters fill in the description, environment, diagnostics and image. toStream writes these
 * together with the store-file path and the upload status, and fromJson and loadFromFile read them
 * back. toJsonString caches the written JSON and rebuilds it when needsReassemble asks for it, and
 * persist writes that JSON to storeFile. The pipeline calls nextStep to pick an image upload or an
 * issue-create step, then calls startStep, finishStep or abortStep; these move uploadStatus
 * through 1, 2 and 3, persist the issue and, after a finished create step, delete its files.
 */
package com.bugtags.library.issue;

import com.bugtags.library.obfuscated.JsonStreamWriter;

import android.text.TextUtils;

import com.bugtags.library.issue.pipeline.FileUploadStep;
import com.bugtags.library.issue.pipeline.IssueCreateStep;
import com.bugtags.library.issue.pipeline.PipelineStep;
import com.bugtags.library.issue.pipeline.PipelineTask;
import com.bugtags.library.issue.relay.IssueStore;
import com.bugtags.library.obfuscated.IoUtils;
import com.bugtags.library.utils.JsonObject;
import com.bugtags.library.obfuscated.Logger;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

public class Issue implements JsonStreamWriter.Writable, PipelineTask {
    protected String description = "";

    protected String uuid;
    protected int type;
    protected IssueInfo env;

    protected IssueDiagnostics log;
    protected IssueData image;

    /**
     * Last output of toJsonString: null until the first call, and "" after a serialization that
     * threw.
     */
    protected String cachedJson;
    protected String storeFile = "";
    /**
     * Once true, every toJsonString call serializes again; the shown code sets it only through
     * setUploadStatus and setForceCache.
     */
    protected boolean forceCache;
    protected int uploadStatus;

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

    public Issue setEnv(IssueInfo env) {
        this.env = env;
        return this;
    }

    public Issue setLog(IssueDiagnostics log) {
        this.log = log;
        return this;
    }

    public IssueDiagnostics getLog() {
        return log;
    }

    public void setImage(IssueData image) {
        this.image = image;
    }

    public void setStoreFile(String storeFile) {
        this.storeFile = storeFile;
    }

    public void setUploadStatus(int uploadStatus) {
        // The status is part of the JSON, so changing it makes the cache stale. For example, going
        // from 1 to 3 forces a rebuild, while setting 3 when it is already 3 keeps the cache.
        if (uploadStatus != this.uploadStatus) {
            this.setForceCache(true);
        }
        this.uploadStatus = uploadStatus;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    /**
     * 序列化为json
     */
    @Override
    public void toStream(JsonStreamWriter writer) throws IOException {
        writer.beginObject();

        writer.writeName("env").write(env);
        writer.writeName("uuid").value(uuid);
        writer.writeName("type").value(type);
        writer.writeName("des").value(description);
        
        /* 日志信息 */
        if (log != null) {
            writer.writeName("log").write(log);
        }
        
        /* 图片数据 */
        if (image != null) {
            writer.writeName("image").write(image);
        }

        // The path and status are stored with the issue, so an issue reloaded from disk resumes
        // from the status it was persisted with.
        writer.writeName("x-client-issue-store-file").value(storeFile);
        writer.writeName("x-client-issue-upload-status").value(uploadStatus);

        writer.endObject();
    }

    /**
     * 从json反序列化
     */
    public void fromJson(JsonObject object) {
        if (object == null) return;
        
        description = object.getString("des");
        uuid = object.getString("uuid");
        type = object.getInt("type");

        // env and log are always rebuilt, even when their keys are absent; their readers then get
        // whatever getObject returns for a missing key.
        env = new IssueInfo();
        env.readJson(object.getObject("env"));

        /* 日志诊断信息 */
        log = new IssueDiagnostics();
        log.fromJson(object.getObject("log"));

        /* 图片数据 */
        if (object.getObject("image").length() > 0) {
            image = new IssueData();
            image.readJson(object.getObject("image"));
        }
        else {
            image = null;
        }

        storeFile = object.getString("x-client-issue-store-file");
        uploadStatus = object.getInt("x-client-issue-upload-status");
    }

    /**
     * 从文件中加载issue
     */
    public Issue loadFromFile(File file) {
        // Set first so the log line shows the path; fromJson then overwrites storeFile with the
        // stored value, so it is reset below to the file actually read.
        storeFile = file.getAbsolutePath();
        Logger.log(this, "deserialize:" + storeFile);
        
        String source = "";
        try {
            // A read failure is only printed and leaves source empty, so whatever parse returns
            // for it decides whether the check below throws.
            source = IoUtils.read(storeFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        JsonObject object = JsonObject.parse(source);
        // A parsed object with no keys raises a RuntimeException, so callers loading many files
        // must catch it for each corrupt one.
        if (object.length() == 0) {
            throw new RuntimeException("deserialize error");
        }
        else {
            this.fromJson(object);
            storeFile = file.getAbsolutePath();
        }
        return this;
    }

    /**
     * 将issue持久化到本地
     */
    public void persist() {
        // Goes through toJsonString, so an unchanged issue writes its cached JSON without
        // serializing again.
        IssueStore.writeToFile(this.toJsonString(), storeFile);
    }

    /**
     * 删除issue缓存及其上传的文件
     */
    public void deleteFiles() {
        // The image file is removed first, so it is deleted even when storeFile is null.
        if (this.image != null) {
            String imageFile = this.image.getImagePath();
            if (!TextUtils.isEmpty(imageFile)) {
                Logger.log(this, " Deleting issue image file: file path: " + imageFile);
                new File(imageFile).delete();
            }
        }
        // Logged, and there is no issue file to delete.
        if (storeFile == null) {
            Logger.log(this, " Error deleting issue file: file path == null");
            return;
        }

        Logger.log(this, " Deleting issue file: file path: " + storeFile);
        new File(storeFile).delete();
    }

    /**
     * 获取并缓存issue序列化后的json
     */
    public String toJsonString() {
        Logger.log(this, "Try assemble, status: " + uploadStatus);
        Logger.log(this, "Try assemble, exist cache: " + cachedJson);

        // Example: after setUploadStatus(1) changes the status from 0, forceCache is true, so the
        // JSON is written again with the new status instead of returning the old cache.
        if (cachedJson == null || needsReassemble()) {
            StringWriter writerStr = new StringWriter();
            JsonStreamWriter writer = new JsonStreamWriter(writerStr);
            try {
                writer.write(this);
                writer.close();
                cachedJson = writerStr.toString();
            } catch (Exception e) {
                e.printStackTrace();
                cachedJson = "";
            }
        }
        return cachedJson;
    }

    /**
     * 获取下一个任务步骤
     */
    @Override
    public PipelineStep nextStep() {
        Logger.log(this, "In nextJob status: " + uploadStatus);

        // Status 2 or 3 ends the pipeline with null. For type 1 with status 0 and an image whose
        // URL is empty, this returns FileUploadStep; after finishStep stores the key and
        // isUrlEmpty reports false, the next call returns IssueCreateStep. Other types go straight
        // to creation.
        if (this.type == 1) {
            if (uploadStatus != 3 && uploadStatus != 2) {
                if (this.image != null && this.image.isUrlEmpty()) {
                    return new FileUploadStep(this, this.image);
                }
                return new IssueCreateStep(this);
            }
            else {
                return null;
            }
        }
        else {
            if (uploadStatus != 3 && uploadStatus != 2) {
                return new IssueCreateStep(this);
            }
            else {
                return null;
            }
        }
    }

    /**
     * 步骤开始回调
     */
    @Override
    public void startStep(PipelineStep step) {
        // Status 1 is stored on disk before the step runs, so if the process dies mid-step, the
        // reloaded issue shows that state.
        if (step instanceof FileUploadStep
                || step instanceof IssueCreateStep) {
            this.setUploadStatus(1);
            this.persist();
        }
    }

    /**
     * 步骤完成回调
     */
    @Override
    public void finishStep(PipelineStep step) {
        Logger.log(this, "In jobDone, job " + step);

        if (step instanceof FileUploadStep) {
            FileUploadStep fileUploadStep = (FileUploadStep)step;
            IssueData snapshot = fileUploadStep.getSnapshot();
            // The returned file key is stored on the snapshot image and persisted, so that
            // isUrlEmpty() can decide whether a second upload is needed.
            snapshot.setUrl(fileUploadStep.getFileKey());
            snapshot.setImageAttached(false);
            this.persist();
        }
        else if (step instanceof IssueCreateStep) {
            // Status 3 is followed by deleting the image and the stored JSON rather than
            // persisting, so a created issue is not loaded from disk again.
            this.setUploadStatus(3);
            this.deleteFiles();
        }
    }

    /**
     * 步骤失败回调
     */
    @Override
    public void abortStep(PipelineStep step) {
        // Any failed step stores status 2, after which nextStep returns null for this issue.
        this.setUploadStatus(2);
        this.persist();
    }

    /**
     * True while the image is flagged as attached or forceCache is set; otherwise the cached JSON
     * is reused.
     */
    public boolean needsReassemble() {
        if (image != null && image.isImageAttached()) {
            return true;
        }

        return forceCache;
    }
    
    public void setForceCache(boolean forceCache) {
        this.forceCache = forceCache;
    }
}
