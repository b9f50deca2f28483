/*
 * Event carrying the server-reported transfer speed, or 0 when unparsable.
 */
package com.galnefen.uploadlib.event;

public class UploadSpeed {
    public long speed;

    public UploadSpeed(long speed) {
        this.speed = speed;
    }
}
