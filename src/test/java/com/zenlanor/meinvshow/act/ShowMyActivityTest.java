/*
 * Robolectric tests that drive the My page and the screens it opens against the stub server. Each
 * test signs in through MyPages, seeds or reads the server's user record through Store, starts an
 * activity and clicks its views. Network answers arrive asynchronously, so every check on a
 * server-dependent result polls with Wait.until rather than asserting at once. The tests cover the
 * profile figures, renaming, the version check with download and install, exchanging beans, the
 * about page and signing out, including removal of push tags.
 */
package com.zenlanor.meinvshow.act;

import static com.zenlanor.meinvshow.act.MyPages.click;
import static com.zenlanor.meinvshow.act.MyPages.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.ShowMainApplication;
import com.zenlanor.meinvshow.chat.NativeSourceUtils;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.bean.User;
import com.zenlanor.platformsdk.callback.AccountStateCallback;
import com.zenlanor.stub.Push;
import com.zenlanor.stub.Store;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.SignIn;
import com.zenlanor.testutil.Wait;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowMyActivityTest {

	/** The My page of a signed-in user, once info.action has answered. */
	private static ShowMyActivity myPage(SignIn me) {
		ShowMyActivity act = MyPages.start(ShowMyActivity.class);
		// The expected name is read from Store before the wait, so the page must show the server's
		// value and not a cached one.
		String name = Store.get().user(me.uid).name;
		Wait.until("the user on the My page", () -> name.equals(text(act, R.id.tv_nickname)));
		return act;
	}

	@Test
	public void showsTheUsersCoinsAndLevel() {
		SignIn me = MyPages.signIn();
		// Seeded before the page starts, because the page reads the balance when it loads; the
		// beans and fan level checked below are left as Store holds them.
		Store.get().user(me.uid).jinbi = 1234;
		ShowMyActivity act = myPage(me);
		assertEquals(View.VISIBLE, act.findViewById(R.id.layout_login).getVisibility());
		assertEquals("1234", text(act, R.id.tv_money));
		assertEquals("50", text(act, R.id.tv_ledou));
		// Compares the resource the drawable was created from with the one NativeSourceUtils gives
		// for level 4, so the test follows that mapping rather than a fixed drawable id.
		assertEquals(NativeSourceUtils.getResByFanlevel(4), shadowOf(((ImageView) act.findViewById(R.id.iv_fan_level)).getDrawable()).getCreatedFromResId());
	}

	private static void rename(ShowMyActivity act, String name) {
		click(act.findViewById(R.id.iv_edit));
		// The edit button is expected to open a PopupWindow; the shadow application returns the
		// most recent one, whose content holds the rename field and confirm button.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.edit_rename)).setText(name);
		click(popup.findViewById(R.id.btn_sure));
	}

	@Test
	public void renamesRefusingAnEmptyOrTakenName() {
		SignIn me = MyPages.signIn();
		ShowMyActivity act = myPage(me);
		String before = Store.get().user(me.uid).name;

		rename(act, "");
		Wait.until("the empty name refused", () -> ShadowToast.showedToast("昵称不能为空"));
		rename(act, "林小雨");
		Wait.until("the taken name refused", () -> ShadowToast.showedToast("该昵称已被使用，请重新输入"));
		// Neither refused attempt may reach the server record.
		assertEquals(before, Store.get().user(me.uid).name);

		rename(act, "新名字");
		Wait.until("the new name", () -> "新名字".equals(text(act, R.id.tv_nickname)));
		assertEquals("新名字", Store.get().user(me.uid).name);
	}

	@Test
	public void findsANewerVersionAndDownloadsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The download is expected at this path; the package manager's archive info below is keyed
		// by the same absolute path.
		File apk = new File(Environment.getExternalStorageDirectory(), "show/upgradeAPP/秀场.apk");
		// the device's package manager: the app and the new package signed alike
		Signature signature = new Signature("0102030405");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { signature };
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { signature };
		// With archive info registered for the apk path, the app's check of the downloaded package
		// can compare its signatures with the installed app's signatures.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

		ShowMyActivity act = MyPages.start(ShowMyActivity.class);
		click(act.findViewById(R.id.btn_checkversion));
		Wait.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("检测到新版本", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));

		// A one-element array lets the lambda below keep the intent it polled, since a lambda
		// cannot assign a local variable.
		Intent[] install = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so the assignment inside the
		// condition is the only place the installer intent is kept.
		Wait.until("the installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		// the installer reads the file through the app's provider, with leave to read it
		assertEquals("content", install[0].getData().getScheme());
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Both resources are closed by try-with-resources; the provider's query must report the
		// file's name and a size equal to the bytes the stub server serves.
		try (InputStream in = new URL(StubServer.url("/api/download/meinvshow.apk")).openStream();
				Cursor given = app.getContentResolver().query(install[0].getData(), null, null, null, null)) {
			byte[] served = in.readAllBytes();
			assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
			assertTrue(given.moveToFirst());
			assertEquals(apk.getName(), given.getString(given.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(served.length, given.getLong(given.getColumnIndex(OpenableColumns.SIZE)));
		}
		// so does a tap on the finished download's notification
		Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3568);
		// The content intent of the notification posted under id 3568 must point at the same
		// content address as the installer intent.
		assertEquals(install[0].getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
	}

	@Test
	public void exchangesLeDouAndTheMyPageShowsTheNewBalances() {
		SignIn me = MyPages.signIn();
		// Built through a controller rather than MyPages.start so the same activity can be paused
		// and resumed later.
		ActivityController<ShowMyActivity> my = Robolectric.buildActivity(ShowMyActivity.class).setup();
		String name = Store.get().user(me.uid).name;
		Wait.until("the user on the My page", () -> name.equals(text(my.get(), R.id.tv_nickname)));
		click(my.get().findViewById(R.id.btn_ledou));
		ShowLeDouRechargeActivity act = MyPages.next(ShowLeDouRechargeActivity.class);
		assertEquals("我的乐豆：50", text(act, R.id.tv_have_ledou_count));

		((EditText) act.findViewById(R.id.et_ledou_count)).setText("20");
		click(act.findViewById(R.id.tv_exchange));
		// Exchanging 20 of the 50 beans leaves 30; the coin total must then read 1020 both on
		// screen and in Store.
		Wait.until("the new balances", () -> "我的乐豆：30".equals(text(act, R.id.tv_have_ledou_count)));
		assertEquals("我的乐币：1020", text(act, R.id.tv_ledou_count));
		assertEquals(1020, Store.get().user(me.uid).jinbi);

		// Bringing the page back to the front must refresh both balances; they are asserted
		// without Wait, so they must be shown by the time resume returns.
		my.pause().resume();
		assertEquals("1020", text(my.get(), R.id.tv_money));
		assertEquals("30", text(my.get(), R.id.tv_ledou));
	}

	@Test
	public void aboutUsShowsTheVersion() {
		ShowMyActivity my = MyPages.start(ShowMyActivity.class);
		click(my.findViewById(R.id.btn_aboutus));
		assertEquals("版本 1.0.0", text(MyPages.next(ShowAboutUsActivity.class), R.id.tv_version));
	}

	@Test
	public void signingOutEndsThePassportSessionAndRemovesTheAnchorsPushTags() {
		SignIn me = MyPages.signIn();
		// The tag is stored under the device IMEI in the Push stub and is waited for, so the
		// sign-out has a tag to remove.
		SubscribePushTagTest.subscribe("10005");
		Wait.until("the anchor's push tag", () -> Push.tags(ShowMainApplication.IMEI).contains("SHOW_1_10005"));
		ShowMyActivity act = myPage(me);

		click(act.findViewById(R.id.bt_logout));
		// Checked without waiting: the local sign-in state must be cleared when the click returns,
		// while the tag removal happens asynchronously.
		assertFalse(PPUtil.isLogined());
		assertEquals(View.VISIBLE, act.findViewById(R.id.layout_notlogin).getVisibility());
		Wait.until("the tag removed", () -> !Push.tags(ShowMainApplication.IMEI).contains("SHOW_1_10005"));

		// the passport's stored session is gone too: the next start finds nobody signed in
		String[] state = new String[1];
		// Exactly one callback is expected; each records a label, and the wait below ends on
		// whichever one arrives.
		PassportLib.checkAccountState(new AccountStateCallback() {
			public void onLoggedIn(User user) {
				state[0] = "signed in";
			}

			public void onOtherAppLogedIn(User user) {
				state[0] = "signed in elsewhere";
			}

			public void onNeedLogin(String msg) {
				state[0] = "signed out";
			}
		});
		Wait.until("the account state", () -> state[0] != null);
		assertEquals("signed out", state[0]);
	}
}
