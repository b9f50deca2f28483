/*
 * Narrows the constructor to this class's own listener type, which is still a
 * CustomMultiPartEntity listener.
 */
package com.galnefen.kindergarten.service.upload;

/**
 * 上传表单, 写出时回调进度 (同 CustomMultiPartEntity)
 */
public class ProgressMultiPartEntity extends CustomMultiPartEntity {

	public ProgressMultiPartEntity(ProgressListener listener) {
		super(listener);
	}

	public interface ProgressListener extends CustomMultiPartEntity.ProgressListener {
	}
}
