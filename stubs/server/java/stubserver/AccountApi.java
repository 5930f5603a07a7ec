/*
 * Stand-in for the app's back end: account and personal-centre endpoints. custlogin/*, customer/*,
 * car/*, province/city/area, vu/isUpdate, integral/find, myfavorable/find, feedback/save.
 */
package stubserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: AccountApi
 * @Description: 账号、个人资料、车辆、地区、版本、积分、我的券、意见反馈接口
 */
final class AccountApi {

	static JSONObject handle(String path, Req r) throws Exception {
		JSONObject c;
		String phone;
		switch (path) {
		case "/custlogin/login.do":
			c = Db.one("customers", "phone", r.d("phone"));
			if (c == null || !c.getString("password").equals(r.d("password"))) {
				return Db.st("-1");
			}
			return Db.st("1").put("customerId", Db.E(c.get("id")));
		case "/custlogin/sendSMS.do":
			phone = r.d("data");
			if (Db.one("customers", "phone", phone) != null) {
				return Db.st("-1");
			}
			if (!phone.matches("1\\d{10}")) {
				return Db.st("0");
			}
			return Db.st("1").put("message", Db.E(newCode("sms:" + phone)));
		case "/custlogin/save.do":
			return register(r.d("phone"), r.d("password"), r.s("zcm"));
		case "/custlogin/forgetPwd.do":
			phone = r.d("phones");
			if (Db.one("customers", "phone", phone) == null) {
				return Db.st("-1");
			}
			return Db.st("1").put("message", Db.E(newCode("reset:" + phone)));
		case "/custlogin/updateforget.do":
			phone = r.d("phones");
			c = Db.one("customers", "phone", phone);
			if (c == null) {
				return Db.st("-1");
			}
			if (!r.d("yzms").equals(Db.codes.get("reset:" + phone))) {
				return Db.st("2");
			}
			Db.codes.remove("reset:" + phone);
			return setPassword(c, r.d("passwords"));
		case "/custlogin/pwd.do":
			c = Db.one("customers", "phone", r.d("phones"));
			if (c == null) {
				return Db.st("-1");
			}
			if (!c.getString("password").equals(r.d("pwds"))) {
				return Db.st("2");
			}
			return setPassword(c, r.d("passwords"));
		case "/customer/find.do":
			c = r.cust("id");
			if (c == null) {
				return Db.st("-1");
			}
			return Db.st("1").put("message", Db.E(profile(c))).put("car", Db.E(cars(c)));
		case "/customer/perfectOne.do":
			c = r.cust("id");
			if (c == null) {
				return Db.st("-1");
			}
			JSONObject data = new JSONObject(r.d("data"));
			for (String key : new String[] { "name", "sex", "pleasure", "address" }) {
				if (data.optString(key, "").length() > 0) {
					c.put(key, data.getString(key));
				}
			}
			c.put("age", data.optInt("age", c.getInt("age")));
			return Db.st("1");
		case "/customer/perfectTwo.do":
			c = r.cust("id");
			if (c == null || r.fileNames.isEmpty()) {
				return Db.st("-1");
			}
			Db.uploads.put("/customer/" + c.get("id") + "/" + r.fileNames.get(0), r.fileData.get(0));
			c.put("photo", r.fileNames.get(0));
			return Db.st("1");
		case "/customer/updatePay.do":
			c = r.cust("customerIds");
			String pay = r.d("pays");
			if (c == null || !pay.matches("\\d{6}")) {
				return Db.st("-1");
			}
			c.put("payPwd", pay);
			return Db.st("1");
		case "/customer/findByPhone.do":
			c = Db.one("customers", "phone", r.d("phones"));
			if (c == null) {
				return Db.st("-1");
			}
			List<JSONObject> cars = Db.where("cars", "customerId", c.get("id"));
			return Db.st("1").put("customerId", c.get("id").toString())
					.put("carNumber", cars.isEmpty() ? "--" : cars.get(0).getString("carNumber"));
		case "/customer/ctoc.do":
			return give(r.cust("customerIds"), Db.one("customers", "id", r.d("cIds")), r.i("money", 0));
		case "/car/save.do":
			return saveCar(r);
		case "/car/update.do":
			return updateCar(r);
		case "/province/find.do":
			return regions(Db.t("provinces"), true);
		case "/city/find.do":
			return regions(Db.where("cities", "provinceCode", r.s("provinceCode")), true);
		case "/area/find.do":
			return regions(Db.where("areas", "cityCode", r.s("cityCode")), false);
		case "/vu/isUpdate.do":
			JSONObject v = Db.conf.getJSONObject("version");
			if (v.getInt("code") > Integer.parseInt(r.s("code").trim())) {
				return Db.st("1").put("version", v.getString("version"));
			}
			return Db.st("-1");
		case "/integral/find.do":
			c = r.cust("ids");
			if (c == null) {
				return Db.st("-1");
			}
			JSONObject out = Db.st("1");
			for (String key : new String[] { "cj", "question", "other", "redpack", "give", "xf" }) {
				out.put(key, String.valueOf(c.optInt(key)));
			}
			return out;
		case "/myfavorable/find.do":
			return myChits(r.cust("ids"));
		case "/feedback/save.do":
			JSONObject fb = new JSONObject(r.d("data"));
			c = Db.one("customers", "id", fb.optString("customerId"));
			if (c == null || fb.optString("content").trim().length() == 0) {
				return Db.st("-1");
			}
			Db.t("feedbacks").add(new JSONObject().put("customerId", c.get("id")).put("content", fb.getString("content"))
					.put("phone", fb.optString("phone", "--")).put("times", Db.now()));
			return Db.st("1");
		default:
			return null;
		}
	}

	private static String newCode(String key) {
		String code = Db.code();
		Db.codes.put(key, code);
		return code;
	}

	private static JSONObject setPassword(JSONObject c, String pwd) throws Exception {
		if (pwd.length() < 6 || pwd.length() > 16) {
			return Db.st("0");
		}
		c.put("password", pwd);
		return Db.st("1");
	}

	/** 注册：zcm 为邀请人的手机号（"--" 为无），邀请人得 inviteBonus 积分 */
	private static JSONObject register(String phone, String pwd, String zcm) throws Exception {
		if (!phone.matches("1\\d{10}") || pwd.length() < 6 || pwd.length() > 16) {
			return Db.st("0");
		}
		if (Db.one("customers", "phone", phone) != null) {
			return Db.st("2");
		}
		JSONObject inviter = null;
		if (zcm != null && zcm.trim().length() > 0 && !"--".equals(zcm.trim())) {
			inviter = Db.one("customers", "phone", zcm.trim());
			if (inviter == null) {
				return Db.st("3");
			}
			Db.gain(inviter, "other", Db.conf.getInt("inviteBonus"));
		}
		JSONObject c = new JSONObject().put("id", Db.nextId("customers", "id")).put("phone", phone).put("password", pwd)
				.put("payPwd", "--").put("name", "--").put("sex", "--").put("age", 0).put("pleasure", "--")
				.put("address", "--").put("photo", "--").put("integral", 0).put("gxd", 0)
				.put("inviter", inviter == null ? "--" : inviter.get("id").toString());
		for (String key : new String[] { "cj", "question", "other", "redpack", "give", "xf" }) {
			c.put(key, 0);
		}
		Db.t("customers").add(c);
		return Db.st("1");
	}

	private static String profile(JSONObject c) throws Exception {
		JSONObject p = new JSONObject();
		for (String key : new String[] { "id", "phone", "name", "sex", "age", "pleasure", "address", "photo", "integral", "payPwd" }) {
			p.put(key, c.get(key).toString());
		}
		return p.put("gxd", c.getInt("gxd")).toString();
	}

	private static String cars(JSONObject c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject car : Db.where("cars", "customerId", c.get("id"))) {
			JSONArray photos = new JSONArray();
			JSONArray src = car.getJSONArray("carphoto");
			for (int i = 0; i < src.length(); i++) {
				photos.put(new JSONObject().put("id", src.getJSONObject(i).get("id").toString())
						.put("carphotos", src.getJSONObject(i).getString("carphotos")));
			}
			out.put(new JSONObject().put("carId", car.get("carId").toString()).put("carNumber", car.getString("carNumber"))
					.put("carType", car.getString("carType")).put("carBand", car.getString("carBand"))
					.put("carPrice", String.valueOf(car.getDouble("carPrice"))).put("carphoto", photos));
		}
		return out.toString();
	}

	/** 积分转赠：余额不足、数量不合法或赠给自己时为 "2" */
	private static JSONObject give(JSONObject from, JSONObject to, int money) throws Exception {
		if (from == null || to == null) {
			return Db.st("-1");
		}
		if (from == to || !Db.spend(from, money)) {
			return Db.st("2");
		}
		Db.gain(to, "give", money);
		Db.t("transfers").add(new JSONObject().put("from", from.get("id")).put("to", to.get("id"))
				.put("money", money).put("times", Db.now()));
		return Db.st("1");
	}

	private static JSONObject saveCar(Req r) throws Exception {
		JSONObject c = r.cust("id");
		if (c == null) {
			return Db.st("-1");
		}
		JSONObject data = new JSONObject(r.d("data"));
		String plate = data.getString("carNumber").toUpperCase();
		if (Db.one("cars", "carNumber", plate) != null) {
			return Db.st("2");
		}
		JSONObject car = new JSONObject().put("carId", Db.nextId("cars", "carId")).put("customerId", c.get("id"))
				.put("carphoto", new JSONArray());
		fillCar(car, data, plate);
		addPhotos(car, r);
		Db.t("cars").add(car);
		return Db.st("1");
	}

	private static JSONObject updateCar(Req r) throws Exception {
		JSONObject car = Db.one("cars", "carId", r.d("carIds"));
		if (car == null) {
			return Db.st("-1");
		}
		JSONObject data = new JSONObject(r.d("update"));
		String plate = data.getString("carNumber").toUpperCase();
		JSONObject same = Db.one("cars", "carNumber", plate);
		if (same != null && same != car) {
			return Db.st("2");
		}
		fillCar(car, data, plate);
		String del = "," + r.d("deldate") + ",";
		JSONArray old = car.getJSONArray("carphoto");
		JSONArray kept = new JSONArray();
		for (int i = 0; i < old.length(); i++) {
			if (!del.contains("," + old.getJSONObject(i).get("id") + ",")) {
				kept.put(old.getJSONObject(i));
			}
		}
		car.put("carphoto", kept);
		addPhotos(car, r);
		return Db.st("1");
	}

	private static void fillCar(JSONObject car, JSONObject data, String plate) throws Exception {
		car.put("carNumber", plate).put("carType", data.optString("carType", "--"))
				.put("carBand", data.optString("carBand", "--"))
				.put("carPrice", Double.parseDouble(data.optString("carPrice", "0")));
	}

	/** 上传的车辆照片存到 /album/car/<客户id>/<文件名> */
	private static void addPhotos(JSONObject car, Req r) throws Exception {
		int id = 0;
		for (JSONObject other : Db.t("cars")) {
			JSONArray photos = other.getJSONArray("carphoto");
			for (int i = 0; i < photos.length(); i++) {
				id = Math.max(id, photos.getJSONObject(i).getInt("id"));
			}
		}
		for (int i = 0; i < r.fileNames.size(); i++) {
			String name = r.fileNames.get(i);
			Db.uploads.put("/car/" + car.get("customerId") + "/" + name, r.fileData.get(i));
			car.getJSONArray("carphoto").put(new JSONObject().put("id", ++id).put("carphotos", name));
		}
	}

	private static JSONObject regions(List<JSONObject> rows, boolean withCode) throws Exception {
		if (rows.isEmpty()) {
			return Db.st("-1");
		}
		JSONArray out = new JSONArray();
		for (JSONObject o : rows) {
			JSONObject item = new JSONObject().put("name", o.getString("name"));
			out.put(withCode ? item.put("code", o.getString("code")) : item);
		}
		return Db.st("1").put("message", out);
	}

	/** 我的券：status 1 有效，0 已用或过期 */
	private static JSONObject myChits(JSONObject c) throws Exception {
		List<JSONObject> mine = c == null ? null : Db.where("myfavorables", "customerId", c.get("id"));
		if (mine == null || mine.isEmpty()) {
			return Db.st("-1");
		}
		JSONArray rows = new JSONArray();
		for (JSONObject m : mine) {
			JSONObject f = Db.one("favorables", "id", m.get("favorableId"));
			JSONObject s = Db.store(f.get("storeId"));
			boolean valid = !m.getBoolean("used") && m.getLong("end") > System.currentTimeMillis();
			rows.put(new JSONObject().put("favorable", new JSONObject().put("storeId", s.getInt("id"))
					.put("storeName", s.getString("storeName")).put("photo", s.getString("photo"))
					.put("favorableMonery", f.getDouble("favorableMonery")).put("downConsume", f.getDouble("downConsume"))
					.put("times", m.getString("times"))
					.put("favorableTimes", m.getLong("end")).put("status", valid ? 1 : 0)));
		}
		return Db.st("1").put("rows", Db.E(rows));
	}
}
