/*
 * Event posted when a file upload fails; UploadManager posts code -1 after an unexpected
 * disconnect.
 */
package com.galnefen.uploadlib.event;

public class UploadError {
    public int errorCode;
    public String batchId;
    public String filePath;

    public UploadError(int errorCode,String batchId, String filePath) {
        this.errorCode = errorCode;
        this.batchId = batchId;
        this.filePath = filePath;
    }
}
