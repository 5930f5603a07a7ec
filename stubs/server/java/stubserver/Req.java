/*
 * Stand-in for the app's back end: the parameters of one request, from the query string and the
 * body (UTF-8 form fields, or the text and file parts of multipart/form-data).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @ClassName: Req
 * @Description: 一个请求的参数与上传的文件
 */
final class Req {

	final Map<String, String> params = new HashMap<String, String>();

	/** 上传的文件名与内容，顺序同请求 */
	final List<String> fileNames = new ArrayList<String>();
	final List<byte[]> fileData = new ArrayList<byte[]>();

	Req(HttpExchange ex) throws IOException {
		form(ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		byte[] body = bos.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/form-data") && m.find()) {
			multipart(body, ("--" + m.group(1)).getBytes("UTF-8"));
		} else {
			form(new String(body, "UTF-8"));
		}
	}

	private void form(String text) throws UnsupportedEncodingException {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} else if (pair.length() > 0) {
				params.put(URLDecoder.decode(pair, "UTF-8"), "");
			}
		}
	}

	private void multipart(byte[] body, byte[] delim) throws UnsupportedEncodingException {
		byte[] blank = "\r\n\r\n".getBytes("UTF-8");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // 跳过分隔行末的 CRLF（或结尾的 "--"）
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, "UTF-8");
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			String file = attr(head, "filename");
			if (file != null) {
				fileNames.add(file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1));
				fileData.add(content);
			} else if (name != null) {
				params.put(name, new String(content, "UTF-8"));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	String s(String name) {
		return params.get(name);
	}

	/** 解密参数 */
	String d(String name) throws UnsupportedEncodingException {
		return Db.D(params.get(name));
	}

	int i(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** 由加密客户id参数找客户 */
	JSONObject cust(String name) throws UnsupportedEncodingException {
		return Db.customer(params.get(name));
	}

	/** 由加密门店id参数找门店 */
	JSONObject store(String name) throws UnsupportedEncodingException {
		return Db.store(d(name));
	}
}
