/*
 * File helpers that return false for a null path; existence here means a regular file, not a
 * directory.
 */
package com.galnefen.util;

import java.io.File;

/**
 * 文件相关的操作
 */
public class FileUtils {

	public static boolean isFileExist(String path) {
		return path != null && new File(path).isFile();
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}
}
