// Stand-in for the app's backend: wallet, pay password, ledger, redeem codes, products, Ping++ orders (left unpaid: only zero-price ones complete), coupons, discount packages, contracts, card orders, e-bike cards and the company account.
package backend;

import static backend.Backend.a;
import static backend.Backend.dbl;
import static backend.Backend.error;
import static backend.Backend.fail;
import static backend.Backend.items;
import static backend.Backend.money;
import static backend.Backend.now;
import static backend.Backend.num;
import static backend.Backend.o;
import static backend.Backend.one;
import static backend.Backend.str;

import backend.Backend.Req;
import backend.Store.Account;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class Money {

	private Money() {
	}

	static JsonObject avatar(Backend b, String name) {
		String img = b.img(name);
		return o("small_url", img, "large_url", img, "org_url", img, "remote_url", img);
	}

	// ---- orders that go on to Ping++ ----

	/** Creates a pending order; a zero-price one is complete at once ({"is_zero":true}), any other answers a Ping++ charge. */
	static JsonObject order(Backend b, Req r, Account a, String kind, JsonObject item, double amount, String name) {
		Store s = b.store;
		String channel = r.has("channel") ? r.s("channel") : "alipay";
		JsonObject order = o("id", s.id(), "user_id", a.id, "number", s.number(kind.substring(0, 2).toUpperCase()), "kind",
				kind, "item_id", num(item, "id"), "name", name, "amount", money(amount), "channel", channel, "card_number",
				r.s("card_number"), "consignee_id", r.s("consignee_id"), "remark", r.s("remark") + r.s("etc"), "paid", false,
				"paid_at", 0, "created_at", now());
		s.table("orders").add(0, order);
		if (amount < 0.005) {
			paid(b, order);
			return o("is_zero", true, "order_no", str(order, "number"), "channel", channel);
		}
		// Mimics a Ping++ charge object, with amounts in fen (round(amount * 100), so 12.5 becomes
		// 1250). Unlike a real Ping++ charge, its id is a random string made here rather than one
		// issued by Ping++. Its credential also holds an empty object under the channel key, where
		// Ping++ would put that channel's payment parameters.
		return o("id", "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24), "object", "charge", "created",
				now(), "livemode", false, "paid", false, "refunded", false, "app", "app_eagle_stand_in", "channel", channel,
				"order_no", str(order, "number"), "client_ip", "127.0.0.1", "amount", Math.round(amount * 100), "amount_settle",
				Math.round(amount * 100), "currency", "cny", "subject", name, "body", name, "time_paid", null, "time_expire",
				now() + 7200, "credential", o("object", "credential", channel, o()), "description", null);
	}

	/** What a paid order brings: shields, a card order, a coupon, a package, a contract, a settled bill. */
	static void paid(Backend b, JsonObject order) {
		Store s = b.store;
		Account a = s.byId(num(order, "user_id"));
		order.addProperty("paid", true);
		order.addProperty("paid_at", now());
		JsonObject item = s.seedItem(str(order, "kind").equals("contract") ? "contract_packages"
				: str(order, "kind").equals("discount_package") ? "discount_packages"
						: str(order, "kind").equals("promo_coupon") ? "coupons" : "products", num(order, "item_id"));
		switch (str(order, "kind")) {
		case "recharge":
			s.book(a, dbl(order, "amount") + num(item, "handsel"), "RECHARGE", "充值");
			s.bonus(a, "chongzhi", str(order, "number"));
			break;
		case "bike_recharge":
			JsonObject card = s.find("bike_cards", "card_number", str(order, "card_number"));
			if (card != null) cardBook(s, card, dbl(order, "amount") + num(item, "handsel"), "充值", "在线充值");
			break;
		case "gouka":
			s.table("card_orders").add(0, o("id", s.id(), "user_id", a.id, "order_number", str(order, "number"), "name",
					str(item, "name"), "consignee_id", str(order, "consignee_id"), "shipments_state", "待发货", "created_at", now()));
			s.bonus(a, "gouka", str(order, "number"));
			break;
		case "promo_coupon":
			JsonObject c = o("id", s.id(), "user_id", a.id, "promo_id", num(item, "id"), "order_number", str(order, "number"),
					"consumer_code", String.format("%08d", s.random.nextInt(100000000)), "promo_coupon_state", "立即使用",
					"created_at", now(), "updated_at", now());
			s.table("my_coupons").add(0, c);
			order.addProperty("coupon_id", num(c, "id"));
			s.bonus(a, "promo_coupon", str(order, "number"));
			break;
		case "discount_package":
			JsonObject p = item.deepCopy();
			p.addProperty("package_id", num(item, "id"));
			p.addProperty("id", s.id());
			p.addProperty("user_id", a.id);
			p.addProperty("order_number", str(order, "number"));
			p.addProperty("car_shield_total", str(item, "car_shield"));
			p.addProperty("bike_shield_total", str(item, "bike_shield"));
			p.addProperty("bought_at", now());
			p.addProperty("zhifu_fangshi", "wx".equals(str(order, "channel")) ? "微信" : "支付宝");
			s.table("my_packages").add(0, p);
			break;
		case "contract":
			JsonObject k = o("id", s.id(), "user_id", a.id, "package_id", num(item, "id"), "number", str(order, "number"),
					"amount", str(order, "amount"), "auto_renew", 1, "created_at", now());
			s.table("contracts").add(0, k);
			s.table("bills").add(0, o("id", s.id(), "user_id", a.id, "contract_id", num(k, "id"), "type", 1, "date",
					Store.day(now()).substring(5, 7) + "月", "shield", String.valueOf(num(item, "shield")), "amount",
					str(item, "price"), "pay_state", 0, "name", str(item, "name"), "giving_shield",
					String.valueOf(num(item, "giving_shield")), "other_amount", "0"));
			break;
		case "bill":
			JsonObject bill = s.find("bills", "id", String.valueOf(num(order, "item_id")));
			if (bill != null) bill.addProperty("pay_state", 1);
			break;
		default:
		}
	}

	static JsonObject myOrder(Store s, Account a, String number) {
		for (JsonObject o : s.mine("orders", a)) if (number.equals(str(o, "number"))) return o;
		return null;
	}

	// ---- packages and cards used to pay a charge ----

	static boolean active(JsonObject p) {
		return !"0".equals(str(p, "valid_days")) && now() < num(p, "bought_at") + 86400L * Math.max(1, num(p, "valid_days"));
	}

	static List<JsonObject> packages(Store s, Account a, boolean bike) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : s.mine("my_packages", a)) {
			if (active(p) && dbl(p, bike ? "bike_shield" : "car_shield") > 0) out.add(myPackageJson(p));
		}
		return out;
	}

	static JsonObject myPackage(Store s, Account a, int id, boolean bike) {
		for (JsonObject p : s.mine("my_packages", a)) {
			if (num(p, "id") == id && active(p) && dbl(p, bike ? "bike_shield" : "car_shield") > 0) return p;
		}
		throw fail(537, "套餐不可用，请选择其他支付方式");
	}

	static JsonObject myPackageJson(JsonObject p) {
		JsonObject out = p.deepCopy();
		out.addProperty("payment_method", "discount_package");
		if (!p.has("zhifu_fangshi")) out.addProperty("zhifu_fangshi", "套餐");
		out.addProperty("active_status", active(p) ? "生效中" : "yiguo");
		out.addProperty("is_actived", active(p));
		out.addProperty("state", active(p) ? "生效中" : "已过期");
		out.addProperty("actived_time_start", Store.day(num(p, "bought_at")));
		out.addProperty("actived_time_end", Store.day(num(p, "bought_at") + 86400L * num(p, "valid_days")));
		out.addProperty("created_at", num(p, "bought_at"));
		out.add("my_discount_package_promo_coupons", new JsonArray());
		out.add("my_discount_package_gifts", p.has("discount_package_gifts") ? p.get("discount_package_gifts") : new JsonArray());
		return out;
	}

	static void cardBook(Store s, JsonObject card, double amount, String type, String desc) {
		card.addProperty("list_price", Math.round((dbl(card, "list_price") + amount) * 100) / 100.0);
		s.table("card_details").add(0, o("id", s.id(), "card_number", str(card, "card_number"), "created_at",
				Store.time(now()), "updated_at", now(), "type", type, "consume_type", amount < 0 ? "充电消费" : "充值",
				"trading_price", money(Math.abs(amount)), "user_product_price", money(dbl(card, "list_price")), "after_shield",
				money(dbl(card, "list_price")), "desc", desc));
	}

	static JsonObject useCard(Store s, Account a, String number, double cost) {
		JsonObject card = s.find("bike_cards", "card_number", number);
		if (card == null || num(card, "user_id") != a.id) throw fail(537, "请选择您绑定的充电卡");
		if (num(card, "lock_status") != 0) throw fail(537, "该充电卡已锁定");
		if (dbl(card, "list_price") < cost) throw fail(509, "充电卡余额不足");
		cardBook(s, card, -cost, "SalesRecord::CardConsumeOrder", "电单车充电");
		return card;
	}

	/** What a company user may still charge today (kWh), or 无限制. */
	static String companyLeft(Store s, Account a) {
		double cap = dbl(a.firm, "daily_kwh");
		return cap <= 0 ? "无限制" : money(Math.max(0, cap - today(s, a)));
	}

	static double today(Store s, Account a) {
		double kwh = 0;
		for (Charging.Rec r : s.records) if (r.owner == a && Store.day(r.created).equals(Store.day(now()))) kwh += r.kwh;
		return kwh;
	}

	// ---- shapes ----

	static JsonObject product(Backend b, JsonObject p) {
		return o("id", num(p, "id"), "name", str(p, "name"), "slogon", str(p, "slogon"), "etc", "", "price", dbl(p, "price"),
				"raw_price", dbl(p, "price"), "list_price", money(dbl(p, "price") + num(p, "handsel")), "handsel",
				num(p, "handsel"), "state", "", "starts_at", "", "due_at", "", "corner_img", null, "discount_img", null, "created_at",
				0, "updated_at", 0);
	}

	static List<JsonObject> products(Backend b, String list) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : b.store.seed.getAsJsonArray("products")) {
			if (list.equals(str(e.getAsJsonObject(), "list"))) out.add(product(b, e.getAsJsonObject()));
		}
		return out;
	}

	static int sold(Store s, String kind, int id) {
		int n = 0;
		for (JsonObject o : s.table("orders")) if (kind.equals(str(o, "kind")) && num(o, "item_id") == id && o.get("paid").getAsBoolean()) n++;
		return n;
	}

	static JsonArray stores(Req r, JsonObject c) {
		JsonArray out = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("stores")) {
			JsonObject st = e.getAsJsonObject();
			out.add(o("name", str(st, "name"), "address", str(st, "address"), "latitude", dbl(st, "lat"), "longitude",
					dbl(st, "lng"), "content", "", "phone", str(st, "phone"), "contact_person", "", "contact_phone",
					str(st, "phone"), "current_distance", Stations.km(r, st)));
		}
		return out;
	}

	/** A coupon on sale; `detail` adds the detail page's fields. */
	static JsonObject coupon(Backend b, Req r, JsonObject c, boolean detail) {
		JsonObject out = o("id", num(c, "id"), "title", str(c, "title"), "effective_time", str(c, "effective_time"),
				"promo_content", str(c, "promo_content"), "promo_price", str(c, "promo_price"), "real_price",
				str(c, "real_price"), "business_store_name", str(c, "store"), "business_store_content", str(c, "promo_content"),
				"number_limit_type", "1", "number_limit", "1", "etc", "", "promo_rule", str(c, "rule"), "status",
				Store.day(now()).compareTo(str(c, "ends")) > 0 ? "已过期" : "未过期",
				"seller_over_state", "on_sale", "avatar", avatar(b, "coupon-" + num(c, "id")), "exclusions", "", "appointment", "",
				"need_appointment", false, "updated_at", 0);
		int sold = sold(b.store, "promo_coupon", num(c, "id"));
		if (detail) {
			out.addProperty("selled_count", sold);
			out.add("refund_type", a("随时退", "过期退"));
			out.addProperty("info_img", b.img("coupon-info-" + num(c, "id")));
			out.addProperty("about_service", "1");
			out.addProperty("combo_content", str(c, "promo_content"));
			out.add("image_content", a(b.img("coupon-" + num(c, "id") + "-1")));
			out.add("branch_store_list", stores(r, c));
			out.addProperty("state", "");
			out.addProperty("created_at", "2017-08-01");
		} else {
			out.addProperty("selled_count", String.valueOf(sold));
			out.addProperty("refund_type", "随时退");
			out.addProperty("created_at", 0);
		}
		return out;
	}

	/** 立即使用 until its end date, then 已过期; 退款中 / 已退款 as refunds go. */
	static String couponState(Backend b, JsonObject mine) {
		JsonObject c = b.store.seedItem("coupons", num(mine, "promo_id"));
		String st = str(mine, "promo_coupon_state");
		if ("立即使用".equals(st) && Store.day(now()).compareTo(str(c, "ends")) > 0) return "已过期";
		return st;
	}

	static JsonObject myCoupon(Backend b, JsonObject mine) {
		JsonObject c = b.store.seedItem("coupons", num(mine, "promo_id"));
		String st = couponState(b, mine);
		return o("id", num(mine, "id"), "title", str(c, "title"), "state", "立即使用".equals(st) ? "未使用" : st,
				"effective_time", str(c, "effective_time"), "consumer_code", str(mine, "consumer_code"), "etc", "",
				"order_source", "app", "valid_state", st, "created_at", num(mine, "created_at"), "updated_at",
				num(mine, "updated_at"));
	}

	static JsonObject shopOrder(Backend b, JsonObject order, boolean numericCoupon) {
		Store s = b.store;
		JsonObject c = s.seedItem("coupons", num(order, "item_id"));
		JsonObject mine = order.has("coupon_id") ? s.find("my_coupons", "id", str(order, "coupon_id")) : null;
		return o("id", num(order, "id"), "order_number", str(order, "number"), "order_type_name", "优惠券", "amount",
				str(order, "amount"), "payment_type", str(order, "channel"), "paid_at",
				order.get("paid").getAsBoolean() ? Store.time(num(order, "paid_at")) : "", "consumer_code",
				mine == null ? "" : str(mine, "consumer_code"), "promo_coupon_id",
				numericCoupon ? (Object) num(c, "id") : String.valueOf(num(c, "id")), "promo_coupon_name", str(c, "title"),
				"promo_coupon_price", str(c, "real_price"), "promo_price", str(c, "promo_price"), "promo_coupon_effective_time",
				str(c, "effective_time"), "promo_coupon_state", mine == null ? "待支付" : couponState(b, mine),
				"promo_coupon_buy_id", mine == null ? 0 : num(mine, "id"), "promo_coupon_buy_state",
				order.get("paid").getAsBoolean() ? "已支付" : "待支付", "promo_coupon_publish_state", "已上架", "type",
				"promo_coupon", "avatar", avatar(b, "coupon-" + num(c, "id")), "created_at", num(order, "created_at"),
				"updated_at", num(order, "created_at"));
	}

	static JsonObject walletOrder(Store s, JsonObject order) {
		String shield = money(dbl(order, "amount") + num(s.seedItem("products", num(order, "item_id")), "handsel"));
		return o("id", num(order, "id"), "number", str(order, "number"), "state",
				order.get("paid").getAsBoolean() ? "已支付" : "待支付", "type", str(order, "kind"), "amount", str(order, "amount"),
				"card_number", str(order, "card_number"), "consumer_code", "", "trade_number", "", "third_party_number", "",
				"payment_type", str(order, "channel"), "remark", str(order, "remark"), "paid_at", num(order, "paid_at"),
				"wallet_shield", Float.parseFloat(shield), "order_type_name",
				str(order, "kind").startsWith("bike") ? "BikeProduct" : "Product", "shipments_state_ds", "", "trans_type",
				"", "shipping_shield", "0", "shield", shield, "activity", null, "discount_package", null,
				"face_value", str(order, "amount"), "created_at", num(order, "created_at"), "updated_at", num(order, "created_at"));
	}

	static JsonObject cardOrder(Backend b, JsonObject co) {
		Store s = b.store;
		JsonObject order = s.find("orders", "number", str(co, "order_number"));
		JsonObject product = s.seedItem("products", num(order, "item_id"));
		return o("id", num(co, "id"), "shield", String.valueOf((double) num(product, "handsel")),
				"number", str(order, "number"), "state", "已支付",
				"payment_type", str(order, "channel"), "trade_number", "", "paid_at", num(order, "paid_at"), "amount",
				str(order, "amount"), "shipping_shield", "0", "wallet_shield", "0", "remark", str(order, "remark"), "trans_type", "",
				"shipments_state", str(co, "shipments_state"), "order_type_name",
				str(product, "list").startsWith("bike") ? "BikeProduct" : "Product", "face_value", str(order, "amount"),
				"created_at", num(co, "created_at"), "updated_at", num(co, "created_at"));
	}

	static void routes(Backend b) {
		Store s = b.store;

		// wallet, ledger, pay password
		b.on("GET", "/api/users/current_wallet.json", r -> {
			Account a = r.user();
			return one(o("id", a.id, "user_id", a.id, "shield", money(a.shield), "frozen_shield", "0.00", "pay_password",
					a.payPwd != null, "state", 0, "error_count", 0));
		});
		b.on("GET", "/api/users/current_user_income.json", r -> r.page(s.mine("ledger", r.user())));
		b.on("PUT", "/api/wallets/set_password.json", r -> {
			Account a = r.user();
			if (!r.s("password").matches("[0-9a-fA-F]{32}")) throw fail(405, "支付密码格式不正确");
			a.payPwd = r.s("password");
			return o("result", true);
		});
		b.on("PUT", "/api/wallets/password.json", r -> {
			Account a = r.user();
			if (a.payPwd == null || !a.payPwd.equalsIgnoreCase(r.s("password"))) throw fail(405, "原支付密码错误");
			a.payPwd = r.s("new_password");
			return o("result", true);
		});
		b.on("PUT", "/api/wallets/close_password.json", r -> {
			Account a = r.user();
			if (a.payPwd == null || !a.payPwd.equalsIgnoreCase(r.s("password"))) throw fail(405, "支付密码错误");
			a.payPwd = null;
			return "true";
		});
		b.on("POST", "/api/wallets/password/tokens.json", r -> {
			Account a = r.user();
			s.checkCaptcha(r.s("captcha_key"), r.s("captcha"));
			if (a.phone.isEmpty()) throw fail(604, "请先绑定手机号");
			s.sendSms(a.phone, true);
			return o("status", "0", "code", 0);
		});
		b.on("PUT", "/api/wallets/validate_password/tokens.json", r -> {
			if (!s.smsValid(r.user().phone, r.s("token"))) throw error("NOT valid token");
			return o("result", true);
		});
		b.on("PUT", "/api/wallets/new_password/tokens.json", r -> {
			Account a = r.user();
			s.checkSms(a.phone, r.s("token"));
			a.payPwd = r.s("new_password");
			return "true";
		});

		// redeem codes
		b.on("POST", "/api/promo_codes/exchange.json", r -> {
			Account a = r.user();
			JsonObject code = Charging.promo(s, r.s("promo_code"));
			if (code == null) throw error("兑换码无效");
			for (JsonObject x : s.mine("redeemed", a)) if (str(code, "code").equals(str(x, "code"))) throw error("该兑换码已使用");
			s.book(a, dbl(code, "shield"), "EXCHANGE", "兑换码兑换");
			s.table("redeemed").add(0, o("id", s.id(), "user_id", a.id, "card", "", "name", str(code, "name"), "code", str(code, "code"),
					"shield", money(dbl(code, "shield")), "balance_shield", money(dbl(code, "shield")), "created_at", now(), "updated_at", now()));
			return o("message", "兑换成功，" + money(dbl(code, "shield")) + "盾已存入钱包");
		});
		b.on("GET", "/api/promo_codes/list.json", r -> r.page(s.mine("redeemed", r.user())));

		// products and Ping++ orders
		b.on("GET", "/api/products/recharge_list.json", r -> o("is_new", 0, "items", Backend.v(products(b, "recharge"))));
		b.on("GET", "/api/products/products_list.json", r -> items(products(b, "1".equals(r.s("t")) ? "car_card" : "recharge")));
		b.on("GET", "/api/products/bike_products_list.json",
				r -> items(products(b, "1".equals(r.s("t")) ? "bike_card" : "bike_recharge")));
		b.on("POST", "/api/orders.json", r -> {
			Account a = r.user();
			JsonObject p = s.seedItem("products", r.i("pid", -1));
			boolean card = "1".equals(r.s("vid"));
			String kind = card ? "gouka" : r.has("card_number") ? "bike_recharge" : "recharge";
			if (p == null || card != str(p, "list").endsWith("_card")) throw error("商品不存在");
			if (card && s.find("addresses", "id", r.s("consignee_id")) == null) throw error("请填写收货地址");
			if ("bike_recharge".equals(kind)) {
				JsonObject c = s.find("bike_cards", "card_number", r.s("card_number"));
				if (c == null || num(c, "user_id") != a.id) throw error("请选择您绑定的充电卡");
			}
			return order(b, r, a, kind, p, dbl(p, "price"), str(p, "name"));
		});
		b.on("GET", "/api/orders/paid_success.json", r -> {
			JsonObject order = myOrder(s, r.user(), r.s("order_no"));
			return o("paid_success", order != null && order.get("paid").getAsBoolean());
		});
		b.on("GET", "/api/orders/recharge_records_by_user.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject o : s.mine("orders", r.user())) if (str(o, "kind").endsWith("recharge") && o.get("paid").getAsBoolean()) out.add(walletOrder(s, o));
			return r.page(out);
		});
		b.on("GET", "/api/orders/recharge_record_by_user.json", r -> {
			JsonObject order = myOrder(s, r.user(), r.s("order_number"));
			if (order == null) throw fail(404, "订单不存在");
			return one(walletOrder(s, order));
		});

		// card orders
		b.on("GET", "/api/gouka_records.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject co : s.mine("card_orders", r.user())) out.add(cardOrder(b, co));
			return r.page(out);
		});
		b.on("GET", "/api/gouka_records/id.json", r -> {
			Account a = r.user();
			for (JsonObject co : s.mine("card_orders", a)) {
				if (r.s("order_number").equals(str(co, "order_number"))) {
					JsonObject ad = s.find("addresses", "id", str(co, "consignee_id"));
					return one(o("id", num(co, "id"), "name", str(co, "name"), "express_no", "", "card_number", "", "state",
							str(co, "shipments_state"), "order", cardOrder(b, co), "consignee", ad, "created_at",
							num(co, "created_at"), "updated_at", num(co, "created_at")));
				}
			}
			throw fail(404, "订单不存在");
		});

		// coupons
		b.on("GET", "/api/promo_coupons/list.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonElement e : s.seed.getAsJsonArray("coupons")) out.add(coupon(b, r, e.getAsJsonObject(), false));
			return r.page(out);
		});
		b.on("GET", "/api/promo_coupons/detail.json", r -> {
			JsonObject c = s.seedItem("coupons", r.i("id", -1));
			if (c == null) throw fail(404, "优惠券不存在");
			return one(coupon(b, r, c, true));
		});
		b.on("POST", "/api/orders/pay_promo_coupon.json", r -> {
			Account a = r.user();
			JsonObject c = s.seedItem("coupons", r.i("pid", -1));
			if (c == null) throw error("优惠券不存在");
			if (Store.day(now()).compareTo(str(c, "ends")) > 0) throw error("优惠券已过期");
			return order(b, r, a, "promo_coupon", c, dbl(c, "real_price"), str(c, "title"));
		});
		b.on("GET", "/api/orders/my_shopping_orders.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject o : s.mine("orders", r.user())) if ("promo_coupon".equals(str(o, "kind"))) out.add(shopOrder(b, o, false));
			return r.page(out);
		});
		b.on("GET", "/api/orders/my_shopping_order_detail.json", r -> {
			for (JsonObject o : s.mine("orders", r.user())) if (num(o, "id") == r.i("id", -1)) return one(shopOrder(b, o, true));
			throw fail(404, "订单不存在");
		});
		b.on("GET", "/api/orders/my_shopping_order_detail_by_order_no.json", r -> {
			JsonObject order = myOrder(s, r.user(), r.s("order_no"));
			if (order == null) throw fail(404, "订单不存在");
			return one(shopOrder(b, order, true));
		});
		b.on("GET", "/api/promo_coupons/my_list.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			boolean invalid = false;
			for (JsonObject c : s.mine("my_coupons", r.user())) {
				if ("立即使用".equals(couponState(b, c))) out.add(myCoupon(b, c));
				else invalid = true;
			}
			JsonObject page = r.page(out);
			page.addProperty("has_invalid", invalid);
			return page;
		});
		b.on("GET", "/api/promo_coupons/my_invalid_list.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : s.mine("my_coupons", r.user())) if (!"立即使用".equals(couponState(b, c))) out.add(myCoupon(b, c));
			return r.page(out);
		});
		b.on("GET", "/api/promo_coupons/my_detail.json", r -> {
			JsonObject mine = ownCoupon(s, r);
			JsonObject c = coupon(b, r, s.seedItem("coupons", num(mine, "promo_id")), true);
			c.addProperty("id", num(mine, "id"));
			c.addProperty("promo_id", num(mine, "promo_id"));
			c.addProperty("state", myCoupon(b, mine).get("state").getAsString());
			c.addProperty("promo_coupon_state", couponState(b, mine));
			c.addProperty("promo_coupon_status", "");
			c.addProperty("type", "cash_coupon");
			c.addProperty("consumer_code", str(mine, "consumer_code"));
			c.addProperty("created_at", Store.time(num(mine, "created_at")));
			c.addProperty("updated_at", num(mine, "updated_at"));
			c.addProperty("give_note", "");
			c.addProperty("give_desc", "");
			c.addProperty("has_refund_records", s.find("refunds", "coupon_id", str(mine, "id")) != null ? 1 : 0);
			c.addProperty("order_source", "app");
			return one(c);
		});
		b.on("GET", "/api/promo_coupons/show_refund.json", r -> {
			JsonObject mine = ownCoupon(s, r);
			JsonObject c = s.seedItem("coupons", num(mine, "promo_id"));
			return one(o("id", num(mine, "id"), "title", str(c, "title"), "consumer_code", str(mine, "consumer_code"),
					"real_price", str(c, "real_price"), "phone", r.user().phone, "avatar", avatar(b, "coupon-" + num(c, "id")),
					"refund_reason", s.seed.get("refund_reasons")));
		});
		b.on("POST", "/api/promo_coupons/apply_for_refund.json", r -> {
			JsonObject mine = ownCoupon(s, r);
			JsonObject c = s.seedItem("coupons", num(mine, "promo_id"));
			if (!"立即使用".equals(str(mine, "promo_coupon_state"))) return o("result", false, "message", "该优惠券不能退款");
			if (dbl(c, "real_price") <= 0) return o("result", false, "message", "免费领取的优惠券不能退款");
			mine.addProperty("promo_coupon_state", "退款中");
			mine.addProperty("updated_at", now());
			s.table("refunds").add(o("coupon_id", num(mine, "id"), "phone", r.s("phone"), "comment", r.s("comment"),
					"created_at", now()));
			return o("result", true, "message", "退款申请已提交");
		});
		b.on("GET", "/api/promo_coupons/my_refund_detail.json", r -> {
			Account a = r.user();
			JsonObject mine = null;
			for (JsonObject c : s.mine("my_coupons", a)) if (num(c, "id") == r.i("pid", -1)) mine = c;
			JsonObject refund = mine == null ? null : s.find("refunds", "coupon_id", str(mine, "id"));
			if (refund == null) throw fail(404, "没有退款记录");
			JsonObject c = s.seedItem("coupons", num(mine, "promo_id"));
			String day = Store.day(num(refund, "created_at"));
			return one(o("id", num(mine, "id"), "title", str(c, "title"), "real_price", str(c, "real_price"), "promo_price",
					str(c, "promo_price"), "payment_type", "alipay", "consumer_code", str(mine, "consumer_code"), "type",
					"cash_coupon", "need_appointment", false, "promo_id", num(c, "id"), "human_status_name",
					str(mine, "promo_coupon_state"), "avatar", avatar(b, "coupon-" + num(c, "id")), "refund_detail",
					a(o("title", "提交申请", "desc", r.s("comment"), "rf_date", day, "is_active", true),
							o("title", "退款审核中", "desc", "预计1-3个工作日", "rf_date", day, "is_active", true),
							o("title", "退款结果", "desc", "原路退回", "rf_date", "", "is_active", false)),
					"created_at", num(refund, "created_at"), "updated_at", num(refund, "created_at")));
		});

		// discount packages
		b.on("GET", "/api/discount_packages/list.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonElement e : s.seed.getAsJsonArray("discount_packages")) {
				JsonObject p = e.getAsJsonObject().deepCopy();
				p.addProperty("can_buy", true);
				p.addProperty("selled_num", sold(s, "discount_package", num(p, "id")));
				p.addProperty("is_actived", true);
				p.add("avatar", avatar(b, "package-" + num(p, "id")));
				if (!p.has("discount_package_gifts")) p.add("discount_package_gifts", new JsonArray());
				p.add("discount_package_promo_coupons", new JsonArray());
				out.add(p);
			}
			return items(out);
		});
		b.on("POST", "/api/discount_packages/pay_discount_package.json", r -> {
			JsonObject p = s.seedItem("discount_packages", r.i("pid", -1));
			if (p == null) throw error("套餐不存在");
			return order(b, r, r.user(), "discount_package", p, dbl(p, "amount"), str(p, "name"));
		});
		b.on("GET", "/api/discount_packages/my_list.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject p : s.mine("my_packages", r.user())) out.add(myPackageJson(p));
			return r.page(out);
		});
		b.on("GET", "/api/discount_packages/my_discount_package_detail.json", r -> {
			JsonObject p = s.find("my_packages", "order_number", r.s("order_number"));
			if (p == null || num(p, "user_id") != r.user().id) throw fail(404, "套餐不存在");
			return one(myPackageJson(p));
		});
		b.on("GET", "/api/discount_packages/wether_default_car_pay.json", r -> {
			List<JsonObject> out = packages(s, r.user(), false);
			return out.isEmpty() ? "{\"items\":[null]}" : one(out.get(0));
		});
		b.on("GET", "/api/discount_packages/my_car_pay_list.json", r -> items(packages(s, r.user(), false)));
		b.on("GET", "/api/discount_packages/wether_default_bike_pay.json", r -> {
			List<JsonObject> out = packages(s, r.user(), true);
			return out.isEmpty() ? "{\"items\":[null]}" : one(out.get(0));
		});
		b.on("GET", "/api/discount_packages/my_bike_pay_list.json", r -> items(packages(s, r.user(), true)));

		// contracts and their bills
		b.on("GET", "/api/contract_packages/list.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonElement e : s.seed.getAsJsonArray("contract_packages")) {
				JsonObject p = e.getAsJsonObject().deepCopy();
				p.add("avatar", avatar(b, "contract-" + num(p, "id")));
				p.add("valid_range", o("current", Store.day(now()), "next", Store.day(now() + 30 * 86400L)));
				if (!p.has("gifts")) p.add("gifts", new JsonArray());
				p.add("coupons", new JsonArray());
				out.add(p);
			}
			return items(out);
		});
		b.on("POST", "/api/contract_packages/sign_contract.json", r -> {
			Account a = r.user();
			JsonObject p = s.seedItem("contract_packages", r.i("pid", -1));
			if (p == null) throw error("合约套餐不存在");
			if (a.realName == null || !"passed".equals(str(a.realName, "state_name"))) throw error("请先完成实名认证");
			return order(b, r, a, "contract", p, dbl(p, "margin"), str(p, "name"));
		});
		b.on("GET", "/api/contract_packages/my_contract_list.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject k : s.mine("contracts", r.user())) {
				JsonObject p = s.seedItem("contract_packages", num(k, "package_id"));
				JsonObject order = s.find("orders", "number", str(k, "number"));
				boolean ended = num(k, "auto_renew") == 0 && now() > num(k, "created_at") + num(p, "valid_time") * 30 * 86400L;
				out.add(o("id", num(k, "id"), "amount", str(k, "amount"), "number", str(k, "number"), "paid_at",
						Store.day(num(order, "paid_at")), "limit_str", num(p, "valid_time") + "个月", "human_state",
						ended ? "已终止" : "已生效",
						"pk_name", str(p, "name"), "pk_gifts", a(), "auto_renew", num(k, "auto_renew")));
			}
			return r.page(out);
		});
		b.on("PUT", "/api/contract_packages/auto_renew.json", r -> {
			JsonObject k = s.find("contracts", "id", r.s("id"));
			if (k == null || num(k, "user_id") != r.user().id) throw fail(404, "合约不存在");
			k.addProperty("auto_renew", r.i("auto", 0) == 1 ? 1 : 0);
			return o("result", true);
		});
		b.on("GET", "/api/contract_packages/my_package_list.json", r -> {
			Account a = r.user();
			List<JsonObject> out = new ArrayList<>(), bills = s.mine("bills", a);
			for (JsonObject k : s.mine("contracts", a)) {
				JsonObject p = s.seedItem("contract_packages", num(k, "package_id"));
				String total = String.valueOf(num(p, "shield") + num(p, "giving_shield"));
				String state = "可用";
				for (JsonObject bill : bills) if (num(bill, "contract_id") == num(k, "id") && num(bill, "pay_state") == 0) state = "不可用";
				out.add(o("name", str(p, "name"), "packages", a(o("name", "充电盾", "state", state, "date",
						Store.day(num(k, "created_at")) + "至" + Store.day(num(k, "created_at") + 30 * 86400L), "left_shield", total,
						"total_shield", total, "type", 1))));
			}
			return items(out);
		});
		b.on("GET", "/api/contract_packages/my_package_bill_list.json", r -> r.page(s.mine("bills", r.user())));
		b.on("POST", "/api/contract_packages/pay_bill.json", r -> {
			JsonObject bill = s.find("bills", "id", r.s("id"));
			if (bill == null || num(bill, "user_id") != r.user().id) throw error("账单不存在");
			if (num(bill, "pay_state") == 1) throw error("账单已支付");
			return order(b, r, r.user(), "bill", bill, dbl(bill, "amount"), "合约账单");
		});

		// e-bike charging cards
		b.on("GET", "/api/bike_products/my_bike_product.json", r -> {
			List<JsonObject> out = new ArrayList<>(), mine = s.mine("bike_cards", r.user());
			for (JsonObject c : mine) {
				JsonObject x = c.deepCopy();
				x.addProperty("my_products_count", mine.size());
				out.add(0, x);
			}
			return items(out);
		});
		b.on("POST", "/api/bike_products/get_phone.json", r -> {
			r.user();
			JsonObject c = s.find("bike_cards", "card_number", r.s("card_number").toUpperCase());
			if (c == null) throw error("卡号不存在，请核对后重新输入");
			if (c.has("user_id")) {
				throw new Backend.Fail(o("code", 302, "more_info", "该卡已被绑定，如有疑问请联系客服", "left_btn", "取消", "right_btn",
						"联系客服"));
			}
			if (!"ACTIVATED".equals(str(c, "state"))) {
				throw new Backend.Fail(o("code", 600, "more_info", "该卡尚未激活，请先激活", "left_btn", "取消", "right_btn", "去激活",
						"consignee_phone", str(c, "consignee_phone")));
			}
			return o("consignee_phone", str(c, "consignee_phone"), "card_number", str(c, "card_number"));
		});
		b.on("POST", "/api/bike_products/binding_phone.json", r -> {
			Account a = r.user();
			JsonObject c = s.find("bike_cards", "card_number", r.s("card_number").toUpperCase());
			if (c == null || c.has("user_id") || !str(c, "consignee_phone").equals(r.s("consignee_phone"))) throw error("卡号与手机号不匹配");
			try {
				s.checkSms(r.s("consignee_phone"), r.s("token"));
			} catch (Backend.Fail f) {
				throw error(str(f.body, "message"));
			}
			bind(s, a, c);
			return o("bind_success", true);
		});
		b.on("POST", "/api/bike_products/do_active.json", r -> {
			r.user();
			JsonObject c = s.find("bike_cards", "card_number", r.s("card_number").toUpperCase());
			if (c == null) throw error("卡号不存在，请核对后重新输入");
			if ("ACTIVATED".equals(str(c, "state"))) throw error("该卡已激活");
			if (num(c, "lock_status") != 0) throw error("该充电卡已锁定");
			c.addProperty("state", "ACTIVATED");
			c.addProperty("updated_at", now());
			return o("active_success", true, "card_number", str(c, "card_number"));
		});
		b.on("POST", "/api/bike_products/active_binding_phone.json", r -> {
			Account a = r.user();
			JsonObject c = s.find("bike_cards", "card_number", r.s("card_number").toUpperCase());
			if (c == null || c.has("user_id")) throw error("该卡不能绑定");
			c.addProperty("state", "ACTIVATED");
			bind(s, a, c);
			return o("bind_success", true);
		});
		b.on("POST", "/api/bike_products/unbinding_phone.json", r -> {
			Account a = r.user();
			JsonObject c = s.find("bike_cards", "card_number", r.s("card_number"));
			if (c == null || num(c, "user_id") != a.id) throw new Backend.Fail(o("error", "该卡未绑定在您的账号下"), 422);
			c.remove("user_id");
			return o("unbind_phone", true);
		});
		b.on("GET", "/api/bike_products/my_product_details.json", r -> {
			JsonObject c = s.find("bike_cards", "card_number", r.s("card_number"));
			if (c == null || num(c, "user_id") != r.user().id) throw fail(404, "充电卡不存在");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject d : s.table("card_details")) if (r.s("card_number").equals(str(d, "card_number"))) out.add(d);
			return r.page(out);
		});

		// company account
		b.on("GET", "/gongsi/users/my_charge_info.json", r -> {
			Account a = r.user();
			if (a.firm == null) throw fail(404, "不是企业账号");
			int charging = 0, charged = 0, unfinished = 0;
			for (Charging.Rec x : s.records) {
				if (x.owner != a) continue;
				Charging.meter(b, x);
				if (Charging.CHARGING.equals(x.state)) charging++;
				else if (x.active()) unfinished++;
				else charged++;
			}
			double cap = dbl(a.firm, "daily_kwh");
			return one(o("gongsi_ye", money(dbl(a.firm, "balance")), "is_limit", cap > 0 ? "yes" : "no", "today_balance",
					money(cap), "today_already", money(today(s, a)), "today_remaining",
					money(cap > 0 ? Math.max(0, cap - today(s, a)) : 0), "unovered_size", unfinished, "charging_size", charging,
					"charged_size", charged));
		});
	}

	private static JsonObject ownCoupon(Store s, Req r) {
		Account a = r.user();
		int id = r.i("id", r.i("pid", -1));
		for (JsonObject c : s.mine("my_coupons", a)) if (num(c, "id") == id) return c;
		throw fail(404, "优惠券不存在");
	}

	private static void bind(Store s, Account a, JsonObject c) {
		c.addProperty("user_id", a.id);
		c.addProperty("updated_at", now());
	}
}
