// Stand-in for the app's backend: car and e-bike stations of the seed data with their piles, prices and operators; map points, lists and searches filtered by distance, keyword, city, operator, pile state and ids, paged.
package backend;

import static backend.Backend.a;
import static backend.Backend.dbl;
import static backend.Backend.fail;
import static backend.Backend.items;
import static backend.Backend.num;
import static backend.Backend.o;
import static backend.Backend.one;
import static backend.Backend.str;

import backend.Backend.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Stations {

	/** Where the app says it is when it has no fix (People's Square, Shanghai). */
	static final double LNG = 121.473701, LAT = 31.230416;

	private Stations() {
	}

	static double km(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(6371.0 * 2 * Math.asin(Math.sqrt(h)) * 100) / 100.0;
	}

	static double km(Req r, JsonObject st) {
		return km(r.d("current_lng", LNG), r.d("current_lat", LAT), dbl(st, "lng"), dbl(st, "lat"));
	}

	static boolean bike(JsonObject st) {
		return "bike".equals(str(st, "kind"));
	}

	static JsonObject operator(Store s, int id) {
		return s.seedItem("operators", id);
	}

	/** Connectors (car guns or bike ports) of a pile not taken by a running charge, none when the pile is out of order. */
	static int free(Store s, JsonObject pile) {
		if (!"空闲".equals(str(pile, "status")) && !"占用".equals(str(pile, "status"))) return 0;
		int used = 0;
		for (Charging.Rec r : s.records) if (r.pile == pile && r.active()) used++;
		return Math.max(0, connectors(pile) - used);
	}

	static int connectors(JsonObject pile) {
		return pile.has("ports") ? num(pile, "ports") : Math.max(1, num(pile, "guns"));
	}

	static String status(Store s, JsonObject pile) {
		String st = str(pile, "status");
		return "空闲".equals(st) && free(s, pile) == 0 ? "占用" : st;
	}

	static double price(JsonObject st) {
		return dbl(st, "fee_price") + dbl(st, "service_price");
	}

	static JsonArray styles(JsonObject pile) {
		String[] names = { "", "充满即停", "按时长充", "按电量充", "按金额充" };
		String[] units = { "", "", "分钟", "度", "元" };
		JsonArray out = new JsonArray();
		for (JsonElement e : pile.getAsJsonArray("styles")) {
			int id = e.getAsInt();
			out.add(o("id", id, "name", names[id], "unit", units[id], "type", "", "created_at", 0, "updated_at", 0));
		}
		return out;
	}

	static JsonArray fees(JsonObject st) {
		return a(o("id", num(st, "id"), "fee_start", "00:00", "fee_end", "24:00", "fee_price", str(st, "fee_price"),
				"service_price", str(st, "service_price"), "total_price", Backend.money(price(st)), "type", "", "created_at", 0,
				"updated_at", 0));
	}

	static JsonObject address(JsonObject st) {
		return o("id", num(st, "id"), "province_name", str(st, "province"), "city_name", str(st, "city"), "district_name",
				str(st, "district"), "street", str(st, "street"), "latitude", dbl(st, "lat"), "longitude", dbl(st, "lng"), "type",
				"", "created_at", num(st, "updated_at"), "updated_at", num(st, "updated_at"));
	}

	/** A pile as the app's Piles / ScanDoneItem models read it. */
	static JsonObject pile(Backend b, JsonObject p) {
		Store s = b.store;
		JsonObject st = s.stations.get(num(p, "station"));
		JsonObject op = operator(s, num(st, "operator"));
		boolean bike = bike(st);
		JsonArray styles = bike ? a(o("id", 2, "name", "按时长充", "unit", "小时", "type", "", "created_at", 0, "updated_at", 0))
				: styles(p);
		return o("id", num(p, "id"), "type", bike ? "bike_pile" : "charging_pile", "no", str(p, "no"), "serial_number",
				"SN" + str(p, "pid"), "third_party_pile_id", str(p, "pid"), "pincode", str(p, "pincode"), "connector_id",
				str(p, "pid") + "-1", "operator_id", String.valueOf(num(st, "operator")), "qr_code", b.base + "/qr/" + str(p, "pid"),
				"location", str(st, "pile_location") + "-" + str(p, "no"), "area_name", str(st, "name"), "service_vendor_name",
				str(op, "name"), "service_price", str(st, "service_price"), "charging_mode", bike ? "慢充" : str(p, "mode"),
				"charging_interface", "国标", "phase_type", "DC".equals(str(p, "dc_ac")) ? "" : "单相", "dc_ac",
				bike ? "AC" : str(p, "dc_ac"), "volta", num(p, "volta"), "ampere", dbl(p, "ampere"), "power", str(p, "power"),
				"power_status", "", "explain", "", "current_status", status(s, p), "charging_port_size", connectors(p),
				"charging_port_idle_size", free(s, p), "gun_amount", connectors(p), "is_cec", false, "is_muti_pile",
				connectors(p) > 1 && !bike, "is_auto_stop", p.has("auto_stop") && p.get("auto_stop").getAsBoolean(),
				"pile_fee_type", bike ? str(st, "pile_fee_type") : "", "lave_etc", "无限制", "timing_mode", bike ? 0 : 1, "timing_type",
				bike ? a() : a("延时充电", "定点充电", "自定义"), "interface_standards",
				a(o("id", 1, "name", "GB/T", "type", "", "created_at", 0, "updated_at", 0)), "charging_styles", styles,
				"charging_style", styles, "pile_fees", fees(st), "created_at", num(st, "updated_at"), "updated_at",
				num(st, "updated_at"));
	}

	/** A station as the app's ParkItem reads it; distance from the request's position. */
	static JsonObject park(Backend b, Req r, JsonObject st) {
		Store s = b.store;
		boolean bike = bike(st);
		int total = 0, free = 0, fast = 0, slow = 0, count = 0;
		JsonArray piles = new JsonArray();
		for (JsonElement e : st.getAsJsonArray("piles")) {
			JsonObject p = e.getAsJsonObject();
			total += connectors(p);
			free += free(s, p);
			if ("快充".equals(str(p, "mode"))) fast++;
			else slow++;
			piles.add(pile(b, p));
		}
		int active = 0;
		for (Charging.Rec rec : s.records) {
			if (num(rec.pile, "station") == num(st, "id")) {
				count++;
				if (rec.active()) active++;
			}
		}
		double[] score = score(s, st);
		JsonObject op = operator(s, num(st, "operator"));
		String opImg = b.img("operator-" + num(op, "id"));
		double km = km(r, st);
		return o("id", num(st, "id"), "name", str(st, "name"), "type", bike ? "BikeStation" : "ChargingStation",
				"street_address", str(st, "district") + str(st, "street"), "building_status", str(st, "building_status"),
				"address", address(st), "current_distance", km, "distance", km + "km", "current_display_operator",
				o("id", num(op, "id"), "name", str(op, "name"), "is_thirdparty", op.get("is_thirdparty").getAsBoolean(),
						"landmark_img_url", opImg, "contact_phone", str(op, "contact_phone"), "cs_phone", str(op, "cs_phone"),
						"pay_type", a("wallet"), "avatar", o("org_url", opImg, "large_url", opImg, "small_url", opImg), "type", "",
						"created_at", 0, "updated_at", 0),
				"comment_sum", (int) score[0], "score", score[1], "total_charing_space", total, "free_charing_space", free,
				"total_parking_space", num(st, "parking"), "free_parking_space", Math.max(0, num(st, "parking") - active),
				"charging_ports_sum", total, "charging_ports_idle_sum", free, "charge_count", String.valueOf(count),
				"slow_charge", slow, "fast_charge", fast, "is_has_pile", total > 0, "is_fee", st.get("is_fee").getAsBoolean(),
				"is_charging_fee", true, "is_fee_new", "", "imgs",
				a(b.img("station-" + num(st, "id") + "-1"), b.img("station-" + num(st, "id") + "-2")), "open_range",
				str(st, "open_range"), "open_explanation", "", "etc", "", "pile_location", str(st, "pile_location"),
				"contact_phone", str(op, "contact_phone"), "service_price", str(st, "service_price"), "pile_fee_type",
				bike ? str(st, "pile_fee_type") : "", "charging_fee_etc",
				bike ? "" : "电费" + str(st, "fee_price") + "元/度，服务费" + str(st, "service_price") + "元/度", "charge_fee_etc",
				"", "parking_fee_etc", st.get("is_fee").getAsBoolean() ? "停车按停车场标准收费" : "免费停车", "day_c_price",
				str(st, "fee_price"), "day_fee_mode", bike ? "按时长" : "按电量", "night_fee_mode", "", "daliy_fee_cap", 0,
				"daily_start", "00:00", "daily_end", "24:00", "day_start", "", "day_end", "", "night_start", "", "night_end", "",
				"holiday_start", "", "holiday_end", "", "volta_ac", 220, "volta_dc", 750, "pile_fees", fees(st),
				"charge_payments",
				a(o("id", 1, "name", "钱包", "charge_payment_type", "wallet", "etc", "", "type", "", "created_at", 0, "updated_at", 0)),
				"charging_piles", piles, "created_at", num(st, "updated_at"), "updated_at", num(st, "updated_at"));
	}

	/** Number of comments and the average score (the seed's score while it has none). */
	static double[] score(Store s, JsonObject st) {
		int n = 0;
		double sum = 0;
		for (JsonObject c : s.table("comments")) {
			if (num(c, "parking_area_id") == num(st, "id")) {
				n++;
				sum += (dbl(c, "entrance_score") + dbl(c, "information_score") + dbl(c, "navigation_score")) / 3;
			}
		}
		return new double[] { n, n == 0 ? dbl(st, "score") : Math.round(sum / n * 10) / 10.0 };
	}

	/** The light map point of the map's cached set. */
	static JsonObject point(Backend b, JsonObject st) {
		Store s = b.store;
		int free = 0, kc = 0, mc = 0;
		for (JsonElement e : st.getAsJsonArray("piles")) {
			JsonObject p = e.getAsJsonObject();
			free += free(s, p);
			if ("快充".equals(str(p, "mode"))) kc++;
			else mc++;
		}
		JsonObject op = operator(s, num(st, "operator"));
		return o("id", num(st, "id"), "name", str(st, "name"), "type", "general", "building_status", str(st, "building_status"),
				"is_deleted", false, "address",
				o("province_name", str(st, "province"), "city_name", str(st, "city"), "district_name", str(st, "district"),
						"country_name", "中国大陆", "longitude", String.format("%.6f", dbl(st, "lng")), "latitude",
						String.format("%.6f", dbl(st, "lat"))),
				"free_charing_space", free, "pile_current_status", free > 0 ? 1 : 0, "pile_charging_mode", o("kc", kc, "mc", mc),
				"city_name", str(st, "city"), "parking_area_open_range", str(st, "open_range"), "parking_area_is_fee",
				st.get("is_fee").getAsBoolean(), "parking_area_operator_id", num(st, "operator"), "current_display_operator",
				o("operator_name", str(op, "name"), "is_thirdparty", op.get("is_thirdparty").getAsBoolean() ? 1 : 0,
						"landmark_img_url", b.img("operator-" + num(op, "id"))),
				"created_at", num(st, "updated_at"), "updated_at", num(st, "updated_at"));
	}

	private static List<String> csv(Req r, String k) {
		return r.has(k) ? Arrays.asList(r.s(k).split(",")) : null;
	}

	/** The stations of one kind that pass the request's filters, nearest (or best rated) first. */
	static List<JsonObject> search(Backend b, Req r, boolean bike, List<Integer> only) {
		Store s = b.store;
		List<String> modes = csv(r, "pile_charging_mode"), ranges = csv(r, "parking_area_open_range"),
				fee = csv(r, "parking_area_is_fee"), ops = csv(r, "parking_area_operator_id");
		double range = r.d("kms_range", 999999);
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject st : s.stations.values()) {
			if (bike(st) != bike || only != null && !only.contains(num(st, "id"))) continue;
			if (km(r, st) > range) continue;
			if (r.has("name") && !(str(st, "name") + str(st, "district") + str(st, "street")).contains(r.s("name"))) continue;
			if (r.has("city_name") && !r.s("city_name").equals(str(st, "city"))) continue;
			if (ranges != null && !ranges.contains(str(st, "open_range"))) continue;
			if (fee != null && !fee.contains(String.valueOf(st.get("is_fee").getAsBoolean()))) continue;
			if (ops != null && !ops.contains(String.valueOf(num(st, "operator")))) continue;
			boolean freeOk = !"1".equals(r.s("pile_current_status")), modeOk = modes == null;
			for (JsonElement e : st.getAsJsonArray("piles")) {
				JsonObject p = e.getAsJsonObject();
				if (free(s, p) > 0) freeOk = true;
				if (modes != null && modes.contains(bike ? "慢充" : str(p, "mode"))) modeOk = true;
			}
			if (freeOk && modeOk) out.add(st);
		}
		Comparator<JsonObject> near = Comparator.comparingDouble(st -> km(r, st));
		boolean byScore = "appraisal".equals(r.s("order_type")) || "1".equals(r.s("appraisal_order"));
		out.sort(byScore ? Comparator.<JsonObject>comparingDouble(st -> -score(s, st)[1]).thenComparing(near) : near);
		return out;
	}

	static List<JsonObject> parks(Backend b, Req r, List<JsonObject> stations) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject st : stations) out.add(park(b, r, st));
		return out;
	}

	private static void kind(Backend b, String prefix, boolean bike) {
		Store s = b.store;
		b.on("GET", prefix + "/search_all_parking_area.json", r -> r.page(parks(b, r, search(b, r, bike, null))));
		b.on("GET", prefix + "/search_all_parking_area_ids.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject st : search(b, r, bike, null)) out.add(o("id", num(st, "id")));
			return items(out);
		});
		b.on("GET", prefix + "/search_map_only_point.json", r -> items(points(b, bike, -1)));
		b.on("GET", prefix + "/search_map_only_point_forchange.json", r -> items(points(b, bike, r.i("change_dt", 0))));
		b.on("GET", prefix + "/search_map_only_point_free.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject st : s.stations.values()) {
				if (bike(st) != bike) continue;
				int free = 0;
				for (JsonElement e : st.getAsJsonArray("piles")) free += free(s, e.getAsJsonObject());
				out.add(o("id", num(st, "id"), "free_charing_space", free, "created_at", num(st, "updated_at"), "updated_at",
						num(st, "updated_at")));
			}
			return items(out);
		});
		b.on("GET", prefix + "/recommend_list.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject st : s.stations.values()) {
				if (bike(st) == bike && st.has("hot") && st.get("hot").getAsBoolean()) out.add(park(b, r, st));
			}
			return items(out);
		});
		b.on("GET", prefix + "/{id}.json", r -> {
			JsonObject st = s.stations.get(r.i("id", 0));
			if (st == null || bike(st) != bike) throw fail(404, "站点不存在");
			return one(park(b, r, st));
		});
	}

	/** Every station of a kind (or those changed after `since`), most recently updated first. */
	private static List<JsonObject> points(Backend b, boolean bike, int since) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject st : b.store.stations.values()) {
			if (bike(st) == bike && num(st, "updated_at") > since) out.add(point(b, st));
		}
		out.sort(Comparator.comparingInt(p -> -num(p, "updated_at")));
		return out;
	}

	/** City names of a kind's stations, the ones with most stations first; the hot ones are the first two. */
	private static List<String> cities(Store s, boolean bike, boolean hot) {
		Map<String, Integer> n = new LinkedHashMap<>();
		for (JsonObject st : s.stations.values()) if (bike(st) == bike) n.merge(str(st, "city"), 1, Integer::sum);
		List<String> out = new ArrayList<>(n.keySet());
		out.sort(Comparator.comparingInt(c -> -n.get(c)));
		return hot ? out.subList(0, Math.min(2, out.size())) : out;
	}

	static void routes(Backend b) {
		Store s = b.store;
		kind(b, "/api/parking_areas", false);
		kind(b, "/api/bike_stations", true);
		b.on("GET", "/api/parking_areas/search_map_parking_area.json", r -> items(parks(b, r, search(b, r, false, null))));
		b.on("GET", "/assistant/parking_areas/parking_area_hot_city_list.json", r -> items(cities(s, false, true)));
		b.on("GET", "/assistant/parking_areas/parking_area_all_city_list.json", r -> items(cities(s, false, false)));
		b.on("GET", "/assistant/parking_areas/bike_station_hot_city_list.json", r -> items(cities(s, true, true)));
		b.on("GET", "/assistant/parking_areas/bike_station_all_city_list.json", r -> items(cities(s, true, false)));
		b.on("GET", "/assistant/parking_areas/operator_list.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonElement e : s.seed.getAsJsonArray("operators")) {
				JsonObject op = e.getAsJsonObject();
				out.add(o("key", String.valueOf(num(op, "id")), "value", str(op, "name"), "small_url",
						b.img("operator-" + num(op, "id"))));
			}
			return items(out);
		});
		b.on("GET", "/api/community_stores/list.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonElement e : s.seed.getAsJsonArray("communities")) {
				JsonObject c = e.getAsJsonObject();
				int piles = 0, records = 0;
				long last = 0;
				for (JsonElement id : c.getAsJsonArray("station_ids")) {
					piles += s.stations.get(id.getAsInt()).getAsJsonArray("piles").size();
					for (Charging.Rec rec : s.records) {
						if (num(rec.pile, "station") == id.getAsInt()) {
							records++;
							last = Math.max(last, rec.created);
						}
					}
				}
				String img = b.img("community-" + num(c, "id"));
				out.add(o("id", num(c, "id"), "name", str(c, "name"), "content", str(c, "content"), "parking_area_counts",
						c.getAsJsonArray("station_ids").size(), "charging_pile_counts", piles, "charging_record_counts", records,
						"last_charging_record_time", last == 0 ? "" : Store.time(last).substring(0, 16), "avatar",
						o("large_url", img, "org_url", img, "small_url", img), "created_at", 0, "updated_at", 0));
			}
			return r.page(out);
		});
		b.on("GET", "/api/community_stores/parking_area_list.json", r -> {
			JsonObject c = s.seedItem("communities", r.i("id", 0));
			if (c == null) throw fail(404, "社区不存在");
			List<Integer> ids = new ArrayList<>();
			for (JsonElement e : c.getAsJsonArray("station_ids")) ids.add(e.getAsInt());
			List<JsonObject> out = new ArrayList<>(search(b, r, false, ids));
			out.addAll(search(b, r, true, ids));
			out.sort(Comparator.comparingDouble(st -> km(r, st)));
			return r.page(parks(b, r, out));
		});
		b.on("GET", "/gongsi/users/parking_areas_for_current_firm.json", r -> {
			Store.Account a = r.user();
			List<Integer> ids = new ArrayList<>();
			if (a.firm != null) for (JsonElement e : a.firm.getAsJsonArray("station_ids")) ids.add(e.getAsInt());
			return r.page(parks(b, r, search(b, r, false, ids)));
		});
	}
}
