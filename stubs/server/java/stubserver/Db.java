/*
 * Stand-in for the app's back end: the server's in-memory data, seeded from stubs/server/seed.json.
 * Each table is a list of JSONObject rows; all requests are handled one at a time on Db.class.
 */
package stubserver;

import com.obdalix.xyk.encrypt.DESUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: Db
 * @Description: 后台替身的内存数据与公用方法（加解密、查找、分页、积分收支）
 */
final class Db {

	static final long DAY = 24L * 3600 * 1000;

	static final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

	/** 上传的文件：album 下的路径（如 /car/1/x.jpg） -> 内容 */
	static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	/** 已发出的验证码："sms:"/"reset:" + 手机号 -> 验证码 */
	static final Map<String, String> codes = new HashMap<String, String>();

	static JSONObject conf;

	static Random random;

	private static int seq;

	private static final DESUtil des = new DESUtil();

	static File dir() {
		return new File(System.getProperty("stub.dir", "stubs/server"));
	}

	static void load() throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dir(), "seed.json").toPath()), "UTF-8"));
		tables.clear();
		uploads.clear();
		codes.clear();
		seq = 0;
		conf = seed.getJSONObject("config");
		random = new Random(conf.getLong("random"));
		Iterator<String> keys = seed.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONArray rows = seed.optJSONArray(key);
			if (rows != null) {
				List<JSONObject> list = t(key);
				for (int i = 0; i < rows.length(); i++) {
					list.add(rows.getJSONObject(i));
				}
			}
		}
		// 券的有效期按相对今天的天数计算
		long now = System.currentTimeMillis();
		for (JSONObject f : t("favorables")) {
			f.put("favorableTimes", now + f.getLong("validDays") * DAY);
			f.put("times", fmt(now - 10 * DAY));
		}
		for (JSONObject m : t("myfavorables")) {
			m.put("end", now + m.getLong("validDays") * DAY);
			m.put("times", fmt(now - 10 * DAY));
		}
	}

	static String dump() throws JSONException {
		JSONObject all = new JSONObject();
		for (Map.Entry<String, List<JSONObject>> e : tables.entrySet()) {
			all.put(e.getKey(), new JSONArray(e.getValue()));
		}
		all.put("uploads", new JSONArray(uploads.keySet()));
		all.put("codes", new JSONObject(codes));
		return all.toString();
	}

	static List<JSONObject> t(String name) {
		List<JSONObject> list = tables.get(name);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			tables.put(name, list);
		}
		return list;
	}

	static List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : t(table)) {
			if (String.valueOf(o.opt(key)).equals(String.valueOf(value))) {
				out.add(o);
			}
		}
		return out;
	}

	static JSONObject one(String table, String key, Object value) {
		List<JSONObject> l = where(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	static int nextId(String table, String key) {
		int max = 0;
		for (JSONObject o : t(table)) {
			max = Math.max(max, o.optInt(key));
		}
		return max + 1;
	}

	/** 新单号：时间 + 序号 */
	static String number() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", ++seq);
	}

	static String now() {
		return fmt(System.currentTimeMillis());
	}

	static String fmt(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static String E(Object plain) throws UnsupportedEncodingException {
		return des.encrypt(String.valueOf(plain));
	}

	static String D(String cipher) throws UnsupportedEncodingException {
		return des.decrypt(cipher.trim().replace(' ', '+'));
	}

	static JSONObject st(String state) throws JSONException {
		return new JSONObject().put("state", state);
	}

	/** 由加密的客户id（CID）找客户 */
	static JSONObject customer(String cid) throws UnsupportedEncodingException {
		return cid == null || cid.length() == 0 ? null : one("customers", "id", D(cid));
	}

	static JSONObject store(Object id) {
		return one("stores", "id", id);
	}

	static String code() {
		return String.format("%06d", random.nextInt(1000000));
	}

	/** 积分收入：记入来源（cj/question/other/redpack/give） */
	static void gain(JSONObject c, String source, int n) throws JSONException {
		c.put("integral", c.getInt("integral") + n);
		c.put(source, c.optInt(source) + n);
	}

	/** 积分支出：记入 xf；余额不足时返回 false */
	static boolean spend(JSONObject c, int n) throws JSONException {
		if (n <= 0 || c.getInt("integral") < n) {
			return false;
		}
		c.put("integral", c.getInt("integral") - n);
		c.put("xf", c.optInt("xf") + n);
		return true;
	}

	static void sortDesc(List<JSONObject> list, final String key) {
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString(key).compareTo(a.optString(key));
			}
		});
	}

	/** 按 rows/page 参数分页（page 从1开始） */
	static List<JSONObject> page(List<JSONObject> all, Req r) {
		int rows = r.i("rows", all.size());
		int page = Math.max(1, r.i("page", 1));
		int from = Math.min(all.size(), (page - 1) * rows);
		return all.subList(from, Math.min(all.size(), from + rows));
	}

	/** 两点间的球面距离（米） */
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((r2 - r1) / 2), 2)
				+ Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	/** 地区文字（城市或省市区）是否含有该城市（及区县，区县为空表示全城） */
	static boolean inArea(String areas, String city, String district) {
		if (areas == null || areas.trim().length() == 0) {
			return false;
		}
		areas = areas.trim();
		boolean inCity = areas.contains(city) || city.contains(areas);
		return inCity && (district == null || district.length() == 0 || areas.equals(city) || areas.contains(district));
	}
}
