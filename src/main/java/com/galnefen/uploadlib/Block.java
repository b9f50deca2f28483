package com.galnefen.uploadlib;

/**
 * 一个分块: 块头(Header) 和块数据, 由 BlockUtil.createBlock 生成
 */
public class Block {
	private Header describe; //块头
	private byte[] data;     //块数据, 长度即 actualSize

	public Header getDescribe() {
		return describe;
	}

	public void setDescribe(Header describe) {
		this.describe = describe;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
