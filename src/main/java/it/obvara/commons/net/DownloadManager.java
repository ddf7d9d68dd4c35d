package it.obvara.commons.net;

import android.util.Log;

import it.obvara.commons.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;

/**
 * Download a generic resource.
 * Asynchronous download with event Handlers.
 * 
 *
 */
public class DownloadManager {
	
	private static final long DEFAULT_TIMEOUT_MILLIS = 30000;
	
	private static final String TAG = "DownloadManager";
	
	/**
	 * Created eagerly. All requests share one listener list, so every listener receives events for
	 * every download, and only the tag tells them apart.
	 */
	private static DownloadManager instance = new DownloadManager();
	
	/**
	 * Worker threads notify a snapshot of this list, so callers may add or remove entries, even
	 * from inside a callback, while a download is being reported.
	 */
	CopyOnWriteArrayList<DownloadManagerListener> listener = new CopyOnWriteArrayList<DownloadManagerListener>();
	
	private DownloadManager()
	{}
	
	/**
	 * Singleton get instance method.
	 * @return the instance of DownloadManager
	 */
	public static DownloadManager getInstance()
	{
		return instance;
	}
	
	/**
	 * Register a listener to get the download status.
	 * @param listener instance of a listener interface implementation
	 */
	public void setDownloadListener(DownloadManagerListener listener)
	{
		// A listener registered twice is stored once, so it gets one callback per event.
		if(!this.listener.contains(listener))
			this.listener.add(listener);
	}
	
	/**
	 * Removes the listener.
	 * @param listener instance of a listener interface implementation
	 */
	public void removeDownloadListener(DownloadManagerListener listener)
	{
		if(this.listener.contains(listener))
			this.listener.remove(listener);
	}
	

	/**
	 * Downloads the resource pointed by the url.
	 * To receive download status is necessary to attach a {@link DownloadManagerListener} to this class.
	 * @param url of the resource to download.
	 * @param tag parameter to identify the download source.
	 * @param responseHandler is a {@link ResponseHandler} 
	 */
	public <T> void download(final String url, final Object tag, final ResponseHandler<T> responseHandler)
	{
		// Each call starts its own thread, and every listener callback runs on that thread.
		Thread t = new Thread(new Runnable(){
			public void run()
			{
				// Started is sent before the request is built, so a finished or error event always
				// follows it.
				for(DownloadManagerListener l : listener)
					l.onDownloadStarted(tag);
				
				boolean isError = false;
				
				Object result = null;
				HttpClient httpclient = new DefaultHttpClient();
				enableGzip((DefaultHttpClient)httpclient);
				
				try{
					
					HttpGet httpget = new HttpGet(url);
					// The tag must not be null. Here, the catch for Throwable below reports a null
					// tag as ConnectionFailed.
					Log.d(TAG, "executing ["+tag.toString()+"] request " + httpget.getURI());
					result = httpclient.execute(httpget,responseHandler);					
				}catch (ClientProtocolException e) {
					isError = true;
					
					e.printStackTrace();
					// A ResponseHandler that wraps a JSONException in a ClientProtocolException is
					// reported as ConversionFailed. Any other cause is reported as
					// ConnectionFailed.
					if(e.getCause() instanceof JSONException)
					{
						for(DownloadManagerListener l : listener)
							l.onDownloadError(DownloadManagerStatusEnum.ConversionFailed,tag);						
					}
					else
					{
						for(DownloadManagerListener l : listener)
							l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed,tag);
					}
											
				} catch (IOException e) {
					isError = true;
					e.printStackTrace();
					for(DownloadManagerListener l : listener)
						l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed,tag);
					
				} catch (Throwable t) {
					isError = true;
					t.printStackTrace();
					for(DownloadManagerListener l : listener)
						l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed,tag);
					
				}
				// Finished is sent only when nothing was thrown. The result can still be null if
				// the handler returned null.
				if(isError == false)
				{
					for(DownloadManagerListener l : listener)
						l.onDownloadFinished(result,DownloadManagerStatusEnum.ConnectionSuccess,tag);
				}
			}
			

		});
		
		t.start();
	}
	
	
	/**
	 * Download the resource identified by a URL and converts it to a byte[]
	 * @param url of the resource to download.
	 * @param tag {@link Object} 
	 */
	public void downloadByteArray(final String url, final Object tag)
	{
		Thread t = new Thread(new Runnable(){
			public void run() {
				for(DownloadManagerListener l : listener)
					l.onDownloadStarted(tag);
								
				boolean isError = false;
				
				byte[] responseArray = null;
				HttpClient httpclient = new DefaultHttpClient();
				enableGzip((DefaultHttpClient)httpclient);
				
				try{
					
					HttpGet httpget = new HttpGet(url);
					Log.d(TAG, "executing ["+tag.toString()+"] request " + httpget.getURI());
					HttpResponse response = httpclient.execute(httpget);
					
					// The whole body is read into memory. Without a ResponseHandler, any HTTP
					// status is treated as success.
					InputStream is = response.getEntity().getContent();
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
	    			IOUtils.CopyStream(is, bs);
	    			responseArray = bs.toByteArray();
										
				}catch (ClientProtocolException e) {
					isError = true;
					e.printStackTrace();
					for(DownloadManagerListener l : listener)
						l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed,tag);
					
				} catch (Throwable e) {
					// Besides I/O errors, an unchecked failure such as a malformed URL or a response
					// without a body is reported as a connection failure.
					isError = true;
					e.printStackTrace();
					for(DownloadManagerListener l : listener)
						l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed,tag);
				} 
				if(isError == false)
				{
					// responseArray is typed byte[], so the byte[] overload of onDownloadFinished
					// is called. The other methods pass an Object and call the Object overload.
					for(DownloadManagerListener l : listener)
						l.onDownloadFinished(responseArray,DownloadManagerStatusEnum.ConnectionSuccess,tag);
				}
			}
			
		});
		
		t.start();
	}
	
	/**
	 * Retrieves a resource
	 * @param url
	 * @param tag
	 * @param responseHandler
	 * @param headers
	 */
	public <T> void get(final String url, final Object tag, final ResponseHandler<T> responseHandler, HashMap<String,String> headers)
	{
		get(url, tag, responseHandler, headers, null, null);
	}
	
	/**
	 * Downloads the resource pointed by the url.
	 * This method supports custom headers, parameters and cookies.
	 * To receive download status is necessary to attach a {@link DownloadManagerListener} to this class.
	 * @param url of the resource to download.
	 * @param tag {@link Object} 
	 * @param responseHandler is a {@link ResponseHandler} 
	 * @param headers HashMap list of headers to add to the request. 
	 * @param httpParams Set of parameters to add to the request.
	 * @param cookieStore cookies to send with the request.
	 */
	public <T> void get(final String url, final Object tag, final ResponseHandler<T> responseHandler, HashMap<String,String> headers, HttpParams httpParams, CookieStore cookieStore)
	{
		Thread t = new Thread(new Runnable(){
			public void run() {
				for(DownloadManagerListener l : listener)
					l.onDownloadStarted(tag);
					
				
				boolean isError = false;

				
				Object result = null;
				HttpClient httpclient = new DefaultHttpClient();
				enableGzip((DefaultHttpClient)httpclient);
				
				try{
					
					HttpGet httpget = new HttpGet(url);
	            	
	            	// Each map entry replaces any header of the same name. HashMap gives no
	            	// iteration order, so the order of the added headers is unspecified.
	            	if(headers != null && headers.size()>0)
	            	{
	            		Set<String> keys = headers.keySet();
	            		Iterator<String> itk = keys.iterator();
	            		String key = null;
	            		while(itk.hasNext())
	            		{
		            		key = itk.next();
		            		if(httpget.containsHeader(key))
		            			httpget.removeHeaders(key);
		            		
		            		httpget.addHeader(key, headers.get(key));
	            		}
	            	}
	            	
	            	// Replaces the request's parameters rather than merging with them.
	            	if(httpParams != null)
	            		httpget.setParams(httpParams);
	            	
	            	// The cookie store is attached through a per-request context, so the client
	            	// reads it and writes received cookies back into it during this call.
	            	if(cookieStore != null){
	            		HttpContext httpContext = new BasicHttpContext();
	            		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	                	
	                	Log.d(TAG, "executing ["+tag.toString()+"] cookies "+cookieStore.toString());
	                	result = httpclient.execute(httpget,responseHandler,httpContext);
	            	}
	            	else
	            		result = httpclient.execute(httpget,responseHandler);
					
					// Logged only after execute returns, so a failed request is never logged here.
					Log.d(TAG, "executing ["+tag.toString()+"] request " + httpget.getURI());
					
				} catch (ClientProtocolException e) {
					isError = true;
					e.printStackTrace();
					if(e.getCause() instanceof JSONException)
					{
						for(DownloadManagerListener l : listener)
							l.onDownloadError(DownloadManagerStatusEnum.ConversionFailed,tag);						
					}
					else
					{
						for(DownloadManagerListener l : listener)
							l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed,tag);
					}
					
				} catch (Throwable e) {
					// Besides I/O errors, an unchecked failure such as a malformed URL or a response
					// without a body is reported as a connection failure.
					isError = true;
					e.printStackTrace();
					for(DownloadManagerListener l : listener)
						l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed,tag);
				} 
				
				if(isError == false)
				{
					for(DownloadManagerListener l : listener)
						l.onDownloadFinished(result,DownloadManagerStatusEnum.ConnectionSuccess,tag);
				}
			}
			
		});
		
		t.start();
	}
	
	/**
	 * Downloads the resource pointed by the url.
	 * Use this method to post a request to a server.
	 * To receive download status is necessary to attach a {@link DownloadManagerListener} to this class.
	 * @param url of the resource to download.
	 * @param tag {@link Object} 
	 * @param responseHandler is a {@link ResponseHandler} 
	 * @param headers HashMap of headers to add to the request.
	 */
	public <T> void post(final String url, final Object tag, final ResponseHandler<T> responseHandler, HashMap<String,String> headers)
	{
		post(url, tag, responseHandler, headers, null, null, null);
	}
	
	/**
	 * Downloads the resource pointed by the url.
	 * Use this method to post a request to a server.
	 * To receive download status is necessary to attach a {@link DownloadManagerListener} to this class.
	 * @param url of the resource to download.
	 * @param tag {@link Object} 
	 * @param responseHandler is a {@link ResponseHandler} 
	 * @param headers HashMap of headers to add to the request.
	 * @param postBody is the plain string representing the body to send to the server.
	 */
	public <T> void post(final String url, final Object tag, final ResponseHandler<T> responseHandler, HashMap<String,String> headers, String postBody)
	{
		post(url, tag, responseHandler, headers, postBody, null, null);
	}
	
	/**
	 * Downloads the resource pointed by the url.
	 * Use this method to post a request to a server.
	 * To receive download status is necessary to attach a {@link DownloadManagerListener} to this class.
	 * @param url of the resource to download.
	 * @param tag {@link Object} 
	 * @param responseHandler is a {@link ResponseHandler} 
	 * @param headers HashMap of headers to add to the request.
	 * @param postBody is the plain string representing the body to send to the server.
	 * @param httpParams Set of parameters to add to the request.
	 * @param httpEntity entity to send to the server when no postBody is given.
	 */
	public <T> void post(final String url, final Object tag, final ResponseHandler<T> responseHandler, HashMap<String,String> headers, String postBody, HttpParams httpParams, HttpEntity httpEntity)
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				for(DownloadManagerListener l : listener)
					l.onDownloadStarted(tag);

				boolean error = false;
				Object response = null;
				
				HttpClient httpclient = new DefaultHttpClient();
				enableGzip((DefaultHttpClient)httpclient);
			
				try{
				
					HttpPost httppost = new HttpPost(url);
	            	
	            	if(headers != null && headers.size()>0)
	            	{
	            		Set<String> keys = headers.keySet();
	            		Iterator<String> itk = keys.iterator();
	            		String key = null;
	            		while(itk.hasNext())
	            		{
		            		key = itk.next();
		            		if(httppost.containsHeader(key))
		            			httppost.removeHeaders(key);
		            		
		            		httppost.addHeader(key, headers.get(key));
	            		}
	            	}
	            	if(httpParams != null)
	            		httppost.setParams(httpParams);
	            	
	            	
	            	// postBody takes precedence over httpEntity. When both are null, the POST is
	            	// sent without a body.
	            	if(postBody != null)
	            	{
					httppost.setEntity(new StringEntity(postBody,"UTF-8"));
	            	}
	            	else if(httpEntity != null)
	            	{
	            		httppost.setEntity(httpEntity);
	            	}
	            	
	            	Log.d(TAG, "executing ["+tag.toString()+"] request " + httppost.getURI());
					response = httpclient.execute(httppost,responseHandler);
				
				} catch (ClientProtocolException e) {
					error = true;
					e.printStackTrace();
					if(e.getCause() instanceof JSONException)
					{
						for(DownloadManagerListener l : listener)
							l.onDownloadError(DownloadManagerStatusEnum.ConversionFailed,tag);						
					}
					else
					{
						for(DownloadManagerListener l : listener)
							l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed,tag);
					}
					
				} catch (Throwable e) {
					// Besides I/O errors, an unchecked failure such as a malformed URL or a response
					// without a body is reported as a connection failure.
					error = true;
					e.printStackTrace();
				
					for(DownloadManagerListener l : listener)
						l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed,tag);
				}
				
				if(error == false)
				{
					for(DownloadManagerListener l : listener)
						l.onDownloadFinished(response,DownloadManagerStatusEnum.ConnectionSuccess,tag);
				}	
			}
		});
		
		t.start();
	}
	
	private void enableGzip(DefaultHttpClient httpclient)
	{
		// Currently a no-op: no compression is configured on the client.
	}
	
	/**
	 * Each getContent call opens a new GZIPInputStream over the wrapped content. Its constructor
	 * reads the gzip header at once and throws IOException if the data is not gzip.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent()	throws IOException, IllegalStateException {
			return new GZIPInputStream(wrappedEntity.getContent()); 
		}

		@Override
		public long getContentLength() {
			// length of ungzipped content is not known 
			return -1;
		}

	}

}
