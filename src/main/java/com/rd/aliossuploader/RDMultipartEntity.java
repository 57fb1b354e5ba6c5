/*
 * Multipart entity that counts every byte it writes and reports upload percentages to a
 * ProgressListener, which can stop the upload by returning true. setContentLength must hold the
 * final size before writeTo, because percentages are computed from it.
 */
package com.rd.aliossuploader;

import android.util.Log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;

public class RDMultipartEntity extends MultipartEntity
{

	private final ProgressListener listener;
	/**
	 * Expected total in bytes, set by the caller rather than computed here.
	 */
	private long contentLength;

	public RDMultipartEntity(final ProgressListener listener)
	{
		super();
		this.listener = listener;
	}

	public void setContentLength(long len)
	{
		contentLength = len;
	}

	public void addPart(final FormBodyPart bodyPart)
	{
		super.addPart(bodyPart);
	}


	@Override
	public void writeTo(final OutputStream outstream) throws IOException
	{
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}


	/**
	 * A Custom Output Stream
	 */
	class CountingOutputStream extends FilterOutputStream
	{

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener)
		{
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		/**
		 * FilterOutputStream's array write forwards each byte to write(int), so every byte is
		 * counted.
		 */
		public void write(byte[] b, int off, int len) throws IOException
		{
			super.write(b, off, len);
		}

		public void write(int b) throws IOException
		{
			transferred++;
			// Reports every 51,200 bytes. For example, at 102,400 of 204,800 bytes the listener
			// receives 50.
			if (transferred % (1024 * 50) == 0) 
			{
				Log.i("CustomMutipartEntity", "transferred2:" + transferred);
				// listener returning true aborts the upload
				if (this.listener.onProgress((int) (transferred * 100 / contentLength))) 
				{
					// The unchecked exception escapes writeTo and ends the request.
					throw new RuntimeException("My Exception!");
				}
			}
			
			if(transferred == contentLength) 
			{
				this.listener.onProgress(100);
			}
			super.write(b);
		}

		public void close() throws IOException
		{
			super.close();
		}
	}


	public static interface ProgressListener
	{
		boolean onProgress(int percent);
	}

}
