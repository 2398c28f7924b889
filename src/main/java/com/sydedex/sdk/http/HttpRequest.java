package com.sydedex.sdk.http;

import android.os.Message;

import com.mob.mobapm.instrumentation.MobInstrumented;
import com.sydedex.sdk.ad.Constant;
import com.mob.mobapm.proxy.URLConnectionInstrumentation;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * execute blocks the calling thread and reports only through the callback's handler. Subclasses
 * override get and post to move that work off the caller.
 */
@MobInstrumented
public class HttpRequest 
{
	private String url = null;
	private URL parsedUrl = null;
	/**
	 * Headers are applied to every later request made by this instance, and the timeouts are in
	 * milliseconds.
	 */
	private Map<String, String> headers = null;

	//连接超时
	private int connectTimeout = 8000;
	//读取超时
	private int readTimeout = 8000;

	public HttpRequest(String url) 
	{
		this.url = url;
		headers = new HashMap<String, String>();
	}

	private HttpURLConnection applyHeaders(HttpURLConnection connection) 
	{
		for (Map.Entry<String, String> entry : headers.entrySet()) 
		{
			connection.setRequestProperty(entry.getKey(), entry.getValue());
		}
		return connection;
	}

	/**
	 * Null parameters give an empty body, and entries with null values are dropped. For example,
	 * {a=1, b=null, c="x y"} gives "a=1&c=x+y", in the map's iteration order.
	 */
	private byte[] encodeParams(Map<String, String> parameters) throws UnsupportedEncodingException 
	{
		if (parameters == null) 
		{
			return new byte[0];
		} 
		else 
		{
			StringBuilder builder = new StringBuilder();
			
			for (Map.Entry<String, String> entry : parameters.entrySet()) 
			{
				//只有当不为空的时候才加入请求字段
				if (null != entry.getValue()) 
				{
					builder.append(URLEncoder.encode(entry.getKey(), "utf-8"));
					builder.append("=");
					builder.append(URLEncoder.encode(entry.getValue(), "utf-8"));
					builder.append("&");	
				}
			}
			
			String paramms = "";
			int length = builder.length();
			// This drops the trailing "&". An empty builder means the map was empty or every value
			// was null.
			if (length > 0) 
			{
				paramms = builder.substring(0, length-1);
			} 
			else 
			{
				paramms = builder.toString();	
			}
			
			return paramms.getBytes("utf-8");
		}
	}

	public int getConnectTimeout() 
	{
		return connectTimeout;
	}

	public void setConnectTimeout(int timeout) 
	{
		this.connectTimeout = timeout;
	}

	public void get(final HttpCallback callback) 
	{
		execute(HttpMethod.GET, null, callback);
	}

	public void execute(HttpMethod method,
			Map<String, String> parameters, final HttpCallback callback) 
	{
		HttpURLConnection connection = null;
		try 
		{
			// The URL is parsed again on each call. A malformed url raises MalformedURLException,
			// an IOException, and is reported through onFailure.
			parsedUrl = new URL(Constant.serverOverride == null ? url : url.replaceFirst("^https?://[^/]+", Constant.serverOverride));
			connection = (HttpURLConnection)URLConnectionInstrumentation.openConnection(parsedUrl.openConnection()) ;
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			applyHeaders(connection);
			if (method == HttpMethod.GET) 
			{
				connection.setRequestMethod("GET");
			} 
			else
			{
				connection.setRequestMethod("POST");
				byte[] params = encodeParams(parameters);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				// This is the byte count of the UTF-8 body, not its character count.
				connection.setRequestProperty("Content-Length",
						Integer.toString(params.length));
				OutputStream os = connection.getOutputStream();
				os.write(params);
				os.flush();
				os.close();
			}
			callback.handleResponse(connection);

		}
		catch (IOException e) 
		{
            // This path covers failures before a response is handled, such as connect timeouts or
            // a bad URL. onFinish is not sent here.
            callback.handler.sendMessage(Message.obtain(callback.handler,
            		CallbackHandler.ON_FAILURE, e.toString()));
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();	
			}
		}
	}

	public void removeHeader(String headerName) 
	{
		headers.remove(headerName);
	}

	public void addHeader(String headerName, String headerValue) 
	{
		headers.put(headerName, headerValue);
	}	
	
	public void post(final Map<String, String> parameters, final HttpCallback callback) 
	{
		execute(HttpMethod.POST, parameters, callback);
	}

	public int getReadTimeout() 
	{
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) 
	{
		this.readTimeout = readTimeout;
	}
}
