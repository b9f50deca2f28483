/*
 * Mutable description of one video for FfmpegController. Only path is required, and width and
 * height count only when both are positive.
 */
package com.pelredex.ffmpeg.android;

/**
 * 一段视频文件及其编码参数(未设置的参数不传给 ffmpeg)
 */
public class Clip {
    public String path;
    public int width = -1;
    public int height = -1;
    public String aspect;
    public String videoFps;
    public String videoCodec;
    public String audioCodec;
    public int audioChannels = -1;
    public int audioBitrate = -1;

    public Clip(String path) {
        this.path = path;
    }
}
