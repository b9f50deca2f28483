/*
 * Computes MD5 digests of a byte array or of a file's contents. All three entry points share
 * digest() to obtain the MessageDigest and hex() to format the result. The File overload streams
 * the file in 8 KB chunks, so large files are never loaded whole.
 */
package com.galnefen.uploadlib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 指纹, 结果为 32 位小写十六进制
 */
public class MD5 {

    /**
     * 数据块的 MD5
     */
    public static String encode(byte[] bytes) {
        MessageDigest md = digest();
        md.update(bytes);
        return hex(md.digest());
    }

    /**
     * 文件内容的 MD5
     * @throws FileNotFoundException 文件不存在或是目录
     */
    public static String encode(File file) throws FileNotFoundException {
        MessageDigest md = digest();
        // Opening throws FileNotFoundException before the try, so there is nothing to close in
        // that case; read errors after it become IllegalStateException.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buff = new byte[8192];
            int len;
            while ((len = in.read(buff)) != -1) {
                md.update(buff, 0, len);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // A failing close is only printed, and the digest of the bytes already read is
                // still returned.
                e.printStackTrace();
            }
        }
        return hex(md.digest());
    }

    /**
     * 按路径计算文件内容的 MD5 (不是路径文本的 MD5)
     */
    public static String encode(String path) throws FileNotFoundException {
        return encode(new File(path));
    }

    private static MessageDigest digest() {
        try {
            // Java platforms are required to provide MD5, so this catch is not expected to run.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] digest) {
        // BigInteger with signum 1 reads the bytes as an unsigned number. %032x pads with leading
        // zeros, so a digest beginning with byte 0x0f keeps its leading 0 instead of coming out as
        // 31 digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
