/*
 * Walks through the account screens reached from the mine tab, typing into fields and tapping
 * buttons. Each step is checked by its toast text and by the server state the rule's server keeps:
 * accounts, sms codes and recorded requests. Sms codes are read back from the server's sms state,
 * so the tests can type either the right code or one that is sure to differ. The field main is set
 * by the first login() call and is used by pref(), so a test must open the login screen through
 * login() or register() before reading preferences. signedIn() rebuilds the stored sign from the
 * server's account record, which ties the session stored on the device to the server's session.
 */
package com.calvario.appmarket.client.module.mine;

import static com.calvario.appmarket.Screens.text;
import static com.calvario.appmarket.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.server.AccountProtocols;
import com.calvario.appmarket.server.MarketServer;
import com.calvario.appmarket.server.Protocol;
import com.calvario.appmarket.util.MD5;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the mine tab against the stand-in server: register (J15), log in with a
 * password, QQ or Weibo (J16), reset a forgotten password (J17), bind and change the phone, change
 * the password and log out (J18).
 */
@RunWith(AppTestRunner.class)
public class AccountTest {

	/**
	 * A fresh rule and server for every test method, so accounts and sms codes never carry over
	 * between tests.
	 */
	@Rule
	public MarketServerRule market = new MarketServerRule();

	/**
	 * Null until login() first runs in a test; pref() reads the main activity's preferences
	 * through it.
	 */
	private MainActivity main;

	@Test
	public void registerSetsPasswordAndLogsIn() throws Exception {
		RegisterActivity register = register();
		// Tapping get-code with an empty number field gives the 11-digit hint.
		tap(register, R.id.tv_getnum);
		toast("请输入11位手机号码");

		// The number has 11 digits, so the code request goes through.
		type(register, R.id.et_number, "13800000001");
		askCode(register);
		toast("请求成功，请稍后输入收到的验证码");
		// wrong() always returns a code different from the one sent, so this attempt must be
		// refused.
		type(register, R.id.et_code, wrong(sms("13800000001")));
		tap(register, R.id.bt_ok);
		toast("验证失败，您输入的验证码错误");
		type(register, R.id.et_code, sms("13800000001"));
		tap(register, R.id.bt_ok);
		InputPswActivity input = Launch.next(register, InputPswActivity.class);

		type(input, R.id.et_number, "secret1");
		type(input, R.id.et_code, "secret1");
		tap(input, R.id.bt_ok);
		// The agreement box is not checked yet, so the first confirm is blocked.
		toast("注册需要同意用户协议和隐私政策");
		((CheckBox) input.findViewById(R.id.cb_haveread)).setChecked(true);
		tap(input, R.id.bt_ok);
		toast("登录成功");
		assertTrue(input.isFinishing());
		// After registering and logging in, the tab host of main is back on tab 4, the mine tab
		// that login() opens.
		assertEquals(4, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		// The login request 211 that follows registration sends the phone number as the username.
		assertEquals("13800000001", market.server().requests("211").get(0).getString("username"));
		JSONObject account = signedIn(input);
		assertEquals("13800000001", account.getString("phonenumber"));

		// the number is taken now
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.et_number, "13800000001");
		askCode(again);
		toast("该手机号已注册");
	}

	@Test
	public void failedAutomaticLoginClosesTheProgressDialog() throws Exception {
		// the code is asked for one number, then the field is changed and a second ask cancelled;
		// the login after registration is refused
		market.server().on("211", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				return MarketServer.fail(0, "账号不存在");
			}
		});
		RegisterActivity register = register();
		type(register, R.id.et_number, "13800000002");
		askCode(register);
		toast("请求成功，请稍后输入收到的验证码");
		type(register, R.id.et_number, "13800000003");
		tap(register, R.id.tv_getnum);
		// The second code request is cancelled in its confirm dialog, so the code sent to the
		// first number is the one typed next.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel).performClick();
		type(register, R.id.et_code, sms("13800000002"));
		tap(register, R.id.bt_ok);
		InputPswActivity input = Launch.next(register, InputPswActivity.class);
		type(input, R.id.et_number, "secret2");
		type(input, R.id.et_code, "secret2");
		((CheckBox) input.findViewById(R.id.cb_haveread)).setChecked(true);
		tap(input, R.id.bt_ok);

		toast("账号不存在");
		// The login uses the number the code was sent for, not the later value of the field.
		assertEquals("13800000002", market.server().requests("211").get(0).getString("username"));
		// The refusal must close the progress dialog and leave the password screen open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(input.isFinishing());
	}

	@Test
	public void logInWithAccountAndPassword() throws Exception {
		register("13800000004", "secret4");
		// The sid stored by the automatic login after registration; a later password login must
		// replace it.
		String firstSid = pref("sid");

		LoginActivity login = login();
		type(login, R.id.insure_number, "13800000004");
		tap(login, R.id.bt_ok);
		// A number without a password gives the invalid-input toast.
		toast("请输入合法的用户名和密码");
		type(login, R.id.et_password, "wrong44");
		tap(login, R.id.bt_ok);
		toast("密码错误");
		type(login, R.id.et_password, "secret4");
		tap(login, R.id.bt_ok);
		// The login reply arrives asynchronously, so the test polls until the screen finishes
		// before reading preferences.
		waitFinishing(login);
		signedIn(login);
		assertFalse(firstSid.equals(pref("sid")));

		LoginActivity hub = login();
		// This link opens the separate account-and-password screen, which is checked against an
		// unknown number first.
		tap(hub, R.id.tv_inputaccount);
		AccountLoginActivity account = Launch.next(hub, AccountLoginActivity.class);
		type(account, R.id.et_number, "13900000000");
		type(account, R.id.et_code, "secret4");
		tap(account, R.id.bt_ok);
		toast("账号不存在");
		type(account, R.id.et_number, "13800000004");
		tap(account, R.id.bt_ok);
		toast("登录成功");
		assertTrue(account.isFinishing());
		signedIn(account);
	}

	@Test
	public void qqAndWeiboSignIn() throws Exception {
		LoginActivity qq = login();
		// each button shows its own word under a placeholder of its own colour
		assertEquals("QQ", label(qq, R.id.bt_qq));
		assertEquals("微博", label(qq, R.id.bt_weibo));
		// Compares the fill colours of the two placeholder drawables.
		assertFalse(colour(qq, R.id.bt_qq) == colour(qq, R.id.bt_weibo));
		tap(qq, R.id.bt_qq);
		toast("第三方登录成功");
		assertTrue(qq.isFinishing());
		JSONObject qqAccount = signedIn(qq);

		LoginActivity weibo = login();
		tap(weibo, R.id.bt_weibo);
		toast("第三方登录成功");
		JSONObject weiboAccount = signedIn(weibo);

		// the same QQ user again finds the same account
		LoginActivity qqAgain = login();
		tap(qqAgain, R.id.bt_qq);
		toast("第三方登录成功");
		// The second QQ login must resolve to the same account id as the first.
		assertEquals(qqAccount.getString("id"), signedIn(qqAgain).getString("id"));

		// Requests 212 record the ptype in order: qq first, then weibo.
		assertEquals("qq", market.server().requests("212").get(0).getString("ptype"));
		assertEquals("weibo", market.server().requests("212").get(1).getString("ptype"));
		assertFalse(qqAccount.getString("id").equals(weiboAccount.getString("id")));
		// Three third-party logins but only two accounts, because the repeated QQ login reused its
		// account.
		assertEquals(2, market.server().state("accounts").size());
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		register("13800000005", "secret5");
		LoginActivity hub = login();
		tap(hub, R.id.tv_inputaccount);
		AccountLoginActivity account = Launch.next(hub, AccountLoginActivity.class);
		tap(account, R.id.tv_findpsw);
		FindPswActivity find = Launch.next(account, FindPswActivity.class);

		type(find, R.id.et_number, "13900000000");
		askCode(find);
		// A number with no account gives this toast and no code.
		toast("该账号不存在或未绑定手机号");
		type(find, R.id.et_number, "13800000005");
		askCode(find);
		toast("请求成功，请稍后输入收到的验证码");
		type(find, R.id.et_code, wrong(sms("13800000005")));
		tap(find, R.id.bt_ok);
		toast("验证失败，您输入的验证码错误");
		type(find, R.id.et_code, sms("13800000005"));
		tap(find, R.id.bt_ok);
		ResetPswActivity reset = Launch.next(find, ResetPswActivity.class);

		type(reset, R.id.et_number, "newpass5");
		type(reset, R.id.et_code, "newpass6");
		tap(reset, R.id.bt_ok);
		// Two different passwords are refused before any request is sent.
		toast("两次输入的密码不相同，请重新输入");
		type(reset, R.id.et_code, "newpass5");
		tap(reset, R.id.bt_ok);
		toast("设置密码成功");
		assertTrue(reset.isFinishing());

		// the old password no longer opens the account, the new one does
		type(account, R.id.et_number, "13800000005");
		type(account, R.id.et_code, "secret5");
		tap(account, R.id.bt_ok);
		toast("密码错误");
		type(account, R.id.et_code, "newpass5");
		tap(account, R.id.bt_ok);
		toast("登录成功");
	}

	@Test
	public void bindPhoneThenChangeIt() throws Exception {
		LoginActivity qq = login();
		tap(qq, R.id.bt_qq);
		toast("第三方登录成功");
		MyAccountAndSecurityActivity security = security().get();
		// A QQ account without a phone shows the prompt to bind one.
		assertEquals("绑定手机号有惊喜", text(security, R.id.user_phone));
		// changing the password asks for a phone first
		tap(security, R.id.modification_psw_layout);
		// Confirming the dialog opens the binding screen before any password change.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		// The controller is kept so the screen can later be paused and resumed to refresh it.
		ActivityController<BindingPhoneActivity> binding = nextController(security, BindingPhoneActivity.class);
		assertEquals("绑定手机号", text(binding.get(), R.id.setBtn));

		tap(binding.get(), R.id.setBtn);
		ChangePhoneActivity bind = Launch.next(binding.get(), ChangePhoneActivity.class);
		type(bind, R.id.et_number, "13800000006");
		askCode(bind);
		toast("请求成功，请稍后输入收到的验证码");
		type(bind, R.id.psw1, "bindpw6");
		type(bind, R.id.psw2, "bindpw6");
		type(bind, R.id.et_code, wrong(sms("13800000006")));
		tap(bind, R.id.bt_ok);
		toast("验证失败，您输入的验证码错误");
		type(bind, R.id.et_code, sms("13800000006"));
		tap(bind, R.id.bt_ok);
		// Binding a phone gives a reward of 100, which is checked on the server account below.
		toast("恭喜您绑定成功！奖励100辣币！");
		JSONObject account = market.server().state("accounts").getJSONObject(pref("id"));
		assertEquals("13800000006", account.getString("phonenumber"));
		assertEquals(100, account.getIntValue("money"));

		// Pause and resume let the screen show the newly bound phone.
		binding.pause().resume();
		TextView setBtn = (TextView) binding.get().findViewById(R.id.setBtn);
		assertEquals("更换手机号", setBtn.getText().toString());
		// The mask keeps the first 3 and last 4 digits: 13800000006 becomes 138****0006.
		assertEquals("138****0006", text(binding.get(), R.id.phoneTv));
		assertEquals(binding.get().getResources().getColor(R.color.gray), setBtn.getCurrentTextColor());

		tap(binding.get(), R.id.setBtn);
		ChangePhoneActivity change = Launch.next(binding.get(), ChangePhoneActivity.class);
		// Changing the phone asks for the old number first.
		type(change, R.id.old_phone, "13800000006");
		type(change, R.id.et_number, "13800000007");
		askCode(change);
		toast("请求成功，请稍后输入收到的验证码");
		// Request 217 carries the new number as mobile.
		assertEquals("13800000007", market.server().requests("217").get(0).getString("mobile"));
		type(change, R.id.et_code, sms("13800000007"));
		tap(change, R.id.bt_ok);
		toast("修改成功");
		// The server's account record now holds the new number.
		assertEquals("13800000007", account.getString("phonenumber"));
		assertEquals("13800000007", pref("user_phone"));
	}

	@Test
	public void changePasswordThenLogOut() throws Exception {
		register("13800000008", "secret8");
		// what the mine tab keeps of the user's info (204)
		PreferencesUtils.getInstance().saveSharedPreferences(main, "user_phone", "13800000008");
		PreferencesUtils.getInstance().saveSharedPreferences(main, "grade", 3);
		ActivityController<MyAccountAndSecurityActivity> screen = security();
		MyAccountAndSecurityActivity security = screen.get();
		assertEquals("138****0008", text(security, R.id.user_phone));

		tap(security, R.id.modification_psw_layout);
		ChangePasswordActivity change = Launch.next(security, ChangePasswordActivity.class);
		type(change, R.id.et_code, "newpass8");
		type(change, R.id.et_code_confirmed, "newpass8");
		tap(change, R.id.bt_ok);
		// An empty old-password field gives the empty-password toast.
		toast("密码不能为空");
		type(change, R.id.et_number, "wrongold");
		tap(change, R.id.bt_ok);
		toast("原密码错误");
		type(change, R.id.et_number, "secret8");
		tap(change, R.id.bt_ok);
		toast("修改密码成功");
		assertTrue(change.isFinishing());

		// The sid is captured before logout clears the stored copy.
		final String sid = pref("sid");
		JSONObject account = market.server().state("accounts").getJSONObject(pref("id"));
		assertEquals("newpass8", account.getString("password"));
		tap(security, R.id.exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		toast("成功退出登录");
		assertTrue(security.isFinishing());
		// The result intent carries Personal set to true.
		assertTrue(shadowOf(security).getResultIntent().getBooleanExtra("Personal", false));
		// the screen goes away at once; the logout still reaches the server
		screen.pause().stop().destroy();
		// Polls until no server account still holds the old sid.
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return sidGone(sid);
			}
		}));
		assertEquals(sid, market.server().requests("220").get(0).getString("sid"));
		// Logout leaves the sid and sign as empty strings.
		assertEquals("", pref("sid"));
		assertEquals("", pref("sign"));

		// the level screens read the cleared grade as a number
		PersonalCenterActivity personal = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// With the grade cleared, both level screens show level 1.
		assertEquals("1", text(personal, R.id.level_text));
		MyLevelActivity level = Robolectric.buildActivity(MyLevelActivity.class).setup().get();
		assertEquals("1", text(level, R.id.level_text));
	}

	// ---- helpers ----

	/** The login screen, opened from the mine tab's login button. */
	private LoginActivity login() {
		// The first call in a test launches main; later calls reuse it.
		if (main == null) {
			main = Launch.toMain();
			// the first-open dialog stays in the started list, where Launch.next would take it
			shadowOf(main).clearNextStartedActivities();
		}
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		// The mine tab's activity is registered under the tag mime.
		Activity mine = main.getLocalActivityManager().getActivity("mime");
		mine.findViewById(R.id.bt_login).performClick();
		return Launch.next(mine, LoginActivity.class);
	}

	/** The register screen, opened from the login screen. */
	private RegisterActivity register() {
		LoginActivity login = login();
		tap(login, R.id.bt_register);
		return Launch.next(login, RegisterActivity.class);
	}

	/** Registers the number with the password through the screens; the user is then logged in. */
	private void register(String phone, String password) {
		RegisterActivity register = register();
		type(register, R.id.et_number, phone);
		askCode(register);
		toast("请求成功，请稍后输入收到的验证码");
		type(register, R.id.et_code, sms(phone));
		tap(register, R.id.bt_ok);
		InputPswActivity input = Launch.next(register, InputPswActivity.class);
		type(input, R.id.et_number, password);
		type(input, R.id.et_code, password);
		((CheckBox) input.findViewById(R.id.cb_haveread)).setChecked(true);
		tap(input, R.id.bt_ok);
		toast("登录成功");
	}

	/** Account and security, as the personal center opens it. */
	private ActivityController<MyAccountAndSecurityActivity> security() {
		PersonalCenterActivity personal = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		tap(personal, R.id.account_security_layout);
		return nextController(personal, MyAccountAndSecurityActivity.class);
	}

	/** Taps get-code and confirms the number in the dialog. */
	private void askCode(Activity screen) {
		tap(screen, R.id.tv_getnum);
		// The number must be confirmed in the dialog before a code is requested.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm).performClick();
	}

	/** Checks the stored sid and sign against the server's session and returns its account. */
	private JSONObject signedIn(Activity screen) throws Exception {
		// Builds the session pair the device would send, so that AccountProtocols.account can
		// resolve it; the result is null when no account matches.
		JSONObject req = new JSONObject();
		req.put("sid", pref("sid"));
		req.put("sign", pref("sign"));
		JSONObject account = AccountProtocols.account(market.server(), req);
		assertNotNull("signed in", account);
		assertEquals(account.getString("id"), pref("id"));
		// The sign is the MD5 of the id, an ampersand and the token; for id 7 and token t it is
		// the MD5 of "7&t".
		assertEquals(MD5.encryptMD5(account.getString("id") + "&" + account.getString("token")), pref("sign"));
		return account;
	}

	private boolean sidGone(String sid) {
		// Scans every account; the sid is gone only when no account still holds it.
		for (Object o : market.server().state("accounts").values()) {
			if (sid.equals(((JSONObject) o).getString("sid"))) {
				return false;
			}
		}
		return true;
	}

	private <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The next started activity must be of the expected class.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The started intent is passed on so the new screen receives its extras, and setup() runs
		// it up to resumed.
		return Robolectric.buildActivity(type, intent).setup();
	}

	private String sms(String phone) {
		// Codes are stored per phone number; a missing code means no code was sent, and the assert
		// fails.
		String code = market.server().state("sms").getString(phone);
		assertNotNull("a code was sent to " + phone, code);
		return code;
	}

	private static String wrong(String code) {
		// Returns 1111 for the code 0000 and 0000 for any other code, so the result always differs
		// from the real code.
		return code.equals("0000") ? "1111" : "0000";
	}

	private String pref(String key) {
		// Needs main to be set, or the preference read has no context.
		return Util.getPfData(main, key);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String label(Activity screen, int id) {
		ViewGroup item = (ViewGroup) screen.findViewById(id).getParent();
		return ((TextView) item.getChildAt(1)).getText().toString();
	}

	private static int colour(Activity screen, int id) {
		ImageButton button = (ImageButton) screen.findViewById(id);
		// The button's drawable must be a GradientDrawable; its default colour identifies the
		// placeholder.
		return ((GradientDrawable) button.getDrawable()).getColor().getDefaultColor();
	}

	private static void tap(Activity screen, int id) {
		// Clears earlier toasts so that only the toast caused by this tap can meet the check that
		// follows.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
	}

	/**
	 * Waits for an asynchronous reply to finish the screen.
	 */
	private static void waitFinishing(final Activity screen) {
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return screen.isFinishing();
			}
		}));
	}
}
