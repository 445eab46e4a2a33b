/*
 * Names four cache subfolders and resolves each one under CacheManager's root, so getPath throws
 * until CacheManager.init runs.
 */
package com.bugtags.library.utils;

public enum CacheDir {
    IMG("img"), API("api"), CAPTURE("capture"), ISSUE("issue");

    private String dirName;

    CacheDir(String dirName) {
        this.dirName = dirName;
    }

    public String getPath() {
        return String.format("%s/%s", CacheManager.getRoot(), dirName);
    }
}
