/*
 * Carries a keyed progress count against a total, plus a task count, all set once by the
 * constructor.
 */
package com.galnefen.kindergarten.event;

public class ProgressEvent {

    public String key;
    public long progress;
    public long total;
    public int taskSize;

    public ProgressEvent(String key, long progress, long total,int taskSize) {
        this.key = key;
        this.progress = progress;
        this.total = total;
        this.taskSize=taskSize;
    }

    /**
     * taskSize is left out of this text, so events that differ only in task count print alike.
     */
    @Override
    public String toString() {
        return "ProgressEvent{" +
                "key='" + key + '\'' +
                ", progress=" + progress +
                ", total=" + total +
                '}';
    }
}
