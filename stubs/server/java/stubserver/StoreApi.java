/*
 * Stand-in for the app's back end: store, favourite, rating, advert and coupon endpoints. st/*,
 * items/findItems, collect/*, est/*, nc/*, advert/rows, favorable/findfavor, bid/findPath.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: StoreApi
 * @Description: 门店、收藏、评价、资讯广告、代金券、轮播广告接口
 */
final class StoreApi {

	static JSONObject handle(String path, Req r) throws Exception {
		JSONObject c, s;
		List<JSONObject> list = new ArrayList<JSONObject>();
		switch (path) {
		case "/st/storeinfo.do":
			s = r.store("storeIds");
			if (s == null) {
				return Db.st("-1");
			}
			c = r.cust("customerIds");
			boolean coll = c != null && collect(c, s) != null;
			return Db.st("1").put("coll", coll ? 1 : 0).put("lineup", Db.E(lineup(s)))
					.put("estimate", Db.where("reviews", "storeId", s.get("id")).size()).put("store", Db.E(pub(s)));
		case "/st/findstoFHre.do":
			s = r.store("storeIds");
			if (s == null) {
				return Db.st("-1");
			}
			return Db.st("1").put("storeAddress", s.getString("storeAddress")).put("y", s.getDouble("storeY"))
					.put("x", s.getDouble("storeX"));
		case "/st/findAreas.do":
			for (JSONObject o : Db.t("stores")) {
				if (o.optInt("free") == 1 && Db.inArea(r.s("areas"), o.getString("city"), null)) {
					list.add(pub(o));
				}
			}
			return list.isEmpty() ? Db.st("-1") : Db.st("1").put("rows", Db.E(new JSONArray(list)));
		case "/st/select.do":
			String name = r.s("name") == null ? "" : r.s("name").trim();
			// 热点商家页打开时以 name=1 查询本城全部门店
			name = "1".equals(name) ? "" : name;
			boolean wash = "1".equals(r.s("type"));
			for (JSONObject o : Db.t("stores")) {
				if ((o.getInt("industry") == 1) == wash && Db.inArea(r.s("areas"), o.getString("city"), null)
						&& o.getString("storeName").contains(name)) {
					list.add(pub(o));
				}
			}
			return list.isEmpty() ? Db.st("-1") : Db.st("1").put("rows", Db.E(new JSONArray(list)));
		case "/st/near.do":
			return near(Double.parseDouble(r.s("x")), Double.parseDouble(r.s("y")));
		case "/items/findItems.do":
			s = r.store("storeIds");
			if (s == null) {
				return Db.st("-1").put("favora", "0");
			}
			JSONArray items = new JSONArray();
			for (JSONObject o : Db.where("items", "storeId", s.get("id"))) {
				items.put(new JSONObject().put("id", o.getInt("id")).put("name", o.getString("name"))
						.put("integral", o.getInt("integral")));
			}
			// favora：该店在售的券数
			JSONObject out = Db.st(items.length() == 0 ? "-1" : "1")
					.put("favora", String.valueOf(Db.where("favorables", "storeId", s.get("id")).size()));
			return items.length() == 0 ? out : out.put("rows", Db.E(items));
		case "/collect/saves.do":
			c = r.cust("customerIds");
			s = r.store("storeIds");
			if (c == null || s == null) {
				return Db.st("-1");
			}
			if (collect(c, s) == null) {
				Db.t("collects").add(new JSONObject().put("id", Db.nextId("collects", "id")).put("customerId", c.get("id"))
						.put("storeId", s.get("id")));
			}
			return Db.st("1");
		case "/collect/findCollect.do":
			c = r.cust("customerIds");
			s = r.store("storeIds");
			JSONObject found = c == null || s == null ? null : collect(c, s);
			return found == null ? Db.st("-1") : Db.st("1").put("collectId", found.getInt("id"));
		case "/collect/del.do":
			return Db.t("collects").remove(Db.one("collects", "id", r.s("id"))) ? Db.st("1") : Db.st("-1");
		case "/collect/find.do":
		case "/collect/findStore.do":
			c = r.cust("customerIds");
			JSONArray stores = new JSONArray();
			for (JSONObject o : c == null ? list : Db.where("collects", "customerId", c.get("id"))) {
				s = Db.store(o.get("storeId"));
				if (path.equals("/collect/find.do") || s.getInt("industry") == 1) {
					stores.put(new JSONObject().put("store", pub(s)));
				}
			}
			return stores.length() == 0 ? Db.st("-1") : Db.st("1").put("message", Db.E(stores));
		case "/est/rows.do":
			s = r.store("ids");
			if (s == null) {
				return Db.st("-1");
			}
			String type = r.s("mType");
			for (JSONObject o : Db.where("reviews", "storeId", s.get("id"))) {
				boolean good = avg(o) >= 3;
				if ("2".equals(type) || ("1".equals(type) && good) || ("0".equals(type) && !good)) {
					list.add(o);
				}
			}
			Db.sortDesc(list, "times");
			JSONArray rows = new JSONArray();
			for (JSONObject o : Db.page(list, r)) {
				rows.put(new JSONObject().put("name", o.getString("name")).put("service", o.getString("service"))
						.put("times", o.getString("times")).put("attitude", o.getDouble("attitude"))
						.put("surroundings", o.getDouble("surroundings")).put("skill", o.getDouble("skill"))
						.put("estFeedBack", o.getJSONArray("estFeedBack")));
			}
			return Db.st("1").put("total", list.size()).put("rows", Db.E(rows));
		case "/est/getSum.do":
			s = r.store("ids");
			if (s == null) {
				return Db.st("-1");
			}
			out = Db.st("1");
			List<JSONObject> reviews = Db.where("reviews", "storeId", s.get("id"));
			for (String key : new String[] { "skill", "attitude", "surroundings" }) {
				double sum = 0;
				for (JSONObject o : reviews) {
					sum += o.getDouble(key);
				}
				out.put(key, reviews.isEmpty() ? 0 : round(sum / reviews.size()));
			}
			return out;
		case "/est/save.do":
			return saveReview(r);
		case "/nc/find.do":
			return toRate(r.cust("ids"));
		case "/nc/singles.do":
			c = r.cust("ids");
			for (JSONObject o : Db.where("reviews", "number", r.s("number"))) {
				if (c != null && String.valueOf(o.get("customerId")).equals(c.get("id").toString())) {
					return Db.st("1").put("est", Db.E(new JSONObject().put("attitude", o.getDouble("attitude"))
							.put("skill", o.getDouble("skill")).put("surroundings", o.getDouble("surroundings"))
							.put("service", o.getString("service"))));
				}
			}
			return Db.st("-1");
		case "/advert/rows.do":
			list.addAll(Db.t("adverts"));
			if (list.isEmpty()) {
				return Db.st("-1");
			}
			Db.sortDesc(list, "times");
			rows = new JSONArray();
			for (JSONObject o : Db.page(list, r)) {
				s = Db.store(o.get("storeId"));
				rows.put(new JSONObject().put("id", o.getInt("id")).put("storeId", s.getInt("id"))
						.put("storeName", s.getString("storeName")).put("title", o.getString("title"))
						.put("content", o.getString("content")).put("times", o.getString("times"))
						.put("queryNum", o.getString("queryNum")).put("storePhoto", s.getString("photo"))
						.put("adPhotos", o.getJSONArray("adPhotos")));
			}
			return Db.st("1").put("total", list.size()).put("rows", rows);
		case "/favorable/findfavor.do":
			for (JSONObject f : Db.t("favorables")) {
				s = Db.store(f.get("storeId"));
				if (Db.inArea(r.s("areas"), s.getString("city"), null) && f.getLong("favorableTimes") > System.currentTimeMillis()) {
					list.add(f);
				}
			}
			rows = new JSONArray();
			for (JSONObject f : Db.page(list, r)) {
				s = Db.store(f.get("storeId"));
				rows.put(new JSONObject().put("id", f.getInt("id")).put("storeId", s.getInt("id"))
						.put("storeName", s.getString("storeName")).put("photo", s.getString("photo"))
						.put("phone", s.getString("telephone")).put("money", f.getDouble("money"))
						.put("favorableMonery", f.getDouble("favorableMonery")).put("num", f.getInt("num"))
						.put("remain", f.getInt("remain")).put("content", f.getString("content"))
						.put("times", f.getString("times")).put("favorableTimes", f.getLong("favorableTimes")));
			}
			return Db.st(list.isEmpty() ? "-1" : "1").put("total", list.size()).put("rows", Db.E(rows));
		case "/bid/findPath.do":
			String area = r.d("areas");
			rows = new JSONArray();
			for (JSONObject b : Db.t("bids")) {
				if (Db.inArea(area, b.getString("city"), b.getString("district"))) {
					rows.put(new JSONObject().put("storeId", b.get("storeId").toString()).put("photo", b.getString("photo"))
							.put("page", b.get("page").toString()));
				}
			}
			return Db.st("1").put("rows", Db.E(rows));
		default:
			return null;
		}
	}

	/** 门店对外的资料；score 为各评价均分的平均（无评价时用播种值），collect 为收藏数 */
	static JSONObject pub(JSONObject s) throws Exception {
		double score = s.getDouble("score");
		List<JSONObject> reviews = Db.where("reviews", "storeId", s.get("id"));
		if (!reviews.isEmpty()) {
			double sum = 0;
			for (JSONObject o : reviews) {
				sum += avg(o);
			}
			score = round(sum / reviews.size());
		}
		JSONObject p = new JSONObject();
		for (String key : new String[] { "id", "industry", "storeName", "storeAddress", "telephone", "principalPhone",
				"storeX", "storeY", "recommend", "photo", "storePhoto" }) {
			p.put(key, s.get(key));
		}
		return p.put("phone", s.getString("telephone")).put("score", score)
				.put("collect", Db.where("collects", "storeId", s.get("id")).size());
	}

	/** 排队数：该店等待中（4）和洗车中（3）的预约 */
	static int lineup(JSONObject s) throws Exception {
		int n = 0;
		for (JSONObject o : Db.where("orders", "storeId", s.get("id"))) {
			n += "4".equals(o.optString("status")) || "3".equals(o.optString("status")) ? 1 : 0;
		}
		return n;
	}

	/** 附近（nearRadius 米内）的洗车店，由近到远 */
	private static JSONObject near(final double x, final double y) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : Db.t("stores")) {
			if (o.getInt("industry") == 1
					&& Db.distance(x, y, o.getDouble("storeX"), o.getDouble("storeY")) <= Db.conf.getInt("nearRadius")) {
				list.add(o);
			}
		}
		if (list.isEmpty()) {
			return Db.st("-1");
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				try {
					return Double.compare(Db.distance(x, y, a.getDouble("storeX"), a.getDouble("storeY")),
							Db.distance(x, y, b.getDouble("storeX"), b.getDouble("storeY")));
				} catch (Exception e) {
					return 0;
				}
			}
		});
		JSONArray out = new JSONArray();
		for (JSONObject o : list) {
			out.put(pub(o));
		}
		return Db.st("1").put("store", Db.E(out));
	}

	private static JSONObject collect(JSONObject c, JSONObject s) {
		for (JSONObject o : Db.where("collects", "customerId", c.opt("id"))) {
			if (String.valueOf(o.opt("storeId")).equals(String.valueOf(s.opt("id")))) {
				return o;
			}
		}
		return null;
	}

	private static double avg(JSONObject review) throws Exception {
		return (review.getDouble("skill") + review.getDouble("attitude") + review.getDouble("surroundings")) / 3;
	}

	private static double round(double v) {
		return Math.round(v * 10) / 10.0;
	}

	/** 可评价的记录：已用的服务（io 状态1）与已完成的预约（订单状态2） */
	private static JSONObject toRate(JSONObject c) throws Exception {
		if (c == null) {
			return Db.st("-1");
		}
		JSONArray items = new JSONArray(), orders = new JSONArray();
		for (JSONObject o : Db.where("io", "customerId", c.get("id"))) {
			if ("1".equals(o.getString("status"))) {
				JSONObject s = Db.store(o.get("storeId"));
				items.put(new JSONObject().put("id", o.getInt("id")).put("storeId", s.getInt("id"))
						.put("storeName", s.getString("storeName")).put("storePhoto", s.getString("photo"))
						.put("tiems", o.getString("tiems")).put("est", o.getInt("est")).put("number", o.getString("number")));
			}
		}
		for (JSONObject o : Db.where("orders", "customerId", c.get("id"))) {
			if ("2".equals(o.getString("status"))) {
				JSONObject s = Db.store(o.get("storeId"));
				orders.put(new JSONObject().put("id", o.getInt("id")).put("storeId", s.getInt("id"))
						.put("storeName", s.getString("storeName")).put("storePhoto", s.getString("photo"))
						.put("overbooking", o.getString("overbooking")).put("est", o.getInt("est"))
						.put("orderNumber", o.getString("orderNumber")));
			}
		}
		return Db.st("1").put("items", Db.E(items)).put("order", Db.E(orders));
	}

	/** 评价一条记录（type 1 服务，2 预约）；记录须属于该客户与门店且未评价 */
	private static JSONObject saveReview(Req r) throws Exception {
		JSONObject data = new JSONObject(r.d("data"));
		JSONObject c = Db.one("customers", "id", data.optString("customerId"));
		boolean service = "1".equals(r.s("type"));
		JSONObject rec = Db.one(service ? "io" : "orders", "id", r.d("ids"));
		if (c == null || rec == null || !rec.get("customerId").toString().equals(c.get("id").toString())
				|| !rec.get("storeId").toString().equals(data.optString("storeId"))) {
			return Db.st("-1");
		}
		if (rec.getInt("est") == 1) {
			return Db.st("2");
		}
		rec.put("est", 1);
		String name = c.getString("name");
		if ("--".equals(name)) {
			name = c.getString("phone").substring(0, 3) + "****" + c.getString("phone").substring(7);
		}
		String comment = data.optString("service", "--");
		Db.t("reviews").add(new JSONObject().put("id", Db.nextId("reviews", "id")).put("storeId", rec.getInt("storeId"))
				.put("customerId", c.get("id")).put("name", name).put("skill", data.getDouble("skill"))
				.put("attitude", data.getDouble("attitude")).put("surroundings", data.getDouble("surroundings"))
				.put("service", comment.trim().length() == 0 ? "--" : comment).put("times", Db.now())
				.put("type", r.s("type")).put("recordId", rec.get("id"))
				.put("number", rec.getString(service ? "number" : "orderNumber")).put("estFeedBack", new JSONArray()));
		return Db.st("1");
	}
}
