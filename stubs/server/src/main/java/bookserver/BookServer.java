/*
 * A stand-in for the book app's API server, which can't be had: the JDK's HTTP server answering
 * every endpoint the app calls (the paths of ApiUrl) from the data in stubs/server/data and the
 * state it keeps while running (Store). The app is pointed at it by ApiUrl.url_domain = url().
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=bookserver.BookServer
 * -Dexec.classpathScope=test -Dexec.args="PORT [DATA_DIR]" (see README).
 */
package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class BookServer implements HttpHandler {
	private final HttpServer http;
	private final File data;
	/** The server's data and state; a new server starts from the data again. */
	public final Store store;

	private BookServer(int port, File data) throws IOException {
		this.data = data;
		store = new Store(data);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** Starts a server on 127.0.0.1 and port (0: a free one) with the data in dataDir. */
	public static BookServer start(int port, File dataDir) throws IOException {
		return new BookServer(port, dataDir);
	}

	/** The address the app's paths resolve against (ApiUrl.url_domain). */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Arguments: port, and the data folder (default stubs/server/data). */
	public static void main(String[] args) throws IOException {
		BookServer s = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server/data"));
		System.out.println("Book server at " + s.url() + " - set ApiUrl.url_domain to it, and url_get_domain_list to "
				+ s.url() + "index.php?m=ApkDomain&a=getList");
	}

	/** Query (and form body) parameters, decoded once; a repeated name keeps its last value. */
	private static void params(String raw, Map<String, String> into) {
		if (raw == null)
			return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0)
				into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return s;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = new HashMap<String, String>();
			params(ex.getRequestURI().getRawQuery(), q);
			if ("POST".equals(ex.getRequestMethod()))
				params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.startsWith("img/") && !path.contains("..") && new File(data, path).isFile()) {
				send(ex, 200, "image/png", Files.readAllBytes(new File(data, path).toPath()));
				return;
			}
			store.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			// Scripts named index.php serve several endpoints, told apart by m and a.
			Object r = route(path.endsWith("index.php") ? "index.php?m=" + q.get("m") + "&a=" + q.get("a") : path, q);
			if (r == null)
				send(ex, 404, "text/plain; charset=utf-8", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, (r instanceof String ? "text/html" : "application/json") + "; charset=utf-8",
						r.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The reply of the endpoint at key: a Result (JsonObject), an HTML page (String) or null. */
	private Object route(String key, Map<String, String> q) throws Exception {
		Store s = store;
		switch (key) {
		case "BookRecommend/topPictureRecomNew": return s.recommend("head");
		case "BookRecommend/discountRecomNew3_2": return s.recommend("limited");
		case "BookRecommend/boyRecommendNew3_2": return s.recommend("male");
		case "BookRecommend/girlRecommendNew3_2": return s.recommend("female");
		case "BookRecommend/sellRecommendNew3_2": return s.recommend("sellwell");
		case "BookRecommend/guessYouLike": return s.guessLike(q);
		case "BookRecommend/guessYouLikeNew": return s.guessNew(q);
		case "BookRecommend/downRecommend": return s.data("cooperation");
		case "RankInf/getBookStore": return s.rank(q);
		case "RankInf/getRelatedBook": return s.related(q);
		case "BookInf/bookDetail": return s.detail(q);
		case "BookInf/getBookInfoMore": return s.booksByIds(q);
		case "BookInf/getRewardInfo": return s.rewardInfo(q);
		case "BookInf/BookHistorySet": return s.readRecord(q);
		case "BookInf/ImgSizeWifi": return s.data("big_pic_size");
		case "inf/search.ashx": return s.search(q);
		case "index.php?m=Hand&a=getHad": return s.had(q);
		case "BookStype/indexNew": return s.labels(q);
		case "BookStype/BookStyleListNew": return s.labelBooks(q);
		case "MenuInf/newMenuList": return s.menuList(q);
		case "inf/GetContent.ashx": return s.chapter(q, true);
		case "MenuInf/menuContentByDown": return s.chapter(q, false);
		case "BookOrder/order": return s.order(q, false);
		case "BookOrder/orderpay": return s.order(q, true);
		case "inf/Reward.ashx": return s.reward(q);
		case "BookFans/BookFansList": return s.fans(q);
		case "BookCollect/addCollect": return s.addCollect(q);
		case "BookCollect/cancelCollect": return s.cancelCollect(q);
		case "BookCollect/collectList3_2": return s.collectList(q);
		case "VipInf/getUserOrderBook": return s.orderedBooks(q);
		case "UserInf/register": return s.register(q);
		case "UserInf/login": return s.login(q);
		case "UserInf/qqlogin": return s.qqLogin(q);
		case "UserInf/getUserInfo": return s.userInfo(q);
		case "UserInf/suggestion": return s.feedback(q);
		case "UserInf/myRecharge": return s.records(q, true);
		case "UserInf/myRechargeSum": return s.total(q, true);
		case "VipInf/userOrderList": return s.records(q, false);
		case "VipInf/userOrderMoney": return s.total(q, false);
		case "ActivityInf/monthSignInfo": return s.signInfo(q);
		case "ActivityInf/addSign": return s.sign(q);
		case "ActivityInf/userDollList": return s.dolls(q);
		case "ActivityInf/buyDoll": return s.buyDoll(q);
		case "ActivityInf/getPushAct3_2": return s.gifts(q);
		case "ActivityInf/receivePushAct": return s.receiveGift(q);
		case "About/detailBytid": return s.data("advice");
		case "inf/UpdateVersion.ashx": return s.data("update");
		case "index.php?m=ApkDomain&a=getList": return s.data("domains");
		case "index.php?m=About&a=detail": return s.about(q);
		case "PayNew/qifuReq": return s.qifuOrder(q);
		case "PayNew/order_status": return s.qifuStatus();
		case "index.php?m=PayNew&a=index": return Store.standIn("充值");
		case "PayNew/qifu": return Store.standIn("360支付");
		case "UserInf/qqloginWeb": return Store.standIn("QQ登录");
		case "UserInf/sinaWeiboLoginWeb": return Store.standIn("微博登录");
		default: return null;
		}
	}
}
