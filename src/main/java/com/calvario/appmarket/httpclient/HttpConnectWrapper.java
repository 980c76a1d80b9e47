/*
 * Sends HTTP requests and returns the response body as an InputStream. httpPost, httpMultiPost and
 * httpGet build an HttpURLConnection through getConnection or getMultiConnection, write any body,
 * then pass the connection to getHttpContent, which accepts only status 200. The connection and
 * stream are kept in fields, so getResponseCode, getContentType, getContentEncoding,
 * getContentLength and disconnect act on this instance's most recent request. Requests go through
 * the APN proxy when isWap detects a WAP network. httpMultiPostEntity works apart from the rest:
 * it uses Apache HttpClient and leaves those fields untouched.
 */
package com.calvario.appmarket.httpclient;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpConnectWrapper {

	private static final String TAG = "HttpConnectWrapper";

	/**
	 * Target used whenever getConnection or getMultiConnection gets no URL argument; it is static,
	 * so initURL changes it for every instance and must run before httpPost or httpMultiPost.
	 */
	private static String URL;

	/**
	 * Timeouts are in milliseconds: 20000 gives plain requests 20 seconds to connect and 20
	 * seconds to read.
	 */
	private static final int HTTP_CONNECT_TIMEOUT = 20000;
	private static final int HTTP_READ_TIMEOUT = 20000;
	/**
	 * Multipart uploads get 1 * 60 * 1000 = 60000 ms (one minute) to connect and 15000 ms to read.
	 */
	private static final int HTTP_MULTICONNECT_TIMEOUT = 1 * 60 * 1000;
	private static final int HTTP_MULTIREAD_TIMEOUT = 15 * 1000;
	/**
	 * Sent in the Content-Type header and written before every part, so it must not appear inside
	 * any part's data.
	 */
	private static final String BOUNDARY = "*****134123*****";

	private Context mContext;

	/** the http connection if it is alive. */
	private HttpURLConnection httpConn = null;
	/** the http input stream if it is alive. */
	private InputStream is = null;

	public HttpConnectWrapper(Context context) {
		mContext = context;
	}

	public static final void initURL(String url) {
		URL = url;
	}

	/**
	 * returns content of a post request as InputStream.
	 * 
	 * @param postdata
	 *            the bytes data which will be used as the content of a post.
	 * @param requestProperty
	 *            the java.util.Hashtable which maps the http request properties
	 *            as name and value.
	 * */
	public InputStream httpPost(byte[] postdata,
			final Hashtable<String, String> requestProperty) throws Exception {
		try {
			httpConn = getConnection(requestProperty, postdata);
			return getHttpContent(httpConn);
		} catch (Exception e) {
			// On any failure the connection is disconnected and cleared before the exception is
			// rethrown, so getResponseCode afterwards reports -1 and the other getters report
			// nothing.
			try {
				if (httpConn != null) {
					httpConn.disconnect();
				}
			} catch (Exception exp) {
			} finally {
				if (null != httpConn) {
					httpConn.disconnect();
				}
				httpConn = null;
			}
			throw e;
		}
	}

	public InputStream httpMultiPost(byte[] postdata,
			final Hashtable<String, String> requestProperty, File[] files,
			String[] fileNames) throws Exception {
		try {
			// Passing null as the varargs makes urls itself null, so getMultiConnection falls back
			// to the static URL.
			httpConn = getMultiConnection(requestProperty, postdata, files,
					fileNames, null);
			return getHttpContent(httpConn);
		} catch (Exception e) {
			try {
				if (httpConn != null) {
					httpConn.disconnect();
				}
			} catch (Exception exp) {
			} finally {
				if (null != httpConn) {
					httpConn.disconnect();
				}
				httpConn = null;
			}
			throw e;
		}
	}
	
	public InputStream httpMultiPostEntity(String postUrl,  String fileKey, String filePath,final Hashtable<String, String> requestProperty) {
		try {
			 HttpClient httpClient = new DefaultHttpClient();
			 MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			 // Unlike the other methods, these entries become text form parts of the body, not
			 // request headers.
			 if(requestProperty!=null) {
				Enumeration<String> perpertyKeys = requestProperty.keys();
				while (perpertyKeys.hasMoreElements()) {
					String key = perpertyKeys.nextElement();
					String value = requestProperty.get(key);
					entity.addPart(key, new StringBody(value));
				}
				
			 }
			 // A null or empty path sends the form with no file part.
			 if(filePath!=null&&!filePath.equals("")) {
				 File fileToUpload = new File(filePath);
				 FileBody fileBody = new FileBody(fileToUpload, "application/octet-stream");
				 entity.addPart(fileKey, fileBody);
			 }
             HttpPost httpPost=new HttpPost(postUrl);
             httpPost.setEntity(entity);
             HttpResponse response=httpClient.execute(httpPost);
             HttpEntity result = response.getEntity();
             // The body is returned whatever the status code, since no status check is made here
             // as getHttpContent does.
             return result.getContent();
		 } catch (Exception e) {
			 // Errors are printed and turned into a null return rather than thrown, so callers
			 // must check for null.
			 e.printStackTrace();
			 return null;
		 }
	}

	public void disconnect() {
		if (httpConn != null) {
			httpConn.disconnect();
		}
	}

	public String getContentType() {
		return httpConn != null ? httpConn.getContentType() : null;
	}

	public int getResponseCode() {
		if (httpConn != null) {
			try {
				return httpConn.getResponseCode();
			} catch (IOException e) {

			}
		}
		// -1 means there is no connection yet, the connection was cleared after a failed request,
		// or reading the status threw an IOException.
		return -1;
	}

	public String getContentEncoding() {
		return httpConn != null ? httpConn.getContentEncoding() : null;
	}

	/**
	 * returns content of a get request as InputStream.
	 * 
	 * @param url
	 *            the url of the request.
	 * @param requestProperty
	 *            the java.util.Hashtable which maps the http request properties
	 *            as name and value.
	 * */
	public InputStream httpGet(String url,
			final Hashtable<String, String> requestProperty) throws Exception {

		try {
			httpConn = getConnection(requestProperty, null, url);
			return getHttpContent(httpConn);
		} catch (Exception e) {
			try {
				if (httpConn != null) {
					httpConn.disconnect();
				}
			} catch (Exception exp) {
			} finally {
				if (null != httpConn) {
					httpConn.disconnect();
				}
				httpConn = null;
			}
			throw e;
		}
	}

	public InputStream getHttpContent(HttpURLConnection httpConn)
			throws Exception {
		try {
			// getResponseCode sends the request if it has not gone out yet and waits for the
			// status line.
			int code = httpConn.getResponseCode();

			// Only 200 counts as success; any other status, such as 201 or 304, throws an
			// IOException naming the code, and the caller's catch then disconnects.
			if (code == HttpURLConnection.HTTP_OK) {
				is = httpConn.getInputStream();
			} else {
				throw new IOException(
						"connecting to the server error occurs,response code = "
								+ code);
			}
		} catch (Exception e) {
			try {
				if (is != null) {
					is.close();
				}
				is = null;
			} catch (Exception exp) {

			}
			throw e;
		}
		return is;
	}

	public int getContentLength() {
		// Stays 0 when there is no connection or the header is missing or empty; a non-numeric
		// header makes parseInt throw NumberFormatException.
		int len = 0;
		if (httpConn != null) {
			String length = httpConn.getHeaderField("Content-Length");
			if (length != null && !"".equals(length)) {
				len = Integer.parseInt(length);
			}
		}
		return len;
	}
	



	private HttpURLConnection getConnection(
			final Hashtable<String, String> requestProperty, byte[] postdata,
			String... urls) throws Exception {
		HttpURLConnection conn = null;
		String url = URL;
		OutputStream dos = null;
		// Only the first extra argument is used; with none, the static URL set by initURL is the
		// target.
		if (urls != null && urls.length > 0) {
			url = urls[0];
		}

		try {

			if (isWap()) {
				// 使用apn中的代理服务器连接互联网
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						android.net.Proxy.getDefaultHost(),
						android.net.Proxy.getDefaultPort()));
				conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			} else {
				// 使用net网络连接互联网
				conn = (HttpURLConnection) new URL(url).openConnection();
			}

			// set request method as POST.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// set time out of connecting to the server.
			conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
			// set time out of reading data from the server.
			conn.setReadTimeout(HTTP_READ_TIMEOUT);

			// set request property
			if (requestProperty != null) {
				// Caller properties are applied after the defaults, so an entry named Content-Type
				// replaces the form-encoded one.
				Enumeration<String> perpertyKeys = requestProperty.keys();
				while (perpertyKeys.hasMoreElements()) {
					String key = perpertyKeys.nextElement();
					String value = requestProperty.get(key);

					conn.setRequestProperty(key, value);
				}
			}

			if (postdata != null) {
				// Content-Length is set from the exact byte count before the body is written.
				conn.setRequestProperty("Content-Length",
						Integer.toString(postdata.length));
				dos = conn.getOutputStream();
				dos.write(postdata, 0, postdata.length);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			// Closed even when writing fails; the response is read later by getHttpContent, not
			// here.
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException ioe) {
				}
			}
		}
		return conn;
	}

	private HttpURLConnection getMultiConnection(
			final Hashtable<String, String> requestProperty, byte[] postdata,
			File[] files, String[] fileNames, String... urls) throws Exception {
		HttpURLConnection conn = null;
		String url = URL;
		OutputStream dos = null;
		if (urls != null && urls.length > 0) {
			url = urls[0];
		}
		try {

			if (isWap()) {
				// 使用apn中的代理服务器连接互联网
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						android.net.Proxy.getDefaultHost(),
						android.net.Proxy.getDefaultPort()));
				conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			} else {
				// 使用net网络连接互联网
				conn = (HttpURLConnection) new URL(url).openConnection();
			}

			// set request method as POST.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(HTTP_MULTICONNECT_TIMEOUT);
			// set time out of reading data from the server.
			conn.setReadTimeout(HTTP_MULTIREAD_TIMEOUT);

			conn.setUseCaches(true); // 开启缓存
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);

			// set request property
			if (requestProperty != null) {
				// As in getConnection, these come after the defaults, so a Content-Type entry
				// would replace the multipart one with its boundary.
				Enumeration<String> perpertyKeys = requestProperty.keys();
				while (perpertyKeys.hasMoreElements()) {
					String key = perpertyKeys.nextElement();
					String value = requestProperty.get(key);
					conn.setRequestProperty(key, value);
				}
			}
			dos = conn.getOutputStream();
			// The body is multipart: postdata is one form field, name=value (UploadFileHttpTask
			// sends param=<JSON>), then a part for each file, then the closing boundary.
			if (postdata != null) {
				String field = new String(postdata, "UTF-8");
				// The name is everything before the first '=' and the value everything after it,
				// so param=a=b gives name param and value a=b; postdata with no '=' leaves eq at
				// -1 and substring throws.
				int eq = field.indexOf('=');
				dos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ field.substring(0, eq) + "\"\r\n\r\n" + field.substring(eq + 1) + "\r\n")
						.getBytes("UTF-8"));
			}
			if (files != null) {
				uploadFiles(fileNames, files, conn, dos);
			}
			// The closing boundary has two trailing dashes, which end the whole body.
			dos.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			dos.close();
		} catch (Exception e) {
			throw e;
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException ioe) {
				}
			}
		}
		return conn;
	}

	private void uploadFiles(String[] imgNames, File[] imags,
			HttpURLConnection con, OutputStream out) throws Exception {
		// Loops over imgNames, so imags needs at least as many entries; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < imgNames.length; i++) {
			// Each file is a part named by imgNames[i] that carries the file's own name.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + imgNames[i]
					+ "\"; filename=\"" + imags[i].getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			try {
				DataInputStream in = new DataInputStream(new FileInputStream(
						imags[i]));
				int bytes = 0;
				byte[] bufferOut = new byte[1024];
				// Copies the file in 1024-byte chunks until read returns -1 at end of file.
				while ((bytes = in.read(bufferOut)) != -1) {
					out.write(bufferOut, 0, bytes);
				}
				out.flush();
				in.close();
			} catch (IOException e) {
			}
			// A read failure is swallowed, so the part may carry partial or no data, but the CRLF
			// below still ends it before the next boundary.
			out.flush();
			out.write("\r\n".getBytes("UTF-8"));
		}
	}

	/**
	 * 获取网络设置信息,静态设置是否用Wap还是Net
	 * */
	private boolean isWap() {
		boolean isWap = false;
		// Without a Context, or if anything throws (for example getActiveNetworkInfo returning
		// null with no active network), the result is false and a direct connection is used.
		if (mContext != null) {

			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {

				String wapinfo = connectivityManager.getActiveNetworkInfo()
						.getExtraInfo(); // cmwap等
				if ((wapinfo != null) && (wapinfo.trim().length() > 0)) {
					wapinfo = wapinfo.toLowerCase();
					// wap模式类似：cmwap:786
					int i = wapinfo.indexOf(":");
					// The text is cut only when the colon sits past index 1: abcwap:80 becomes
					// abcwap, which ends with wap, so the result is true, while abcnet stays
					// false.
					if (i > 1) {
						wapinfo = wapinfo.substring(0, i); // the valide apn
															// info is "cmwap"
															// or "cmnet"
					}
					if (wapinfo.endsWith("wap")) {
						isWap = true; // 连接的是wap网络
					}
				}

			} catch (Exception e) {
			}
		}
		return isWap;
	}

}
