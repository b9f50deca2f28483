package com.pelredex.ffmpeg.android;

/**
 * ffmpeg 进程的输出回调
 */
public class ShellUtils {

    public interface ShellCallback {
        /** ffmpeg 输出的一行(进度行以 \r 分隔) */
        void shellOut(String msg);

        void processComplete(int exitValue);
    }
}
