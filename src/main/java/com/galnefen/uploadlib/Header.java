/*
 * Carries one block's upload metadata as strings; BlockUtil.createBlock fills a fresh header for
 * each block, and toString turns it into one semicolon-separated line. Unset fields print as
 * "null" there, except sourceId, which starts empty.
 */
package com.galnefen.uploadlib;

public class Header {
	private String guid;
	private String dataId;//文件表id
	private String fileLength;
	private String fileMD5;
	private String extType;//扩展名
	private String sourceId = "";//用户名
	/**
	 * BlockUtil stores the file's total block count here, the ceiling of file length over block
	 * capacity, so a 150 KB file with 64 KB blocks gives 3.
	 */
	private String blockSize;//分块
	private String blockNo;  //当前分块编号
	private String blockMD5; //块的MD5指纹
	private String actualSize; //实际大小

	/**
	 * 将分块编号和实际大小置为 -1
	 * @return
     */
	public Header initedHeader() {
		// Returns this, so a new header can be marked and used in one expression.
		this.blockNo = "-1";
		this.actualSize = "-1";
		return this;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getFileLength() {
		return fileLength;
	}

	public void setFileLength(String fileLength) {
		this.fileLength = fileLength;
	}

	public String getFileMD5() {
		return fileMD5;
	}

	public void setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
	}

	public String getExtType() {
		return extType;
	}

	public void setExtType(String extType) {
		this.extType = extType;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(String blockSize) {
		this.blockSize = blockSize;
	}

	public String getBlockNo() {
		return blockNo;
	}

	public void setBlockNo(String blockNo) {
		this.blockNo = blockNo;
	}

	public String getBlockMD5() {
		return blockMD5;
	}

	public void setBlockMD5(String blockMD5) {
		this.blockMD5 = blockMD5;
	}

	public String getActualSize() {
		return actualSize;
	}

	public void setActualSize(String actualSize) {
		this.actualSize = actualSize;
	}

	/**
	 * Field order is fixed: file length, file MD5, extension, source id, data id, block count,
	 * block number, block MD5, actual size, guid, with CRLF after the last.
	 */
	@Override
	public String toString() {
		return "/r/n" + fileLength + ";" + fileMD5 + ";" + extType + ";" + sourceId + ";" + dataId + ";" + blockSize + ";" + blockNo + ";" + blockMD5 + ";" + actualSize + ";" + guid + "\r\n";
	}
}
