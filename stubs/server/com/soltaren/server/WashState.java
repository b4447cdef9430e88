/*
 * A small working replacement of the app's server (UCwashCar), which can't be had here:
 * its state, kept in memory and loaded from seed.json, and the rules of each service call.
 * Record field names are the app's bean field names, so Gson maps the answers onto them.
 */
package com.soltaren.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class WashState {
	static final String OK = "551001";
	static final String FAIL = "552001";

	static class City { String cityCode, cityName; }
	static class Group { String groupId, receiveBusName, cityCode, state, latitude, longitude, score, captainPhone; }
	static class Brand { String brandId, brandName; }
	static class Series { String car_typeId, brandId, car_type_name; }
	static class Msg { String message_Id, message_title, message_type, message_content, create_time, receive_phone, is_read; }
	static class User { String phone, password, nickname, userFavicon, prefere_code; long accBalance; }
	static class Car { String phone, carPlateNo, carModels, carColor, carRemark, carDisplacement, carVersion, carYear, carPhoto, addDate; }
	static class Roll { String rollId, phone, rollName, money, validDate, state, sendDate, sendCause; }
	static class Order {
		String orderId, userPhone, groupId, captainPhone, orderState, appointTime, parkLocal, carPlateNo, orderAmount,
				createTime, payTime, isEval, washId, washcar_type, rollId, link_man, order_content, link_phone,
				longitude, latitude, cityCode, return_cause, return_depict;
	}
	static class Trade { String tradeId, trade_phone, union_orderId, trade_money, real_money, trade_type, state, ceate_time, pay_time; }
	static class Eval { String groupId, orderId, score, evaContent, userPhone, createTime; }
	static class Feedback { String phone, feedback_content, feedback_type, createTime; }
	static class Charge {
		String id, object = "charge", channel, order_no, currency = "cny";
		long amount, created;
		boolean paid;
		transient String chargeType;
	}
	static class Reply {
		String errorCode, errorMsg;
		Object rows;
		Reply(String errorCode, String errorMsg, Object rows) { this.errorCode = errorCode; this.errorMsg = errorMsg; this.rows = rows; }
	}

	// loaded from the seed
	List<City> cities = new ArrayList<>();
	List<Group> groups = new ArrayList<>();
	List<Brand> brands = new ArrayList<>();
	List<Series> series = new ArrayList<>();
	List<Msg> messages = new ArrayList<>();
	Map<String, Long> bonus = new HashMap<>();
	List<User> users = new ArrayList<>();
	List<Car> cars = new ArrayList<>();
	List<Roll> rolls = new ArrayList<>();
	List<Order> orders = new ArrayList<>();
	List<Trade> trades = new ArrayList<>();
	List<Eval> evaluations = new ArrayList<>();
	// made while running
	transient List<Charge> charges = new ArrayList<>();
	transient List<Feedback> feedbacks = new ArrayList<>();
	transient Map<String, byte[]> images = new HashMap<>();
	// photos uploaded for a plate before its car is added (phone + plate -> path)
	transient Map<String, String> newCarPhotos = new HashMap<>();
	transient long seq = 900000;
	private transient final Gson gson = new Gson();

	/** One service call; null for a name that is not served. */
	Object call(String name, String phone, JsonObject p) {
		User u = user(phone);
		switch (name) {
		case "checkPhone":
			return u == null ? ok("该手机号可以注册", null) : no("该手机号已注册");
		case "userRegister":
			if (u != null) return no("该手机号已注册");
			newUser(phone).password = str(p, "password");
			return ok("注册成功", null);
		case "editPassword":
			if (u == null) return no("该用户不存在");
			u.password = str(p, "password");
			return ok("修改成功", null);
		case "userLogin": {
			if (u == null) u = newUser(phone);
			JsonArray list = new JsonArray();
			String rollCount = String.valueOf(count(rolls, r -> phone.equals(r.phone) && usable(r)));
			for (Car c : find(cars, c -> phone.equals(c.phone))) {
				JsonObject o = gson.toJsonTree(c).getAsJsonObject();
				o.addProperty("rollCount", rollCount);
				o.addProperty("prefere_code", u.prefere_code);
				list.add(o);
			}
			JsonObject login = new JsonObject();
			login.addProperty("nickname", u.nickname);
			login.addProperty("userFavicon", u.userFavicon);
			login.addProperty("prefere_code", u.prefere_code);
			login.add("list", list);
			return ok(login);
		}
		case "findAccBalance": {
			if (u == null) return no("该用户不存在");
			JsonObject o = new JsonObject();
			o.addProperty("accBalance", String.valueOf(u.accBalance));
			return ok(o);
		}
		case "checkCity":
			return first(cities, c -> c.cityCode.equals(str(p, "cityCode"))) != null ? ok(null) : no("当前城市暂未开通服务");
		case "findGroupList":
			return ok(near(str(p, "cityCode"), str(p, "latitude"), str(p, "longitude"), false));
		case "appointmentWashcar": {
			JsonObject o = new JsonObject();
			o.add("empGroup", near(str(p, "cityCode"), str(p, "latitude"), str(p, "longitude"), true));
			o.add("favorableRoll", gson.toJsonTree(find(rolls, r -> phone.equals(r.phone) && usable(r))));
			return ok(o);
		}
		case "findGroupInfo": {
			Group g = group(str(p, "groupId"));
			if (g == null) return no("洗车组不存在");
			List<Eval> evals = find(evaluations, e -> g.groupId.equals(e.groupId));
			evals.sort(Comparator.comparing((Eval e) -> e.createTime).reversed());
			JsonObject o = new JsonObject();
			o.add("empgroup", gson.toJsonTree(g));
			o.addProperty("totalCount", String.valueOf(count(orders, x -> g.groupId.equals(x.groupId) && "1006".equals(x.orderState))));
			o.add("orderEvaluate", gson.toJsonTree(evals));
			return ok(o);
		}
		case "findAllFavorableRoll": {
			List<Roll> mine = find(rolls, r -> phone.equals(r.phone));
			for (Roll r : mine)
				if ("1001".equals(r.state) && !usable(r)) r.state = "1003";
			return ok(page(mine, p));
		}
		case "rollTransfer": {
			String to = str(p, "transferPhone");
			Roll r = first(rolls, x -> x.rollId.equals(str(p, "rollId")) && phone.equals(x.phone) && usable(x));
			if (r == null) return no("该优惠券不可转让");
			if (to.isEmpty() || to.equals(phone)) return no("请输入朋友的手机号码");
			r.phone = to;
			return ok("转让成功", null);
		}
		case "createOrders": {
			Group g = group(str(p, "groupId"));
			if (g == null) return no("洗车组不存在");
			String rollId = str(p, "rollId");
			Roll r = first(rolls, x -> x.rollId.equals(rollId) && phone.equals(x.phone) && usable(x));
			if (!rollId.isEmpty() && r == null) return no("优惠券不可用");
			if (r != null) r.state = "1002";
			Order o = new Order();
			o.orderId = next();
			o.userPhone = phone;
			o.groupId = g.groupId;
			o.captainPhone = g.captainPhone;
			o.orderState = "1001";
			o.createTime = now();
			o.isEval = "0";
			for (String k : new String[] {"appointTime", "washId", "parkLocal", "orderAmount", "washcar_type", "longitude",
					"latitude", "cityCode", "rollId", "link_man", "order_content", "link_phone", "carPlateNo"})
				set(o, k, str(p, k));
			orders.add(o);
			JsonObject rows = new JsonObject();
			rows.addProperty("ordersId", o.orderId);
			return ok("下单成功", rows);
		}
		case "orderBalancePay": {
			Order o = order(str(p, "orderId"));
			if (o == null || !"1001".equals(o.orderState)) return no("订单不可支付");
			User payer = user(o.userPhone);
			long amount = Long.parseLong(o.orderAmount);
			if (payer == null || payer.accBalance < amount) return no("余额不足");
			payer.accBalance -= amount;
			Trade t = trade(payer.phone, o.orderId, o.orderAmount, o.orderAmount, "1002");
			t.state = "1002";
			t.pay_time = now();
			paid(o);
			return ok("支付成功", null);
		}
		case "createCharge": {
			String type = str(p, "chargeType"), no = str(p, "orderNo");
			boolean known = "1001".equals(type) ? order(no) != null
					: first(trades, t -> t.tradeId.equals(no) && "1001".equals(t.state)) != null;
			if (!known) return no("订单不存在");
			Charge c = new Charge();
			c.id = "ch_" + next();
			c.channel = str(p, "channel");
			c.amount = Long.parseLong(str(p, "amount"));
			c.order_no = no;
			c.created = System.currentTimeMillis() / 1000;
			c.chargeType = type;
			charges.add(c);
			return c;
		}
		case "chargeFinishOpertion": {
			Charge c = first(charges, x -> x.id.equals(str(p, "chargeId")) && !x.paid);
			if (c == null) return no("支付信息不存在");
			if ("1002".equals(c.chargeType)) {
				Trade t = first(trades, x -> x.tradeId.equals(c.order_no));
				if (!"1001".equals(t.state)) return no("该充值已完成");
				t.state = "1002";
				t.pay_time = now();
				User payer = user(t.trade_phone);
				payer.accBalance += Long.parseLong(t.real_money);
			} else {
				Order o = order(c.order_no);
				if (!"1001".equals(o.orderState)) return no("该订单已支付");
				paid(o);
			}
			c.paid = true;
			return ok("支付完成", null);
		}
		case "createTradeOrders": {
			if (u == null) return no("该用户不存在");
			String code = str(p, "prefere_code"), money = str(p, "trade_money");
			long real = Long.parseLong(money);
			if (!code.isEmpty() && !code.equals(u.prefere_code) && first(users, x -> code.equals(x.prefere_code)) != null)
				real += bonus.getOrDefault(money, 0L);
			Trade t = trade(phone, str(p, "union_orderId"), money, String.valueOf(real), str(p, "trade_type"));
			JsonObject rows = new JsonObject();
			rows.addProperty("tradeId", t.tradeId);
			return ok(rows);
		}
		case "findTradeOrders": {
			String type = str(p, "trade_type");
			List<Trade> done = find(trades, t -> phone.equals(t.trade_phone) && "1002".equals(t.state)
					&& ("0".equals(type) || type.equals(t.trade_type)));
			done.sort(Comparator.comparing((Trade t) -> t.pay_time).reversed());
			return done.isEmpty() ? no("没有交易记录") : ok(page(done, p));
		}
		case "findOrders": {
			List<Order> mine = find(orders, o -> phone.equals(o.userPhone));
			mine.sort(Comparator.comparing((Order o) -> o.createTime).thenComparing(o -> o.orderId).reversed());
			return ok(page(mine, p));
		}
		case "findOrderDetail": {
			Order o = order(str(p, "orderId"));
			return o == null ? no("订单不存在") : ok(o);
		}
		case "cancelOrder": {
			Order o = order(str(p, "orderId"));
			if (o == null) return no("订单不存在");
			int state = Integer.parseInt(o.orderState);
			if (state == 1004) return no("正在洗车，无法退单");
			if (state >= 1006) return no("订单已结束，无法退单");
			o.orderState = "1010";
			o.return_cause = str(p, "return_cause");
			o.return_depict = str(p, "return_depict");
			return ok("退单申请已提交", null);
		}
		case "confimWashcarFinish": {
			Order o = order(str(p, "orderId"));
			if (o == null || !"1005".equals(o.orderState)) return no("洗车尚未完成");
			o.orderState = "1006";
			return ok("确认成功", null);
		}
		case "orderEvaluate": {
			Group g = group(str(p, "groupId"));
			if (g == null) return no("洗车组不存在");
			Eval e = new Eval();
			e.groupId = g.groupId;
			e.orderId = str(p, "orderId");
			e.score = String.valueOf(Math.round(Double.parseDouble(str(p, "score"))));
			e.evaContent = str(p, "evaContent");
			e.userPhone = phone;
			e.createTime = now();
			evaluations.add(e);
			Order o = order(e.orderId);
			if (o != null) o.isEval = "1";
			List<Eval> all = find(evaluations, x -> g.groupId.equals(x.groupId));
			g.score = String.valueOf(Math.round(all.stream().mapToInt(x -> Integer.parseInt(x.score)).average().getAsDouble()));
			return ok("评价成功", null);
		}
		case "uploadImage": {
			if (str(p, "imgByte").isEmpty()) return no("请选择图片");
			String path = "upload/img" + next();
			newCarPhotos.put(phone + str(p, "carPlateNo"), path);
			images.put(path, java.util.Base64.getMimeDecoder().decode(str(p, "imgByte")));
			for (Car c : find(cars, c -> phone.equals(c.phone) && c.carPlateNo.equals(str(p, "carPlateNo"))))
				c.carPhoto = path;
			JsonObject rows = new JsonObject();
			rows.addProperty("imgPath", path);
			return ok("上传成功", rows);
		}
		case "editUserCarInfo": {
			String plate = str(p, "carPlateNo");
			Car c = first(cars, x -> phone.equals(x.phone) && x.carPlateNo.equals(plate));
			if ("1001".equals(str(p, "opType"))) {
				if (c != null) return no("该车辆已添加");
				c = new Car();
				c.phone = phone;
				c.addDate = now();
				c.carPhoto = newCarPhotos.remove(phone + plate);
				cars.add(c);
			} else if (c == null) {
				return no("该车辆不存在");
			}
			for (String k : new String[] {"carPlateNo", "carModels", "carColor", "carRemark", "carDisplacement", "carVersion", "carYear"})
				set(c, k, str(p, k));
			return ok("保存成功", null);
		}
		case "findUserCarInfo":
			return ok(find(cars, c -> phone.equals(c.phone)));
		case "deleteUserCar":
			return cars.removeIf(c -> phone.equals(c.phone) && c.carPlateNo.equals(str(p, "carPlateNo")))
					? ok("删除成功", null) : no("该车辆不存在");
		case "findAllCarBrand":
			return ok(brands);
		case "findCarTypeByBrandId":
			return ok(find(series, s -> s.brandId.equals(str(p, "brandId"))));
		case "feedback": {
			Feedback f = new Feedback();
			f.phone = phone;
			f.feedback_content = str(p, "feedback_content");
			f.feedback_type = str(p, "feedback_type");
			f.createTime = now();
			feedbacks.add(f);
			return ok("感谢您的反馈", null);
		}
		case "checkPrefereCode": {
			String code = str(p, "prefere_code");
			return !code.isEmpty() && (u == null || !code.equals(u.prefere_code)) && first(users, x -> code.equals(x.prefere_code)) != null
					? ok("邀请码可用", null) : no("邀请码无效");
		}
		case "systemMessage": {
			List<Msg> mine = find(messages, m -> m.receive_phone == null || m.receive_phone.isEmpty() || m.receive_phone.equals(phone));
			mine.sort(Comparator.comparing((Msg m) -> m.create_time).reversed());
			return ok(page(mine, p));
		}
		case "userLogout":
			return ok("已退出", null);
		default:
			return null;
		}
	}

	/** The page of one message, or null. */
	String messagePage(String id) {
		Msg m = first(messages, x -> x.message_Id.equals(id));
		return m == null ? null : "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + m.message_title
				+ "</title></head>\n<body><h3>" + m.message_title + "</h3>\n<p>" + m.create_time + "</p>\n<p>"
				+ m.message_content + "</p></body></html>\n";
	}

	User user(String phone) {
		return first(users, u -> u.phone.equals(phone));
	}

	Order order(String orderId) {
		return first(orders, o -> o.orderId.equals(orderId));
	}

	Roll roll(String rollId) {
		return first(rolls, r -> r.rollId.equals(rollId));
	}

	private Group group(String groupId) {
		return first(groups, g -> g.groupId.equals(groupId));
	}

	private User newUser(String phone) {
		User u = new User();
		u.phone = phone;
		u.nickname = phone;
		u.userFavicon = "";
		u.prefere_code = "YX" + next();
		users.add(u);
		return u;
	}

	private Trade trade(String phone, String unionId, String money, String real, String type) {
		Trade t = new Trade();
		t.tradeId = next();
		t.trade_phone = phone;
		t.union_orderId = unionId;
		t.trade_money = money;
		t.real_money = real;
		t.trade_type = type;
		t.state = "1001";
		t.ceate_time = now();
		trades.add(t);
		return t;
	}

	private void paid(Order o) {
		o.orderState = "1002";
		o.payTime = now();
	}

	/** The city's groups (only those taking orders, nearest first, when asked) with their distance from the point. */
	private JsonArray near(String cityCode, String lat, String lon, boolean taking) {
		List<Group> list = find(groups, g -> g.cityCode.equals(cityCode) && (!taking || "1001".equals(g.state)));
		double la = Double.parseDouble(lat.isEmpty() ? "0" : lat), lo = Double.parseDouble(lon.isEmpty() ? "0" : lon);
		if (taking) list.sort(Comparator.comparingDouble(g -> metres(la, lo, g)));
		JsonArray out = new JsonArray();
		for (Group g : list) {
			JsonObject o = gson.toJsonTree(g).getAsJsonObject();
			o.addProperty("distance", String.valueOf(Math.round(metres(la, lo, g))));
			out.add(o);
		}
		return out;
	}

	private static double metres(double lat, double lon, Group g) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(g.latitude));
		double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(g.longitude) - lon);
		double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** A coupon is usable while it is unused and its validDate ("" = no end) is not past. */
	private static boolean usable(Roll r) {
		return "1001".equals(r.state)
				&& (r.validDate == null || r.validDate.isEmpty() || r.validDate.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0);
	}

	private static <T> List<T> page(List<T> list, JsonObject p) {
		int size = str(p, "pageSize").isEmpty() ? list.size() : Integer.parseInt(str(p, "pageSize"));
		int num = str(p, "pageNum").isEmpty() ? 1 : Integer.parseInt(str(p, "pageNum"));
		int from = Math.min(list.size(), Math.max(0, (num - 1) * size));
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private static <T> List<T> find(List<T> list, Predicate<T> test) {
		List<T> out = new ArrayList<>();
		for (T t : list)
			if (test.test(t)) out.add(t);
		return out;
	}

	private static <T> T first(List<T> list, Predicate<T> test) {
		for (T t : list)
			if (test.test(t)) return t;
		return null;
	}

	private static <T> int count(List<T> list, Predicate<T> test) {
		return find(list, test).size();
	}

	private static void set(Object record, String field, String value) {
		try {
			record.getClass().getDeclaredField(field).set(record, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static String str(JsonObject p, String key) {
		JsonElement e = p == null ? null : p.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Reply ok(Object rows) {
		return ok("成功", rows);
	}

	private static Reply ok(String msg, Object rows) {
		return new Reply(OK, msg, rows);
	}

	private static Reply no(String msg) {
		return new Reply(FAIL, msg, null);
	}
}
