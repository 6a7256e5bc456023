// Stand-in for the app's backend: station comments, activities and announcements (by date), recommendations, the service tab, bus tickets, the start page and the app version.
package backend;

import static backend.Backend.a;
import static backend.Backend.dbl;
import static backend.Backend.fail;
import static backend.Backend.items;
import static backend.Backend.now;
import static backend.Backend.num;
import static backend.Backend.o;
import static backend.Backend.one;
import static backend.Backend.str;

import backend.Backend.Req;
import backend.Store.Account;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class Content {

	private Content() {
	}

	static JsonObject comment(Backend b, JsonObject c) {
		JsonObject sender = c.getAsJsonObject("sender");
		String phone = str(sender, "phone");
		JsonArray photos = new JsonArray();
		if (c.has("photos")) for (JsonElement e : c.getAsJsonArray("photos")) {
			photos.add(o("id", photos.size() + 1, "type", "", "small_url", e, "large_url", e, "thumbnail_url", e, "org_url", e,
					"created_at", num(c, "created_at"), "updated_at", num(c, "created_at")));
		}
		return o("id", num(c, "id"), "title", "", "content", str(c, "content"), "parking_area_id", num(c, "parking_area_id"),
				"parking_area_type", "ParkingArea", "entrance_score", num(c, "entrance_score"), "information_score",
				num(c, "information_score"), "navigation_score", num(c, "navigation_score"), "reply_content",
				c.has("reply_content") ? str(c, "reply_content") : "", "message_photos", photos, "sender",
				o("id", num(sender, "id"), "nick_name", str(sender, "nick_name"), "phone",
						phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone, "real_name", "",
						"identity_type", "", "auth_token", "", "avatar",
						Money.avatar(b, "avatar-" + num(sender, "id")), "created_at", 0, "updated_at", 0),
				"created_at", num(c, "created_at"), "updated_at", num(c, "created_at"));
	}

	/** 进行中, 未开始 or 已结束, from the activity's dates and today. */
	static String phase(JsonObject act) {
		String today = Store.day(now());
		if (today.compareTo(str(act, "starts")) < 0) return "未开始";
		if (today.compareTo(str(act, "ends")) > 0) return "已结束";
		return "进行中";
	}

	static JsonObject act(Backend b, JsonObject x) {
		int id = num(x, "id");
		String cover = b.img("activity-" + id);
		return o("id", id, "title", str(x, "title"), "subtitle", str(x, "subtitle"), "desc", str(x, "desc"), "cover_url", cover,
				"type", str(x, "type"), "state", phase(x), "become_state", phase(x), "become_start_data", str(x, "starts"),
				"become_end_data", str(x, "ends"), "browse_amounts", num(x, "views"), "published_date", num(x, "published"),
				"tag_name", str(x, "tag_name"), "file_name", x.has("file_name") ? str(x, "file_name") : "", "file_url",
				x.has("file_name") ? b.base + "/file/agreement-" + id + ".pdf" : "", "added_date", num(x, "published"), "photos",
				a(cover), "car_brand", o("id", 0, "name", "", "avatar", o("small_url", ""), "created_at", 0, "updated_at", 0),
				"created_at", num(x, "published"), "updated_at", num(x, "published"));
	}

	static List<JsonObject> acts(Store s, String type) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : s.seed.getAsJsonArray("activities")) {
			if (type.equals(str(e.getAsJsonObject(), "type"))) out.add(e.getAsJsonObject());
		}
		out.sort((x, y) -> num(y, "published") - num(x, "published"));
		return out;
	}

	static boolean has(JsonObject x, String list, int v) {
		if (!x.has(list)) return false;
		for (JsonElement e : x.getAsJsonArray(list)) if (e.getAsInt() == v) return true;
		return false;
	}

	static void routes(Backend b) {
		Store s = b.store;

		b.on("POST", "/api/comments/message.json", r -> {
			Account a = r.user();
			JsonObject st = s.stations.get(r.i("parking_area_id", -1));
			if (st == null || !r.has("content") && r.d("information_score", 0) == 0) throw fail(401, "评价失败");
			int id = s.id();
			JsonArray photos = new JsonArray();
			List<String> files = r.list("file_data");
			for (int i = 0; i < files.size(); i++) {
				String name = "comment-" + id + "-" + i;
				s.uploads.put("/img/" + name + ".png", Base64.getMimeDecoder().decode(files.get(i)));
				photos.add(b.img(name));
			}
			JsonObject c = o("id", id, "parking_area_id", num(st, "id"), "content", r.s("content"), "information_score",
					clamp(r.d("information_score", 5)), "entrance_score", clamp(r.d("entrance_score", 5)), "navigation_score",
					clamp(r.d("navigation_score", 5)), "photos", photos, "sender",
					o("id", a.id, "nick_name", a.nick, "phone", a.phone), "created_at", now());
			s.table("comments").add(0, c);
			s.bonus(a, "comment", null);
			return one(comment(b, c));
		});
		b.on("GET", "/api/comments/all/by_parking_area.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : s.table("comments")) {
				if (num(c, "parking_area_id") == r.i("parking_area_id", -1)) out.add(comment(b, c));
			}
			out.sort((x, y) -> num(y, "created_at") - num(x, "created_at"));
			return r.page(out);
		});
		b.on("GET", "/api/comments/comment.json", r -> {
			JsonObject c = s.find("comments", "id", r.s("cid"));
			if (c == null) throw fail(404, "评价不存在");
			return one(comment(b, c));
		});

		b.on("GET", "/api/activities/list_by_type.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			int type = r.i("type", 0);
			for (JsonObject x : acts(s, "activity")) {
				if (!has(x, "lists", type) || "已结束".equals(phase(x))) continue;
				if (type == 2 && r.has("mode_id") && !has(x, "park_ids", r.i("mode_id", -1))) continue;
				out.add(act(b, x));
			}
			return r.page(out);
		});
		b.on("GET", "/api/activities/list_by_announcements.json", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject x : acts(s, "announcement")) out.add(act(b, x));
			return r.page(out);
		});
		b.on("GET", "/api/activities/list_by_activities.json", r -> {
			String want = "processing".equals(r.s("type")) ? "进行中" : "not_start".equals(r.s("type")) ? "未开始" : "已结束";
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject x : acts(s, "activity")) if (want.equals(phase(x))) out.add(act(b, x));
			return r.page(out);
		});
		b.on("GET", "/api/activities/recommend_activities.json", r -> items(recommended(b)));
		b.on("GET", "/api/activities/{id}.json", r -> {
			JsonObject x = s.seedItem("activities", r.i("id", -1));
			if (x == null) throw fail(404, "活动不存在");
			x.addProperty("views", num(x, "views") + 1);
			return one(act(b, x));
		});
		b.on("GET", "/api/versions/get_activity_frequency.json", r -> o("val", str(s.seed, "activity_frequency")));

		b.on("GET", "/api/access_tripartites/list.json", r -> {
			JsonArray coupons = new JsonArray(), acts = new JsonArray(), services = new JsonArray();
			for (JsonElement e : s.seed.getAsJsonArray("coupons")) coupons.add(serviceCoupon(b, r, e.getAsJsonObject()));
			for (JsonObject rec : recommended(b)) {
				rec.addProperty("cover_img_url", str(rec, "cover_url"));
				acts.add(rec);
			}
			for (JsonElement e : s.seed.getAsJsonArray("services")) {
				JsonObject x = e.getAsJsonObject().deepCopy();
				x.add("avatar", Money.avatar(b, "service-" + num(x, "id")));
				services.add(x);
			}
			return one(o("recommend_promo_coupon_list", coupons, "recommend_activities_list", acts, "access_tripartite_list",
					services));
		});
		b.on("POST", "/bus/bus_orders/buy_bus_ticket.json", r -> {
			Account a = r.user();
			JsonObject ticket = o("id", s.id(), "user_id", a.id, "number", s.number("BT"), "created_at", now());
			s.table("bus_orders").add(0, ticket);
			return one(ticket);
		});
		b.on("GET", "/api/versions.json", r -> {
			JsonObject v = s.seed.getAsJsonObject("version").deepCopy();
			v.addProperty("url", b.base + "/app.apk");
			v.addProperty("resource_url", b.base + "/skin.zip");
			// is_update_version stays in the answer when null: the app reads a null there as "no forced update".
			return new GsonBuilder().serializeNulls().create().toJson(v);
		});
		b.on("GET", "/api/start_pages/start_page.json", r -> items(List.of(o("id", 1, "type", r.s("device_type"), "picture_url",
				b.img("start-page"), "created_at", 0, "updated_at", 0))));
	}

	static int clamp(double score) {
		return (int) Math.max(1, Math.min(5, Math.round(score)));
	}

	/** The running activities marked for recommendation, newest first. */
	static List<JsonObject> recommended(Backend b) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject x : acts(b.store, "activity")) if (x.has("recommend") && "进行中".equals(phase(x))) out.add(recommended(b, x));
		return out;
	}

	static JsonObject recommended(Backend b, JsonObject x) {
		String cover = b.img("activity-" + num(x, "id"));
		return o("id", num(x, "id"), "title", str(x, "title"), "kind", "Activity", "type", "", "act_id", num(x, "id"),
				"cover_url", cover, "first_img_url", cover, "created_at", num(x, "published"), "updated_at", num(x, "published"));
	}

	/** A coupon as the service tab reads it (string coordinates, whole-km distances). */
	static JsonObject serviceCoupon(Backend b, Req r, JsonObject c) {
		JsonObject out = Money.coupon(b, r, c, true);
		out.addProperty("type", "promo_coupon");
		out.addProperty("number_limit_type", 1);
		JsonArray stores = new JsonArray();
		for (JsonElement e : out.getAsJsonArray("branch_store_list")) {
			JsonObject st = e.getAsJsonObject();
			st.addProperty("latitude", str(st, "latitude"));
			st.addProperty("longitude", str(st, "longitude"));
			st.addProperty("current_distance", (int) Math.round(dbl(st, "current_distance")));
			stores.add(st);
		}
		out.add("branch_store_list", stores);
		out.remove("refund_type");
		return out;
	}
}
