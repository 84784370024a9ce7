/*
 * Data and state of the stand-in book server (see BookServer): the books, lists and settings read
 * from stubs/server/data, and what it keeps while running: users, collections, chapter orders,
 * tips, sign-ins, dolls, gifts, recharge and consumption records, feedback and crash logs. Each
 * endpoint method answers a Result {"Success","ErrorMsg","Content"} with Content as text, or an
 * HTML page as a String.
 */
package bookserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Store {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** A book as books.json holds it; a chapter with a price is VIP. */
	static class Book {
		int id, status, hits, collects;
		String name, author, type, channel, update, cover, intro, recommend;
		List<String> labels;
		List<Chapter> chapters;
	}

	static class Chapter {
		String name, text;
		int price;
	}

	/** A recharge (reach_time) or consumption (add_time) record: the fields the app reads, and pay_money for the totals. */
	static class Rec {
		String add_time, pay_money, info, reach_time;
	}

	/** An account with its balances and what it did while the server runs. */
	static class User {
		String userName, password, ggid, ggid_code, site_nick_name = "", face_pic = "", open_id, mid;
		int balance, doudou, level, exp, lastRead;
		List<Rec> recharges = new ArrayList<Rec>(), consumption = new ArrayList<Rec>();
		Map<Integer, String> collect = new LinkedHashMap<Integer, String>();
		/** Bought chapters as "bookid/menuid"; signed days "yyyy-MM-dd"; dolls "yyyy-MM"; gift ids. */
		Set<String> orders = new HashSet<String>(), signs = new HashSet<String>(),
				dolls = new HashSet<String>(), gifts = new HashSet<String>();
	}

	private final File data;
	private final JsonObject site;
	private final List<Book> books;
	private final List<User> users;
	/** Fans per book: name to total guli tipped; and the last tip's text. */
	private final Map<Integer, Map<String, Integer>> tips = new HashMap<Integer, Map<String, Integer>>();
	private final Map<Integer, String> lastTip = new HashMap<Integer, String>();
	/** Feedback and crash logs received. */
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	/** This server's address, put in front of data paths starting with "/". */
	String base = "/";

	public Store(File data) throws IOException {
		this.data = data;
		site = read("site.json");
		books = GSON.fromJson(read("books.json").get("books"), new TypeToken<List<Book>>() {}.getType());
		users = GSON.fromJson(read("users.json").get("users"), new TypeToken<List<User>>() {}.getType());
	}

	private JsonObject read(String name) throws IOException {
		return JsonParser.parseString(text(name)).getAsJsonObject();
	}

	private String text(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	// ---- replies and small helpers

	private JsonObject result(boolean ok, String err, Object content) {
		JsonObject r = new JsonObject();
		r.addProperty("Success", ok);
		r.addProperty("ErrorMsg", err);
		r.addProperty("Content", content instanceof String ? (String) content
				: GSON.toJson(content).replace("\"/", "\"" + base));
		return r;
	}

	/** A JSON object of name, value pairs. */
	private static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2)
			o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
		return o;
	}

	private JsonObject ok(Object content) {
		return result(true, "", content);
	}

	private JsonObject fail(String err, String content) {
		return result(false, err, content);
	}

	private static String p(Map<String, String> q, String name) {
		String v = q.get(name);
		return v == null ? "" : v.trim();
	}

	private static int n(Map<String, String> q, String name, int def) {
		try {
			return Integer.parseInt(p(q, name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Page pn (from 1) of ps items; ps 0 or less gives all. */
	private static <T> List<T> page(List<T> list, Map<String, String> q) {
		int ps = n(q, "ps", 0), from = (Math.max(n(q, "pn", 1), 1) - 1) * ps;
		if (ps <= 0)
			return list;
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(from + ps, list.size()));
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private User user(Map<String, String> q) {
		String code = p(q, "ggid");
		for (User u : users)
			if (u.ggid_code.equals(code))
				return u;
		return null;
	}

	private Book book(String id) {
		for (Book b : books)
			if (String.valueOf(b.id).equals(id))
				return b;
		return null;
	}

	private List<Book> books(JsonArray ids) {
		List<Book> list = new ArrayList<Book>();
		for (JsonElement id : ids)
			list.add(book(id.getAsString()));
		return list;
	}

	private static int words(Book b) {
		int n = 0;
		for (Chapter c : b.chapters)
			n += c.text.length();
		return n;
	}

	private int collects(Book b) {
		int n = b.collects;
		for (User u : users)
			n += u.collect.containsKey(b.id) ? 1 : 0;
		return n;
	}

	private static boolean bought(User u, Book b, int menu) {
		return b.chapters.get(menu - 1).price == 0 || u != null && u.orders.contains(b.id + "/" + menu);
	}

	/** A book in BookInfo's fields; HasOrder and the like for user u (may be null). */
	private JsonObject info(Book b, User u) {
		int last = b.chapters.size(), free = 0;
		while (free < last && b.chapters.get(free).price == 0)
			free++;
		JsonObject o = obj("BookId", b.id, "BookName", b.name, "Author", b.author, "FtypeName", b.type,
				"Detail", b.intro, "recommend", b.recommend, "Webface", b.cover, "Status", b.status,
				"Wordsum", "" + words(b), "Wapallhit", "" + b.hits, "Wapallcollect", "" + collects(b),
				"SubmitTime", b.update, "MaxMenuTime", b.update, "NewMenu", b.chapters.get(last - 1).name,
				"MaxMenuId", last, "free_web_max_menu_id", free,
				"IsNewUpdate", b.update.startsWith(now("yyyy-MM-dd")) ? 1 : 0,
				"IsNewMenuVip", b.chapters.get(last - 1).price > 0 ? 1 : 0,
				"IsNewMenuHasOrder", u != null && bought(u, b, last));
		if (u != null && u.collect.containsKey(b.id))
			o.addProperty("CollectTime", u.collect.get(b.id));
		return o;
	}

	private List<JsonObject> infos(List<Book> list, User u) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (Book b : list)
			if (b != null)
				out.add(info(b, u));
		return out;
	}

	/** Other books of b's channel, most hits first. */
	private List<Book> related(Book b) {
		List<Book> list = new ArrayList<Book>();
		for (Book o : books)
			if (o != b && o.channel.equals(b.channel))
				list.add(o);
		Collections.sort(list, (x, y) -> y.hits - x.hits);
		return list;
	}

	// ---- store, books and chapters

	/** A store section's list (head, limited, male, female, sellwell). */
	public JsonObject recommend(String list) {
		return ok(infos(books(site.getAsJsonObject("lists").getAsJsonArray(list)), null));
	}

	/** A ranking: the list of rank type, most first by sort (0 update time, 1 words, 2 collections, 3 hits), paged. */
	public JsonObject rank(Map<String, String> q) {
		JsonArray types = site.getAsJsonArray("rank_types");
		int type = n(q, "type", 0), sort = n(q, "sort", 0);
		List<Book> list = books(site.getAsJsonObject("lists").getAsJsonArray(
				types.get(type >= 0 && type < types.size() ? type : 0).getAsString()));
		List<Comparator<Book>> sorts = Arrays.asList(Comparator.comparing((Book b) -> b.update),
				Comparator.comparingInt(Store::words), Comparator.comparingInt(this::collects),
				Comparator.comparingInt((Book b) -> b.hits));
		Collections.sort(list, sorts.get(sort >= 0 && sort < sorts.size() ? sort : 0).reversed());
		return ok(infos(page(list, q), null));
	}

	public JsonObject related(Map<String, String> q) {
		Book b = book(p(q, "bookid"));
		return ok(infos(b == null ? new ArrayList<Book>() : related(b), null));
	}

	public JsonObject detail(Map<String, String> q) {
		Book b = book(p(q, "bookid"));
		return b == null ? fail("nobook", "") : ok(info(b, null));
	}

	public JsonObject booksByIds(Map<String, String> q) {
		List<Book> list = new ArrayList<Book>();
		for (String id : p(q, "book_ids").split(","))
			list.add(book(id.trim()));
		return ok(infos(page(list, q), user(q)));
	}

	/** Books whose name or author holds key, paged. */
	public JsonObject search(Map<String, String> q) {
		String key = p(q, "key");
		List<Book> found = new ArrayList<Book>();
		for (Book b : books)
			if (key.length() > 0 && (b.name.contains(key) || b.author.contains(key)))
				found.add(b);
		return ok(infos(page(found, q), null));
	}

	/** Hot-search words and the splash image, by slot (lid), at most ps of them. */
	public JsonObject had(Map<String, String> q) {
		JsonArray slot = site.getAsJsonObject("had").getAsJsonArray(p(q, "lid")), out = new JsonArray();
		int ps = n(q, "ps", Integer.MAX_VALUE);
		for (int i = 0; slot != null && i < slot.size() && i < ps; i++)
			out.add(obj("hvalue", slot.get(i)));
		return ok(obj("data", out));
	}

	/** The guess list of the page after a book's last chapter: isNew 1 without a known book. */
	public JsonObject guessLike(Map<String, String> q) {
		Book b = book(p(q, "bookid")), hot = null;
		if (b == null)
			return ok(obj("isNew", 1));
		for (Book x : books)
			if (x != b && (hot == null || x.hits > hot.hits))
				hot = x;
		return ok(obj("isNew", 0, "hot", info(hot, null), "like", infos(related(b), null)));
	}

	/** Guesses from the last-read book (history) and from the user's collection (collect). */
	public JsonObject guessNew(Map<String, String> q) {
		Book b = book(p(q, "bookid"));
		User u = user(q);
		List<Book> fromCollect = new ArrayList<Book>();
		if (u != null)
			for (Integer id : u.collect.keySet())
				for (Book o : related(book(String.valueOf(id))))
					if (!u.collect.containsKey(o.id) && !fromCollect.contains(o))
						fromCollect.add(o);
		return ok(obj("history", guessList(b == null ? new ArrayList<Book>() : related(b)),
				"collect", guessList(fromCollect)));
	}

	private Object guessList(List<Book> list) {
		return list.isEmpty() ? "no_data" : infos(list, null);
	}

	/** Reader labels of attr (1 boy, 2 girl) with the count of their books. */
	public JsonObject labels(Map<String, String> q) {
		JsonArray out = new JsonArray();
		for (JsonElement e : site.getAsJsonArray("labels")) {
			if (!e.getAsJsonObject().get("attr").getAsString().equals(p(q, "attr")))
				continue;
			JsonObject big = e.getAsJsonObject().deepCopy();
			List<String> ids = new ArrayList<String>();
			for (JsonElement s : big.getAsJsonArray("Stype")) {
				s.getAsJsonObject().addProperty("selected", 0);
				ids.add(s.getAsJsonObject().get("StypeId").getAsString());
			}
			big.addProperty("Count", String.valueOf(labelled(ids).size()));
			out.add(big);
		}
		return ok(out);
	}

	/** Books with any of the sub-labels in stype_id ("11,32,"), paged. */
	public JsonObject labelBooks(Map<String, String> q) {
		return ok(infos(page(labelled(Arrays.asList(p(q, "stype_id").split(","))), q), null));
	}

	private List<Book> labelled(List<String> ids) {
		List<Book> list = new ArrayList<Book>();
		for (Book b : books)
			if (!Collections.disjoint(b.labels, ids))
				list.add(b);
		return list;
	}

	public JsonObject menuList(Map<String, String> q) {
		Book b = book(p(q, "bookid"));
		if (b == null)
			return fail("nobook", "");
		User u = user(q);
		JsonArray out = new JsonArray();
		for (int i = 1; i <= b.chapters.size(); i++) {
			boolean vip = b.chapters.get(i - 1).price > 0;
			out.add(obj("MenuId", i, "MenuName", b.chapters.get(i - 1).name, "IsVip", vip,
					"HasOrder", vip && bought(u, b, i)));
		}
		return ok(out);
	}

	/**
	 * A chapter's text: DES-encrypted with ErrorMsg "pass" for the reader (des), plain for the
	 * offline download. A VIP chapter not bought answers "noorder", or is bought first when
	 * isautobuy is "1" ("no_money" when the balance is short); without a user Content "no_login".
	 */
	public JsonObject chapter(Map<String, String> q, boolean des) throws Exception {
		Book b = book(p(q, "bookid"));
		int m = n(q, "menuid", 0);
		if (b == null || m < 1 || m > b.chapters.size())
			return fail("nomenu", "");
		User u = user(q);
		if (!bought(u, b, m)) {
			if (u == null)
				return fail("no_login", "no_login");
			if (!"1".equals(p(q, "isautobuy")))
				return fail("noorder", "");
			if (!buy(u, b, Arrays.asList(m), "1".equals(p(q, "isusedoudou"))))
				return fail("no_money", "");
		}
		String text = b.chapters.get(m - 1).text;
		return des ? result(true, "pass", des(text)) : ok(text);
	}

	private String des(String text) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(site.get("conkey").getAsString().getBytes(StandardCharsets.UTF_8))));
		return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	// ---- orders, balance and tips

	/** VIP chapters not bought among the span chapters from menu from. */
	private static List<Integer> toBuy(User u, Book b, int from, int span) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = from; i <= b.chapters.size() && i - from < span; i++)
			if (!bought(u, b, i))
				list.add(i);
		return list;
	}

	private static int price(Book b, List<Integer> menus) {
		int sum = 0;
		for (int m : menus)
			sum += b.chapters.get(m - 1).price;
		return sum;
	}

	/** Takes cost guli, doudou first when useDoudou (doudou_per_guli doudou a guli); false when short. */
	private boolean pay(User u, int cost, boolean useDoudou) {
		int rate = site.get("doudou_per_guli").getAsInt();
		int fromDoudou = useDoudou ? Math.min(cost, u.doudou / rate) : 0;
		if (u.balance + fromDoudou < cost)
			return false;
		u.doudou -= fromDoudou * rate;
		u.balance -= cost - fromDoudou;
		return true;
	}

	private void spend(User u, int money, String info) {
		Rec r = new Rec();
		r.add_time = now("yyyy-MM-dd HH:mm:ss");
		r.pay_money = String.valueOf(money);
		r.info = info;
		u.consumption.add(0, r);
	}

	private boolean buy(User u, Book b, List<Integer> menus, boolean useDoudou) {
		int cost = price(b, menus);
		if (!pay(u, cost, useDoudou))
			return false;
		for (int m : menus)
			u.orders.add(b.id + "/" + m);
		spend(u, cost, "订阅《" + b.name + "》" + menus.size() + "章，" + cost + "谷粒");
		return true;
	}

	/**
	 * Ordering chapter menu_id alone (type 1), the next 10 chapters or all to the end: their
	 * prices (BookOrder/order), or the order itself (pay; Content the count bought, or "no_money").
	 */
	public JsonObject order(Map<String, String> q, boolean pay) {
		Book b = book(p(q, "book_id"));
		int m = n(q, "menu_id", 0);
		User u = user(q);
		if (b == null || m < 1 || m > b.chapters.size())
			return fail("章节不存在", "");
		if (u == null)
			return fail("请先登录", "no_login");
		if (pay) {
			String type = p(q, "type");
			List<Integer> menus = toBuy(u, b, m, type.equals("1") ? 1 : type.equals("10") ? 10 : Integer.MAX_VALUE);
			if (!menus.isEmpty() && !buy(u, b, menus, "1".equals(p(q, "doudou"))))
				return fail("余额不足", "no_money");
			return ok(String.valueOf(menus.size()));
		}
		List<Integer> ten = toBuy(u, b, m, 10), all = toBuy(u, b, m, Integer.MAX_VALUE);
		Chapter c = b.chapters.get(m - 1);
		return ok(obj("type10_count", ten.size(), "typeall_count", all.size(), "money10", price(b, ten),
				"moneyall", price(b, all), "user_balance", u.balance,
				"user_doudou_balance", u.doudou, "book_name", b.name, "menu_name", c.name, "money", c.price,
				"price", c.price, "word_count", c.text.length()));
	}

	/** A tip of guli to a book; Content "no_money" when the balance is short. */
	public JsonObject reward(Map<String, String> q) {
		Book b = book(p(q, "bookid"));
		int guli = n(q, "guli", 0);
		User u = user(q);
		if (u == null)
			return fail("请先登录", "no_login");
		if (b == null || guli <= 0)
			return fail("参数错误", "");
		if (!pay(u, guli, false))
			return fail("谷粒不足", "no_money");
		String name = nick(u);
		spend(u, guli, "打赏《" + b.name + "》" + guli + "谷粒");
		Map<String, Integer> f = tips.get(b.id);
		if (f == null)
			tips.put(b.id, f = new HashMap<String, Integer>());
		f.put(name, (f.containsKey(name) ? f.get(name) : 0) + guli);
		lastTip.put(b.id, name + " 打赏了 " + guli + " 谷粒");
		return ok(String.valueOf(u.balance));
	}

	private static String nick(User u) {
		return u.site_nick_name.isEmpty() ? u.ggid : u.site_nick_name;
	}

	/** Fans of a book, most guli first. */
	public JsonObject fans(Map<String, String> q) {
		Map<String, Integer> f = tips.get(n(q, "book_id", 0));
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (f != null)
			for (Map.Entry<String, Integer> e : f.entrySet())
				out.add(obj("username", e.getKey(), "total", "" + e.getValue()));
		Collections.sort(out, (x, y) -> y.get("total").getAsInt() - x.get("total").getAsInt());
		return ok(out);
	}

	/** The last tip to a book, which its detail page shows. */
	public JsonObject rewardInfo(Map<String, String> q) {
		String last = lastTip.get(n(q, "bookid", 0));
		return ok(obj("last", last == null ? "" : last));
	}

	// ---- users

	/** Registers login_name/login_pwd; codes 400 empty, 406 too short, 401 taken, reg_gt_3 per device. */
	public JsonObject register(Map<String, String> q) {
		String name = p(q, "login_name"), pwd = p(q, "login_pwd"), mid = p(q, "mid");
		if (name.isEmpty() || pwd.isEmpty())
			return fail("400", "");
		if (name.length() < 5 || pwd.length() < 6)
			return fail("406", "");
		int fromDevice = 0;
		for (User u : users) {
			if (name.equals(u.userName))
				return fail("401", "");
			fromDevice += mid.equals(u.mid) ? 1 : 0;
		}
		if (fromDevice >= 3)
			return fail("reg_gt_3", "");
		User u = newUser();
		u.userName = name;
		u.password = pwd;
		u.mid = mid;
		return ok(obj("ggid", u.ggid, "ggid_code", u.ggid_code));
	}

	/** A new account with the next passport number and a fresh code. */
	private User newUser() {
		int ggid = 0;
		for (User o : users)
			ggid = Math.max(ggid, Integer.parseInt(o.ggid));
		User u = new User();
		u.ggid = String.valueOf(ggid + 1);
		u.ggid_code = "c" + UUID.randomUUID().toString().replace("-", "").substring(0, 11);
		users.add(u);
		return u;
	}

	/** Content is the user's ggid_code, which the app keeps as its ggid. */
	public JsonObject login(Map<String, String> q) {
		for (User u : users)
			if (p(q, "login_name").equals(u.userName) && p(q, "login_pwd").equals(u.password))
				return ok(u.ggid_code);
		return fail("用户名或密码错误", "");
	}

	/** QQ sign-in by open_id: the account bound to it, made on first use. */
	public JsonObject qqLogin(Map<String, String> q) {
		String openId = p(q, "open_id");
		if (openId.isEmpty())
			return fail("400", "");
		for (User u : users)
			if (openId.equals(u.open_id))
				return ok(u.ggid_code);
		User u = newUser();
		u.open_id = openId;
		return ok(u.ggid_code);
	}

	public JsonObject userInfo(Map<String, String> q) {
		User u = user(q);
		if (u == null)
			return fail("no_login", "");
		return ok(obj("ggid", u.ggid, "ggid_code", u.ggid_code, "site_nick_name", u.site_nick_name, "face_pic", u.face_pic,
				"balance", u.balance, "doudou", u.doudou, "level", u.level, "all_grade", "" + u.exp,
				"next_grade", "" + (u.exp / 100 + 1) * 100));
	}

	/** Adds book ids "12,34," to the user's collection. */
	public JsonObject addCollect(Map<String, String> q) {
		User u = user(q);
		if (u == null)
			return fail("no_login", "no_login");
		for (String id : p(q, "book_id").split(","))
			if (book(id.trim()) != null && !u.collect.containsKey(Integer.valueOf(id.trim())))
				u.collect.put(Integer.valueOf(id.trim()), now("yyyy-MM-dd HH:mm:ss"));
		return ok(String.valueOf(u.collect.size()));
	}

	public JsonObject cancelCollect(Map<String, String> q) {
		User u = user(q);
		if (u == null)
			return fail("no_login", "no_login");
		u.collect.remove(n(q, "book_id", 0));
		return ok(String.valueOf(u.collect.size()));
	}

	public JsonObject collectList(Map<String, String> q) {
		User u = user(q);
		if (u == null)
			return fail("no_login", "");
		List<Book> list = new ArrayList<Book>();
		for (Integer id : u.collect.keySet())
			list.add(book(String.valueOf(id)));
		return ok(infos(page(list, q), u));
	}

	/** Books the user bought chapters of. */
	public JsonObject orderedBooks(Map<String, String> q) {
		User u = user(q);
		if (u == null)
			return fail("no_login", "");
		List<Book> list = new ArrayList<Book>();
		for (Book b : books)
			for (String o : u.orders)
				if (o.startsWith(b.id + "/") && !list.contains(b))
					list.add(b);
		return ok(infos(page(list, q), u));
	}

	public JsonObject readRecord(Map<String, String> q) {
		User u = user(q);
		if (u == null)
			return fail("no_login", "");
		u.lastRead = n(q, "bookid", 0);
		return ok("ok");
	}

	/** Consumption (or recharge) records of the user, newest first, paged; ErrorMsg the total. */
	public JsonObject records(Map<String, String> q, boolean recharge) {
		User u = user(q);
		if (u == null)
			return fail("no_login", "");
		List<Rec> list = recharge ? u.recharges : u.consumption;
		return result(true, String.valueOf(list.size()), page(list, q));
	}

	/** Guli spent (or recharged) in the last three months, as text. */
	public JsonObject total(Map<String, String> q, boolean recharge) {
		User u = user(q);
		if (u == null)
			return fail("no_login", "");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -3);
		String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
		int sum = 0;
		for (Rec r : recharge ? u.recharges : u.consumption)
			if ((recharge ? r.reach_time : r.add_time).compareTo(since) >= 0)
				sum += Integer.parseInt(r.pay_money);
		return ok(String.valueOf(sum));
	}

	// ---- sign-in, dolls and gifts

	/** This month's calendar: today's date, each day's weekday (0 Sunday), signed and gift days. */
	public JsonObject signInfo(Map<String, String> q) {
		User u = user(q);
		if (u == null)
			return fail("no_login", "");
		Calendar c = Calendar.getInstance();
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		JsonArray cal = new JsonArray();
		for (int d = 1; d <= days; d++) {
			c.set(Calendar.DAY_OF_MONTH, d);
			String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
			cal.add(obj("date", date, "weekday", "" + (c.get(Calendar.DAY_OF_WEEK) - 1),
					"is_sign", u.signs.contains(date) ? "1" : "0", "is_gift", giftDay(d) ? "1" : "0"));
		}
		return ok(obj("banner", site.getAsJsonObject("sign").get("banner"), "month", now("yyyy-MM-dd"), "calendar", cal));
	}

	/**
	 * Signs date for the user: today, or an earlier day of this month with that month's doll.
	 * Codes: 1 signed already, 2 back-dated without the doll, 3 not a day of this month up to today.
	 */
	public JsonObject sign(Map<String, String> q) {
		User u = user(q);
		if (u == null)
			return fail("no_login", "");
		String date = p(q, "date"), today = now("yyyy-MM-dd");
		if (date.length() != 10 || !date.startsWith(today.substring(0, 8)) || date.compareTo(today) > 0)
			return fail("3", "");
		if (u.signs.contains(date))
			return fail("1", "");
		if (date.compareTo(today) < 0 && !u.dolls.contains(date.substring(0, 7)))
			return fail("2", "");
		u.signs.add(date);
		JsonObject s = site.getAsJsonObject("sign");
		boolean giftDay = giftDay(Integer.parseInt(date.substring(8)));
		int gift = s.get(giftDay ? "day_gift" : "gift").getAsInt(), unit = s.get(giftDay ? "day_unit" : "unit").getAsInt();
		if (unit == 1)
			u.balance += gift;
		else
			u.doudou += gift;
		return ok(obj("gift", gift, "unit", unit));
	}

	private boolean giftDay(int day) {
		for (JsonElement d : site.getAsJsonObject("sign").getAsJsonArray("gift_days"))
			if (d.getAsInt() == day)
				return true;
		return false;
	}

	/** This year's dolls, one a month ("yyyy-MM-01"), and whether the user has each. */
	public JsonObject dolls(Map<String, String> q) {
		User u = user(q);
		if (u == null)
			return fail("no_login", "");
		JsonArray out = new JsonArray();
		for (JsonElement e : site.getAsJsonArray("dolls")) {
			JsonObject d = e.getAsJsonObject().deepCopy();
			String month = now("yyyy-") + d.get("month").getAsString();
			d.addProperty("month", month + "-01");
			d.addProperty("has_doll", u.dolls.contains(month) ? "1" : "0");
			out.add(d);
		}
		return ok(out);
	}

	/** Buys the doll of month ("yyyy-MM…"); codes 2 short of guli, 3 owned, 5 no such doll. */
	public JsonObject buyDoll(Map<String, String> q) {
		User u = user(q);
		String month = p(q, "month");
		JsonObject doll = null;
		for (JsonElement e : site.getAsJsonArray("dolls"))
			if (month.length() >= 7 && e.getAsJsonObject().get("month").getAsString().equals(month.substring(5, 7)))
				doll = e.getAsJsonObject();
		if (u == null || doll == null)
			return fail("5", "");
		month = month.substring(0, 7);
		if (u.dolls.contains(month))
			return fail("3", "");
		int money = doll.get("money").getAsInt();
		if (!pay(u, money, false))
			return fail("2", "");
		u.dolls.add(month);
		spend(u, money, "购买" + month + "签到娃娃，" + money + "谷粒");
		return ok(String.valueOf(u.balance));
	}

	private static boolean vipFits(User u, String vip) {
		return vip.isEmpty() || vip.equals("999") || Arrays.asList(vip.split(",")).contains(String.valueOf(u.level));
	}

	private static boolean started(JsonObject g) {
		long now = System.currentTimeMillis() / 1000;
		return g.get("start_time").getAsLong() <= now && now <= g.get("end_time").getAsLong();
	}

	/** Activity gifts; conditions "1" when the user may still receive one. */
	public JsonObject gifts(Map<String, String> q) {
		User u = user(q);
		JsonArray out = new JsonArray();
		for (JsonElement e : site.getAsJsonArray("gifts")) {
			JsonObject g = e.getAsJsonObject().deepCopy();
			String id = g.get("id").getAsString();
			g.addProperty("is_start", started(g) ? "1" : "0");
			g.addProperty("conditions", u != null && vipFits(u, g.get("vip").getAsString()) && !u.gifts.contains(id) ? "1" : "0");
			out.add(g);
		}
		return ok(out);
	}

	/** Receives gift id; codes 0 no such running gift, 1 received already, 2 not for this level. */
	public JsonObject receiveGift(Map<String, String> q) {
		User u = user(q);
		if (u == null)
			return fail("no_login", "");
		for (JsonElement e : site.getAsJsonArray("gifts")) {
			JsonObject g = e.getAsJsonObject();
			String id = g.get("id").getAsString();
			if (!id.equals(p(q, "id")) || !started(g))
				continue;
			if (u.gifts.contains(id))
				return fail("1", "");
			if (!vipFits(u, g.get("vip").getAsString()))
				return fail("2", "");
			u.gifts.add(id);
			u.doudou += g.get("doudou").getAsInt();
			u.balance += g.get("guli").getAsInt();
			u.exp += g.get("empiric").getAsInt();
			return ok(g);
		}
		return fail("0", "");
	}

	// ---- plain data, feedback, pay stand-ins and pages

	public JsonObject data(String key) {
		JsonElement e = site.get(key);
		return ok(e.isJsonPrimitive() ? e.getAsString() : e);
	}

	/** Keeps a suggestion or crash log (suggest "GlobalError"). */
	public JsonObject feedback(Map<String, String> q) {
		Map<String, String> f = new HashMap<String, String>();
		for (String k : new String[] {"suggest", "mobile", "log", "ggid"})
			f.put(k, p(q, k));
		feedback.add(f);
		System.out.println("feedback: " + f);
		return ok("ok");
	}

	/** The 360 pay order request: order parameters for the SDK stand-in, which never pays. */
	public JsonObject qifuOrder(Map<String, String> q) {
		User u = user(q);
		if (u == null)
			return fail("no_login", "");
		return ok(obj("mer_code", site.get("qifu_mer_code").getAsString(), "mer_trade_code", "SI" + System.currentTimeMillis(),
				"product_name", p(q, "money") + "谷粒", "rec_amount", p(q, "money"), "notify_url", "",
				"ret_params", u.ggid_code, "sign", "", "sign_type", "MD5", "sec_key", ""));
	}

	/** The 360 pay order status: always unpaid (status 0, the only field the app then reads); billing is not rebuilt. */
	public JsonObject qifuStatus() {
		return ok(obj("status", "0"));
	}

	/** An About page by id (intro 696, FAQ 686), or null. */
	public String about(Map<String, String> q) throws IOException {
		JsonElement file = site.getAsJsonObject("about_pages").get(p(q, "id"));
		return file == null ? null : text("pages/" + file.getAsString());
	}

	/** A page standing in for one that is not rebuilt (recharge, 360 pay, QQ/Weibo sign-in). */
	public static String standIn(String what) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + what + "</title></head><body><h2>"
				+ what + "</h2><p>这是测试服务器的替身页面：" + what + "不在这里提供。</p></body></html>";
	}
}
