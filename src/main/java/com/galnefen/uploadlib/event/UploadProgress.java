/*
 * Event with the batch, file, bytes counted as sent and file length, posted after each progress
 * reply.
 */
package com.galnefen.uploadlib.event;

public class UploadProgress {
    public String batchId;
    public String filePath;
    public long current;
    public long total;

    public UploadProgress(String batchId, String filePath, long current, long total) {
        this.batchId = batchId;
        this.filePath = filePath;
        this.current = current;
        this.total = total;
    }
}
