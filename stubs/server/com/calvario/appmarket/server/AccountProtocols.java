package com.calvario.appmarket.server;

import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Random;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in server part: the account protocols (211 login, 212 QQ/Weibo login, 214 change password,
 * 215/216 forgotten password codes, 217/219 change phone, 220 logout, 221/222/223 register, 227
 * bind phone, 228 reset password). Accounts are kept in state("accounts") by id, each with its one
 * session (sid, token); {@link #account} resolves a request's sid and sign to its account for the
 * protocols of a signed-in user. The stand-in is the SMS gateway too: each code it issues is
 * written to System.out and kept in state("sms") by phone number; the code awaiting verification
 * is kept in state("pending") by device (imei) or session (sid) and type, the numbers verified for
 * registration in state("authcodes"). Business errors are answered with errno 0 and a readable
 * msg, as the screens show only msg.
 */
public class AccountProtocols {

	/** The client's AES key (util/AES.java): passwords arrive AES/ECB/PKCS5Padding, in Base64. */
	private static final String AES_KEY = "xlj.appmarket.16";
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Random RANDOM = new Random();

	public static void register(final MarketServer s) {
		// 221 code for a phone number: type "1" registers a new number, type "7" binds one
		s.on("221", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String phone = req.getString("contact");
				String type = req.getString("type");
				if (!"1".equals(type) && !"7".equals(type)) {
					return no("验证码类型错误");
				}
				if (phone == null || !PHONE.matcher(phone).matches()) {
					return no("请输入正确的11位手机号码");
				}
				if (byLogin(s, phone) != null) {
					return no("1".equals(type) ? "该手机号已注册" : "该手机号已被绑定");
				}
				sendCode(s, req.getString("imei") + "/" + type, phone, null);
				return MarketServer.ok();
			}
		});
		// 222 verify the register code of this device: authcodeid names the verified number
		s.on("222", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject pending = takeCode(s, req.getString("imei") + "/" + req.getString("type"),
						req.getString("msgcode"));
				if (pending == null) {
					return no("验证码错误");
				}
				String authcodeid = randomHex(16);
				s.state("authcodes").put(authcodeid, pending.getString("contact"));
				JSONObject reply = MarketServer.ok();
				reply.put("authcodeid", authcodeid);
				return reply;
			}
		});
		// 223 set the password of a verified number: creates the account, its login name the number
		s.on("223", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String phone = s.state("authcodes").getString(req.getString("authcodeid"));
				if (phone == null) {
					return no("验证已失效，请重新获取验证码");
				}
				String password = password(req.getString("password"));
				if (password == null) {
					return no("密码格式不对");
				}
				if (byLogin(s, phone) != null) {
					return no("该手机号已注册");
				}
				s.state("authcodes").remove(req.getString("authcodeid"));
				newAccount(s, phone, phone, password);
				return MarketServer.ok();
			}
		});
		// 211 login with login name or phone number and password
		s.on("211", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject account = byLogin(s, req.getString("username"));
				if (account == null) {
					return no("账号不存在");
				}
				// an account made by QQ or Weibo has no password until a phone is bound
				String password = decode(req.getString("password"));
				if (password == null || password.length() == 0 || !password.equals(account.getString("password"))) {
					return no("密码错误");
				}
				return session(account);
			}
		});
		// 212 QQ or Weibo login: the account of that platform user, made on the first login
		s.on("212", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String ptype = req.getString("ptype");
				String uid = req.getString("ptypeuid");
				if (!("qq".equals(ptype) || "weibo".equals(ptype)) || uid == null || uid.length() == 0) {
					return no("第三方账号信息有误");
				}
				JSONObject account = null;
				for (Object o : s.state("accounts").values()) {
					JSONObject a = (JSONObject) o;
					if (ptype.equals(a.getString("ptype")) && uid.equals(a.getString("ptypeuid"))) {
						account = a;
					}
				}
				if (account == null) {
					account = newAccount(s, ptype + "_" + uid, "", "");
					account.put("nickname", ("qq".equals(ptype) ? "QQ用户" : "微博用户") + account.getString("id"));
					account.put("ptype", ptype);
					account.put("ptypeuid", uid);
				}
				return session(account);
			}
		});
		// 215 code for a forgotten password, sent to the account's phone
		s.on("215", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String contact = req.getString("contact");
				JSONObject account = byLogin(s, contact);
				if (account == null || account.getString("phonenumber").length() == 0) {
					return no("该账号不存在或未绑定手机号");
				}
				sendCode(s, req.getString("imei") + "/2", account.getString("phonenumber"),
						account.getString("id"));
				return MarketServer.ok();
			}
		});
		// 216 verify the forgotten-password code: a new session (sid, token, id) to reset with
		s.on("216", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject pending = takeCode(s, req.getString("imei") + "/" + req.getString("type"),
						req.getString("msgcode"));
				JSONObject account = pending == null ? null
						: s.state("accounts").getJSONObject(pending.getString("id"));
				if (account == null) {
					return no("验证码错误");
				}
				return session(account);
			}
		});
		// 228 reset the password after 216 (oldpwd is AES of "" and not checked)
		s.on("228", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject account = account(s, req);
				if (account == null) {
					return no("登录已失效，请重新登录");
				}
				String password = password(req.getString("newpwd"));
				if (password == null) {
					return no("密码格式不对");
				}
				account.put("password", password);
				return MarketServer.ok();
			}
		});
		// 214 change the password of the signed-in user: the old password must match
		s.on("214", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject account = account(s, req);
				if (account == null) {
					return no("登录已失效，请重新登录");
				}
				if (!account.getString("password").equals(decode(req.getString("oldpwd")))) {
					return no("原密码错误");
				}
				String password = password(req.getString("newpwd"));
				if (password == null) {
					return no("密码格式不对");
				}
				account.put("password", password);
				return MarketServer.ok();
			}
		});
		// 217 code for changing the phone: the new number is remembered with the session
		s.on("217", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject account = account(s, req);
				if (account == null) {
					return no("登录已失效，请重新登录");
				}
				String phone = req.getString("mobile");
				if (phone == null || !PHONE.matcher(phone).matches()) {
					return no("请输入正确的11位手机号码");
				}
				if (byLogin(s, phone) != null) {
					return no("该手机号已被绑定");
				}
				sendCode(s, req.getString("sid") + "/4", phone, account.getString("id"));
				return MarketServer.ok();
			}
		});
		// 219 confirm the phone change with the code sent by 217
		s.on("219", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject account = account(s, req);
				if (account == null) {
					return no("登录已失效，请重新登录");
				}
				JSONObject pending = takeCode(s, req.getString("sid") + "/" + req.getString("type"),
						req.getString("msgcode"));
				if (pending == null) {
					return no("验证码错误");
				}
				String phone = pending.getString("contact");
				if (byLogin(s, phone) != null) {
					return no("该手机号已被绑定");
				}
				// an account registered by phone logs in with its number, so the name follows it
				if (account.getString("username").equals(account.getString("phonenumber"))) {
					account.put("username", phone);
				}
				account.put("phonenumber", phone);
				return MarketServer.ok();
			}
		});
		// 227 bind a phone (code of 221 type "7" for this device) and set the password; 100 coins
		s.on("227", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject account = account(s, req);
				if (account == null) {
					return no("登录已失效，请重新登录");
				}
				if (account.getString("phonenumber").length() > 0) {
					return no("您已绑定手机号");
				}
				JSONObject pending = takeCode(s, req.getString("imei") + "/" + req.getString("type"),
						req.getString("msgcode"));
				if (pending == null) {
					return no("验证码错误");
				}
				String password = password(req.getString("password"));
				if (password == null) {
					return no("密码格式不对");
				}
				String phone = pending.getString("contact");
				if (byLogin(s, phone) != null) {
					return no("该手机号已被绑定");
				}
				account.put("phonenumber", phone);
				account.put("password", password);
				account.put("money", account.getIntValue("money") + 100);
				return MarketServer.ok();
			}
		});
		// 220 logout: ends the session
		s.on("220", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject account = account(s, req);
				if (account == null) {
					return no("登录已失效，请重新登录");
				}
				account.put("sid", "");
				account.put("token", "");
				return MarketServer.ok();
			}
		});
	}

	/**
	 * The account of the request's session: its "sid" names the session and its "sign" must be
	 * MD5(id + "&" + token) of that session (hex, any case). Null when either doesn't match.
	 */
	public static JSONObject account(MarketServer s, JSONObject req) {
		String sid = req.getString("sid");
		String sign = req.getString("sign");
		if (sid == null || sid.length() == 0 || sign == null) {
			return null;
		}
		for (Object o : s.state("accounts").values()) {
			JSONObject a = (JSONObject) o;
			if (sid.equals(a.getString("sid"))) {
				return sign.equalsIgnoreCase(md5(a.getString("id") + "&" + a.getString("token"))) ? a : null;
			}
		}
		return null;
	}

	private static JSONObject no(String msg) {
		return MarketServer.fail(0, msg);
	}

	/** The account whose login name or phone number is this, or null. */
	private static JSONObject byLogin(MarketServer s, String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		for (Object o : s.state("accounts").values()) {
			JSONObject a = (JSONObject) o;
			if (name.equals(a.getString("username")) || name.equals(a.getString("phonenumber"))) {
				return a;
			}
		}
		return null;
	}

	private static JSONObject newAccount(MarketServer s, String username, String phone, String password) {
		JSONObject accounts = s.state("accounts");
		String id = String.valueOf(accounts.size() + 1);
		JSONObject a = new JSONObject(true);
		a.put("id", id);
		a.put("username", username);
		a.put("phonenumber", phone);
		a.put("password", password);
		a.put("token", "");
		a.put("sid", "");
		a.put("nickname", "用户" + id);
		a.put("sex", "");
		a.put("birthday", "");
		a.put("qq", "");
		a.put("hobby", "");
		a.put("grade", 1);
		a.put("exp", 0);
		a.put("money", 0);
		accounts.put(id, a);
		return a;
	}

	/** Opens a new session of the account (the earlier one ends): the reply of 211, 212 and 216. */
	private static JSONObject session(JSONObject account) {
		account.put("sid", randomHex(16));
		account.put("token", randomHex(16));
		JSONObject reply = MarketServer.ok();
		reply.put("id", account.getString("id"));
		reply.put("token", account.getString("token"));
		reply.put("sid", account.getString("sid"));
		return reply;
	}

	/** "Sends" a 4-digit code to the phone and keeps it under key until it is verified. */
	private static void sendCode(MarketServer s, String key, String phone, String accountId) {
		String code = String.format("%04d", RANDOM.nextInt(10000));
		JSONObject pending = new JSONObject(true);
		pending.put("contact", phone);
		pending.put("code", code);
		pending.put("id", accountId);
		s.state("pending").put(key, pending);
		s.state("sms").put(phone, code);
		System.out.println("[SMS] " + phone + " 验证码 " + code);
	}

	/** The code awaiting verification under key if msgcode is it, taken out; else null. */
	private static JSONObject takeCode(MarketServer s, String key, String msgcode) {
		JSONObject pending = s.state("pending").getJSONObject(key);
		if (pending == null || !pending.getString("code").equals(msgcode)) {
			return null;
		}
		s.state("pending").remove(key);
		return pending;
	}

	/** A new password: decoded, and 6 to 16 characters as the screens require; else null. */
	private static String password(String aes) {
		String password = decode(aes);
		return password == null || password.length() < 6 || password.length() > 16 ? null : password;
	}

	/** The plain text of an AES-encoded password, or null if it isn't one. */
	private static String decode(String aes) {
		if (aes == null || aes.length() == 0) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes("UTF-8"), "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(aes)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String randomHex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", RANDOM.nextInt(256)));
		}
		return sb.toString();
	}
}
