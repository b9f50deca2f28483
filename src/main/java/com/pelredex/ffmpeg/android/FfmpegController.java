/*
 * Builds an ffmpeg argument list, starts it as a process with stderr merged into stdout, and
 * streams its output line by line to the ShellCallback before reporting the exit code. Only the
 * input clip's path is used, while the output clip supplies every encoding option. The started
 * process is kept so killVideoProcessor can stop it from another thread while processVideo blocks.
 */
package com.pelredex.ffmpeg.android;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用系统的 ffmpeg 命令转码视频,在调用线程上运行到结束
 */
public class FfmpegController {
    private File mFileRoot;
    private Process mProcess;
    private String mOutPath;

    public FfmpegController(Context context, File fileRoot) {
        mFileRoot = fileRoot;
    }

    public String getOutPath() {
        return mOutPath;
    }

    public void processVideo(Clip in, Clip out, boolean enableExperimental, ShellUtils.ShellCallback sc) throws Exception {
        mOutPath = out.path;
        List<String> cmd = new ArrayList<String>();
        cmd.add("ffmpeg");
        // -y lets ffmpeg overwrite an existing output file without asking.
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(in.path);
        // Size is set only when both dimensions are positive; for example, 640 and 360 give -s
        // 640x360.
        if (out.width > 0 && out.height > 0) {
            cmd.add("-s");
            cmd.add(out.width + "x" + out.height);
        }
        add(cmd, "-aspect", out.aspect);
        add(cmd, "-r", out.videoFps);
        add(cmd, "-vcodec", out.videoCodec);
        add(cmd, "-acodec", out.audioCodec);
        if (out.audioChannels > 0) {
            add(cmd, "-ac", String.valueOf(out.audioChannels));
        }
        if (out.audioBitrate > 0) {
            // Bitrate is in kbit/s: 128 becomes -b:a 128k.
            add(cmd, "-b:a", out.audioBitrate + "k");
        }
        if (enableExperimental) {
            add(cmd, "-strict", "experimental");
        }
        cmd.add(out.path);

        // Merging stderr matters because ffmpeg writes its progress there, and a single stream
        // cannot fill up unread and stall the process.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        // The working directory is applied only when it exists as a directory; otherwise the
        // process inherits the app's.
        if (mFileRoot != null && mFileRoot.isDirectory()) {
            pb.directory(mFileRoot);
        }
        mProcess = pb.start();
        InputStream is = mProcess.getInputStream();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = is.read()) != -1) {
            // Both \r and \n end a line, so progress that ffmpeg rewrites with \r arrives as
            // separate lines; empty lines are skipped.
            if (c == '\r' || c == '\n') {
                if (line.size() > 0) {
                    sc.shellOut(line.toString("UTF-8"));
                    line.reset();
                }
            } else {
                line.write(c);
            }
        }
        // Reached only after the output stream closes, and waitFor then returns ffmpeg's exit
        // code; exceptions from start or from reading propagate without this callback.
        sc.processComplete(mProcess.waitFor());
    }

    private static void add(List<String> cmd, String option, String value) {
        if (value != null) {
            cmd.add(option);
            cmd.add(value);
        }
    }

    /**
     * asRoot is not read: destroy is used either way, and waitFor blocks until the process has
     * exited.
     */
    public void killVideoProcessor(boolean asRoot, boolean waitFor) throws InterruptedException {
        if (mProcess != null) {
            mProcess.destroy();
            if (waitFor) {
                mProcess.waitFor();
            }
        }
    }
}
