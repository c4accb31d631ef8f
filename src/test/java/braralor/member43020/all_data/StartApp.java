/*
 * Runs the app from SplashScreen the way a phone would and prints what each screen it reaches
 * shows; it asserts nothing. Before the first screen, it sets the device id, starts VendorServer
 * on a free port over a temporary directory and hands that port to setJvmHttpProxy. A polling loop
 * then grants each new permission request in full, idles the main looper, runs any started service
 * to completion and builds each newly started activity in turn. The run ends once six seconds pass
 * without a new screen, and the server is then stopped.
 */
package braralor.member43020.all_data;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import vendorserver.VendorServer;

/**
 * Starts the app as a phone would (README: mvn -B -q test -Dtest=StartApp): launches SplashScreen, does the
 * host's part (grants the permissions it asks for, gives the device an IMEI), runs the vendor's servers'
 * stand-in, lets the app run and prints what each screen it reaches shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Set before any screen exists, so every read by the app sees this id.
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
		File data = Files.createTempDirectory("vendor").toFile();
		// Port 0 lets the system pick a free port, which getPort reads back.
		VendorServer server = new VendorServer(data).start(0);
		VendorServer.setJvmHttpProxy(server.getPort());

		Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
		show(screen);
		ShadowActivity.PermissionsRequest answered = null;
		long quietSince = System.currentTimeMillis();
		// The six seconds count from the last new screen, since quietSince is reset at each one,
		// so a chain of screens can run longer in total.
		while (System.currentTimeMillis() - quietSince < 6000) {
			ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
			// Requests are compared by identity, so each request object is answered once, while a
			// repeated request for the same permissions is answered again.
			if (request != null && request != answered) {
				answered = request;
				// Granting on the application makes later permission checks pass; the dispatch
				// below then delivers the answer to the screen's result callback, as the system
				// would after its dialog.
				shadowOf(app).grantPermissions(request.requestedPermissions);
				int[] granted = new int[request.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				System.out.println("host: granted " + String.join(", ", request.requestedPermissions));
				Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted);
				ReflectionHelpers.callInstanceMethod(Activity.class, screen, "dispatchRequestPermissionsResult",
						ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, result));
			}
			shadowOf(Looper.getMainLooper()).idle();
			// Services run synchronously on this thread: each is created, then given one start
			// command with flags 0 and start id 1.
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				System.out.println("host: runs service " + service.getComponent().getClassName());
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1).get();
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			// Intents without a component, such as implicit ones, are skipped and never built.
			if (next != null && next.getComponent() != null) {
				// Only the newest screen is watched for permission requests; the earlier screen is
				// neither paused nor destroyed.
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				show(screen);
				quietSince = System.currentTimeMillis();
			}
			// The pause gives the app's background threads time to progress between looper idles.
			Thread.sleep(50);
		}
		System.out.println("== ended on " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
		server.stop();
	}

	private static void show(Activity activity) {
		System.out.println("== screen " + activity.getClass().getSimpleName());
		if (activity.getActionBar() != null && activity.getActionBar().getCustomView() != null) {
			StringBuilder title = new StringBuilder();
			texts(activity.getActionBar().getCustomView(), title);
			System.out.println("title:" + title);
		}
		StringBuilder body = new StringBuilder();
		texts(activity.getWindow().getDecorView(), body);
		System.out.println(body);
	}

	private static void texts(View view, StringBuilder out) {
		// A GONE or INVISIBLE view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().toString();
			// EditTexts print in brackets: an empty one shows its hint, e.g. "[Mobile]", or "[]"
			// when it has no hint. Plain TextViews print only when they are not empty.
			if (text.isEmpty() && tv instanceof EditText && tv.getHint() != null) {
				text = "[" + tv.getHint() + "]";
			} else if (tv instanceof EditText) {
				text = "[" + text + "]";
			}
			if (!text.isEmpty()) {
				out.append("\n  ").append(view.getClass().getSimpleName()).append(": ").append(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}
}
