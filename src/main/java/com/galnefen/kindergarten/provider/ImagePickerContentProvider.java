/*
 * Gives the camera a content Uri to write a photo into the app's files directory. getContentUri
 * stores the file name in a static field and builds the Uri; getFileName returns that name
 * afterward. openFile maps the Uri's last segment to a file in the same directory, and the other
 * operations do nothing.
 */
package com.galnefen.kindergarten.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 拍照的输出位置：相机通过 content Uri 把照片写进应用的 getFilesDir()，文件名为最近一次 getContentUri 给的名字。
 */
public class ImagePickerContentProvider extends ContentProvider {

	/**
	 * Shared by all callers; each getContentUri overwrites it, so getFileName returns the latest
	 * name.
	 */
	private static String fileName;

	public static Uri getContentUri(Context context, String name) {
		fileName = name + ".jpg";
		return Uri.parse("content://" + context.getPackageName() + ".imagepicker/" + fileName);
	}

	public static String getFileName() {
		return fileName;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File dir = getContext().getFilesDir();
		File file = new File(dir, uri.getLastPathSegment());
		try {
			// Refuses any segment whose canonical file does not sit directly in the files
			// directory, such as one containing "..", and throws FileNotFoundException.
			File parent = file.getCanonicalFile().getParentFile();
			if (parent == null || !parent.equals(dir.getCanonicalFile())) {
				throw new FileNotFoundException(uri.toString());
			}
		} catch (IOException e) {
			throw new FileNotFoundException(uri.toString());
		}
		// The mode string, e.g. "w" or "rw", is converted to the matching open flags.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri reports JPEG, matching the ".jpg" name getContentUri builds.
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
