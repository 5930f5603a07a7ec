/*
 * Stand-in for the app's back end: the surprise section's endpoints. myred/* (red packets),
 * cj/* (lottery), question/* (quiz).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: FunApi
 * @Description: 惊喜栏目接口：摇红包（每次用1点贡献度）、积分抽奖（每次 fee 积分）、答题（本地区未答过的题，答对得积分）
 */
final class FunApi {

	static JSONObject handle(String path, Req r) throws Exception {
		JSONObject c;
		JSONObject lottery = Db.conf.getJSONObject("lottery");
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray rows = new JSONArray();
		switch (path) {
		case "/myred/save.do":
			return shake(r.cust("id"), r.s("areas"));
		case "/myred/find.do":
			c = r.cust("customerIds");
			if (c != null) {
				list.addAll(Db.where("myreds", "customerId", c.get("id")));
			}
			if (list.isEmpty()) {
				return Db.st("-1");
			}
			Db.sortDesc(list, "times");
			double sum = 0;
			for (JSONObject o : list) {
				sum += o.getDouble("integral");
			}
			for (JSONObject o : Db.page(list, r)) {
				rows.put(new JSONObject().put("storeName", o.getString("storeName")).put("times", o.getString("times"))
						.put("integral", o.get("integral").toString()));
			}
			return Db.st("1").put("total", list.size()).put("sum", sum).put("rows", Db.E(rows));
		case "/myred/findGxd.do":
			c = r.cust("customerIds");
			return c == null ? Db.st("-1") : Db.st("1").put("gxd", c.get("gxd").toString());
		case "/cj/find.do":
			c = r.cust("customerIds");
			if (!lottery.getBoolean("running")) {
				return Db.st("-1");
			}
			if (c == null) {
				return Db.st("0");
			}
			return Db.st("1").put("cjphoto", lottery.getString("cjphoto")).put("integral", c.get("integral").toString());
		case "/cj/cjs.do":
			return spin(r.cust("customerIds"), lottery);
		case "/cj/cjl.do":
			for (JSONObject w : Db.t("winners")) {
				if (rows.length() < 20) {
					rows.put(new JSONObject().put("phone", w.getString("phone")).put("name", w.getString("name")));
				}
			}
			return Db.st("1").put("rows", Db.E(rows));
		case "/question/findAll.do":
			c = r.cust("customerIds");
			for (JSONObject q : Db.t("questions")) {
				if (c != null && answer(c, q.getInt("id")) == null && Db.inArea(r.s("areas"), q.getString("city"), null)) {
					list.add(q);
				}
			}
			if (list.isEmpty()) {
				return Db.st("-1");
			}
			Db.sortDesc(list, "times");
			for (JSONObject q : Db.page(list, r)) {
				JSONObject row = new JSONObject();
				for (String key : new String[] { "id", "question", "option1", "option2", "option3", "option4", "right",
						"integral", "storeName" }) {
					row.put(key, q.get(key));
				}
				rows.put(row);
			}
			return Db.st("1").put("total", list.size()).put("rows", Db.E(rows));
		case "/question/answer.do":
			c = r.cust("id");
			JSONObject q = Db.one("questions", "id", r.s("questionId"));
			if (c == null || q == null) {
				return Db.st("-1");
			}
			if (answer(c, q.getInt("id")) != null) {
				return Db.st("2");
			}
			Db.t("answers").add(new JSONObject().put("questionId", q.getInt("id")).put("customerId", c.get("id"))
					.put("times", Db.now()));
			Db.gain(c, "question", q.getInt("integral"));
			return Db.st("1");
		default:
			return null;
		}
	}

	private static JSONObject answer(JSONObject c, int questionId) {
		for (JSONObject a : Db.where("answers", "questionId", questionId)) {
			if (String.valueOf(a.opt("customerId")).equals(String.valueOf(c.opt("id")))) {
				return a;
			}
		}
		return null;
	}

	/** 摇红包：贡献度为0时摇不到（"2"），本地区红包已发完为 "-1" */
	private static JSONObject shake(JSONObject c, String areas) throws Exception {
		if (c == null) {
			return Db.st("0");
		}
		int gxd = c.getInt("gxd");
		if (gxd <= 0) {
			return Db.st("2");
		}
		List<JSONObject> pool = new ArrayList<JSONObject>();
		for (JSONObject p : Db.t("redpacks")) {
			if (p.getInt("count") > 0 && Db.inArea(areas, p.getString("city"), p.getString("district"))) {
				pool.add(p);
			}
		}
		if (pool.isEmpty()) {
			return Db.st("-1").put("gxd", String.valueOf(gxd));
		}
		JSONObject p = pool.get(Db.random.nextInt(pool.size()));
		p.put("count", p.getInt("count") - 1);
		c.put("gxd", gxd - 1);
		Db.gain(c, "redpack", p.getInt("integral"));
		Db.t("myreds").add(new JSONObject().put("id", Db.nextId("myreds", "id")).put("customerId", c.get("id"))
				.put("storeName", p.getString("storeName")).put("content", p.getString("content"))
				.put("integral", p.getInt("integral")).put("times", Db.now()));
		return Db.st("1").put("integral", String.valueOf(p.getInt("integral"))).put("storeName", p.getString("storeName"))
				.put("content", p.getString("content")).put("gxd", String.valueOf(gxd - 1));
	}

	/** 抽奖：扣 fee 积分，按权重抽格子（1 为未中奖），中奖积分记入 cj；integral 为抽奖后余额 + fee（app 显示时减去 fee） */
	private static JSONObject spin(JSONObject c, JSONObject lottery) throws Exception {
		if (c == null || !lottery.getBoolean("running")) {
			return Db.st("-1");
		}
		int fee = lottery.getInt("fee");
		if (!Db.spend(c, fee)) {
			return Db.st("2");
		}
		int total = 0;
		for (JSONObject p : Db.t("prizes")) {
			total += p.getInt("weight");
		}
		int pick = Db.random.nextInt(total);
		JSONObject prize = null;
		for (JSONObject p : Db.t("prizes")) {
			pick -= p.getInt("weight");
			if (prize == null && pick < 0) {
				prize = p;
			}
		}
		if (prize.getInt("integral") > 0) {
			Db.gain(c, "cj", prize.getInt("integral"));
			String phone = c.getString("phone");
			Db.t("winners").add(0, new JSONObject().put("phone", phone.substring(0, 3) + "****" + phone.substring(7))
					.put("name", prize.getString("name")).put("times", Db.now()));
		}
		return Db.st("1").put("cj", prize.get("slot").toString()).put("integral", String.valueOf(c.getInt("integral") + fee));
	}
}
