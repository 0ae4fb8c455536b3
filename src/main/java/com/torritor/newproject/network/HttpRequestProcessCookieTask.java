/*
 * Runs one HTTP request as a TaskManager task and reports the outcome in an Intent. doLoading
 * calls request, which sends it through a DefaultHttpClient using the cookie store held in
 * MyApplication, writes the client's cookies back there, un-gzips the body when the server says
 * so, and reads the body into a string. Status code, result code, content and exception message go
 * into mResult, which getResultData returns. A client can be set with setHttpClient before
 * loading; otherwise one is created on first use.
 */
package com.torritor.newproject.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torritor.android.http.HttpResponseContent;
import com.torritor.android.tasks.TaskManager;
import com.torritor.newproject.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestProcessCookieTask implements TaskManager.AsyncTask.IAsyncTask {
	/**
	 * Filled by doLoading under the keys StatusCode, ResultCode, Content and ExceptionMessage;
	 * stays empty when request is null.
	 */
	private Intent mResult = new Intent();
	private HttpUriRequest request;
	private Context context;
	private DefaultHttpClient mHttpClient;
	

	public HttpRequestProcessCookieTask(Context context ,HttpUriRequest request) {
		this.context = context ;
		this.request = request ;
	}
	
	@Override
	public Object getExtraData() {
		return null;
	}

	@Override
	public int doLoading() {
		if (request != null) {
			HttpResponseContent response = request(context, request);
				mResult.putExtra("StatusCode", response.getStatusCode());
				mResult.putExtra("ResultCode", response.getResultCode());
				mResult.putExtra("Content", response.getContent());
				mResult.putExtra("ExceptionMessage", response.getExceptionMsg());
				// Any status other than 200, including other 2xx codes, gives FAILED even though
				// the extras are still set.
				if (response.getStatusCode() == 200) {
					return TaskManager.AsyncTask.ResultCode.OK;
				}
		}
		return TaskManager.AsyncTask.ResultCode.FAILED;
	}

	@SuppressLint("DefaultLocale")
	private HttpResponseContent request(Context context, HttpUriRequest request) {
		HttpResponseContent responseContent = new HttpResponseContent();
		if(mHttpClient == null){
			mHttpClient = new DefaultHttpClient();
		}
		try {
			HttpResponse response = null;
			Log.i("Http", request.getURI().toString());
			// Sending MyApplication.cookieStore and then saving the client's store back lets
			// cookies set by this response go out with later requests made by other tasks.
			mHttpClient.setCookieStore(MyApplication.cookieStore);
			response = mHttpClient.execute(request);
			MyApplication.cookieStore = mHttpClient.getCookieStore();
		
			HttpEntity entity = response.getEntity();
			InputStream inputStream = entity.getContent();
			ByteArrayOutputStream content = new ByteArrayOutputStream();

			Header header = response
					.getFirstHeader("Content-Encoding");
			// The check ignores case and matches gzip anywhere in the header value, so "GZIP" and
			// "x-gzip" both count.
			if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1) {
				inputStream = new GZIPInputStream(inputStream);
			}

			byte[] sBuffer = new byte[512];
			for (;;) {
				int rsz = inputStream.read(sBuffer);
				if (rsz == -1) {
					break;
				}
				content.write(sBuffer, 0, rsz);
			}
			inputStream.close();
			responseContent.setStatusCode(response.getStatusLine()
					.getStatusCode());
			// Bytes are decoded with the platform default charset.
			responseContent.setContent(new String(content.toByteArray()));
			
		} catch (ClientProtocolException e) {
			responseContent.setExceptionMsg(e.getMessage());
			e.printStackTrace();
		} catch (IllegalStateException e) {
			responseContent.setExceptionMsg(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			responseContent.setExceptionMsg(e.getMessage());
			e.printStackTrace();
		}finally{
			// Runs after success and after any exception, so the client's connections are released
			// before the result is returned.
			mHttpClient.getConnectionManager().shutdown();
		}
		

		return responseContent;
	}

	@Override
	public Intent getResultData() {
		return this.mResult;
	}

	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	public void setHttpClient(DefaultHttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}
}
