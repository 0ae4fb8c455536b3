/*
 * Wraps HTTP access for the app in a single shared DefaultHttpClient with a 30 s connect timeout
 * and a 40 s read timeout. It offers GET and form POST calls that return the body as text, a
 * multipart upload built by hand over HttpURLConnection, and a file download that reports progress
 * and can be stopped. Every text response passes through readStream. Status codes decide whether a
 * call returns text, null or a marker string, or throws.
 */
package com.torritor.newproject.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 网络连接
 */
public class Net {
	public boolean isDownLoad;
	DefaultHttpClient client;
	private static final String newline = "\r\n";
	private static final String hyphens = "--";
	/**
	 * Created eagerly and returned by getInstance(); the constructor stays public, so other
	 * instances with their own client can also exist.
	 */
	private static final Net net = new Net();

	public Net() {
		client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000); // 设置连接超时时间
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 40000); // 设置读取超时时间
	}

	/** 获得DefaultHttpClient对象 **/
	public HttpClient getClient() {
		return client;
	}

	/** 获得net对象，单例模式 **/
	public static Net getInstance() {
		return net;
	}

	public boolean checkNetwork(Context ctx) {// 检测网络
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only a CONNECTED active network counts; a network that is still connecting, or none at
		// all, gives false.
		if (info != null && info.getState() == NetworkInfo.State.CONNECTED)
			return true;
		else
			return false;
	}

	/**
	 * get方法请求，返回字符串
	 */
	public String get(String URL) throws Exception {
		Log.w("URL", URL+"");
		try {
			HttpGet sourceaddr = new HttpGet(URL);
			HttpResponse httpResponse = client.execute(sourceaddr); // 发送GET请求
			Log.w("httpResponse.getStatusLine().getStatusCode()",httpResponse.getStatusLine().getStatusCode() + "" );
			// A 200 returns the body, a 500 returns null and any other code throws, so callers
			// must treat null as a server error.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {// 连接服务器成功,返回数据
				return readStream(httpResponse.getEntity().getContent()).toString();
			} else if (httpResponse.getStatusLine().getStatusCode() == 500) {// 连接服务器失败
				return null;
			} else {
				throw new Exception("与服务器连接失败!");
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * post方法请求，返回字符串
	 */
	public String post(String url, List<NameValuePair> params) throws Exception {
		Log.w("url", url+"");
		HttpPost req = new HttpPost(url);
		if (params != null && params.size() > 0) {
			req.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
		HttpResponse resp = client.execute(req);
		Log.w("resp.getStatusLine().getStatusCode()",resp.getStatusLine().getStatusCode() + "");
		if (resp.getStatusLine().getStatusCode() == 200) {// 连接服务器成功,返回字符串
			return readStream(resp.getEntity().getContent());
		} else {
			throw new Exception("与服务器连接出错!");
		}
	}
	/**
	 * Same as post(url, params), except that a 404 returns the string "404" instead of throwing.
	 */
	public String post2(String url, List<NameValuePair> params) throws Exception {
		Log.w("url", url+"");
		HttpPost req = new HttpPost(url);
		if (params != null && params.size() > 0) {
			req.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
		HttpResponse resp = client.execute(req);
		Log.w("resp.getStatusLine().getStatusCode()",resp.getStatusLine().getStatusCode() + "");
		if (resp.getStatusLine().getStatusCode() == 200) {// 连接服务器成功,返回字符串
			return readStream(resp.getEntity().getContent());
		} else if(resp.getStatusLine().getStatusCode() == 404) {
			return "404";
		} else {
			throw new Exception("与服务器连接出错!");
		}
	}

	public String post(String url, File file) throws Exception {
		return post(url, new File[] {
			file
		});
	}

	public String post(String url, File[] file) throws Exception {
		return post(url, null, file);
	}

	public String post(String posturl, Map<String, String> params, File[] files) throws Exception {
		// A random UUID serves as the boundary; each part starts with "--" plus it, and the body
		// ends with that separator followed by "--".
		String boundary = UUID.randomUUID().toString();
		String separator = hyphens + boundary.toString();
		URL url = new URL(posturl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setDoInput(true); // 允许输入流
			connection.setDoOutput(true); // 允许输出流
			connection.setUseCaches(false); // 不允许使用缓存
			connection.setRequestMethod("POST"); // 请求方式
			connection.setRequestProperty("Connection", "Keep-Alive"); // 保持连接
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream ds = new DataOutputStream(connection.getOutputStream());
			if (params != null) {
				Set<Entry<String, String>> paramsSet = params.entrySet();
				for (Entry<String, String> entry : paramsSet) {
					writeParams(separator, ds, entry);
				}
			}
			// files must not be null, since the loop reads it directly; post(url, File[]) passes
			// null params, which skips the field parts.
			for (File file : files) {
				writeFile(separator, ds, file);
			}
			ds.writeBytes(separator + hyphens + newline);
			ds.flush();
			Log.w("---url", connection.getURL().toString());
			// The body is read whatever the code is; HttpURLConnection.getInputStream throws an
			// IOException for codes of 400 and up, so those reach the caller as exceptions.
			int code = connection.getResponseCode();
			Log.e("response code:", code + "");
			InputStream is = connection.getInputStream();
			String response = readStream(is);
			is.close();
			return response;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * writeBytes sends only the low byte of each char, so names and values keep their text only
	 * for characters up to U+00FF.
	 */
	private void writeParams(String separator, DataOutputStream os, Entry<String, String> entry) throws Exception {
		os.writeBytes(separator + "\r\n");
		os.writeBytes("Content-Disposition:form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
		os.writeBytes(entry.getValue());
		os.writeBytes("\r\n");
	}

	private void writeFile(String separator, DataOutputStream os, File file) throws Exception {
		os.writeBytes(separator + "\r\n");
		// Every file goes out under the field name "file" with type image/jpeg, whatever its
		// actual content.
		os.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
		os.writeBytes("Content-Type:image/jpeg" + newline + newline);
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int index = 0;
			while ((index = is.read(buffer)) != -1) {
				os.write(buffer, 0, index);
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		os.writeBytes(newline);
	}

	/**
	 * Each line is prefixed with a newline, so lines "a" and "b" give "\na\nb" and an empty body
	 * gives ""; the server's own line endings are not kept.
	 */
	private String readStream(InputStream is) throws Exception {
		StringBuffer sb = new StringBuffer();
		String line;
		BufferedReader buf = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		while ((line = buf.readLine()) != null) {
			sb.append('\n').append(line);
			Log.e("", line);
		}
		return sb.toString();
	}

	/**
	 * Streams the response of a GET into destDir, which is opened as the output file itself, and
	 * returns its name once the stream ends. Setting isDownLoad to false from another thread stops
	 * the loop after the current block. The partial file is then deleted and null is returned, as
	 * it also is when the copy throws; a non-200 status throws before any file is opened.
	 */
	public String downloadFile(File destDir, String url, ProgressLisnter progressLisnter) throws Exception{
		Log.w("myurl", url+"");
		InputStream input = null;
		FileOutputStream out = null;
		HttpGet get = new HttpGet(url);
		HttpResponse resp = client.execute(get);
		Log.w("StatusCode", resp.getStatusLine().getStatusCode() + "");
		if (resp.getStatusLine().getStatusCode() != 200) {
			throw new Exception("下载连接失败!");
		}
		input = resp.getEntity().getContent();
		if(progressLisnter != null){
			// getContentLength gives -1 when the server sends no length, and that value is passed
			// on unchanged as the file size.
			progressLisnter.onFileSize(resp.getEntity().getContentLength());
		}
		try {
			out = new FileOutputStream(destDir);
			byte buf[] = new byte[2048];
			int len = 0;
			long downLoadFileSize = 0;
			isDownLoad = true;
			do {
				if ((len = input.read(buf)) == -1) {
					return destDir.getName();
				}
				out.write(buf, 0, len);
				if(progressLisnter != null){
					downLoadFileSize += len;
					progressLisnter.onDownLoadFileSize(downLoadFileSize);
				}
			} while (isDownLoad);
			// 下载被中止，删除未完成的文件
			out.close();
			destDir.delete();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch ( Exception ex) {
			}
		}
		return null;
	}

}
