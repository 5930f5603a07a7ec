/*
 * Posts text fields and files to a URL as a multipart/form-data body and returns the reply as a
 * UTF-8 string. post writes one part per parameter, then one part per file, then the closing
 * boundary, and only after that reads the response. Unlike Conection.httpJson, it lets failures
 * escape as IOException instead of returning null. The connection is opened before the try block,
 * so a failure to open it also reaches the caller.
 */
package com.obdalix.xyk.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * @ClassName: UploadUtil
 * @Description: 以multipart/form-data方式上传参数和文件
 */
public class UploadUtil {

	private static final String CHARSET = "UTF-8";

	private static final String LINE_END = "\r\n";

	private static final int TIMEOUT = 10000;

	/**
	 * 上传文本参数和文件（文件字段名为file，为null的文件跳过），返回响应内容
	 */
	public static String post(String url, Map<String, Object> params,
			File[] files) throws IOException {
		// A random UUID serves as the boundary because it is unlikely to appear inside the
		// uploaded data.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"")
							.append(entry.getKey()).append("\"").append(LINE_END);
					sb.append("Content-Type: text/plain; charset=UTF-8")
							.append(LINE_END).append(LINE_END);
					// The value is appended as an Object, so null is written as the text "null"
					// and other types as their toString.
					sb.append(entry.getValue()).append(LINE_END);
					out.write(sb.toString().getBytes(CHARSET));
				}
			}
			if (files != null) {
				// Every file part uses the field name file, so several files share one name and
				// differ only by filename.
				for (File file : files) {
					if (file == null) {
						continue;
					}
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
							.append(file.getName()).append("\"").append(LINE_END);
					sb.append("Content-Type: application/octet-stream")
							.append(LINE_END).append(LINE_END);
					out.write(sb.toString().getBytes(CHARSET));
					InputStream in = new FileInputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
					// This line break ends the file's data before the next boundary line.
					out.write(LINE_END.getBytes(CHARSET));
				}
			}
			// The last boundary with its trailing "--" closes the body; a server reading the parts
			// needs it to see the request as complete.
			out.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));
			out.flush();
			out.close();

			// Status codes of 400 and above make getInputStream throw, which reaches the caller as
			// IOException.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			// This runs even when writing or reading throws.
			conn.disconnect();
		}
	}
}
