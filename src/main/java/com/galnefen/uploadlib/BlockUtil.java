package com.galnefen.uploadlib;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 已封装好的Block工具集合
 *
 * @step 用于将不可靠传输进行分块,在传输的时候会将整个文件进行切分成多份,并计算好 MD5 指纹
 */

public class BlockUtil {
    /**
     * Every block offset and the block count come from this value. A 153600-byte file gives 3
     * blocks, and the last one holds 22528 bytes.
     */
    public static int BLOCK_SIZE = 64 * 1024;

    /**
     * 计算创建一个BLOCK块
     *
     * @param sourceFile 将要分块的文件
     * @param index      分块的编号
     * @param guid
     * @param dataId     文件表id
     * @param extType    扩展名
     * @param sourceId   用户名
     * @return
     */
    public static synchronized Block createBlock(RandomAccessFile sourceFile, long index, String dataId, String md5, String extType, String sourceId, String guid) {
        // synchronized keeps seek and read on a shared file from interleaving with another call to
        // this method.
        try {
            int blockSize = calcBlockSize(sourceFile);
            // Valid indexes run from 0 to count-1. Anything else returns null, and so does an
            // IOException.
            if (index >= blockSize || index < 0) {
                return null;
            }

            byte[] buff = new byte[BLOCK_SIZE];
            sourceFile.seek(buff.length * index);

            // The last block may return fewer than BLOCK_SIZE bytes. len is recorded as the actual
            // size, and only that many bytes are copied.
            int len = sourceFile.read(buff);
            if (len == -1) {
                return null;
            }

            Block block = new Block();
            Header header = new Header();
            header.setFileLength(sourceFile.length() + "");
            header.setFileMD5(md5);
            header.setExtType(extType);

            //  计算分块的大小 = 总大小 / (单块容量)
            header.setBlockSize(((int) Math.ceil(sourceFile.length() / (double) buff.length)) + "");
            header.setDataId(dataId);
            header.setSourceId(sourceId);
            header.setBlockNo(index + "");
            header.setActualSize(len + "");
            // The guid field carries the upload's guid, as passed by the caller.
            header.setGuid(guid);

            block.setData(new byte[len]);

            System.arraycopy(buff, 0, block.getData(), 0, len);


            // The block MD5 covers only the len bytes copied, not the rest of buff.
            header.setBlockMD5(MD5.encode(block.getData()));
            block.setDescribe(header);

            return block;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * block大小计算函数
     *
     * @param sourceFile 需要分块的文件
     * @return 分块信息
     * @throws IOException
     */
    public static int calcBlockSize(RandomAccessFile sourceFile) throws IOException {
        return (int) Math.ceil(sourceFile.length() / (double) BLOCK_SIZE);
    }
}
