// Backend stand-in for the app's servers (local testing only): the endpoints, keyed by the last
// path segment, over an in-memory state that starts from car.json and changes with each request.
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Api {
	static final String FILES = "http://stub.local/files/";
	static final String OK = "00";
	static final String NO_CAR = "02";
	static final String NO_LOGIN = "04";
	static final String REFUSED = "05";

	final Map<String, Object> state;
	final File files;
	final DDPushServer push;
	final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	final Random random = new Random();
	/** JSESSIONID -> accountId */
	final Map<String, String> sessions = new HashMap<>();
	/** clientId (IMEI) -> accountId of its latest request */
	final Map<String, String> clients = new HashMap<>();
	final Places places;
	long seq;

	Api(File carJson, File files, DDPushServer push) throws IOException {
		this.state = Json.obj(new String(Files.readAllBytes(carJson.toPath()), StandardCharsets.UTF_8));
		this.files = files;
		this.push = push;
		this.places = new Places(new File(carJson.getParentFile(), "../java/com/amap/api/services/core/places.txt"));
		seq = System.currentTimeMillis() / 1000;
		state.put("sms", new LinkedHashMap<String, Object>());
		state.put("orders", new ArrayList<Object>());
		for (Object a : list(state, "accounts")) {
			if (s(cast(a), "imageUrl").isEmpty()) cast(a).put("imageUrl", avatar(s(cast(a), "accountId")));
		}
		for (Object c : list(state, "cars")) {
			for (Object p : list(cast(c), "photos")) png("pic_" + s(cast(p), "id") + ".png", s(cast(p), "id").hashCode());
			for (Object v : list(cast(c), "videos")) clip(name(s(cast(v), "fileUrl")));
		}
	}

	// ---------------------------------------------------------------- dispatch

	synchronized StubServer.Resp handle(StubServer.Req r) throws Exception {
		if (r.path.startsWith("/files/")) return file(r);
		if (r.path.startsWith("/admin/")) return admin(r);
		if ("restapi.amap.com".equals(r.host) && r.path.equals("/v3/geocode/regeo")) return regeo(r);
		String ep = r.lastSegment();
		Map<String, Object> q;
		if ("GET".equals(r.method)) {
			String j = r.query.get("jsondata");
			q = j == null ? new LinkedHashMap<>() : Json.obj(j);
		} else {
			String j = r.form.get("jsondata");
			q = j == null || j.isEmpty() ? new LinkedHashMap<>() : Json.obj(StubServer.decode(j));
		}
		Call c = new Call(r, q);
		Map<String, Object> reply;
		switch (ep) {
		case "a-delta-v": return page(c, deltaPage(c));
		case "a-wx-map": return page(c, wxMapPage(c));
		case "a-trap-map": return page(c, trackPage(c));
		case "ac-login": reply = login(c); break;
		case "ac-reg-sms": reply = sms(c, true); break;
		case "ac-f-sms": reply = sms(c, false); break;
		case "ac-reg": reply = register(c); break;
		case "ac-m-p": reply = resetPassword(c); break;
		case "c-update": reply = update(c); break;
		case "a-sim-c": reply = sim(c); break;
		case "a-pay": reply = pay(c); break;
		case "ac-img": reply = avatarUpload(c); break;
		case "ac-m": reply = nick(c); break;
		case "ac-feedback": reply = feedback(c); break;
		case "ac-c-d": reply = bind(c); break;
		case "menu-test": reply = checkPassword(c); break;
		case "ac-shake-video": reply = shakeVideo(c); break;
		case "shake-video-list": reply = videoList(c); break;
		case "del-shake-video": reply = videoDelete(c); break;
		case "p-dp": reply = position(c); break;
		case "ac-l-addr": reply = addresses(c); break;
		case "ac-a-addr": reply = addAddress(c); break;
		case "address-del": reply = deleteAddress(c); break;
		case "trav-a": reply = sendRoute(c); break;
		case "car-travel-list-s": reply = trips(c); break;
		case "car-travel-s": reply = trip(c); break;
		case "car-travel-del": reply = deleteTrip(c); break;
		case "menu-file": reply = control(c); break;
		case "car-condition-s": reply = condition(c); break;
		case "car-exam-r": reply = startExam(c); break;
		case "car-exam-list": reply = exams(c); break;
		case "car-exam": reply = exam(c, false); break;
		case "car-exam-s": reply = "www.carservice.example".equals(r.host) ? report(c) : exam(c, true); break;
		case "car-examfault-c": reply = clearFaults(c); break;
		case "ac-set-car": reply = setCarModel(c); break;
		case "ac-t-pic": reply = takePhoto(c); break;
		case "t-pic-list": reply = photos(c); break;
		case "t-pic-del": reply = deletePhotos(c); break;
		default:
			log(r, null, "404");
			return StubServer.Resp.text(404, "text/plain", "no endpoint " + ep);
		}
		log(r, c.accountId, s(reply, "resultCode") + " " + s(reply, "errorMsg"));
		StubServer.Resp resp = StubServer.Resp.text(200, "text/plain;charset=utf-8", StubServer.encode(Json.write(reply)));
		resp.cookie = c.newSession;
		return resp;
	}

	/** One request: its JSON, and the account it speaks for (from accountId, the session, or the client id). */
	class Call {
		final StubServer.Req r;
		final Map<String, Object> q;
		final String clientId;
		String accountId;
		String newSession;

		Call(StubServer.Req r, Map<String, Object> q) {
			this.r = r;
			this.q = q;
			this.clientId = r.headers.get("clientid");
			String id = s(q, "accountId");
			if (id.isEmpty() && r.cookie("JSESSIONID") != null) id = sessions.getOrDefault(r.cookie("JSESSIONID"), "");
			if (id.isEmpty() && clientId != null) id = clients.getOrDefault(clientId, "");
			accountId = id;
			if (clientId != null && account() != null) clients.put(clientId, accountId);
		}

		Map<String, Object> account() {
			return find(list(state, "accounts"), "accountId", accountId);
		}

		Map<String, Object> car() {
			Map<String, Object> a = account();
			return a == null ? null : find(list(state, "cars"), "deviceId", s(a, "deviceId"));
		}
	}

	/** The refusal for a request that needs the account's car and has none. */
	Map<String, Object> noCar(Call c) {
		return c.account() == null ? fail(NO_LOGIN, "请先登录") : fail(NO_CAR, "未绑定车辆");
	}

	// ---------------------------------------------------------------- S: account

	Map<String, Object> login(Call c) {
		Map<String, Object> a = find(list(state, "accounts"), "account", s(c.q, "account"));
		if (a == null) return fail("01", "该账号未注册");
		if (!s(a, "passwd").equals(s(c.q, "passwd"))) return fail("01", "账号或密码错误");
		c.accountId = s(a, "accountId");
		c.newSession = Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase();
		sessions.put(c.newSession, c.accountId);
		if (c.clientId != null) clients.put(c.clientId, c.accountId);
		return ok(user(a));
	}

	Map<String, Object> user(Map<String, Object> a) {
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("account", a.get("account"));
		u.put("accountId", a.get("accountId"));
		u.put("nickName", a.get("nickName"));
		u.put("imageUrl", a.get("imageUrl"));
		u.put("isBinding", s(a, "deviceId").isEmpty() ? "null" : "1");
		return u;
	}

	/** Issues a 6-digit code for registering (the number must be new) or for resetting (it must exist). */
	Map<String, Object> sms(Call c, boolean register) {
		String phone = s(c.q, "account");
		if (!phone.matches("1\\d{10}")) return fail("01", "手机号码格式错误");
		Map<String, Object> a = find(list(state, "accounts"), "account", phone);
		if (register && a != null) return fail("601", "号码已被注册");
		if (!register && a == null) return fail("01", "该账号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		map(state, "sms").put(phone, code);
		System.out.println("SMS " + phone + " " + code);
		return ok(null);
	}

	String checkCode(Call c) {
		Object code = map(state, "sms").get(s(c.q, "account"));
		if (code == null || !code.equals(s(c.q, "verificationCode"))) return "验证码错误";
		String pwd = s(c.q, "passwd");
		if (pwd.length() < 6) return "密码至少6位";
		return null;
	}

	Map<String, Object> register(Call c) {
		String phone = s(c.q, "account");
		if (find(list(state, "accounts"), "account", phone) != null) return fail("601", "号码已被注册");
		String err = checkCode(c);
		if (err != null) return fail("01", err);
		map(state, "sms").remove(phone);
		Map<String, Object> a = new LinkedHashMap<>();
		String id = String.valueOf(10001 + list(state, "accounts").size());
		a.put("account", phone);
		a.put("passwd", s(c.q, "passwd"));
		a.put("accountId", id);
		a.put("nickName", "车主" + phone.substring(7));
		a.put("imageUrl", avatar(id));
		a.put("deviceId", "");
		a.put("addresses", new ArrayList<Object>());
		list(state, "accounts").add(a);
		return ok(null);
	}

	Map<String, Object> resetPassword(Call c) {
		Map<String, Object> a = find(list(state, "accounts"), "account", s(c.q, "account"));
		if (a == null) return fail("01", "该账号未注册");
		String err = checkCode(c);
		if (err != null) return fail("01", err);
		map(state, "sms").remove(s(c.q, "account"));
		a.put("passwd", s(c.q, "passwd"));
		return ok(null);
	}

	/** Forgot-gesture check: the account's login password. */
	Map<String, Object> checkPassword(Call c) {
		Map<String, Object> a = c.account();
		if (a == null) return fail(NO_LOGIN, "请先登录");
		if (!s(a, "passwd").equals(s(c.q, "passWorld"))) return fail("01", "密码错误");
		return ok(null);
	}

	// ---------------------------------------------------------------- M: main screen, profile, binding

	/** Offers the package named in car.json when its versionCode is above the app's appVer header. */
	Map<String, Object> update(Call c) throws IOException {
		Map<String, Object> app = map(state, "app");
		int have = 0;
		try {
			have = Integer.parseInt(c.r.headers.getOrDefault("appver", "0"));
		} catch (NumberFormatException ignored) {
		}
		if (have >= i(app, "versionCode")) return fail("01", "已是最新版本");
		String name = "zenmelia-" + s(app, "versionName") + ".apk";
		File f = new File(files, name);
		if (!f.exists()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// The .apk built here is a zip holding only version.txt, so Android's package
			// installer cannot install it, unlike a real update package.
			try (ZipOutputStream z = new ZipOutputStream(b)) {
				z.putNextEntry(new ZipEntry("version.txt"));
				z.write((s(app, "versionName") + " " + i(app, "versionCode") + "\n" + s(app, "notes")).getBytes(StandardCharsets.UTF_8));
			}
			Files.write(f.toPath(), b.toByteArray());
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("versionCode", app.get("versionCode"));
		d.put("versionName", app.get("versionName"));
		d.put("packageUrl", FILES + name);
		d.put("notes", app.get("notes"));
		return ok(d);
	}

	Map<String, Object> sim(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		Map<String, Object> sim = map(car, "sim");
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("accountId", c.accountId);
		d.put("simIccid", sim.get("simIccid"));
		d.put("simType", sim.get("simType"));
		return ok(d);
	}

	Map<String, Object> pay(Call c) {
		if (c.account() == null) return fail(NO_LOGIN, "请先登录");
		Map<String, Object> meal = find(list(state, "meals"), "mealCode", s(c.q, "mealCode"));
		if (meal == null) return fail("01", "套餐不存在");
		long now = System.currentTimeMillis();
		Map<String, Object> ch = new LinkedHashMap<>();
		ch.put("id", "ch_" + (++seq));
		ch.put("object", "charge");
		ch.put("created", now / 1000);
		ch.put("livemode", false);
		ch.put("paid", false);
		ch.put("refunded", false);
		ch.put("app", "app_stub");
		ch.put("channel", s(c.q, "channel"));
		ch.put("order_no", "O" + seq);
		ch.put("client_ip", "127.0.0.1");
		ch.put("amount", meal.get("price"));
		ch.put("currency", "cny");
		ch.put("subject", meal.get("name"));
		ch.put("body", s(meal, "name") + " " + c.accountId);
		ch.put("time_paid", null);
		ch.put("time_expire", now / 1000 + 7200);
		ch.put("extra", new LinkedHashMap<>());
		// A Ping++ charge carries the channel's payment parameters in credential, but here
		// credential stays empty and paid stays false, since nothing in this server ever marks an
		// order paid.
		ch.put("credential", new LinkedHashMap<>());
		list(state, "orders").add(ch);
		return ok(ch);
	}

	Map<String, Object> avatarUpload(Call c) throws IOException {
		Map<String, Object> a = c.account();
		if (a == null) return fail(NO_LOGIN, "请先登录");
		byte[] img = c.r.files.get("file");
		if (img == null || img.length == 0) return fail("01", "没有上传图片");
		String fn = c.r.fileNames.getOrDefault("file", "a.png");
		String ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".png";
		String name = "head_" + c.accountId + "_" + System.currentTimeMillis() + ext;
		Files.write(new File(files, name).toPath(), img);
		a.put("imageUrl", FILES + name);
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("path", FILES + name);
		return ok(d);
	}

	Map<String, Object> nick(Call c) {
		Map<String, Object> a = c.account();
		if (a == null) return fail(NO_LOGIN, "请先登录");
		String n = s(c.q, "nickName").trim();
		if (n.isEmpty()) return fail("01", "昵称不能为空");
		a.put("nickName", n);
		return ok(null);
	}

	/** Keeps the feedback with its account. */
	Map<String, Object> feedback(Call c) {
		Map<String, Object> a = c.account();
		if (a == null) return fail(NO_LOGIN, "请先登录");
		String f = s(c.q, "feedback").trim();
		if (f.isEmpty()) return fail("01", "意见不能为空");
		list(a, "feedback").add(f);
		return ok(null);
	}

	/** Binds the car whose serial (deviceId) is in car.json to this account, if no other account holds it. */
	Map<String, Object> bind(Call c) {
		Map<String, Object> a = c.account();
		if (a == null) return fail(NO_LOGIN, "请先登录");
		String dev = s(c.q, "deviceId").trim();
		Map<String, Object> car = find(list(state, "cars"), "deviceId", dev);
		if (car == null) return fail("01", "设备号不存在");
		for (Object o : list(state, "accounts")) {
			Map<String, Object> other = cast(o);
			if (other != a && dev.equals(s(other, "deviceId"))) return fail("01", "该设备已被其他账号绑定");
		}
		a.put("deviceId", dev);
		return ok(null);
	}

	// ---------------------------------------------------------------- P: shake video

	/** The car uploads the clip of an alarm it raised (push 020), then push 021 carries its url. */
	Map<String, Object> shakeVideo(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		String name = s(c.q, "videoName");
		Map<String, Object> alarm = find(list(car, "alarms"), "videoName", name);
		if (alarm == null) return fail("01", "没有这段抖动视频");
		final String account = c.accountId;
		later(() -> {
			String url = FILES + "shakev_" + name;
			if (find(list(car, "videos"), "fileUrl", url) == null) {
				clip("shakev_" + name);
				Map<String, Object> v = new LinkedHashMap<>();
				v.put("id", "V" + (++seq));
				v.put("fileUrl", url);
				v.put("recTime", time((long) num(alarm.get("time")), "yyyy-MM-dd HH:mm:ss"));
				list(car, "videos").add(0, v);
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("videoUrl", url);
			pushTo(account, "021", d);
		});
		return ok(null);
	}

	Map<String, Object> videoList(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		return paged(c, list(car, "videos"));
	}

	Map<String, Object> videoDelete(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		int n = 0;
		for (Object o : list(c.q, "delIds")) {
			Map<String, Object> v = find(list(car, "videos"), "id", s(cast(o), "id"));
			if (v != null) {
				list(car, "videos").remove(v);
				n++;
			}
		}
		if (n == 0) return fail("01", "没有可删除的视频");
		return ok(null);
	}

	// ---------------------------------------------------------------- N: position, addresses, trips

	Map<String, Object> position(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		return ok(location(car));
	}

	Map<String, Object> location(Map<String, Object> car) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("latitude", car.get("latitude"));
		d.put("longitude", car.get("longitude"));
		d.put("positionName", address(places.nearest(d(car, "latitude"), d(car, "longitude"))));
		return d;
	}

	Map<String, Object> addresses(Call c) {
		Map<String, Object> a = c.account();
		if (a == null) return fail(NO_LOGIN, "请先登录");
		return paged(c, list(a, "addresses"));
	}

	/** Home (1) and company (0) are kept once each; other types are added. */
	Map<String, Object> addAddress(Call c) {
		Map<String, Object> a = c.account();
		if (a == null) return fail(NO_LOGIN, "请先登录");
		if (s(c.q, "addressTitle").isEmpty()) return fail("01", "地址不能为空");
		String type = s(c.q, "addressType");
		List<Object> all = list(a, "addresses");
		if ("0".equals(type) || "1".equals(type)) {
			Map<String, Object> old = find(all, "addressType", type);
			if (old != null) all.remove(old);
		}
		Map<String, Object> ad = new LinkedHashMap<>();
		ad.put("id", String.valueOf(++seq));
		ad.put("addressType", type);
		ad.put("addressTitle", s(c.q, "addressTitle"));
		ad.put("addressSnippet", s(c.q, "addressSnippet"));
		ad.put("addressLatitude", d(c.q, "addressLatitude"));
		ad.put("addressLongitude", d(c.q, "addressLongitude"));
		all.add(ad);
		return ok(ad);
	}

	Map<String, Object> deleteAddress(Call c) {
		Map<String, Object> a = c.account();
		if (a == null) return fail(NO_LOGIN, "请先登录");
		int n = 0;
		for (String id : s(c.q, "addressId").split(",")) {
			Map<String, Object> ad = find(list(a, "addresses"), "id", id.trim());
			if (ad != null) {
				list(a, "addresses").remove(ad);
				n++;
			}
		}
		if (n == 0) return fail("01", "地址不存在");
		return ok(null);
	}

	/** A route sent to the car's mirror: kept on the car with its map picture. */
	Map<String, Object> sendRoute(Call c) throws IOException {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		if (s(c.q, "endPointName").isEmpty()) return fail("01", "没有目的地");
		Map<String, Object> route = new LinkedHashMap<>(c.q);
		route.remove("accountId");
		byte[] pic = c.r.files.get("file");
		if (pic != null) {
			String name = "route_" + (++seq) + ".png";
			Files.write(new File(files, name).toPath(), pic);
			route.put("picture", FILES + name);
		}
		route.put("time", System.currentTimeMillis());
		car.put("route", route);
		return ok(null);
	}

	Map<String, Object> trips(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		List<Object> out = new ArrayList<>();
		for (Object o : list(car, "trips")) {
			Map<String, Object> t = cast(o);
			Stats st = new Stats(t);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("travelId", t.get("travelId"));
			m.put("away", String.format("%.2f", st.km));
			m.put("createTime", String.valueOf(st.end));
			m.put("startTime", String.valueOf(st.start));
			m.put("endTime", String.valueOf(st.end));
			m.put("startPoint", st.startPoint);
			m.put("endPoint", st.endPoint);
			out.add(m);
		}
		return paged(c, out);
	}

	Map<String, Object> trip(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		Map<String, Object> t = find(list(car, "trips"), "travelId", s(c.q, "travelId"));
		if (t == null) return fail("01", "行程不存在");
		Stats st = new Stats(t);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("startTime", time(st.start, "yyyy-MM-dd HH:mm:ss"));
		m.put("endTime", time(st.end, "yyyy-MM-dd HH:mm:ss"));
		m.put("useTime", String.valueOf(st.secs));
		m.put("away", String.format("%.2f", st.km));
		m.put("avgSpeed", String.format("%.1f", st.avg));
		m.put("maxSpeed", Math.round(st.top));
		m.put("startPoint", st.startPoint);
		m.put("endPoint", st.endPoint);
		return ok(m);
	}

	/** Figures of a trip, from its track points [lat, lon, seconds since start]. */
	static class Stats {
		final List<Double> speeds = new ArrayList<>();
		final List<Double> seconds = new ArrayList<>();
		double km, top, avg;
		long start, end, secs;
		String startPoint, endPoint;

		Stats(Map<String, Object> t) {
			List<Object> pts = list(t, "track");
			for (int k = 1; k < pts.size(); k++) {
				List<Object> a = castL(pts.get(k - 1)), b = castL(pts.get(k));
				double seg = Places.km(num(a.get(0)), num(a.get(1)), num(b.get(0)), num(b.get(1)));
				double dt = num(b.get(2)) - num(a.get(2));
				km += seg;
				speeds.add(dt > 0 ? seg / (dt / 3600.0) : 0);
				seconds.add(dt);
				top = Math.max(top, speeds.get(speeds.size() - 1));
			}
			List<Object> first = castL(pts.get(0)), last = castL(pts.get(pts.size() - 1));
			start = (long) num(t.get("startTime"));
			secs = (long) num(last.get(2));
			end = start + secs * 1000;
			avg = secs == 0 ? 0 : km / (secs / 3600.0);
			startPoint = "[" + first.get(0) + "," + first.get(1) + "]";
			endPoint = "[" + last.get(0) + "," + last.get(1) + "]";
		}
	}

	Map<String, Object> deleteTrip(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		Map<String, Object> t = find(list(car, "trips"), "travelId", s(c.q, "travelId"));
		if (t == null) return fail("01", "行程不存在");
		list(car, "trips").remove(t);
		return ok(null);
	}

	// ---------------------------------------------------------------- C: car control and health

	/**
	 * Remote control: each key sent that names one of the car's controls sets it. A change to a
	 * control the car does not allow remotely refuses the whole command, so does A/C without engine.
	 */
	Map<String, Object> control(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		Map<String, Object> ctl = map(car, "controls");
		Map<String, Object> changes = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : c.q.entrySet()) {
			Map<String, Object> item = cast(ctl.get(e.getKey()));
			if (item == null) continue;
			Object now = item.get("value");
			Object want = now instanceof Boolean ? (Object) Boolean.valueOf(String.valueOf(e.getValue())) : (Object) num(e.getValue());
			if (now instanceof Boolean ? now.equals(want) : num(now) == num(want)) continue;
			if (!Boolean.TRUE.equals(item.get("remote"))) return fail(REFUSED, s(item, "name") + "不支持远程控制");
			if (item.containsKey("min") && (num(want) < num(item.get("min")) || num(want) > num(item.get("max")))) {
				return fail(REFUSED, s(item, "name") + "超出范围");
			}
			changes.put(e.getKey(), want);
		}
		boolean engine = Boolean.TRUE.equals(changes.getOrDefault("isEngine", cast(ctl.get("isEngine")).get("value")));
		if (!engine && (changes.containsKey("windSpeed") || changes.containsKey("temperature"))) {
			return fail(REFUSED, "请先启动发动机");
		}
		if (changes.isEmpty()) return fail("01", "没有需要执行的操作");
		for (Map.Entry<String, Object> e : changes.entrySet()) cast(ctl.get(e.getKey())).put("value", e.getValue());
		pushTo(c.accountId, "006", carMessages(car));
		return ok(controls(car));
	}

	Map<String, Object> controls(Map<String, Object> car) {
		Map<String, Object> d = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : map(car, "controls").entrySet()) d.put(e.getKey(), cast(e.getValue()).get("value"));
		return d;
	}

	/** The condition panel's values; engineFaultCode counts the engine faults stored. */
	Map<String, Object> carMessages(Map<String, Object> car) {
		int engineFaults = 0;
		for (Object f : list(car, "faults")) if ("发动机系统".equals(s(cast(f), "system"))) engineFaults++;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("cellVol", car.get("cellVol"));
		m.put("engineFaultCode", engineFaults);
		m.put("travelDistance", s(car, "travelDistance"));
		m.put("residualFuel", s(car, "residualFuel"));
		return m;
	}

	Map<String, Object> condition(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		return ok(carMessages(car));
	}

	/** The car runs its check a few seconds later; push 004 names the new exam (or 002 with the engine off). */
	Map<String, Object> startExam(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		final String account = c.accountId;
		later(() -> {
			Map<String, Object> d = new LinkedHashMap<>();
			if (!Boolean.TRUE.equals(cast(map(car, "controls").get("isEngine")).get("value"))) {
				d.put("requestId", "");
				d.put("resultCode", "002");
				d.put("errorMsg", "请在打火状态体检");
			} else {
				Map<String, Object> exam = runExam(car);
				list(car, "exams").add(0, exam);
				d.put("requestId", exam.get("id"));
				d.put("resultCode", OK);
				d.put("errorMsg", "体检完成");
			}
			pushTo(account, "004", d);
		});
		return ok(null);
	}

	/** Rows grouped by system (a header row first), from the stored faults, battery and fuel. */
	Map<String, Object> runExam(Map<String, Object> car) {
		List<Object> rows = new ArrayList<>();
		int score = 100, problems = 0;
		for (Object so : list(state, "systems")) {
			String sys = (String) so;
			List<Object> items = new ArrayList<>();
			for (Object f : list(car, "faults")) {
				Map<String, Object> fm = cast(f);
				if (sys.equals(s(fm, "system"))) items.add(row(sys, s(fm, "event"), 1, -i(fm, "deduct")));
			}
			if ("电气系统".equals(sys) && d(car, "cellVol") < 12.5) items.add(row(sys, "蓄电池电压偏低(" + car.get("cellVol") + "V)", 2, -3));
			if ("燃油系统".equals(sys) && num(car.get("residualFuel")) < 10) items.add(row(sys, "燃油不足,请及时加油", 2, -2));
			int type = 0;
			for (Object it : items) {
				type = Math.max(type, i(cast(it), "type"));
				score += i(cast(it), "score");
				problems++;
			}
			rows.add(row(sys, "", type, 0));
			rows.addAll(items);
		}
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("id", "E" + (++seq));
		e.put("time", String.valueOf(System.currentTimeMillis()));
		e.put("score", Math.max(score, 0));
		e.put("problems", problems);
		e.put("list", rows);
		return e;
	}

	Map<String, Object> row(String system, String event, int type, int score) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("system", system);
		m.put("event", event);
		m.put("type", type);
		m.put("score", score);
		return m;
	}

	Map<String, Object> exams(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		if (!c.q.containsKey("jumpPage")) return habits(car, i(c.q, "pageLength"));
		List<Object> out = new ArrayList<>();
		for (Object o : list(car, "exams")) {
			Map<String, Object> e = new LinkedHashMap<>(cast(o));
			e.remove("list");
			out.add(e);
		}
		return paged(c, out);
	}

	/**
	 * Driving habits, one per trip, for the caller that sends no jumpPage (its pageLength is the page
	 * number; 10 a page). Each of the five scores starts at 100 and loses points for the events found
	 * in the track: speeding (safety), hard acceleration (control), hard braking (prediction), night
	 * driving (civilization), long driving or a weak battery (escortcar).
	 */
	Map<String, Object> habits(Map<String, Object> car, int page) {
		List<Object> out = new ArrayList<>();
		for (Object o : list(car, "trips")) {
			Map<String, Object> t = cast(o);
			Stats st = new Stats(t);
			List<Object> safety = new ArrayList<>(), control = new ArrayList<>(), prediction = new ArrayList<>();
			List<Object> civilization = new ArrayList<>(), escortcar = new ArrayList<>();
			for (int k = 0; k < st.speeds.size(); k++) {
				long v = Math.round(st.speeds.get(k));
				if (v > 60) safety.add("超速行驶 " + v + "km/h");
				if (k == 0) continue;
				long before = Math.round(st.speeds.get(k - 1));
				if (v - before > 20) control.add("急加速 " + before + "→" + v + "km/h");
				if (before - v > 20) prediction.add("急减速 " + before + "→" + v + "km/h");
			}
			int hour = Integer.parseInt(time(st.start, "H"));
			if (hour >= 22 || hour < 5) civilization.add("夜间驾驶");
			if (st.secs > 2 * 3600) escortcar.add("连续驾驶超过2小时");
			if (d(car, "cellVol") < 12.5) escortcar.add("蓄电池电压偏低");
			int events = safety.size() + control.size() + prediction.size() + civilization.size() + escortcar.size();
			int[] score = { 100 - 15 * safety.size(), 100 - 12 * control.size(), 100 - 12 * prediction.size(),
					100 - 10 * civilization.size(), 100 - 10 * escortcar.size() };
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", t.get("travelId"));
			m.put("scroe", String.valueOf((score[0] + score[1] + score[2] + score[3] + score[4]) / 5));
			m.put("safety", score[0]);
			m.put("control", score[1]);
			m.put("prediction", score[2]);
			m.put("civilization", score[3]);
			m.put("escortcar", score[4]);
			m.put("listSafety", safety);
			m.put("listControl", control);
			m.put("listPrediction", prediction);
			m.put("listCivilization", civilization);
			m.put("listEscortcar", escortcar);
			List<Object> pts = list(t, "track");
			List<Object> first = castL(pts.get(0)), last = castL(pts.get(pts.size() - 1));
			m.put("startName", places.nearest(num(first.get(0)), num(first.get(1)))[0]);
			m.put("endName", places.nearest(num(last.get(0)), num(last.get(1)))[0]);
			m.put("totaleDistance", String.format("%.1f", st.km));
			m.put("totaleTime", String.valueOf((st.secs + 59) / 60));
			m.put("dangerous", String.valueOf(events));
			m.put("meanOil", String.format("%.1f", d(car, "oilPer100km") * (1 + 0.05 * events)));
			m.put("meanSpeed", String.format("%.0f", st.avg));
			m.put("hightSpeed", String.format("%.0f", st.top));
			out.add(m);
		}
		return paged(out, page, 10);
	}

	/** One exam with its rows; car-exam-s falls back to the latest exam when no examId is sent. */
	Map<String, Object> exam(Call c, boolean latestIfNone) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		List<Object> all = list(car, "exams");
		Map<String, Object> e = find(all, "id", s(c.q, "examId"));
		if (e == null && latestIfNone && s(c.q, "examId").isEmpty() && !all.isEmpty()) e = cast(all.get(0));
		if (e == null) return fail("01", "体检记录不存在");
		return ok(e);
	}

	/**
	 * The past report's answer (its host): time as "yyyy-MM-dd HH:mm:ss", and a list that begins with
	 * the check's own entry (the worst type of its rows, and its score), then the systems' rows.
	 */
	Map<String, Object> report(Call c) {
		Map<String, Object> reply = exam(c, true);
		if (!OK.equals(s(reply, "resultCode"))) return reply;
		Map<String, Object> e = new LinkedHashMap<>(cast(reply.get("data")));
		List<Object> rows = new ArrayList<>(list(e, "list"));
		int type = 0;
		for (Object row : rows) type = Math.max(type, i(cast(row), "type"));
		rows.add(0, row("", "", type, i(e, "score")));
		e.put("time", time((long) num(e.get("time")), "yyyy-MM-dd HH:mm:ss"));
		e.put("list", rows);
		return ok(e);
	}

	Map<String, Object> clearFaults(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		if (list(car, "faults").isEmpty()) return fail("01", "没有故障码");
		list(car, "faults").clear();
		pushTo(c.accountId, "006", carMessages(car));
		return ok(null);
	}

	Map<String, Object> setCarModel(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		if (s(c.q, "brand").isEmpty()) return fail("01", "请选择品牌");
		car.put("brand", s(c.q, "brand"));
		car.put("type", s(c.q, "type"));
		car.put("productYear", s(c.q, "productYear"));
		return ok(null);
	}

	// ---------------------------------------------------------------- V: photos

	/** The car's camera takes a picture a few seconds later; push 005 carries it. */
	Map<String, Object> takePhoto(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		final String account = c.accountId;
		later(() -> {
			long now = System.currentTimeMillis();
			while (find(list(car, "photos"), "id", time(now, "yyyyMMddHHmmss")) != null) now += 1000; // ids stay unique
			String id = time(now, "yyyyMMddHHmmss");
			png("pic_" + id + ".png", now);
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("id", id);
			p.put("imageUrl", FILES + "pic_" + id + ".png");
			p.put("uploadTime", time(now, "yyyy-MM-dd HH:mm:ss"));
			list(car, "photos").add(0, p);
			pushTo(account, "005", p);
		});
		return ok(null);
	}

	Map<String, Object> photos(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		List<Object> out = new ArrayList<>();
		for (Object o : list(car, "photos")) {
			Map<String, Object> p = cast(o);
			out.add(p.containsKey("imageUrl") ? p : photoOf(p));
		}
		return paged(c, out);
	}

	/** A seeded photo (id = yyyyMMddHHmmss) gets its url and upload time. */
	Map<String, Object> photoOf(Map<String, Object> p) {
		String id = s(p, "id");
		p.put("imageUrl", FILES + "pic_" + id + ".png");
		p.put("uploadTime", id.substring(0, 4) + "-" + id.substring(4, 6) + "-" + id.substring(6, 8) + " " + id.substring(8, 10) + ":" + id.substring(10, 12) + ":" + id.substring(12, 14));
		return p;
	}

	/**
	 * Admin: the car's camera and recorder add photos and clips older than those it holds (no push),
	 * so that lists have pages. Answers the totals.
	 */
	StubServer.Resp media(StubServer.Req r, Map<String, Object> car) {
		long t = System.currentTimeMillis() - 86400000L;
		for (Object o : list(car, "photos")) t = Math.min(t, ms(s(cast(o), "id")) - 60000);
		for (int k = Integer.parseInt(r.query.getOrDefault("photos", "0")); k > 0; k--, t -= 60000) {
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("id", time(t, "yyyyMMddHHmmss"));
			png("pic_" + s(p, "id") + ".png", t);
			list(car, "photos").add(photoOf(p));
		}
		t = System.currentTimeMillis() - 86400000L;
		for (Object o : list(car, "videos")) t = Math.min(t, ms(s(cast(o), "recTime").replaceAll("\\D", "")) - 60000);
		for (int k = Integer.parseInt(r.query.getOrDefault("videos", "0")); k > 0; k--, t -= 60000) {
			Map<String, Object> v = new LinkedHashMap<>();
			v.put("id", "V" + (++seq));
			v.put("fileUrl", FILES + "shakev_" + time(t, "yyyyMMddHHmmss") + ".mp4");
			v.put("recTime", time(t, "yyyy-MM-dd HH:mm:ss"));
			clip(name(s(v, "fileUrl")));
			list(car, "videos").add(v);
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("photos", list(car, "photos").size());
		d.put("videos", list(car, "videos").size());
		log(r, null, "media " + Json.write(d));
		return StubServer.Resp.text(200, "application/json;charset=utf-8", Json.write(d));
	}

	/**
	 * Admin: the car records a trip that has just ended, from where it stands to lat, lng (default:
	 * the third nearest place), driven in ten minutes; it is the newest of its trips. Answers the trip.
	 */
	StubServer.Resp drive(StubServer.Req r, Map<String, Object> car) {
		double la = d(car, "latitude"), lo = d(car, "longitude");
		double toLa, toLo;
		if (r.query.containsKey("lat")) {
			toLa = Double.parseDouble(r.query.get("lat"));
			toLo = Double.parseDouble(r.query.get("lng"));
		} else {
			String[] p = places.nearest(la + 0.05, lo + 0.05);
			toLa = Double.parseDouble(p[6]);
			toLo = Double.parseDouble(p[7]);
		}
		List<Object> track = new ArrayList<>();
		for (int k = 0; k <= 4; k++) {
			List<Object> pt = new ArrayList<>();
			pt.add(Math.round((la + (toLa - la) * k / 4) * 1e6) / 1e6);
			pt.add(Math.round((lo + (toLo - lo) * k / 4) * 1e6) / 1e6);
			pt.add((double) k * 150);
			track.add(pt);
		}
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("travelId", "T" + (++seq));
		t.put("startTime", (double) (System.currentTimeMillis() / 1000 * 1000 - 600000));
		t.put("track", track);
		list(car, "trips").add(0, t);
		log(r, null, "trip " + t.get("travelId"));
		return StubServer.Resp.text(200, "application/json;charset=utf-8", Json.write(t));
	}

	/** yyyyMMddHHmmss as milliseconds (far future when it is not such a time). */
	static long ms(String stamp) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(stamp).getTime();
		} catch (java.text.ParseException e) {
			return Long.MAX_VALUE / 2;
		}
	}

	Map<String, Object> deletePhotos(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return noCar(c);
		int n = 0;
		for (String id : s(c.q, "picId").split(",")) {
			Map<String, Object> p = find(list(car, "photos"), "id", id.trim());
			if (p != null) {
				list(car, "photos").remove(p);
				n++;
			}
		}
		if (n == 0) return fail("01", "图片不存在");
		return ok(null);
	}

	// ---------------------------------------------------------------- pages, files, regeo, admin

	StubServer.Resp page(Call c, String body) {
		log(c.r, c.accountId, "page");
		return StubServer.Resp.text(200, "text/html;charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>");
	}

	String deltaPage(Call c) {
		Map<String, Object> car = c.car();
		if (car == null) return "<p>未绑定车辆</p>";
		Map<String, Object> sim = map(car, "sim");
		StringBuilder b = new StringBuilder("<h3>流量充值</h3><p>SIM卡: " + sim.get("simIccid") + "</p><p>剩余流量: " + sim.get("flowLeft") + "MB</p><ul>");
		for (Object o : list(state, "meals")) {
			Map<String, Object> m = cast(o);
			b.append("<li><a href=\"http://www.app-server.example/app-client/a-pay-wx?mealCode=").append(m.get("mealCode")).append("\">")
					.append(m.get("name")).append(" ¥").append(String.format("%.2f", i(m, "price") / 100.0)).append("</a></li>");
		}
		return b.append("</ul>").toString();
	}

	String wxMapPage(Call c) {
		Map<String, Object> a = c.account();
		String who = a == null ? "" : s(a, "nickName");
		String[] p = places.nearest(d(c.q, "lat"), d(c.q, "lng"));
		return "<h3>" + who + " 开车来接你</h3><p>你的位置: " + address(p) + "</p><p>" + c.q.get("lat") + "," + c.q.get("lng") + "</p>";
	}

	/** The trip's track drawn as an SVG line. */
	String trackPage(Call c) {
		Map<String, Object> t = null;
		for (Object car : list(state, "cars")) {
			Map<String, Object> f = find(list(cast(car), "trips"), "travelId", s(c.q, "id"));
			if (f != null) t = f;
		}
		if (t == null) return "<p>行程不存在</p>";
		List<Object> pts = list(t, "track");
		double minLa = 90, maxLa = -90, minLo = 180, maxLo = -180;
		for (Object o : pts) {
			List<Object> p = castL(o);
			minLa = Math.min(minLa, num(p.get(0)));
			maxLa = Math.max(maxLa, num(p.get(0)));
			minLo = Math.min(minLo, num(p.get(1)));
			maxLo = Math.max(maxLo, num(p.get(1)));
		}
		double span = Math.max(Math.max(maxLa - minLa, maxLo - minLo), 1e-6);
		StringBuilder b = new StringBuilder("<svg viewBox=\"0 0 300 300\" width=\"100%\"><polyline fill=\"none\" stroke=\"")
				.append("dark".equals(s(c.q, "skin")) ? "#6cd2d0" : "#2b7be4").append("\" stroke-width=\"4\" points=\"");
		for (Object o : pts) {
			List<Object> p = castL(o);
			b.append(String.format("%.1f,%.1f ", 10 + 280 * (num(p.get(1)) - minLo) / span, 290 - 280 * (num(p.get(0)) - minLa) / span));
		}
		return b.append("\"/></svg>").toString();
	}

	StubServer.Resp file(StubServer.Req r) throws IOException {
		File f = new File(files, r.path.substring("/files/".length()));
		if (!f.getCanonicalPath().startsWith(files.getCanonicalPath()) || !f.isFile()) {
			log(r, null, "404");
			return StubServer.Resp.text(404, "text/plain", "not found");
		}
		String n = f.getName();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		log(r, null, "file " + f.length());
		return StubServer.Resp.bytes(200, type, Files.readAllBytes(f.toPath()));
	}

	/** AMap's reverse geocoding in its XML form, answered from the nearest entry of the place list. */
	StubServer.Resp regeo(StubServer.Req r) {
		// A request without location is answered for 0,0 here, whereas AMap's service refuses such
		// a request for lack of a required parameter.
		String[] ll = r.query.getOrDefault("location", "0,0").split(",");
		double lon = Double.parseDouble(ll[0]), lat = Double.parseDouble(ll[1]);
		String[] p = places.nearest(lat, lon);
		double plat = Double.parseDouble(p[6]), plon = Double.parseDouble(p[7]);
		// The answer is always XML with status 1, whatever output, key or other parameters the
		// request sends; AMap's own regeo answers JSON unless output=xml is asked for, and reports
		// errors through status and infocode.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>1</status><info>OK</info><infocode>10000</infocode>"
				+ "<regeocode><formatted_address>" + x(address(p)) + "</formatted_address>"
				+ "<addressComponent><country>中国</country><province>" + x(p[1]) + "</province><city>" + x(p[2]) + "</city>"
				+ "<district>" + x(p[3]) + "</district><township>" + x(p[4]) + "</township><towncode></towncode>"
				+ "<streetNumber><street>" + x(p[5]) + "</street><number>" + x(p[8]) + "</number><location>" + plon + "," + plat + "</location>"
				+ "<direction>" + Places.direction(lat, lon, plat, plon) + "</direction><distance>"
				+ Math.round(Places.km(lat, lon, plat, plon) * 1000) + "</distance></streetNumber></addressComponent></regeocode></response>";
		log(r, null, "regeo " + p[0]);
		return StubServer.Resp.text(200, "text/xml;charset=utf-8", xml);
	}

	/** City, district, street address and the place's name. */
	static String address(String[] p) {
		return p[2] + p[3] + p[4] + p[5] + p[8] + p[0];
	}

	static String x(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * /admin/state: the whole state as JSON. /admin/push?account=&code=: the car acts and pushes:
	 * 020 a shake alarm (new videoName), 001 a move (lat, lng given, or a short hop), 003 unbinding,
	 * 006 a change of condition (cellVol, a fault).
	 */
	StubServer.Resp admin(StubServer.Req r) {
		if (r.path.equals("/admin/state")) {
			Map<String, Object> all = new LinkedHashMap<>(state);
			all.put("sessions", sessions);
			all.put("clients", clients);
			log(r, null, "state");
			return StubServer.Resp.text(200, "application/json;charset=utf-8", Json.write(all));
		}
		String who = r.query.getOrDefault("account", "");
		Map<String, Object> a = find(list(state, "accounts"), "account", who);
		if (a == null) a = find(list(state, "accounts"), "accountId", who);
		if (a == null) return StubServer.Resp.text(404, "text/plain", "no account " + who);
		Map<String, Object> car = find(list(state, "cars"), "deviceId", s(a, "deviceId"));
		if (car == null) return StubServer.Resp.text(409, "text/plain", "account has no car");
		if (r.path.equals("/admin/media")) return media(r, car);
		if (r.path.equals("/admin/trip")) return drive(r, car);
		String code = r.query.getOrDefault("code", "");
		Map<String, Object> d = new LinkedHashMap<>();
		switch (code) {
		case "020":
			long now = System.currentTimeMillis();
			Map<String, Object> alarm = new LinkedHashMap<>();
			alarm.put("videoName", time(now, "yyyyMMddHHmmss") + ".mp4");
			alarm.put("time", now);
			list(car, "alarms").add(alarm);
			d.put("videoName", alarm.get("videoName"));
			break;
		case "001":
			if (r.query.containsKey("lat")) {
				car.put("latitude", Double.parseDouble(r.query.get("lat")));
				car.put("longitude", Double.parseDouble(r.query.get("lng")));
			} else {
				car.put("latitude", Math.round((d(car, "latitude") + 0.002) * 1e6) / 1e6);
				car.put("longitude", Math.round((d(car, "longitude") + 0.002) * 1e6) / 1e6);
			}
			d = location(car);
			break;
		case "003":
			a.put("deviceId", "");
			d.put("resultCode", OK);
			break;
		case "006":
			// the car's condition changes: battery voltage (cellVol=) and/or a new fault (fault=system:event:deduct)
			if (r.query.containsKey("cellVol")) car.put("cellVol", Double.parseDouble(r.query.get("cellVol")));
			if (r.query.containsKey("fault")) {
				String[] f = r.query.get("fault").split(":");
				Map<String, Object> fault = new LinkedHashMap<>();
				fault.put("code", "F" + (++seq));
				fault.put("system", f[0]);
				fault.put("event", f[1]);
				fault.put("deduct", Integer.parseInt(f[2]));
				list(car, "faults").add(fault);
			}
			d = carMessages(car);
			break;
		default:
			return StubServer.Resp.text(400, "text/plain", "code must be 020, 001, 003 or 006");
		}
		int n = pushTo(s(a, "accountId"), code, d);
		log(r, s(a, "accountId"), "push " + code + " to " + n + " client(s)");
		return StubServer.Resp.text(200, "application/json;charset=utf-8", Json.write(d));
	}

	// ---------------------------------------------------------------- pushes

	/** Sends {code, msg_id, data} (codec-encoded) to every client whose latest request was for this account. */
	int pushTo(String accountId, String code, Map<String, Object> data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("msg_id", "M" + (++seq));
		m.put("data", data);
		byte[] text = StubServer.encode(Json.write(m)).getBytes(StandardCharsets.UTF_8);
		int n = 0;
		for (Map.Entry<String, String> e : clients.entrySet()) {
			if (e.getValue().equals(accountId)) {
				push.send(DDPushServer.hex(DDPushServer.uuidOf(e.getKey()), 0, 16), text);
				n++;
			}
		}
		System.out.println("push " + code + " account " + accountId + " -> " + n + " client(s): " + Json.write(m));
		return n;
	}

	void later(Runnable task) {
		timer.schedule(() -> {
			synchronized (Api.this) {
				try {
					task.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 3, TimeUnit.SECONDS);
	}

	// ---------------------------------------------------------------- media it makes

	String avatar(String accountId) {
		String name = "head_" + accountId + ".png";
		png(name, accountId.hashCode());
		return FILES + name;
	}

	/** A small picture of a road scene whose colours follow the seed. */
	void png(String name, long seed) {
		File f = new File(files, name);
		if (f.exists()) return;
		Random rnd = new Random(seed);
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(90 + rnd.nextInt(100), 140 + rnd.nextInt(80), 200 + rnd.nextInt(55)));
		g.fillRect(0, 0, 320, 120);
		g.setColor(new Color(60, 60, 60));
		g.fillPolygon(new int[] { 120, 200, 320, 0 }, new int[] { 120, 120, 240, 240 }, 4);
		g.setColor(Color.WHITE);
		for (int k = 0; k < 4; k++) g.fillRect(157, 130 + k * 28, 6, 14);
		g.setColor(new Color(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
		g.fillRect(40 + rnd.nextInt(200), 150, 70, 35);
		g.dispose();
		try {
			ImageIO.write(img, "png", f);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A clip file: an MP4 'ftyp' header followed by its name. */
	void clip(String name) {
		File f = new File(files, name);
		if (f.exists()) return;
		// Only the ftyp box is written, with no moov box or media data after it, so a player that
		// opens the clip finds nothing to play.
		byte[] head = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(head);
			b.write(name.getBytes(StandardCharsets.UTF_8));
			Files.write(f.toPath(), b.toByteArray());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- replies and helpers

	Map<String, Object> ok(Object data) {
		Map<String, Object> m = fail(OK, "成功");
		if (data != null) m.put("data", data);
		return m;
	}

	Map<String, Object> fail(String code, String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("resultCode", code);
		m.put("errorMsg", msg);
		m.put("accessTime", time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		return m;
	}

	/** One page of a list (pageLength rows, jumpPage from 1), with a page object. */
	Map<String, Object> paged(Call c, List<Object> all) {
		return paged(all, c.q.containsKey("jumpPage") ? i(c.q, "jumpPage") : 1, c.q.containsKey("pageLength") ? i(c.q, "pageLength") : 10);
	}

	Map<String, Object> paged(List<Object> all, int page, int len) {
		if (len <= 0) len = 10;
		if (page <= 0) page = 1;
		int from = Math.min((page - 1) * len, all.size());
		int to = Math.min(from + len, all.size());
		Map<String, Object> m = ok(new ArrayList<>(all.subList(from, to)));
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("jumpPage", page);
		p.put("pageLength", len);
		p.put("hasNext", to < all.size());
		m.put("page", p);
		return m;
	}

	void log(StubServer.Req r, String account, String result) {
		System.out.println(time(System.currentTimeMillis(), "HH:mm:ss") + " " + r.method + " " + r.scheme + "://" + r.host + r.path
				+ (account == null || account.isEmpty() ? "" : " account=" + account) + " -> " + result);
	}

	static String time(long ms, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	static String name(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> cast(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Object> castL(Object o) {
		return (List<Object>) o;
	}

	static Map<String, Object> map(Map<String, Object> m, String k) {
		return cast(m.get(k));
	}

	static List<Object> list(Map<String, Object> m, String k) {
		Object v = m.get(k);
		if (v == null) {
			v = new ArrayList<Object>();
			m.put(k, v);
		}
		return castL(v);
	}

	static Map<String, Object> find(List<Object> l, String key, String value) {
		for (Object o : l) {
			if (value != null && value.equals(s(cast(o), key))) return cast(o);
		}
		return null;
	}

	static String s(Map<String, Object> m, String k) {
		Object v = m.get(k);
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
		return v == null ? "" : v.toString();
	}

	static double num(Object v) {
		if (v instanceof Number) return ((Number) v).doubleValue();
		try {
			return Double.parseDouble(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double d(Map<String, Object> m, String k) {
		return num(m.get(k));
	}

	static int i(Map<String, Object> m, String k) {
		return (int) num(m.get(k));
	}
}
