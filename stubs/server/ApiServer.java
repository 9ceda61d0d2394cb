/*
 * The stand-in for the app's web server (and its SMS gateway): every call of the app <-> server
 * protocol (README) answered from an in-memory store that is loaded from seed.txt.
 * In-process for tests: ApiServer.start(0), then point the app at baseUrl() (system property
 * jtls.api). Standalone, from the project folder: java stubs/server/ApiServer.java [port]
 * The seed file is the system property jtls.seed, default stubs/server/seed.txt.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {
	/** All state. Its methods are synchronized on it; a test reading the public collections directly should do so too. */
	public final Store store;
	private final HttpServer http;
	private final ExecutorService pool;

	private ApiServer(Store store, HttpServer http, ExecutorService pool) {
		this.store = store;
		this.http = http;
		this.pool = pool;
	}

	/** Loads the seed and serves on 127.0.0.1:port (0: a free port). */
	public static ApiServer start(int port) {
		try {
			Store store = Store.load(Path.of(System.getProperty("jtls.seed", "stubs/server/seed.txt")));
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "ApiServer");
				t.setDaemon(true);
				return t;
			});
			ApiServer server = new ApiServer(store, http, pool);
			http.createContext("/V1/", server::handle);
			http.setExecutor(pool);
			http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/V1/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] a) {
		ApiServer server = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
		System.out.println("ApiServer: " + server.baseUrl());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring("/V1/".length());
			Req r = new Req(fields(ex), ex);
			if (name.equals("download/jtls.apk")) {
				byte[] apk = store.apk;
				ex.sendResponseHeaders(200, apk.length);
				ex.getResponseBody().write(apk, 0, apk.length / 2);
				ex.getResponseBody().flush();
				store.apkHold.lock();
				store.apkHold.unlock();
				ex.getResponseBody().write(apk, apk.length / 2, apk.length - apk.length / 2);
			} else if (name.equals("download/BigImage.aspx")) {
				byte[] png = store.image(r.n("imgid"));
				send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
			} else {
				String xml = null;
				if (name.endsWith(".aspx") && !name.contains("/")) {
					synchronized (store) {
						xml = call(name.substring(0, name.length() - 5), r);
					}
				}
				if (xml == null) {
					send(ex, 404, "text/plain; charset=UTF-8", ("no call " + name).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	/** The query's and the url-encoded body's fields (UTF-8). */
	private static Map<String, String> fields(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : (Objects.toString(ex.getRequestURI().getRawQuery(), "") + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				f.put(dec(part.substring(0, eq)), dec(part.substring(eq + 1)));
			}
		}
		return f;
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** A request's fields: s() is "" when missing, n() 0 when missing or not a number. */
	private record Req(Map<String, String> f, HttpExchange ex) {
		String s(String k) {
			return f.getOrDefault(k, "");
		}

		int n(String k) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	// ---- calls: each answers the Result XML, or null for an unknown name (404) ----

	private String call(String name, Req r) {
		Store s = store;
		return switch (name) {
			case "AddDeviceSetup" -> {
				s.setups.add(new String[] { r.s("deviceID"), r.s("type"), now() });
				yield ok("");
			}
			case "AddRunLog" -> {
				s.runLogs.add(new String[] { r.s("deviceID"), r.s("deviceVer"), r.s("appVer"), String.valueOf(r.n("pno")),
						r.s("packageName"), now() });
				yield ok("");
			}
			case "GetAreaByIP" -> {
				long ip = ipv4(r.ex().getRemoteAddress().getAddress().getHostAddress());
				Area a = s.areas.stream().filter(x -> x.from <= ip && ip <= x.to).findFirst().orElse(null);
				yield a == null ? err(1) : ok(item(null, "ID", a.id, "Title", a.title));
			}
			case "GetAreaList" -> ok(join(s.areas, a -> item(null, "ID", a.id, "Title", a.title)));
			case "CheckLogin" -> {
				Account a = s.accountByName(r.s("userName"));
				yield a == null ? err(1) : !a.password.equals(r.s("password")) ? err(2) : login(a);
			}
			case "CheckRememberLogin" -> {
				Account a = s.accountByName(r.s("userName"));
				yield a == null || a.loginGUID == null || !a.loginGUID.equals(r.s("loginGUID")) ? err(3) : loginAnswer(a);
			}
			case "GetRegCheckCode" -> s.accountByName(r.s("mobile")) != null ? err(2) : sendCode(r.s("mobile"));
			case "GetCheckCode" -> sendCode(r.s("mobile"));
			case "RegisterUser" -> register(r);
			case "ResetPassword" -> {
				Account a = s.accountByName(r.s("mobile"));
				if (a == null || !s.useCode(r.s("mobile"), r.s("checkCode"))) {
					yield err(a == null ? 1 : 4);
				}
				a.password = r.s("password");
				yield ok("");
			}
			case "QQLogin" -> social(r.s("openID"), r.s("nickname"), a -> a.qqOpenID, (a, id) -> a.qqOpenID = id,
					"@demo-one.example");
			case "WeixinLogin" -> social(r.s("code"), "", a -> a.wxID, (a, id) -> a.wxID = id, "@demo-two.example");
			case "BindMobileByQQ", "BindMobileByWeixin" -> bind(r);
			case "GetUserInfo" -> userInfo(r.n("pno"));
			case "UpdateUserInfo" -> {
				Account a = s.account(r.n("pno"));
				if (a == null) {
					yield err(1);
				}
				a.realName = r.s("realName");
				yield ok("");
			}
			case "ShareScore" -> {
				Account a = s.account(r.n("pno"));
				if (a == null) {
					yield err(1);
				}
				a.score += s.score("RecommendDownload");
				yield ok("");
			}
			case "GetConstContent" -> {
				String text = s.consts.get(r.n("id"));
				yield text == null ? err(1) : ok(item(text, "ID", r.n("id")));
			}
			case "GetConstContentAll" -> ok(join(s.consts.entrySet(), e -> item(e.getValue(), "ID", e.getKey())));
			case "GetParameter" -> {
				String host = r.ex().getRequestHeaders().getFirst("Host");
				String url = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/V1/download/jtls.apk";
				yield ok(esc(s.version + "||" + url + "||" + url));
			}
			case "GetAllScore" -> ok(item(null, "Ask", s.score("Ask"), "RecommendDownload", s.score("RecommendDownload"),
					"Register", s.score("Register"), "CallLawyer", s.score("CallLawyer")));
			case "GetAllMenu" -> ok(join(s.menus, m -> item(null, "ID", m.id, "ParentID", m.parentID, "Title", m.title)));
			case "GetHotPointList" -> ok(join(s.hots, h -> item(null, "ID", h.id, "Title", h.title, "ImageFile", h.imageFile)));
			case "GetDataList" -> page(newest(s.data, d -> d.pid == r.n("pid")), r, ApiServer::dataRow);
			case "SearchData" -> page(newest(s.data, d -> d.kind == r.n("type") && d.has(r.s("keys"))), r, ApiServer::dataRow);
			case "GetDataContent" -> {
				Row d = r.n("dataType") == 2001 ? find(s.hots, r.n("id")) : find(s.data, r.n("id"));
				yield d == null ? err(1) : ok(item(d.text, "ID", d.id, "Title", d.title, "Time", d.time));
			}
			case "GetFavoriteList" -> page(newest(s.favs, f -> f.pno == r.n("pno")), r,
					f -> item(null, "ID", f.id, "Title", s.title(f.id), "Time", f.time));
			case "GetCommentList" -> page(newest(s.comments, c -> c.pno == r.n("pno")), r,
					c -> item(c.text, "ID", c.id, "DataID", c.dataID, "Title", s.title(c.dataID), "Time", c.time));
			// The app has no mark-read call: pushes, and a logged-in user's replies, are read once listed.
			case "GetPushList" -> page(newest(s.pushes, p -> p.pno == r.n("pno")), r, p -> {
				String row = item(p.text, "ID", p.id, "Title", p.title, "OpenType", p.openType, "DataID", p.dataID,
						"IsRead", p.isRead ? 1 : 0, "Time", p.time);
				p.isRead = true;
				return row;
			});
			case "GetUserAdviceList" -> {
				int pno = r.n("pno");
				yield page(newest(s.advice, a -> pno > 0 ? a.pno == pno : a.deviceID.equals(r.s("deviceID"))), r, a -> {
					a.replyRead |= pno > 0 && !a.reply.isEmpty();
					return "<Item" + attrs("ID", a.id, "Time", a.time, "ReplyTime", a.replyTime) + "><Content>" + esc(a.text)
							+ "</Content>" + (a.reply.isEmpty() ? "" : "<Reply>" + esc(a.reply) + "</Reply>") + "</Item>";
				});
			}
			case "AddAdvice" -> {
				s.advice.add(new Advice(next(s.advice), r.n("pno"), r.s("deviceID"), now(), r.s("content"), "", "", false));
				yield ok("");
			}
			case "AddQuestion" -> addQuestion(r);
			case "GetMyQuestionList" -> page(newest(s.questions, q -> q.pno == r.n("pno")), r, ApiServer::questionRow);
			case "GetAllQuestionList" -> page(newest(s.questions, q -> true), r, ApiServer::questionRow);
			case "SearchQuestion" -> page(newest(s.questions, q -> q.has(r.s("keys"))), r, ApiServer::questionRow);
			case "GetQuestion" -> {
				Question q = find(s.questions, r.n("id"));
				yield q == null ? err(1) : ok("<Item" + attrs("ID", q.id, "PNo", q.pno, "TypeID", q.typeID, "Title", q.title,
						"Time", q.time, "PicCount", q.pics.size()) + "><Content>" + esc(q.text) + "</Content>"
						+ join(q.answers, an -> "<Answer" + attrs("Lawyer", s.realName(an.lawyerPno), "Time", an.time) + ">"
								+ esc(an.text) + "</Answer>") + "</Item>");
			}
			default -> null;
		};
	}

	private String login(Account a) {
		a.loginGUID = UUID.randomUUID().toString();
		a.accessToken = token();
		a.refreshToken = token();
		return loginAnswer(a);
	}

	private static String loginAnswer(Account a) {
		return ok(item(null, "PNo", a.pno, "UserName", a.userName, "IsLawyer", a.lawyer ? 1 : 0, "MustBindMobile",
				a.mustBindMobile ? 1 : 0, "LoginGUID", a.loginGUID, "AccessToken", a.accessToken, "RefreshToken",
				a.refreshToken, "ExpiresIn", 7200));
	}

	private String sendCode(String mobile) {
		String code = store.newCode(mobile);
		if (code == null) {
			return err(4);
		}
		System.out.println("SMS " + mobile + ": " + code);
		return ok("");
	}

	private String register(Req r) {
		String name = r.s("userName");
		if (store.accountByName(name) != null) {
			return err(2);
		}
		if (!store.useCode(name, r.s("checkCode"))) {
			return err(1);
		}
		Account a = store.newAccount(name, "");
		a.password = r.s("password");
		a.areaID = r.n("areaID");
		a.deviceID = r.s("deviceID");
		a.score += store.score("Register");
		return ok("");
	}

	/** QQ or WeChat sign-in: the account bound to id, else a new one that must bind a mobile. */
	private String social(String id, String realName, Function<Account, String> key,
			BiConsumer<Account, String> setKey, String domain) {
		Account a = store.accounts.values().stream().filter(x -> id.equals(key.apply(x))).findFirst().orElse(null);
		if (a == null) {
			a = store.newAccount(id + domain, realName);
			setKey.accept(a, id);
			a.mustBindMobile = true;
		}
		return login(a);
	}

	private String bind(Req r) {
		Account a = store.account(r.n("pno"));
		String mobile = r.s("mobile");
		if (a == null || a.accessToken == null || !a.accessToken.equals(r.s("accessToken"))) {
			return err(3);
		}
		if (!r.s("checkCode").equals(store.lastCode(mobile))) {
			return err(4);
		}
		Account owner = store.accountByName(mobile);
		if (owner != null && owner != a) {
			return err(2);
		}
		store.useCode(mobile, r.s("checkCode"));
		a.userName = mobile;
		a.mustBindMobile = false;
		return login(a);
	}

	private String userInfo(int pno) {
		Store s = store;
		Account a = s.account(pno);
		if (a == null) {
			return err(1);
		}
		return ok(item(null, "QuestionCount", count(s.questions, q -> q.pno == pno), "CommentCount",
				count(s.comments, c -> c.pno == pno), "FavoriteCount", count(s.favs, f -> f.pno == pno), "PushCount",
				count(s.pushes, p -> p.pno == pno), "UnReadPushCount", count(s.pushes, p -> p.pno == pno && !p.isRead),
				"Score", a.score, "UserName", a.userName, "RealName", a.realName, "AdviceCount",
				count(s.advice, x -> x.pno == pno), "AdviceReplyUnReadCount",
				count(s.advice, x -> x.pno == pno && !x.reply.isEmpty() && !x.replyRead)));
	}

	private String addQuestion(Req r) {
		int pno = r.n("pno");
		if (pno < 1 || store.account(pno) == null) {
			return err(1);
		}
		Question q = new Question(next(store.questions), pno, r.n("typeID"), r.s("title"), now(), r.s("content"));
		for (int i = 1; i <= r.n("picCount"); i++) {
			q.pics.add(Base64.getMimeDecoder().decode(r.s("pic" + i)));
		}
		store.questions.add(q);
		return ok(item(null, "ID", q.id));
	}

	private static String dataRow(Data d) {
		return item(null, "ID", d.id, "Title", d.title, "Time", d.time);
	}

	private static String questionRow(Question q) {
		return item(null, "ID", q.id, "Title", q.title, "Time", q.time, "AnswerCount", q.answers.size());
	}

	// ---- answers ----

	private static String ok(String body) {
		return result(1, 0, -1, body);
	}

	private static String err(int code) {
		return result(0, code, -1, "");
	}

	private static String result(int succ, int code, int total, String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Result" + attrs("Succ", succ, "ErrorCode", code)
				+ (total < 0 ? "" : attrs("TotalCount", total)) + ">" + body + "</Result>";
	}

	/** The page'th slice of size rows (all of them when size < 1), with the count of all. */
	private static <T> String page(List<T> all, Req r, Function<T, String> row) {
		int size = r.n("size"), from = (int) Math.min(Math.max(r.n("page") - 1, 0) * (long) size, all.size());
		List<T> slice = size < 1 ? all : all.subList(from, Math.min(from + size, all.size()));
		return result(1, 0, all.size(), join(slice, row));
	}

	/** An Item with these name, value attributes and text (null: no text). */
	private static String item(String text, Object... kv) {
		return "<Item" + attrs(kv) + (text == null ? "/>" : ">" + esc(text) + "</Item>");
	}

	private static String attrs(Object... kv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(' ').append(kv[i]).append("=\"").append(esc(Objects.toString(kv[i + 1], ""))).append('"');
		}
		return b.toString();
	}

	private static String esc(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&' -> b.append("&amp;");
				case '<' -> b.append("&lt;");
				case '>' -> b.append("&gt;");
				case '"' -> b.append("&quot;");
				case '\'' -> b.append("&apos;");
				case '\n' -> b.append("&#10;");
				case '\r' -> b.append("&#13;");
				case '\t' -> b.append("&#9;");
				default -> {
					if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
						b.append(c);
					}
				}
			}
		}
		return b.toString();
	}

	private static <T> String join(Collection<T> rows, Function<T, String> row) {
		return rows.stream().map(row).collect(Collectors.joining());
	}

	// ---- helpers ----

	private static final Comparator<Row> NEWEST = Comparator.<Row, String> comparing(x -> x.time)
			.thenComparingInt(x -> x.id).reversed();

	private static <T extends Row> List<T> newest(List<T> rows, Predicate<T> p) {
		return rows.stream().filter(p).sorted(NEWEST).collect(Collectors.toList());
	}

	private static <T> int count(List<T> rows, Predicate<T> p) {
		return (int) rows.stream().filter(p).count();
	}

	private static <T extends Row> T find(List<T> rows, int id) {
		return rows.stream().filter(x -> x.id == id).findFirst().orElse(null);
	}

	private static int next(List<? extends Row> rows) {
		return rows.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	private static String token() {
		byte[] b = new byte[24];
		RANDOM.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	private static long ipv4(String ip) {
		long v = 0;
		for (String p : ip.split("\\.")) {
			v = v * 256 + Integer.parseInt(p);
		}
		return v;
	}

	// ---- the store ----

	public static class Store {
		public volatile String version = "";
		/** The update file served at download/jtls.apk. */
		public volatile byte[] apk;
		/** Held by a test, it holds back the second half of the update file. */
		public final ReentrantLock apkHold = new ReentrantLock();
		/** Rows (deviceID, type, time). */
		public final List<String[]> setups = Collections.synchronizedList(new ArrayList<>());
		/** Rows (deviceID, deviceVer, appVer, pno, packageName, time). */
		public final List<String[]> runLogs = Collections.synchronizedList(new ArrayList<>());
		public final Map<Integer, Account> accounts = new TreeMap<>();
		/** The check code kept per mobile until used. */
		public final Map<String, String> codes = new HashMap<>();
		/** When a code was last sent to each mobile (ms); the next one only 60 s later. */
		public final Map<String, Long> codeSent = new HashMap<>();
		public final Map<Integer, String> consts = new LinkedHashMap<>();
		public final Map<String, Integer> scores = new HashMap<>();
		public final List<Area> areas = new ArrayList<>();
		public final List<Menu> menus = new ArrayList<>();
		public final List<Hot> hots = new ArrayList<>();
		public final List<Data> data = new ArrayList<>();
		public final List<Question> questions = new ArrayList<>();
		public final List<Fav> favs = new ArrayList<>();
		public final List<Comment> comments = new ArrayList<>();
		public final List<Push> pushes = new ArrayList<>();
		public final List<Advice> advice = new ArrayList<>();

		public static Store load(Path seed) throws IOException {
			Store s = new Store();
			s.apk = new byte[300 * 1024];
			new Random(2).nextBytes(s.apk);
			for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
				if (!line.isBlank() && !line.startsWith("#")) {
					try {
						s.add(line.split("\\|", -1));
					} catch (RuntimeException e) {
						throw new IOException("seed: bad line " + line, e);
					}
				}
			}
			return s;
		}

		/** Adds one seed record (fields still escaped). */
		private void add(String[] f) {
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].replace("\\\\", "\u0000").replace("\\n", "\n").replace('\u0000', '\\');
			}
			switch (f[0]) {
				case "version" -> version = f[1];
				case "score" -> scores.put(f[1], i(f[2]));
				case "const" -> consts.put(i(f[1]), f[2]);
				case "area" -> areas.add(new Area(i(f[1]), f[2], ipv4(f[3]), ipv4(f[4])));
				case "account" -> {
					Account a = new Account(i(f[1]), f[2], f[4]);
					a.password = f[3];
					a.lawyer = f[5].equals("1");
					a.score = i(f[6]);
					a.qqOpenID = f[7].isEmpty() ? null : f[7];
					a.wxID = f[8].isEmpty() ? null : f[8];
					accounts.put(a.pno, a);
				}
				case "menu" -> menus.add(new Menu(i(f[1]), i(f[2]), f[3]));
				case "hot" -> hots.add(new Hot(i(f[1]), f[2], f[3], f[4], f[5]));
				case "data" -> data.add(new Data(i(f[1]), i(f[2]), i(f[3]), f[4], f[5], f[6]));
				case "question" -> questions.add(new Question(i(f[1]), i(f[2]), i(f[3]), f[4], f[5], f[6]));
				case "answer" -> find(questions, i(f[1])).answers.add(new Answer(i(f[2]), f[3], f[4]));
				case "fav" -> favs.add(new Fav(i(f[1]), i(f[2]), f[3]));
				case "comment" -> comments.add(new Comment(i(f[1]), i(f[2]), i(f[3]), f[4], f[5]));
				case "push" -> pushes.add(new Push(i(f[1]), i(f[2]), f[3], i(f[4]), i(f[5]), f[6].equals("1"), f[7], f[8]));
				case "advice" -> advice.add(new Advice(i(f[1]), i(f[2]), f[3], f[4], f[5], f[6], f[7], f[8].equals("1")));
				default -> throw new IllegalArgumentException("unknown kind");
			}
		}

		private static int i(String s) {
			return Integer.parseInt(s.trim());
		}

		public synchronized Account account(int pno) {
			return accounts.get(pno);
		}

		public synchronized Account accountByName(String userName) {
			return accounts.values().stream().filter(a -> a.userName.equals(userName)).findFirst().orElse(null);
		}

		/** A new account with the next free pno. */
		public synchronized Account newAccount(String userName, String realName) {
			Account a = new Account(accounts.isEmpty() ? 1001 : Collections.max(accounts.keySet()) + 1, userName, realName);
			accounts.put(a.pno, a);
			return a;
		}

		/** The check code kept for mobile, or null. */
		public synchronized String lastCode(String mobile) {
			return codes.get(mobile);
		}

		/** A new random code for mobile, or null when the last one is less than 60 s old. */
		public synchronized String newCode(String mobile) {
			long now = System.currentTimeMillis();
			if (now - codeSent.getOrDefault(mobile, 0L) < 60_000) {
				return null;
			}
			String code = String.format("%06d", RANDOM.nextInt(1_000_000));
			codes.put(mobile, code);
			codeSent.put(mobile, now);
			return code;
		}

		/** True, and the code is gone, when code is the one kept for mobile. */
		public synchronized boolean useCode(String mobile, String code) {
			boolean match = code.equals(lastCode(mobile));
			if (match) {
				codes.remove(mobile);
			}
			return match;
		}

		public synchronized int score(String name) {
			return scores.getOrDefault(name, 0);
		}

		/** A solid-colour PNG for hot point id, or null when there is none. */
		public synchronized byte[] image(int id) {
			return find(hots, id) == null ? null : png(320, 160, new int[] { 0xD32F2F, 0x1976D2, 0x388E3C, 0xF57C00 }[id % 4]);
		}

		String title(int dataID) {
			Data d = find(data, dataID);
			return d == null ? "" : d.title;
		}

		String realName(int pno) {
			Account a = accounts.get(pno);
			return a == null ? "" : a.realName;
		}
	}

	private static byte[] png(int w, int h, int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9))) {
			byte[] row = new byte[1 + 3 * w];
			for (int x = 0; x < w; x++) {
				row[1 + 3 * x] = (byte) (rgb >> 16);
				row[2 + 3 * x] = (byte) (rgb >> 8);
				row[3 + 3 * x] = (byte) rgb;
			}
			for (int y = 0; y < h; y++) {
				z.write(row);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(int4(data.length));
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	// ---- data ----

	/** What list rows share: an id, a time (yyyy-MM-dd[ HH:mm:ss], newest first) and a title and text where they have one. */
	public static class Row {
		public int id;
		public String time, title = "", text = "";

		Row(int id, String time) {
			this.id = id;
			this.time = time;
		}

		boolean has(String keys) {
			return title.contains(keys) || text.contains(keys);
		}
	}

	public static class Account {
		public int pno, score, areaID;
		public String userName, password = "", realName, deviceID = "";
		public boolean lawyer, mustBindMobile;
		/** Null when not bound / not issued yet. */
		public String qqOpenID, wxID, loginGUID, accessToken, refreshToken;

		public Account(int pno, String userName, String realName) {
			this.pno = pno;
			this.userName = userName;
			this.realName = realName;
		}
	}

	/** An area and its IP range (inclusive, as numbers). */
	public static class Area {
		public int id;
		public String title;
		public long from, to;

		public Area(int id, String title, long from, long to) {
			this.id = id;
			this.title = title;
			this.from = from;
			this.to = to;
		}
	}

	public static class Menu {
		public int id, parentID;
		public String title;

		public Menu(int id, int parentID, String title) {
			this.id = id;
			this.parentID = parentID;
			this.title = title;
		}
	}

	public static class Hot extends Row {
		public String imageFile;

		public Hot(int id, String title, String imageFile, String time, String text) {
			super(id, time);
			this.title = title;
			this.imageFile = imageFile;
			this.text = text;
		}
	}

	/** A content item of category pid; kind 0 article, 1 case, 2 law. */
	public static class Data extends Row {
		public int pid, kind;

		public Data(int id, int pid, int kind, String title, String time, String text) {
			super(id, time);
			this.pid = pid;
			this.kind = kind;
			this.title = title;
			this.text = text;
		}
	}

	public static class Question extends Row {
		public int pno, typeID;
		public final List<byte[]> pics = new ArrayList<>();
		public final List<Answer> answers = new ArrayList<>();

		public Question(int id, int pno, int typeID, String title, String time, String text) {
			super(id, time);
			this.pno = pno;
			this.typeID = typeID;
			this.title = title;
			this.text = text;
		}
	}

	public static class Answer {
		public int lawyerPno;
		public String time, text;

		public Answer(int lawyerPno, String time, String text) {
			this.lawyerPno = lawyerPno;
			this.time = time;
			this.text = text;
		}
	}

	/** A favourite: id is the content item's id. */
	public static class Fav extends Row {
		public int pno;

		public Fav(int pno, int dataID, String time) {
			super(dataID, time);
			this.pno = pno;
		}
	}

	public static class Comment extends Row {
		public int pno, dataID;

		public Comment(int id, int pno, int dataID, String time, String text) {
			super(id, time);
			this.pno = pno;
			this.dataID = dataID;
			this.text = text;
		}
	}

	public static class Push extends Row {
		public int pno, openType, dataID;
		public boolean isRead;

		public Push(int id, int pno, String title, int openType, int dataID, boolean isRead, String time, String text) {
			super(id, time);
			this.pno = pno;
			this.title = title;
			this.openType = openType;
			this.dataID = dataID;
			this.isRead = isRead;
			this.text = text;
		}
	}

	/** Advice by pno (0: none) from deviceID; replyTime and reply are "" until answered. */
	public static class Advice extends Row {
		public int pno;
		public String deviceID, replyTime, reply;
		public boolean replyRead;

		public Advice(int id, int pno, String deviceID, String time, String text, String replyTime, String reply,
				boolean replyRead) {
			super(id, time);
			this.pno = pno;
			this.deviceID = deviceID;
			this.text = text;
			this.replyTime = replyTime;
			this.reply = reply;
			this.replyRead = replyRead;
		}
	}
}
