/*
 * Reports upload progress by wrapping the output stream during writeTo and passing the running
 * byte total to the listener after each write.
 */
package com.galnefen.kindergarten.service.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 上传表单, 写出时按已写字节数回调进度
 */
public class CustomMultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// A new wrapper per call, so the total restarts at 0 each time the entity is written.
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Forwards the whole chunk at once; reports cumulative bytes, e.g. 4096 then 4196
				// after a 100-byte write.
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.transferred(++transferred);
			}
		});
	}

	public interface ProgressListener {
		void transferred(long num);
	}
}
