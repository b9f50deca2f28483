package com.pelredex.ffmpeg.android.filters;

/**
 * ffmpeg 视频滤镜: 给出 -vf 的参数
 */
public abstract class VideoFilter {

    public abstract String getFilterString();
}
