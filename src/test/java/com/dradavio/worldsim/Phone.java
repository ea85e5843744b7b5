package com.dradavio.worldsim;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import host.ContactsStub;

/** The phone's part in the tests: its contacts and SIM, and starting the app from Intro. */
public final class Phone {
	public static final String SIM = "89823000000000000010";	// the app sends its first 19 digits

	public static ContactsStub contacts() {
		return Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
	}

	public static void sim() {
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimSerialNumber(SIM);
		shadowOf(tm).setLine1Number("01012345678");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets worker threads and the main looper run until done holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/** Launches Intro as the launcher does and follows it to Main. */
	public static Main startMain() throws InterruptedException {
		Activity intro = Robolectric.buildActivity(Intro.class).setup().get();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null);
		assertNotNull("Intro started nothing", next[0]);
		return Robolectric.buildActivity(Main.class, next[0]).setup().get();
	}

	/** Selects a tab as a user would and gives its fragment. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T tab(Main main, int position) {
		main.getActionBar().selectTab(main.getActionBar().getTabAt(position));
		idle();
		return (T) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
		idle();
	}
}
