package com.zenlanor.stub;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the passport (sign-in) service that the SDK com.zenlanor.platformsdk calls under
 * SERVER + "/passport". A plain stand-in: it registers accounts by mobile with an SMS code,
 * checks passwords (a captcha after three wrong ones), resets a forgotten one by an SMS code to the
 * account's mobile, hands out tokens and refreshes them, keeps each user's profile and its edits,
 * and puts signed-in tokens in Sessions. No SMS is sent: a
 * test reads the code with smsCode(mobile). Every signed request is checked against the app's key.
 * Replies are JSON objects {"status":"1" on success, "msg":..., fields}.
 */
public final class Passport {
	/** Apps registered with the passport: appid to signing key (the app's own copy is in ShowMainApplication). */
	private static final Map<String, String> APP_KEYS = Collections.singletonMap("1001", "f3b1c6d0e2a94b7c");
	private static final int FAILURES_BEFORE_CAPTCHA = 3;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111"};

	static final class Account {
		String uid;
		String username;
		String mobile = "";
		String password;
		String nickname;
		String email = "";
		boolean usernameChanged;
		byte[] avatar;
	}

	static final class Token {
		String uid;
		String pprdig;
		String ppmdig;
		String clientKey;
	}

	private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	private static final AtomicInteger nextUid = new AtomicInteger(100001);
	private static final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
	private static final Map<String, Integer> failures = new ConcurrentHashMap<String, Integer>();
	private static final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private static final Map<String, Token> tokens = new ConcurrentHashMap<String, Token>();
	private static final Map<String, String> ppinfByClientKey = new ConcurrentHashMap<String, String>();

	private Passport() {
	}

	/** A test's own call: an account with this mobile and password, as if registered; its uid. */
	public static String account(String mobile, String password) {
		Account a = byName(mobile);
		return a != null ? a.uid : create(mobile, password).uid;
	}

	/** The SMS code last sent to this mobile, or null. */
	public static String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** The text of the captcha shown for this session id, or null. */
	public static String captcha(String sid) {
		return captchas.get(sid);
	}

	static void register(StubServer s) {
		s.on("/passport/captcha", call -> {
			String sid = call.param("sid");
			if (sid.length() == 0) {
				fail(call, "会话无效");
			} else if (call.param("refresh").equals("1")) {
				captchas.put(sid, digits(4));
				ok(call, new JSONObject().put("url", "/captcha?sid=" + sid + "&t=" + System.nanoTime()));
			} else {
				captchas.putIfAbsent(sid, digits(4));
				call.reply(200, "image/png", captchaImage(captchas.get(sid)));
			}
		});
		s.on("/passport/user/avatar/upload", call -> {
			Map<String, byte[]> parts = multipart(call.raw);
			Token t = token(text(parts.get("ppinf17173")), text(parts.get("pprdig17173")), text(parts.get("ppmdig17173")));
			if (t == null || parts.get("img") == null) {
				fail(call, "TOKEN失效,请重新登录");
			} else {
				accounts.get(t.uid).avatar = parts.get("img");
				ok(call, new JSONObject());
			}
		});
		s.on("/passport/user/avatar/img", call -> {
			Account a = accounts.get(call.param("uid"));
			if (a == null || a.avatar == null) {
				call.reply(404, "text/plain", new byte[0]);
			} else {
				call.reply(200, "image/jpeg", a.avatar);
			}
		});
		s.on("/passport/password/forget", call -> call.reply(200, "text/html;charset=UTF-8",
				"<html><body><p>找回密码：请用绑定的手机在个人中心修改密码。</p></body></html>".getBytes(StandardCharsets.UTF_8)));
		signed(s, "/passport/session", call -> {
			String sid = hex(16);
			captchas.put(sid, digits(4));
			ok(call, new JSONObject().put("sid", sid));
		});
		signed(s, "/passport/token", call -> {
			// the password comes in the posted form, never in the address
			if (!"POST".equals(call.method)) {
				call.reply(405, "text/plain", new byte[0]);
				return;
			}
			String name = call.param("username");
			Integer failed = failures.get(name);
			if (failed != null && failed >= FAILURES_BEFORE_CAPTCHA) {
				String code = captchas.get(call.param("sid"));
				if (code == null || !code.equals(call.param("validcode"))) {
					call.reply(new JSONObject().put("status", "10").put("msg", "请输入验证码").toString());
					return;
				}
				captchas.put(call.param("sid"), digits(4));
			}
			Account a = byName(name);
			if (a == null || !md5(a.password).equals(call.param("password"))) {
				failures.put(name, failed == null ? 1 : failed + 1);
				fail(call, "用户名或密码错误");
			} else {
				failures.remove(name);
				ok(call, issue(a, hex(16)));
			}
		});
		signed(s, "/passport/auth", call -> {
			Token t = token(call.param("ppinf17173"), call.param("pprdig17173"), call.param("ppmdig17173"));
			if (t == null) {
				fail(call, "TOKEN失效,请重新登录");
			} else {
				ok(call, new JSONObject().put("uid", t.uid).put("username", accounts.get(t.uid).username));
			}
		});
		signed(s, "/passport/refresh", call -> {
			String old = ppinfByClientKey.remove(call.param("client_key"));
			Token t = old == null ? null : tokens.remove(old);
			if (t == null) {
				fail(call, "登录已失效,请重新登录");
			} else {
				Sessions.remove(old);
				ok(call, issue(accounts.get(t.uid), t.clientKey));
			}
		});
		signed(s, "/passport/oauth", call -> {
			String name = call.param("name") + "_" + call.param("open_id");
			Account a = byName(name);
			if (a == null) {
				a = create("", hex(8));
				a.username = name;
				a.nickname = call.param("nickname");
			}
			ok(call, issue(a, hex(16)));
		});
		signed(s, "/passport/validate", call -> {
			if (byName(call.param("value")) != null) {
				fail(call, "该手机号已注册");
			} else {
				ok(call, new JSONObject());
			}
		});
		signed(s, "/passport/agreement", call -> ok(call, new JSONObject().put("agreement",
				"<html><body><h3>用户协议</h3><p>注册即表示同意遵守本站的服务条款。</p></body></html>")));
		signed(s, "/passport/sms/register", call -> {
			if (!captchas.containsKey(call.param("sid"))) {
				fail(call, "会话无效");
			} else if (byName(call.param("mobile")) != null) {
				fail(call, "该手机号已注册");
			} else {
				sendSms(call, call.param("mobile"));
			}
		});
		signed(s, "/passport/sms/bind", call -> {
			if (byName(call.param("mobile")) != null) {
				fail(call, "该手机号已被绑定");
			} else {
				sendSms(call, call.param("mobile"));
			}
		});
		signed(s, "/passport/sms/unbind", call -> {
			Account a = accounts.get(call.param("uid"));
			if (a == null || a.mobile.length() == 0) {
				fail(call, "未绑定手机");
			} else {
				sendSms(call, a.mobile);
			}
		});
		signed(s, "/passport/sms/change_password", call -> sendSms(call, call.param("mobile")));
		signed(s, "/passport/password/check_mobile", call -> {
			Account a = byName(call.param("username"));
			if (!captchas.containsKey(call.param("sid"))) {
				fail(call, "会话无效");
			} else if (a == null) {
				fail(call, "账号不存在");
			} else {
				ok(call, new JSONObject().put("mobile", a.mobile));
			}
		});
		signed(s, "/passport/sms/find_password", call -> {
			Account a = byName(call.param("mobile"));
			if (!captchas.containsKey(call.param("sid"))) {
				fail(call, "会话无效");
			} else if (a == null || !a.mobile.equals(call.param("mobile"))) {
				fail(call, "该手机号未绑定账号");
			} else {
				sendSms(call, a.mobile);
			}
		});
		signed(s, "/passport/password/find", call -> setPassword(call, byName(call.param("mobile"))));
		signed(s, "/passport/register", call -> {
			String mobile = call.param("mobile");
			String password = call.param("password");
			if (byName(mobile) != null) {
				fail(call, "该手机号已注册");
			} else if (password.length() < 6 || password.length() > 20) {
				fail(call, "密码格式不正确");
			} else if (!codeMatches(mobile, call.param("mobile_verify_code"))) {
				fail(call, "验证码错误");
			} else {
				create(mobile, password);
				ok(call, new JSONObject());
			}
		});
		signed(s, "/passport/user/info", call -> {
			Account a = accounts.get(call.param("uid"));
			if (a == null) {
				fail(call, "用户不存在");
				return;
			}
			ok(call, new JSONObject().put("uid", a.uid).put("username", a.username).put("nickname", a.nickname)
					.put("domain", "passport").put("mobile", a.mobile).put("email", a.email)
					.put("safe_status_mobile", a.mobile.length() > 0 ? "1" : "0")
					.put("safe_status_email", a.email.length() > 0 ? "1" : "0")
					.put("username_mutable", !a.usernameChanged).put("nickname_mutable", true));
		});
		signed(s, "/passport/user/avatar", call -> {
			Account a = accounts.get(call.param("uid"));
			if (a == null || a.avatar == null) {
				fail(call, "未设置头像");
			} else {
				ok(call, new JSONObject().put("avatar", StubServer.url("/passport/user/avatar/img?uid=" + a.uid)));
			}
		});
		signed(s, "/passport/user/username", call -> {
			Account a = accounts.get(call.param("uid"));
			String name = call.param("username");
			if (a == null || a.usernameChanged) {
				fail(call, "账号只能修改一次");
			} else if (!name.matches("[A-Za-z][A-Za-z0-9_]{3,19}")) {
				fail(call, "账号为4-20位字母、数字或下划线，以字母开头");
			} else if (byName(name) != null) {
				fail(call, "该账号已存在");
			} else {
				a.username = name;
				a.usernameChanged = true;
				ok(call, new JSONObject());
			}
		});
		signed(s, "/passport/user/nickname", call -> {
			Account a = accounts.get(call.param("uid"));
			String nickname = call.param("nickname").trim();
			if (a == null || nickname.length() == 0 || nickname.length() > 16) {
				fail(call, "昵称为1-16个字");
			} else {
				a.nickname = nickname;
				ok(call, new JSONObject());
			}
		});
		signed(s, "/passport/mobile/bind", call -> {
			Account a = accounts.get(call.param("uid"));
			String mobile = call.param("mobile");
			if (a == null || byName(mobile) != null || !codeMatches(mobile, call.param("mobile_verify_code"))) {
				fail(call, "验证码错误");
			} else {
				a.mobile = mobile;
				ok(call, new JSONObject());
			}
		});
		signed(s, "/passport/mobile/unbind", call -> {
			Account a = accounts.get(call.param("uid"));
			if (a == null || a.mobile.length() == 0 || !codeMatches(a.mobile, call.param("mobile_verify_code"))) {
				fail(call, "验证码错误");
			} else {
				a.mobile = "";
				ok(call, new JSONObject());
			}
		});
		signed(s, "/passport/password/change", call -> setPassword(call, accounts.get(call.param("uid"))));
		signed(s, "/passport/email", call -> {
			Account a = accounts.get(call.param("uid"));
			String email = call.param("email");
			if (a == null) {
				fail(call, "用户不存在");
			} else if (call.param("type").equals("bind") && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				fail(call, "邮箱格式不正确");
			} else {
				a.email = call.param("type").equals("bind") ? email : "";
				ok(call, new JSONObject());
			}
		});
	}

	/** The account's new password, with the SMS code sent to its mobile. */
	private static void setPassword(StubServer.Call call, Account a) throws Exception {
		String password = call.param("password");
		if (a == null || !a.mobile.equals(call.param("mobile"))
				|| !codeMatches(a.mobile, call.param("mobile_verify_code"))) {
			fail(call, "验证码错误");
		} else if (password.length() < 6 || password.length() > 20) {
			fail(call, "密码格式不正确");
		} else {
			a.password = password;
			ok(call, new JSONObject());
		}
	}

	/** Answers a path only when the request is signed with its app's key. */
	private static void signed(StubServer s, String path, StubServer.Handler handler) {
		s.on(path, call -> {
			String key = APP_KEYS.get(call.param("appid"));
			if (key == null || !sign(call.query, key).equals(call.param("sign"))) {
				fail(call, "签名错误");
			} else {
				handler.handle(call);
			}
		});
	}

	/** md5 of key+value of every parameter but sign, in key order, then the app's key. */
	static String sign(Map<String, String> params, String appKey) {
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			if (!k.equals("sign")) {
				sb.append(k).append(params.get(k));
			}
		}
		return md5(sb.append(appKey).toString());
	}

	private static Account byName(String name) {
		if (name.length() == 0) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (name.equals(a.username) || name.equals(a.mobile) || name.equals(a.email)) {
				return a;
			}
		}
		return null;
	}

	private static Account create(String mobile, String password) {
		Account a = new Account();
		a.uid = String.valueOf(nextUid.getAndIncrement());
		a.username = mobile;
		a.mobile = mobile;
		a.password = password;
		a.nickname = "用户" + a.uid;
		accounts.put(a.uid, a);
		return a;
	}

	/** New cookies for the account under this client key; the ppinf goes to Sessions. */
	private static JSONObject issue(Account a, String clientKey) throws Exception {
		String ppinf = hex(16);
		Token t = new Token();
		t.uid = a.uid;
		t.pprdig = hex(16);
		t.ppmdig = hex(16);
		t.clientKey = clientKey;
		tokens.put(ppinf, t);
		ppinfByClientKey.put(clientKey, ppinf);
		Sessions.put(ppinf, a.uid, a.username);
		return new JSONObject().put("ppinf17173", ppinf).put("pprdig17173", t.pprdig)
				.put("ppmdig17173", t.ppmdig).put("client_key", clientKey);
	}

	private static Token token(String ppinf, String pprdig, String ppmdig) {
		Token t = ppinf == null ? null : tokens.get(ppinf);
		return t != null && t.pprdig.equals(pprdig) && t.ppmdig.equals(ppmdig) ? t : null;
	}

	private static void sendSms(StubServer.Call call, String mobile) throws Exception {
		String code = digits(6);
		smsCodes.put(mobile, code);
		ok(call, new JSONObject().put("codehash", md5(code)));
	}

	/** A code is good once. */
	private static boolean codeMatches(String mobile, String code) {
		return code.length() > 0 && smsCodes.remove(mobile, code);
	}

	private static void ok(StubServer.Call call, JSONObject o) throws Exception {
		call.reply(o.put("status", "1").put("msg", "成功").toString());
	}

	private static void fail(StubServer.Call call, String msg) throws Exception {
		call.reply(new JSONObject().put("status", "0").put("msg", msg).toString());
	}

	/** The digits drawn with a 3x5 pixel font, 6 times larger, dark on light grey. */
	private static byte[] captchaImage(String code) throws Exception {
		int scale = 6;
		BufferedImage img = new BufferedImage(code.length() * 4 * scale + scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, 0xDDDDDD);
			}
		}
		for (int i = 0; i < code.length(); i++) {
			String glyph = DIGITS[code.charAt(i) - '0'];
			for (int p = 0; p < 15; p++) {
				if (glyph.charAt(p) == '1') {
					for (int dx = 0; dx < scale; dx++) {
						for (int dy = 0; dy < scale; dy++) {
							img.setRGB((1 + i * 4 + p % 3) * scale + dx - scale / 2, (1 + p / 3) * scale + dy, 0x333366);
						}
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The parts of a multipart/form-data body by name; the first line is the delimiter. */
	private static Map<String, byte[]> multipart(byte[] raw) {
		Map<String, byte[]> parts = new ConcurrentHashMap<String, byte[]>();
		String text = new String(raw, StandardCharsets.ISO_8859_1);
		int eol = text.indexOf("\r\n");
		if (eol < 0) {
			return parts;
		}
		String delimiter = text.substring(0, eol);
		for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			parts.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static String text(byte[] b) {
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	private static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
