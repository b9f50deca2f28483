/*
 * Describes one upload task row as public fields matching the upload table's columns, plus the
 * file's length on disk.
 */
package com.galnefen.uploadlib.db;

import java.io.File;

public class UploadDesc {
    public String filePath;
    public String guid;
    public String fileMd5;
    public String batchId;
    public String progress;
    public String humanReadableProgress;
    public String desc;
    /**
     * DBImp sorts by this ascending, so the lowest value is the next task.
     */
    public int property;

    /**
     * Not stored in the table; read from the file once at construction, so it goes stale if the
     * file changes later.
     */
    public long length;

    public UploadDesc(String guid, String batchId, String filePath,
                      String fileMd5, String progress, String humanReadableProgress,
                      String desc, int property) {
        this.guid = guid;
        this.batchId = batchId;
        this.property = property;
        this.filePath = filePath;
        this.fileMd5 = fileMd5;
        this.progress = progress;
        this.humanReadableProgress = humanReadableProgress;
        this.desc = desc;
        // File.length gives 0 for a missing file, and a null filePath throws NullPointerException
        // from the File constructor.
        length = new File(filePath).length();
    }

    @Override
    public String toString() {
        return "UploadDesc{" +
                "guid='" + guid + '\'' +
                ", batchId='" + batchId + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", progress='" + progress + '\'' +
                ", humanReadableProgress='" + humanReadableProgress + '\'' +
                ", desc='" + desc + '\'' +
                ", property=" + property +
                '}';
    }
}
