/*
 * Sends one form-encoded POST per call to the configured service address, with the method name
 * appended, and returns the reply body as a string. getRemoteInfo builds the body from the
 * argument map, writes it with a fixed length, and reads the reply only on status 200. Every
 * failure path yields an empty string, so callers test the length or catch parse errors instead of
 * catching exceptions.
 */
package com.prinefen.pononline.baidu.application;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.util.Log;

import com.prinefen.pononline.baidu.R;

/**
 * 定位平台服务：以表单(UTF-8)方式 POST 到 service_url + 方法名，返回应答正文
 */
public class MyWebService {

	private static final String TAG = "MyWebService";

	/**
	 * 调用服务方法，任何失败都返回 ""
	 */
	public String getRemoteInfo(String method, Map<String, String> args) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (args != null) {
				for (Map.Entry<String, String> entry : args.entrySet()) {
					// The separator goes before every pair except the first, so {a=1, b=2} gives
					// a=1&b=2, in the map's iteration order.
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
					// A null value still sends the key with an empty value, as "key=".
					if (entry.getValue() != null) {
						body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			String url = MyApplication.getInstance().getString(R.string.service_url) + method;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known up front, so the request is sent with that Content-Length
			// rather than being buffered or chunked.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any status other than 200, even another 2xx code, returns an empty string without
			// reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			Log.w(TAG, method + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
