/*
 * Stand-in for the phone that starts the app: under Robolectric it starts the service's server
 * stand-in and points the app's "server" setting at it, registers the contacts stand-in with a
 * few contacts, sets the SIM, launches Intro as the launcher would, follows it to Main and prints
 * what Main shows. It does the host's part and asserts nothing. Run: mvn test-compile exec:exec
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradavio.worldsim.Intro;
import com.dradavio.worldsim.Main;
import com.dradavio.worldsim.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure f : result.getFailures()) System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ServiceServer server = server();
		Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY)
				.add("1", "Kim Minsu", "010-1234-5678").add("1", "Kim Minsu", "02-333-4444")
				.add("2", "박지영", "010-5555-6666").add("3", "Alice Brown", "+1 555 0100");
		sim();
		Main main = startMain();
		shadowOf(Looper.getMainLooper()).idle();

		ActionBar bar = main.getActionBar();
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < bar.getTabCount(); i++) tabs.append(i == 0 ? "" : " | ").append(bar.getTabAt(i).getText());
		System.out.println("Tabs: " + tabs);
		int page = bar.getSelectedNavigationIndex();
		System.out.println("On screen: " + bar.getTabAt(page).getText());
		print(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView(), "  ");
		server.stop();
	}

	/** Starts the server's stand-in and points the app's "server" setting at it. */
	public static ServiceServer server() throws IOException {
		ServiceServer server = new ServiceServer(Paths.get("stubs/host/service.txt"));
		RuntimeEnvironment.getApplication().getSharedPreferences("setting_info", Context.MODE_PRIVATE).edit()
				.putString("server", server.base()).commit();
		return server;
	}

	/** The phone's SIM and line; the app sends the serial's first 19 digits. */
	public static void sim() {
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimSerialNumber("89823000000000000010");
		shadowOf(tm).setLine1Number("01012345678");
	}

	/** Launches Intro as the launcher does and follows it to Main. */
	public static Main startMain() throws InterruptedException {
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(intro).getNextStartedActivity();
		}
		if (next == null) throw new IllegalStateException("Intro started nothing");
		return Robolectric.buildActivity(Main.class, next).setup().get();
	}

	private static void print(View v, String indent) {
		if (v instanceof TextView) System.out.println(indent + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
	}
}
