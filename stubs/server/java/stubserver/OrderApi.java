/*
 * Stand-in for the app's back end: booking, points purchase and store-QR payment endpoints.
 * order/*, io/*, qrc/*.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: OrderApi
 * @Description: 预约、积分购买服务、扫码支付接口。订单状态：0 取消，2 完成，3 洗车中，4 等待；服务记录（io）状态：0 未使用，1 已使用
 */
final class OrderApi {

	static JSONObject handle(String path, Req r) throws Exception {
		JSONObject c, s, o;
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray rows = new JSONArray();
		switch (path) {
		case "/order/publish.do":
			return publish(r.cust("id"), Double.parseDouble(r.s("x")), Double.parseDouble(r.s("y")), r.s("time"));
		case "/order/deleteOrder.do":
		case "/order/updateOrder.do":
			o = Db.one("publishes", "orderNumber", r.s("orderNumber"));
			if (o == null) {
				o = Db.one("orders", "orderNumber", r.s("orderNumber"));
			}
			if (o == null) {
				return Db.st("-1");
			}
			o.put("status", r.s("status"));
			return Db.st("1");
		case "/order/orders.do":
			c = r.cust("customerIds");
			s = r.store("storeIds");
			if (c == null || s == null) {
				return Db.st("-1");
			}
			if (openOrder(c, s) != null) {
				return Db.st("2");
			}
			Db.t("orders").add(new JSONObject().put("id", Db.nextId("orders", "id")).put("orderNumber", Db.number())
					.put("customerId", c.get("id")).put("storeId", s.get("id")).put("orderTime", r.s("orderTime"))
					.put("overbooking", Db.now()).put("status", "4").put("type", r.s("type")).put("est", 0));
			// 选定了响应的店，广播中的预约结束
			for (JSONObject p : Db.where("publishes", "customerId", c.get("id"))) {
				if ("1".equals(p.getString("status"))) {
					p.put("status", "2");
				}
			}
			return Db.st("1");
		case "/order/findAll.do":
			c = r.cust("customerIds");
			if (c != null) {
				list.addAll(Db.where("orders", "customerId", c.get("id")));
			}
			if (list.isEmpty()) {
				return Db.st("-1");
			}
			Db.sortDesc(list, "overbooking");
			for (JSONObject x : Db.page(list, r)) {
				s = Db.store(x.get("storeId"));
				rows.put(new JSONObject().put("storeName", s.getString("storeName")).put("storeId", s.getInt("id"))
						.put("storePhoto", s.getString("photo")).put("overbooking", x.getString("overbooking"))
						.put("orderNumber", x.getString("orderNumber")).put("orderTime", x.getString("orderTime"))
						.put("status", x.getString("status")));
			}
			return Db.st("1").put("total", list.size()).put("rows", Db.E(rows));
		case "/io/save.do":
			return buy(new JSONObject(r.d("data")));
		case "/io/getPayOrIn.do":
			c = r.cust("customerIds");
			if (c == null) {
				return Db.st("-1");
			}
			return Db.st("1").put("pay", c.getString("payPwd")).put("integral", c.getInt("integral"));
		case "/io/findAll.do":
			c = r.cust("ids");
			if (c != null) {
				list.addAll(Db.where("io", "customerId", c.get("id")));
			}
			if (list.isEmpty()) {
				return Db.st("-1");
			}
			Db.sortDesc(list, "tiems");
			for (JSONObject x : Db.page(list, r)) {
				rows.put(new JSONObject().put("storeName", x.getString("storeName")).put("tiems", x.getString("tiems"))
						.put("number", x.getString("number")).put("status", x.getString("status"))
						.put("itemsName", x.getString("itemsName")));
			}
			return Db.st("1").put("total", list.size()).put("rows", Db.E(rows));
		case "/qrc/isObject.do":
			c = r.cust("customerIds");
			s = r.store("storeIds");
			if (c == null || s == null) {
				return Db.st("0");
			}
			for (JSONObject x : Db.where("io", "customerId", c.get("id"))) {
				if ("0".equals(x.getString("status")) && x.get("storeId").toString().equals(s.get("id").toString())) {
					rows.put(new JSONObject().put("id", x.getInt("id")).put("storeName", x.getString("storeName"))
							.put("itemsName", x.getString("itemsName")));
				}
			}
			return Db.st(rows.length() > 0 ? "2" : "1").put("storeName", s.getString("storeName"))
					.put("sd", openOrder(c, s) != null ? "1" : "0").put("items", Db.E(rows));
		case "/qrc/finishOrder.do":
			o = Db.one("io", "id", r.d("ids"));
			if (o == null || !Db.store(o.get("storeId")).getString("telephone").equals(r.s("phone"))) {
				return Db.st("-1");
			}
			if (!"0".equals(o.getString("status"))) {
				return Db.st("2");
			}
			o.put("status", "1");
			c = Db.one("customers", "id", o.get("customerId"));
			c.put("gxd", c.getInt("gxd") + 1);
			return Db.st("1");
		case "/qrc/sd.do":
			c = r.cust("customerIds");
			s = Db.one("stores", "telephone", r.s("phone"));
			o = c == null || s == null ? null : openOrder(c, s);
			if (o == null) {
				return Db.st("-1");
			}
			o.put("status", "2");
			c.put("gxd", c.getInt("gxd") + 1);
			return Db.st("1");
		case "/qrc/dh.do":
			boolean chit = "2".equals(r.s("type"));
			if (Db.one(chit ? "customers" : "stores", "id", r.s("id")) == null) {
				return Db.st("-1");
			}
			String number = Db.number();
			Db.t("payorders").add(new JSONObject().put("number", number).put("type", r.s("type"))
					.put("refId", r.s("id")).put("status", 0).put("times", Db.now()));
			return Db.st("1").put("dh", number);
		case "/qrc/finishOnLine.do":
			return finishOnline(new JSONObject(r.d("data")), r.i("id", 0));
		case "/qrc/removeFavor.do":
			o = Db.one("myfavorables", "id", r.s("id"));
			if (o == null) {
				return Db.st("-1");
			}
			o.put("used", true);
			return Db.st("1");
		case "/qrc/findFavorable.do":
			c = r.cust("customerIds");
			s = r.store("storeIds");
			if (c == null || s == null) {
				return Db.st("-1");
			}
			for (JSONObject m : Db.where("myfavorables", "customerId", c.get("id"))) {
				JSONObject f = Db.one("favorables", "id", m.get("favorableId"));
				if (!m.getBoolean("used") && m.getLong("end") > System.currentTimeMillis()
						&& f.get("storeId").toString().equals(s.get("id").toString())) {
					rows.put(new JSONObject().put("id", m.getInt("id")).put("favorableMonery", f.getDouble("favorableMonery"))
							.put("downConsume", f.getDouble("downConsume")));
				}
			}
			return rows.length() == 0 ? Db.st("-1") : Db.st("1").put("myFavorable", rows);
		case "/qrc/isMoney.do":
		case "/qrc/finish.do":
			return pointsPay(path.equals("/qrc/finish.do"), r.cust("customerIds"), r.store("storeIds"),
					Integer.parseInt(r.d("moneys").trim()));
		default:
			return null;
		}
	}

	/** 客户在该店等待中或洗车中的预约 */
	private static JSONObject openOrder(JSONObject c, JSONObject s) {
		for (JSONObject o : Db.where("orders", "customerId", c.opt("id"))) {
			String st = o.optString("status");
			if (String.valueOf(o.opt("storeId")).equals(String.valueOf(s.opt("id"))) && ("4".equals(st) || "3".equals(st))) {
				return o;
			}
		}
		return null;
	}

	/** 广播预约：通知附近的洗车店（店家经推送回应）；没有车辆时为 "-1" */
	private static JSONObject publish(JSONObject c, double x, double y, String time) throws Exception {
		if (c == null) {
			return Db.st("0");
		}
		if (Db.where("cars", "customerId", c.get("id")).isEmpty()) {
			return Db.st("-1").put("storeNumber", "0").put("orderNumber", "");
		}
		JSONArray stores = new JSONArray();
		for (JSONObject s : Db.t("stores")) {
			if (s.getInt("industry") == 1
					&& Db.distance(x, y, s.getDouble("storeX"), s.getDouble("storeY")) <= Db.conf.getInt("nearRadius")) {
				stores.put(s.getInt("id"));
			}
		}
		String number = Db.number();
		Db.t("publishes").add(new JSONObject().put("orderNumber", number).put("customerId", c.get("id")).put("x", x)
				.put("y", y).put("time", time).put("status", "1").put("stores", stores).put("times", Db.now()));
		return Db.st("1").put("storeNumber", String.valueOf(stores.length())).put("orderNumber", number);
	}

	/** 用积分购买门店的服务项目 */
	private static JSONObject buy(JSONObject data) throws Exception {
		JSONObject c = Db.one("customers", "id", data.optString("customerId"));
		JSONObject item = Db.one("items", "id", data.optString("items_id"));
		if (c == null || item == null || !item.get("storeId").toString().equals(data.optString("storeId"))) {
			return Db.st("-1");
		}
		if (!Db.spend(c, data.getInt("integral"))) {
			return Db.st("2");
		}
		JSONObject s = Db.store(item.get("storeId"));
		Db.t("io").add(new JSONObject().put("id", Db.nextId("io", "id")).put("number", Db.number())
				.put("customerId", c.get("id")).put("storeId", s.get("id")).put("storeName", s.getString("storeName"))
				.put("items_id", item.getInt("id")).put("itemsName", item.getString("name"))
				.put("integral", data.getInt("integral")).put("status", "0").put("tiems", Db.now()).put("est", 0));
		return Db.st("1");
	}

	/** 积分付款：isMoney 登记待商家确认的付款（不扣分），finish 扣分并记给门店；余额不足为 "2" */
	private static JSONObject pointsPay(boolean finish, JSONObject c, JSONObject s, int money) throws Exception {
		if (c == null || s == null) {
			return Db.st("-1");
		}
		if (money <= 0 || c.getInt("integral") < money) {
			return Db.st("2");
		}
		JSONObject pay = null;
		for (JSONObject p : Db.where("payments", "customerId", c.get("id"))) {
			if ("waiting".equals(p.getString("status")) && p.get("storeId").toString().equals(s.get("id").toString())
					&& p.getInt("money") == money) {
				pay = p;
			}
		}
		if (pay == null) {
			pay = new JSONObject().put("id", Db.nextId("payments", "id")).put("customerId", c.get("id"))
					.put("storeId", s.get("id")).put("money", money).put("status", "waiting").put("times", Db.now());
			Db.t("payments").add(pay);
		}
		if (finish) {
			Db.spend(c, money);
			s.put("income", s.optInt("income") + money);
			pay.put("status", "done").put("times", Db.now());
		}
		return Db.st("1");
	}

	/** 网上支付完成：type 2 买券（id 为券），type 4 到店付款（id 为所用的我的券，0 为无） */
	private static JSONObject finishOnline(JSONObject data, int chitId) throws Exception {
		JSONObject order = Db.one("payorders", "number", data.optString("number"));
		if (order == null || order.getInt("status") == 1) {
			return Db.st("-1");
		}
		if ("2".equals(order.getString("type")) && chitId > 0) {
			JSONObject f = Db.one("favorables", "id", chitId);
			if (f == null || f.getInt("num") <= 0) {
				return Db.st("2");
			}
			f.put("num", f.getInt("num") - 1).put("remain", f.getInt("remain") + 1);
			Db.t("myfavorables").add(new JSONObject().put("id", Db.nextId("myfavorables", "id"))
					.put("customerId", order.get("refId").toString()).put("favorableId", chitId).put("used", false)
					.put("end", f.getLong("favorableTimes")).put("times", Db.now()));
		} else if (chitId > 0) {
			JSONObject m = Db.one("myfavorables", "id", chitId);
			if (m != null) {
				m.put("used", true);
			}
		}
		order.put("status", 1).put("customerId", data.optString("customerId"));
		return Db.st("1");
	}
}
