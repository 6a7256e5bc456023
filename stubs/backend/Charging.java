// Stand-in for the app's backend: QR and pile checks, charging records whose state advances as the app polls (energy and cost from the elapsed time and the pile's power and price), timed charges, stops and payment of the charge order. A pile marked "silent" in the seed never answers a start: its record stays 请求中, and a later start asks to force-end it (520); one marked "stuck" never answers a stop: its record stays 结束中.
package backend;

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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

final class Charging {

	static final String REQUEST = "请求中", READY = "准备就绪", CHARGING = "充电中", ENDING = "结束中", END = "已完成",
			BOOKED = "预约成功", CANCELLED = "已取消", UNPAID = "待付款", PAID = "已支付";

	/** One charging record (car or e-bike). */
	static final class Rec {
		int id, sid = 1, endState;
		Account owner;
		JsonObject pile, pkg, card;
		String state = REQUEST, number, checkId, port = "01", pay = "wallet", endNote = "";
		long created = now(), startAt, endAt, started, ended;
		/** sid 2: hours; 3: kWh; 4: money; bike: hours bought. */
		double target, prepaid, kwh, amount;
		boolean appointment, paid;

		boolean bike() {
			return pile.has("ports");
		}

		boolean active() {
			return REQUEST.equals(state) || READY.equals(state) || CHARGING.equals(state) || ENDING.equals(state)
					|| BOOKED.equals(state);
		}
	}

	private Charging() {
	}

	static double power(Rec r) {
		return dbl(r.pile, "power");
	}

	/** Seconds of charging after which the record stops by itself (its target, the booked end, or the wallet running dry). */
	static long limit(Store s, Rec r) {
		JsonObject st = s.stations.get(num(r.pile, "station"));
		double perHour = power(r) * Stations.price(st);
		long lim = Long.MAX_VALUE;
		if (r.bike()) lim = (long) (r.target * 3600);
		else if (r.sid == 2 && r.target > 0) lim = (long) (r.target * 3600);
		else if (r.sid == 3 && r.target > 0) lim = (long) (r.target / power(r) * 3600);
		else if (r.sid == 4 && r.target > 0) lim = (long) (r.target / perHour * 3600);
		if (r.endAt > 0) lim = Math.min(lim, r.endAt - r.started);
		if (!r.bike() && "wallet".equals(r.pay) && r.owner.firm == null) lim = Math.min(lim, (long) (r.owner.shield / perHour * 3600));
		if (r.owner.firm != null && dbl(r.owner.firm, "daily_kwh") > 0) {
			double left = dbl(r.owner.firm, "daily_kwh") - (Money.today(s, r.owner) - r.kwh);
			lim = Math.min(lim, (long) (left / power(r) * 3600));
		}
		return Math.max(lim, 1);
	}

	/** Brings the meter up to now; a record whose limit has passed is finished. */
	static void meter(Backend b, Rec r) {
		Store s = b.store;
		if (BOOKED.equals(r.state) && now() >= r.startAt) start(r);
		if (!CHARGING.equals(r.state) && !ENDING.equals(r.state)) return;
		long until = ENDING.equals(r.state) ? r.ended : now();
		long lim = limit(s, r);
		long secs = Math.min(until - r.started, lim);
		r.kwh = power(r) * secs / 3600.0;
		JsonObject st = s.stations.get(num(r.pile, "station"));
		r.amount = r.bike() ? r.prepaid : Math.round(r.kwh * Stations.price(st) * 100) / 100.0;
		if (CHARGING.equals(r.state) && until - r.started >= lim) {
			r.ended = r.started + lim;
			finish(b, r, 0, r.bike() ? "充电时长已用完" : "已达到设定条件，自动停止");
		}
	}

	static void start(Rec r) {
		r.state = CHARGING;
		r.started = now();
	}

	/** One poll of the app moves a record one step: 请求中 → 准备就绪 → 充电中, 结束中 → 已完成. */
	static void poll(Backend b, Rec r) {
		meter(b, r);
		if (REQUEST.equals(r.state) && r.pile.has("silent")) return;
		if (REQUEST.equals(r.state)) r.state = READY;
		else if (READY.equals(r.state)) start(r);
		else if (ENDING.equals(r.state) && !r.pile.has("stuck")) finish(b, r, 0, "用户主动结束");
	}

	static void finish(Backend b, Rec r, int endState, String note) {
		Store s = b.store;
		if (r.ended == 0) r.ended = now();
		if (r.started == 0) r.started = r.ended;
		r.state = ENDING;
		meter(b, r);
		r.state = END;
		r.endState = endState;
		r.endNote = note;
		if (r.bike() || r.amount < 0.005) r.paid = true;
		else if (r.owner.firm != null) {
			JsonObject firm = r.owner.firm;
			firm.addProperty("balance", Math.round((dbl(firm, "balance") - r.amount) * 100) / 100.0);
			r.paid = true;
		} else if (r.pkg != null && dbl(r.pkg, "car_shield") >= r.amount) {
			r.pkg.addProperty("car_shield", money(dbl(r.pkg, "car_shield") - r.amount));
			r.paid = true;
		}
		if (r.pkg != null && !r.paid) r.pay = "wallet";
	}

	static JsonObject json(Backend b, Rec r) {
		Store s = b.store;
		meter(b, r);
		JsonObject st = s.stations.get(num(r.pile, "station"));
		long run = CHARGING.equals(r.state) ? now() - r.started : r.started > 0 ? r.ended - r.started : 0;
		long lim = r.started > 0 ? limit(s, r) : 0;
		String target = r.bike() || r.sid > 1 ? money(r.target) : "0";
		String payType = r.owner.firm != null ? "company" : r.pkg != null && r.paid ? "discount_package" : r.pay;
		String payLabel = r.owner.firm != null ? "企业账户" : r.pkg != null && r.paid ? "超值套餐" : r.card != null ? "电单车卡" : "钱包";
		String price = r.bike() ? str(st, "service_price") + ("hour".equals(str(st, "pile_fee_type")) ? "元/小时" : "小时/元")
				: "电费" + str(st, "fee_price") + "元/度，服务费" + str(st, "service_price") + "元/度";
		double fee = r.kwh * dbl(st, "fee_price");
		int kind = r.sid > 1 ? r.sid - 1 : r.appointment ? 1 : 0;
		return o("id", r.id, "check_id", r.checkId, "state", r.state, "order_state", END.equals(r.state) ? r.paid ? PAID : UNPAID : r.state,
				"pay_state", r.paid ? "已支付" : "未支付", "order_state_bike", r.bike() ? r.state : "", "end_state", r.endState,
				"end_note", r.endNote, "operator_id", String.valueOf(num(st, "operator")), "connector_id",
				str(r.pile, "pid") + "-1", "port_number", r.port, "port_new", r.bike() ? r.port : "", "charging_port_id", r.port,
				"qr_code", b.base + "/qr/" + str(r.pile, "pid"), "is_cec", false, "record_source", "app", "charge_type",
				kind, "charge_types", kind, "timing_mode", r.appointment ? 1 : r.sid > 1 ? 2 : 0, "started_at", r.appointment && r.started == 0 ? r.startAt
						: r.started > 0 ? r.started : r.created,
				"current_time", now(), "ended_at", r.appointment && r.started == 0 ? r.endAt : END.equals(r.state) ? r.ended : 0,
				"charge_end_time", r.endAt > 0 ? r.endAt : r.sid == 2 && r.started > 0 ? r.started + lim : 0, "charge_value", r.sid > 1 ? r.target : 0,
				"electricity", money(r.kwh), "quantity", target, "amount", money(r.amount), "shield", money(r.amount), "lave_etc",
				CHARGING.equals(r.state) && lim < Long.MAX_VALUE / 2 ? "约" + Math.max(0, (lim - run) / 60) + "分钟" : "无限制",
				"charging_long", span(run), "charging_long_bike", r.bike() ? span(run) : "", "current_wallet", money(r.owner.shield),
				"payment_type", payType, "charge_standard", price, "card_shield",
				r.card != null ? money(dbl(r.card, "list_price")) : "", "charging_station",
				o("id", num(st, "id"), "name", str(st, "name"), "street_address", str(st, "district") + str(st, "street"),
						"address", Stations.address(st)),
				"charging_pile", Stations.pile(b, r.pile), "order",
				o("id", r.id, "number", r.number, "trade_number", r.paid ? "T" + r.number : "", "payment_type", payLabel, "shield",
						money(r.amount), "card_number", r.card != null ? str(r.card, "card_number") : "", "shipping_shield", "0.0",
						"activity", o("id", 0, "title", "")),
				"discount_package", o("name", r.pkg != null ? str(r.pkg, "name") : "", "shield", r.pkg != null ? str(r.pkg, "car_shield") : ""),
				"fee_detail", o("t_name", "00:00-24:00", "t_shield", money(fee), "w_shield", money(r.amount - fee), "all_shield",
						money(r.amount)),
				"created_at", r.created, "updated_at", now());
	}

	static String span(long secs) {
		return secs >= 3600 ? secs / 3600 + "小时" + secs % 3600 / 60 + "分钟" : secs / 60 + "分钟";
	}

	static Rec rec(Store s, Account a, int id) {
		for (Rec r : s.records) if (r.id == id && r.owner == a) return r;
		throw fail(404, "订单不存在");
	}

	private static Rec current(Backend b, Account a, Boolean bike) {
		for (int i = b.store.records.size() - 1; i >= 0; i--) {
			Rec r = b.store.records.get(i);
			if (r.owner != a || bike != null && r.bike() != bike) continue;
			meter(b, r);
			if (r.active()) return r;
		}
		return null;
	}

	/** The pile a scanned QR text or a typed pile number names: the last part of the text, "B0001-03" for a bike port. */
	static String token(String qr) {
		return qr.trim().replaceAll(".*[/=]", "");
	}

	static JsonObject pileByCode(Store s, String code) {
		for (JsonObject p : s.piles.values()) if (str(p, "pid").equalsIgnoreCase(code)) return p;
		return null;
	}

	static JsonObject promo(Store s, String code) {
		for (JsonElement e : s.seed.getAsJsonArray("promo_codes")) {
			if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) return e.getAsJsonObject();
		}
		return null;
	}

	private static void usable(Store s, JsonObject p) {
		String st = str(p, "status");
		if (!"空闲".equals(st) && !"占用".equals(st)) {
			throw new Backend.Fail(o("code", 515, "title", "提示", "message", "充电桩" + st + "，暂时无法充电", "left_btn", "知道了",
					"right_btn", "", "more_info", ""));
		}
	}

	/** Whether a running charge holds this port of an e-bike pile. */
	static boolean busy(Store s, JsonObject p, String port) {
		for (Rec r : s.records) if (r.pile == p && r.active() && r.port.equals(port)) return true;
		return false;
	}

	/** What the scan screens read about a pile (ScanDoneItem; e-bike piles with their ports). */
	static JsonObject scanned(Backend b, Account a, JsonObject p) {
		Store s = b.store;
		usable(s, p);
		JsonObject item = Stations.pile(b, p);
		if (item.get("type").getAsString().equals("bike_pile")) {
			List<JsonObject> ports = new ArrayList<>();
			for (int i = 1; i <= num(p, "ports"); i++) {
				String port = String.format("%02d", i);
				ports.add(o("id", num(p, "id") * 100 + i, "port_number", port, "port_state", busy(s, p, port) ? "占用" : "空闲",
						"type", "", "created_at", 0, "updated_at", 0));
			}
			item.add("charging_ports", Backend.v(ports));
			item.add("wallet", o("id", a.id, "number", "", "payment_type", "wallet", "shield", money(a.shield)));
		} else {
			item.add("wallet", o("id", a.id, "user_id", a.id, "shield", money(a.shield), "amount", money(a.shield),
					"frozen_shield", "0.00", "state", 0, "error_count", 0, "password", "", "locked_at", "", "created_at", "",
					"updated_at", ""));
			if (a.firm != null) item.addProperty("lave_etc", Money.companyLeft(s, a));
		}
		return item;
	}

	static long parseTime(String t) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t.trim()).getTime() / 1000;
		} catch (ParseException e) {
			throw error("时间格式不正确: " + t);
		}
	}

	/** The checks before a car charge starts or is booked; returns the new record. */
	private static Rec create(Backend b, Req q, Account a) {
		Store s = b.store;
		JsonObject p = s.piles.get(q.i("pid", -1));
		if (p == null || p.has("ports")) throw fail(515, "充电桩不存在");
		if (!str(p, "pincode").equals(q.s("pincode"))) throw fail(515, "充电桩校验失败，请重新扫码");
		usable(s, p);
		if (Stations.free(s, p) == 0) throw fail(515, "该充电桩正在使用中，请选择其他充电桩");
		Rec running = current(b, a, false);
		if (running != null && REQUEST.equals(running.state)) {
			throw new Backend.Fail(o("code", 520, "title", "提示", "message", "您有一个充电订单未能正常开启，是否结束该订单？", "left_btn",
					"取消", "right_btn", "结束订单", "more_info", String.valueOf(running.id)));
		}
		if (running != null) throw fail(523, "您有正在进行的充电，请先结束");
		boolean unpaid = false;
		for (Rec r : s.records) unpaid |= r.owner == a && END.equals(r.state) && !r.paid;
		if (unpaid && !"true".equals(q.s("go_on"))) {
			throw new Backend.Fail(o("code", 513, "title", "提示", "message", "您有未支付的充电订单，是否继续充电？", "left_btn", "继续充电",
					"right_btn", "取消", "more_info", ""));
		}
		Rec r = new Rec();
		r.owner = a;
		r.pile = p;
		r.sid = Math.max(1, Math.min(4, q.i("sid", 1)));
		r.target = q.d("quantity", 0);
		if (r.sid == 2 && r.target <= 0 && q.has("charge_end_time")) r.target = (parseTime(q.s("charge_end_time")) - now()) / 3600.0;
		if (r.sid > 1 && r.target <= 0) throw fail(702, "请设置充电时长、电量或金额");
		if (a.firm != null) {
			if (dbl(a.firm, "balance") <= 0) throw fail(509, "企业账户余额不足");
			if ("0.00".equals(Money.companyLeft(s, a))) throw fail(509, "今日可用电量已用完");
			r.pay = "company";
		} else if (q.has("payment_method") && !"wallet".equals(q.s("payment_method"))) {
			r.pkg = Money.myPackage(s, a, q.i("payment_method_id", -1), false);
			r.pay = "discount_package";
		} else {
			Store.checkPayPassword(a, q.s("password"));
			Store.funds(a, 0.01);
		}
		r.id = s.id();
		r.number = s.number("CR");
		r.checkId = String.format("FLOW%08d", r.id);
		s.records.add(r);
		return r;
	}

	static void routes(Backend b) {
		Store s = b.store;

		b.on("POST", "/api/qr_codes/recognition.json", r -> {
			String t = token(r.s("qr_url"));
			if (promo(s, t) != null) return one(o("type", "promo_code"));
			if (t.matches(".+-\\d+")) {
				JsonObject p = pileByCode(s, t.substring(0, t.lastIndexOf('-')));
				if (p != null && p.has("ports")) return one(o("type", "bike_pile_pay"));
			}
			JsonObject p = pileByCode(s, t);
			if (p == null) throw error("无法识别的二维码");
			return one(o("type", p.has("ports") ? "bike_pile" : "charging_pile"));
		});
		Backend.Route verify = r -> {
			Account a = r.user();
			JsonObject p = pileByCode(s, token(r.has("qr_url") ? r.s("qr_url") : r.s("third_party_pile_id")));
			if (p == null) throw fail(404, "没有找到这个充电桩，请核对桩编号");
			for (Rec x : s.records) {
				if (x.owner == a && !p.has("ports") && END.equals(x.state) && !x.paid) {
					throw new Backend.Fail(o("code", 505, "title", "提示", "message", "您有未支付的充电订单，请先完成支付", "left_btn", "取消",
							"right_btn", "去支付"));
				}
			}
			return one(scanned(b, a, p));
		};
		b.on("POST", "/api/qr_codes/verify.json", verify);
		b.on("POST", "/api/qr_codes/verify_bike.json", verify);
		b.on("POST", "/api/charging_piles/check_third_party_pile_id.json", verify);
		b.on("POST", "/api/qr_codes/verify_bike_pay.json", r -> {
			Account a = r.user();
			String t = token(r.s("qr_url"));
			JsonObject p = t.matches(".+-\\d+") ? pileByCode(s, t.substring(0, t.lastIndexOf('-'))) : null;
			if (p == null || !p.has("ports")) throw fail(404, "无法识别的充电口");
			usable(s, p);
			String port = String.format("%02d", Integer.parseInt(t.substring(t.lastIndexOf('-') + 1)));
			if (busy(s, p, port)) throw fail(523, "该充电口正在使用中");
			JsonObject st = s.stations.get(num(p, "station"));
			return one(o("id", num(p, "id"), "port_number", port, "pincode", str(p, "pincode"), "third_party_pile_id",
					str(p, "pid"), "area_name", str(st, "name"), "service_price", str(st, "service_price"), "pile_fee_type",
					str(st, "pile_fee_type"), "charge_shichang", str(st, "charge_hours")));
		});
		b.on("POST", "/api/promo_codes/verify.json", r -> {
			r.user();
			JsonObject p = promo(s, token(r.s("qr_url")));
			if (p == null) throw error("兑换码无效");
			return one(o("code", str(p, "code")));
		});
		b.on("GET", "/api/charging_records/bike_processing_record.json", r -> {
			Account a = r.user();
			List<JsonObject> out = new ArrayList<>();
			for (Rec x : s.records) {
				meter(b, x);
				if (x.owner == a && x.bike() && x.active()) out.add(json(b, x));
			}
			if (out.isEmpty()) throw fail(404, "没有正在充电的电动自行车");
			return items(out);
		});
		b.on("GET", "/api/charging_records/processing_record.json", r -> {
			Rec x = current(b, r.user(), null);
			if (x == null) throw fail(404, "没有正在进行的充电");
			poll(b, x);
			return one(json(b, x));
		});
		b.on("GET", "/api/charging_records/id.json", r -> {
			Rec x = rec(s, r.user(), r.i("id", -1));
			poll(b, x);
			return one(json(b, x));
		});
		b.on("GET", "/api/charging_records/real_time_record.json", r -> {
			Rec x = rec(s, r.user(), r.i("rid", -1));
			poll(b, x);
			return one(json(b, x));
		});
		b.on("GET", "/api/charging_records/user_records.json", r -> {
			Account a = r.user();
			List<JsonObject> out = new ArrayList<>();
			for (int i = s.records.size() - 1; i >= 0; i--) {
				Rec x = s.records.get(i);
				if (x.owner == a && (!r.has("type") || x.bike() == "bike".equals(r.s("type")))) out.add(json(b, x));
			}
			return r.page(out);
		});

		b.on("POST", "/api/charging_piles/start_charge.json", r -> {
			Account a = r.user();
			if (r.has("rid")) {
				Rec x = rec(s, a, r.i("rid", -1));
				if (!BOOKED.equals(x.state)) throw fail(523, "该订单不能立即充电");
				Store.checkPayPassword(a, r.s("password"));
				x.appointment = false;
				x.endAt = "1".equals(r.s("clear_stop_ontime")) ? 0 : x.endAt;
				x.state = REQUEST;
				return one(json(b, x));
			}
			return one(json(b, create(b, r, a)));
		});
		b.on("POST", "/api/charging_piles/do_charge_on_time.json", r -> {
			Account a = r.user();
			Rec x = create(b, r, a);
			x.appointment = true;
			x.startAt = r.has("charge_start_time") ? parseTime(r.s("charge_start_time")) : now();
			x.endAt = r.has("charge_end_time") ? parseTime(r.s("charge_end_time")) : 0;
			if (x.endAt > 0 && x.endAt <= x.startAt) {
				s.records.remove(x);
				throw fail(702, "结束时间须晚于开始时间");
			}
			x.state = BOOKED;
			return one(json(b, x));
		});
		b.on("POST", "/api/charging_piles/cancel_charge_on_time.json", r -> {
			Rec x = rec(s, r.user(), r.i("rid", -1));
			if (!BOOKED.equals(x.state)) throw fail(523, "预约已开始或已结束，不能取消");
			x.state = CANCELLED;
			x.ended = now();
			x.paid = true;
			return o("result", true);
		});
		b.on("POST", "/api/charging_piles/stop_charge.json", r -> {
			Rec x = rec(s, r.user(), r.i("rid", -1));
			meter(b, x);
			if (!x.active() || BOOKED.equals(x.state)) throw fail(620, "订单已结束");
			if (x.started == 0) x.started = now();
			x.ended = now();
			x.state = ENDING;
			return o("result", true);
		});
		b.on("POST", "/api/charging_piles/stop_charge_force.json", r -> {
			Rec x = r.has("rid") ? rec(s, r.user(), r.i("rid", -1)) : current(b, r.user(), false);
			if (x == null) throw fail(404, "没有正在进行的充电");
			meter(b, x);
			if (x.active()) finish(b, x, 3, "start".equals(r.s("force_type")) ? "开启失败，已强制结束" : "已强制结束");
			return o("result", true);
		});

		b.on("POST", "/api/bike_piles/start_pay.json", r -> {
			Account a = r.user();
			JsonObject p = s.piles.get(r.i("pid", -1));
			if (p == null || !p.has("ports")) throw fail(515, "充电桩不存在");
			usable(s, p);
			String port = String.format("%02d", r.i("port_number", 0));
			if (r.i("port_number", 0) < 1 || r.i("port_number", 0) > num(p, "ports")) throw fail(515, "充电口不存在");
			if (busy(s, p, port)) throw fail(523, "该充电口正在使用中");
			JsonObject st = s.stations.get(num(p, "station"));
			double hours = r.d("quantity", 0), price = dbl(st, "service_price");
			if (hours <= 0) throw error("请选择充电时长");
			double cost = Math.round(("hour".equals(str(st, "pile_fee_type")) ? hours * price : hours / price) * 100) / 100.0;
			Rec x = new Rec();
			x.owner = a;
			x.pile = p;
			x.port = port;
			x.sid = 2;
			x.target = hours;
			x.prepaid = cost;
			x.amount = cost;
			String method = r.s("payment_method");
			if ("bike_card".equals(method) || "bike_card".equals(r.s("payment_type"))) {
				x.card = Money.useCard(s, a, r.s("card_number"), cost);
				x.pay = "bike_card";
			} else if (!method.isEmpty() && !"wallet".equals(method)) {
				x.pkg = Money.myPackage(s, a, r.i("payment_method_id", -1), true);
				if (dbl(x.pkg, "bike_shield") < cost) throw fail(509, "套餐余额不足");
				x.pkg.addProperty("bike_shield", money(dbl(x.pkg, "bike_shield") - cost));
				x.pay = "discount_package";
			} else {
				Store.checkPayPassword(a, r.s("password"));
				s.pay(a, cost, "ME_DRIVE", "电单车充电");
			}
			x.id = s.id();
			x.number = s.number("BR");
			x.checkId = String.format("FLOW%08d", x.id);
			x.paid = true;
			x.state = "待充电";
			s.records.add(x);
			return one(o("order_id", String.valueOf(x.id), "pincode", str(p, "pincode"), "port_number", port, "shield",
					money(cost)));
		});
		b.on("POST", "/api/bike_piles/start_charge.json", r -> {
			Rec x = rec(s, r.user(), r.i("order_id", -1));
			if (!str(x.pile, "pincode").equals(r.s("pincode"))) throw fail(515, "充电桩校验失败");
			if (!"待充电".equals(x.state)) throw fail(523, "该订单已开始充电");
			x.state = REQUEST;
			return one(json(b, x));
		});

		b.on("POST", "/api/orders/to_pay.json", r -> {
			Account a = r.user();
			Rec x = null;
			for (Rec y : s.records) if (y.owner == a && r.s("order_num").equals(y.number)) x = y;
			if (x == null) throw error("订单不存在");
			meter(b, x);
			if (!END.equals(x.state)) throw error("充电尚未结束");
			if (x.paid) throw error("订单已支付");
			Store.checkPayPassword(a, r.s("password"));
			s.pay(a, x.amount, "ME_DRIVE", "充电消费");
			x.paid = true;
			x.pay = "wallet";
			return o("success", true);
		});
		b.on("GET", "/api/messages/get_msg_by_code.json", r -> {
			JsonObject out = o(r.s("code"), str(s.seed.getAsJsonObject("charge_messages"), r.s("code")));
			Account a = r.userOrNull();
			Rec x = a == null ? null : current(b, a, false);
			out.addProperty("more_info", x == null ? "" : String.valueOf(x.id));
			return out;
		});
		b.on("GET", "/gongsi/users/my_charging_list.json", r -> {
			Account a = r.user();
			List<JsonObject> out = new ArrayList<>();
			for (Rec x : s.records) {
				meter(b, x);
				if (x.owner == a && x.active()) out.add(json(b, x));
			}
			return items(out);
		});
	}

}
