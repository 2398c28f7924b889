/*
 * Makes get and post return at once by queuing each request on this instance's cached thread pool;
 * the callback still runs on the main thread.
 */
package com.sydedex.sdk.http;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadedHttpClient extends HttpRequest
{
	/**
	 * Threads are created as needed and reused when idle.
	 */
	ExecutorService executor = Executors.newCachedThreadPool();
	
	public ThreadedHttpClient(String url) 
	{
		super(url);
	}

	@Override
	public void get(final HttpCallback callback)
	{
		executor.execute(new Runnable() 
		{	
			@Override
			public void run() 
			{
				execute(HttpMethod.GET, null, callback);
			}
		});
	}
	
	@Override
	public void post(final Map<String, String> parameters, final HttpCallback callback)
	{
		executor.execute(new Runnable() 
		{	
			@Override
			public void run() 
			{
				execute(HttpMethod.POST, parameters, callback);
			}
		});
	}
	
}
