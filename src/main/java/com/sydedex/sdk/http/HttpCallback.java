/*
 * Delivers the result of one HTTP exchange on the main thread. handleResponse reads the status and
 * body on the calling thread and posts them to a CallbackHandler bound to the main Looper, which
 * then calls onHeaders and onSuccess, or onFailure, and last onFinish, in that order.
 */
package com.sydedex.sdk.http;

import android.os.Looper;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class HttpCallback 
{

	/**
	 * Created along with the object, so every callback sent through it runs on the main thread,
	 * whatever thread reads the response.
	 */
	CallbackHandler handler = new CallbackHandler(Looper.getMainLooper(), this);

	public void onStart()
	{
		
	}

	public void onHeaders(ResponseInfo info)
	{
		
	}

	public void onFinish()
	{
		
	}
	
	public abstract void onFailure(String message);

	public abstract void onSuccess(byte[] data);

	protected byte[] readStream(InputStream is) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int readed = 0;
		while ((readed = is.read(buffer, 0, buffer.length)) != -1) 
		{
			baos.write(buffer, 0, readed);
		}
		baos.flush();
		baos.close();
		return baos.toByteArray();
	}
	
	public void handleResponse(HttpURLConnection connection)
	{
		InputStream input = null;
		try 
		{
			// Any code from 200 to 299 counts as success; for example 301 or 404 reports "Bad
			// Response Code" without reading the body.
			if (connection.getResponseCode() >= 200 && connection.getResponseCode() < 300) 
			{
				String contentType = connection.getContentType();
				// getContentLength gives -1 when the length is unknown, and ResponseInfo keeps
				// that value unchanged.
				int contentLength = connection.getContentLength();
				ResponseInfo info = new ResponseInfo(contentType, contentLength);
				handler.sendMessage(Message.obtain(handler,
						CallbackHandler.ON_HEADERS, info));
				
				input = new BufferedInputStream(connection.getInputStream());  
				byte[] data = readStream(input);
                handler.sendMessage(Message.obtain(handler,
                        CallbackHandler.ON_SUCCESS, data));
			} 
			else 
			{
				handler.sendMessage(Message.obtain(handler,
	                    CallbackHandler.ON_FAILURE, "Bad Response Code"));
			}
		} 
		catch (IOException e) 
		{
            handler.sendMessage(Message.obtain(handler,
                    CallbackHandler.ON_FAILURE, e.toString()));
		}
	    finally 
		{
	    	// Finish is posted after success or failure on every path through this method, so
	    	// onFinish comes last.
	    	connection.disconnect();
            handler.sendMessage(Message.obtain(handler,
                    CallbackHandler.ON_FINISH));
	    }
	}
}
