/*
 * Event posted once the server confirms a file and its queue row is deleted.
 */
package com.galnefen.uploadlib.event;

public class UploadSuccess {
    public String batchId;
    public String filePath;

    public UploadSuccess(String batchId, String filePath) {
        this.batchId = batchId;
        this.filePath = filePath;
    }
}
