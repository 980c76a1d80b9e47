/*
 * Drives one signed-in user through the profile screens against the test market server and checks
 * that edits go out and come back. After the mine tab shows the first user's name, the test opens
 * the personal center and then the edit screen. It changes five fields through sub-screens and
 * dialogs, waits for the fifth 203 request, and checks that its body carries all five values.
 * Reopening the mine tab must then show the new nickname and hold the other fields in preferences,
 * and a refused 203 must end in a toast. The private edit helper runs the round trip to
 * SetUserNameActivity by hand, because Robolectric only records a started activity.
 */
package com.calvario.appmarket.client.module.mine;

import static com.calvario.appmarket.Screens.text;
import static com.calvario.appmarket.Screens.toast;
import static com.calvario.appmarket.client.module.mine.MineTabTest.mine;
import static com.calvario.appmarket.client.module.mine.MineTabTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The profile (J19): the personal center shows what the mine tab stored, the edit screen changes
 * nickname, sex, birthday, hobby and QQ (203 each time), and the next 204 brings them back.
 */
@RunWith(AppTestRunner.class)
public class ProfileTest {

	/**
	 * The rule supplies the server whose recorded 203 requests the test counts and whose 203 it
	 * later makes fail.
	 */
	@Rule
	public MarketServerRule market = new MarketServerRule();

	@Test
	public void editedProfileIsSavedAndComesBack() {
		MainActivity main = Launch.toMain();
		signIn(main);
		final Activity mine = mine(main);
		// The mine tab fills its name view asynchronously, so the test waits for it before opening
		// the personal center; Launch.until's result is asserted, so a name that never appears
		// fails here.
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return "QQ用户1".equals(text(mine, R.id.userid));
			}
		}));
		mine.findViewById(R.id.edit_head_portrait).performClick();
		PersonalCenterActivity personal = Launch.next(mine, PersonalCenterActivity.class);
		assertEquals("QQ用户1", text(personal, R.id.user_name));
		// A fresh account starts at level 1 with 0 of 10 experience and no coins.
		assertEquals("1", text(personal, R.id.level_text));
		assertEquals("0/10", text(personal, R.id.level_experience_proportion));
		assertEquals("0", text(personal, R.id.la_coin));

		personal.findViewById(R.id.personal_info_layout).performClick();
		EditUserDateActivity edit = Launch.next(personal, EditUserDateActivity.class);
		assertEquals("QQ用户1", text(edit, R.id.user_name));
		// edit returns the sub-screen's title, so each assertion also checks that the row opened
		// the matching editor.
		assertEquals("编辑昵称", edit(edit, R.id.user_name_layout, "辣妹子"));
		edit.findViewById(R.id.user_sex_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.woman).performClick();
		edit.findViewById(R.id.user_birthday_layout).performClick();
		Dialog birthday = ShadowDialog.getLatestDialog();
		((DatePicker) birthday.findViewById(R.id.datePicker)).updateDate(1990, 4, 12);
		// updateDate takes a zero-based month, so 4 is May, which is why the edit screen must show
		// 1990-05-12.
		birthday.findViewById(R.id.sureBtn).performClick();
		// The row with the phone id edits the hobby, as the returned title shows.
		assertEquals("编辑兴趣爱好", edit(edit, R.id.user_phone_layout, "跑酷"));
		assertEquals("编辑QQ号", edit(edit, R.id.user_qq_layout, "12345678"));
		assertEquals("女", text(edit, R.id.user_sex));
		assertEquals("1990-05-12", text(edit, R.id.user_birthday));

		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				// Each of the five edits sends its own 203, so a count of 5 means the QQ edit, the
				// last one, has gone out.
				return market.server().requests("203").size() == 5;
			}
		}));
		// Index 4 is that fifth request, and it must still carry the four earlier changes, so
		// every save sends the whole profile rather than one field.
		JSONObject sent = market.server().requests("203").get(4);
		assertEquals("辣妹子", sent.getString("nickname"));
		assertEquals("女", sent.getString("sex"));
		assertEquals("1990-05-12", sent.getString("birthday"));
		assertEquals("跑酷", sent.getString("hobby"));
		assertEquals("12345678", sent.getString("qq"));

		// the mine tab's next 204 brings back what was saved
		mine(main);
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return "辣妹子".equals(text(mine, R.id.userid));
			}
		}));
		// Sex, birthday, hobby and QQ have no view on the mine tab, so the test checks them in the
		// stored preferences.
		assertEquals("女", Util.getPfData(mine, "user_sex"));
		assertEquals("1990-05-12", Util.getPfData(mine, "user_birthday"));
		assertEquals("跑酷", Util.getPfData(mine, "user_hobby"));
		assertEquals("12345678", Util.getPfData(mine, "user_qq"));

		// an edit the server refuses says so
		market.failing("203");
		// The edit screen was never finished, so it can still send a save; with 203 failing,
		// choosing a sex must show the busy toast.
		edit.findViewById(R.id.user_sex_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.man).performClick();
		toast("服务器忙");
	}

	/** Edits one text row in SetUserNameActivity and hands the result back; returns its title. */
	private static String edit(EditUserDateActivity edit, int row, String value) {
		edit.findViewById(row).performClick();
		// The row starts SetUserNameActivity for a result; the recorded intent is used to build
		// that screen so that it gets the same extras.
		ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		SetUserNameActivity name = Robolectric.buildActivity(SetUserNameActivity.class, asked.intent).setup().get();
		((EditText) name.findViewById(R.id.editTextName)).setText(value);
		name.findViewById(R.id.textok).performClick();
		// Handing back the sub-screen's result code and intent does what the platform would do
		// when it finishes, and this is what makes the edit screen take the new value.
		shadowOf(edit).receiveResult(asked.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		// The title is read from the sub-screen after it has returned, so the caller can tell
		// which editor a row opened.
		return text(name, R.id.tv_title);
	}
}
