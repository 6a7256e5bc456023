// Stand-in for the app's backend: its state, in memory, seeded from stubs/backend/seed.json (accounts, sessions, SMS codes, captchas, stations, wallets and every record the app creates).
package backend;

import static backend.Backend.fail;
import static backend.Backend.money;
import static backend.Backend.now;
import static backend.Backend.num;
import static backend.Backend.o;
import static backend.Backend.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

final class Store {

	/** A personal or company account. The app's user object is built from it by Accounts.json. */
	static final class Account {
		int id;
		String phone = "", password, payPwd, token, nick = "", sex = "", avatar, openid, jpush;
		String loginName;
		JsonObject firm;
		boolean initPwd;
		double shield;
		int signIns, lock;
		long created = now();
		JsonObject realName, car;
	}

	static final class Sms {
		String code;
		long sentAt;
		final List<Long> sends = new ArrayList<>();
	}

	final Backend b;
	final Random random = new Random();
	JsonObject seed;
	int nextId;
	final List<Account> accounts = new ArrayList<>();
	final Map<String, Sms> sms = new HashMap<>();
	final Map<String, String> captchas = new LinkedHashMap<>();
	/** District code → province, city and district names, from the app's own region table (assets/pca.json). */
	final Map<String, String[]> districts = new HashMap<>();
	/** Pictures the app uploaded (avatars, licences, comment photos), served under their /img/ path. */
	final Map<String, byte[]> uploads = new HashMap<>();
	/** Stations of the seed, by id, each with its piles (compact seed shape). */
	final Map<Integer, JsonObject> stations = new LinkedHashMap<>();
	final Map<Integer, JsonObject> piles = new LinkedHashMap<>();
	final List<Charging.Rec> records = new ArrayList<>();
	/** Everything else the app creates: ledger lines, orders, coupons, packages, contracts, bills, addresses, cards, comments ... */
	final Map<String, List<JsonObject>> tables = new HashMap<>();

	Store(Backend b) {
		this.b = b;
		Path areas = Path.of(System.getProperty("backend.areas", "src/main/assets/pca.json"));
		if (Files.exists(areas)) {
			try (Reader in = Files.newBufferedReader(areas, StandardCharsets.UTF_8)) {
				for (JsonElement p : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("province")) {
					for (JsonElement c : p.getAsJsonObject().getAsJsonArray("city")) {
						for (JsonElement d : c.getAsJsonObject().getAsJsonArray("district")) {
							districts.put(str(d.getAsJsonObject(), "code"), new String[] { str(p.getAsJsonObject(), "name"),
									str(c.getAsJsonObject(), "name"), str(d.getAsJsonObject(), "name") });
						}
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("backend: cannot read the region table " + areas, e);
			}
		}
		load();
	}

	synchronized void load() {
		String file = System.getProperty("backend.seed", "stubs/backend/seed.json");
		try (Reader in = Files.exists(Path.of(file)) ? Files.newBufferedReader(Path.of(file), StandardCharsets.UTF_8)
				: new InputStreamReader(resource(), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("backend: cannot read the seed data " + file, e);
		}
		nextId = 100000;
		accounts.clear();
		sms.clear();
		captchas.clear();
		uploads.clear();
		stations.clear();
		piles.clear();
		records.clear();
		tables.clear();
		for (JsonElement e : seed.getAsJsonArray("stations")) {
			JsonObject s = e.getAsJsonObject();
			stations.put(num(s, "id"), s);
			for (JsonElement p : s.getAsJsonArray("piles")) {
				p.getAsJsonObject().addProperty("station", num(s, "id"));
				piles.put(num(p.getAsJsonObject(), "id"), p.getAsJsonObject());
			}
		}
		for (String t : List.of("firms", "comments", "bike_cards", "orders", "ledger", "my_coupons", "contracts", "bills",
				"my_packages", "card_orders", "addresses", "card_details")) {
			for (JsonElement e : seed.getAsJsonArray(t)) table(t).add(e.getAsJsonObject().deepCopy());
		}
		for (JsonElement e : seed.getAsJsonArray("accounts")) {
			JsonObject s = e.getAsJsonObject();
			Account a = new Account();
			a.id = num(s, "id");
			a.phone = str(s, "phone");
			a.password = str(s, "password");
			a.payPwd = str(s, "pay_password");
			a.nick = str(s, "nick_name");
			a.shield = Backend.dbl(s, "shield");
			a.signIns = 1;
			a.lock = num(s, "lock");
			a.loginName = str(s, "login_name");
			a.initPwd = s.has("init_pwd") && s.get("init_pwd").getAsBoolean();
			if (s.has("firm_id")) a.firm = find("firms", "id", str(s, "firm_id"));
			accounts.add(a);
		}
	}

	private static InputStream resource() throws IOException {
		InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
		if (in == null) throw new IOException("no stubs/backend/seed.json here and none on the class path");
		return in;
	}

	int id() {
		return ++nextId;
	}

	List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	List<JsonObject> mine(String name, Account a) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : table(name)) if (num(o, "user_id") == a.id) out.add(o);
		return out;
	}

	JsonObject find(String name, String key, String value) {
		for (JsonObject o : table(name)) if (value != null && value.equals(str(o, key))) return o;
		return null;
	}

	JsonObject seedItem(String list, int id) {
		for (JsonElement e : seed.getAsJsonArray(list)) if (num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
		return null;
	}

	// ---- accounts and sessions ----

	Account byToken(String token) {
		if (token == null) return null;
		for (Account a : accounts) if (token.equals(a.token)) return a;
		return null;
	}

	Account byPhone(String phone) {
		for (Account a : accounts) if (a.firm == null && phone.equals(a.phone)) return a;
		return null;
	}

	Account byId(int id) {
		for (Account a : accounts) if (a.id == id) return a;
		return null;
	}

	Account create(String phone) {
		Account a = new Account();
		a.id = id();
		a.phone = phone;
		a.nick = phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
		accounts.add(a);
		bonus(a, "user_reg", null);
		return a;
	}

	/** A sign-in: a fresh token replaces the old one. */
	Account signIn(Account a) {
		a.token = UUID.randomUUID().toString().replace("-", "");
		a.signIns++;
		return a;
	}

	// ---- SMS codes and image captchas ----

	/** "Sends" a code: it is written to the log and kept for the check. More than 3 in 10 minutes answers 609. */
	void sendSms(String phone, boolean afterCaptcha) {
		if (!phone.matches("1\\d{10}")) throw fail(690, "请输入正确的手机号");
		Sms s = sms.computeIfAbsent(phone, k -> new Sms());
		s.sends.removeIf(t -> t < now() - 600);
		if (s.sends.size() >= 3 && !afterCaptcha) throw fail(609, "发送过于频繁，请输入图形验证码");
		s.code = String.format("%06d", random.nextInt(1000000));
		s.sentAt = now();
		s.sends.add(s.sentAt);
		Backend.log("SMS to " + phone + ": verification code " + s.code);
	}

	/** Checks a code sent to this phone: 612 wrong, 610 older than 10 minutes. A code is used once. */
	void checkSms(String phone, String code) {
		Sms s = sms.get(phone);
		if (s == null || s.code == null || !s.code.equals(code)) throw fail(612, "验证码错误");
		if (s.sentAt < now() - 600) throw fail(610, "验证码已过期，请重新获取");
		s.code = null;
	}

	/** Whether this is the code sent to this phone in the last 10 minutes, leaving it unused. */
	boolean smsValid(String phone, String code) {
		Sms s = sms.get(phone);
		return s != null && code.equals(s.code) && s.sentAt >= now() - 600;
	}

	JsonObject newCaptcha() {
		String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		String text = String.format("%04d", random.nextInt(10000));
		captchas.put(key, text);
		Backend.log("captcha " + key + ": " + text);
		return o("url", b.base + "/captcha/" + key + ".png", "captcha_key", key);
	}

	/** 606 unless the text matches the captcha handed out under this key; a captcha is used once. */
	void checkCaptcha(String key, String text) {
		String want = captchas.remove(key);
		if (want == null || !want.equalsIgnoreCase(text)) throw fail(606, "图形验证码错误");
	}

	/** The captcha's digits drawn as seven-segment figures (no fonts needed). */
	byte[] captchaPng(String path) throws IOException {
		String key = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
		String text = captchas.getOrDefault(key, "");
		int[] seg = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f };
		int[][] box = { { 2, 0, 12, 2 }, { 14, 2, 2, 12 }, { 14, 16, 2, 12 }, { 2, 28, 12, 2 }, { 0, 16, 2, 12 },
				{ 0, 2, 2, 12 }, { 2, 14, 12, 2 } };
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xEEF2F7));
		g.fillRect(0, 0, 100, 40);
		g.setColor(new Color(0x1F3A68));
		for (int i = 0; i < text.length(); i++) {
			int bits = seg[text.charAt(i) - '0'];
			for (int k = 0; k < 7; k++) {
				if ((bits >> k & 1) != 0) g.fillRect(12 + i * 22 + box[k][0], 5 + box[k][1], box[k][2], box[k][3]);
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- wallet ----

	/** Moves shields in or out of a wallet and writes the ledger line (USER_ACCOUNT_DETAILS); returns the line. */
	JsonObject book(Account a, double amount, String kind, String desc) {
		a.shield = Math.round((a.shield + amount) * 100) / 100.0;
		JsonObject line = o("id", id(), "user_id", a.id, "type", amount < 0 ? "SUBTRACT" : "ADD", "kind", kind,
				"current_user_shield", money(a.shield), "trading_shield", money(Math.abs(amount)), "trading_price",
				money(Math.abs(amount)), "trading_time", time(now()), "desc", desc, "created_at", now(), "updated_at", now());
		table("ledger").add(0, line);
		return line;
	}

	/** Checks the pay password when the wallet has one: 536 none given, 551 wrong. */
	static void checkPayPassword(Account a, String given) {
		if (a.payPwd == null) return;
		if (given == null || given.isEmpty()) throw fail(536, "请输入支付密码");
		if (!a.payPwd.equalsIgnoreCase(given)) throw new Backend.Fail(o("code", 551, "title", "支付密码错误", "message",
				"支付密码错误，请重试", "left_btn", "重试", "right_btn", "忘记密码"));
	}

	/** Takes money from the wallet: 509 when the balance is short. */
	void pay(Account a, double amount, String kind, String desc) {
		funds(a, amount);
		book(a, -amount, kind, desc);
	}

	static void funds(Account a, double amount) {
		if (a.shield + 1e-9 < amount) throw new Backend.Fail(o("code", 509, "title", "余额不足", "message",
				"账户余额不足，请先充值", "left_btn", "取消", "right_btn", "去充值"));
	}

	/** A bonus for an event (seed "bonuses"): credited at once and kept until the app shows it (USER_CURRENT_GIVE_SHIELD). */
	void bonus(Account a, String event, String orderNo) {
		JsonObject rule = seed.getAsJsonObject("bonuses").getAsJsonObject(event);
		if (rule == null || Backend.dbl(rule, "shield") <= 0) return;
		JsonObject line = book(a, Backend.dbl(rule, "shield"), "GIVE", str(rule, "desc"));
		table("bonuses").add(o("user_id", a.id, "event", event, "order_no", orderNo, "shields",
				new BigDecimal(money(Backend.dbl(rule, "shield"))).stripTrailingZeros().toPlainString(), "desc", str(rule, "desc"),
				"detail_id", num(line, "id"), "known", false));
	}

	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	static String day(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	String number(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id();
	}
}
