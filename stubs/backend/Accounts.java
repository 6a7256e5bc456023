// Stand-in for the app's backend: accounts (password, SMS-code, third-party and company sign-in), passwords, profile, real name, car certification, addresses and gifted shields.
package backend;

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
import java.util.Base64;
import java.util.List;

final class Accounts {

	private Accounts() {
	}

	/** The app's user object: stored whole by the app as its session, so it carries auth_token. */
	static JsonObject json(Backend b, Account a) {
		Store s = b.store;
		int records = 0;
		for (Charging.Rec r : s.records) if (r.owner == a) records++;
		int refunding = 0, using = 0, created = 0;
		for (JsonObject c : s.mine("my_coupons", a)) {
			String st = str(c, "promo_coupon_state");
			if ("退款中".equals(st)) refunding++;
			else if ("立即使用".equals(st)) using++;
			created++;
		}
		int cards = 0;
		for (JsonObject c : s.mine("card_orders", a)) if ("待发货".equals(str(c, "shipments_state"))) cards++;
		int bills = 0;
		for (JsonObject c : s.mine("bills", a)) if (num(c, "pay_state") == 0) bills++;
		String avatar = a.avatar != null ? a.avatar : b.img("avatar-" + a.id);
		JsonObject u = o("id", a.id, "auth_token", a.token == null ? "" : a.token, "phone", a.phone, "login_name",
				a.loginName != null ? a.loginName : a.phone, "nick_name", a.nick, "real_name",
				a.realName != null && "passed".equals(str(a.realName, "state_name")) ? str(a.realName, "real_name") : "", "sex",
				a.sex, "identity_type", a.firm != null ? "Operation" : "", "type", a.firm != null ? "company" : "personal", "shield",
				money(a.shield), "has_password", a.password != null, "has_pay_password", a.payPwd != null, "from_thirdparty",
				a.openid != null ? "YES" : "NO", "sign_in_count", String.valueOf(a.signIns), "sum_record", records,
				"pmc_refunding_count", refunding, "pmc_using_count", using, "pmc_created_count", created, "ka_submitted_count",
				cards, "my_products_count", s.mine("bike_cards", a).size(), "bill_unpaid_count", bills, "lock", a.lock,
				"lock_message", lockDialog(b, 4000), "created_at", a.created, "updated_at", now(), "avatar",
				o("large_url", avatar, "small_url", avatar, "org_url", avatar));
		if (a.car != null) u.add("car", a.car);
		if (a.realName != null) u.add("nameBean", a.realName);
		if (a.firm != null) {
			u.add("gongsi", a.firm);
			u.addProperty("is_initpwd", a.initPwd ? "yes" : "no");
		}
		return u;
	}

	static JsonObject lockDialog(Backend b, int code) {
		return o("code", code, "title", "账号已锁定", "message", "您的账号已被锁定，请致电客服 " + str(b.store.seed, "support_phone"),
				"left_btn", "拨打", "right_btn", "取消", "more_info", "");
	}

	private static JsonObject session(Backend b, Account a) {
		if (a.lock != 0) throw new Backend.Fail(lockDialog(b, a.firm != null ? 4001 : 4000));
		b.store.signIn(a);
		return one(json(b, a));
	}

	private static String phone(Req r) {
		String p = r.s("phone").replace(" ", "");
		if (!p.matches("1\\d{10}")) throw fail(690, "请输入正确的手机号");
		return p;
	}

	private static JsonObject sent() {
		return o("code", 0, "message", "验证码已发送");
	}

	static void routes(Backend b) {
		Store s = b.store;

		b.on("POST", "/api/users/sign_in.json", r -> {
			Account a = s.byPhone(r.s("phone"));
			if (a == null) throw fail(601, "该手机号尚未注册");
			if (a.password == null) throw fail(613, "您还未设置密码，请使用验证码登录");
			if (!a.password.equals(r.s("password"))) throw fail(602, "密码错误");
			return session(b, a);
		});
		b.on("GET", "/gongsi/users/firm_list.json", r -> items(s.table("firms")));
		b.on("POST", "/gongsi/users/sign_in_firm.json", r -> {
			for (Account a : s.accounts) {
				if (a.firm != null && num(a.firm, "id") == r.i("firm_id", -1) && r.s("login_name").equals(a.loginName)) {
					if (!a.password.equals(r.s("password"))) throw fail(602, "密码错误");
					return session(b, a);
				}
			}
			throw fail(601, "该企业下没有这个账号");
		});
		b.on("POST", "/api/users/is_our_customer.json", r -> o("is_our_customer", s.byPhone(r.s("phone")) != null));
		b.on("POST", "/api/captcha.json", r -> s.newCaptcha());
		b.on("POST", "/api/users/login_token.json", r -> {
			s.sendSms(phone(r), false);
			return sent();
		});
		b.on("POST", "/api/users/login_token_captcha.json", r -> {
			String p = phone(r);
			s.checkCaptcha(r.s("captcha_key"), r.s("captcha"));
			s.sendSms(p, true);
			return sent();
		});
		b.on("POST", "/api/users/login_in_by_token.json", r -> {
			String p = phone(r);
			s.checkSms(p, r.s("token"));
			Account a = s.byPhone(p);
			return session(b, a != null ? a : s.create(p));
		});
		b.on("POST", "/api/users/login_from_thirdparty.json", r -> {
			String openid = r.s("reg_source") + ":" + r.s("login_name");
			if (!r.has("login_name")) throw error("缺少第三方账号");
			Account a = null;
			for (Account x : s.accounts) if (openid.equals(x.openid)) a = x;
			if (a == null) {
				a = s.create("");
				a.openid = openid;
				a.nick = r.s("nick_name");
				if (r.has("head_img")) a.avatar = r.s("head_img");
			}
			return session(b, a);
		});
		b.on("GET", "/api/versions/third_party_login_conf.json", r -> s.seed.getAsJsonObject("third_party_login"));
		b.on("POST", "/api/users/sign_up.json", r -> {
			String p = phone(r);
			if (s.byPhone(p) != null) throw fail(603, "该手机号已注册");
			if (r.s("password").length() < 6) throw error("密码至少6位");
			s.checkSms(p, r.s("token"));
			Account a = s.create(p);
			a.password = r.s("password");
			if (r.has("nick_name")) a.nick = r.s("nick_name");
			return session(b, a);
		});
		b.on("POST", "/api/users/confirms/token.json", r -> {
			String p = phone(r);
			if (s.byPhone(p) != null) throw fail(603, "该手机号已注册");
			s.sendSms(p, false);
			return sent();
		});
		b.on("POST", "/api/users/allow_time/confirmations.json", r -> {
			String p = phone(r);
			s.checkCaptcha(r.s("captcha_key"), r.s("captcha"));
			if (s.byPhone(p) != null) throw fail(603, "该手机号已注册");
			s.sendSms(p, true);
			return o("code", 200, "message", "验证码已发送");
		});
		b.on("POST", "/api/users/common_token_captcha.json", r -> {
			String p = phone(r);
			s.checkCaptcha(r.s("captcha_key"), r.s("captcha"));
			s.sendSms(p, true);
			return sent();
		});
		b.on("POST", "/api/users/bind_phone_captcha.json", r -> {
			r.user();
			String p = phone(r);
			s.checkCaptcha(r.s("captcha_key"), r.s("captcha"));
			if (s.byPhone(p) != null) throw fail(603, "该手机号已被其他账号绑定");
			s.sendSms(p, true);
			return sent();
		});
		b.on("POST", "/api/users/bind_phone_token.json", r -> {
			Account a = r.user();
			String p = phone(r);
			if (s.byPhone(p) != null) throw fail(603, "该手机号已被其他账号绑定");
			s.checkSms(p, r.s("token"));
			a.phone = p;
			return one(json(b, a));
		});
		// forgotten login password (personal, or company with identity_type=Operation)
		b.on("POST", "/api/users/password/tokens.json", r -> {
			String p = phone(r);
			s.checkCaptcha(r.s("captcha_key"), r.s("captcha"));
			if (resetTarget(s, r, p) == null) throw fail(604, "该手机号尚未注册");
			s.sendSms(p, true);
			return o("status", "0", "code", 0, "message", "验证码已发送");
		});
		b.on("PUT", "/api/users/validate_password/tokens.json", r -> {
			String p = r.s("phone");
			if (resetTarget(s, r, p) == null) throw fail(604, "该手机号尚未注册");
			if (!s.smsValid(p, r.s("token"))) throw error("NOT valid token");
			return o("result", true);
		});
		b.on("PUT", "/api/users/new_password/tokens.json", r -> {
			Account a = resetTarget(s, r, r.s("phone"));
			if (a == null) throw fail(604, "该手机号尚未注册");
			if (r.s("new_password").length() < 6) throw fail(704, "密码至少6位");
			Store.Sms sms = s.sms.get(r.s("phone"));
			if (sms == null || !r.s("token").equals(sms.code)) throw fail(704, "验证码无效，请重新获取");
			sms.code = null;
			a.password = r.s("new_password");
			a.initPwd = false;
			return o("result", true);
		});
		b.on("PUT", "/api/users/password.json", r -> {
			Account a = r.user();
			if (a.password != null && !a.password.equals(r.s("password"))) throw fail(605, "原密码错误");
			if (r.s("new_password").length() < 6) throw fail(704, "新密码至少6位");
			a.password = r.s("new_password");
			a.initPwd = false;
			return o("result", true);
		});
		b.on("PUT", "/api/users/set_password.json", r -> {
			Account a = r.user();
			if (r.s("password").length() < 6) throw fail(704, "密码至少6位");
			a.password = r.s("password");
			return one(json(b, a));
		});
		b.on("GET", "/api/users/current.json", r -> one(json(b, r.user())));
		b.on("PUT", "/api/users/current.json", r -> {
			Account a = r.user();
			if (!r.has("nick_name")) throw error("昵称不能为空");
			a.nick = r.s("nick_name");
			return one(json(b, a));
		});
		b.on("POST", "/api/avatars/user/current.json", r -> {
			Account a = r.user();
			byte[] img = Base64.getMimeDecoder().decode(r.s("file_data"));
			if (img.length == 0) throw error("头像上传失败");
			String name = "avatar-" + a.id + "-" + s.id();
			s.uploads.put("/img/" + name + ".png", img);
			a.avatar = b.img(name);
			return one(json(b, a));
		});
		b.on("PUT", "/api/users/jpush_regist.json", r -> {
			r.user().jpush = r.s("registration_id");
			return o("result", true);
		});
		b.on("DELETE", "/api/users/jpush_unregist.json", r -> {
			r.user().jpush = null;
			return o("result", true);
		});
		b.on("DELETE", "/api/users/sign_out.json", r -> {
			Account a = r.userOrNull();
			if (a != null) a.token = null;
			return o("result", true);
		});

		// real name: submitted, then reviewed at the next look (the ID number's check digit decides)
		b.on("PUT", "/api/users/user_real_name_auth.json", r -> {
			Account a = r.user();
			if (!r.has("real_name")) throw error("请输入真实姓名");
			if (!r.s("id_card").matches("\\d{17}[\\dXx]")) throw error("请输入18位身份证号");
			a.realName = o("id", s.id(), "real_name", r.s("real_name"), "id_card", r.s("id_card").toUpperCase(), "type", "",
					"reason", null, "state_name", "submitted", "created_at", now(), "updated_at", now());
			return one(a.realName);
		});
		b.on("GET", "/api/users/by_user/current.json", r -> {
			Account a = r.user();
			if (a.realName == null) return error("no record").body;
			return one(reviewName(s, a));
		});

		// gifted shields: a bonus is kept until the app has shown it
		b.on("GET", "/api/users/current_gived_shields.json", r -> {
			Account a = r.user();
			// a look at the gift is a look at what it rewards: a pending review is decided first
			if (r.s("event_type").equals("realname_auth") && a.realName != null) reviewName(s, a);
			if (r.s("event_type").equals("car_auth") && a.car != null) review(s, a);
			for (JsonObject g : s.mine("bonuses", a)) {
				if (!g.get("known").getAsBoolean() && r.s("event_type").equals(str(g, "event"))
						&& (!r.has("order_no") || r.s("order_no").equals(str(g, "order_no")))) {
					return one(o("has_give_shields", "1", "give_shields", str(g, "shields"), "give_shields_desc",
							str(g, "desc"), "give_shields_type", "direct", "user_income_detail_id",
							num(g, "detail_id")));
				}
			}
			return one(o("has_give_shields", "0", "give_shields", "0", "give_shields_desc", "", "give_shields_type", "",
					"user_income_detail_id", 0));
		});
		b.on("POST", "/api/users/kown_gived_shields.json", r -> {
			Account a = r.user();
			for (JsonObject g : s.mine("bonuses", a)) {
				if (num(g, "detail_id") == r.i("user_income_detail_id", -1)) g.addProperty("known", true);
			}
			return o("result", true);
		});

		// car certification: pending, then reviewed at the next look (plate and licence photo decide)
		b.on("GET", "/api/cars/car_brands.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonElement e : s.seed.getAsJsonArray("car_brands")) out.add(brand(b, e.getAsJsonObject()));
			return items(out);
		});
		b.on("GET", "/api/cars/by_car_brand/{id}.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			JsonObject brand = s.seedItem("car_brands", r.i("id", 0));
			if (brand != null) for (JsonElement e : brand.getAsJsonArray("models")) {
				out.add(o("id", num(e.getAsJsonObject(), "id"), "name", str(e.getAsJsonObject(), "name"), "type", "",
						"created_at", 0, "updated_at", 0));
			}
			return items(out);
		});
		b.on("POST", "/api/cars.json", r -> one(saveCar(b, r, r.user(), null)));
		b.on("PUT", "/api/cars/{id}.json", r -> {
			Account a = r.user();
			if (a.car == null || num(a.car, "id") != r.i("id", 0)) throw error("车辆不存在");
			return one(saveCar(b, r, a, a.car));
		});
		b.on("GET", "/api/cars/{id}.json", r -> {
			Account a = r.user();
			if (a.car == null || num(a.car, "id") != r.i("id", 0)) return items(List.of());
			return one(review(s, a));
		});
		b.on("GET", "/api/cars/close/{id}.json", r -> {
			Account a = r.user();
			if (a.car == null || num(a.car, "id") != r.i("id", 0)) throw fail(404, "车辆不存在");
			a.car.addProperty("is_first", false);
			return one(a.car);
		});
		b.on("GET", "/api/cars/by_user/current.json", r -> {
			Account a = r.user();
			if (a.car == null) throw fail(404, "no car");
			return one(review(s, a));
		});
		b.on("GET", "/api/activities/whether_shipping.json", r -> o("result", r.userOrNull() != null
				&& r.userOrNull().car != null && "已通过".equals(str(r.userOrNull().car, "state"))));

		// delivery addresses
		b.on("GET", "/api/users/whether_consignees.json", r -> {
			for (JsonObject ad : s.mine("addresses", r.user())) if (ad.get("whether_default").getAsBoolean()) return one(ad);
			return "{\"items\":[null]}";
		});
		b.on("GET", "/api/users/consignee_list.json", r -> items(s.mine("addresses", r.user())));
		b.on("POST", "/api/users/set_whether_consignee_default.json", r -> {
			List<JsonObject> mine = s.mine("addresses", r.user());
			boolean found = false;
			for (JsonObject x : mine) found |= str(x, "id").equals(r.s("consignee_id"));
			if (!found) throw error("地址不存在");
			for (JsonObject x : mine) x.addProperty("whether_default", str(x, "id").equals(r.s("consignee_id")));
			return o("result", true);
		});
		b.on("POST", "/api/users/add_shipping_address.json", r -> {
			Account a = r.user();
			if (!r.has("name") || !r.has("street") || !r.s("phone").matches("1\\d{10}")) throw error("请填写完整的收货信息");
			String[] district = s.districts.get(r.s("district_code"));
			if (district == null) throw error("请选择所在地区");
			JsonObject ad = r.has("consignee_id") ? null : o("id", s.id(), "user_id", a.id, "created_at", now());
			for (JsonObject x : s.mine("addresses", a)) {
				if (str(x, "id").equals(r.s("consignee_id"))) ad = x;
				x.addProperty("whether_default", false);
			}
			if (ad == null) throw error("地址不存在");
			ad.addProperty("province_name", district[0]);
			ad.addProperty("city_name", district[1]);
			ad.addProperty("district_name", district[2]);
			ad.addProperty("district_code", r.s("district_code"));
			ad.addProperty("name", r.s("name"));
			ad.addProperty("phone", r.s("phone"));
			ad.addProperty("street", r.s("street"));
			ad.addProperty("type", "");
			ad.addProperty("whether_default", true);
			ad.addProperty("updated_at", now());
			if (!r.has("consignee_id")) s.table("addresses").add(ad);
			return one(ad);
		});
	}

	/** The account whose login password a reset is for: personal by phone, company (identity_type=Operation) by phone and login name. */
	private static Account resetTarget(Store s, Req r, String phone) {
		if (!"Operation".equals(r.s("identity_type"))) return s.byPhone(phone);
		for (Account a : s.accounts) {
			if (a.firm != null && phone.equals(a.phone) && (!r.has("login_name") || r.s("login_name").equals(a.loginName))) return a;
		}
		return null;
	}

	private static JsonObject brand(Backend b, JsonObject seed) {
		String img = b.img("brand-" + num(seed, "id"));
		return o("id", num(seed, "id"), "name", str(seed, "name"), "type", "", "avatar", o("small_url", img, "large_url", img),
				"created_at", 0, "updated_at", 0);
	}

	private static JsonObject saveCar(Backend b, Req r, Account a, JsonObject car) {
		Store s = b.store;
		JsonObject brand = null, model = null;
		for (JsonElement e : s.seed.getAsJsonArray("car_brands")) {
			for (JsonElement m : e.getAsJsonObject().getAsJsonArray("models")) {
				if (num(m.getAsJsonObject(), "id") == r.i("car_mode_id", -1)) {
					brand = e.getAsJsonObject();
					model = m.getAsJsonObject();
				}
			}
		}
		if (model == null) throw error("请选择车型");
		if (!r.has("plate") || !r.has("province_short")) throw error("请填写车牌号");
		if (car == null) {
			if (!r.has("file_data")) throw error("请上传行驶证照片");
			car = o("id", s.id(), "is_first", true, "is_first_passed", false, "type", "", "created_at", now());
			a.car = car;
		}
		if (r.has("file_data")) {
			String name = "licence-" + a.id + "-" + s.id();
			s.uploads.put("/img/" + name + ".png", Base64.getMimeDecoder().decode(r.s("file_data")));
			String url = b.img(name);
			JsonArray photos = new JsonArray();
			photos.add(o("id", s.id(), "type", "", "small_url", url, "large_url", url, "thumbnail_url", url, "org_url", url,
					"created_at", now(), "updated_at", now()));
			car.add("driving_license_photos", photos);
		}
		car.add("car_brand", brand(b, brand));
		car.add("car_mode", o("id", num(model, "id"), "name", str(model, "name"), "type", "", "created_at", 0, "updated_at", 0));
		car.addProperty("province_short", r.s("province_short"));
		car.addProperty("plate", r.s("plate").toUpperCase());
		car.addProperty("engine_number", r.s("engine_number"));
		car.addProperty("frame_number", r.s("frame_number"));
		car.addProperty("state", "待审核");
		car.addProperty("reason", "");
		car.addProperty("updated_at", now());
		return car;
	}

	/** Reviews a pending car: a plate is a letter and five letters or digits; the first approval pays the car_auth bonus. */
	private static JsonObject review(Store s, Account a) {
		if ("待审核".equals(str(a.car, "state"))) {
			boolean ok = str(a.car, "plate").matches("[A-Z][A-Z0-9]{5,6}");
			a.car.addProperty("state", ok ? "已通过" : "已拒绝");
			a.car.addProperty("reason", ok ? "" : "车牌号格式不正确");
			if (ok && !a.car.get("is_first_passed").getAsBoolean()) {
				a.car.addProperty("is_first_passed", true);
				s.bonus(a, "car_auth", null);
			}
		}
		return a.car;
	}

	/** Reviews a submitted real name: the ID number's check digit decides; a pass pays the realname_auth bonus. */
	private static JsonObject reviewName(Store s, Account a) {
		if ("submitted".equals(str(a.realName, "state_name"))) {
			boolean ok = idCardValid(str(a.realName, "id_card"));
			a.realName.addProperty("state_name", ok ? "passed" : "rejected");
			if (!ok) a.realName.addProperty("reason", "身份证号码校验未通过");
			a.realName.addProperty("updated_at", now());
			if (ok) s.bonus(a, "realname_auth", null);
		}
		return a.realName;
	}

	/** GB 11643 check digit of an 18-digit ID number. */
	static boolean idCardValid(String id) {
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
		return "10X98765432".charAt(sum % 11) == id.charAt(17);
	}
}
