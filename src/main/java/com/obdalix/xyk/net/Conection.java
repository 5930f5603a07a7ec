/*
 * Sends form-encoded POST requests and returns the response body as a UTF-8 string, turning every
 * failure into null. httpJson builds the body from name/value pairs, writes it with a declared
 * fixed length and then reads the reply. post makes the same call with no parameters.
 */
package com.obdalix.xyk.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @ClassName: Conection
 * @Description: 以表单POST方式访问后台接口，返回响应内容，失败时返回null
 */
public class Conection {

	private static final String CHARSET = "UTF-8";

	private static final int TIMEOUT = 10000;

	/**
	 * 提交表单参数（UTF-8编码），返回响应内容；网络错误或状态码不是200时返回null
	 */
	public static String httpJson(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					// Separators go only between pairs, so [a=1, b=x y] gives "a=1&b=x+y".
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(pair.getName(), CHARSET));
					body.append('=');
					// A null value still sends its name with an empty value, as "name=".
					if (pair.getValue() != null) {
						body.append(URLEncoder.encode(pair.getValue(), CHARSET));
					}
				}
			}
			byte[] data = body.toString().getBytes(CHARSET);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// The declared length is the byte count, not the character count, because UTF-8
			// Chinese text takes several bytes per character.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any reply other than 200, including other 2xx codes, yields null, just like a
			// network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return new String(bos.toByteArray(), CHARSET);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connection is released on every path, including the early null return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 不带参数的POST请求
	 */
	public static String post(String url) {
		return httpJson(url, null);
	}
}
