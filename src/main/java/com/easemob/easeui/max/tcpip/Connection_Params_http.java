/*
 * Static helpers send HTTP requests and wrap the status code and response text in a Jresp; when a
 * caught exception ends a request they return null. A GET builds its query with encodeParam and
 * gets its connection from getURLConnection, which routes through the system proxy when one is
 * set. setHead then applies the headers and timeouts. postParam sends the map as a hand-built JSON
 * object, and its read loop stops early once the shared flag is cleared. postImageOnlen sends the
 * map as multipart text parts through a client from getNewHttpClient. aUrl, aMainurl,
 * preferencesUtil and the flag are static, so every caller shares them.
 */
package com.easemob.easeui.max.tcpip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Proxy;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.easemob.easeui.max.util.IOUtil;
import com.easemob.easeui.max.util.SharedPreferencesUtil;
import com.easemob.easeui.max.util.Static;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 网络连接
 */
@SuppressLint("NewApi")
public class Connection_Params_http {
	/**
	 * Set only on the proxy path of getURLConnection, and kept from an earlier call when the new
	 * URL has no '/' after its host.
	 */
	static String aUrl;
	static String aMainurl;
	private static final String CHARSET = "UTF8";
	static String sessionId ="";
	/**
	 * Read and written under mLocker; it is static, so clearing it cuts short the read loop of
	 * every postParam running at that time.
	 */
	private static volatile boolean isThreadRunnable = true;
	private static Object mLocker = new Object();
	/**
	 * Rebuilt from the given context on each get and postParam call.
	 */
	public static SharedPreferencesUtil preferencesUtil;
	/**
	 * The version argument is passed on as the request URL.
	 */
	public static Jresp get(Context activity, String token, boolean sign, String version, Map<String, String> param) {
		preferencesUtil = new SharedPreferencesUtil(activity);
		String parameter = encodeParam(param);
		return excuteGet(token, sign, version, parameter);
	}

	private static Jresp excuteGet(String token, boolean sign, String url, String parameter) {
		Jresp jresp = null;
		HttpURLConnection hconnect = null;
		if (url.indexOf('?') < 0)
			url = url + "?";
		else
			url = url + "&";
		url = url + parameter; //拼参链接
		System.out.println("链接地址------------------------"+url);
		try {

			hconnect = getURLConnection(url);
			// Headers, method and timeouts must be set before connect(), since a connected
			// HttpURLConnection rejects them.
			setHead(token, sign, hconnect, Static.isWifi);
			hconnect.connect();
			int rc = hconnect.getResponseCode();
			System.out.println("get--rc=" + rc);
			// getInputStream throws for error status codes, so those responses end in the catch
			// blocks and return null.
			jresp = new Jresp(rc, IOUtil.read(hconnect.getInputStream()));
		} catch (java.net.SocketTimeoutException e) {
			System.out.println("SocketTimeoutException");
		} catch (java.net.ConnectException e) {
			System.out.println("ConnectException");
		} catch (Exception e) {
			System.out.println("Exception"+e);
		} finally {
			// Runs after success and after every caught exception.
			if (hconnect != null)
				hconnect.disconnect();
		}
		return jresp;
	}

	/**
	 * 模拟http post请求，使用HttpURLConnection
	 *
	 * @param basePath
	 *            服务url
	 * @param param
	 *            请求参数
	 * @param imgFile
	 *            图片
	 */
	public static Jresp postParam(Context activity, String token, boolean sign, String basePath, Map<String, String> param, File[] imgFile, String name) {
		preferencesUtil = new SharedPreferencesUtil(activity);

		Jresp jresp = null;
		try {
			String requestData = getRequestData(param, "UTF-8");
			// Content-Length below is the byte count of this exact array, so it matches what is
			// written.
			byte[] data = requestData.getBytes();

			URL url = new URL(basePath);

			System.out.println("url==="+basePath);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only a connect timeout is set here; reads use the connection's default.
			conn.setConnectTimeout(10000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);//不缓存
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));

			OutputStream outStream = conn.getOutputStream();
			outStream.write(data);	//发送请求
			outStream.close();
			int resultCode = conn.getResponseCode();
			System.out.println("post--code=" + resultCode);

			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuffer response = new StringBuffer();
			String line;
			// The shared flag is checked before each line; once it is false, the lines read so far
			// are returned with the status code.
			while (getThreadRunnable()) {
				line = reader.readLine();	//获取响应返回的数据
				if (line == null)
					break;
				response.append(line).append("\n");
			}
			reader.close();
			conn.disconnect();
			jresp = new Jresp(resultCode, response.toString());
			System.out.println("post==="+response.toString());
		} catch (IOException e) {
			System.out.println("err: "+e.getMessage().toString());
		}
		return jresp;
	}

	public static boolean getThreadRunnable() {
		synchronized (mLocker) {
			return isThreadRunnable;
		}
	}

	/**
	 * Although an instance method, it changes the static flag, so setting false affects every
	 * caller until it is set true again.
	 */
	public void setThreadRunnable(boolean enable) {
		synchronized (mLocker) {
			isThreadRunnable = enable;
		}
	}

	/**
	 * Every value becomes a JSON string. For {a=1}, the loop builds "a":"1", and the substring
	 * drops the first quote and the trailing quote-comma. Adding a closing quote and brace, then
	 * an opening brace and quote, gives {"a":"1"}. An empty map gives {}.
	 */
	public static String getRequestData(Map<String, String> params, String encode) {
		int size = params.size();

		String str = "";
		if (size > 0) {

			String trem = "";
			Set<?> keySet = params.keySet();

			for (Object key : keySet) {
				str += "\""+ escapeJson(key) + "\":" + "\"" + escapeJson(params.get(key)) + "\",";
			}

			trem = str.substring(1, str.length() - 2) + "\"}";
			str = "{\""+trem;

			System.out.println("post 参数=="+str);
			return str;
		}

		return "{}"; // post 参数
	}

	// 转义 JSON 字符串中的特殊字符
	private static String escapeJson(Object value) {
		// A null key or value becomes the text "null". Backslashes are doubled first, so the
		// backslashes added by the later replacements are not doubled again.
		String s = String.valueOf(value);
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static void setHead(String token, boolean sign, HttpURLConnection hc, Boolean isWifi) throws Exception {
		// set property
		hc.setDoInput(true);
		hc.setDoOutput(false);
		hc.setUseCaches(false);
		// Holds whatever getURLConnection last stored; the direct path does not update it.
		hc.setRequestProperty("X-Online-Host", aMainurl);
		hc.setRequestProperty("Accept", "*/*");
		hc.setRequestProperty("Content-Type", "application/json");
		hc.setRequestMethod("GET");
		hc.setRequestProperty("Accpet-Charset", CHARSET);
		// The direct path of getURLConnection sets this flag true, giving 20-second timeouts;
		// otherwise the flag's existing value decides.
		if (isWifi) {
			hc.setReadTimeout(20000);
			hc.setConnectTimeout(20000);
		} else {
			hc.setReadTimeout(30000);
			hc.setConnectTimeout(30000);
		}
	}

	private static HttpURLConnection getURLConnection(String url) throws Exception {
		HttpURLConnection hconnect;
		// With a system proxy host set, the request goes to a fixed address carrying only the
		// path. The real host travels in the X-Online-Host header set by setHead.
		if (Proxy.getDefaultHost() != null) {

			java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
					Proxy.getDefaultHost(), Proxy.getDefaultPort()));
			if (url != null) {
				// Skips a 7-character scheme prefix and splits the rest at the first '/': the host
				// goes to aMainurl, used as the X-Online-Host header, and the path goes to aUrl.
				// A query straight after the host gets a '/' before it.
				String str = url.substring(7).replaceFirst("^([^/?]*)\\?", "$1/?");
				int n = str.indexOf("/");
				if (n >= 0) {
					aMainurl = str.substring(0, n);
					aUrl = str.substring(n + 1);
				}
			}
			hconnect = (HttpURLConnection) new URL("http://" + "10.0.0.172:80/"
					+ aUrl).openConnection();
		} else {
			Static.isWifi = true;
			hconnect = (HttpURLConnection) new URL(url).openConnection();
		}
		return hconnect;
	}

	/**
	 * Values are URL-encoded and keys are not; a null value gives "key=". The order follows the
	 * map's key iteration, and a null map gives "".
	 */
	public static String encodeParam(Map<String, String> param) {
		if (param != null) {
			StringBuilder builder = new StringBuilder();
			for (String key : param.keySet()) {
				Object value = param.get(key);
				if (builder.length() != 0)
					builder.append("&");
				try {
					String string = value == null ? "" : URLEncoder.encode(value.toString(), CHARSET);
					builder.append(key + "=" + string);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return builder.toString();
		} else {
			return "";
		}
	}

	/**
	 * Clears the WebView cookie store and syncs the change.
	 */
	public static void removeAllCookie() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	
	public static Jresp postImageOnlen(String basePath, Map<String, String> param, File[] imgFile, String name, int num) {
		Jresp jresp = null;
		try {
			HttpPost imgpost = new HttpPost(basePath);
			System.out.println("url="+basePath);
			imgpost.addHeader("charset", "UTF-8");
			MultipartEntity entity = new MultipartEntity();

			//参数
			if (param != null && !param.isEmpty()) {
				for (Map.Entry<String, String> entry: param.entrySet()) {
					// Only the map entries are sent, each trimmed, as UTF-8 text parts; a null value is sent empty.
					StringBody modelStr = new StringBody(entry.getValue() == null ? "" : entry.getValue().trim(),Charset.forName("UTF-8"));
					entity.addPart(entry.getKey(), modelStr);
				}
			}

			imgpost.setEntity(entity);
			HttpClient httpClient = getNewHttpClient(); //尝试请求https
			HttpResponse resp = httpClient.execute(imgpost);
			int statusCode = resp.getStatusLine().getStatusCode();
			StringBuffer resString = new StringBuffer();
			// A non-200 status still yields a Jresp, with an empty body; lines of a 200 body are
			// joined without separators.
			if ( statusCode == 200){
				HttpEntity re = resp.getEntity();
				if(re != null){
					InputStream is = re.getContent();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String tempIn = "";
					while((tempIn = br.readLine()) != null){
						resString.append(tempIn);
					}
				}
			}
			// The client is built per call and its connections are closed here, so nothing is
			// reused between requests.
			httpClient.getConnectionManager().shutdown();
			jresp = new Jresp(statusCode, resString.toString());
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return jresp;
	}


	// 提交https问题
	public static HttpClient getNewHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}
}
