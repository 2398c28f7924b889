/*
 * Holds the content type and length of a successful reply for onHeaders; the no-argument
 * constructor leaves the type null and the length at -1, meaning unknown.
 */
package com.sydedex.sdk.http;

public class ResponseInfo 
{
	private int contentLength = -1;
	private String contentType = null;
	
	public ResponseInfo()
	{	
	}

	public ResponseInfo(String contentType, int contentLength)
	{
		this.contentType = contentType;
		this.contentLength = contentLength;
	}
	
	public int getContentLength() 
	{
		return contentLength;
	}

	public void setContentLength(int contentLength) 
	{
		this.contentLength = contentLength;
	}

	public void setContentType(String contentType) 
	{
		this.contentType = contentType;
	}

	public String getContentType() 
	{
		return contentType;
	}
}
