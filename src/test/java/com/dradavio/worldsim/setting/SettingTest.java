/*
 * Drives the settings tab against a local service server and a SIM set up by Launcher. It checks
 * that each row opens its screen and that those screens read from and write to the server. Results
 * from the server arrive asynchronously, so tests poll with waitFor until a view or dialog shows
 * the outcome. The SIM serial, set through the shadow TelephonyManager, chooses which account
 * record the server answers for; unknown or missing serials get a retry request. The server is
 * stopped after each test.
 */
package com.dradavio.worldsim.setting;

import static com.dradavio.worldsim.Phone.click;
import static com.dradavio.worldsim.Phone.text;
import static com.dradavio.worldsim.Phone.type;
import static com.dradavio.worldsim.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.dradavio.worldsim.Main;
import com.dradavio.worldsim.Phone;
import com.dradavio.worldsim.R;
import com.dradavio.worldsim.func.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.ServiceServer;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	ServiceServer server;
	Main main;
	View tab;

	@Before
	public void start() throws Exception {
		// Started before the app, so screens opened later can reach it.
		server = Launcher.server();
		Phone.contacts();
		// Gives the SIM serial 8982300000000000001, the serial the centre and account tests look
		// for.
		Launcher.sim();
		main = Launcher.startMain();
		tab = Phone.tab(main, 3).getView();
	}

	@After
	public void stop() {
		// Frees the server for the next test; a test may already have stopped it.
		server.stop();
	}

	@Test
	public void eachRowOpensItsScreenAndVoicemailCalls() {
		// Rows and the screens they open are paired by index.
		int[] rows = { R.id.lo_account, R.id.lo_buycredit, R.id.lo_koreano, R.id.lo_network, R.id.lo_center };
		Class<?>[] screens = { MyAcc.class, BuyCredit.class, Koreano.class, Network.class, Center.class };
		for (int i = 0; i < rows.length; i++) {
			click(tab, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		click(tab, R.id.lo_voicemail);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Voicemail dials 605 directly, without the service-code wrapping.
		assertEquals("tel:605", call.getData().toString());
	}

	@Test
	public void myAccountShowsTheAccountAndSavesTheSwitches() throws Exception {
		View screen = open(R.id.lo_account, MyAcc.class).getWindow().getDecorView();
		waitFor(() -> !text(screen, R.id.et_balance).isEmpty());
		// The server's balance of 25000 is shown grouped as 25,000, followed by the unit.
		assertEquals("25,000 " + main.getString(R.string.account_unit), text(screen, R.id.et_balance));
		assertEquals("01012345678", text(screen, R.id.et_myno));
		// This SIM has a single number, so the second number field is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.et_myno_2).getVisibility());
		ToggleButton data = screen.findViewById(R.id.tb_data);
		assertTrue(((ToggleButton) screen.findViewById(R.id.tb_sip)).isChecked());
		assertFalse(data.isChecked());
		// The switch is drawn sky when off and green when on.
		assertEquals(main.getColor(R.color.sky), ((ColorDrawable) data.getBackground()).getColor());

		data.performClick();
		assertEquals(main.getColor(R.color.green), ((ColorDrawable) data.getBackground()).getColor());
		click(screen, R.id.btn_ok);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());		// saved and reloaded
		// the account's state, as read, goes back with the switches
		assertTrue(new Common().getURL(server.base() + "index.asp?req=01&sim=8982300000000000001").contains("|active:1|"));
		View again = open(R.id.lo_account, MyAcc.class).getWindow().getDecorView();
		waitFor(() -> !text(again, R.id.et_balance).isEmpty());
		// Reopening the screen reads the saved switches back from the server, and data and
		// voicemail now both show as on.
		assertTrue(((ToggleButton) again.findViewById(R.id.tb_data)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.tb_voicemail)).isChecked());
	}

	@Test
	public void myAccountShowsTwoNumbersAndAsksToRetryOnError() throws Exception {
		TelephonyManager tm = main.getSystemService(TelephonyManager.class);
		// Serial ending 0002 selects an account that has two numbers.
		shadowOf(tm).setSimSerialNumber("8982300000000000002");
		View screen = open(R.id.lo_account, MyAcc.class).getWindow().getDecorView();
		waitFor(() -> !text(screen, R.id.et_balance).isEmpty());
		assertEquals("01011112222", text(screen, R.id.et_myno));
		assertEquals("01033334444", text(screen, R.id.et_myno_2));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.et_myno_2).getVisibility());

		// Serial ending 0099 has no account, so the screen shows a retry toast.
		shadowOf(tm).setSimSerialNumber("8982300000000000099");
		open(R.id.lo_account, MyAcc.class);
		// waitFor returns quietly after ten seconds, so this assertion is what reports a timeout.
		waitFor(() -> "Please Re-try..".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Please Re-try..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutASimSerialTheScreensOpenAndTheServerAsksToRetry() throws Exception {
		// With a null serial, the account screen asks to retry, Koreano shows an empty number, and
		// the centre can still send mail.
		shadowOf(main.getSystemService(TelephonyManager.class)).setSimSerialNumber(null);
		open(R.id.lo_account, MyAcc.class);
		waitFor(() -> "Please Re-try..".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Please Re-try..", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(open(R.id.lo_koreano, Koreano.class).getWindow().getDecorView(), R.id.et_myno));
		Activity center = open(R.id.lo_center, Center.class);
		click(center.getWindow().getDecorView(), R.id.btn_email);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(center).getNextStartedActivity().getAction());
	}

	@Test
	public void buyCreditChecksTheFormAndTheDeclineIsShown() throws Exception {
		View screen = open(R.id.lo_buycredit, BuyCredit.class).getWindow().getDecorView();
		// With nothing chosen, the form stops at the blank check.
		click(screen, R.id.btn_buy);
		assertEquals(main.getString(R.string.buy_blank), ShadowToast.getTextOfLatestToast());
		// Moves every spinner off position 0 so that the blank check passes.
		for (int id : new int[] { R.id.sp_amount, R.id.sp_cardkind, R.id.sp_expmonth, R.id.sp_expyear })
			((Spinner) screen.findViewById(id)).setSelection(1);
		type(screen, R.id.et_cardname, "Kim Minsu");
		// The checks run in order: a 15-digit card number fails first, then a 2-digit CVV, then a
		// Hangul cardholder name.
		type(screen, R.id.et_cardno, "411111111111111");
		type(screen, R.id.et_cvv, "12");
		click(screen, R.id.btn_buy);
		assertEquals(main.getString(R.string.buy_cardno_len), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_cardno, "4111111111111111");
		click(screen, R.id.btn_buy);
		assertEquals(main.getString(R.string.buy_cvv_len), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_cvv, "1234");
		type(screen, R.id.et_cardname, "김민수");
		click(screen, R.id.btn_buy);
		assertEquals(main.getString(R.string.buy_name_en), ShadowToast.getTextOfLatestToast());

		type(screen, R.id.et_cardname, "Kim Minsu");
		click(screen, R.id.btn_buy);
		// Waits until the progress dialog has been replaced by the answer dialog.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		// The test server declines the purchase.
		assertEquals(main.getString(R.string.buy_fail), shadowOf(answer).getMessage());
	}

	@Test
	public void theKoreanNumberIsAllocatedAndReleased() throws Exception {
		View screen = open(R.id.lo_koreano, Koreano.class).getWindow().getDecorView();
		waitFor(() -> !text(screen, R.id.tv_status).isEmpty());
		// The server offers 010-5000-0001 and reports it unregistered, so the release button
		// starts disabled.
		assertEquals("010-5000-0001", text(screen, R.id.et_freeno));
		assertEquals(main.getString(R.string.koreano_now_noreg), text(screen, R.id.tv_status));
		assertFalse(screen.findViewById(R.id.btn_koreano_dealloc).isEnabled());

		click(screen, R.id.btn_koreano_alloc);
		waitFor(() -> text(screen, R.id.tv_status).equals(main.getString(R.string.koreano_now_use)));
		assertEquals(main.getString(R.string.koreano_set_ok), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Allocating saves the destination number under did_destination in the setting_info
		// preferences.
		assertEquals("01012345678", main.getSharedPreferences("setting_info", Context.MODE_PRIVATE).getString("did_destination", null));
		assertFalse(screen.findViewById(R.id.btn_koreano_alloc).isEnabled());

		click(screen, R.id.btn_koreano_dealloc);
		waitFor(() -> text(screen, R.id.tv_status).equals(main.getString(R.string.koreano_now_dealloc)));
		assertEquals(main.getString(R.string.koreano_deset_ok), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Reopening the screen reads the released state and the same number back from the server.
		View again = open(R.id.lo_koreano, Koreano.class).getWindow().getDecorView();
		waitFor(() -> !text(again, R.id.tv_status).isEmpty());
		assertEquals("010-5000-0001", text(again, R.id.et_freeno));
		assertEquals(main.getString(R.string.koreano_now_dealloc), text(again, R.id.tv_status));
	}

	@Test
	public void withoutTheServerTheKoreanNumberIsNotShownAsReleased() throws Exception {
		// With the server stopped, both the load and the release fail.
		server.stop();
		View screen = open(R.id.lo_koreano, Koreano.class).getWindow().getDecorView();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(screen, R.id.et_freeno, "010-5000-0001");
		click(screen, R.id.btn_koreano_dealloc);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The last dialog is still the progress dialog, so no answer dialog followed the failed
		// request.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertFalse(text(screen, R.id.tv_status).equals(main.getString(R.string.koreano_now_dealloc)));
	}

	@Test
	public void koreanNumbersTurnBetween82And0() {
		Koreano koreano = new Koreano();
		// adjust82to0 turns a leading 82 into 0 and inserts dashes in 3-4-4 groups; adjust0to82
		// reverses this and strips the dashes.
		assertEquals("010-1234-5678", koreano.adjust82to0("821012345678"));
		assertEquals("821012345678", koreano.adjust0to82("010-1234-5678"));
	}

	@Test
	public void networksListTheServersRecords() throws Exception {
		View screen = open(R.id.lo_network, Network.class).getWindow().getDecorView();
		ListView list = screen.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// The server returns six records, and each row shows its seq, country and network.
		assertEquals(6, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1", text(row, R.id.seq));
		assertEquals("Korea", text(row, R.id.country));
		assertEquals("SK Telecom", text(row, R.id.network));
	}

	@Test
	public void divideKeepsRecordsOfThreeFields() {
		// Records split on | and fields on ;. 1;Korea;SKT and 3;Japan;NTT are kept, while 2;USA;
		// with its empty third field and the one-field broken are not.
		assertEquals(2, new Network().divide("1;Korea;SKT|2;USA;|broken|3;Japan;NTT").size());
	}

	@Test
	public void theCentreIsCalledAndMailedWithTheIccid() {
		Activity center = open(R.id.lo_center, Center.class);
		View screen = center.getWindow().getDecorView();
		click(screen, R.id.btn_call);
		// The centre number is dialled inside the service code with no + and no 82 conversion.
		assertEquals("tel:*111*15550000000%23", shadowOf(center).getNextStartedActivity().getData().toString());
		click(screen, R.id.btn_email);
		Intent chooser = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// Both the mail subject and the body carry the SIM serial.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" 8982300000000000001"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("8982300000000000001"));
	}

	/**
	 * Clicks a settings row, checks that it started the expected screen, and builds that screen
	 * from the intent through setup.
	 */
	Activity open(int row, Class<? extends Activity> screen) {
		click(tab, row);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
