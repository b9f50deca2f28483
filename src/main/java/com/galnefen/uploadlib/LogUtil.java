/*
 * Writes log lines through Timber, prefixed with the calling thread's name, and can append text to
 * a per-day file on external storage.
 */
package com.galnefen.uploadlib;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class LogUtil {
    public static void e(String msg) {
        Timber.e("------>" + Thread.currentThread().getName() + ":" + msg);
    }

    private static void saveAsFileWriter(String content) {
        // One file per day goes in this fixed folder, named by the current date in yyyy-MM-dd form
        // with a .txt suffix.
        String filePath = "/storage/emulated/0/1/";
        FileWriter fwriter = null;
        try {
            // 打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件
            File file = new File(filePath);
            File file1 = new File(file + "/" + new 
            		SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");

            // Folder and file are created before opening the writer; a write failure surfaces as
            // an IOException caught below.
            if (!file.exists()) {
                file.mkdirs();
            }
            if (!file1.exists()) {
                try {
                    file1.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            fwriter = new FileWriter(file1, true);
            fwriter.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Flush and close run even after a failed write; a writer that never opened stays null
            // and is skipped.
            if (fwriter != null) {
                try {
                    fwriter.flush();
                    fwriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
